/*
 * Spring MVC controller for the report workflow's review, self-level audit and send-back steps.
 * The three .do page handlers fill a string map, merge classpath text templates with it and return
 * the rendered script as model "content". The .ajax action handlers follow one pattern: check the
 * task lock using the first posted row, reload the stored rows, judge the four-eyes rule from the
 * stored task template, change statuses, then batch-update the rows and batch-insert audit logs.
 * The not-pass endpoints write and read rows of beehive_notpass_log directly through the shared
 * JdbcTemplate.
 */
package jes.ioc.web.c.beehive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.TaskTemplateKey;
import jes.beehive.tools.ReportAuditLogUtil;
import jes.ioc.s.beehive.ReportStatusService;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.utils.DateUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class ReviewController {

	private static final Logger logger = Logger.getLogger(ReviewController.class);
	/**
	 * Loads the stored rows for a posted batch (selectByPrimaryKeys) and writes the changed rows
	 * back in one batch call.
	 */
	@Autowired
	private ReportStatusService reportStatusService = null;
	@Autowired
	private AuditLogService auditlogservice;
	/**
	 * Supplies the task-instance lock check and the task template lookup that gives the four-eyes
	 * flag.
	 */
	@Autowired
	private TaskManagerService taskManagerService = null;


	/**
	 * Review page: the same map-building steps as auditSelf and backout, differing only in action
	 * URLs, menu text, visibility flags and the preselected status, which here is SUBMITED.
	 */
	@RequestMapping(value = "review.do", params = { "f=*.R0104" })
	public String review(ModelMap map, @RequestParam("ssId") String ssId,
			@RequestParam(value ="taskTemplateId",required=false) String taskTemplateId,
			@RequestParam(value ="inputStatus",required=false)String inputStatus,
			@RequestParam(value ="reportId",required=false)String reportId,
			@RequestParam(value ="dataDate",required=false)String dataDate ) {
		// One map feeds three template merges in turn, so each merge sees only the keys put before
		// it; the two merged fragments are then added to the map for the final review.js merge.
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("ssId", ssId);
		resultMap.put("urlPass", "reviewPass.ajax?f=*.R0104&ssId=" + ssId);
		resultMap.put("urlUnpass", "reviewNotPass.ajax?f=*.R0104&ssId=" + ssId);
		// Message lookup by key, falling back to the given default text when no message is found.
		resultMap.put("menuName", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.ReviewController.fhcz", null, "复核操作", null));
		resultMap.put("inputStatus",inputStatus);
		resultMap.put("loginBankId", LoginManager.getLogin().getInstId());
		// Optional parameters are put only when non-empty, so the templates see the key as absent
		// rather than as an empty string.
		if (StringUtil.isNotEmpty(taskTemplateId)) {
			resultMap.put("taskTemplateId", taskTemplateId);
		}
		if(StringUtil.isNotEmpty(dataDate)){
			resultMap.put("dataDate",dataDate);
		}
		if (StringUtil.isNotEmpty(reportId)) {
			resultMap.put("reportId", reportId);
		}
		  // The config key repeats ssId, e.g. ssId "A" reads "A.A_FLOW_FILE_UPLOAD", default "N";
		  // templateFlowImg gets "false" when StringUtil.isY accepts the value and "true"
		  // otherwise.
		  if(StringUtil.isY(JesConfig.getConfigValue(ssId+"."+ssId+"_FLOW_FILE_UPLOAD",
	                "N"))){
	        	resultMap.put("flowFileUpload", "false");
	        }else{
	        	resultMap.put("flowFileUpload", "true");
	        }
		resultMap.put("hidden", "false");
		resultMap.put("reviewUserHidden", "true");
		resultMap.put("auditSelfUserHidden", "true");
		resultMap.put("auditSupUserHidden", "true");
		resultMap.put("selectedInputStatus", "SUBMITED");
		resultMap.put("templateFlowImg", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/dataFill/templateFlowImg.js", resultMap));
		// Overwrites the flag with the raw config value before the next merges, so templateFlowImg
		// sees "false"/"true" while reportStatusFlow and review.js see e.g. "Y"/"N".
		resultMap.put("flowFileUpload", JesConfig.getConfigValue(ssId+"."+ssId+"_FLOW_FILE_UPLOAD", "N"));
		resultMap.put("reportStatusFlow", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/dataFill/reportStatusFlow.js", resultMap));
		
		// The rendered script becomes the model's "content" and is shown by the view named below.
		map.put("content", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/review.js", resultMap));
		return "nojspHighcarts";
	}

	/**
	 * Self-level audit page: differs from review only in its auditSelf URLs, menu text,
	 * reviewUserHidden "false" and preselected status REVIEWED.
	 */
	@RequestMapping(value = "auditSelf.do", params = { "f=*.R0105" })
	public String auditSelf(ModelMap map, @RequestParam("ssId") String ssId,
			@RequestParam(value = "taskTemplateId",required=false) String taskTemplateId,
			@RequestParam(value = "inputStatus",required=false) String inputStatus,
			@RequestParam(value = "reportId",required=false) String reportId,
			@RequestParam(value = "dataDate",required=false) String dataDate) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("ssId", ssId);
		resultMap.put("urlPass", "auditSelfPass.ajax?f=*.R0105&ssId=" + ssId);
		resultMap.put("urlUnpass", "auditSelfNotPass.ajax?f=*.R0105&ssId="
				+ ssId);
		resultMap.put("menuName", MessagesSupport.getMessage("jrtj.jes.jrtj.vm.reportDownLoad.bjsh", null, "本级审核", null));
		resultMap.put("loginBankId", LoginManager.getLogin().getInstId());
		resultMap.put("inputStatus", inputStatus);
		if (StringUtil.isNotEmpty(taskTemplateId)) {
			resultMap.put("taskTemplateId", taskTemplateId);
		}
		if(StringUtil.isNotEmpty(dataDate)){
			resultMap.put("dataDate",dataDate);
		}
		if (StringUtil.isNotEmpty(reportId)) {
			resultMap.put("reportId", reportId);
		}
		  if(StringUtil.isY(JesConfig.getConfigValue(ssId+"."+ssId+"_FLOW_FILE_UPLOAD",
	                "N"))){
	        	resultMap.put("flowFileUpload", "false");
	        }else{
	        	resultMap.put("flowFileUpload", "true");
	        }
		resultMap.put("hidden", "false");
		resultMap.put("reviewUserHidden", "false");
		resultMap.put("auditSelfUserHidden", "true");
		resultMap.put("auditSupUserHidden", "true");
		resultMap.put("selectedInputStatus", "REVIEWED");
		resultMap.put("templateFlowImg", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/dataFill/templateFlowImg.js", resultMap));
		resultMap.put("flowFileUpload", JesConfig.getConfigValue(ssId+"."+ssId+"_FLOW_FILE_UPLOAD", "N"));
		resultMap.put("reportStatusFlow", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/dataFill/reportStatusFlow.js", resultMap));
		map.put("content", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/review.js", resultMap));
		return "nojspHighcarts";
	}
	
	/**
	 * Send-back page: takes only ssId, so no template, report, date or login bank keys are put; it
	 * has no pass URL, shows all three user columns and preselects status OVER.
	 */
	@RequestMapping(value = "backout.do", params = { "f=*.R0107" })
	public String backout(ModelMap map, @RequestParam("ssId") String ssId) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("ssId", ssId);
		resultMap.put("urlUnpass", "backout.ajax?f=*.R0107&ssId=" + ssId);
		resultMap.put("menuName", "打回操作");
		resultMap.put("backout", "打回");
		resultMap.put("hidden", "true");
		resultMap.put("reviewUserHidden", "false");
		resultMap.put("auditSelfUserHidden", "false");
		resultMap.put("auditSupUserHidden", "false");
		resultMap.put("selectedInputStatus", "OVER");
		  if(StringUtil.isY(JesConfig.getConfigValue(ssId+"."+ssId+"_FLOW_FILE_UPLOAD",
	                "N"))){
	        	resultMap.put("flowFileUpload", "false");
	        }else{
	        	resultMap.put("flowFileUpload", "true");
	        }
		resultMap.put("templateFlowImg", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/dataFill/templateFlowImg.js", resultMap));
		resultMap.put("flowFileUpload", JesConfig.getConfigValue(ssId+"."+ssId+"_FLOW_FILE_UPLOAD", "N"));
		resultMap.put("reportStatusFlow", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/dataFill/reportStatusFlow.js", resultMap));
		map.put("content", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/review.js", resultMap));
		
		return "nojspHighcarts";
	}
	
	@SuppressWarnings("deprecation")
	@ResponseBody
	@RequestMapping(value = "listReportsByStatus.ajax", params = { "f=*.R0104" })
	public List<ReportStatus> listReportsByStatus(@RequestParam Map<String,String> map) {
		// The user id is always set from the login, replacing any userId sent in the request
		// before the map reaches the service.
		map.put("userId", LoginManager.getUserId());
		return reportStatusService.listReportsByStatus(map);
	}
	
	/**
	 * 复核通过
	 */
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	@Deprecated
	@ResponseBody
	@RequestMapping(value = "reviewPass.ajax", method = RequestMethod.POST, params = { "f=*.R0104" })
	public Object reviewPass(@RequestBody List<ReportStatus> list,
							 @RequestParam("needFourEyes") String needFourEyes,
							 @RequestParam("needReview") String needReview,
			                 @RequestParam("needAuditSelf") String needAuditSelf,
			                 @RequestParam("needAuditSup") String needAuditSup) {
		try {
			// The lock check reads the first posted row before any reload, so the whole batch is
			// judged by that row's ssId, template and data date; an empty list throws here and
			// ends in the catch below.
			ReportStatus reportStatus = list.get(0);
			if(taskManagerService.isLockTaskInstance(reportStatus.getSsId(), reportStatus.getTaskTemplateId(),reportStatus.getDataDate())){
				return "任务已经被锁定，不能操作";
			}
			// The stored rows, so that only the fields set here change and the checks read the real users.
			list = reportStatusService.selectByPrimaryKeys(list);
			// Replaces the posted needFourEyes with the stored template flag of the first reloaded
			// row, so all rows in the batch are judged by that one template.
			needFourEyes = needFourEyesOf(list.get(0));
			String msg = null;
			String  newInputStatus;
			// Target status: needAuditSelf "N" with needAuditSup "N" gives OVER; needAuditSelf "N"
			// with any other needAuditSup gives AUDIT_SELF_ED; any needAuditSelf other than "N"
			// gives REVIEWED.
			if ("N".equals(needAuditSelf)) {
				if("N".equals(needAuditSup)){
					newInputStatus ="OVER";
				}else{
					newInputStatus ="AUDIT_SELF_ED";
				}
			} else {
				newInputStatus = "REVIEWED";
			}
			String userId = LoginManager.getLogin().getUserId();
			StringBuffer sb = new StringBuffer();
			List<ReportStatus> needRemoves = new ArrayList<ReportStatus>();
			List alogs = new LinkedList();
			//四眼原则下,自己提交的报表不能由自己复核
			for (ReportStatus status : list) {
				// With four-eyes on, rows the current user submitted are skipped; their ids are
				// appended quoted with no separator, e.g. 'R1''R2', for the reply message.
				if("Y".equals(needFourEyes) && userId.equals(status.getSubmitUser())){
					sb.append("'"+status.getReportId()+"'");
					needRemoves.add(status);
					continue;
				}
				status.setInputStatus(newInputStatus);
				status.setLastWfOper("复核通过");
				status.setReviewUser(userId);
				// Time is taken per row, so rows in one batch can carry slightly different review
				// times.
				String nowTime = DateUtil.getNowTime();
				status.setReviewTime(nowTime);
				// One audit log record is collected for each row that is actually changed.
				alogs.add(ReportAuditLogUtil.addAuditLogs(status, "复核通过", userId, nowTime));
			}
			//sb有值,代表这次有些表内人不能复核
			list.removeAll(needRemoves);
			// Only the remaining rows are written; skipped rows keep their stored state, and the
			// logs are inserted after the status update.
			reportStatusService.updateBatchReportStatus(list);
			auditlogservice.insertBatchAuditLog(alogs);
			if(StringUtil.isEmpty(sb.toString())){
				msg=  "本次复核通过成功";
			}else{
				msg= "报表需要不同的人员复核:"+sb.toString()+",其余报表复核通过成功";
			}
			return msg;
		} catch (Exception e) {
			logger.error("本次复核通过失败", e);
			// On any failure the client gets the cause's text, or the exception's own text,
			// instead of a success message; the error is only logged here.
			return e.getCause() != null ? e.getCause().toString() : e.toString();
		}
	}

	/**
	 * 
	 * 复核不通过
	 */
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	@Deprecated
	@ResponseBody
	@RequestMapping(value = "reviewNotPass.ajax", params = { "f=*.R0104" })
	public Object reviewNotPass(@RequestBody List<ReportStatus> list,@RequestParam("needFourEyes") String needFourEyes) {
		try {
			ReportStatus reportStatus = list.get(0);
			if(taskManagerService.isLockTaskInstance(reportStatus.getSsId(), reportStatus.getTaskTemplateId(),reportStatus.getDataDate())){
				return "任务已经被锁定，不能操作";
			}
			// Reload before the four-eyes check, so the check reads the stored submitter rather
			// than a posted one.
			list = reportStatusService.selectByPrimaryKeys(list);
			needFourEyes = needFourEyesOf(list.get(0));
			String userId = LoginManager.getLogin().getUserId();
			StringBuffer sb = new StringBuffer();
			List<ReportStatus> needRemoves = new ArrayList<ReportStatus>();
			List alogs = new LinkedList();
			for (ReportStatus status : list) {
				// Same rule as review pass: the submitter may not reject their own report when
				// four-eyes is on.
				if("Y".equals(needFourEyes) && userId.equals(status.getSubmitUser())){
					sb.append("'"+status.getReportId()+"'");
					needRemoves.add(status);
					continue;
				}
				// Rejection sends the row back to INPUT and resets the verify, total verify and
				// warning statuses to NOTRUN, while still recording the reviewer and time.
				status.setInputStatus("INPUT");
				status.setVerifyStatus("NOTRUN");
				status.setTotalVeriftStatus("NOTRUN");
				status.setWarningStatus("NOTRUN");
				status.setLastWfOper("复核不通过");
				status.setReviewUser(userId);
				String nowTime = DateUtil.getNowTime();
				status.setReviewTime(nowTime);
				alogs.add(ReportAuditLogUtil.addAuditLogs(status, "复核不通过",
						userId, nowTime));
			}
			//sb有值,代表这次有些表内人不能复核
			list.removeAll(needRemoves);
			reportStatusService.updateBatchReportStatus(list);
			auditlogservice.insertBatchAuditLog(alogs);
			if(StringUtil.isEmpty(sb.toString())){
				return "本次复核不通过成功";
			}else{
				return "报表需要不同的人员复核:"+sb.toString()+",其余报表复核不通过成功";
			}
			
		} catch (Exception e) {
			logger.error("本次复核不通过失败", e);
			return e.getCause() != null ? e.getCause().toString() : e.toString();
		}
	}

	/**
	 * 
	 * 本级审核通过
	 */
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	@Deprecated
	@ResponseBody
	@RequestMapping(value = "auditSelfPass.ajax", params = { "f=*.R0105" })
	public Object auditSelfPass(@RequestBody List<ReportStatus> list,
								@RequestParam("needFourEyes") String needFourEyes,
								@RequestParam("needReview") String needReview,
			                    @RequestParam("needAuditSelf") String needAuditSelf,
			                    @RequestParam("needAuditSup") String needAuditSup) {
		try {
			ReportStatus reportStatus = list.get(0);
			if(taskManagerService.isLockTaskInstance(reportStatus.getSsId(), reportStatus.getTaskTemplateId(),reportStatus.getDataDate())){
				return "任务已经被锁定，不能操作";
			}
			list = reportStatusService.selectByPrimaryKeys(list);
			needFourEyes = needFourEyesOf(list.get(0));
			String msg = null;
			String newInputStatus = null;
			// Only needAuditSup decides the target: "N" ends the flow at OVER; any other value,
			// null included, gives AUDIT_SELF_ED.
			if ("N".equals(needAuditSup)) {
				//不需要对上报送
				newInputStatus ="OVER";
			}else{
				newInputStatus = "AUDIT_SELF_ED";
			}
			String userId = LoginManager.getLogin().getUserId();
			StringBuffer sb = new StringBuffer();
			List<ReportStatus> needRemoves = new ArrayList<ReportStatus>();
			List alogs = new LinkedList();
			//四眼原则下,自己复核的报表不能由自己本级审核
			for (ReportStatus status : list) {
				// At this step four-eyes compares against the stored reviewer, not the submitter,
				// so the person who reviewed a row cannot also self-audit it.
				if("Y".equals(needFourEyes) && userId.equals(status.getReviewUser())){
					sb.append("'"+status.getReportId()+"'");
					needRemoves.add(status);
					continue;
				}
				status.setInputStatus(newInputStatus);
				status.setLastWfOper("本级审核通过");
				// Records the self-level auditor and time; the reviewer fields are left as stored.
				status.setAuditSelfUser(userId);
				String nowTime = DateUtil.getNowTime();
				status.setAuditSelfTime(nowTime);
				alogs.add(ReportAuditLogUtil.addAuditLogs(status, "本级审核通过",
						userId, nowTime));
			}
			//sb有值,代表这次有些表内人不能复核
			list.removeAll(needRemoves);
			reportStatusService.updateBatchReportStatus(list);
			auditlogservice.insertBatchAuditLog(alogs);
			if(StringUtil.isEmpty(sb.toString())){
				msg = "本次本级审核通过成功";
			}else{
				msg= "报表需要不同的人员复核:"+sb.toString()+",其余报表本级审核通过成功";
			}
			return msg;
		} catch (Exception e) {
			logger.error("本次本级审核通过失败", e);
			return e.getCause() != null ? e.getCause().toString() : e.toString();
		}
	}

	/**
	 * 
	 * 本级审核不通过
	 */
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	@Deprecated
	@ResponseBody
	@RequestMapping(value = "auditSelfNotPass.ajax", params = { "f=*.R0105" })
	public Object auditSelfNotPass(@RequestBody List<ReportStatus> list,@RequestParam("needFourEyes") String needFourEyes) {
		try {
			ReportStatus reportStatus = list.get(0);
			if(taskManagerService.isLockTaskInstance(reportStatus.getSsId(), reportStatus.getTaskTemplateId(),reportStatus.getDataDate())){
				return "任务已经被锁定，不能操作";
			}
			list = reportStatusService.selectByPrimaryKeys(list);
			needFourEyes = needFourEyesOf(list.get(0));
			String userId = LoginManager.getLogin().getUserId();
			StringBuffer sb = new StringBuffer();
			List<ReportStatus> needRemoves = new ArrayList<ReportStatus>();
			List alogs = new LinkedList();
			for (ReportStatus status : list) {
				// Same reviewer-based four-eyes rule as self-audit pass.
				if("Y".equals(needFourEyes) && userId.equals(status.getReviewUser())){
					sb.append("'"+status.getReportId()+"'");
					needRemoves.add(status);
					continue;
				}
				// Like a review rejection, this returns the row to INPUT with all check statuses
				// reset to NOTRUN, but records the auditor instead of the reviewer.
				status.setInputStatus("INPUT");
				status.setVerifyStatus("NOTRUN");
				status.setTotalVeriftStatus("NOTRUN");
				status.setWarningStatus("NOTRUN");
				status.setLastWfOper("本级审核不通过");
				status.setAuditSelfUser(userId);
				String nowTime = DateUtil.getNowTime();
				status.setAuditSelfTime(nowTime);
				alogs.add(ReportAuditLogUtil.addAuditLogs(status, "本级审核不通过",
						userId, nowTime));
			}
			list.removeAll(needRemoves);
			//sb有值,代表这次有些表内人不能复核
			reportStatusService.updateBatchReportStatus(list);
			auditlogservice.insertBatchAuditLog(alogs);
			if(StringUtil.isEmpty(sb.toString())){
				return "本次本级审核不通过成功";
			}else{
				return "报表需要不同的人员复核:"+sb.toString()+",其余报表本级审核不通过成功";
			}
		} catch (Exception e) {
			logger.error("本次本级审核不通过失败", e);
			return e.getCause() != null ? e.getCause().toString() : e.toString();
		}
	}
	
	/**
	 * 
	 * 打回审核
	 */
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	@Deprecated
	@ResponseBody
	@RequestMapping(value = "backout.ajax", params = { "f=*.R0107" })
	public Object backoutPass(@RequestBody List<ReportStatus> list) {
		try {
			ReportStatus reportStatus = list.get(0);
			if(taskManagerService.isLockTaskInstance(reportStatus.getSsId(), reportStatus.getTaskTemplateId(),reportStatus.getDataDate())){
				return "任务已经被锁定，不能操作";
			}
			// Send-back has no four-eyes filter: every reloaded row is reset.
			list = reportStatusService.selectByPrimaryKeys(list);
			String userId = LoginManager.getLogin().getUserId();
			List alogs = new LinkedList();
			for (ReportStatus status : list) {
				status.setInputStatus("INPUT");
				status.setVerifyStatus("NOTRUN");
				status.setTotalVeriftStatus("NOTRUN");
				status.setWarningStatus("NOTRUN");
				status.setLastWfOper("审核打回");
				// No reviewer or auditor field is set on the row; the acting user and time go only
				// into the audit log record.
				alogs.add(ReportAuditLogUtil.addAuditLogs(status, "审核打回", userId,DateUtil.getNowTime()));
			}
			reportStatusService.updateBatchReportStatus(list);
			auditlogservice.insertBatchAuditLog(alogs);
			return "本次审核打回成功";
			
		} catch (Exception e) {
			logger.error("本次审核打回失败", e);
			return e.getCause() != null ? e.getCause().toString() : e.toString();
		}
	}

	/** The four-eyes flag of the report's task template as stored, not as posted. */
	private String needFourEyesOf(ReportStatus status) {
		// Builds the template key from the row's ssId and template id; callers pass the first
		// reloaded row only.
		return taskManagerService.selectByPrimaryKey(new TaskTemplateKey(status.getSsId(), status.getTaskTemplateId())).getNeedFourEyes();
	}

	@Deprecated
	@ResponseBody
	@RequestMapping(value = "saveNotpassInfo.ajax", params = { "f=*.R0107" })
	public ResultMsg saveNotpassInfo(@RequestParam("ssId") String ssId,
								 @RequestParam("ttId") String templateId,
								 @RequestParam("reportBanks") List<String> reportBanks,
								 @RequestParam("dataDate") String dataDate,
								 @RequestParam("flowName") String flowName,
			                     @RequestParam("notPassInfo") String notPassInfo ) {
		try {
			String userId = LoginManager.getLogin().getUserId();
			String nowTime = DateUtil.getNowTime();
			List<Object[]> params =new ArrayList<Object[]>();
			// 每项格式为 报表ID=机构ID
			for (String reportBank : reportBanks) {
				// An entry such as "R01=B001" gives REPORT_ID R01 and BANK_ID B001; an entry
				// without "=" throws on index 1, and because all rows are built before the insert,
				// nothing is saved.
				String[] reportBanksAry = reportBank.split("=");
				// Value order must match the column list of the insert below: ss, template, bank,
				// date, report, flow, user, time, info.
				params.add(ListUtil.makeList(new String[]{ssId,templateId,reportBanksAry[1],dataDate,reportBanksAry[0],
						flowName,userId,nowTime,notPassInfo}).toArray());
			}
				// One batch insert with a single user, time and reason shared by every report and
				// bank pair.
				JdbcSupportDAO.getJdbcTemplate().batchUpdate("insert into beehive_notpass_log (SS_ID, TEMPLATE_ID,BANK_ID, DATA_DATE,REPORT_ID, FLOW_NAME,NOTPASS_USER,NOTPASS_TIME, NOTPASS_INFO )values (?,?,?,?,?,?,?,?,?)",params);
			return new ResultMsg(true,"保存审批原因成功");
		}catch (Exception e) {
			logger.error("保存审批原因失败",e);
			return new ResultMsg(false,"保存审批原因异常，请查看日志信息");
		}
	}
	//保存审批不通过附件
	@ResponseBody
	@RequestMapping(value = "saveNotPassAnnex.do", params = { "f=*.R0107"})
	public Object import3Report(@RequestParam("ssId") String ssId,
								@RequestParam("ttId") String templateId,
								@RequestParam("reportBanks") List<String> reportBanks,
								@RequestParam("dataDate") String dataDate,
								@RequestParam("flowName") String flowName,
								@RequestParam("notPassInfo") String notPassInfo,
								@RequestParam("file")  MultipartFile file){
		try{
			String userId = LoginManager.getLogin().getUserId();
			String nowTime = DateUtil.getNowTime();
			List<Object[]> params = new ArrayList<Object[]>();
			// Each pair gets its own row holding a full copy of the uploaded bytes and the
			// original file name.
			for (String reportBank : reportBanks) {
				String[] reportBanksAry = reportBank.split("=");
				params.add(new Object[]{ssId, templateId, reportBanksAry[1], dataDate, reportBanksAry[0],
						flowName, userId, nowTime, notPassInfo, file.getBytes(), file.getOriginalFilename()});
			}
			// Same columns as saveNotpassInfo plus THE_FILE and FILE_NAME, so the value arrays
			// above carry eleven values in that order.
			JdbcSupportDAO.getJdbcTemplate().batchUpdate("insert into beehive_notpass_log (SS_ID, TEMPLATE_ID,BANK_ID, DATA_DATE,REPORT_ID, FLOW_NAME,NOTPASS_USER,NOTPASS_TIME, NOTPASS_INFO,THE_FILE,FILE_NAME )values (?,?,?,?,?,?,?,?,?,?,?)", params);
			return new EasyResult4FormSubmit(true, "保存指标异动文件成功").toJson();
		}catch(Exception e){
			// Failures are logged with an empty message, and a JSON failure result is returned
			// instead of the exception text.
			logger.error("",e);
			return new EasyResult4FormSubmit(false,"保存指标异动文件异常，请查看日志信息").toJson();
		}
	}
	//获取审批原因列表
	@SuppressWarnings("deprecation")
	@RequestMapping(value = "getNotpassInfos.ajax", params = { "f=*.R0107" })
	@ResponseBody
	public Object getTaskTemplates(@RequestParam("ssId") String ssId,
			@RequestParam("ttId") String templateId,
			@RequestParam("reportId") String reportId,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String dataDate) {
		// Matches all five keys and lists the newest first; only the file name is selected, not
		// the stored bytes. There is no try block, so a query error reaches Spring's own handling.
		List<Map<String, Object>> resultMap = JdbcSupportDAO.getJdbcTemplate().queryForList("select FLOW_NAME,NOTPASS_USER,NOTPASS_TIME,NOTPASS_INFO,FILE_NAME from beehive_notpass_log "
				+ " where SS_ID=? and TEMPLATE_ID=? and REPORT_ID=? and BANK_ID=? and DATA_DATE=? order by NOTPASS_TIME DESC",
				new Object[] { ssId, templateId, reportId, bankId, dataDate });
		return resultMap;
	}
}
