/*
 * Holds the queries that work on a whole task template or subsystem rather than one key triple.
 * They list, count and delete a template's report links, and join with beehive_report to build
 * views for the caller. The queries taking a Map read their parameters by key name, so callers
 * must supply exactly those keys.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.TaskTemplateReport;
import jes.beehive.entity.TaskTemplateReportKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

public interface TaskTemplateReportMapperDAO {

	/**
	 * Only SS_ID and TASK_TEMPLATE_ID are matched, so every report link of the template is removed
	 * at once and key.reportId is ignored.
	 */
	@Delete({
        "delete from beehive_tt_reports",
        "where SS_ID = #{ssId,jdbcType=VARCHAR} and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
    })
	int deleteByPrimary(TaskTemplateReportKey key);
	
	/**
	 * There is no ORDER BY, so row order is whatever the database returns; use
	 * getTemplateReportsByOrder when run order matters.
	 */
	@Select({
        "select",
        "SS_ID, TASK_TEMPLATE_ID, REPORT_ID, RUN_ORDER",
        "from beehive_tt_reports",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<TaskTemplateReport> selectByPrimary(TaskTemplateReportKey key);
    
    @Select({
        "select count(1) from beehive_tt_reports",
        "where SS_ID = #{ssId,jdbcType=VARCHAR}",
          "and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}"
    })    
    int getCount(TaskTemplateReportKey key);
	
    /**
     * Needs params keys taskTemplateId, ssId and usingFlag. The LEFT JOIN keeps every eligible
     * report of the subsystem, and CHECKED is '1' only when the template links it. Reports with
     * REPORT_BATCH '9' are left out, as are reports named as another report's BASE_REPORT.
     */
    @Select({
    	"SELECT r.REPORT_ID,r.REPORT_NAME,r.REPORT_BATCH,r.REPORT_FREQENCE,CASE WHEN t.REPORT_ID IS NULL THEN '0' ELSE '1' END as CHECKED from beehive_report r LEFT JOIN beehive_tt_reports t on t.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} and t.SS_ID=r.SS_ID and t.REPORT_ID = r.REPORT_ID WHERE r.REPORT_BATCH !='9' and r.SS_ID=#{ssId,jdbcType=VARCHAR} and r.USING_FLAG=#{usingFlag,jdbcType=VARCHAR}  and r.REPORT_ID not in(select BASE_REPORT from beehive_report where length(BASE_REPORT)>0) ORDER BY r.REPORT_ID"
    })
    List<Map<String,String>> getTemplateCheckReport(Map<String,String> params);
    
    
    /**
     * The inner join drops links whose report is absent from beehive_report, and the rows come
     * back sorted by RUN_ORDER.
     */
    @Select({
    	"SELECT  t.REPORT_ID,r.REPORT_NAME,t.RUN_ORDER  from beehive_tt_reports t inner join beehive_report r on r.REPORT_ID=t.REPORT_ID and r.SS_ID=t.SS_ID where t.SS_ID=#{ssId,jdbcType=VARCHAR} and t.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} order by t.RUN_ORDER"
    })
    List<Map<String,String>> getTemplateReportsByOrder(Map<String,String> params);
    
    /**
     * reportIds is one comma-separated string. Single quotes (written as &apos; inside the XML
     * script) and spaces are stripped before splitting, so "'R1', 'R2'" becomes the bound ids R1
     * and R2.
     */
    @Select({
    	"<script>select TASK_TEMPLATE_ID,REPORT_ID from beehive_tt_reports where SS_ID = #{ssId,jdbcType=VARCHAR} and REPORT_ID in ",
    	"<foreach collection='reportIds.replace(\"&apos;\", \"\").replace(\" \", \"\").split(\",\")' item=\"reportId\" open=\"(\" separator=\",\" close=\")\">",
    	"#{reportId,jdbcType=VARCHAR}",
    	"</foreach></script>"
    })
    List<Map<String,String>> getTaskTemplatesOfReport(Map<String,String> params);
    
    /**
     * Only the template and report ids are selected, so SS_ID and RUN_ORDER stay unset in the
     * mapped objects.
     */
    @Select({
		"select TASK_TEMPLATE_ID,REPORT_ID from beehive_tt_reports where SS_ID = #{ssId,jdbcType=VARCHAR}"
	})    
    @ResultMap("BaseResultMap")
    List<TaskTemplateReport> getTtReportsBySsid(@Param("ssId")String ssId);
}
