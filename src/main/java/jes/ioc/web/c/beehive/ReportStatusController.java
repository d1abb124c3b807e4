/*
 * Serves the report-status screen of a reporting task: one handler renders the page script, and
 * the AJAX handlers supply an institution tree with per-report statuses, memo flags, status
 * counts, the institutions behind a count, recipient lists and reminder messages. Most handlers
 * get the task's institutions from TaskManagerService.getTaskInstceBanks as parent–child pairs,
 * take display names from the cached bank map returned by Login.getCachedBank, and pass the
 * queries to ReportStatusService. The service's statusContext map, from input-status code to
 * display label, is used by the tree, the count lookup and the name list. The count and
 * institution-list handlers add the logged-in user's id to the request parameters before they
 * query.
 */
package jes.ioc.web.c.beehive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.beehive.TaskTemplateMapper;
import jes.ioc.s.beehive.ReportStatusService;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.entity.Inst;
import jes.pub.model.MapNodeTreeModel;
import jes.pub.model.ResultMsg;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.JesScriptService;
import jes.subsystem.s.MessagesSupport;
import jes.tools.ParentChild;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportStatusController {
	/**
	 * Spring injects these collaborators. The two mappers are passed on to the task service and to
	 * the bank cache, not queried here.
	 */
	@Autowired
	private ReportStatusService reportStatusService;
	@Autowired
	private TaskManagerService taskManagerService;
	@Autowired
	private JesScriptService jesScriptService;
	@Autowired
	private InstMapper instMapper;
	@Autowired
	private TaskTemplateMapper taskTemplateMapper;

	@RequestMapping(value = "reportStatusQuery.do", params = "f=*.R0108")
	public String viewPage(ModelMap model, @RequestParam("ssId") String ssId) {
		// The task instance list and the subsystem name are put into the template model unchanged,
		// under taskInstanceList and ssName.
		List taskInstanceList = reportStatusService.getTaskInstanceList(ssId);
		Map ssMap = reportStatusService.getSSName(ssId);
		// The single and batch reminder message templates are stored as scripts. Both are handed
		// to the page so the client can fill a message before it calls sendMessage.
		String singleTemp = jesScriptService.getScriptContent("SINGLE_TEMPLATE", "BEEHIVE", "BEEHIVE_CUI_BAN");
		String batchTemp = jesScriptService.getScriptContent("BATCH_TEMPLATE", "BEEHIVE", "BEEHIVE_CUI_BAN");
		Map param = new HashMap();
		param.put("singleTemplate", singleTemp);
		param.put("batchTemplate", batchTemp);
		param.put("taskInstanceList", taskInstanceList);
		param.put("ssName", ssMap);
		// The per-subsystem key defaults to "Y", so the buttons are shown unless the subsystem
		// config turns them off.
		boolean isShowButton = StringUtil
				.isY(JesConfig.getConfigValue(ssId + ".REPORTSTATUS&REPORTSETSTATUS_BUTTON_DISPLAY", "Y"));
		param.put("btnDisplay", isShowButton);

		// A per-subsystem alias takes precedence. Without one, the label comes from the message
		// resources, and the inline Chinese text is used when that message is missing.
		String tzyyName = JesConfig.getConfigValue(ssId + ".TZYY_ALIAS",
				MessagesSupport.getMessage("dis.resources.vm.dis.secend.dataAudit.tzyy", null, "调整原因", null));
		param.put("tzyyName", tzyyName);

		// The page is a merged JavaScript template, not a JSP. The merged text is returned through
		// the "nojspHighcarts" view under the model key "content".
		String content = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/reportStatus.js", param);
		model.put("content", content);
		return "nojspHighcarts";
	}

	@RequestMapping(value = "getReportListByTask.ajax", params = "f=*.R0108")
	@ResponseBody
	public MapNodeTreeModel getReportListByTask(ModelMap model, @RequestParam Map<String, String> map) {
		// Each ParentChild holds an institution id as child and its parent institution id, or null
		// for a top-level institution.
		List<ParentChild> list = (List)taskManagerService.getTaskInstceBanks(taskTemplateMapper, map);
		List<String> instIds = new ArrayList<String>();
		List<ParentChild> pcList = new LinkedList<ParentChild>();
		MapNodeTreeModel tree = new MapNodeTreeModel("id");
		// When the user may see no institutions, the client still gets one placeholder node, so
		// the tree is never empty.
		if (list.size() == 0) {
			tree.addNode(makeEmptyNodeMap(), null);
			return tree;
		}
		Map<String, Inst> instsMap = Login.getCachedBank(instMapper);
		for (ParentChild parentChild : list) {
			String parentNodeId = (String) parentChild.getParent();
			String currNodeId = (String) parentChild.getChild();
			// Large trees are loaded lazily: keep only the children of the requested node
			if (list.size() > JesConfig.getConfigValue("JES_ASYN_THRESHOLD", 300L)) {
				String currNode = map.get("node");
				if ("root".equals(currNode) && null == parentNodeId) {
					parentNodeId = null;
				} else if (currNode.equals(parentNodeId)) {
					parentNodeId = null;
				} else {
					continue;
				}
			}
			instIds.add(currNodeId);
			pcList.add(new ParentChild(currNodeId, parentNodeId));
		}

		// The status rows are fetched only for the institutions kept above, so a lazy request
		// queries just one level.
		List<Map<String, Object>> resultList = reportStatusService.getReportListByTask(map, instIds);
		Map<String, List<Map<String, Object>>> instRepStatus = new HashMap<String, List<Map<String, Object>>>();
		// Groups the status rows by BANK_ID, so each tree node can pick up all of its reports in
		// one lookup.
		for (Map<String, Object> row : resultList) {
			List<Map<String, Object>> list0 = null;
			String instId = (String) row.get("BANK_ID");
			if (instRepStatus.containsKey(instId)) {
				list0 = instRepStatus.get(instId);
			} else {
				list0 = new LinkedList<Map<String, Object>>();
				instRepStatus.put(instId, list0);
			}
			list0.add(row);
		}
		for (ParentChild pc : pcList) {
			List<Map<String, Object>> list0 = null;
			Map<String, Object> pMap0 = new HashMap<String, Object>();
			String instId = (String) pc.getChild();
			pMap0.put("id", instId);
			// The tree text reads "[id]name", with the name taken from the cached bank map.
			pMap0.put("text", "[" + instId + "]" + instsMap.get(instId).getInstName());
			pMap0.put("iconCls", "star-full-icon");
			// An institution with no status rows still becomes a node, with no report columns.
			list0 = instRepStatus.getOrDefault(instId, Collections.<Map<String, Object>>emptyList());

			for (Map<String, Object> mp : list0) {
				String reportId = (String) mp.get("REPORT_ID");
				// Each report becomes a column keyed by its REPORT_ID. The value is five fields
				// joined by '#': input code, its statusContext label, verify, total-verify and
				// warning status, e.g. "INPUT#<label>#PASS#NOTPASS#PASS". The client splits it on
				// '#'.
				String reportStat = mp.get("INPUT_STATUS") + "#"
						+ reportStatusService.statusContext.get(mp.get("INPUT_STATUS")) + "#" + mp.get("VERIFY_STATUS")
						+ "#" + mp.get("TOTAL_VERIFT_STATUS") + "#" + mp.get("WARNING_STATUS");
				pMap0.put(reportId, reportStat);
			}
			pMap0.put("leaf", true);
			pMap0.put("expanded", true);

			// Above the threshold every node is a collapsed non-leaf, so expanding it sends a new
			// request with that node's id.
			if (list.size() > JesConfig.getConfigValue("JES_ASYN_THRESHOLD", 300L)) {
				pMap0.put("leaf", false);
				pMap0.put("expanded", false);
			}
			// Nodes are added in the order of the task's pairs, each under its recorded parent, or
			// at the top when the parent is null.
			tree.addNode(pMap0, (String) pc.getParent());

		}
		return tree;
	}

	@RequestMapping(value = "getMemoFlagListByTask.ajax", params = "f=*.R0108")
	@ResponseBody
	public List<Map<String, String>> getMemoFlagListByTask(ModelMap model, @RequestParam Map<String, String> map) {
		List<ParentChild> list = (List)taskManagerService.getTaskInstceBanks(taskTemplateMapper, map);
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		if (list.size() == 0) {
			return ret;
		}
		// The id list starts with an empty quoted literal, so every id can be appended with a
		// leading comma and the list is never empty. Ids A and B give '','A','B'.
		String instId = "''";
		List<ParentChild> pcList = new LinkedList<ParentChild>();
		Map<String, Inst> instsMap = Login.getCachedBank(instMapper);
		for (ParentChild parentChild : list) {
			String parentNodeId = (String) parentChild.getParent();
			String currNodeId = (String) parentChild.getChild();
			// Same threshold filter as the tree handler, so the memo flags cover the same nodes
			// the client is showing.
			if (list.size() > JesConfig.getConfigValue("JES_ASYN_THRESHOLD", 300L)) {
				String currNode = map.get("node");
				if ("root".equals(currNode) && null == parentNodeId) {
					parentNodeId = null;
				} else if (currNode.equals(parentNodeId)) {
					parentNodeId = null;
				} else {
					continue;
				}
			}

			instId += ("," + toSqlLiteral(currNodeId));
			pcList.add(new ParentChild(currNodeId, parentNodeId));
		}
		// The quoted id list is passed to the service in the request map under "instId".
		map.put("instId", instId);
		List<Map<String, String>> list2 = reportStatusService.getMemoFlagListByTask(map);
		for (Map<String, String> mapInst : list2) {
			String bankId = mapInst.get("BANK_ID");
			String dateTime = mapInst.get("THE_TIME_STAMP");
			// Turns the stored timestamp, such as 20240131235959123, into 2024-01-31 23:59:59. The
			// milliseconds are dropped.
			dateTime = DateUtil.convertDate(dateTime, "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss");
			mapInst.put("bankName", "[" + bankId + "]" + instsMap.get(bankId).getInstName());
			mapInst.put("timeStamp", dateTime);
		}
		return list2;
	}

	/**
	 * Quotes a value as a SQL string literal by doubling embedded single quotes: a'b becomes
	 * 'a''b'. A null value becomes 'null' through String.valueOf.
	 */
	private static String toSqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Placeholder node for a task whose institutions the user may not see. The id "noInst" keeps
	 * it apart from real institution ids.
	 */
	private Map<String, Object> makeEmptyNodeMap() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("id", "noInst");
		map.put("text", "未查到有权限的机构");
		map.put("leaf", "true");
		map.put("iconCls", "star-full-icon");

		return map;

	}

	@RequestMapping(value = "getReportStatusCountByTask.ajax", params = "f=*.R0108")
	@ResponseBody
	public List<Map<String, Object>> getReportStatusCountByTask2(@RequestParam Map<String, String> map) {
		// Overwrites any userId sent by the client with the id of the current login.
		map.put("userId", LoginManager.getLogin().getUserId());
		return reportStatusService.getReportStatusCountByTask(map);
	}

	@RequestMapping(value = "getReportStatusCountByInst.ajax", params = "f=*.R0108")
	@ResponseBody
	public List<Map<String, Object>> getReportStatusCountByInst(@RequestParam Map<String, String> map) {
		map.put("userId", LoginManager.getLogin().getUserId());
		return reportStatusService.getReportStatusCountByInst(map);
	}

	@RequestMapping(value = "getInstsByCount.ajax", params = "f=*.R0108")
	@ResponseBody
	public List<Map<String, Object>> getInstsByCount(@RequestParam Map<String, String> map) {
		// Drops any field and fieldValue sent by the client, so only the values chosen below from
		// the status label reach the query.
		map.remove("field");
		map.remove("fieldValue");
		map.put("userId", LoginManager.getLogin().getUserId());
		// The status label picks the column and code to filter on, and at most one of these groups
		// can match. The approval label maps to t.INPUT_STATUS with AUDITING. An unknown label
		// leaves no field set.
		if ("未初始化".equals(map.get("status")) || "填报".equals(map.get("status"))
				|| "审批".equals(map.get("status")) || "审核完成".equals(map.get("status"))) {
			map.put("field", "t.INPUT_STATUS");
			if ("未初始化".equals(map.get("status")))
				map.put("fieldValue", "INIT");
			else if ("填报".equals(map.get("status")))
				map.put("fieldValue", "INPUT");
			else if ("审核完成".equals(map.get("status")))
				map.put("fieldValue", "OVER");
			else
				map.put("fieldValue", "AUDITING");
		}

		if ("校验通过".equals(map.get("status")) || "校验未通过".equals(map.get("status"))) {
			map.put("field", "t.VERIFY_STATUS");
			if ("校验通过".equals(map.get("status")))
				map.put("fieldValue", "PASS");
			else
				map.put("fieldValue", "NOTPASS");
		}

		if ("总分校验通过".equals(map.get("status")) || "总分校验未通过".equals(map.get("status"))) {
			map.put("field", "t.TOTAL_VERIFT_STATUS");
			if ("总分校验通过".equals(map.get("status")))
				map.put("fieldValue", "PASS");
			else
				map.put("fieldValue", "NOTPASS");
		}

		if ("预警校验通过".equals(map.get("status")) || "预警校验未通过".equals(map.get("status"))) {
			map.put("field", "t.WARNING_STATUS");
			if ("预警校验通过".equals(map.get("status")))
				map.put("fieldValue", "PASS");
			else
				map.put("fieldValue", "NOTPASS");
		}
		return reportStatusService.selectBanksByCount(map);
	}

	@RequestMapping(value = "getBanksByCount.ajax", params = "f=*.R0108")
	@ResponseBody
	public String getBanksByCount(@RequestParam Map<String, String> map) {
		// Unlike the tree handlers, this applies no lazy-load filter. It uses every institution of
		// the task, both for the id list and for the name scan below.
		List<ParentChild> list = (List)taskManagerService.getTaskInstceBanks(taskTemplateMapper, map);
		String instIds = "''";
		for (ParentChild parentChild : list) {
			String currNodeId = (String) parentChild.getChild();
			instIds += ("," + toSqlLiteral(currNodeId));
		}
		map.put("instId", instIds);
		map.put("userId", LoginManager.getLogin().getUserId());
		// Reverse lookup from display label to status code. If several codes share the label, the
		// last one in iteration order is used.
		for (String key : reportStatusService.statusContext.keySet()) {
			if (reportStatusService.statusContext.get(key).equals(map.get("status"))) {
				map.put("reportStatus", key);
			}
		}
		Map<String, Map<String, Object>> resultMap = new HashMap<String, Map<String, Object>>();
		List<Map<String, Object>> list2 = (List)reportStatusService.selectReportStatusByReportId(map);
		// Indexes the status rows by INST_ID, with one row per institution. A later row for the
		// same id replaces the earlier one.
		for (Map<String, Object> map2 : list2) {
			resultMap.put((String) map2.get("INST_ID"), map2);
		}
		StringBuilder instNames = new StringBuilder();
		List<Map<String, Object>> instList = new ArrayList<Map<String, Object>>();
		String status = map.get("status");
		Map<String, Inst> instsMap = Login.getCachedBank(instMapper);
		for (ParentChild parentChild : list) {
			Map<String, Object> map2 = new HashMap<String, Object>();
			String instId = (String) parentChild.getChild();
			if (resultMap.containsKey(instId)) {
				Map<String, Object> rowMap = resultMap.get(instId);
				// The row's input code is turned into its label, so it can be compared with the
				// requested label.
				String stauts = reportStatusService.statusContext.get(rowMap.get("INPUT_STATUS"));
				// The approval label is a group, matching the three pending-review labels as well
				// as any exact match below.
				if ("审批".equals(status) && ("待复核".equals(stauts) || "待本级审核".equals(stauts)
						|| "待上级审核".equals(stauts))) {
					map2.put(instId, instsMap.get(instId).getInstName());
					instList.add(map2);
					instNames.append(", [").append((String) rowMap.get("INST_ID")).append("]")
							.append(instsMap.get(rowMap.get("INST_ID")).getInstName());
				}
				if (null != status && status.equals(stauts)) {
					map2.put(instId, instsMap.get(instId).getInstName());
					instList.add(map2);
					instNames.append(", [").append((String) rowMap.get("INST_ID")).append("]")
							.append(instsMap.get(rowMap.get("INST_ID")).getInstName());
				}
			} else {
				// An institution without a status row matches only when the requested label equals
				// statusContext's entry for the null key.
				if (status.equals(reportStatusService.statusContext.get(null))) {
					map2.put(instId, instsMap.get(instId).getInstName());
					instList.add(map2);
					instNames.append(", [").append(instId).append("]").append(instsMap.get(instId).getInstName());
				}
			}
		}
		// Drops the first comma of the leading ", ", so "[01]X" and "[02]Y" come out as " [01]X,
		// [02]Y" with a leading space.
		if (0 < instNames.length()) {
			instNames.deleteCharAt(0);
		}
		return instNames.toString();
	}

	@ResponseBody
	@RequestMapping(value = "getSingleUsers.ajax", params = "f=*.R0108")
	public List<Map<String, Object>> getSingleUsers(@RequestParam("ssId") String ssId,
			@RequestParam("taskId") String taskId, @RequestParam(value = "instId", required = false) String instId) {
		List<Map<String, Object>> userList1 = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> userList = reportStatusService.getSingleUsers(ssId, taskId);
		for (Map<String, Object> user : userList) {
			// With no instId the filter matches nothing, so the fallback returns every user of the
			// task.
			if (null != instId && instId.equals(user.get("INST_ID").toString())) {
				userList1.add(user);
			}
		}
		// fall back to all users when none belong to the given institution
		if (userList1.size() > 0)
			return userList1;
		return userList;
	}

	@ResponseBody
	@RequestMapping(value = "sendMessage.ajax", params = "f=*.R0108")
	public ResultMsg sendMessage(@RequestParam("userIds") String[] userIds, @RequestParam("msgBody") String msgBody,
			@RequestParam("ssId") String ssId, @RequestParam("ssName") String ssName,
			@RequestParam("date") String date, @RequestParam(value = "bankName", required = false) String bankName,
			@RequestParam("taskName") String taskName, @RequestParam(value = "reportId", required = false) String reportId,
			@RequestParam(value = "taskStatus", required = false) String taskStatus) {
		// A bankName marks a reminder about one institution and report, which uses the single
		// template. Without it, the batch form is sent with no institution or report details.
		if (null != bankName)
			reportStatusService.sendMessageSingle(userIds, msgBody, ssId, ssName, date, bankName, taskName, reportId,
					taskStatus);
		else
			reportStatusService.sendMessageBatch(userIds, msgBody, ssId, ssName, date, taskName);
		return new ResultMsg(true, "发送成功!!");
	}

	@ResponseBody
	@RequestMapping(value = "sendMessageAll.ajax", params = "f=*.R0108")
	public ResultMsg sendMessageAll(@RequestParam("instIds") String[] instIds, @RequestParam("msgBody") String msgBody,
			@RequestParam("ssId") String ssId, @RequestParam("ssName") String ssName,
			@RequestParam("date") String date, @RequestParam("taskName") String taskName,
			@RequestParam("taskId") String taskId) {
		// Sends the message to the given institutions for the task, and reports success once the
		// service call returns.
		reportStatusService.sendMessageAll(instIds, msgBody, ssId, ssName, date, taskName, taskId);
		return new ResultMsg(true, "发送成功!!");
	}

	@ResponseBody
	@RequestMapping(value = "getUsers.ajax", params = "f=*.R0108")
	public HashMap<String, Object> getUsers(@RequestParam("start") int start, @RequestParam("limit") int limit,
			@RequestParam("instId") String instId, @RequestParam("taskId") String taskId) {
		// Returns one page of users along with the total count, so a paged grid can show its page
		// controls.
		List<Map<String, Object>> userList = (List)reportStatusService.getUserByPage(start, limit, instId, taskId);
		int count = reportStatusService.getCount(instId, taskId);
		HashMap<String, Object> resMap = new HashMap<String, Object>();
		resMap.put("users", userList);
		resMap.put("total", count);
		return resMap;
	}

	@ResponseBody
	@RequestMapping(value = "getUsersForOneKey.ajax", params = "f=*.R0108")
	public HashMap<String, Object> getUsersForOneKey(@RequestParam("instIds") String[] instIds,
			@RequestParam("taskId") String taskId) {
		// Fetches the users of all the given institutions at once, for the one-key reminder, and
		// wraps them under "users".
		List<Map<String, Object>> userList = reportStatusService.getUsersForOneKey(instIds, taskId);
		HashMap<String, Object> resMap = new HashMap<String, Object>();
		resMap.put("users", userList);
		return resMap;
	}
}
