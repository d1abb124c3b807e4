/*
 * MyBatis mapper for beehive_task_instance, one row per SS_ID, TASK_TEMPLATE_ID and DATA_DATE, as
 * carried by TaskInstanceKey. Its CRUD statements move every column as VARCHAR, so times and
 * deadlines are strings the caller formats. selectTaskInstanceFilterList joins instances with
 * their templates, their rows in beehive_ti_reports, report names and report status to build a
 * per-user list as maps. Banks and reports of an instance live in separate tables with their own
 * mappers, sharing the three key columns.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.TaskInstance;
import jes.beehive.entity.TaskInstanceKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface TaskInstanceMapper extends TaskInstanceMapperDao{
    /**
     * Deletes only the instance row; this statement does not touch the instance's rows in
     * beehive_ti_banks or beehive_ti_reports.
     */
    @Delete({
        "delete from beehive_task_instance",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(TaskInstanceKey key);

    /**
     * Writes all fourteen columns, and a null property is stored as NULL. The column list and the
     * values list pair up by position, so any column added to one must go in the same place in the
     * other.
     */
    @Insert({
        "insert into beehive_task_instance (SS_ID, TASK_TEMPLATE_ID, ",
        "DATA_DATE, TASK_STATUS, ",
        "START_USER, START_TIME, ",
        "START_INPUT_TIME, INNER_DEADLINE, ",
        "CONSULTANT, STATUS1, ",
        "STATUS2, CANCEL_TIME,SYS_REP_DEADLINE,SYS_AUD_DEADLINE)",
        "values (#{ssId,jdbcType=VARCHAR}, #{taskTemplateId,jdbcType=VARCHAR}, ",
        "#{dataDate,jdbcType=VARCHAR}, #{taskStatus,jdbcType=VARCHAR}, ",
        "#{startUser,jdbcType=VARCHAR}, #{startTime,jdbcType=VARCHAR}, ",
        "#{startInputTime,jdbcType=VARCHAR}, #{innerDeadline,jdbcType=VARCHAR}, ",
        "#{consultant,jdbcType=VARCHAR}, #{status1,jdbcType=VARCHAR}, ",
        "#{status2,jdbcType=VARCHAR}, #{cancelTime,jdbcType=VARCHAR}, #{sysRepDeadline,jdbcType=VARCHAR}, #{sysAudDeadline,jdbcType=VARCHAR})"
    })
    int insert(TaskInstance record);

    /**
     * Bound by qualified name rather than by annotation, as is updateByPrimaryKeySelective.
     */
    int insertSelective(TaskInstance record);

    /**
     * Columns are mapped through BaseResultMap; the call returns null when the key matches no row.
     */
    @Select({
        "select",
        "SS_ID, TASK_TEMPLATE_ID, DATA_DATE, TASK_STATUS, START_USER, START_TIME, START_INPUT_TIME, ",
        "INNER_DEADLINE, CONSULTANT, STATUS1, STATUS2, CANCEL_TIME,SYS_REP_DEADLINE,SYS_AUD_DEADLINE",
        "from beehive_task_instance",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    TaskInstance selectByPrimaryKey(TaskInstanceKey key);

    int updateByPrimaryKeySelective(TaskInstance record);

    /**
     * Overwrites all eleven non-key columns. To change one field without clearing the others, load
     * the record with selectByPrimaryKey, change that field, and pass the whole record back.
     */
    @Update({
        "update beehive_task_instance",
        "set TASK_STATUS = #{taskStatus,jdbcType=VARCHAR},",
          "START_USER = #{startUser,jdbcType=VARCHAR},",
          "START_TIME = #{startTime,jdbcType=VARCHAR},",
          "START_INPUT_TIME = #{startInputTime,jdbcType=VARCHAR},",
          "INNER_DEADLINE = #{innerDeadline,jdbcType=VARCHAR},",
          "CONSULTANT = #{consultant,jdbcType=VARCHAR},",
          "STATUS1 = #{status1,jdbcType=VARCHAR},",
          "STATUS2 = #{status2,jdbcType=VARCHAR},",
          "CANCEL_TIME = #{cancelTime,jdbcType=VARCHAR},",
          "SYS_REP_DEADLINE = #{sysRepDeadline,jdbcType=VARCHAR},",
	      "SYS_AUD_DEADLINE = #{sysAudDeadline,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(TaskInstance record);
    
    /**
     * This lists INPUT-status instances of ssId, one row per report, limited to templates the user
     * holds as TASK_TPL in jes_res_authority. The status row is matched on REPORT_ID too, and
     * distinct folds any repeated rows. The pieces are
     * joined with +, so keep a space at each joint. Map keys take the column-name case the driver
     * returns.
     */
    @Select(" select distinct t.* from (select t1.SS_ID,t1.TASK_TEMPLATE_ID,t1.SYS_REP_DEADLINE, t1.SYS_AUD_DEADLINE,t2.TASK_TEMPLATE_NAME,t1.DATA_DATE,t2.AUDIT_SUP_MODE, t2.SUMMARY_TYPE_ID,t2.NEED_FOUR_EYES,t2.NEED_REVIEW,t2.NEED_AUDIT_SELF, t2.NEED_AUDIT_SUP,t2.NEED_SUBMIT_CHECK,t2.TASK_DESC,t2.FILE_DESC_REF,t3.REPORT_ID,t4.REPORT_NAME "
    		+ "FROM beehive_task_instance t1  inner join beehive_task_template t2 on t1.ss_id=t2.ss_id and t1.task_template_id=t2.task_template_id  inner join beehive_ti_reports t3 on t1.ss_id=t3.ss_id and t1.task_template_id=t3.task_template_id and t1.data_date=t3.data_date  inner join beehive_report t4 on t3.report_id=t4.report_id where t1.task_status = 'INPUT' and "
    		+"t1.ss_id=#{ssId,jdbcType=VARCHAR} and t1.task_template_id in ( select r.RES_IMP_ID from jes_res_authority r where r.ss_id = #{ssId,jdbcType=VARCHAR} "
    		+" and r.res_id= 'TASK_TPL'  and r.user_id=#{userId,jdbcType=VARCHAR}))t join beehive_report_status s " 
    		+" on t.task_template_id=s.task_template_id and t.ss_id=s.ss_id and s.data_date=t.data_date and s.report_id=t.report_id "
    		+"  where s.input_status='INPUT' and s.ss_id=#{ssId,jdbcType=VARCHAR}")
    
    List<Map<String, String>> selectTaskInstanceFilterList(@Param("ssId") String ssId, @Param("userId") String userId);

    /**
     * No annotation, so its SQL comes from a statement bound by name. criteria is the single
     * parameter, so each #{key} in that statement reads an entry of this map.
     */
    List<Map<String, String>> selectTaskInstanceListBySelectType(Map<String, String> criteria);
}
