/*
 * Builds the data behind the to-do page. Report rows for the current user are loaded once and
 * trimmed by deleteAuditSelfEd. getReportByType then drains them tab by tab, removing each matched
 * row from the shared list, so a report lands in at most one tab. initModel turns each tab's rows
 * into a grid script rendered from the /vm/pub/toTasksGrid.js template. Rows in statuses that
 * follow the user's last tab in the INPUT→OVER sequence are gathered into a final "已完成" tab. The
 * remaining methods hand their paging bounds and parameter maps straight to TaskInstanceMapper.
 */
package jes.ioc.s.beehive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.ioc.dao.beehive.TaskInstanceMapper;
import jes.pub.entity.MenuDefine;
import jes.pub.model.MyTasksServiceModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务管理
 */
@Service
public class MyTasksService implements MyTasksServiceModel {
	@Autowired
	private TaskInstanceMapper taskInstanceMapper;
	@Autowired
	private DictionaryMapper dictionaryMapper;
	@Autowired
	private AuthorityService authorityService;
	@Autowired
	private InstMapper instMapper;

	/**
	 * 各报表状态标识
	 */
	static public Map<String, String> statusContext;

	static {
		statusContext = null;
		// LinkedHashMap keeps the codes in insertion order (ETL through FINISH), and the
		// unmodifiable wrapper stops callers from changing the shared static map.
		LinkedHashMap<String, String> statusMap = new LinkedHashMap<String, String>();
		statusMap.put("ETL", "正在ETL处理");
		statusMap.put("INIT", "初始化数据过程中");
		statusMap.put("READY", "准备");
		statusMap.put("READIED", "填报准备完成");
		statusMap.put("INPUT", "填报");
		statusMap.put("LOCK", "锁定");
		statusMap.put("FINISH", "完成");
		statusContext = Collections.unmodifiableMap(statusMap);
	}

