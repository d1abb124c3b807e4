/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the resource pairs of the report sets (jes_report_sets). */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.ReportSets;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.RowBounds;

public interface ReportSetsMapper {

    String FILTER = "<where>"
            + "<if test=\"reportSetId != null and reportSetId != ''\">AND REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}</if>"
            + "<if test=\"resId1 != null and resId1 != ''\">AND RES_ID1=#{resId1,jdbcType=VARCHAR}</if>"
            + "<if test=\"resId2 != null and resId2 != ''\">AND RES_ID2=#{resId2,jdbcType=VARCHAR}</if>"
            + "</where>";

    /** The pairs matching the non-empty ones of reportSetId, resId1, resId2, one page of them. */
    @Select("<script>SELECT REPORT_SET_ID AS reportSetId, RES_ID1 AS resId1, RES_NAME1 AS resName1, RES_ID2 AS resId2,"
            + " RES_NAME2 AS resName2 FROM jes_report_sets " + FILTER + " ORDER BY REPORT_SET_ID, RES_ID1, RES_ID2</script>")
    List<ReportSets> getreportSetResByPage(RowBounds page, Map<String, String> filter);

    @Select("<script>SELECT COUNT(*) FROM jes_report_sets " + FILTER + "</script>")
    int getreportSetResCount(Map<String, String> filter);

    @Insert({"<script>INSERT INTO jes_report_sets",
        "<trim prefix='(' suffix=')' suffixOverrides=','>",
        "REPORT_SET_ID, RES_ID1, RES_ID2,",
        "<if test='resName1 != null'>RES_NAME1,</if>",
        "<if test='resName2 != null'>RES_NAME2,</if>",
        "</trim>",
        "<trim prefix='VALUES(' suffix=')' suffixOverrides=','>",
        "#{reportSetId,jdbcType=VARCHAR}, #{resId1,jdbcType=VARCHAR}, #{resId2,jdbcType=VARCHAR},",
        "<if test='resName1 != null'>#{resName1,jdbcType=VARCHAR},</if>",
        "<if test='resName2 != null'>#{resName2,jdbcType=VARCHAR},</if>",
        "</trim></script>"})
    int insertSelective(ReportSets reportSets);

    @Delete("DELETE FROM jes_report_sets WHERE REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}"
            + " AND RES_ID1=#{resId1,jdbcType=VARCHAR} AND RES_ID2=#{resId2,jdbcType=VARCHAR}")
    int deleteByPrimaryKey(ReportSets key);

    @Delete("DELETE FROM jes_report_sets WHERE REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR}")
    int deleteByReportSetId(@Param("reportSetId") String reportSetId);

    @Delete("DELETE FROM jes_report_sets WHERE REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR} AND RES_ID1=#{resId1,jdbcType=VARCHAR}")
    int deleteByReportSetIdandResId1(@Param("reportSetId") String reportSetId, @Param("resId1") String resId1);

    @Delete("DELETE FROM jes_report_sets WHERE REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR} AND RES_ID2=#{resId2,jdbcType=VARCHAR}")
    int deleteByReportSetIdandResId2(@Param("reportSetId") String reportSetId, @Param("resId2") String resId2);
}
