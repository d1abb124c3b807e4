/*
 * Reads and clears the report selection of a task instance. The selection is stored in
 * beehive_ti_reports as rows keyed by SS_ID, TASK_TEMPLATE_ID and DATA_DATE plus REPORT_ID, and
 * ordered by RUN_ORDER. Most queries take that triple and return report IDs, or ID/name maps
 * joined from beehive_report; some filter further by a beehive_caliber date range covering the
 * data date, or by INPUT status in beehive_report_status. Reverse lookups go from a report, and
 * optionally a bank via beehive_ti_banks, back to the template IDs that include it. The audit flow
 * list and its count get their SQL from SqlProvider, and RowBounds pages the list.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.TaskInstanceKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * Map- and key-based methods read ssId, taskTemplateId and dataDate by name, but
 * getTaskTemplateIdByReportId and getTaskTemplateIdByReportIdAndBankId bind positionally through
 * #{0} to #{3}, so their argument order must match the SQL. In getInstanceCheckReport, CHECKED is
 * '1' when the left join finds the report among the instance's rows and '0' otherwise. That query
 * leaves out batch '9' reports and any report named as another report's BASE_REPORT.
 */
public interface TaskInstanceReportsMapperDao {
    /**
     * REPORT_ID is not in the condition, so the call removes the instance's whole report selection
     * for that ssId, template and data date, not a single report. It returns the number of rows
     * deleted, which is 0 when the instance has none.
     */
    @Delete("delete from beehive_ti_reports "
        + "where SS_ID = #{ssId,jdbcType=VARCHAR} "
          + "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
          + "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}")
    int deleteByPrimary(TaskInstanceKey key);
    

    /**
     * 	查询实例已经选择的报告和没有选择的报告
     * @param params(tempid,datadate,ssid,usingflag)
     */
    @Select("SELECT r.REPORT_ID,r.REPORT_NAME,r.REPORT_BATCH,r.REPORT_FREQENCE,CASE WHEN t.REPORT_ID IS NULL THEN '0' ELSE '1' END AS CHECKED "
    		+ "FROM beehive_report r "
    		+ "LEFT JOIN beehive_ti_reports t ON t.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND t.DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND t.SS_ID=r.SS_ID AND t.REPORT_ID = r.REPORT_ID WHERE r.REPORT_BATCH !='9' and r.SS_ID=#{ssId,jdbcType=VARCHAR} AND r.USING_FLAG=#{usingFlag,jdbcType=VARCHAR} and r.REPORT_ID not in(select BASE_REPORT from beehive_report where length(BASE_REPORT)>0)"
    		+ " ORDER BY r.report_id")
	public List<Map<String, String>> getInstanceCheckReport(Map<String, String> params);
    
    /**
     * 	查询实例已经选择的报告
     */
    @Select("SELECT REPORT_ID FROM beehive_ti_reports WHERE SS_ID=#{ssId,jdbcType=VARCHAR}  AND TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND DATA_DATE=#{dataDate,jdbcType=VARCHAR} ORDER BY RUN_ORDER")
    public List<String> getInstanceReports(Map<String, String> params);
    
    /**
     * 根据报文ID查询模板ID
     * @param params(ssId,reportId,dataDate)
     */
    @Select("SELECT TASK_TEMPLATE_ID FROM  beehive_ti_reports WHERE SS_ID=#{0,jdbcType=VARCHAR} AND REPORT_ID=#{1,jdbcType=VARCHAR} AND DATA_DATE=#{2,jdbcType=VARCHAR}")
    public List<String> getTaskTemplateIdByReportId(String ssId,String reportId,String dataDate);
    
    /**
	 * @param params( ssId,taskTemplateId,dataDate)
	 */
	@Select("SELECT r.REPORT_ID,r.REPORT_NAME FROM  beehive_ti_reports i INNER JOIN beehive_report r ON r.SS_ID=i.SS_ID AND r.REPORT_ID = i.REPORT_ID INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT) AND c.start_date<=i.data_date AND c.end_date >=i.data_date WHERE i.SS_ID=#{ssId,jdbcType=VARCHAR} AND i.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND i.DATA_DATE=#{dataDate,jdbcType=VARCHAR} ORDER BY i.RUN_ORDER")
	public List<Map<String, String>> getInstanceReportsByOrder(Map<String, String> params);
	
	/**
	 * @param key :ssId,taskTemplateId,dataDate
	 */
	@Select("SELECT i.REPORT_ID FROM  beehive_ti_reports i WHERE i.SS_ID=#{ssId,jdbcType=VARCHAR} AND i.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND i.DATA_DATE=#{dataDate,jdbcType=VARCHAR} ORDER BY i.RUN_ORDER") 
	public List<String> getInstanceReportIds(TaskInstanceKey key);
    
    /**
	 * @param cond: taskTemplateId,ssId,dataDate
	 */
	@Select("SELECT DISTINCT r.REPORT_ID,r.REPORT_NAME FROM beehive_report_status s " + 
			"JOIN beehive_report r on r.REPORT_ID=s.REPORT_ID AND r.SS_ID=s.SS_ID  " +
			"WHERE s.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND s.DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND " + 
			"  s.INPUT_STATUS='INPUT' AND s.SS_ID=#{ssId,jdbcType=VARCHAR}")
	public List<Map<String, String>>getInstanceFilterReportsByOrder(Map<String, String> cond);
	
	/**
	 * 根据报文ID和银行、日期查询匹配的模板
	 * @param ssId
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 */
	@Select({"SELECT r.TASK_TEMPLATE_ID FROM  beehive_ti_reports r, beehive_ti_banks b ",
            "WHERE r.TASK_TEMPLATE_ID = b.TASK_TEMPLATE_ID and r.SS_ID = b.SS_ID and r.DATA_DATE = b.DATA_DATE",
            "AND r.SS_ID=#{0,jdbcType=VARCHAR} AND r.REPORT_ID=#{1,jdbcType=VARCHAR} ",
            "AND r.DATA_DATE=#{2,jdbcType=VARCHAR} AND b.BANK_ID=#{3,jdbcType=VARCHAR}"})
	public List<String> getTaskTemplateIdByReportIdAndBankId(String ssId,String reportId,String dataDate,String bankId);

	/**
	 * 审核流程配置，查找流程信息
	 * @param rb
	 * @param searchCond(ssid,reportId)
	 */
	@SelectProvider(type=SqlProvider.class,method="queryAuditFlowInfos")
	List<Map<String, String>> queryAuditFlowInfos(RowBounds rb,Map<String, String> searchCond);

	/**
	 * 审核流程配置，查找流程信息总记录数
	 * @param searchCond(ssid,reportId)
	 */
	@SelectProvider(type=SqlProvider.class,method="queryAuditFlowInfoCount")
	int queryAuditFlowInfoCount(Map<String, String> searchCond);
}