	/**
	 * Fills the grid settings map for one tab and stores the merged template output under
	 * "gridMap" in the given model, which is also returned. tab must carry a numeric "pageSize"
	 * string, because Integer.valueOf throws on anything else.
	 */
	private Map<String, Object> initModel(Map<String, String> tab,
			List<Map<String, String>> data, Map<String, Object> model) {
		// 绑定数据
		Map<String, Object> gridModel = new HashMap<String, Object>();
		Map<String, Object> json = new HashMap<String, Object>();
		int count = 0;
		if ((data != null) && data.size() > 0) {
			count = data.size();
		}
		// Only the first page is embedded, while total keeps the full count. For example, pageSize
		// "10" with 25 rows puts rows 0–9 in datas and 25 in total.
		if (count > Integer.valueOf(tab.get("pageSize"))) {
			json.put("datas", data.subList(0,
					Integer.valueOf(tab.get("pageSize"))));
			json.put("total", count);
		} else if (count > 0) {
			json.put("datas", data);
			json.put("total", count);
		} else  {
			json.put("datas", data);
			json.put("total", 0);
			gridModel.put("hidden", true);
		}
		gridModel.put("count", count);
		gridModel.put("result", json);
		List<String> fields = new ArrayList<String>();
		fields.add("TASK_TEMPLATE_ID");
		fields.add("SS_ID");
		fields.add("REPORT_ID");
		fields.add("REPORT_NAME");
		fields.add("DATA_DATE");
		fields.add("INPUT_STATUS");
		fields.add("BANK_ID");
		fields.add("INPUT_STATUS_NAME");
		fields.add("VERIFY_STATUS");
		fields.add("VERIFY_STATUS_NAME");
		fields.add("TOTAL_VERIFT_STATUS");
		fields.add("TOTAL_VERIFT_STATUS_NAME");
		fields.add("WARNING_STATUS");
		fields.add("WARNING_STATUS_NAME");
		fields.add("LAST_WF_OPER");
		fields.add("SYS_AUD_DEADLINE");
		fields.add("SYS_REP_DEADLINE");
		fields.add("INNER_LAST_DATE");
		
		// Per-subsystem config key "<SS_ID>.SHOW_PAGEING_BUTTON", default "N", decides autoLoad.
		boolean autoLoad =StringUtil
		.isY(JesConfig.getConfigValue(tab.get("SS_ID")
				+ ".SHOW_PAGEING_BUTTON", "N"));
		gridModel.put("autoLoad",autoLoad);

		gridModel.put("text", tab.get("keyDesc"));
		gridModel.put("fields", fields);
		gridModel.put("paging", "Y");
		List<Object> columns = new ArrayList<>();

		//待办业报表 的操作菜单
		if (StringUtils.isNotEmpty(tab.get("valueEx"))) {
			// Only the INPUT tab gets the edit icon; every other to-do tab opens read-only with
			// the look icon.
			String actionIcon = "INPUT".equals(tab.get("value")) ? "edit-icon"
					: "look-icon";
			gridModel.put("url", "getMyReportsByStatus.ajax?f=*.R0109");

			gridModel.put("params", new EasyMap()
					.putValue("ssId", tab.get("SS_ID"))
					.putValue("inputStatus", tab.get("value")));

			// The handler is JavaScript source assembled as a string. valueEx is spliced in as the
			// base URL, and the row's ids, status name and data date are appended as query
			// parameters before me.viewDataFill is called with the tab's keyDesc.
			columns.add(new EasyMap()
					.putValue("text", "操作")
					.putValue("flex", 2)
					.putValue("dataIndex", "")
					.putValue("iconCls", actionIcon)
					.putValue("xtype", "actioncolumn")
					.putValue("align", "center")
					.putValue(
							"handler",
							"function(view, rowIndex, colIndex, item, e, record, row, editable){ "
									+ "var taskTemplateId = record.get('TASK_TEMPLATE_ID'); "
									+ "var ssId = record.get('SS_ID'); "
									+ "var dataDate = record.get('DATA_DATE'); "
									+ "var reportId = record.get('REPORT_ID'); "
									+ "var bankId = record.get('BANK_ID'); "
									+ "editable = editable || 'Y'; "
									+ " var reportStatus = record.get('INPUT_STATUS_NAME');"
									+ "  var url='"
									+ tab.get("valueEx")
									+ "&ssId='+ssId+'&taskTemplateId='+taskTemplateId+'&editable='+editable+'&bankId='+bankId+'&reportId='+reportId+'"
									+ "&reportStatus='+reportStatus+'&dataDate='+dataDate; "
									+ " me.viewDataFill('#main_report_Tasks','"
									+ tab.get("keyDesc") + "',ssId,url,'"
									+ actionIcon + "'); " + "}"));

		}else{
			gridModel.put("url", "getMyEndReportsByStatus.ajax?f=*.R0109");

			gridModel.put("params", new EasyMap()
					.putValue("ssId", tab.get("SS_ID"))
					.putValue("f.s.INPUT_STATUS:in", tab.get("value"))
					.putValue("stepId", tab.get("stepId")));
		}

		columns.add(new EasyMap().putValue("text", "报表ID").putValue("flex", 3)
				.putValue("dataIndex", "REPORT_ID").putValue("align", "left"));

		columns.add(new EasyMap().putValue("text", "报表名称").putValue("flex", 8)
				.putValue("dataIndex", "REPORT_NAME").putValue("align", "left"));

		columns.add(new EasyMap().putValue("text", "数据日期").putValue("flex", 3)
				.putValue("dataIndex", "DATA_DATE").putValue("align", "left"));

		// The renderer compares the cell text with the current time formatted 'Y-m-d H:i' as plain
		// strings. It only flags overdue dates correctly when values use that same format; overdue
		// cells are wrapped in orange here, red for 监管报送 and firebrick for 监管审核.
		columns.add(new EasyMap().putValue("text", "行内报送").putValue("flex", 4)
				.putValue("dataIndex", "INNER_LAST_DATE").putValue("align", "left")
				.putValue("renderer", "function(value,cellmeta,record,rowIndex,columnIndex,store){var time=Ext.Date.format(new Date(),'Y-m-d H:i');if(value<time){return \"<font color=orange><i class='ion-android-alert'></i>\"+value+\"</font>\"} return value;}"));

		columns.add(new EasyMap().putValue("text", "监管报送").putValue("flex", 4)
				.putValue("dataIndex", "SYS_REP_DEADLINE").putValue("align", "left")
				.putValue("renderer", "function(value,cellmeta,record,rowIndex,columnIndex,store){var time=Ext.Date.format(new Date(),'Y-m-d H:i');if(value<time){return \"<font color=red><i class='ion-android-alert'></i>\"+value+\"</font>\"} return value;}"));

		columns.add(new EasyMap().putValue("text", "监管审核").putValue("flex", 4)
				.putValue("dataIndex", "SYS_AUD_DEADLINE").putValue("align", "left")
				.putValue("renderer", "function(value,cellmeta,record,rowIndex,columnIndex,store){var time=Ext.Date.format(new Date(),'Y-m-d H:i');if(value<time){return \"<font color=firebrick><i class='ion-android-alert'></i>\"+value+\"</font>\"} return value;}"));
		
		columns.add(new EasyMap().putValue("text", "报表状态").putValue("flex", 3)
				.putValue("dataIndex", "INPUT_STATUS_NAME")
				.putValue("align", "left"));

		columns.add(new EasyMap().putValue("text", "校验状态").putValue("flex", 3)
				.putValue("dataIndex", "VERIFY_STATUS_NAME")
				.putValue("align", "left"));

		columns.add(new EasyMap().putValue("text", "总分校验状态")
				.putValue("flex", 3).putValue("dataIndex", "TOTAL_VERIFT_STATUS_NAME")
				.putValue("align", "left"));

		columns.add(new EasyMap().putValue("text", "预警状态").putValue("flex", 3)
				.putValue("dataIndex", "WARNING_STATUS_NAME")
				.putValue("align", "left"));

		gridModel.put("columns", columns);
		// The template is merged with gridModel, so every key set above (fields, columns, url,
		// params, autoLoad, hidden) is available to toTasksGrid.js.
		model.put("gridMap", TextTemplateUtil.mergingByClassPath(
				"/vm/pub/toTasksGrid.js", gridModel));

		return model;
	}

