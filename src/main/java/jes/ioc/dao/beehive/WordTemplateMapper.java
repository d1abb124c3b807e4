/*
 * Stores Word templates keyed by TEMPLATE_ID and SS_ID. Each template carries a binary
 * TEMPLATE_BLOB beside its descriptive columns. Reads by key go through ResultMapWithBLOBs so the
 * blob is loaded. Updates come in two forms: one rewrites the blob and one leaves the stored blob
 * as it is. LAST_MODIFY_DATE is bound as VARCHAR, so callers pass it already formatted as a
 * string. The inherited WordTemplateMapperDao adds per-subsystem listings.
 */
package jes.ioc.dao.beehive;

import jes.beehive.entity.WordTemplate;
import jes.beehive.entity.WordTemplateKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface WordTemplateMapper extends WordTemplateMapperDao {
    /**
     * Both key parts must match, so a template id that is shared across subsystems is deleted in
     * one subsystem only.
     */
    @Delete({
        "delete from beehive_word_template",
        "where TEMPLATE_ID = #{templateId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(WordTemplateKey key);

    /**
     * Every column is written, including null fields, and the template content goes in as a BLOB.
     */
    @Insert({
        "insert into beehive_word_template (TEMPLATE_ID, SS_ID, ",
        "TEMPLATE_NAME, BASE_REPORT, ",
        "CREATE_USER, LAST_MODIFY_DATE, ",
        "TEMPLATE_DESC, TEMPLATE_BLOB)",
        "values (#{templateId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
        "#{templateName,jdbcType=VARCHAR}, #{baseReport,jdbcType=VARCHAR}, ",
        "#{createUser,jdbcType=VARCHAR}, #{lastModifyDate,jdbcType=VARCHAR}, ",
        "#{templateDesc,jdbcType=VARCHAR}, #{templateBlob,jdbcType=BLOB})"
    })
    int insert(WordTemplate record);

    /**
     * No SQL annotation is attached, so this statement must be bound by its method id in XML
     * mapping.
     */
    int insertSelective(WordTemplate record);

    /**
     * The blob column is selected here, which is why this method uses ResultMapWithBLOBs rather
     * than the base map.
     */
    @Select({
        "select",
        "TEMPLATE_ID, SS_ID, TEMPLATE_NAME, BASE_REPORT, CREATE_USER, LAST_MODIFY_DATE, ",
        "TEMPLATE_DESC, TEMPLATE_BLOB",
        "from beehive_word_template",
        "where TEMPLATE_ID = #{templateId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    @ResultMap("ResultMapWithBLOBs")
    WordTemplate selectByPrimaryKey(WordTemplateKey key);

    /**
     * Like insertSelective, this depends on an XML-defined statement with the same id.
     */
    int updateByPrimaryKeySelective(WordTemplate record);

    /**
     * Overwrites every non-key column, blob included, so a null field in record clears that
     * column.
     */
    @Update({
        "update beehive_word_template",
        "set TEMPLATE_NAME = #{templateName,jdbcType=VARCHAR},",
          "BASE_REPORT = #{baseReport,jdbcType=VARCHAR},",
          "CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "TEMPLATE_DESC = #{templateDesc,jdbcType=VARCHAR},",
          "TEMPLATE_BLOB = #{templateBlob,jdbcType=BLOB}",
        "where TEMPLATE_ID = #{templateId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(WordTemplate record);

    /**
     * Leaves TEMPLATE_BLOB untouched, so records loaded without their blob can be saved without
     * erasing the stored content.
     */
    @Update({
        "update beehive_word_template",
        "set TEMPLATE_NAME = #{templateName,jdbcType=VARCHAR},",
          "BASE_REPORT = #{baseReport,jdbcType=VARCHAR},",
          "CREATE_USER = #{createUser,jdbcType=VARCHAR},",
          "LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
          "TEMPLATE_DESC = #{templateDesc,jdbcType=VARCHAR}",
        "where TEMPLATE_ID = #{templateId,jdbcType=VARCHAR}",
          "and SS_ID = #{ssId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(WordTemplate record);


}
