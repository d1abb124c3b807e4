/*
 * MyBatis mapper for the rows of beehive_task_template, each addressed by the pair SS_ID and
 * TASK_TEMPLATE_ID. Annotated methods carry their SQL inline. insertSelective,
 * selectByBatchAndFrequence and updateByPrimaryKeySelective have no annotation, so MyBatis needs a
 * statement registered elsewhere under the same namespace and method name, or calling them fails
 * with a binding error. The selects map rows through the result map named BaseResultMap, which
 * these annotations do not define. Extending TaskTemplateMapperDAO lets one injected mapper offer
 * both the key-based CRUD here and the listing and tree queries.
 */
package jes.ioc.dao.beehive;

import jes.beehive.entity.TaskTemplate;
import jes.beehive.entity.TaskTemplateKey;
import jes.tools.EasyMap;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface TaskTemplateMapper extends TaskTemplateMapperDAO{
    /**
     * Matches on both key parts and returns the number of rows deleted, which is 0 when no
     * template has that pair.
     */
    @Delete({
        "delete from beehive_task_template",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(TaskTemplateKey key);

    /**
     * Writes all 32 columns, so a null property is stored as NULL. Each placeholder states its
     * jdbcType, which lets MyBatis bind those nulls. Only OFFSET_DAYS is DECIMAL. The column list
     * and the values list pair up by position, so a new column has to go into both lists at the
     * same place.
     */
    @Insert({
        "insert into beehive_task_template (SS_ID, TASK_TEMPLATE_ID, ",
            "TASK_TEMPLATE_NAME, TASK_FREQUENCE, ",
            "TASK_BATCH, SYSTEM_DEADLINE, ",
            "INNER_DEADLINE, START_MODE, ",
            "OFFSET_DAYS, START_TIME, ",
            "SUMMARY_TYPE_ID, TASK_DESC, ",
            "FILE_DESC_REF, STATUS1, ",
            "STATUS2, CREATE_USER, ",
            "MODIFY_USER, MODIFY_TIME, ",
            "NEED_REDAY, NEED_REVIEW, ",
            "NEED_AUDIT_SELF, NEED_FOUR_EYES, ",
            "NEED_AUDIT_SUP, AUDIT_SUP_MODE, ",
            "NEED_SUBMIT_CHECK, BANK_BY_SUM_TYPE, ",
            "INIT_OPERS, INIT_AUTO, ",
            "CONSULTANT, ETL_JOB_ID,WORK_DAY_ID,SYSTEM_AUD_DEADLINE)",
        "values (#{ssId,jdbcType=VARCHAR}, #{taskTemplateId,jdbcType=VARCHAR}, ",
            "#{taskTemplateName,jdbcType=VARCHAR}, #{taskFrequence,jdbcType=VARCHAR}, ",
            "#{taskBatch,jdbcType=VARCHAR}, #{systemDeadline,jdbcType=VARCHAR}, ",
            "#{innerDeadline,jdbcType=VARCHAR}, #{startMode,jdbcType=VARCHAR}, ",
            "#{offsetDays,jdbcType=DECIMAL}, #{startTime,jdbcType=VARCHAR}, ",
            "#{summaryTypeId,jdbcType=VARCHAR}, #{taskDesc,jdbcType=VARCHAR}, ",
            "#{fileDescRef,jdbcType=VARCHAR}, #{status1,jdbcType=VARCHAR}, ",
            "#{status2,jdbcType=VARCHAR}, #{createUser,jdbcType=VARCHAR}, ",
            "#{modifyUser,jdbcType=VARCHAR}, #{modifyTime,jdbcType=VARCHAR}, ",
            "#{needReday,jdbcType=VARCHAR}, #{needReview,jdbcType=VARCHAR}, ",
            "#{needAuditSelf,jdbcType=VARCHAR}, #{needFourEyes,jdbcType=VARCHAR}, ",
            "#{needAuditSup,jdbcType=VARCHAR}, #{auditSupMode,jdbcType=VARCHAR}, ",
            "#{needSubmitCheck,jdbcType=VARCHAR}, #{bankBySumType,jdbcType=VARCHAR}, ",
            "#{initOpers,jdbcType=VARCHAR}, #{initAuto,jdbcType=VARCHAR}, ",
            "#{consultant,jdbcType=VARCHAR}, #{etlJobId,jdbcType=VARCHAR}, #{workDayId,jdbcType=VARCHAR}, #{systemAudDeadline,jdbcType=VARCHAR})"
    })
    int insert(TaskTemplate record);

    /**
     * No SQL here: MyBatis resolves this method to a statement with the same id defined outside
     * the annotations.
     */
    int insertSelective(TaskTemplate record);

    /**
     * Returns null when no row matches. Because the return type is a single object, MyBatis throws
     * TooManyResultsException if the key ever matches more than one row.
     */
    @Select({
        "select",
        "SS_ID, TASK_TEMPLATE_ID, TASK_TEMPLATE_NAME, TASK_FREQUENCE, TASK_BATCH, SYSTEM_DEADLINE, ",
            "INNER_DEADLINE, START_MODE, OFFSET_DAYS, START_TIME, SUMMARY_TYPE_ID, TASK_DESC, ",
            "FILE_DESC_REF, STATUS1, STATUS2, CREATE_USER, MODIFY_USER, MODIFY_TIME, NEED_REDAY, ",
            "NEED_REVIEW, NEED_AUDIT_SELF, NEED_FOUR_EYES, NEED_AUDIT_SUP, AUDIT_SUP_MODE, ",
            "NEED_SUBMIT_CHECK, BANK_BY_SUM_TYPE, INIT_OPERS, INIT_AUTO, CONSULTANT, ETL_JOB_ID,WORK_DAY_ID,SYSTEM_AUD_DEADLINE ",
        "from beehive_task_template",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    TaskTemplate selectByPrimaryKey(TaskTemplateKey key);

	/**
	 * The statement comes from outside the annotations. The returned int is whatever that
	 * single-value query selects, and the filters are read from the EasyMap keys.
	 */
	int selectByBatchAndFrequence(EasyMap<String, Object> params);
	
	    /**
	     * The template of ssId named taskTemplateName, or null when none has that name.
	     */
	    @Select({
        "select",
        "SS_ID, TASK_TEMPLATE_ID, TASK_TEMPLATE_NAME, TASK_FREQUENCE, TASK_BATCH, SYSTEM_DEADLINE, ",
            "INNER_DEADLINE, START_MODE, OFFSET_DAYS, START_TIME, SUMMARY_TYPE_ID, TASK_DESC, ",
            "FILE_DESC_REF, STATUS1, STATUS2, CREATE_USER, MODIFY_USER, MODIFY_TIME, NEED_REDAY, ",
            "NEED_REVIEW, NEED_AUDIT_SELF, NEED_FOUR_EYES, NEED_AUDIT_SUP, AUDIT_SUP_MODE, ",
            "NEED_SUBMIT_CHECK, BANK_BY_SUM_TYPE, INIT_OPERS, INIT_AUTO, CONSULTANT, ETL_JOB_ID,WORK_DAY_ID,SYSTEM_AUD_DEADLINE ",
        "from beehive_task_template",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_NAME = #{taskTemplateName,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
	TaskTemplate selectByName(TaskTemplate taskTemplate);

    /**
     * Defined outside the annotations like insertSelective, so its SQL is not visible from this
     * interface.
     */
    int updateByPrimaryKeySelective(TaskTemplate record);

    /**
     * Overwrites every non-key column, CREATE_USER included, with the record's values, so any
     * field left null becomes NULL. Load the row with selectByPrimaryKey before changing it. The
     * key fields only pick the row, and the method returns 0 when none matches.
     */
    @Update({
        "update beehive_task_template",
        "set TASK_TEMPLATE_NAME = #{taskTemplateName,jdbcType=VARCHAR},",
          "TASK_FREQUENCE = #{taskFrequence,jdbcType=VARCHAR},",
          "TASK_BATCH = #{taskBatch,jdbcType=VARCHAR},",
          "SYSTEM_DEADLINE = #{systemDeadline,jdbcType=VARCHAR},",
          "INNER_DEADLINE = #{innerDeadline,jdbcType=VARCHAR},",
          "START_MODE = #{startMode,jdbcType=VARCHAR},",
          "OFFSET_DAYS = #{offsetDays,jdbcType=DECIMAL},",
          "START_TIME = #{startTime,jdbcType=VARCHAR},",
          "SUMMARY_TYPE_ID = #{summaryTypeId,jdbcType=VARCHAR},",
          "TASK_DESC = #{taskDesc,jdbcType=VARCHAR},",
          "FILE_DESC_REF = #{fileDescRef,jdbcType=VARCHAR},",
          "STATUS1 = #{status1,jdbcType=VARCHAR},",
          "STATUS2 = #{status2,jdbcType=VARCHAR},",
          "CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "MODIFY_USER = #{modifyUser,jdbcType=VARCHAR},",
          "MODIFY_TIME = #{modifyTime,jdbcType=VARCHAR},",
          "NEED_REDAY = #{needReday,jdbcType=VARCHAR},",
          "NEED_REVIEW = #{needReview,jdbcType=VARCHAR},",
          "NEED_AUDIT_SELF = #{needAuditSelf,jdbcType=VARCHAR},",
          "NEED_FOUR_EYES = #{needFourEyes,jdbcType=VARCHAR},",
          "NEED_AUDIT_SUP = #{needAuditSup,jdbcType=VARCHAR},",
          "AUDIT_SUP_MODE = #{auditSupMode,jdbcType=VARCHAR},",
          "NEED_SUBMIT_CHECK = #{needSubmitCheck,jdbcType=VARCHAR},",
          "BANK_BY_SUM_TYPE = #{bankBySumType,jdbcType=VARCHAR},",
          "INIT_OPERS = #{initOpers,jdbcType=VARCHAR},",
          "INIT_AUTO = #{initAuto,jdbcType=VARCHAR},",
          "CONSULTANT = #{consultant,jdbcType=VARCHAR},",
          "WORK_DAY_ID = #{workDayId,jdbcType=VARCHAR},",
          "SYSTEM_AUD_DEADLINE = #{systemAudDeadline,jdbcType=VARCHAR},",
          "ETL_JOB_ID = #{etlJobId,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(TaskTemplate record);
    
}
