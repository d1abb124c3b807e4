/*
 * Drives reports through a fill-in and approval workflow per bank, data date and task, reading and
 * writing status rows through MyBatis mappers and plain JDBC queries. Listing methods turn stored
 * status codes into Chinese display labels through the two static lookup maps. The transition
 * methods (submit, pass, send back) stamp the record, build an audit log entry, and write both.
 * Every single-record write goes through updateByPrimaryKeySelective, which derives bankStep from
 * the status. Helpers also check department sign-off and child or superior report states, build
 * task-instance lists for the UI, and send templated messages, some on a background runner.
 */
package jes.ioc.s.beehive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.entity.BeforeSubmitCheck;
import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.ReportStatusKey;
import jes.beehive.tools.ReportAuditLogUtil;
import jes.beehive.tools.TaskInstanceComparator;
import jes.ioc.dao.beehive.ReportStatusMapper;
import jes.ioc.dao.beehive.TaskInstanceMapper;
import jes.ioc.dao.beehive.TaskTemplateMapper;
import jes.pub.entity.AuditLog;
import jes.pub.entity.Inst;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.PluginCaller;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesMessageService;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.tools.ObjectBuilder;
import jes.utils.DateUtil;
import jes.utils.ListUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportStatusService {
	@Autowired
	private ReportStatusMapper reportStatusMapper;
	@Autowired
	private TaskInstanceMapper taskInstanceMapper;
	@Autowired
	private TaskTemplateMapper taskTemplateMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	@Autowired
	private InstMapper instMapper;
	@Autowired
	private AuditLogMapper auditLogMapper;
	
	@Autowired
	private PluginService pluginService;
	
	/**
	 * Runs once after injection and registers BeforeSubmitCheck as a plugin type, so the
	 * dependency check in getSubmitStatusDesc can iterate over its implementations.
	 */
	@PostConstruct
	public void registerPlugin() {
		pluginService.register(BeforeSubmitCheck.class);
	}
	
	@Autowired
	private JesMessageService jesMessageService;
	
	@Autowired
	private JesScriptService jesScriptService;
	@Autowired
	private AsynRunner asynRunner;

	/**
	 * Maps each input-status code to its display label, with null meaning no status row yet. A
	 * code absent from the map turns into null when a listing method translates it.
	 */
	public static Map<String, String> statusContext = null;
	/**
	 * Department id/name rows loaded once, when the class initialises, and used by
	 * getDepartNameByKey. Changes to jes_department after that are not seen.
	 */
	public static List<Map<String, Object>> departIdWidthNames = null;

	static {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		// LinkedHashMap accepts a null key, so a record with no input status still gets a label.
		m.put(null, "未初始化");
		m.put("INIT", "数据初始化");
		m.put("INPUT", "填报");
		m.put("SUBMITED", "待复核");
		m.put("REVIEWED", "待本级审核");
		m.put("AUDIT_SELF_ED", "待上级审核");
		m.put("OVER", "审核完成");
		m.put("NOTHING", "不上报");
		statusContext = Collections.unmodifiableMap(m);

		// Runs during class initialisation, so the JdbcSupportDAO template must already be usable
		// when this class is first loaded.
		departIdWidthNames = JdbcSupportDAO.getJdbcTemplate().queryForList("SELECT DEPART_ID,DEPART_NAME FROM jes_department");
	}

	/**
	 * Presence of the "all" key picks the unfiltered query, whatever its value. The returned
	 * records hold display labels in inputStatus, not codes.
	 */
	public List<ReportStatus> listReportsByTaskIntanceBank(Map<String, String> paramMap) {
		ReportStatus mReportStatus = null;
		List<ReportStatus> listReports = null;
		if (paramMap.containsKey("all"))
			listReports = reportStatusMapper.listReports(paramMap);
		else
			listReports = reportStatusMapper.listReportsByTaskIntanceBank(paramMap);

		for (ReportStatus rs : listReports) {
			rs.setInputStatus(statusContext.get(rs.getInputStatus()));
		}
		for (ReportStatus rs : listReports) {
			rs.setViewName("[" + rs.getReportId() + "]" + rs.getReportName());
		}
		return listReports;
	}

	/**
	 * Same as listReportsByTaskIntanceBank but calls the WithRight mapper queries, keeping the
	 * "all" switch and the label and view-name rewriting.
	 */
	public List<ReportStatus> listReportsByTaskIntanceBankWithRight(Map<String, String> paramMap) {
		ReportStatus mReportStatus = null;
		List<ReportStatus> listReports = null;
		if (paramMap.containsKey("all"))
			listReports = reportStatusMapper.listReportsWithRight(paramMap);
		else
			listReports = reportStatusMapper.listReportsByTaskIntanceBankWithRight(paramMap);

		for (ReportStatus rs : listReports) {
			rs.setInputStatus(statusContext.get(rs.getInputStatus()));
		}
		for (ReportStatus rs : listReports) {
			rs.setViewName("[" + rs.getReportId() + "]" + rs.getReportName());
		}
		return listReports;
	}

	/**
	 * Fills one of the nine numbered department slots. An index outside 1..9 leaves the record
	 * unchanged, so a tenth department is silently not recorded.
	 */
	private void setDept(ReportStatus status, int index, String deptId) {
		if (1 == index)
			status.setDept1(deptId);
		else if (2 == index)
			status.setDept2(deptId);
		else if (3 == index)
			status.setDept3(deptId);
		else if (4 == index)
			status.setDept4(deptId);
		else if (5 == index)
			status.setDept5(deptId);
		else if (6 == index)
			status.setDept6(deptId);
		else if (7 == index)
			status.setDept7(deptId);
		else if (8 == index)
			status.setDept8(deptId);
		else if (9 == index)
			status.setDept9(deptId);
		
	}

	/**
	 * 对差异的处理
	 * @param status
	 * @param summaryId
	 */
	public void addDifferentDept(final ReportStatus status, String summaryId) {
		// Decides whether the current user's department may sign off the report and which
		// departments still must. If the report has no department list and its caliber has no
		// departments, the user's department is written to slot 1 of the in-memory record only,
		// without saving. Otherwise it takes the departments that are in the report's list (plus
		// the caliber's, when countDept differs from the list size) and also have users in the
		// bank, and removes those already in the slots. The user's own department is added to the
		// next free slot and saved. Any left over are reported through submitStatus.
		String userSql = "SELECT DEPART_ID FROM jes_user WHERE INST_ID = ? GROUP BY DEPART_ID";
		String reportCaliberSql = "SELECT DEPT_ID FROM beehive_dept_cell where CALIBER_ID=? " + " GROUP BY DEPT_ID";

		String userDeptId = LoginManager.getLogin().getUser().getDepartId();
		// Caliber departments are read before the early return because an empty result is one of
		// the two conditions for it.
		List<String> caliberDeptIdList = JdbcSupportDAO.getJdbcTemplate().queryForList(reportCaliberSql, String.class, status.getCaliberId());

		if (StringUtil.isEmpty(status.getDeptId()) && caliberDeptIdList.size() == 0) {
			//逻辑值：用户所在部门
			setDept(status, 1, userDeptId);
			return;
		}

		List<String> userDeptIdList = JdbcSupportDAO.getJdbcTemplate().queryForList(userSql, String.class, status.getBankId());

		// deptId is a comma-separated list, for example "D1,D2" becomes [D1, D2]. Null gives an
		// empty list.
		List<String> reportDeptIdList = status.getDeptId() == null ? new ArrayList<String>() : Arrays.asList(status.getDeptId().split(","));
		List<String> caliberNowList = new ArrayList<String>();
		caliberNowList.addAll(reportDeptIdList);

		// countDept is unboxed here, so it must be non-null. Example: countDept 3 with deptId
		// "D1,D2" merges in the caliber departments, while countDept 2 keeps only D1 and D2.
		if (status.getCountDept().shortValue() != reportDeptIdList.size())
			caliberNowList = union(caliberNowList, caliberDeptIdList);

		List<String> status_depts = ListUtil.makeList(status.getDept1(), status.getDept2(), status.getDept3(), status.getDept4(), status.getDept5(), status.getDept6(),
				status.getDept7(), status.getDept8(), status.getDept9());

		// removeAll drops every null or empty slot, not only the first, so the size used below counts the
		// filled department slots.
		List<String> null_list = new ArrayList<String>();
		null_list.add(null);
		null_list.add("");
		status_depts.removeAll(null_list);

		// Checked only after the slot list is built, and before anything is saved. A user with no
		// department gets a blocking message and no slot.
		if (StringUtil.isEmpty(userDeptId)) {
			status.setSubmitStatus("用户不属于授权部门，不能提交");
			return;
		}

		// 差异部门= 取交集[(报表涉口径部门+报表选择涉口径部门) 和 分行下用户部门]
		List<String> different_depts = intersect(caliberNowList, userDeptIdList);
		// 取差集:差异部门 差集 status表记录
		List<String> different_depts_diff = diff(different_depts, status_depts);

		// 如果当前用户的部门在新增门里面,则填入
		if (different_depts_diff.contains(userDeptId))
			// 则加入,然后从该新增部门集合里面去掉
		{
			// Slots are filled from 1 upward, so the next free slot is one past the count of
			// filled ones. With D1 and D2 in slots 1 and 2, the user's department goes into slot
			// 3.
			setDept(status, status_depts.size() + 1, userDeptId);
			// Saved at once so the signing department is kept even when other departments are
			// still missing.
			updateByPrimaryKeySelective(status, summaryId);
			different_depts_diff.remove(userDeptId);
		}

		if (different_depts_diff.size() > 0) {
			// The message lists each missing department as id:name, built by getDepartInfo.
			status.setSubmitStatus("报表需要" + getDepartInfo(different_depts_diff) + "部门进行提交");
			return;
		}
		return;
	}

	/**
	 * 与下级联动的提交安全性校验.
	 */
	public boolean childSubmitCheck(String reportId, String summaryId, String dataDate, String taskTemplateId, String bankId, String ssId) {

		// Returns true only when no child-bank status row is still outstanding. A non-empty
		// summaryId switches to the summary-scoped count.
		int count = 0;
		// 检查下级交易状态，如果都为审核完成，即待上级审核状态,
		if (StringUtil.isEmpty(summaryId)) {
			count = reportStatusMapper.getNotOverReportStatusCountOfSon(ssId, dataDate, taskTemplateId, reportId, bankId);
		} else {
			count = reportStatusMapper.getNotOverReportStatusCountOfSonBySumamry(ssId, dataDate, taskTemplateId, reportId, bankId, summaryId);
		}

		// 如果都通过,则继续
		if (count == 0)
			return true;
		else
			// 如果不都通过，则不能提交
			return false;
	}

	/**
	 * Walks up reportMap, which maps a report id to its superior report id, one level per
	 * recursive call. It returns false at the first superior whose status query finds a row, and
	 * true once a report has no superior. A cycle in reportMap would recurse without end, so the
	 * map must be acyclic.
	 */
	public Boolean supBackoutCheck(Map<String, String> reportMap, String reportId, String bankId, String dataDate, String taskTemplateId, String ssId) {
		String tranStatus = "INPUT";
		String superReportId = reportMap.get(reportId);
		Boolean canBackout = true;
		if (!StringUtil.isEmpty(superReportId)) {
			ReportStatus superStatus = reportStatusMapper.selectReportStatusOntherStatus(ssId, dataDate, taskTemplateId, superReportId, bankId, tranStatus);
			if (StringUtil.isEmpty(superStatus)) {
				//如果递归成功,继续剔除并且判断能否打回
				//递归成功,且查询的上级状态为填报
				canBackout =  supBackoutCheck(reportMap, superReportId, bankId, dataDate, taskTemplateId, ssId);
			} else {
				canBackout =  false;
			}
		}
		return canBackout;
	}

	/**
	 * 上级交易打回
	 */
	public void cascadeSupBackout(Map<String, String> reportMap, String reportId, String bankId, String dataDate, String taskTemplateId, String ssId, String summaryId) {
		// Like supBackoutCheck it climbs reportMap, but it keeps climbing past each superior.
		// Every superior for which the query returns a row is sent back to INPUT through
		// flowNotPassReport.
		String tranStatus = "INPUT";
		ReportStatus status = null;
		String superReportId = reportMap.get(reportId);

		if (StringUtil.isNotEmpty(superReportId)) {

			status = reportStatusMapper.selectReportStatusOntherStatus(ssId, dataDate, taskTemplateId, superReportId, bankId, tranStatus);
			if (!StringUtil.isEmpty(status)) {
				// The send-back writes the row, logs an audit entry and sends a message to its
				// submitter, once per matching ancestor.
				flowNotPassReport(status, "审核打回", summaryId);
			}
			cascadeSupBackout(reportMap, superReportId, bankId, dataDate, taskTemplateId, ssId, summaryId);
		}
	}

	/**
	 * 查询报表的填报初始状态
	 * 
	 * @param needReview
	 * @param needAuditSelf
	 * @param needAuditSup
	 * @return
	 */
	public String getSubmitReportInputStatus(String needReview, String needAuditSelf, String needAuditSup) {
		// 填报
		String inputStatus = null;

		// 判断机构树表的设置
		if ("N".equals(needReview)) {
			// 审核机构
			if ("N".equals(needAuditSelf)) {
				// 审核上级机构
				if ("N".equals(needAuditSup))
					inputStatus = "OVER";
				else
					inputStatus = "AUDIT_SELF_ED";
			} else
				inputStatus = "REVIEWED";
		} else
			inputStatus = "SUBMITED";

		// Only an exact "N" skips a step. Null or any other value counts as required. Example:
		// needReview "N", needAuditSelf "Y" gives "REVIEWED"; all three "N" gives "OVER".
		return inputStatus;
	}

	/**
	 * 提交报表
	 * 
	 * @param status
	 * @param inputStatus
	 * @param forceSubmit
	 * @param summaryId
	 */
	public void submitReport(ReportStatus status, String inputStatus, Boolean forceSubmit, String summaryId) {
		// Requires a logged-in user. forceSubmit is unboxed, so it must be non-null.
		String userId = LoginManager.getLogin().getUserId();
		status.setInputStatus(inputStatus);
		status.setSubmitUser(userId);
		status.setSubmitTime(DateUtil.getNowTime());
		status.setForceSubmit(forceSubmit ? "Y" : "N");
		status.setLastWfOper(forceSubmit ? "强制提交" : "正常提交");

		// 添加审计日志
		AuditLog log = ReportAuditLogUtil.addAuditLogs(status, "提交报表", userId, DateUtil.getNowTime());
		// The status row is written before the audit entry is inserted.
		updateByPrimaryKeySelective(status, summaryId);
		auditLogMapper.insertSelective(log);
	}

	/**
	 * 复核通过，本级审核通过，上级审核通过
	 * 
	 * @param status
	 * @param inputStatus
	 * @param lastWfOper
	 */
	public void flowPassReport(ReportStatus status, String inputStatus, String lastWfOper, String summaryId) {
		// inputStatus is the caller's next code. The user and time stamps are set only for the
		// three exact operation labels below; any other label changes only status and last
		// operation.
		String userId = LoginManager.getLogin().getUserId();
		status.setInputStatus(inputStatus);
		status.setLastWfOper(lastWfOper);
		// 记录审核状态
		if ("复核通过".equals(lastWfOper)) {
			status.setReviewUser(userId);
			status.setReviewTime(DateUtil.getNowTime());
		}
		if ("本级审核通过".equals(lastWfOper)) {
			status.setAuditSelfUser(userId);
			status.setAuditSelfTime(DateUtil.getNowTime());
		}
		if ("上级审核通过".equals(lastWfOper)) {
			status.setAuditSupUser(userId);
			status.setAuditSupTime(DateUtil.getNowTime());
		}
		// 添加审计日志
		AuditLog log = ReportAuditLogUtil.addAuditLogs(status, lastWfOper, userId, DateUtil.getNowTime());
		updateByPrimaryKeySelective(status, summaryId);
		auditLogMapper.insertSelective(log);
	}

	/**
	 * 复核不通过，本级审核打回，上级审核打回
	 * 
	 * @param status
	 * @param lastWfOper
	 * @param summaryId
	 */
	public void flowNotPassReport(ReportStatus status, String lastWfOper, String summaryId) {
		// Sends a report back: status returns to INPUT and all three verification flags to NOTRUN,
		// so the report must be checked again before resubmission.
		String userId = LoginManager.getLogin().getUserId();
		status.setInputStatus("INPUT");
		status.setVerifyStatus("NOTRUN");
		status.setTotalVeriftStatus("NOTRUN");
		status.setWarningStatus("NOTRUN");
		// Slots are cleared with empty strings. addDifferentDept treats empty and null slots
		// alike, so department sign-off starts again from slot 1.
		status.setDept1("");
		status.setDept2("");
		status.setDept3("");
		status.setDept4("");
		status.setDept5("");
		status.setDept6("");
		status.setDept7("");
		status.setDept8("");
		status.setDept9("");
		status.setLastWfOper(lastWfOper);
		status.setBackoutUser(userId);
		status.setBackoutTime(DateUtil.getNowTime());
		Inst inst;
		String bankId = status.getBankId();
		// Bank display text is "id name" built by StringUtil.idNameText when the bank is in the
		// cached bank map, otherwise just the bank id.
		inst = Login.getCachedBank(instMapper).get(bankId);
		String bankName = null;
		if (inst != null) {
			bankName = StringUtil.idNameText(bankId, inst.getInstSmpName());
		} else {
			bankName = bankId;
		}
		// The message text comes from a stored script template whose placeholders are filled from
		// the map below. nopassLog is always filled with an empty string here.
		String template = jesScriptService.getScriptContent("NOPASS_TEMPLATE", "BEEHIVE", "BEEHIVE_CUI_BAN");
		String msg = StringUtil.makeTruthString(template,(new EasyMap<String,String>())
				.putValue("ssId", status.getSsId())
				.putValue("bankText", bankName)
				.putValue("dataDate", status.getDataDate())
				.putValue("reportId", status.getReportId())
				.putValue("lastWfOper", lastWfOper)
				.putValue("userId", userId)
				.putValue("bankId", status.getBankId())
				.putValue("time", DateUtil.getNowTime())
				.putValue("nopassLog", ""));
		// The notice goes to the user who last submitted the report, not to the user sending it
		// back.
		jesMessageService.sendMessage(status.getSubmitUser(), msg,status.getSsId());
		
		// 添加审计日志
		AuditLog log = ReportAuditLogUtil.addAuditLogs(status, lastWfOper, userId, DateUtil.getNowTime());
		updateByPrimaryKeySelective(status, summaryId);
		auditLogMapper.insertSelective(log);
	}

	public List<ReportStatus> listReportsByTaskIntanceOfBatch(String ssId, String taskTemplateId, String dataDate) {
		return reportStatusMapper.listReportsByTaskIntanceOfBatch(ssId, taskTemplateId, dataDate);
	}

	/**
	 * Sets submitStatus from four flags: verification result, whether a summary check is needed,
	 * the summary check result, and whether forcing is allowed. Example: verify PASS, summary
	 * needed "Y", summary NOTPASS, canForce "Y" gives "可以强制提交". With verify PASS or NOTPASS,
	 * summary needed "Y" and a summary result other than PASS or NOTPASS, submitStatus is left as
	 * the caller set it.
	 */
	public void getSubmitStatusDesc(final ReportStatus status) {
		String reportId = status.getReportId();
		String dataDate = status.getDataDate();
		// 获取四个标志
		String reserveStatus1 = status.getVerifyStatus();
		String reserveStatus2 = status.getNeedTotalVerify();
		String reserveStatus3 = status.getTotalVeriftStatus();
		String reserveStatus4 = status.getCanForceSubmit();

		// 交易前置校验设置
		if ("PASS".equals(reserveStatus1)) {
			if ("Y".equals(reserveStatus2)) {
				// 如果需要汇总校验并且汇总校验通过，则可以提交
				if ("PASS".equals(reserveStatus3)) {
					status.setSubmitStatus("可以正常提交");
				}
				// 如果汇总校验不通过，并且能强制提交，则可以提交
				if ("NOTPASS".equals(reserveStatus3)) {
					if ("Y".equals(reserveStatus4)) {
						status.setSubmitStatus("可以强制提交");
					} else {
						status.setSubmitStatus("校验未通过,不可提交");
					}
				}
			} else {
				// 不需要汇总校验那么可以提交
				status.setSubmitStatus("可以正常提交");
			}
		} else if ("NOTPASS".equals(reserveStatus1)) {
			if ("Y".equals(reserveStatus2)) {
				// Once the verification itself has not passed, the summary result only has to be a
				// known value; the outcome then depends on canForceSubmit alone.
				if ("PASS".equals(reserveStatus3) || "NOTPASS".equals(reserveStatus3)) {// 实际两种状态只应有PASS,NOTPASS,再有即数据错误
					if ("Y".equals(reserveStatus4)) {
						status.setSubmitStatus("可以强制提交");
					} else
						status.setSubmitStatus("校验未通过,不可以提交");
				}
			} else {
				if ("Y".equals(reserveStatus4)) {
					status.setSubmitStatus("可以强制提交");
				} else
					status.setSubmitStatus("校验未通过,不可以提交");
			}
		} else {
			status.setSubmitStatus("未进行校验,不可以提交");
		}

		//增加对报表的汇总依赖检查
		if(StringUtil.isY(JesConfig.getConfigValue(status.getSsId() + ".SUBMIT_CHECK_DEPEND_REPORT", "N"))) {
			if("可以正常提交".equals(status.getSubmitStatus())  || "可以强制提交".equals(status.getSubmitStatus())){
				final StringBuffer sb = new StringBuffer();
				// Each registered BeforeSubmitCheck adds its text for this report and date. Any
				// non-blank total counts as a failed dependency.
				pluginService.forEach(BeforeSubmitCheck.class, new PluginCaller<BeforeSubmitCheck>(){
					@Override
					public void call(BeforeSubmitCheck t) {
						sb.append(t.beforeSubmit(reportId, dataDate));
					}
				});
				if(StringUtil.isNotBlank(sb.toString())) {
					// A failed dependency turns a normal submit into a forced one when forcing is
					// allowed, otherwise it blocks. The collected text is passed to the page
					// through info4web.
					if ("Y".equals(reserveStatus4))
						status.setSubmitStatus("可以强制提交");
					else
						status.setSubmitStatus("依赖检查失败，不能提交");
					status.setInfo4web(sb.toString());
				}
			}
		}
	}

	public List<ReportStatus> listReportsByTaskIntance(int offset, int limit, Map<String, String> paramMap) {
		// RowBounds pages the result by offset and limit.
		List<ReportStatus> reportList = reportStatusMapper.listReportsByTaskIntance(new RowBounds(offset, limit), paramMap);
		for (ReportStatus status : reportList) {
			// Must run before the next line: it reads the raw code to pick a fallback label, and
			// the next line overwrites that code with its label.
			status.setLastWfOper((status.getLastWfOper() == null) ? statusContext.get(status.getInputStatus()) : status.getLastWfOper());
			status.setInputStatus(statusContext.get(status.getInputStatus()));
		}
		return reportList;
	}

	public int pageCountFind(Map<String, String> paramMap) {
		return reportStatusMapper.pageCountFind(paramMap);
	}

	public List<ReportStatus> listReportsByStatus(Map<String, String> paramMap) {
		List<ReportStatus> reports = new ArrayList<ReportStatus>();
		// An empty inputStatus parameter picks the plain query; a non-empty one picks the
		// rights-filtered query.
		if (StringUtil.isEmpty(paramMap.get("inputStatus"))) {
			reports = reportStatusMapper.listReportsByStatus(paramMap);
		} else {
			reports = reportStatusMapper.listReportsByStatusWithRight(paramMap);
		}

		for (ReportStatus status : reports) {
			status.setInputStatus(statusContext.get(status.getInputStatus()));
			status.setViewName("[" + status.getReportId() + "]" + status.getReportName());
		}

		return reports;
	}

	/**
	 * 批量流转
	 * @param ssId
	 * @param taskTemplateId
	 * @param dataDate
	 * @param bankIds
	 * @return
	 */
	public List<ReportStatus> getBatchFlowReports(String ssId, String taskTemplateId, String dataDate, String bankIds) {
		return reportStatusMapper.getBatchFlowReports(ssId, taskTemplateId, dataDate, bankIds);
	}

	public List<Map<String, String>> selectByBankAndDate(String ssId, String bankId, String dataDate) {
		List<Map<String, String>> reports = reportStatusMapper.selectByBankAndDate(ssId, bankId, dataDate);
		for (Map<String, String> report : reports) {
			// Same fallback as listReportsByTaskIntance but on a raw row map. LAST_WF_OPER is
			// filled before INPUT_STATUS is replaced by its label.
			report.put("LAST_WF_OPER", (report.get("LAST_WF_OPER") == null) ? statusContext.get(report.get("INPUT_STATUS")) : report.get("LAST_WF_OPER"));
			report.put("INPUT_STATUS", statusContext.get(report.get("INPUT_STATUS")));
		}
		return reports;
	}

	public List<ReportStatus> listChildBanksReports(Map<String, String> paramMap) {
		List<ReportStatus> reports = new ArrayList<ReportStatus>();

		// An empty inputStatusByRight picks the plain query, otherwise the rights-filtered one.
		if (StringUtil.isEmpty(paramMap.get("inputStatusByRight"))) {
			reports = reportStatusMapper.listChildBanksReports(paramMap);
		} else {
			reports = reportStatusMapper.listChildBanksReportsWithRight(paramMap);
		}

		for (ReportStatus status : reports) {
			status.setInputStatus(statusContext.get(status.getInputStatus()));
			// Verification codes go through verifyStatusContext, where both NOTRUN and null read
			// as "待校验".
			status.setVerifyStatus(verifyStatusContext.get(status.getVerifyStatus()));
			status.setTotalVeriftStatus(verifyStatusContext.get(status.getTotalVeriftStatus()));
			status.setWarningStatus(verifyStatusContext.get(status.getWarningStatus()));
			status.setViewName("[" + status.getReportId() + "]" + status.getReportName());
		}

		return reports;
	}

	public int listNotOverReportsCountOfBanks(Map<String, String> paramMap) {
		return reportStatusMapper.listNotOverReportsCountOfBanks(paramMap);
	}

	public ReportStatus selectByPrimaryKey(ReportStatusKey reportStatusKey) {
		return reportStatusMapper.selectByPrimaryKey(reportStatusKey);
	}

	/** The stored rows of the given keys, in their order (null for a key with no row). */
	public List<ReportStatus> selectByPrimaryKeys(List<? extends ReportStatusKey> keys) {
		// Issues one primary-key query per key, so the cost grows with the list size.
		List<ReportStatus> stored = new ArrayList<ReportStatus>();
		for (ReportStatusKey key : keys) {
			stored.add(reportStatusMapper.selectByPrimaryKey(key));
		}
		return stored;
	}

	public String selectReportOfStatus(ReportStatusKey reportStatusKey) {
		return reportStatusMapper.selectReportOfStatus(reportStatusKey);
	}

	/**
	 * 查询机构父主键
	 * 
	 * @param taskTemplateMapper
	 * @param summaryId
	 * @param bankId
	 * @return
	 */
	public String getInstParent(final TaskTemplateMapper taskTemplateMapper, final String summaryId, final String bankId) {
		
		// The builder supplies the parent institution: from the summary-specific query when
		// summaryId is non-empty, otherwise from the plain one. The value is requested through the
		// login's attribute store under a key joining "INSTPARENT_", summaryId and bankId, so each
		// summary and bank pair has its own entry. The mapper is taken as a parameter and shadows
		// the field.
		return (String) LoginManager.getLogin().getAttribute(StringUtil.safeJoin("INSTPARENT_",summaryId,bankId), new ObjectBuilder<Object>() {
			public Object getObject() {
				Object result = "";
				if (!StringUtil.isEmpty(summaryId)) {
					result = taskTemplateMapper.getInstParentBySummary(summaryId, bankId);
				} else {
					result = taskTemplateMapper.getInstParent(bankId);
				}
				return result;
			}
		}); 
	}

	/**
	 * Every single-record write in this class comes through here. It sets bankStep before
	 * delegating. Once a report reaches AUDIT_SELF_ED or OVER, bankStep moves to the parent
	 * institution, unless the parent is "ROOT"; in all other states it stays on the report's own
	 * bank. Example: bank B2 under B1 at OVER gives bankStep B1. inputStatus must hold a code, not
	 * a display label.
	 */
	public int updateByPrimaryKeySelective(ReportStatus record, String summaryId) {
		if ("AUDIT_SELF_ED".equals(record.getInputStatus()) || "OVER".equals(record.getInputStatus())) {
			// 获取机构父主键
			String result = this.getInstParent(taskTemplateMapper, summaryId, record.getBankId());
			if ("ROOT".equals(result)) {
				record.setBankStep(record.getBankId());
			} else {
				record.setBankStep(result);
			}
		} else {
			record.setBankStep(record.getBankId());
		}
		return reportStatusMapper.updateByPrimaryKeySelective(record);
	}

	/**
	 * Writes the given records in one MyBatis batch as they are. bankStep is not recomputed here,
	 * unlike in updateByPrimaryKeySelective.
	 */
	public void updateBatchReportStatus(final List<ReportStatus> reportStatusList) {

		mybatisBatchDAO.execute(ReportStatusMapper.class, new BatchHandler<ReportStatusMapper, ReportStatus>() {
			@Override
			public void doIt(ReportStatusMapper mapper, ReportStatus o) {
				mapper.updateByPrimaryKeySelective(o);
			}

			public List<ReportStatus> getDatas() {
				return reportStatusList;
			}
		});
	}

	/**
	 * 根据条件查询采集任务下的报表状体列表
	 */
	public List<Map<String, String>> getReportListByTask(Map<String, String> paramMap) {
		return taskInstanceMapper.selectReportListByTask(paramMap);
	}
	
	/**
	 * Returns one row per report and bank in the task instance. The LEFT JOIN keeps reports with
	 * no status row, with null status columns.
	 */
	public List<Map<String, Object>> getReportListByTask(Map<String, String> paramMap, List<String> bankids) {
		List<Object> args = new ArrayList<Object>();
		// The IN placeholders come first in the SQL, so their arguments must be added to args
		// before the three WHERE arguments below.
		String inSql = makeInSqlWithArgs("b.BANK_ID", bankids, 900, args);
		String sql="SELECT r.REPORT_ID,b.BANK_ID,t.INPUT_STATUS,t.LAST_WF_OPER,t.VERIFY_STATUS,t.TOTAL_VERIFT_STATUS,t.WARNING_STATUS FROM beehive_ti_reports r JOIN beehive_ti_banks b ON b.TASK_TEMPLATE_ID = r.TASK_TEMPLATE_ID and b.DATA_DATE = r.DATA_DATE AND "+inSql+"" +
				"LEFT JOIN beehive_report_status t ON t.TASK_TEMPLATE_ID = r.TASK_TEMPLATE_ID AND t.REPORT_ID = r.REPORT_ID " +
				"AND t.DATA_DATE = r.DATA_DATE AND t.BANK_ID = b.BANK_ID " +
				"WHERE r.ss_id=? and r.TASK_TEMPLATE_ID=? AND r.DATA_DATE=? order by b.BANK_ID";
		args.add(paramMap.get("ssId"));
		args.add(paramMap.get("taskTemplateId"));
		args.add(paramMap.get("dataDate"));
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray());
	}

	/**
	 * Builds an OR of IN lists of at most size placeholders each and appends the values to args in
	 * the same order. Example with values [A,B,C] and size 2: "(b.BANK_ID IN (?,?) OR b.BANK_ID IN
	 * (?)) ". An empty or null list gives "1=0 ", which matches no rows.
	 */
	private String makeInSqlWithArgs(String column, List<String> values, int size, List<Object> args) {
		if (values == null || values.isEmpty())
			return "1=0 ";
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < values.size(); i++) {
			// A new IN group starts at every multiple of size; from the second group on, the
			// previous one is closed first.
			if (i % size == 0) {
				if (i > 0)
					sb.append(") OR ");
				sb.append(column).append(" IN (");
			} else {
				sb.append(",");
			}
			sb.append("?");
			args.add(values.get(i));
		}
		// Closes both the last IN list and the outer group. The trailing space separates it from
		// the SQL that follows.
		sb.append(")) ");
		return sb.toString();
	}
	

	/**
	 * 根据条件查询采集任务下的备注标志列表
	 */
	public List<Map<String, String>> getMemoFlagListByTask(Map<String, String> paramMap) {
		return taskInstanceMapper.selectMemoFlagListByTask(paramMap);
	}
	
	public List<Map<String, Object>> getReportStatusCountByTask(Map<String, String> paramMap){
		return taskInstanceMapper.selectReportStatusCountByTask(paramMap);
	}


	/**
	 * Selects filtered data for the task-instance TreeView of the beehive
	 * editor. The FIELDS parameter is a "|" delimited list of fields that will
	 * be used to initialise the TreeView.
	 * 
	 * FIELDS - a | delimited list of the javascript representaion of the fields
	 * available for dropdown list for each instance, the format is <br>
	 * REPORT-ID1;REPORT-NAME1|REPORT-ID2;REPORT-NAME2...
	 *
	 * @return a list
	 */
	public List<Map<String, String>> getTaskInstanceList(String ssId) {
		// Query rows are report-level, so several rows share one task instance. The first loop
		// creates one entry per ssId|taskTemplateId|dataDate key; the second fills it. The HashMap
		// loses query order, which the sort below restores.
		final String userId = LoginManager.getLogin().getUserId();
		List<Map<String, String>> taskInstances = taskInstanceMapper.selectTaskInstanceList(ssId, userId); 
		List<Map<String, String>> taskInstanceList = new LinkedList<Map<String, String>>();
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		for (Map<String, String> taskInstance : taskInstances) {
			HashMap<String, String> t = new HashMap<String, String>();
			String taskId = taskInstance.get("SS_ID") + "|" + taskInstance.get("TASK_TEMPLATE_ID") + "|" + taskInstance.get("DATA_DATE");
			t.put("taskId", taskId);
			map.put(taskId, t);
		}

		for (Map<String, String> taskInstance : taskInstances) {
			String taskId = taskInstance.get("SS_ID") + "|" + taskInstance.get("TASK_TEMPLATE_ID") + "|" + taskInstance.get("DATA_DATE");
			// The field value lists the instance's reports after a fixed "id|text" header, for
			// example "id|text|R1;Name1|R2;Name2", in row order.
			String field = "id|text";
			map.get(taskId).put("ssId", taskInstance.get("SS_ID"));
			map.get(taskId).put("taskTemplateId", taskInstance.get("TASK_TEMPLATE_ID"));
			map.get(taskId).put("dataDate", taskInstance.get("DATA_DATE"));
			map.get(taskId).put("taskId",
					taskInstance.get("SS_ID") + "|" + taskInstance.get("TASK_TEMPLATE_ID") + "|" + taskInstance.get("DATA_DATE"));
			map.get(taskId).put("taskName", taskInstance.get("TASK_TEMPLATE_NAME") + "|" + taskInstance.get("DATA_DATE"));
			map.get(taskId).put("audiSupMode", taskInstance.get("AUDIT_SUP_MODE"));
			map.get(taskId).put("summaryTypeId", taskInstance.get("SUMMARY_TYPE_ID"));
			map.get(taskId).put("needFourEyes", taskInstance.get("NEED_FOUR_EYES"));
			map.get(taskId).put("needReview", taskInstance.get("NEED_REVIEW"));
			map.get(taskId).put("needAuditSelf", taskInstance.get("NEED_AUDIT_SELF"));
			map.get(taskId).put("needAuditSup", taskInstance.get("NEED_AUDIT_SUP"));
			map.get(taskId).put("needSubmitCheck", taskInstance.get("NEED_SUBMIT_CHECK"));
			map.get(taskId).put("taskDesc", taskInstance.get("TASK_DESC"));
			map.get(taskId).put("fileDescRef", taskInstance.get("FILE_DESC_REF"));
			
			// Every row rescans all rows, so the work grows with the square of the row count. A
			// report that appears in several rows is listed again each time.
			for (Map<String, String> t : taskInstances) {
				if (taskInstance.get("SS_ID").equals(t.get("SS_ID")) && taskInstance.get("TASK_TEMPLATE_ID").equals(t.get("TASK_TEMPLATE_ID"))
						&& taskInstance.get("DATA_DATE").equals(t.get("DATA_DATE"))) {
					field += "|" + t.get("REPORT_ID") + ";" + t.get("REPORT_NAME");
				}
			}
			map.get(taskId).put("field", field);
		}

		for (Map<String, String> task : map.values()) {
			taskInstanceList.add(task);
		}

		Collections.sort(taskInstanceList, new TaskInstanceComparator());
		//put the last selected instance in the first place
		Object lastSelected = LoginManager.getLogin().getAttribute("LAST_SELECTED_INSTANCE");
		if (!StringUtil.isEmpty(lastSelected)) {
			for (Map<String, String> task : taskInstanceList) {
				if (task.get("taskId").equals(lastSelected)) {
					taskInstanceList.remove(task);
					taskInstanceList.add(0, task);
					// The break is needed because the list was just changed inside its own
					// for-each loop, and continuing the loop would fail.
					break;
				}
			}
		}
		
		return taskInstanceList;
	}
	
	public List<Map<String, String>> getTaskInstanceListBySelectType(Map<String, String> paramMap) {
		// Writes the current user id into the caller's map, which is also the query parameter.
		// Unlike getTaskInstanceList, each row becomes its own entry with no grouping.
		paramMap.put("userId", LoginManager.getLogin().getUserId());
		List<Map<String, String>> taskInstances = taskInstanceMapper.selectTaskInstanceListBySelectType(paramMap);
		
		List<Map<String, String>> taskInstanceList = new LinkedList<Map<String, String>>();
		Map<String, String> t;
		for (Map<String, String> taskInstance : taskInstances) {
			t = new HashMap<String, String>();
			t.put("ssId", taskInstance.get("SS_ID"));
			t.put("taskTemplateId", taskInstance.get("TASK_TEMPLATE_ID"));
			t.put("dataDate", taskInstance.get("DATA_DATE"));
			t.put("taskId", taskInstance.get("SS_ID") + "|" + taskInstance.get("TASK_TEMPLATE_ID") + "|" + taskInstance.get("DATA_DATE"));
			t.put("taskName", taskInstance.get("TASK_TEMPLATE_NAME") + "|" + taskInstance.get("DATA_DATE"));
			t.put("audiSupMode", taskInstance.get("AUDIT_SUP_MODE"));
			t.put("summaryTypeId", taskInstance.get("SUMMARY_TYPE_ID"));
			t.put("needFourEyes", taskInstance.get("NEED_FOUR_EYES"));
			t.put("needReview", taskInstance.get("NEED_REVIEW"));
			t.put("needAuditSelf", taskInstance.get("NEED_AUDIT_SELF"));
			t.put("needAuditSup", taskInstance.get("NEED_AUDIT_SUP"));
			t.put("needSubmitCheck", taskInstance.get("NEED_SUBMIT_CHECK"));
			t.put("taskDesc", taskInstance.get("TASK_DESC"));
			t.put("fileDescRef", taskInstance.get("FILE_DESC_REF"));
			t.put("frequence", taskInstance.get("TASK_FREQUENCE"));
			t.put("sysRepDeadline", taskInstance.get("SYS_REP_DEADLINE"));
			t.put("sysAudDeadline", taskInstance.get("SYS_AUD_DEADLINE"));
			t.put("innerLastDate", taskInstance.get("INNER_LAST_DATE"));
			
			taskInstanceList.add(t);
		}
		
		Collections.sort(taskInstanceList, new TaskInstanceComparator());
		//put the last selected instance in the first place
		Object lastSelected = LoginManager.getLogin().getAttribute("LAST_SELECTED_INSTANCE");
		if (!StringUtil.isEmpty(lastSelected)) {
			for (Map<String, String> task : taskInstanceList) {
				if (task.get("taskId").equals(lastSelected)) {
					taskInstanceList.remove(task);
					taskInstanceList.add(0, task);
					break;
				}
			}
		}
		
		return taskInstanceList;
	}
	public List<Map<String, Object>> getReportStatusCountByInst(Map<String, String> paramMap){
		return taskInstanceMapper.selectReportStatusCountByInst(paramMap);
	}

	public List<Map<String, String>> selectReportStatusByReportId(Map<String, String> paramMap) {
		return taskInstanceMapper.selectReportStatusByReportId(paramMap);
	}

	public List<Map<String, Object>> getSingleUsers(String ssId, String taskId) {
		String sb = "select distinct(b.USER_ID) as USER_ID,b.USER_CNAME AS USER_CNAME,b.INST_ID  " + " from jes_res_authority a,jes_user b where a.RES_ID='TASK_TPL' and a.USER_ID=b.USER_ID "
				+ "and a.SS_ID=? and RES_IMP_ID=? order by b.INST_ID,b.USER_ID,b.USER_CNAME";

		return JdbcSupportDAO.getJdbcTemplate().queryForList(sb, ssId, taskId);
	}

	public Map<String, Object> getSSName(String ssId) {
		String sb = "select SS_NAME from jes_sub_system where SS_ID=?";

		// queryForMap expects exactly one row and throws when the subsystem id matches none or
		// several.
		return JdbcSupportDAO.getJdbcTemplate().queryForMap(sb, ssId);
	}

	public List<HashMap<String, String>> getUserByPage(int offset, int limit, String instId, String opt) {
		return reportStatusMapper.getUserByPage(new RowBounds(offset, limit), instId, opt);
	}

	public int getCount(String instId, String opt) {
		return reportStatusMapper.getcount(instId, opt);
	}

	public void sendMessageSingle(String[] userIds, String opt, String ssId, String ssName, String date, String bankName, String taskName, String reportId, String taskStatus) {
		String msg;

		// The template opt is filled once and the same text goes to every listed user.
		msg = StringUtil.makeTruthString(opt, new EasyMap<String,String>()
      	.putValue("ssName",ssName)
      	.putValue("date",date)
      	.putValue("bankName",bankName)
      	.putValue("taskName",taskName)
      	.putValue("reportId",reportId)
      	.putValue("taskStatus",taskStatus));
		for (String userId : userIds)
			jesMessageService.sendMessage(userId, msg, ssId);
	}

	public void sendMessageBatch(final String[] userIds, final String msgBody, final String ssId, final String ssName, final String date, final String taskName) {

		// Runs on the background runner, so the caller returns before any message is sent. For
		// each user the institution name is looked up and the template filled.
		asynRunner.run(new Runnable() {
			public void run() {
				String sql;
				String bankName;
				String msg;
				for (String userId : userIds) {
					sql = "select b.INST_NAME  from jes_user a,jes_inst b where a.INST_ID=b.INST_ID and USER_ID=?";
					bankName = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, String.class, userId);

					msg = StringUtil.makeTruthString(msgBody, new EasyMap<String,String>()
	    	      	.putValue("ssName",ssName)
	    	      	.putValue("date",date)
	    	      	.putValue("bankName",bankName)
	    	      	.putValue("taskName",taskName));
					// Only the send is guarded. A failure for one user skips to the next user
					// instead of ending the loop.
					try {
						jesMessageService.sendMessage(userId, msg, ssId);
					} catch (Exception e) {
						continue;
					}
				}
			}

		});
	}

	public void sendMessageAll(final String[] instIds, final String msgBody, final String ssId, final String ssName, final String date, final String taskName, final String taskId) {

		// Runs on the background runner. For each institution it sends to every user that
		// getUserByInstId returns for taskId, skipping rows with an empty USER_ID. A send failure
		// ends the remaining loop.
		asynRunner.run(new Runnable() {
			public void run() {
				String sql = null;
				String bankName;
				String msg;
				String userId;

				for (String instId : instIds) {
					for (HashMap<String, String> m : getUserByInstId(instId, taskId)) {
						userId = m.get("USER_ID");
						if (!StringUtil.isEmpty(userId)) {
							sql = "select b.INST_NAME  from jes_user a,jes_inst b where a.INST_ID=b.INST_ID and USER_ID=?";
							bankName = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, String.class, userId);

							msg = StringUtil.makeTruthString(msgBody, new EasyMap<String,String>()
			    	      	.putValue("ssName",ssName)
			    	      	.putValue("date",date)
			    	      	.putValue("bankName",bankName)
			    	      	.putValue("taskName",taskName));
							jesMessageService.sendMessage(userId, msg, ssId);
						}
					}
				}
			}

		});
	}

	public List<Map<String, Object>> selectBanksByCount(Map<String, String> paramMap) {
		return taskInstanceMapper.selectBanksByCount(paramMap);
	}

	public List<HashMap<String, String>> getUserByInstId(String instId, String resImpId) {
		return reportStatusMapper.getUserByInstId(instId, resImpId);
	}

	public List<Map<String, Object>> getUsersForOneKey(String[] instIds, String resImpId) {
		// Builds one placeholder per institution id. substring(1) drops the leading comma, so
		// instIds must be non-empty: with no ids, substring on the empty buffer throws. resImpId
		// is added last to match the order of the placeholders in the SQL.
		StringBuffer buffer = new StringBuffer();
		List<Object> args = new ArrayList<Object>();
		for (String instId : instIds) {
			buffer.append(",?");
			args.add(instId);
		}
		args.add(resImpId);
		String instIdList = buffer.substring(1);
		String sql = "select  DISTINCT a.USER_ID as USER_ID,a.USER_CNAME as USER_CNAME" + " from jes_user a,jes_res_authority b"
				+ " where a.INST_ID in (" + instIdList + ") " + "and a.USER_ID=b.USER_ID and b.RES_ID='TASK_TPL' and b.RES_IMP_ID=?"
				+ " order by USER_ID,USER_CNAME";
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, args.toArray());
	}

	public List<ReportStatus> listReports(Map<String, String> paramMap) {
		ReportStatus mReportStatus = null;
		List<ReportStatus> listReports = null;
		listReports = reportStatusMapper.listReports(paramMap);

		for (ReportStatus rs : listReports) {
			rs.setInputStatus(statusContext.get(rs.getInputStatus()));
		}
		for (ReportStatus rs : listReports) {
			rs.setViewName("[" + rs.getReportId() + "]" + rs.getReportName());
		}
		return listReports;
	}

	/**
	 * Copies a into a same-sized list of nulls and then keeps only members of b. The result keeps
	 * a's order and duplicates, and a is not changed.
	 */
	private List<String> intersect(List<String> a, List<String> b) {
		List<String> list = new ArrayList<String>(Arrays.asList(new String[a.size()]));
		Collections.copy(list, a);
		list.retainAll(b);
		return list;
	}

	/**
	 * Same copy as intersect but drops members of b. Example: [D1,D2,D3] minus [D2] gives [D1,D3].
	 */
	private List<String> diff(List<String> a, List<String> b) {
		List<String> list = new ArrayList<String>(Arrays.asList(new String[a.size()]));
		Collections.copy(list, a);
		list.removeAll(b);
		return list;
	}

	private String getDepartNameByKey(String key) {
		// Linear search of the cached department list; an unknown id falls back to the id itself.
		for (Map<String, Object> m : departIdWidthNames)
			if (key.equals(m.get("DEPART_ID"))) {
				return String.valueOf(m.get("DEPART_NAME"));
			}
		return key;
	}

	private String getDepartInfo(List<String> differenceDepartId) {
		// Example: [D1,D2] gives " [ D1:Name1;D2:Name2 ] ". An empty list gives "", because the
		// leading separator is only stripped when something was appended.
		StringBuffer sb = new StringBuffer();
		for (String departId : differenceDepartId) {
			sb.append(";" + departId + ":" + getDepartNameByKey(departId));
		}
		return sb.length() > 0 ? " [ " + sb.substring(1) + " ] " : "";
	}

	private List<String> union(List<String> a, List<String> b) {
		// Removes b's members from a copy of a, then appends all of b. Shared items therefore move
		// to the end, so [D1,D2] with [D2,D3] gives [D1,D2,D3]; duplicates inside b are kept.
		List<String> list = new ArrayList<String>(Arrays.asList(new String[a.size()]));
		Collections.copy(list, a);
		list.removeAll(b);
		list.addAll(b);
		return list;
	}

	/**
	 * Maps verification codes to display labels for listChildBanksReports. Both NOTRUN and null
	 * read as "待校验".
	 */
	public static Map<String, String> verifyStatusContext = null;

	static {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		m.put("PASS", "校验通过");
		m.put("NOTPASS", "未通过");
		m.put("NOTRUN", "待校验");
		m.put(null, "待校验");
		verifyStatusContext = Collections.unmodifiableMap(m);
	}
}