	@Override
	public List<Map<String, String>> getMyTasksList(Map<String, String> params) {
		return taskInstanceMapper.selectMyTasksList(params);
	}

	@Override
	public List<Map<String, String>> getMyTasksListByStatus(
			Map<String, String> params) {
		return taskInstanceMapper.selectMyTasksListByStatus(params);
	}

	@Override
	public List<Map<String, String>> getMyReportsByStatus(int start, int limit,
			Map<String, String> params) {
		// MyBatis RowBounds(start, limit) supplies the offset and row limit for this query.
		return taskInstanceMapper.selectMyReportsByStatus(new RowBounds(start,
				limit), params);
	}

	/**
	 * 查询条数
	 * @param start
	 * @param limit
	 * @param params
	 * @return
	 */
	@Override
	public int getMyReportsByStatusCount(int start, int limit,
			Map<String, String> params) {
		// The count query receives the same RowBounds as the list query, so both calls take
		// matching arguments.
		return taskInstanceMapper.selectMyReportsByStatusCount(new RowBounds(start,
				limit), params);
	}

	@Override
	public List<Map<String, String>> getReportStatusListByTask(
			Map<String, String> params) {
		return taskInstanceMapper.selectReportStatusListByTask(params);
	}

	/**
	 * 待办页面各tab页的表格内容，按用户有权限的待办菜单分类展示报表
	 */
	public List<Map<String, Object>> getMyTasksContent(
			Map<String, String> params) {
		/* 存待办页中 展示的 tab页的表名 和其父级的编号 */
		List<Map<String, Object>> content = new ArrayList<Map<String, Object>>();
		String ssId = params.get("ssId");
		String pageSize = params.get("pageSize");
		String userId = params.get("userId");
		// The caller's params map is changed in place: bankId, DataDates and, later, the
		// completed-tab filters are added to it.
		params.put("bankId", params.get("instId"));
		// 取出需要分类的报表
		Map<String, Map<String, String>> tabMap = new HashMap<String, Map<String, String>>();
		// DataDates holds two quoted dates from DateUtil, joined by a comma, ready for an SQL IN
		// list. The completed tab later strips the quotes for its own filter.
		List<Map<String, String>> reports;
		/* 查询的sql语句 */
		params.put(
				"DataDates",
				"'" + DateUtil.getOffsetDay(1) + "','"
						+ DateUtil.getLastMonthDay() + "'");
		// 查询所有报表信息
		reports = taskInstanceMapper.selectMyReportsByDataDate(params);
		// 获取待办的menu
		Map<String, Map<String, String>> dicts = DictionaryService.getInstance()
				.getDictMapFromCache(ssId + "_MYTASKS_MENU");// 所有待办菜单

		// 取会话中Menu的缓存
		String cacheKey = "MENU_CACHE" + "\t" + ssId;
		// Session-scoped menu cache keyed by "MENU_CACHE", a tab and the subsystem id. When it is
		// present it wins over the authority lookup below.
		List<MenuDefine> menus = (List<MenuDefine>) LoginManager.getLogin()
				.getAttribute(cacheKey);
		// 没有缓存
		if (null == menus) {
			// 如果当前用户为管理员,那么它可以得到所有菜单
			if (LoginManager.getLogin().getUser().isRealAdmin()) {
				// An admin with no cached menus gets every to-do menu. tabMap is keyed by each
				// dictionary entry's "value", so two entries with the same value leave only the
				// last one.
				for (String key : dicts.keySet()) {
					Map<String, String> men = dicts.get(key);
					tabMap.put(men.get("value"), men);
				}
			} else {
				// 获取用户权限菜单
				Set<String> auth = authorityService.getAllResImpIdByUserId(
						ssId, "MENU", userId);
				// 循环所有的待办菜单,符合权限的加到展示的tab

				for (String key : dicts.keySet()) {
					// The authority set holds menu ids, matched against the dictionary keys.
					if (auth.contains(key)) {
						Map<String, String> men = dicts.get(key);
						tabMap.put(men.get("value"), men);
					}
				}
			}
		} else {
			// Cached menus are matched on menu id against the dictionary keys, so only menus that
			// are also to-do entries become tabs.
			for (MenuDefine menu : menus) {
				if (dicts.containsKey(menu.getMenuId())) {
					Map<String, String> men = dicts.get(menu.getMenuId());
					tabMap.put(men.get("value"), men);
				}
			}
		}
		// Runs before rows are split into tabs, so removed rows reach neither a tab nor the
		// completed list. Whether an AUDIT_SELF_ED tab exists decides which filter applies.
		deleteAuditSelfEd(reports, tabMap.containsKey("AUDIT_SELF_ED"));

		StringBuilder views = new StringBuilder();
		// tabMap is a HashMap, so the order of tabs in content follows hash order, not menu order.
		for(String key : tabMap.keySet()){
			Map<String, Object> model = new HashMap<String, Object>();
			Map<String, String> tab = tabMap.get(key);
			// Each call removes its matched rows from reports. Anything left over is what the
			// completed-tab step below can still pick up.
			List<Map<String, String>> datas = this.getReportByType(tab.get("value"),reports,"");
			tab.put("pageSize", pageSize);

			content.add(this.initModel(tab,
					datas, model));
			// views collects every tab value, comma-joined, and is sent as stepId for the
			// completed tab.
			views.append(tab.get("value") + ",");
		}
		if(views.length()>1) {
			views.deleteCharAt(views.length() - 1);
		}
		StringBuilder inputStatus = new StringBuilder();

		// Workflow order of report statuses, scanned from the end to find which statuses have no
		// tab of their own.
		List<String> status = new ArrayList<String>();
		status.add("INPUT");
		status.add("SUBMITED");
		status.add("REVIEWED");
		status.add("AUDIT_SELF_ED");

		status.add("OVER");

		Map<String,String> lastType = new HashMap<String,String>();
		// 从最后一个状态往前，收集用户没有对应tab的状态下的报表，归入"已完成"
		List<Map<String, String>> lrt = new ArrayList<>();
		// The scan walks back from OVER and stops at the last status the user has a tab for. With
		// tabs INPUT and SUBMITED, it collects OVER, AUDIT_SELF_ED and REVIEWED, then breaks at
		// SUBMITED, giving inputStatus "OVER,AUDIT_SELF_ED,REVIEWED".
		for(int i = status.size()-1;i>=0;i--){
			if(tabMap.containsKey(status.get(i))){
				lastType.clear();
				lastType.putAll(tabMap.get(status.get(i)));
				break;
			}
			// The non-blank finish argument labels these rows "已完成" and leaves INPUT rows out.
			lrt.addAll(getReportByType(status.get(i),reports,"已完成"));
			inputStatus.append(status.get(i) + ",");
		}
		if(inputStatus.length()>0) {
			inputStatus.deleteCharAt(inputStatus.length() - 1);
		}
		String showButton = JesConfig.getConfigValue(
				ssId + ".R1104_SHOW_COMPLATE_BUTTON", "Y");
		// The completed tab is added only when such rows exist and config
		// "<ssId>.R1104_SHOW_COMPLATE_BUTTON" (default "Y") allows it.
		if(lrt.size()>0 && StringUtil.isY(showButton)) {
			params.put("f.s.INPUT_STATUS:in", inputStatus.toString());
			// The date filter reuses DataDates with its quotes removed, for example 'a','b'
			// becomes a,b.
			params.put("f.i.DATA_DATE:in", params.get("DataDates").replace("'", ""));
			params.put("stepId", views.toString());

			Map<String, Object> model = new HashMap<String, Object>();
			Map<String, String> tab = new HashMap<String, String>();
			tab.put("pageSize", pageSize);
			tab.put("SS_ID", ssId);
			tab.put("value", inputStatus.toString().replace("'", ""));
			tab.put("stepId", views.toString());
			tab.put("keyDesc", "已完成");
			// The empty valueEx sends initModel down its completed-tab branch, which uses the
			// end-reports URL and the stepId parameter.
			tab.put("valueEx", "");
			content.add(this.initModel(tab,
					lrt, model));
		}
		return content;
	}

