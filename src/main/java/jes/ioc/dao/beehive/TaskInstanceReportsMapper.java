/*
 * MyBatis mapper for beehive_ti_reports, which lists the reports of a task instance, keyed by
 * SS_ID, TASK_TEMPLATE_ID, REPORT_ID and DATA_DATE. RUN_ORDER is the only numeric column and is
 * sent as DECIMAL; the rest are VARCHAR. The three non-report key columns match
 * beehive_task_instance, which is how the task-instance filter list joins reports to instances.
 */
package jes.ioc.dao.beehive;

import jes.beehive.entity.TaskInstanceReports;
import jes.beehive.entity.TaskInstanceReportsKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface TaskInstanceReportsMapper extends TaskInstanceReportsMapperDao {
	
    /**
     * Matches all four key columns, so it removes at most one report from an instance and returns
     * 0 or 1.
     */
    @Delete({
        "delete from beehive_ti_reports",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
	int deleteByPrimaryKey(TaskInstanceReportsKey key);

    /**
     * Stores all seven columns, nulls included, so a missing RUN_ORDER is written as NULL.
     */
    @Insert({
        "insert into beehive_ti_reports (SS_ID, TASK_TEMPLATE_ID, ",
        "REPORT_ID, DATA_DATE, ",
        "RUN_ORDER, STATUS1, ",
        "STATUS2)",
        "values (#{ssId,jdbcType=VARCHAR}, #{taskTemplateId,jdbcType=VARCHAR}, ",
        "#{reportId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
        "#{runOrder,jdbcType=DECIMAL}, #{status1,jdbcType=VARCHAR}, ",
        "#{status2,jdbcType=VARCHAR})"
    })
    int insert(TaskInstanceReports record);

    /**
     * Bound by qualified name to a statement registered under this namespace, not by annotation.
     */
    int insertSelective(TaskInstanceReports record);

    /**
     * Returns null when the four-part key matches no row; columns go through BaseResultMap.
     */
    @Select({
        "select",
        "SS_ID, TASK_TEMPLATE_ID, REPORT_ID, DATA_DATE, RUN_ORDER, STATUS1, STATUS2",
        "from beehive_ti_reports",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
	})
	@ResultMap("BaseResultMap")
	TaskInstanceReports selectByPrimaryKey(TaskInstanceReportsKey key);

	/**
	 * Resolved by name in the same way as insertSelective.
	 */
	int updateByPrimaryKeySelective(TaskInstanceReports record);

	/**
	 * Changes only RUN_ORDER, STATUS1 and STATUS2, never the key; passing a null RUN_ORDER clears
	 * it.
	 */
	@Update({
	"update beehive_ti_reports",
	  "set RUN_ORDER = #{runOrder,jdbcType=DECIMAL},",
	    "STATUS1 = #{status1,jdbcType=VARCHAR},",
	    "STATUS2 = #{status2,jdbcType=VARCHAR}",
	  "where SS_ID = #{ssId,jdbcType=VARCHAR}",
	    "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
	    "and REPORT_ID = #{reportId,jdbcType=VARCHAR}",
	    "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
	})
	int updateByPrimaryKey(TaskInstanceReports record);
}
