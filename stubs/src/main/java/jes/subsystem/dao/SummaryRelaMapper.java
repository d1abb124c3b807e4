/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the institution hierarchy roots and the summary relations (jes_inst_summary_rela). */
package jes.subsystem.dao;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface SummaryRelaMapper {

    /** Institutions without a (known) parent in jes_inst. */
    @Select("SELECT i.INST_ID FROM jes_inst i WHERE i.PARENT_INST_ID IS NULL OR TRIM(i.PARENT_INST_ID)=''"
            + " OR i.PARENT_INST_ID='ROOT' OR NOT EXISTS (SELECT 1 FROM jes_inst p WHERE p.INST_ID=i.PARENT_INST_ID)"
            + " ORDER BY i.INST_ID")
    List<String> getRootInstId();

    /** The top institutions of a summary type: children of "ROOT" (or of no one), and parents that are nobody's child. */
    @Select("SELECT r.SUBORDINATE_INST_ID FROM jes_inst_summary_rela r WHERE r.SUMMARY_TYPE_ID=#{summaryTypeId,jdbcType=VARCHAR}"
            + " AND (r.SUPERIOR_INST_ID IS NULL OR TRIM(r.SUPERIOR_INST_ID)='' OR r.SUPERIOR_INST_ID='ROOT')"
            + " UNION SELECT r.SUPERIOR_INST_ID FROM jes_inst_summary_rela r WHERE r.SUMMARY_TYPE_ID=#{summaryTypeId,jdbcType=VARCHAR}"
            + " AND TRIM(r.SUPERIOR_INST_ID)<>'' AND r.SUPERIOR_INST_ID<>'ROOT'"
            + " AND NOT EXISTS (SELECT 1 FROM jes_inst_summary_rela c WHERE c.SUMMARY_TYPE_ID=r.SUMMARY_TYPE_ID"
            + " AND c.SUBORDINATE_INST_ID=r.SUPERIOR_INST_ID)")
    List<String> getSummaryRootInstId(@Param("summaryTypeId") String summaryTypeId);
}