	/**
	 * Returns report counts per data date for the user's to-do statuses. The status IN list is
	 * built from the dictionary values of every *_MYTASKS_MENU entry the user holds a MENU
	 * authority on.
	 */
	public List<Map<String, Object>> getMyTaskTotalInfo(
			Map<String, String> params) {
        params.put("dates", "'"+DateUtil.getOffsetDay(1)+"','"+DateUtil.getLastMonthDay()+"'");
		List<String> types = JdbcSupportDAO.getJdbcTemplate().queryForList(
				"SELECT DISTINCT DICT_VALUE FROM jes_dictionary d " +
                    " JOIN jes_res_authority ra ON d.SS_ID = ra.SS_ID AND d.DICT_KEY = ra.RES_IMP_ID " +
                    "AND RES_ID = 'MENU' AND ra.USER_ID = ?" +
                    "WHERE d.DICT_TYPE LIKE '%_MYTASKS_MENU'" , String.class , params.get("userId"));
		// Builds a quoted IN list. For types [INPUT, LOCK], the loop gives 'INPUT','LOCK',' and
		// the delete below trims the trailing "','" to make 'INPUT','LOCK'. With no types the
		// result is just '' .
		StringBuilder status = new StringBuilder("'");
		String inpurRes = "";
		for(String t : types){
			status.append(t).append("','");
			if("INPUT".equals(t)){
				// When the user has the INPUT menu, an extra OR condition with MyBatis #{instId}
				// placeholders is passed as "inputRes". It covers reports for the user's
				// institution that have no status row for that bank yet.
				inpurRes = "OR (tb.BANK_ID = #{instId, jdbcType = VARCHAR} AND NOT exists(SELECT 1 FROM beehive_report_status s WHERE i.DATA_DATE = s.DATA_DATE AND tr.REPORT_ID = s.REPORT_ID " +
						"AND tb.BANK_ID = s.BANK_STEP AND s.BANK_ID = #{instId, jdbcType = VARCHAR}))";
			}
		}
		// 去掉末尾多余的 ','
		if(types.size()>0){
			status.delete(status.length()-3,status.length());
		}
		status.append( "'" );
		params.put("status",status.toString());
		params.put("inputRes",inpurRes);
		return taskInstanceMapper.selectMyReportCountByDataDate(params);
	}

