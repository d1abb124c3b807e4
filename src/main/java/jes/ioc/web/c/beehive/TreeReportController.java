/*
 * Serves tree-report requests by passing report id, data date and bank id on to TreeReportService
 * and returning its data, script or configuration as the response body. Each endpoint takes an
 * ssId request parameter but does not pass it to the service. The analysis-page endpoint instead
 * loads a chart script from the classpath, chosen by a type parameter.
 */
package jes.ioc.web.c.beehive;

import java.util.List;
import java.util.Map;

import jes.ioc.s.beehive.TreeReportService;
import jes.pub.model.MapNodeTreeModel;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 树形报表的请求
 *
 */
@Controller
public class TreeReportController {
	private static final Logger logger=Logger.getLogger(TreeReportController.class);
	
	@Autowired private TreeReportService treeReportService;
	
	/**
	 * 获取树形报表的数据内容
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="getTreeReportDatas.ajax",params="f=*.AM0001")
	public MapNodeTreeModel getTreeReportDatas(@RequestParam("ssId") String ssId,@RequestParam("reportId") String reportId,
			@RequestParam("dataDate") String dataDate,@RequestParam("bankId") String bankId,@RequestParam Map<String,String> params){
		// The map parameter receives every request parameter, including ssId, reportId, dataDate
		// and bankId, so the service sees the full query as well as the three named values.
		return this.treeReportService.getTreeReportDatas(reportId, dataDate, bankId, params);
	}
	
	/**
	 * 树形报表页面：报表、机构、日期的树形报表脚本
	 */
	@ResponseBody
	@RequestMapping(value="getTreeReport.do",params="f=*.AM0001")
	public String getTreeReport(@RequestParam("ssId") String ssId,@RequestParam("reportId") String reportId,
			@RequestParam("dataDate") String dataDate,@RequestParam("bankId") String bankId){
		return this.treeReportService.getTreeReport(reportId, dataDate, bankId);
	}
	
	/**
	 * Returns the report's configuration as a map for the same report, date and bank triple as the
	 * other endpoints.
	 */
	@ResponseBody
	@RequestMapping(value="getTreeReportCfg.ajax",params="f=*.AM0001")
	public Map<String,Object> getTreeReportCfg(@RequestParam("ssId") String ssId,@RequestParam("reportId") String reportId,
			@RequestParam("dataDate") String dataDate,@RequestParam("bankId") String bankId){
		return this.treeReportService.getTreeReportCfg(reportId, dataDate, bankId);
	}
	
	
	/**
	 * Returns the child-row values for one cell, named by its row and column ids, of the report
	 * for the given date and bank.
	 */
	@ResponseBody
	@RequestMapping(value="getChildRowValueList.ajax",params="f=*.AM0001")
	public List<Map<String,String>> getChildRowValueList(@RequestParam("ssId") String ssId,@RequestParam("reportId") String reportId,
			@RequestParam("dataDate") String dataDate,@RequestParam("bankId") String bankId,@RequestParam("rowId") String rowId,@RequestParam("colId") String colId){
		return this.treeReportService.getChildRowValueList(reportId, dataDate, bankId, rowId, colId);
	}
	
	
	@RequestMapping(value="getChildRowAnalysisPage.do",params="f=*.AM0001")
	@ResponseBody
	public String getChildRowAnalysisPage(@RequestParam("type")String type){
		// The type is concatenated into a classpath path, so values containing a slash, a
		// backslash or ".." are rejected with an exception before any template is read.
		if(type.contains("/") || type.contains("\\") || type.contains("..")){
			throw new IllegalArgumentException("Invalid chart type: "+type);
		}
		// For example, a type of "Line" loads "jes/beehive/vm/dataFill/childRowLineChart.js".
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/childRow"+type+"Chart.js");
	}
	
}
