/*
 * Spring MVC endpoints for managing task templates and the task instances issued from them. They
 * cover a template's reports, institutions, roles, dependencies and filters, and an instance's
 * reports, institutions and status. Most handlers pass request data straight to TaskManagerService
 * and turn the outcome or any exception into a localized message string or an
 * EasyResult4FormSubmit. Writes follow a delete-then-reinsert pattern that takes the key from the
 * first element of the posted list, so every element is expected to share that key. Instance
 * institution lists are cached in the current login's attributes under
 * "TI_INST\t<templateId>\t<dataDate>", and that entry is cleared whenever those institutions are
 * saved or the instance is deleted. deploryTask serves both the page and the third-party
 * deploryTask.html entry; the otherScheduler flag decides whether issuing runs inline or is handed
 * off.
 */
package jes.ioc.web.c.beehive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.BatchInfo;
import jes.beehive.entity.DeploryTaskParameter;
import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.TaskInstance;
import jes.beehive.entity.TaskInstanceBanks;
import jes.beehive.entity.TaskInstanceKey;
import jes.beehive.entity.TaskInstanceReports;
import jes.beehive.entity.TaskTemplate;
import jes.beehive.entity.TaskTemplateBanks;
import jes.beehive.entity.TaskTemplateBanksKey;
import jes.beehive.entity.TaskTemplateKey;
import jes.beehive.entity.TaskTemplateReport;
import jes.beehive.entity.TaskTemplateReportKey;
import jes.beehive.model.Constant;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.tools.FrequenceModel;
import jes.ioc.dao.beehive.DataHistoryMapper;
import jes.ioc.dao.beehive.TaskTemplateMapper;
import jes.ioc.s.beehive.BhTaskTemplateFactoryService;
import jes.ioc.s.beehive.ReportOperateService;
import jes.ioc.s.beehive.ReportService;
import jes.ioc.s.beehive.ReportStatusService;
import jes.ioc.s.beehive.SubSystemService2;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.entity.Inst;
import jes.pub.entity.SummaryType;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.DependService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MessagesSupport;
import jes.subsystem.s.WorkCalendarService;
import jes.tools.EasyMap;
import jes.tools.ParentChild;
import jes.tools.ParentChildSummary;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**   
 * 任务管理Controller
 *    
 */
@Controller
public class TaskManagerController {
	
	/**
	 * 日志
	 */
	private static final Logger logger = Logger.getLogger(TaskManagerController.class);
	
	/**
	 * 任务实例机构缓存键前缀
	 */
	public static final String TI_INST = "TI_INST\t";
	
	@Autowired
	private SubSystemService2 subSystemService;
	
	@Autowired
	private TaskManagerService taskManagerService;
	
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;
	@Autowired
	private InstMapper instMapper;
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	
	@Autowired
	private BhTaskTemplateFactoryService bhTaskTemplateFactoryService;
	
	@Autowired
	private ReportOperateService reportOperateService;
	
	/**
	 * Resolves report definitions per data date so that deleteTaskInstance can find each report's
	 * physical table.
	 */
	@Autowired
	private ReportService reportService;

	/**
	 * Used by checkTaskInstanceByStatusOver to read the report statuses of every institution in a
	 * task.
	 */
	@Autowired
	private ReportStatusService reportStatusService; 
	
	@Autowired
	private AuditLogService auditlogservice;
	
	/**
	 * Plain JDBC access, used here only to remove the role-resource rows of a deleted template.
	 */
	@Autowired
	private SysSpringJdbcDAO sysSpringJdbcDAO;
	
	
	/**
	 * Passed into the service call that loads an instance's institution relations in
	 * checkTaskInstanceByStatusOver.
	 */
	@Autowired
	private TaskTemplateMapper taskTemplateMapper;
	/**
	 * Supplies the dependency list embedded in both management pages and the per-template
	 * dependency info returned by getRependInfoList.
	 */
	@Autowired
	private DependService defineService;

	/**
	 * Receives the cluster job in deploryTask when the DEPLORY_TASK_DJOB switch for the subsystem
	 * is "Y".
	 */
	@Autowired
	private ClusterService clusterService;
	
	/**
	 * Runs deploryTask's issuing work in the background when neither the third-party flag nor
	 * cluster mode applies.
	 */
	@Autowired
	private AsynRunner asynRunner;
	
	@Autowired 
	private WorkCalendarService workCalendarService ;
	
	/**
	 * Holds data history rows, which deleteTaskInstance removes per ssId, template and data date.
	 */
	@Autowired
	private DataHistoryMapper dataHistoryMapper;
	
	/**
	 * 任务管理页面跳转
	 * @return
	 */
	@RequestMapping(value = "taskManager.do", params = {"f=*.R0102"})
	public String gotoPage(ModelMap map,
			@RequestParam("ssId") String ssId,@RequestParam(value="hasCheck", defaultValue="false",required=false) Boolean hasCheck) {
		// Template variables for taskManager2.js. The same template drives the instance page, and
		// showInstance selects the template view here.
		Map paramMap = new HashMap();
		paramMap.put("ssId", ssId);
		paramMap.put("showInstance", false);
		paramMap.put("freqList", StringUtil.jsonFromObject(FrequenceModel.getFreqs(ssId)));
		paramMap.put("dependList", defineService.getDependList());
		paramMap.put("operateList", reportOperateService.getOperateList());
		// The flag is inverted on purpose: omitting hasCheck gives the default false, so the page
		// receives true; sending hasCheck=true gives false.
		paramMap.put("hasCheck", !hasCheck);
		// The merged script text is stored in the model and rendered by the generic "nojsp" view,
		// not by a page of its own.
		String content = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/taskManager2.js", paramMap);
		map.put("content", content);
		return "nojsp";
	}
	@ResponseBody
	@RequestMapping(value = "getRependInfoList.ajax", params = {"f=*.R0102.getRependInfoList"})
	public List<Map<String, Object>> getRependInfoList(@RequestParam("ssId") String ssId,
			@RequestParam("taskTemplateId") String taskTemplateId) {
		// The "TASK_TEMPLATE" argument scopes the lookup to template-level dependencies of the
		// given template.
		return defineService.getDependInfoList(taskTemplateId, ssId, "TASK_TEMPLATE");
	}
	
	
	/**
	 * 汇总类型
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value = "getSummaryTypes.ajax", params = {"f=*.R0102.getSummaryTypes"})
	@ResponseBody
	public Object getSummaryTypes(@RequestParam("ssId") String ssId) {
		// The mapper's list is modified in place below, so it must be mutable.
		List<SummaryType> summaryTypes = summaryTypeMapper.getSummaryTypesBySsId(ssId);
		// A pseudo entry on which only the display name is set. getCheckInstTree builds the tree
		// from institution parent links whenever summaryTypeId arrives empty.
		SummaryType newLevel = new SummaryType();
		String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.xzgx", null,
				"行政关系", null);
		newLevel.setSummaryTypeName(msg);

		// Inserted at index 0 so the administrative-relation choice always heads the combo list.
		summaryTypes.add(0, newLevel);
		return summaryTypes;
	}

	/**
	 * 日历列表
	 * @return
	 */
	@RequestMapping(value="getWorkCalendars.ajax",params={"f=*.R0102.getWorkCalendars"})
	@ResponseBody
	public Object getWorkCalendars(@RequestParam("ssId") String ssId){
		
		return workCalendarService.getWorkCalendars(ssId);		
	}
	