	/**
	 * Removes, in place, rows whose status is AUDIT_SELF_ED or OVER and whose BANK_STEP differs
	 * from BANK_ID. It returns how many were removed, and reports must support Iterator.remove.
	 */
	public int deleteAuditSelfEd(List<Map<String, String>> reports, boolean hasSelf){
		int i=0;
		String instId = LoginManager.getLogin().getInstId();
		for(Iterator<Map<String, String>> it = reports.iterator();it.hasNext();) {
			Map<String, String> r = it.next();
			String inputStatus = (String)r.get("INPUT_STATUS");
			String bankStep = (String)r.get("BANK_STEP");
			String bankId = (String)r.get("BANK_ID");
			// With a self-audit tab, the rows dropped are those where the login institution is
			// BANK_ID, the filing bank. Without one, they are the rows where it is BANK_STEP, the
			// reviewing bank.
			if(hasSelf) {
				if ((StringUtils.equals("AUDIT_SELF_ED", inputStatus)
						|| StringUtils.equals("OVER", inputStatus))&&
						!StringUtils.equals(bankStep, bankId) &&
						StringUtils.equals(instId,bankId)) {
					//只有当前机构为 填报机构 且 不是最后一级时
					it.remove();
					i++;
				}
			}else{
				// 过滤掉审核机构的已完成或自审批
				if ((StringUtils.equals("AUDIT_SELF_ED", inputStatus)
						|| StringUtils.equals("OVER", inputStatus))&&
						!StringUtils.equals(bankStep, bankId) &&
						StringUtils.equals(instId,bankStep)) {
					it.remove();
					i++;
				}
			}
		}
		return i;
	}

