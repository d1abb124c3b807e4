/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the institutions (jes_inst, with their paths in jes_inst_path). */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.Inst;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface InstMapper {

    /** All institutions, parents before children. */
    @Select("SELECT i.INST_ID AS instId, i.INST_NAME AS instName, i.INST_SMP_NAME AS instSmpName,"
            + " i.PARENT_INST_ID AS parentInstId, i.LEGAL_PERSON_CODE AS legalPersonCode,"
            + " i.LEGAL_PERSON_FLAG AS legalPersonFlag, i.MANAGER_FLAG AS managerFlag,"
            + " i.HEADQUARTERS_FLAG AS headquartersFlag, i.LP_TYPE_MIN AS lpTypeMin, i.LP_TYPE_MAX AS lpTypeMax"
            + " FROM jes_inst i LEFT JOIN jes_inst_path p ON p.INST_ID=i.INST_ID"
            + " ORDER BY CASE WHEN p.INST_PATH IS NULL THEN 1 ELSE 0 END, p.INST_PATH, i.INST_ID")
    List<Inst> selectAll();

    @Select("SELECT INST_ID FROM jes_inst ORDER BY INST_ID")
    List<String> selectInstIdAll();

    /** INST_ID and INST_NAME of the institutions of a legal person: its own code, or below its path. */
    @Select("SELECT i.INST_ID, i.INST_NAME FROM jes_inst i LEFT JOIN jes_inst_path p ON p.INST_ID=i.INST_ID"
            + " WHERE i.LEGAL_PERSON_CODE=#{lpCode,jdbcType=VARCHAR}"
            + " OR EXISTS (SELECT 1 FROM jes_inst t INNER JOIN jes_inst_path tp ON tp.INST_ID=t.INST_ID"
            + " WHERE t.LEGAL_PERSON_CODE=#{lpCode,jdbcType=VARCHAR} AND t.LEGAL_PERSON_FLAG='Y'"
            + " AND p.INST_PATH LIKE CONCAT(tp.INST_PATH, '%'))"
            + " ORDER BY CASE WHEN p.INST_PATH IS NULL THEN 1 ELSE 0 END, p.INST_PATH, i.INST_ID")
    List<Map<String, String>> selectInstIdAndNameByLpCode(@Param("lpCode") String lpCode);
}