	/**
	 * 任务实例管理页面跳转
	 * @return
	 */
	@RequestMapping(value = "taskInstanceManager.do", params = {"f=*.R0102"})
	public String gotoTaskInstanceManage(ModelMap map,
			@RequestParam("ssId") String ssId) {
		// Mirrors gotoPage, but with showInstance true and hasCheck forced to true instead of
		// taken from the request.
		Map paramMap = new HashMap();
		paramMap.put("ssId", ssId);
		paramMap.put("showInstance", true);
		paramMap.put("freqList", StringUtil.jsonFromObject(FrequenceModel.getFreqs(ssId)));
		paramMap.put("dependList", defineService.getDependList());
		paramMap.put("operateList", reportOperateService.getOperateList());
		paramMap.put("hasCheck", true);
		String content = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/taskManager2.js", paramMap);
		map.put("content", content);
		return "nojsp";
	}

	
	/**
	 * 取任务模板信息
	 */
	@RequestMapping(value = "getTaskTemplatesForCombo.ajax", params = { "f=*.R0102.getTaskTemplatesForCombo" })
	@ResponseBody
	public Object getTaskTemplateStoreForCombo(@RequestParam("ssId") String ssId) {
		return taskManagerService.getTaskTemplatesForCombo(ssId);
	}
	
	
	
	/**
	 * 取任务模板信息
	 */
	@RequestMapping(value = "getTaskTemplates.ajax", params = {"f=*.R0102.getTaskTemplates"})
	@ResponseBody
	public HashMap<String, Object> getTaskTemplates(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam Map<String,String> paramMap) {
		// Rewrites ssId into the service's filter syntax "f.<column>:<op>". Removing the raw key
		// keeps it out of the generated conditions.
		paramMap.put("f.t.ss_id:eq", paramMap.get("ssId"));
		paramMap.remove("ssId");
		/**
		 * 处理拼接前端传递的参数变量,前端若传递参数 f.task_frequence:eq=RH*
		 * ,则带拼接对应sql语句 f.task_frequence:in="'RHQ', 'RHM'"
		 */
		if (("RH*").equals(paramMap.get("f.task_frequence:eq"))) {
			// Example: the request f.task_frequence:eq=RH* becomes
			// f.task_frequence:in='RHQ','RHM', so both frequencies match. The eq key is dropped so
			// the two conditions do not combine.
			paramMap.put("f.task_frequence:in", "'RHQ','RHM'");
			paramMap.remove("f.task_frequence:eq");
		}
		// The same rewritten map feeds both the page query and the count, so total matches the
		// filtered rows while start/limit only page the list.
		List<TaskTemplate> taskTemplates = taskManagerService.getTaskTemplates(start, limit, paramMap);

		int count = taskManagerService.selectTemplatesCount(paramMap);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("taskTemplateList", taskTemplates);
		result.put("total", count);
		return result;
	}

	/**
	 * 根据模板ID获取模板信息
	 */
	@RequestMapping(value = "getTaskTemplateBytaskTemplateId.ajax", params = {"f=*.R0102.getTaskTemplateBytaskTemplateId"})
	@ResponseBody
	public TaskTemplate getTaskTemplateBytaskTemplateId(@RequestParam Map<String,String> retMap ) {

		// Every request parameter goes to the service as the lookup condition.
		List<TaskTemplate> taskTemplateByTaskTemplateId = taskManagerService
				.getTaskTemplateByTaskTemplateId(retMap);
		TaskTemplate taskTemplate = null;
		try {
			// Only an exact single match is returned; zero or several matches yield null to the
			// caller.
			if (taskTemplateByTaskTemplateId.size() == 1) {
				taskTemplate = taskTemplateByTaskTemplateId.get(0);
			}
		} catch (Exception e) {
			logger.error("操作失败", e);
		}
		return taskTemplate;
	}

