/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the report-set definitions (jes_report_set). */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.ReportSet;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface ReportSetMapper {

    String COLUMNS = "REPORT_SET_ID AS reportSetId, REPORT_SET_NAME AS reportSetName, SS_ID AS ssId, LP_CODE AS lpCode,"
            + " INST_ID AS instId, REPORT_FREQENCE AS reportFreqence, FITECH_RANGE_NAME AS fitechRangeName,"
            + " V1 AS v1, V2 AS v2, V3 AS v3, V4 AS v4, V5 AS v5";

    @Select("SELECT " + COLUMNS + " FROM jes_report_set WHERE REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}")
    ReportSet selectByPrimaryKey(@Param("reportSetId") String reportSetId);

    /** Report sets filtered by the non-empty ones of ssId, lpCode (or legalPersonCode), reportFreqence, instId. */
    @Select({"<script>SELECT " + COLUMNS + " FROM jes_report_set",
        "<where>",
        "<if test=\"ssId != null and ssId != ''\">AND SS_ID=#{ssId,jdbcType=VARCHAR}</if>",
        "<if test=\"lpCode != null and lpCode != ''\">AND LP_CODE=#{lpCode,jdbcType=VARCHAR}</if>",
        "<if test=\"legalPersonCode != null and legalPersonCode != ''\">AND LP_CODE=#{legalPersonCode,jdbcType=VARCHAR}</if>",
        "<if test=\"reportFreqence != null and reportFreqence != ''\">AND REPORT_FREQENCE=#{reportFreqence,jdbcType=VARCHAR}</if>",
        "<if test=\"instId != null and instId != ''\">AND INST_ID=#{instId,jdbcType=VARCHAR}</if>",
        "</where>",
        "ORDER BY REPORT_SET_ID</script>"})
    List<ReportSet> getReportSets(Map<String, String> filter);

    @Insert({"<script>INSERT INTO jes_report_set",
        "<trim prefix='(' suffix=')' suffixOverrides=','>",
        "REPORT_SET_ID,",
        "<if test='reportSetName != null'>REPORT_SET_NAME,</if>",
        "<if test='ssId != null'>SS_ID,</if>",
        "<if test='lpCode != null'>LP_CODE,</if>",
        "<if test='instId != null'>INST_ID,</if>",
        "<if test='reportFreqence != null'>REPORT_FREQENCE,</if>",
        "<if test='fitechRangeName != null'>FITECH_RANGE_NAME,</if>",
        "<if test='v1 != null'>V1,</if>",
        "<if test='v2 != null'>V2,</if>",
        "<if test='v3 != null'>V3,</if>",
        "<if test='v4 != null'>V4,</if>",
        "<if test='v5 != null'>V5,</if>",
        "</trim>",
        "<trim prefix='VALUES(' suffix=')' suffixOverrides=','>",
        "#{reportSetId,jdbcType=VARCHAR},",
        "<if test='reportSetName != null'>#{reportSetName,jdbcType=VARCHAR},</if>",
        "<if test='ssId != null'>#{ssId,jdbcType=VARCHAR},</if>",
        "<if test='lpCode != null'>#{lpCode,jdbcType=VARCHAR},</if>",
        "<if test='instId != null'>#{instId,jdbcType=VARCHAR},</if>",
        "<if test='reportFreqence != null'>#{reportFreqence,jdbcType=VARCHAR},</if>",
        "<if test='fitechRangeName != null'>#{fitechRangeName,jdbcType=VARCHAR},</if>",
        "<if test='v1 != null'>#{v1,jdbcType=VARCHAR},</if>",
        "<if test='v2 != null'>#{v2,jdbcType=VARCHAR},</if>",
        "<if test='v3 != null'>#{v3,jdbcType=VARCHAR},</if>",
        "<if test='v4 != null'>#{v4,jdbcType=VARCHAR},</if>",
        "<if test='v5 != null'>#{v5,jdbcType=VARCHAR},</if>",
        "</trim></script>"})
    int insertSelective(ReportSet reportSet);

    @Delete("DELETE FROM jes_report_set WHERE REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}")
    int deleteByPrimaryKey(@Param("reportSetId") String reportSetId);
}
