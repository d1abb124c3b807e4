/*
 * MyBatis mapper for beehive_ti_banks, whose rows are keyed by four strings: SS_ID,
 * TASK_TEMPLATE_ID, BANK_ID and DATA_DATE. Three of these (all but BANK_ID) form the
 * TaskInstanceKey of a task instance, which is how selectByTaskInstance gathers an instance's bank
 * rows. Bulk reads and deletes by instance come from the inherited TaskInstanceBanksMapperDao.
 */
package jes.ioc.dao.beehive;

import java.util.List;

import jes.beehive.entity.TaskInstanceBanks;
import jes.beehive.entity.TaskInstanceBanksKey;
import jes.beehive.entity.TaskInstanceKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface TaskInstanceBanksMapper extends TaskInstanceBanksMapperDao {
    /**
     * Matches all four key columns, so it removes at most one row. The inherited deleteByPrimary
     * drops every bank of an instance instead.
     */
    @Delete({
        "delete from beehive_ti_banks",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(TaskInstanceBanksKey key);

    /**
     * Stores all eleven columns, nulls included. Dates and owners are plain VARCHAR strings, so
     * their format is whatever the caller supplies.
     */
    @Insert({
        "insert into beehive_ti_banks (SS_ID, TASK_TEMPLATE_ID, ",
        "BANK_ID, DATA_DATE, ",
        "INNER_LAST_DATE, INPUT_OWNER, ",
        "REVIEW_OWNER, AUDIT_SELF_OWNER, ",
        "AUDIT_SUP_OWNER, STATUS1, ",
        "STATUS2)",
        "values (#{ssId,jdbcType=VARCHAR}, #{taskTemplateId,jdbcType=VARCHAR}, ",
        "#{bankId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
        "#{innerLastDate,jdbcType=VARCHAR}, #{inputOwner,jdbcType=VARCHAR}, ",
        "#{reviewOwner,jdbcType=VARCHAR}, #{auditSelfOwner,jdbcType=VARCHAR}, ",
        "#{auditSupOwner,jdbcType=VARCHAR}, #{status1,jdbcType=VARCHAR}, ",
        "#{status2,jdbcType=VARCHAR})"
    })
    int insert(TaskInstanceBanks record);

    /**
     * No annotation; MyBatis resolves it by qualified name to a statement registered under this
     * namespace.
     */
    int insertSelective(TaskInstanceBanks record);

    /**
     * Needs all four key properties set. A null one compares as NULL in SQL, matches nothing, and
     * the call returns null.
     */
    @Select({
        "select",
        "SS_ID, TASK_TEMPLATE_ID, BANK_ID, DATA_DATE, INNER_LAST_DATE, INPUT_OWNER, REVIEW_OWNER, ",
        "AUDIT_SELF_OWNER, AUDIT_SUP_OWNER, STATUS1, STATUS2",
        "from beehive_ti_banks",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    TaskInstanceBanks selectByPrimaryKey(TaskInstanceBanksKey key);

    /**
     * Every bank row of one task instance (SS_ID, TASK_TEMPLATE_ID and DATA_DATE).
     */
    @Select({
        "select * from beehive_ti_banks",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<TaskInstanceBanks> selectByTaskInstance(TaskInstanceKey key);

    /**
     * Bound by name rather than by annotation, like insertSelective.
     */
    int updateByPrimaryKeySelective(TaskInstanceBanks record);

    /**
     * Rewrites the seven non-key columns and never the key, so moving a row to another bank or
     * date takes a delete plus an insert.
     */
    @Update({
        "update beehive_ti_banks",
        "set INNER_LAST_DATE = #{innerLastDate,jdbcType=VARCHAR},",
          "INPUT_OWNER = #{inputOwner,jdbcType=VARCHAR},",
          "REVIEW_OWNER = #{reviewOwner,jdbcType=VARCHAR},",
          "AUDIT_SELF_OWNER = #{auditSelfOwner,jdbcType=VARCHAR},",
          "AUDIT_SUP_OWNER = #{auditSupOwner,jdbcType=VARCHAR},",
          "STATUS1 = #{status1,jdbcType=VARCHAR},",
          "STATUS2 = #{status2,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(TaskInstanceBanks record);
}