	/**
	 * 取出指定状态的报表，并从原列表中移除
	 * @param rp
	 * @param reports
	 * @param finish
	 * @return
	 */
	public List<Map<String, String>> getReportByType(String rp,
			List<Map<String, String>> reports,String finish) {
		// Each row whose status equals rp is copied into a new map with the name fields added,
		// then removed from reports. The returned copies are separate from the rows left behind.
		String instId = LoginManager.getLogin().getInstId();
		Iterator<Map<String, String>> it = reports.iterator();
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		while (it.hasNext()) {
			Map<String, String> data = it.next();
			String iS = (String) data.get("INPUT_STATUS");
			// A blank INPUT_STATUS counts as INPUT for matching.
			if(StringUtil.isNullValue(iS)){
				iS = "INPUT";
			}
			// A null rp takes the first row's status, so that status is the only one matched for
			// the rest of the call.
			if(rp == null){
				rp = iS;
			}
			if (StringUtils.equals(rp, iS)) {
				Map<String, String> singleMap = new HashMap<String, String>();
				singleMap.putAll(data);
				singleMap.put("TASK_TEMPLATE_ID", data.get("TASK_TEMPLATE_ID"));
				singleMap.put("TASK_TEMPLATE_NAME",
						data.get("TASK_TEMPLATE_NAME"));
				singleMap.put("DATA_DATE", data.get("DATA_DATE"));
				// IS_MY_INST is "Y" when the row's BANK_ID is the login institution.
				if (instId.equals(data.get("BANK_ID"))) {
					singleMap.put("IS_MY_INST", "Y");
				} else {
					singleMap.put("IS_MY_INST", "N");
				}
				if(StringUtils.isNotBlank(finish)){
					if("INPUT".equalsIgnoreCase(iS)){
						// In finish mode INPUT rows are skipped before it.remove, so they stay in
						// reports and are not returned.
						continue;
					}
					singleMap.put("INPUT_STATUS_NAME", "已完成");
				}else {
					// Outside finish mode the display name comes from
					// ReportStatusService.statusContext keyed by the raw INPUT_STATUS. A blank
					// status was only treated as INPUT for matching, so the lookup uses the
					// original value.
					singleMap.put("INPUT_STATUS_NAME",
							ReportStatusService.statusContext.get(singleMap
									.get("INPUT_STATUS")));
				}
				singleMap.put("VERIFY_STATUS_NAME",
						ReportStatusService.verifyStatusContext
								.get(singleMap.get("VERIFY_STATUS")));
				singleMap.put("TOTAL_VERIFT_STATUS_NAME",
						ReportStatusService.verifyStatusContext.get(singleMap
								.get("TOTAL_VERIFT_STATUS")));
				singleMap.put("WARNING_STATUS_NAME",
						ReportStatusService.verifyStatusContext.get(singleMap
								.get("WARNING_STATUS")));

				result.add(singleMap);
				it.remove();
			}
		}
		return result;
	}

	@Override
	public List<Map<String, String>> getReportListByStatus(
			Map<String, String> params) {
		return taskInstanceMapper.selectReportStatusListByTask(params);
	}

	@Override
	public int selectEndReportsByInputStatusCount(int offset, int limit, Map<String, String> params) {
		// The offset and limit go to MyBatis as RowBounds for both the count and the list query of
		// completed reports.
		return taskInstanceMapper.selectEndReportsByInputStatusCount(new RowBounds(offset,
				limit), params);
	}

	@Override
	public List<Map<String, String>> selectEndReportsByInputStatus(int offset, int limit, Map<String, String> params) {
		return taskInstanceMapper.selectEndReportsByInputStatus(new RowBounds(offset,
				limit), params);
	}
}
