/*
 * Creates, reads, updates and deletes single beehive_tt_banks rows keyed by SS_ID,
 * TASK_TEMPLATE_ID and BANK_ID. It inherits the template-wide queries of
 * TaskTemplateBanksMapperDAO, so one MyBatis proxy serves both.
 */
package jes.ioc.dao.beehive;

import jes.beehive.entity.TaskTemplateBanks;
import jes.beehive.entity.TaskTemplateBanksKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * insertSelective, updateByPrimaryKeySelective and the "BaseResultMap" name carry no SQL here.
 * MyBatis must therefore find statements with those ids in an XML mapper for this interface, or
 * the calls fail.
 */
public interface TaskTemplateBanksMapper extends TaskTemplateBanksMapperDAO{
    /**
     * Matches all three key columns, unlike the inherited deleteByPrimary, which drops every bank
     * of the template.
     */
    @Delete({
        "delete from beehive_tt_banks",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(TaskTemplateBanksKey key);

    /**
     * Writes all ten columns, so null fields are stored as NULL; the jdbcType lets MyBatis bind
     * those nulls.
     */
    @Insert({
        "insert into beehive_tt_banks (SS_ID, TASK_TEMPLATE_ID, ",
          "BANK_ID, INPUT_OWNER, ",
          "INNER_LAST_OFFSET, REVIEW_OWNER, ",
          "AUDIT_SELF_OWNER, AUDIT_SUP_OWNER, ",
          "STATUS1, STATUS2)",
          "values (#{ssId,jdbcType=VARCHAR}, #{taskTemplateId,jdbcType=VARCHAR}, ",
          "#{bankId,jdbcType=VARCHAR}, #{inputOwner,jdbcType=VARCHAR}, ",
          "#{innerLastOffset,jdbcType=VARCHAR}, #{reviewOwner,jdbcType=VARCHAR}, ",
          "#{auditSelfOwner,jdbcType=VARCHAR}, #{auditSupOwner,jdbcType=VARCHAR}, ",
          "#{status1,jdbcType=VARCHAR}, #{status2,jdbcType=VARCHAR})"
    })
    int insert(TaskTemplateBanks record);

    int insertSelective(TaskTemplateBanks record);

    /**
     * Returns null when no row matches; MyBatis throws if more than one row comes back, because
     * the result is a single object.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "SS_ID, TASK_TEMPLATE_ID, BANK_ID, INPUT_OWNER, INNER_LAST_OFFSET, REVIEW_OWNER, ",
        "AUDIT_SELF_OWNER, AUDIT_SUP_OWNER, STATUS1, STATUS2",
        "from beehive_tt_banks",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}"
    })    
    TaskTemplateBanks selectByPrimaryKey(TaskTemplateBanksKey key);

    int updateByPrimaryKeySelective(TaskTemplateBanks record);

    /**
     * Overwrites all seven non-key columns, so a partly filled record nulls out the fields it
     * lacks; only the three key fields choose the row.
     */
    @Update({
        "update beehive_tt_banks",
        "set INPUT_OWNER = #{inputOwner,jdbcType=VARCHAR},",
          "INNER_LAST_OFFSET = #{innerLastOffset,jdbcType=VARCHAR},",
          "REVIEW_OWNER = #{reviewOwner,jdbcType=VARCHAR},",
          "AUDIT_SELF_OWNER = #{auditSelfOwner,jdbcType=VARCHAR},",
          "AUDIT_SUP_OWNER = #{auditSupOwner,jdbcType=VARCHAR},",
          "STATUS1 = #{status1,jdbcType=VARCHAR},",
          "STATUS2 = #{status2,jdbcType=VARCHAR}",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(TaskTemplateBanks record);
}