	/**
	 * 删除模板
	 */
	@RequestMapping(value = "deleteTaskTemplate.ajax", params = { "f=*.R0102.deleteTaskTemplate" })
	@ResponseBody
	public String deleteTaskTemplate(@RequestBody TaskTemplateKey taskTemplateKey) {
		String taskTemplateId = taskTemplateKey.getTaskTemplateId();
		try {
			// 查询模板下是否存在未删除任务
			EasyMap emp = new EasyMap();
			String ssId = taskTemplateKey.getSsId();
			emp.putValue("ssId", ssId).putValue("taskTemplateId", taskTemplateId);

			// A template cannot be deleted while any instance still references it. The user gets
			// the localized message and nothing is deleted.
			if (taskManagerService.getInstancesCountByTemplateKey(emp) > 0) {
				String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.mbxywscrw",
						null, "模板下有未删除的任务，请先删除关联的任务", null);
				return msg;
			}
			// Child rows (institution links, then report links) are removed before the template
			// row itself.
			taskManagerService.deleteTaskTmplBanks(new TaskTemplateBanksKey(ssId, taskTemplateId));
			taskManagerService.deleteTaskTmplReports(new TaskTemplateReportKey(ssId, taskTemplateId));
			int deleteCnt = taskManagerService
					.deleteTaskTemplate(taskTemplateKey);
			//当删除任务模板时，清除jes_role_resource中对应的数据
			if (deleteCnt == 1) {
				deleteRoleResource(taskTemplateId);

				String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.scmb",
						null, "删除模板", null)
						+ taskTemplateId
						+ MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.cg", null,
								"成功", null);
				return msg;
			} else {
				String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.scmb",
						null, "删除模板", null)
						+ taskTemplateId
						+ MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.sb", null,
								"失败", null);
				return msg;
			}
		} catch (Exception e) {
			logger.error("deleteTaskTemplate(TaskTemplate) - end：", e);
			// Any exception, including one from the child deletes, is turned into the same "delete
			// template <id> failed" message.
			String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.scmb", null,
					"删除模板", null)
					+ taskTemplateId
					+ MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.sb", null,
							"失败", null);
			return msg;
		}
	}

	/**
	 * 删除模板对应的角色资源关系
	 * @param resourceId
	 */
	private void deleteRoleResource(String resourceId) {
		// Role-resource rows reference the template through res_imp_id, and the id is bound as a
		// parameter.
		String sql = "delete from jes_role_resource where res_imp_id=?";

		sysSpringJdbcDAO.getJdbcTemplate().update(sql, new Object[]{resourceId});
	}
	/**
	 * 取已选机构树
	 * @param retMap
	 * @param summaryTypeId
	 * @param taskTemplateId
	 * @param ssId
	 */
	@ResponseBody
	@RequestMapping(value = "getCheckInstTree.ajax", params={"f=*.R0102.getCheckInstTree"})
	public TreeModel getInstTree(@RequestParam Map<String, String> retMap, 
			@RequestParam("summaryTypeId") String summaryTypeId,
			@RequestParam("taskTemplateId") String taskTemplateId, 
			@RequestParam("ssId") String ssId) {
		// Institution ids already linked to the template are looked up from all request
		// parameters, and those tree nodes come back checked.
		List<String> checkedBankIds = taskManagerService.queryCheckBankIdsByTaskTemp(retMap);
		return getCheckInstTree(summaryTypeId, checkedBankIds);
	}
	
	/**
	 * 取机构树，不带过滤，也不勾选机构
	 * 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getFilterInstTree.ajax", params={"f=*.R0102.getFilterInstTree"})
	public TreeModel getFilterInstTree(@RequestParam Map<String, String> retMap, 
			@RequestParam("summaryTypeId") String summaryTypeId,
			@RequestParam("taskTemplateId") String taskTemplateId, 
			@RequestParam("ssId") String ssId) {
		// Passing null for the checked ids means no node is marked, whatever template is named.
		return getCheckInstTree(summaryTypeId,null);
	}
	/**
	 * 取机构树，已选机构打勾
	 * @param summaryTypeId
	 * @return
	 */
	private TreeModel getCheckInstTree(String summaryTypeId, List<String> checkedBankIds){
		TreeModel treeModel = new TreeModel();
		// With no summary type, the tree follows the institutions' own parent links over the full
		// institution table.
		if (StringUtil.isEmpty(summaryTypeId)) {
			List<Inst> instList = (List<Inst>) instMapper.selectAll();
			for (Inst inst : instList) {
				CheckedTreeNodeModel dto = new CheckedTreeNodeModel();
				dto.setId(inst.getInstId());
				dto.setText("[" + inst.getInstId() + "]" + inst.getInstSmpName());
				String parentInstId = inst.getParentInstId();
				// A blank parent marks a top-level institution, which gets the empty-star icon;
				// every other institution gets the full star.
				if (StringUtil.isEmpty(parentInstId)) {
					dto.setIconCls("star-empty-icon");
				} else {
					dto.setIconCls("star-full-icon");
				}
				// contains() on the list is a linear scan per node. A null list leaves every node
				// unchecked.
				if (null != checkedBankIds && checkedBankIds.contains(inst.getInstId())) {
					dto.setChecked(true);
				}
				// 取机构信息 树型结构
				treeModel.addNode(dto, parentInstId);
			}
			return treeModel;
		}
		// Summary relations and the institution map both come from the login cache, not fresh
		// queries.
		List<ParentChildSummary> summarys = Login.getCachedSummaryList(summaryRelaMapper, summaryTypeId);
		Map<String, Inst> instMap = Login.getCachedBank(instMapper);
		for (ParentChildSummary summary : summarys) {
			// The relation whose child is "ROOT" is the sentinel root itself and has no
			// institution node.
			if ("ROOT".equals(summary.getChild())) {
				continue;
			}
			CheckedTreeNodeModel dto = new CheckedTreeNodeModel();
			String instId = (String) summary.getChild();
			dto.setId(instId);
			// Every child id in the summary relations must exist in the cached institution map for
			// its short name to be read.
			dto.setText("[" + instId + "]" + instMap.get(instId).getInstSmpName());
			dto.setIconCls("star-full-icon");
			if (null != checkedBankIds && checkedBankIds.contains(instId)) {
				dto.setChecked(true);
			}
			// Children of "ROOT" are attached as top-level nodes (null parent); the rest go under
			// their summary parent.
			if ("ROOT".equals(summary.getParent())) {
				treeModel.addNode(dto, null);
			} else {
				treeModel.addNode(dto, (String) summary.getParent());
			}
		}
		return treeModel;
	}
	
	/**
	 * 取前端傳入數據檢核報表信息
	 */
	@ResponseBody
	@RequestMapping(value = "getCheckReport.ajax", params={"f=*.R0102.getCheckReport"})
	public List<Map<String, String>> getCheckReport(@RequestParam Map<String, String> map) {
		// Forces the in-use flag to Y, so a client cannot ask for reports that are not in use.
		map.put("usingFlag", Constant.WHETHER.Y.toString());
		return taskManagerService.getCheckReport(map);
	}

	/**
	 * 取模板下报表信息
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTemplateReportsByOrder.ajax", params={"f=*.R0102.getTemplateReportsByOrder"})
	public Object getTemplateReportsByOrder(@RequestParam("ssId") String ssId,
			@RequestParam("taskTemplateId") String taskTemplateId) {
		return taskManagerService.getTemplateReportsByOrder(ssId, taskTemplateId);
	}
	/**
	 * 取实例下的报表
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getInstanceReportsByOrder.ajax", params={"f=*.R0102.getInstanceReportsByOrder"})
	public List<Map<String, String>> getInstanceReportsByOrder(@RequestParam Map<String, String> retMap) {
		return taskManagerService.getInstanceReportsByOrder(retMap);
	}
	
	/**
	 * 任务模板保存
	 * @param record
	 * @param dependTypes
	 * @param tempIds
	 * @param operateIds
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "insertTaskTemplate.ajax", params={"f=*.R0102.insertTaskTemplate"})
	public Object insertTaskTemplate(TaskTemplate record, 
			@RequestParam(value = "dependTypes", required = false) String[] dependTypes,
			@RequestParam(value = "flagIds", required = false) String[] tempIds,
			@RequestParam(value = "params", required = false) String[] operateIds) {
		// 如果开始方式选择手动，则将任务开始时间、偏移天数、初始操作置null
		if ("MANUAL".equals(record.getStartMode())) {
			record.setStartTime(null);
			record.setOffsetDays(null);
			record.setInitOpers(null);
			record.setInitAuto("N");
			record.setNeedReday("N");
		}
		try {
			// 判断新增的模板ID是否已经存在
			if (!StringUtil.isEmpty(taskManagerService.selectByPrimaryKey(record))) {
				return new EasyResult4FormSubmit(false,MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwmbidcz", null, "任务模板ID已经存在", null));
			}
			// 判断新增的模板名称是否已经存在
			if (!StringUtil.isEmpty(taskManagerService.selectByName(record))) {
				return new EasyResult4FormSubmit(false,MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwmbmccz", null, "任务模板名称已经存在", null));
			}
			// The service saves the template together with its dependency types, flag ids and
			// operation params. Any return other than 1 counts as failure.
			if (taskManagerService.insertTaskTemplate(record, dependTypes, tempIds, operateIds) == 1) {
				if ("AUTO".equals(record.getStartMode())) {
				}
				return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwmbbccg", null, "任务模板保存成功！！！", null));
			} else {
				return new EasyResult4FormSubmit(false,MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwmbbcsb", null, "任务模板保存失败！！！", null));
			}
		} catch (Exception e) {
			logger.error("任务模板保存失败！！！", e);
			//返回对应的异常原因
			return new EasyResult4FormSubmit(false,e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
		}
	}

	/**
	 * 保存修改任务模板
	 * @param record
	 * @param dependTypes
	 * @param flagIds
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "updateTaskTemplate.ajax", params={"f=*.R0102.updateTaskTemplate"})
	public Object updateTaskTemplate(TaskTemplate record,
			@RequestParam(value = "dependTypes", required = false) String[] dependTypes,
			@RequestParam(value = "flagIds", required = false) String[] flagIds,
			@RequestParam(value = "params", required = false) String[] params){
		// 如果开始方式选择手动，则将任务开始时间、偏移天数、初始操作置null
		if ("MANUAL".equals(record.getStartMode())) {
			record.setStartTime(null);
			record.setOffsetDays(null);
			record.setInitOpers(null);
			record.setInitAuto("N");
			record.setNeedReday("N");
		}
		try {
			//若模板的机构范围按汇总类型取，则删除该模板下已配置的机构
			if("Y".equals(record.getBankBySumType())){
				TaskTemplateBanksKey taskTemBanksKey = new TaskTemplateBanksKey(record.getSsId(),record.getTaskTemplateId());
				taskManagerService.deleteTaskTmplBanks(taskTemBanksKey);
			}
			
			//保存模板信息
			taskManagerService.updateTaskTemplate(record, dependTypes, flagIds, params);
			if ("AUTO".equals(record.getStartMode())) {
			}
			return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwmbbccg", null, "任务模板保存成功！！！", null));
		} catch (Exception e) {
			logger.error("任务模板保存失败！！！", e);
			//返回对应的异常原因
			return new EasyResult4FormSubmit(false,e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
		}
	}
	/**
	 * 获取报表对应的模板信息
	 * @param ssId
	 * @param reportIds
	 * @param taskTemplateId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTaskTemplatesOfReport.ajax", params={"f=*.R0102.getTaskTemplatesOfReport"})
	public Object getTaskTemplatesOfReport(
			@RequestParam("ssId") String ssId, 
			@RequestParam("reportIds") String reportIds,
			@RequestParam("reportIds") List<String> reportIdsList,
			@RequestParam("taskTemplateId") String taskTemplateId) {
		try {
			// The raw reportIds string goes to the service unchanged, while the same parameter
			// bound as a list drives the loop below.
			EasyMap param = new EasyMap();
			param.putValue("ssId", ssId).
				putValue("reportIds", reportIds);
			// 获取模板对应的报表信息，模板ID、报表ID
			List<Map<String, String>> tempRepInfos = taskManagerService.getTaskTemplatesOfReport(param);
			
			// 组织返回到前台的json数据
			Map<String, List<String>> retMap = new HashMap<String, List<String>>();
			
			// Example: reportIds="'R1','R2'" binds the list ["'R1'", "'R2'"]. Quotes are stripped
			// only for comparison, so the map keys keep them.
			for (String reportId : reportIdsList) {
				List<String> list = new LinkedList<String>();
				String tmpReportId, tmpTempId;
				for (Map<String, String> tempInfo : tempRepInfos) {
					tmpReportId = (String) tempInfo.get("REPORT_ID");
					tmpTempId = (String) tempInfo.get("TASK_TEMPLATE_ID");
					// Rows for the template currently being edited are skipped, leaving only other
					// templates that also use the report.
					if (tmpTempId.equals(taskTemplateId)) {
						continue;
					}
					if (reportId.replace("'", "").equals(tmpReportId)) {
						list.add(tmpTempId);
					}
				}
				// Reports used by no other template are left out of the result map.
				if (list.size() != 0) {
					retMap.put(reportId, list);
				}
			}
			
			// Returns the number 0 instead of an empty map when no report is shared, and the
			// client has to handle both shapes.
			return (retMap.size() != 0) ? retMap : 0;
		} catch (Exception e) {
			logger.error("获取模板对应的报表信息失败", e);
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.hqbbsssb", null, "获取模板对应的报表信息失败", null);
		}
	}
	/**
	 * 保存模板对应的报表信息
	 * @param taskTempls
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "saveTaskTemplateReports.ajax", params={"f=*.R0102.saveTaskTemplateReports"})
	public Object saveTaskTemplateReports(@RequestBody List<TaskTemplateReport> taskTempls) {
		try {
			// 首先删除表中的Templateid信息
			taskManagerService.deleteTaskTmplReports(taskTempls.get(0));
			
			// 插入表信息
			for (TaskTemplateReport record : taskTempls) {
				taskManagerService.insertTaskTmplReport(record);
			}
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.hqbbsscg", null, "保存模板对应的报表信息成功", null);
		} catch (Exception e) {
			logger.error("保存模板对应的报表信息失败", e);
			return "保存模板对应的报表信息失败";
		}
	}
	
	/**
	 * 保存任务对应的报表信息 
	 * @param instReports
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "saveTaskInstanceReports.ajax", params={"f=*.R0102.saveTaskInstanceReports"})
	public Object saveTaskInstanceReports(@RequestBody List<TaskInstanceReports> instReports) {
		try {
			// The first record supplies the ssId, template and data date that identify the
			// instance for the whole list.
			TaskInstanceReports firstRecord = instReports.get(0);
			String ssId = firstRecord.getSsId();
			String taskTemplateId = firstRecord.getTaskTemplateId();
			String dataDate = firstRecord.getDataDate();
			//保存之前查询所有的已存在的任务实例报表状态，以便在新增完报表信息之后，清理该表中存在，但是任务实例报表中未关联的报表状态信息
			List<ReportStatus> reportStuList = taskManagerService.selectReportStatusBytaskInstance(ssId,taskTemplateId,dataDate);
			
			taskManagerService.deleteTaskInstanceReports(new TaskInstanceKey(ssId, taskTemplateId, dataDate));
			
			// A first record without a report id means the user removed every report, so all
			// report statuses of the instance go as well.
			if (StringUtil.isEmpty(firstRecord.getReportId())) {
				//如果报表id为空，则说明清空了所有的报表信息，一方面删除任务实例报表关系，一方面删除已存在的任务实例报表状态
				taskManagerService.deleteTaskInstanceReportStus(new TaskInstanceKey(ssId, taskTemplateId, dataDate));
				return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bcjgxxcg", null, "保存任务对应的机构信息成功", null);
			}

			// 插入表信息
			List<String> reportIds = new ArrayList<String>();
			// Collects the ids actually saved, for the orphan check below.
			for (TaskInstanceReports record : instReports) {
				reportIds.add(record.getReportId());
				taskManagerService.insertTaskInstanceReport(record);
			}
			// Example: statuses exist for R1, R2 and R3 and the saved list is R1 and R3; only R2's
			// status is deleted.
			for(ReportStatus reportStu:reportStuList){
				if(!reportIds.contains(reportStu.getReportId())){
					taskManagerService.deleteTaskReportStus(reportStu);
				}
			}
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bcjgxxcg", null, "保存任务对应的机构信息成功", null);
		} catch (Exception e) {
			logger.error("保存任务对应的报表信息失败", e);
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bcjgxxsb", null, "保存任务对应的机构信息失败", null);
		}
	}
	
	/**
	 * 保存模板对应的机构信息
	 * @param taskTempBankss
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "saveTaskTemplateBanks.ajax", params={"f=*.R0102.saveTaskTemplateBanks"})
	public Object saveTaskTemplateBanks(@RequestBody List<TaskTemplateBanks> taskTempBankss) {
		try {
			//首先删除表中的Templateid信息
			taskManagerService.deleteTaskTmplBanks(taskTempBankss.get(0));

			// 插入表信息
			for (TaskTemplateBanks record : taskTempBankss) {
				taskManagerService.insertTaskTmplBank(record);
			}
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.hqbbsscg", null, "保存模板对应的报表信息成功", null);
		} catch (Exception e) {
			logger.error("保存模板对应的机构信息失败", e);
			return "保存模板对应的机构信息失败";
		}
	}
	
	/**
	 * 任务对应的机构信息（期限、责任人），供保存机构时原样带回
	 */
	@ResponseBody
	@RequestMapping(value = "getTaskInstanceBanks.ajax", params={"f=*.R0102.getTaskInstanceBanks"})
	public List<TaskInstanceBanks> getTaskInstanceBanks(TaskInstanceKey key) {
		// Binds the instance key from request parameters and returns the instance's institution
		// rows as stored.
		return taskManagerService.getTaskInstanceBanks(key);
	}

	/**
	 * 保存任务对应的机构信息 
	 * @param taskInstanceBanks
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "saveTaskInstanceBanks.ajax", params={"f=*.R0102.saveTaskInstanceBanks"})
	public Object saveTaskInstanceBanks(@RequestBody List<TaskInstanceBanks> taskInstanceBanks) {
		try {
			TaskInstanceBanks keyData = taskInstanceBanks.get(0);
			String ssId = keyData.getSsId();
			String taskTemplateId = keyData.getTaskTemplateId();
			String dataDate = keyData.getDataDate();
			// All institution rows of the instance are deleted first; the posted list then fully
			// replaces them.
			taskManagerService.deleteTaskInstanceBanks(new TaskInstanceKey(ssId, taskTemplateId, dataDate));
			
			// 表中删除值还应该清除登录信息中缓存的机构
			if (StringUtil.isEmpty(keyData.getBankId())) {
				LoginManager.getLogin().clearAttributes("TI_INST" + "\t" + taskTemplateId + "\t" + dataDate);
				String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bcjgxxcg", null, "保存任务对应的机构信息成功", null);
				return msg;
			} else {
				// 插入表信息
				for (TaskInstanceBanks record : taskInstanceBanks) {
					taskManagerService.insertTaskInstanceBank(record);
				}
				//清除原有的缓存机构
				LoginManager.getLogin().clearAttributes("TI_INST" + "\t" + taskTemplateId + "\t" + dataDate);
				String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bcjgxxcg", null, "保存任务对应的机构信息成功", null);
				return msg;
			}
		} catch (Exception e) {
			logger.error("保存任务对应的机构信息失败", e);
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bcjgxxsb", null, "保存任务对应的机构信息失败", null);
		}
	}
	
	/**
	 * 取指定数据日期的上一频率日期
	 */
	@ResponseBody
	@RequestMapping(value = "getPrevDataDate.ajax", params={"f=*.R0102.getPrevDataDate"})
	public Object getPreDataDate(@RequestParam("taskFrequence") String taskFrequence) {
		// The type is resolved before the RH* check, so even RH* goes through
		// FrequenceType.getTypeByString.
		FrequenceType type = FrequenceType.getTypeByString(taskFrequence);
		
		// For RH* the date of today's own period is returned; for every other frequency, the
		// period before today's.
		if("RH*".equals(taskFrequence)){
			return Frequence.getInstance(DateUtil.getToday(), type).getDataDate();
		}else{
			return Frequence.getInstance(DateUtil.getToday(), type).prev().getDataDate();
		}
		
		
	}
	
	/**
	 * 打开任务下发的url，供第三方调度使用
	 * @return
	 */
	@ResponseBody
	@RequestMapping("deploryTask.html")
	public Object deploryTaskOpen(DeploryTaskParameter parameter){
		// Entry for external schedulers: it always answers with a JSON string holding success 1/0
		// and, on exception, exceptionMsg.
		Map<String, Object> resultMap = new HashMap<String,Object>();
		//若参数为空,设置默认值
		if(StringUtil.isBlank(parameter.getIsEtlStaus())){
			parameter.setIsEtlStaus("N");
		}
		if(StringUtil.isBlank(parameter.getIsInitAuto())){
			parameter.setIsInitAuto("N");
		}
		if(StringUtil.isBlank(parameter.getSelectiveTaskStatus())){
			parameter.setSelectiveTaskStatus("INPUT");
		}
		// There is no web login on this path, so the fixed "admin" user is used.
		// otherScheduler=true makes deploryTask issue the task inline.
		parameter.setLoginUser("admin");
		parameter.setOtherScheduler(Boolean.TRUE);
		try{
			EasyResult4FormSubmit easyResult = deploryTask(parameter);
			// A validation refusal from deploryTask yields success 0 without exceptionMsg; only
			// thrown exceptions add the message.
			resultMap.put("success", easyResult.isSuccess()?1:0);
		}catch(Exception e){
			resultMap.put("success", 0);
			resultMap.put("exceptionMsg", getExceptionMsg(e));
			logger.error("第三方下发任务失败:taskTemplateId="+parameter.getTaskTemplateId()+", ssId=" +parameter.getSsId()+",dataDate="+parameter.getDataDate(), e);
		}
		return StringUtil.jsonFromObject(resultMap);
	}
	
	/**
	 * 第三方调度跑批入口
	 * @param parameter
	 * @return
	 */
	@ResponseBody
	@RequestMapping("runBatch.html")
	public Object runBatch(final DeploryTaskParameter parameter){
		Map<String, Object> resultMap = new HashMap<String,Object>();
		// Same fixed user and third-party flag as deploryTaskOpen, set before the service runs the
		// batch.
		parameter.setLoginUser("admin");
		parameter.setOtherScheduler(Boolean.TRUE);
		try{
			//先跑批，再查看批对应的错误信息
			BatchInfo batch = taskManagerService.runBatch(parameter);
			// A null batch means nothing was run; the message asks for auto-batch and auto-execute
			// operations on the template.
			if(null == batch){
				resultMap.put("exceptionMsg", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.qjcrwmb", null, "请检查任务模板是否勾选自动跑批，并选择了自动执行操作", null));
				resultMap.put("success", 0);
			}else{
				// Errors are read from BEEHIVE_BATCH_ERR for this batch, grouped to one row per
				// report and operation.
				List<Map<String, Object>> errorReports = JdbcSupportDAO.getJdbcTemplate().queryForList(
						"select REPORT_ID, OPERATE from BEEHIVE_BATCH_ERR where BATCH_ID =? group by REPORT_ID, OPERATE order by REPORT_ID", 
						new Object[]{batch.getBatchId()});
				if(null == errorReports || 0 == errorReports.size()){
					resultMap.put("success", 1);
				}else{
					resultMap.put("success", 0);
					StringBuilder sb = new StringBuilder();
					// With the default texts, a row (R01, CHECK) appends "报表:R01CHECK出错;" plus a
					// newline, since id and operation are joined without a separator.
					for (Map<String, Object> errorReport : errorReports) {
						sb.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bb", null, "报表", null)+":").
						   append(errorReport.get("REPORT_ID")).
						   append(errorReport.get("OPERATE")).
						   append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.cc", null, "出错", null)+";").
						   append('\n');
					}
					resultMap.put("exceptionMsg", sb.toString());
				}
			}
		}catch(Exception e){
			resultMap.put("success", 0);
			resultMap.put("exceptionMsg", this.getExceptionMsg(e));
			logger.error("第三方调度批处理失败:taskTemplateId="+parameter.getTaskTemplateId()+", ssId=" +parameter.getSsId()+",dataDate="+parameter.getDataDate(), e);
		}
		return StringUtil.jsonFromObject(resultMap);
	}
	
	private String getExceptionMsg(final Exception e){
		StringBuilder exceptionMsg = new StringBuilder();
		// With no message to show, the stack frames are returned one per line instead.
		if(null == e.getMessage()){
			e.getStackTrace();
			StackTraceElement[] elements = e.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				exceptionMsg.append(elements[i].toString()).append('\n');
			}
		}else{
			exceptionMsg.append(e.getMessage());
		}
		return exceptionMsg.toString();
	}
	
	/**
	 * 下发任务
	 * @param parameterObject 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "deploryTask.ajax", params={"f=*.R0102.deploryTask"})
	public EasyResult4FormSubmit deploryTask(final DeploryTaskParameter parameterObject) {
		String ssId = parameterObject.getSsId();
		// The cluster-job switch is read from key "<ssId>.<ssId>_DEPLORY_TASK_DJOB", default "N".
		// Example: ssId S1 reads "S1.S1_DEPLORY_TASK_DJOB" and uses job type "DEPLORY_TASK_S1".
		boolean useDjob = "Y".equals(JesConfig.getConfigValue(ssId+"."+ssId+"_"+"DEPLORY_TASK"+"_DJOB", "N"));
		final String djobTypeId4DeployTask = "DEPLORY_TASK" + "_" +ssId;
		
		String dataDate = parameterObject.getDataDate();
		//判断下发的批是否已经存在
		if(useDjob && this.taskManagerService.isExistDjob(djobTypeId4DeployTask, dataDate,parameterObject.getTaskTemplateId())){
			return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwyxfgl", null, "任务已经下发,请查看任务管理", null));
		}
		
		// 取得到当前用户ID
		if(StringUtil.isBlank(parameterObject.getLoginUser())){
			parameterObject.setLoginUser(LoginManager.getLogin().getUserId());
		}
		
		String taskTemplateId = parameterObject.getTaskTemplateId();
		// 根据任务模板取得数据频率生成数据日期
		TaskTemplateKey key = new TaskTemplateKey(ssId, taskTemplateId);
		TaskTemplate taskTemplate = taskManagerService.selectByPrimaryKey(key);
		
		if (taskTemplate == null) {
			return new EasyResult4FormSubmit(false,MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwmbbbcz", null, "任务模板不存在请确认！", null));
		}
		String taskFrequence = taskTemplate.getTaskFrequence();
		
		TaskInstance taskInstance = new TaskInstance();
		taskInstance.setSsId(ssId);
		taskInstance.setTaskTemplateId(taskTemplateId);
		//按模板频率换算任务实例的数据日期
		Frequence frequence = Frequence.getInstance(dataDate,FrequenceType.getTypeByString(taskFrequence));
		
		taskInstance.setDataDate(frequence.getDataDate());
		Object instance = taskManagerService.selectByPrimaryKey(taskInstance);
		if (instance != null) {
			return new EasyResult4FormSubmit(false,MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwycz", null, "任务已存在， 无法重复下发！", null));
		}
		//根据任务模板ID和批号，校验任务是否已经下发
		Map<String, String> retMap = taskManagerService.checkByBatchAndFrequence(ssId, taskTemplateId, dataDate,
				 taskTemplate.getTaskBatch(),
				 taskTemplate.getTaskFrequence());
		
		if("false".equals(retMap.get("pass"))){
			return new EasyResult4FormSubmit(false,retMap.get("errorInfo"));
		}
		//第三方调度时同步下发
		if(parameterObject.getOtherScheduler()){
			String msg = null;
			boolean flag = true;
			try{
			taskManagerService.deploryTaskCore(parameterObject);
			}catch(Exception e){
				flag = false;
				msg = this.getExceptionMsg(e);
				logger.error("下发任务失败:taskTemplateId="+parameterObject.getTaskTemplateId()+", ssId=" +parameterObject.getSsId()+",dataDate="+parameterObject.getDataDate(), e);
			}
			return new EasyResult4FormSubmit(flag, msg);
		}

		if(useDjob){
			//通过集群批下发任务，批内容为下发参数
			String body = StringUtil.jsonFromObject(parameterObject);
			clusterService.issuedDjob(djobTypeId4DeployTask, dataDate, body);
			
		}else{
			// The service is copied into a final local so the anonymous Runnable can call it on
			// another thread.
			final TaskManagerService service = this.taskManagerService;
			asynRunner.run(new Runnable() {
				@Override
				public void run() {
					service.deploryTask(parameterObject);
				}
			});
		}
		
		// Reports that cannot be used are checked after dispatch. Any text found is appended after
		// a "注意：" note to the success message.
		String unInfo = this.taskManagerService.getInvalidReportsMsg(ssId, taskTemplateId, dataDate);//保存任务后进行一次判断是否存在不可用的报表
		// Success here only means issuing started; in async or cluster mode, later failures are
		// not reported to the caller.
		return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.rwyxfzt", null, "任务开始下发,请查看任务状态.", null)
				+(StringUtil.isBlank(unInfo)?"":MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.zy", null, "注意", null)+"："+unInfo) );
	}
	
	/**
	 * 取任务实例信息
	 */
	@RequestMapping(value = "getTaskInstances.ajax", params={"f=*.R0102.getTaskInstances"})
	@ResponseBody
	public HashMap<String, Object> getTaskInstances(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam Map<String, String> paramMap) {

		// All request parameters, including start and limit, serve as filters for both the page
		// and the count.
		List<TaskInstance> taskInstances = taskManagerService.getTaskInstances(start, limit, paramMap);

		int count = this.taskManagerService.getInstancesCountByTemplateKey(paramMap);
		
		
		HashMap<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("taskInstances", taskInstances);
		retMap.put("total", count);
		return retMap;
	}
	/**
	 * 取所有角色与已选角色信息
	 */
	@RequestMapping(value = "getCheckedRole.ajax", params = { "f=*.R0102.getCheckedRole" })
	@ResponseBody
	public List<Map<String, String>> getCheckedRole(@RequestParam("ssId") String ssId,
			@RequestParam("taskTemplateId") String taskTemplateId) {
		return taskManagerService.getCheckedRole(ssId, taskTemplateId);
	}

	/**
	 * 为任务模板保存设置的角色信息
	 */
	@RequestMapping(value = "saveRoleResOfTaskTpl.ajax", params = { "f=*.R0102.saveRoleResOfTaskTpl" })
	@ResponseBody
	public String saveRoleResOfTaskTpl(@RequestBody List<Map<String, String>> roleResources) {
		try {
			// 1.删除角色与资源信息
			taskManagerService.deleteBy3PrimaryKeyForTaskTpl(roleResources.get(0));
			// 如果是空的roleId则说明是清空了
			if (StringUtil.isEmpty(roleResources.get(0).get("roleId"))) {
				return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.wmbszjscg",
						null, "为模板设置角色成功", null);
			}
			// 2.新增角色与资源信息
			for (Map<String, String> temp : roleResources) {
				int count = taskManagerService.addRoleTaskTpl(temp);
				// A negative count stops at that entry; links inserted earlier in the loop stay in
				// place.
				if (count < 0) {
					return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.wmbszjssb",
							null, "为模板设置角色失败", null);
				}
			}
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.wmbszjscg", null,
					"为模板设置角色成功", null);
		} catch (Exception e) {
			logger.error("为模板设置角色失败", e);
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.wmbszjssb", null,
					"为模板设置角色失败", null);
		}
	}

	/**
	 * 删除任务信息
	 */
	@RequestMapping(value = "deleteTaskInstance.ajax", params = { "f=*.R0102.deleteTaskInstance" })
	@ResponseBody
	public String deleteTaskInstance(@RequestBody List<TaskInstanceKey> taskInstanceKeys) {
		try {
			// Instances are deleted one after another. An exception outside the inner try aborts
			// the rest, while instances already processed stay deleted.
			for(TaskInstanceKey taskInstanceKey:taskInstanceKeys){

				// 查询任务实例下的报表
				List<String> reportList = this.taskManagerService.getInstanceReportIds(taskInstanceKey);
				String dataDate = taskInstanceKey.getDataDate();
				String reportId ;
				
				
				for(String aReportId:reportList){
					reportId = aReportId;
					
						// The definition valid on the instance's data date gives the physical
						// table holding that date's rows.
						Report aReport = reportService.getReport(reportId, dataDate);
						if(aReport != null){
							//1.将报表的数据删除
							String tableName = null;
							
							// A report without an id falls back to the prefix plus the id in lower
							// case; the definition problem is logged but deletion still goes
							// ahead.
							if(aReport.getReportId() == null){
								tableName = (ReportGlobalConfig.REPORT_PHYSICAL_TABLE_PRE + reportId).toLowerCase();
								Exception ex = new JesMetaDataDefineException("通过reportId:["+reportId+"], dataDate:["+dataDate+"]不能获取报表定义。");
								logger.error("", ex);
							}else{
								tableName = aReport.getPhysicalTableName();
							}
							
							try {
								// Rows of the data date are removed from the main table and from
								// the table with the configured suffix.
								JdbcSupportDAO.getJdbcTemplate().update("delete from " + tableName + " where " + ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE + "=?", new Object[]{dataDate});
								JdbcSupportDAO.getJdbcTemplate().update("delete from " + tableName + ReportGlobalConfig.REPORT_PHYSICAL_TABLE_SUF + " where " + ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE + "=?", new Object[]{dataDate});
							} catch (Exception e) {
								// A failing table delete is logged and skipped, so the metadata
								// cleanup below still runs.
								logger.error("", e);
							}
						}
						
				}
						
				//根据ssId、模板ID、数据日期删除任务的数据历史
				dataHistoryMapper.deleteByTaskInstance(taskInstanceKey.getSsId(), 
						taskInstanceKey.getTaskTemplateId(), 
						dataDate);
					
				// 将任务下所有的报表状态一并删除
				this.taskManagerService.deleteTaskInstanceReportStus(taskInstanceKey);
				// 1.删除任务实例机构关系
				this.taskManagerService.deleteTaskInstanceBanks(taskInstanceKey);
				// 2.删除任务实例报表关系
				this.taskManagerService.deleteTaskInstanceReports(taskInstanceKey);
				// 3.删除任务实例
				this.taskManagerService.deleteTaskInstance(taskInstanceKey);
				
				
				String taskTemplateId = taskInstanceKey.getTaskTemplateId();

				//清除登录信息中对应的机构信息
				LoginManager.getLogin().clearAttributes("TI_INST" + "\t" + taskTemplateId + "\t" + dataDate);
				// 4.如果采用集群下发,同时删除集群表中的信息
				if ("Y".equals(JesConfig.getConfigValue(new StringBuilder().append(taskInstanceKey.getSsId()).append(".").append(taskInstanceKey.getSsId()).append("_").append("DEPLORY_TASK").append("_DJOB").toString(),"N"))) {
					final String djobTypeId4DeployTask = "DEPLORY_TASK" + "_" +taskInstanceKey.getSsId();
					taskManagerService.deleteDjobInstance(djobTypeId4DeployTask, dataDate, taskTemplateId);
				}
			}
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.scrwcg", null,
					"删除任务成功", null);
		} catch (Exception e) {
			logger.error("删除任务失败", e);
			return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.scrwsc",
					null, "删除任务失败,请查看日志信息", null);
		}
	}

	/**
	 * 判断该任务下的所有报表状态是否都为已结束(OVER)
	 * 
	 * @param taskInstance
	 * @return
	 */
	@RequestMapping(value = "checkTaskInstanceByStatusOver.ajax", params = { "f=*.R0102.checkTaskInstanceByStatusOver" })
	@ResponseBody
	public Map<String, Object> checkTaskInstanceByStatusOver(@RequestBody TaskInstance taskInstance) {
		Map<String, Object> retMap = new HashMap<String, Object>();
		retMap.put("ssId", taskInstance.getSsId());
		retMap.put("taskTemplateId", taskInstance.getTaskTemplateId());
		retMap.put("dataDate", taskInstance.getDataDate());

		// 首先根据模板ID取正确的summaryTypeID
		List<TaskTemplate> tts = taskManagerService.getTaskTemplateByTaskTemplateId((Map)retMap);
		if (tts.size() == 1) {
			TaskTemplate tt = tts.get(0);
			retMap.put("summaryTypeId", ((null == (tt.getSummaryTypeId())) ? "" : tt.getSummaryTypeId()));
		} else {
			retMap.put("summaryTypeId", "");
		}

		Map<String, Object> retInfo = new HashMap<String, Object>();
		try {
			// 首先根据ttempId，dataDate取机构信息
			List<ParentChild> instances = taskManagerService.getTaskInstceBanks(taskTemplateMapper,(Map)retMap);
			// 再取出任务对应的报表信息
			List<String> instIDs = new ArrayList<String>();
			// The leading "''" keeps the IN list valid with no institutions. Example: children A
			// and B give "'','A','B'".
			String instStr = "''";
			for (ParentChild instance : instances) {
				instStr += ",'" + (String) instance.getChild() + "'";
			}

			retMap.put("instId", instStr);
			// 取所有机构的所有实例报表状态
			List<Map<String, String>> reportStatus = reportStatusService.getReportListByTask((Map)retMap);
			
			// 报表状态不能为空，且所有的状态都须为OVER
			if (reportStatus.size() > 0) {
				boolean isOver = true;
				for (Map<String, String> temp : reportStatus) {
					if (!"OVER".equals(temp.get("INPUT_STATUS"))) {
						isOver = false;
						break;
					}
				}
				retInfo.put("success",isOver);
			} else {
				// 取不到报表状态时返回false
				retInfo.put("success", "false");
			}
		} catch (Exception e) {
			logger.error("操作失败", e);
			retInfo.put("success", "false");
		}
		return retInfo;
	}

	/**
	 * 更改任务实例中的taskStatus的值
	 * 
	 * @param taskInstance
	 * @return
	 */
	@RequestMapping(value = "changeTaskStatus.ajax", params = { "f=*.R0102.changeTaskStatus" })
	@ResponseBody
	public String changeTaskStatus(@RequestBody TaskInstance taskInstance) {
		try {
			// Selective update writes only the fields present in the posted instance; exactly one
			// updated row counts as success.
			int result = this.taskManagerService.updateByPrimaryKeySelective(taskInstance);
			if (result == 1) {
				String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.czcg",
						null, "操作成功", null);
				return msg;
			} else {
				String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.czsb",
						null, "操作失败", null);
				return msg;
			}
		} catch (Exception e) {
			logger.error("操作失败", e);
			String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.czsb",
					null, "操作失败", null);
			return msg;
		}
	}
	/**
	 * 取FrequenceModel.getFreqs(ssId)对象信息
	 * @param ssId
	 * @return
	 */
	@RequestMapping("getFrequences.ajax")
	@ResponseBody
	public List<Map<String, String>> getFrequences(@RequestParam("ssId") String ssId){
		// Mapped without an f parameter condition, unlike the R0102 handlers above.
		return FrequenceModel.getFreqs(ssId);
	}
	/**
	 * 取FrequenceModel.getFreqsAndPrevDate(ssId)对象信息
	 * @param ssId
	 * @return
	 */
	@RequestMapping("getFrequencesAndPrevDate.ajax")
	@ResponseBody
	public List<Map<String, String>> getFrequencesAndPrevDate(@RequestParam("ssId") String ssId){
		return FrequenceModel.getFreqsAndPrevDate(ssId);
	}

	/**
	 * 保存任务过滤器
	 * 
	 * @param ssId
	 * @param templateId
	 * @param list
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "saveTaskBRFilter.ajax", params = { "f=*.R0102.saveTaskBRFilter" })
	public Object saveTaskBRFilter(@RequestParam("ssId") String ssId,
			@RequestParam("templateId") String templateId,
			@RequestBody List<Map<String, String>> list) {
		try {
			// The filter rows come from the JSON body, while ssId and templateId come from request
			// parameters.
			taskManagerService.saveTaskBRFilter(ssId, templateId, list);
			String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bccg",
					null, "保存成功", null);
			return msg;
		} catch (Exception e) {
			logger.error("保存失败", e);
			String msg = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.TaskManagerController.bcsb",
					null, "保存失败", null);
			return msg;
		}
	}

	/**
	 * 取任务过滤器
	 * 
	 * @param ssId
	 * @param templateId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "getTaskBRFilter.ajax", params = { "f=*.R0102.getTaskBRFilter" })
	public Object getTaskBRFilter(@RequestParam("ssId") String ssId,
			@RequestParam("templateId") String templateId) {
		return taskManagerService.getTaskBRFilter(ssId, templateId);
	}


}
