/*
 * Maps a task template to the reports it runs, using MyBatis annotations over the
 * beehive_tt_reports table. Each row is keyed by subsystem (SS_ID), template and report. RUN_ORDER
 * is the only other column. The interface inherits the template-level queries of
 * TaskTemplateReportMapperDAO, so one mapper proxy exposes both single-row and whole-template
 * access.
 */
package jes.ioc.dao.beehive;

import jes.beehive.entity.TaskTemplateReport;
import jes.beehive.entity.TaskTemplateReportKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface TaskTemplateReportMapper extends TaskTemplateReportMapperDAO{
    /**
     * All three key columns must match, so only the row with that exact triple is removed; the
     * returned count is 0 when it does not exist.
     */
    @Delete({
        "delete from beehive_tt_reports",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and REPORT_ID = #{reportId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(TaskTemplateReportKey key);

    @Insert({
        "insert into beehive_tt_reports (SS_ID, TASK_TEMPLATE_ID, ",
        "REPORT_ID, RUN_ORDER)",
        "values (#{ssId,jdbcType=VARCHAR}, #{taskTemplateId,jdbcType=VARCHAR}, ",
        "#{reportId,jdbcType=VARCHAR}, #{runOrder,jdbcType=DECIMAL})"
    })
    int insert(TaskTemplateReport record);

    /**
     * No SQL annotation is attached, so MyBatis must resolve this statement by its method id from
     * XML mapping.
     */
    int insertSelective(TaskTemplateReport record);

    /**
     * MyBatis returns null here when no row has the given triple.
     */
    @Select({
        "select",
        "SS_ID, TASK_TEMPLATE_ID, REPORT_ID, RUN_ORDER",
        "from beehive_tt_reports",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and REPORT_ID = #{reportId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    TaskTemplateReport selectByPrimaryKey(TaskTemplateReportKey key);

    int updateByPrimaryKeySelective(TaskTemplateReport record);

    /**
     * Only RUN_ORDER is written, so this reorders a report within its template and never changes
     * the key columns that locate the row.
     */
    @Update({
        "update beehive_tt_reports",
        "set RUN_ORDER = #{runOrder,jdbcType=DECIMAL}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and REPORT_ID = #{reportId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(TaskTemplateReport record); 
    
}
