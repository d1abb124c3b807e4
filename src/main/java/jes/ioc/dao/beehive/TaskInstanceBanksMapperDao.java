/*
 * Queries on beehive_ti_banks that work on a whole task instance instead of one bank row;
 * TaskInstanceBanksMapper extends this interface. Two of them narrow an instance's banks to those
 * under one parent institution, read either from jes_inst or from jes_inst_summary_rela.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.TaskInstanceKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

public interface TaskInstanceBanksMapperDao {
	
	/**
	 * criteria must hold the keys ssId, taskTemplateId and dataDate. An absent key binds NULL, and
	 * the query then yields an empty list.
	 */
	@Select("select BANK_ID from beehive_ti_banks t where SS_ID = #{ssId,jdbcType=VARCHAR} and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR} and DATA_DATE = #{dataDate,jdbcType=VARCHAR}")
	List<String> queryBankIdsByTaskInstance(Map<String, String> criteria);
	
	/**
	 * Matches only three key columns, so it deletes every bank row of the instance and returns how
	 * many were removed.
	 */
	@Delete({
        "delete from beehive_ti_banks",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR} and DATA_DATE = #{dataDate,jdbcType=VARCHAR}"
    })
	int deleteByPrimary(TaskInstanceKey key);
	
	/**
	 * Keeps banks whose jes_inst row has PARENT_INST_ID equal to parentInstId. These are direct
	 * children only, not deeper descendants.
	 */
	@Select("select b.BANK_ID from beehive_ti_banks b where b.ss_id=#{ssId,jdbcType=VARCHAR} and b.task_template_id=#{ttId,jdbcType=VARCHAR} and b.data_date=#{dataDate,jdbcType=VARCHAR}  and EXISTS (select 1 from jes_inst i where parent_inst_id=#{parentInstId,jdbcType=VARCHAR} and inst_id = b.bank_id) ")
	List<String> getFirstSubBanks(@Param("ssId") String ssId, @Param("ttId") String ttId, @Param("dataDate") String dataDate, @Param("parentInstId") String parentInstId, @Param("reportId") String reportId);
	
	/**
	 * Same filter, but it goes through jes_inst_summary_rela for the summaryId relation type, with
	 * parentInstId as SUPERIOR_INST_ID.
	 */
	@Select("select b.BANK_ID from beehive_ti_banks b where b.ss_id=#{ssId,jdbcType=VARCHAR} and b.task_template_id=#{ttId,jdbcType=VARCHAR} and b.data_date=#{dataDate,jdbcType=VARCHAR}  and EXISTS (select 1 from jes_inst_summary_rela where summary_type_id=#{summaryId,jdbcType=VARCHAR} and SUPERIOR_INST_ID=#{parentInstId,jdbcType=VARCHAR} and SUBORDINATE_INST_ID = b.bank_id)  ")
	List<String> getFirstSubBanksBySummary(@Param("ssId") String ssId, @Param("ttId") String ttId, @Param("dataDate") String dataDate, @Param("parentInstId") String parentInstId, @Param("reportId") String reportId,@Param("summaryId") String summaryId);
}
