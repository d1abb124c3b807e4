/*
 * Spring MVC controller behind the report fill screen: it renders the editable grid and handles
 * the ajax actions save, Excel save, calc, init, recover, total, verify and batch operations. Most
 * actions rebuild a ReportData from the posted cell map with reportService.buildReportData. They
 * then ask isNeedSave with an operation tag, save and reset the report status when needed, and
 * reply with view data plus the modified-cell styles from getModifyCellStyles. Calc, total and
 * verify obtain a CalcContext from Engine before calling the service and read its errorMsg list
 * afterwards, so that context must be created first. Batch operations run on a separate thread
 * that carries the caller's login.
 */
package jes.ioc.web.c.beehive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.ReportStatusKey;
import jes.beehive.entity.TaskTemplate;
import jes.beehive.entity.design.Formula;
import jes.beehive.model.Constant;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.mvel.context.CalcContext;
import jes.beehive.mvel.context.CalcResult;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.engine.Engine;
import jes.beehive.tools.EditCellHandler;
import jes.beehive.tools.HtmlUtils;
import jes.ioc.dao.beehive.ReportStatusMapper;
import jes.ioc.s.beehive.ReportOperateService;
import jes.ioc.s.beehive.ReportService;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportOperateController { private static final Logger logger = Logger.getLogger(ReportOperateController.class);

	@Autowired
	private ReportService reportService;
	@Autowired
	private ReportOperateService reportOperateService;
	@Autowired
	private ReportStatusMapper reportStatusMapper;
	@Autowired
	private TaskManagerService taskManagerService;

	/**
	 * Renders the fill grid as HTML into model keys before_content and content for the nojsp view;
	 * editable defaults to "N" and is forced back to "N" when instAuthority rejects the user for
	 * this bank.
	 */
	@RequestMapping(value = "reportFill.ajax",params="f=*.R0103")
	public String getReportFill(ModelMap map, @RequestParam("ssId") String ssId, @RequestParam("reportId") String reportId,
			@RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate,
			@RequestParam(value = "editable", required = false, defaultValue = "N") String editable) {
		// Assigned only when editable is "Y"; otherwise the request value is used as given.
		boolean editable_;
		// 权限控制
		if ("Y".equals(editable)) {
			editable_ = reportOperateService.instAuthority(ssId, LoginManager.getUserId(), bankId);
			if (!editable_) {
				editable = "N";
			}
		}
		Map viewMap = reportOperateService.getReportCellViewMap(reportId,
				dataDate, bankId);
		Report report = reportService.getReport(reportId, dataDate);
		ReportData reportData = reportService.getReportDataByContext(reportId, dataDate, bankId);

		Map headFoots = reportService.getHeadAndFootVal(ssId, reportId, dataDate, bankId);

		ReportDefine define = report.getReportDefine();
		String caliber = define.getCaliber().getHtmlString();
		// The handler receives the cell view map, the final edit flag and the current user's
		// department id, and buildEditHtml uses it to render each cell.
		EditCellHandler cellHandler = new EditCellHandler(viewMap, editable, LoginManager.getLogin().getUser().getDepartId(),report);
		String content = HtmlUtils.buildEditHtml(reportData, caliber, headFoots, cellHandler);
		StringBuilder beforeContent = new StringBuilder();
		if("Y".equals(editable)){
			// Only an editable page gets the calc formulas, grouped per row, as JSON in a hidden
			// input. contentDesc is cleared on every formula, and formulas whose content contains
			// "sqlv(" have their content set to null, so no expression text for them reaches the
			// page.
			Map<String, List<Formula>> formulaAsRow = define.getFormulaAsRow(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC);
			Iterator<List<Formula>> iterator = formulaAsRow.values().iterator();
			while (iterator.hasNext()) {
				List<Formula> list = iterator.next();
				for (Formula formula : list) {
					formula.setContentDesc(null);
					if(formula.getContent().indexOf("sqlv(")>=0){
						formula.setContent(null);
					}
				}
			}
			// The JSON is wrapped in single quotes in the attribute, since the JSON text itself
			// uses double quotes.
			beforeContent.append("<input type=\"hidden\" name=\"formulas\" value='"+StringUtil.jsonFromObject(formulaAsRow)+"' />");			
		}
		// The cellStyles input is added whether or not the page is editable, so the client can
		// highlight cells that differ from the initial data.
		String modifyCellStyles = StringUtil.jsonFromObject(this.getModifyCellStyles(reportData));
		beforeContent.append("<input type=\"hidden\" name=\"cellStyles\" value='"+ modifyCellStyles + "' />");
		map.put("before_content", beforeContent.toString());		
		map.put("content", content);
		return "nojsp";
	}
	
	/**
	 * Saves posted cells under the "modify" tag. Even when nothing changed, view data and styles
	 * are returned with the success text. On any exception the reply holds only the "exception"
	 * key.
	 */
	@ResponseBody
	@RequestMapping(value = "saveReportData.ajax",params="f=*.R0103")
	public Map<String, String> saveReportData(ModelMap map, @RequestParam("ssId") String ssId,
			@RequestParam("reportId") String reportId, @RequestParam("dataDate") String dataDate,
			@RequestParam("bankId") String bankId, @RequestBody Map<String, String> dataMap) {
		Map<String,String> result = new HashMap<String,String>();
		try {
			ReportData reportData = reportService.buildReportData(ssId,reportId, dataDate, bankId, dataMap);
			boolean saveFlag = reportService.isNeedSave(ssId,reportData, "modify");
			if (saveFlag) {
				reportService.saveReportData(reportData);
				// 填报任务中报表状态更新
				reportService.resetReportStatus(reportId, dataDate, bankId, ssId);
			}
			result.put("reportDatas", StringUtil.jsonFromObject(reportService.reportDataToViewData(reportData)));
			result.put("cellStyles", StringUtil.jsonFromObject(this.getModifyCellStyles(reportData)));
			result.put("saveMsg", "保存成功,可以进行校验.");
		} catch (Exception e) {
			logger.error("数据保存失败",e);
			result.put("exception", "数据保存失败:" + e.getMessage());
		}
		return result;
	}

	/**
	 * Same flow as saveReportData with the "excelImport" tag. When isNeedSave says no, it returns
	 * only an "exception" message and no view data, so the client keeps its current grid.
	 */
	@ResponseBody
	@RequestMapping(value = "saveExcelReportData.ajax",params="f=*.R0103")
	public Map<String, String> saveExcelReportData(ModelMap map, @RequestParam("ssId") String ssId,
			@RequestParam("reportId") String reportId, @RequestParam("dataDate") String dataDate,
			@RequestParam("bankId") String bankId, @RequestBody Map<String, String> dataMap) {
		Map<String,String> msg = new HashMap<String,String>();
		try {
			ReportData reportData = reportService.buildReportData(ssId,reportId, dataDate, bankId, dataMap);
			boolean saveFlag = reportService.isNeedSave(ssId,reportData, "excelImport");
			if (saveFlag) {
				reportService.saveReportData(reportData);
				// 填报任务中报表状态更新
				reportService.resetReportStatus(reportId, dataDate, bankId, ssId);
				msg.put("reportDatas", StringUtil.jsonFromObject(reportService.reportDataToViewData(reportData)));
				msg.put("cellStyles", StringUtil.jsonFromObject(this.getModifyCellStyles(reportData)));
			}else{
				msg.put("exception", "数据无变化，无需保存!");
			}
		} catch (Exception e) {
			logger.error("数据保存失败",e);
			msg.put("exception", "数据保存失败:" + e.getMessage());
		}
		return msg;
	}
	/**
	 * Posted data reaches the engine only through the context built here; the calc call itself
	 * gets operId, the report definition and the keys. buildReportData and getContextInstance sit
	 * outside the try, so their exceptions are not turned into an error map.
	 */
	@ResponseBody
	@RequestMapping(value = "calc.ajax",params="f=*.R0103")
	public Map<String, String> calcReportData(ModelMap map, @RequestParam("ssId") String ssId,@RequestParam("operId") String operId,
			@RequestParam("reportId") String reportId, @RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate,
			@RequestBody Map<String, String> dataMap) {
		Map<String,String> result = new HashMap<String,String>();
		
		ReportData buildReportData = reportService.buildReportData(ssId,reportId, dataDate, bankId, dataMap);
		CalcContext context = Engine.getContextInstance(new TaskContext(), buildReportData);
		try {
			ReportData reportData = reportOperateService.calc(operId,reportService.getReport(reportId, dataDate),
					dataDate, bankId,false);
			boolean saveFlag = reportService.isNeedSave(ssId,reportData,"calc");	
			if (saveFlag) {
				reportService.saveReportData(reportData);
				// 填报任务中报表状态更新
				reportService.resetReportStatus(reportId, dataDate, bankId, ssId);
			}
			result.put("reportDatas", StringUtil.jsonFromObject(reportService.reportDataToViewData(reportData)));
			result.put("cellStyles", StringUtil.jsonFromObject(this.getModifyCellStyles(reportData)));
			// By this point saving may already have happened. If the context collected error
			// messages, the result is cleared and only "exception" plus the errors JSON are
			// returned, with no grid data.
			List<String> requireMsgs = (List<String>)context.get(Constant.CALC_CONTEXT_ATTR.errorMsg.name());
			if(!CollectionUtils.isEmpty(requireMsgs)){
				result.clear();
				result.put("exception", "计算公式错误");
				result.put("errors", StringUtil.jsonFromObject(requireMsgs));
			}
		} catch (Exception e) {
			Map<String,String> errorMap = new HashMap<String,String>();
			logger.error("",e);
			errorMap.put("exception", "计算公式错误:" + e.getMessage());
			return errorMap;
		}
		return result;
	}

	/**
	 * Runs init only when exactly one task template issues this report for the date and bank. With
	 * none, it returns a message and never sets success. With a conflict, it lists the task ids
	 * involved.
	 */
	@ResponseBody
	@RequestMapping(value = "initData.ajax",params="f=*.R0103")
	public ResultMsg initReportData(ModelMap map,@RequestParam("operId") String operId,
			@RequestParam("taskTemplateId") String taskTemplateId, @RequestParam("reportId") String reportId,@RequestParam("bankId") String bankId, 
			@RequestParam("dataDate") String dataDate,@RequestParam(value = "ssId", required = false) String ssId) {
		ResultMsg resultMsg = new ResultMsg();
		List<String> taskIds = taskManagerService.getTaskTemplateIdByReportIdAndBankId(ssId,reportId, dataDate, bankId);
		if(CollectionUtils.isEmpty(taskIds)){
			resultMsg.setMessage("数据时间【" + dataDate + "】，报表id【" + reportId + "】未下发任务。");
			return resultMsg;
		}
		// taskIds is non-empty here, so size<=1 means one id. For example, with taskIds=[T1], a
		// blank taskTemplateId or "T1" runs init, while "T2" falls through to the duplicate
		// message listing T1,T2; two or more ids always fall through.
		if(taskIds.size()<=1 && (!StringUtil.isNotBlank(taskTemplateId) || taskIds.get(0).equals(taskTemplateId))){//未指定任务或同一任务
			resultMsg.setSuccess(true);
			Engine.getContextInstance(new TaskContext(), reportId, dataDate, bankId);
			// bankId is split on commas for init, so "B1,B2" passes two banks, while the context
			// above receives the unsplit string.
			reportOperateService.init(operId,taskTemplateId, reportId, dataDate, bankId.split(","));
			return resultMsg;
		}
		// The requested template is appended to the list from the service so the message also
		// names it.
		if(!taskIds.contains(taskTemplateId)){
			taskIds.add(taskTemplateId);			
		}
		resultMsg.setMessage("数据时间【" + dataDate + "】，报表id【" + reportId + "】，机构编号【" + bankId+ "】任务下发重复。<br>涉及任务号:"+StringUtil.collectionToCommaDelimitedString(taskIds));
		return resultMsg;
	}

	/**
	 * Restores the data, deletes its history and returns the reloaded view data as the map itself.
	 * On failure it returns a fixed message without the exception text.
	 */
	@ResponseBody
	@RequestMapping(value = "recoverData.ajax",params="f=*.R0103")
	public Map<String, String> recoverReportData(ModelMap map,@RequestParam("ssId") String ssId,@RequestParam("reportId") String reportId,@RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate) {
		try {
			reportOperateService.recoverData(reportId, dataDate, bankId);
			reportService.deleteDataHistory(ssId,reportId, dataDate, bankId);
			 ReportData reportData = reportService.getReportData(reportId, dataDate, bankId);
			 return reportService.reportDataToViewData(reportData);
		} catch (Exception e) {
			logger.error("恢复数据出错", e);
			Map<String, String> errorMap = new HashMap<String,String>();
			errorMap.put("exception", "恢复数据出错");
			return errorMap;
		}
		
	}

	/**
	 * Aggregates the report using the summary type of the given task template, saving under the
	 * "total" tag.
	 */
	@ResponseBody
	@RequestMapping(value = "total.ajax",params="f=*.R0103")
	public Map<String, String> totalReportData(ModelMap map,
			@RequestParam("ssId") String ssId,
			@RequestParam("taskTemplateId") String taskTemplateId,
			@RequestParam("reportId") String reportId,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String dataDate,
			@RequestBody Map<String, String> dataMap) {
		Map<String,String> result = new HashMap<String,String>();
		try {
			ReportData buildReportData = reportService.buildReportData(ssId,reportId, dataDate, bankId, dataMap);
			CalcContext context = Engine.getContextInstance(new TaskContext(), buildReportData);
			TaskTemplate taskTemplate = reportOperateService.getTaskTemplate(ssId,taskTemplateId);
			ReportData reportData = reportOperateService.total(reportId, dataDate, bankId,taskTemplate.getSummaryTypeId(),false);
			boolean saveFlag = reportService.isNeedSave(ssId,reportData, "total");
			if (saveFlag) {
				reportService.saveReportData(reportData);
				// 填报任务中报表状态更新
				reportService.resetReportStatus(reportId, dataDate, bankId, ssId);
			}
			// Errors are joined as 【a】，【b】: ["x","y"] gives "【x】，【y】". When errors exist, no grid
			// data is returned even though saving may already have happened.
			List<String> requireMsgs = (List<String>)context.get(Constant.CALC_CONTEXT_ATTR.errorMsg.name());
			if(!CollectionUtils.isEmpty(requireMsgs)){
				result.put("exception", "【"+StringUtil.collectionToDelimitedString(requireMsgs, "】，【")+"】");
			}else{
				result.put("reportDatas", StringUtil.jsonFromObject(reportService.reportDataToViewData(reportData)));
				result.put("cellStyles", StringUtil.jsonFromObject(this.getModifyCellStyles(reportData)));
			}
			return result;
		} catch (Exception e) {
			logger.error("汇总出错", e);
			Map<String, String> errorMap = new HashMap<String,String>();
			errorMap.put("exception", "汇总出错");
			return errorMap;
		}
	}

	/**
	 * Saves under the "verify" tag when needed but, unlike the other actions, does not reset the
	 * report status. It then runs verify with emptyMsg true.
	 */
	@ResponseBody
	@RequestMapping(value = "verify.ajax",params="f=*.R0103")
	public Object verifyReportData(ModelMap map, @RequestParam("operId") String operId,
			@RequestParam("ssId") String ssId,
			@RequestParam("taskTemplateId") String taskTemplateId,
			@RequestParam("reportId") String reportId,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String dataDate,
			@RequestBody Map<String, String> dataMap) {
		Map<String,Object> result = new HashMap<String,Object>();
		ReportData reportData = reportService.buildReportData(ssId,reportId, dataDate, bankId, dataMap);
		boolean saveFlag = reportService.isNeedSave(ssId,reportData, "verify");
		if (saveFlag) {
			reportService.saveReportData(reportData);
		}
		result.put("cellStyles", StringUtil.jsonFromObject(this.getModifyCellStyles(reportData)));
		// cellStyles is put first; on an engine error verify returns only "exception", so the
		// reply then has cellStyles and exception.
		result.putAll(this.verify(ssId,taskTemplateId,reportId, bankId, dataDate, operId,reportData,true));
		return result;
	}
	
	/**
	 * Renders the batch operation script template with the full operate list and clearHidden false
	 * for the nojspDownload view.
	 */
	@RequestMapping(value = "batchAperation.do",params="f=*.R0110")
	public String gotoBatchAperation(ModelMap map,@RequestParam("ssId") String ssId){
		Map<String,Object> vmData = new HashMap<String,Object>();
		vmData.put("ssId", ssId);
		vmData.put("operateList",reportOperateService.getOperateList());
		vmData.put("clearHidden", false);
		String content = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/batchAperation.js", vmData);
		map.put("content", content);
		return "nojspDownload";
	}
	/**
	 * Same template with the list from getOperateLists and clearHidden true.
	 */
	@RequestMapping(value = "simpleBatchAperation.do",params="f=*.R0110")
	public String gotoBatchAperations(ModelMap map,@RequestParam("ssId") String ssId){
		Map<String,Object> vmData = new HashMap<String,Object>();
		vmData.put("ssId", ssId);
		vmData.put("operateList",reportOperateService.getOperateLists());
		vmData.put("clearHidden", true);
		String content = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/batchAperation.js", vmData);
		map.put("content", content);
		return "nojspDownload";
	}
	
	/**
	 * Starts batch operations and returns at once; completion is not reported, and failures are
	 * only logged.
	 */
	@RequestMapping(value ="batchOperation.ajax",params = "f=*.R0102.batchOperation")
	@ResponseBody
	public String batchOperation(@RequestParam("ssId") String ssId,
			@RequestParam("taskTemplateId") final String taskTemplateId,
			@RequestParam("bankArr") final String[] bankArr,
			@RequestParam("reportArr") final String[] reportArr,
			@RequestParam("dataDate") String dataDate,
			@RequestParam("operIdArr") String[] operIdArr){
		// Read on the request thread and installed in the worker below before the service call
		// runs there.
		final Login login = LoginManager.getLogin();
		List<String> bankList = new ArrayList<String>();
		for (int i = 0; i < bankArr.length; i++) {
			bankList.add(bankArr[i]);			
		}
		List<String> reportList = new ArrayList<String>();
		for (int i = 0; i < reportArr.length; i++) {
			reportList.add(reportArr[i]);			
		}
		List<String> operIdList = new ArrayList<String>();
		for (int i = 0; i < operIdArr.length; i++) {
			operIdList.add(operIdArr[i]);			
		}
		final String[] operationFinal;
		// "clear" is not an operation for the service. Its statuses are deleted synchronously
		// here, and the remaining ids become the operation list.
		boolean isInit = operIdList.contains("clear");// 是否清空状态
		if(isInit){
			operIdList.remove("clear");
			operationFinal = operIdList.toArray(new String[operIdList.size()]);
			//清空状态
			reportStatusMapper.deleteReportStatus(ssId, dataDate, StringUtils.join(bankList,"','"),StringUtils.join(reportList,"','"));
			if(operIdList.size()==0){
				return "清空状态完成";
			}
		}else{
			// Without "clear" the original request array is passed unchanged.
			operationFinal = operIdArr;
		}
		final boolean isInitGoing = isInit;
		final String ssIdFinal = ssId;
		//启动线程执行
		new Thread(new Runnable() {
			@Override
			public void run() {				
				try{
					// The worker thread starts without the caller's login, so it is set before
					// batchOperation runs.
					LoginManager.setLogin(login);
					reportOperateService.batchOperation(ssIdFinal, taskTemplateId, reportArr,
							bankArr, dataDate, operationFinal,isInitGoing);
				}catch(Exception e){
					logger.error("执行批操作失败",e);
				}
			}
		}).start();
		return "已开始执行批操作";
	}
	/**
	 * Verifies the stored data without saving anything, using the emptyMsg false path.
	 */
	@ResponseBody
	@RequestMapping(value = "lookVerify.ajax",params="f=*.R0103")
	public Object lookVerify(ModelMap map, @RequestParam("operId") String operId,
			@RequestParam("ssId") String ssId,
			@RequestParam("taskTemplateId") String taskTemplateId,
			@RequestParam("reportId") String reportId,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String dataDate) {
		ReportData reportData = reportService.getReportData(reportId, dataDate, bankId);
		return this.verify(ssId,taskTemplateId,reportId, bankId, dataDate, operId,reportData, false);
	}
	
	/**
	 * Shared verification step. emptyMsg picks the service overload: true verifies by reportId,
	 * and false verifies the Report object with the flag false. Recording is switched on in the
	 * context so that engine errors end the call early with only "exception".
	 */
	private Map<String, Object> verify(String ssId,String taskTemplateId,String reportId, String bankId, String dataDate,String operId,ReportData reportData, boolean emptyMsg) {
		Report report = reportService.getReport(reportId, dataDate);
		Map<String, Object> result = new HashMap<String,Object>();
		CalcContext context = Engine.getContextInstance(new TaskContext(), reportData);
		context.setRecord(true);
		boolean success = false;
		Map<String, CalcResult> resultL = null;
		if (emptyMsg) {
			resultL = this.reportOperateService.verify(operId, reportId, dataDate, bankId);
		} else {
			resultL = this.reportOperateService.verify(operId, report, dataDate, bankId, emptyMsg);
		}
		
		List<String> errorMsgs = (List<String>)context.get(Constant.CALC_CONTEXT_ATTR.errorMsg.name());
		if(!CollectionUtils.isEmpty(errorMsgs)){
			result.put("exception", "【"+StringUtil.collectionToDelimitedString(errorMsgs, "】，【")+"】");
			return result;
		}
		// For a verify operation, the main result, an optional total check and the warning check
		// are merged into resultL. Each step sets its own message from its own size, while
		// resultFlag reflects the merged map.
		if (operId.endsWith(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_VERIFY)) {
		     success = (0 == resultL.size());
		     result.put("verifyMsg",success?"校验通过！":"校验不通过！"); 
		     if("Y".equals(report.getNeedTotalVerify())){
		    	 TaskTemplate taskTemplate = reportOperateService.getTaskTemplate(ssId,taskTemplateId);
		    	 Map<String, CalcResult> totalVerifyResult = reportOperateService.totalVerifyResult(reportId, dataDate, bankId,taskTemplate.getSummaryTypeId());
		    	 mergeCalcResult(resultL,totalVerifyResult);
		    	 // success is recomputed from the total check alone, not from the combined
		    	 // results.
		    	 success = (0 == totalVerifyResult.size());
		    	 result.put("totalVerifyMsg",success?"总分校验通过！":"总分校验不通过！");
		     }
			// The warning pass always uses the Report overload with the caller's emptyMsg.
			Map<String, CalcResult> resultLWarning = this.reportOperateService.verify(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_WARNING, report, dataDate, bankId, emptyMsg);
			success = (0 == resultLWarning.size());
			mergeCalcResult(resultL,resultLWarning);
			result.put("warningMsg",success?"预警通过！":"存在预警指标！");
		}else if(operId.endsWith(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_WARNING)){
			success = (0 == resultL.size());
			result.put("warningMsg",success?"预警通过！":"存在预警指标！");
		}
		// The status key takes ssId from the report definition, not from the request parameter.
		ReportStatusKey statusKey = new ReportStatusKey(report.getSsId(),reportId, bankId, dataDate);
		result.put("reportStatus",reportStatusMapper.selectByPrimaryKey(statusKey));
		result.put("resultL", resultL);
		result.put("resultFlag", 0 == resultL.size());
		
		return result;
	}
	
	/**
	 * For a key already in mapTo, the source's children are appended to the existing CalcResult.
	 * Otherwise the source object itself is inserted, so both maps then share it.
	 */
	private void mergeCalcResult(Map<String, CalcResult> mapTo,Map<String, CalcResult> mapFrom){
		Iterator<Map.Entry<String, CalcResult>> iterator = mapFrom.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry<String, CalcResult> next = iterator.next();
			String key = next.getKey();
			CalcResult value = next.getValue();
			if(mapTo.containsKey(key)){
				mapTo.get(key).addChilds(value.getChilds());
			}else{
				mapTo.put(key, value);
			}
		}
	}
	
	
	/**
	 * Returns a script template from jes/beehive/vm/cellview named by funcId. Any funcId
	 * containing ".." gets an empty string instead.
	 */
	@ResponseBody
	@RequestMapping(value = "getCellViewBtnFuncById.do", params = "f=*.AM0001")
	public String getCellViewBtnFuncById(@RequestParam("ssId") String ssId,@RequestParam("funcId") String funcId) {
		if (funcId.contains("..")) {
			return "";
		}
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/cellview/" + funcId + ".js",new EasyMap().putValue("ssId", ssId));
	}

	/**
	 * Compares the data with the report's initial data and returns a set-like map keyed and valued
	 * by "rowId#colId", e.g. row R3, column C2 gives "R3#C2"→"R3#C2". An empty map means no cell
	 * differs.
	 */
	private Map<String, String> getModifyCellStyles(ReportData modifyData) {
		ReportData initData = reportService.getReportInitData(modifyData.getReportId(), modifyData.getDataDate(),modifyData.getBankId());
		List<CellValue> modifiedDatas = modifyData.getModifiedDatas(initData);
		Map<String, String> styles = new HashMap<String, String>();
		for (CellValue cv : modifiedDatas) {
			styles.put(cv.getCell().getRowId()+ "#" + cv.getCell().getColId(), cv.getCell().getRowId() + "#" + cv.getCell().getColId());
		}
		return styles;
	}
}
