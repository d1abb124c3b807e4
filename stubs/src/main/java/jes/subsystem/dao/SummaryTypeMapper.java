/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the summary types (jes_inst_summary_types). */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.SummaryType;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface SummaryTypeMapper {

    @Select("SELECT SS_ID AS ssId, SUMMARY_TYPE_ID AS summaryTypeId, SUMMARY_TYPE_NAME AS summaryTypeName,"
            + " LAST_MODIFY_DATE AS lastModifyDate FROM jes_inst_summary_types WHERE SS_ID=#{ssId,jdbcType=VARCHAR}"
            + " ORDER BY SUMMARY_TYPE_ID")
    List<SummaryType> getSummaryTypesBySsId(@Param("ssId") String ssId);
}
