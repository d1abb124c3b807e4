/*
 * Builds the user's task dashboard and serves its ajax tables. viewPage puts the logged-in user
 * and institution into the request parameters. It then lets getMyTasksList and
 * getMyTasksListByStatus fill one result map with counts and JSON lists, and merges that map into
 * a JavaScript template returned as page content. The ajax endpoints set the same login values,
 * query MyTasksService, and add display names for status codes from the service status maps before
 * returning the rows. Every handler writes into the incoming parameter map, and the service
 * queries read those added entries.
 */
package jes.ioc.web.c.beehive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.beehive.MyTasksService;
import jes.ioc.s.beehive.ReportStatusService;
import jes.pub.entity.Inst;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**报表填报用户行为Controller类
 *
 */
@Controller
public class MyTasksController {
	
	@Autowired
	private MyTasksService myTasksService;
	
	@Autowired
	private ReportStatusService reportStatusService;
	
	@Autowired
	private InstMapper instMapper;
	
	/**获取用户待办所需的数据,页面展示直接用
	 * @param model 可用于js展示
	 * @return
	 */
	@RequestMapping(value="myTasks.do",params={"f=*.R0109"})
	public String viewPage(ModelMap model,@RequestParam Map<String,String> params){
		// Template variables; both helper methods write their keys into this same map.
		Map<String,Object> result=new HashMap<String, Object>();
		String userId = LoginManager.getLogin().getUserId();
		String instId = LoginManager.getLogin().getInstId();
		// Overwrites any userId or instId the client sent with the values of the current login.
		params.put("userId", userId);
		params.put("instId", instId);
		getMyTasksList(result, params);					//待办总数
		getMyTasksListByStatus(result, params);			//待办状态（录入，审核、复核）
		result.put("ssId", params.get("ssId"));
		result.put("instId", instId);
		// instName is left out entirely when the login has no institution; any lookup failure,
		// such as an id missing from the cache, gives the generic label.
		if(!StringUtil.isEmpty(LoginManager.getLogin().getInstId())){
			try{
				result.put("instName", ((Inst) Login.getCachedBank(instMapper).get(instId)).getInstName());  //机构名称
			}catch (Exception e) {
				result.put("instName","所属机构");
			}
		}
		result.put("userId", userId);
		// The merged script is handed to the "nojsp" view as the model attribute content.
		model.put("content",TextTemplateUtil.mergingByClassPath("jes/beehive/vm/myTasks.js", result));
		return "nojsp";
	}
	
	/**待办的任务总数
	 * @param params 查询条件
	 * @return
	 */
	private void getMyTasksList(Map<String, Object> result,Map<String, String> params){
		//获取待办的任务总数
		List<Map<String, String>> myTasksList = myTasksService.getMyTasksList(params);
		// Rows are changed in place before being serialised to JSON, so the added name fields
		// reach the page.
		for (Map<String, String> map : myTasksList) {
			//			{INNER_DEADLINE_DATE=2015-02-28 24:00, DATA_DATE_NAME=2月, IS_SEND=N, TASK_FREQUENCE=MONTHLY, 
			//			TASK_TEMPLATE_ID=PPP, INNER_DEADLINE=0-24:00, TASK_FREQUENCE_NAME=月报, 
			//			TASK_TEMPLATE_NAME=公布存款PPP报表, TASK_STATUS=2, TASK_STATUS_NAME=已录入, DATA_DATE=2015-02}
			map.put("TASK_STATUS_NAME", MyTasksService.statusContext.get(map.get("TASK_STATUS")));
			map.put("TASK_FREQUENCE_NAME", FrequenceType.getTypeByString(map.get("TASK_FREQUENCE")).getCnName());
			if(!StringUtil.isEmpty(map.get("INNER_DEADLINE"))){
				String[] split=map.get("INNER_DEADLINE").split("-");
				// INNER_DEADLINE must contain "-", or split[1] throws. The part before it is
				// negated and passed to getOffsetDay with DATA_DATE, and the part after it is
				// appended as the time; for example, "3-18:00" passes -3 and appends " 18:00".
				map.put("INNER_DEADLINE_DATE", DateUtil.getOffsetDay(-Integer.parseInt(split[0]), map.get("DATA_DATE"))+" "+split[1]);
			}else{
				map.put("INNER_DEADLINE_DATE","");
			}
		}
		result.put("myTasksCount", myTasksList.size());	//待办的总数
		result.put("myTasksList", StringUtil.jsonFromObject(myTasksList));	//待办的数据
	}
	
	/**根据待办任务进行分组，分为待录入、待复核、待审核（逐级）
	 * @param result
	 * @param params
	 */
	private void getMyTasksListByStatus(Map<String, Object> result,Map<String, String> params){
		// Each row is reduced to template id, name, date and ownership flags before it is sent to
		// the page.
		List<Map<String, String>> totalReportList=null;
		// 定义4中状态List用于存放前台显示的待办数据
		List<Map<String, String>> inputList = new ArrayList<Map<String, String>>();							//待录入
		List<Map<String, String>> reviewList = new ArrayList<Map<String, String>>();						//待复核
		List<Map<String, String>> auditSelfList = new ArrayList<Map<String, String>>();						//待自备案审核
		List<Map<String, String>> auditSupList = new ArrayList<Map<String, String>>();						//待上级审核
		String userId = LoginManager.getLogin().getUserId();
		String instId = LoginManager.getLogin().getInstId();
		totalReportList = myTasksService.getMyTasksListByStatus(params);
		// Rows are routed by INPUT_STATUS: INPUT to input, SUBMITED to review, REVIEWED to self
		// audit, and AUDIT_SELF_ED to superior audit. Any other status is dropped. Each kept row
		// gets a Y/N flag for whether the current user owns that step.
		for (Map<String, String> map : totalReportList) {
			Map<String, String> newMap = new HashMap<String, String>();
			newMap.put("TASK_TEMPLATE_ID", map.get("TASK_TEMPLATE_ID"));
			newMap.put("TASK_TEMPLATE_NAME", map.get("TASK_TEMPLATE_NAME"));
			newMap.put("DATA_DATE", map.get("DATA_DATE"));
			// instId is dereferenced here, so the login must carry an institution id.
			if(instId.equals(map.get("BANK_ID"))){
				newMap.put("IS_MY_INST", "Y");
			}else{
				newMap.put("IS_MY_INST", "N");
			}
			if("INPUT".equals(map.get("INPUT_STATUS"))){
				if(userId.equals(map.get("INPUT_OWNER"))){
					newMap.put("IS_INPUT_OWNER", "Y");
				}else{
					newMap.put("IS_INPUT_OWNER", "N");
				}
				inputList.add(newMap);
			}else if("SUBMITED".equals(map.get("INPUT_STATUS"))){
				if(userId.equals(map.get("REVIEW_OWNER"))){
					newMap.put("IS_REVIEW_OWNER", "Y");
				}else{
					newMap.put("IS_REVIEW_OWNER", "N");
				}
				reviewList.add(newMap);
			}else if("REVIEWED".equals(map.get("INPUT_STATUS"))){
				if(userId.equals(map.get("AUDIT_SELF_OWNER"))){
					newMap.put("IS_AUDIT_SELF_OWNER", "Y");
				}else{
					newMap.put("IS_AUDIT_SELF_OWNER", "N");
				}
				auditSelfList.add(newMap);
			}else if("AUDIT_SELF_ED".equals(map.get("INPUT_STATUS"))){
				if(userId.equals(map.get("AUDIT_SUP_OWNER"))){
					newMap.put("IS_AUDIT_SUP_OWNER", "Y");
				}else{
					newMap.put("IS_AUDIT_SUP_OWNER", "N");
				}
				auditSupList.add(newMap);
			}
		}
		// All four count/list pairs are always set, with 0 and an empty JSON list when a group has
		// no rows, so the template can read every key.
		result.put("inputTasksCount", inputList.size());
		result.put("inputTasksList", StringUtil.jsonFromObject(inputList));
		result.put("reviewTasksCount", reviewList.size());
		result.put("reviewTasksList", StringUtil.jsonFromObject(reviewList));
		result.put("auditSelfTasksCount", auditSelfList.size());
		result.put("auditSelfTasksList", StringUtil.jsonFromObject(auditSelfList));
		result.put("auditSupTasksCount", auditSupList.size());
		result.put("auditSupTasksList", StringUtil.jsonFromObject(auditSupList));
	}
	
	
	
	/**点击待办，获取料源的数据
	 * @param params
	 * @return
	 */
	@RequestMapping(value="getReportStatusListByTask.ajax",params="f=*.R0109")
	@ResponseBody
	public List<Map<String, String>> getReportStatusListByTask(@RequestParam Map<String,String> params){
		//获取用户ID、机构ID，用于过滤该用户下的待办
		params.put("userId", LoginManager.getLogin().getUserId());
		params.put("instId", LoginManager.getLogin().getInstId());
		
		// The service sees the login user and institution added above.
		List<Map<String, String>> data = myTasksService.getReportStatusListByTask(params);
		
		for (Map<String, String> map : data) {
			// A status code missing from a context map gives a null display name.
			map.put("INPUT_STATUS_NAME", ReportStatusService.statusContext.get(map.get("INPUT_STATUS")));
			map.put("VERIFY_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("VERIFY_STATUS")));
			map.put("TOTAL_VERIFT_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("TOTAL_VERIFT_STATUS")));
			map.put("WARNING_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("WARNING_STATUS")));
		}
		
		return data;
	}
	
	/**获取待办数据的具体信息，即表格展示直接使用
	 * @return
	 */
	@RequestMapping(value="getMyReportsByStatus.ajax",params="f=*.R0109")
	@ResponseBody
	public HashMap<String,Object> getMyReportsByStatus(@RequestParam("start") int start,
			@RequestParam("limit") int limit,@RequestParam Map<String,String> params){
		//根据待办状态进行查询
		params.put("userId", LoginManager.getLogin().getUserId());
		params.put("instId", LoginManager.getLogin().getInstId());
		// Adds a parameter whose key and value are both the status; for example,
		// inputStatus=SUBMITED adds SUBMITED=SUBMITED for the query to test.
		params.put(params.get("inputStatus"), params.get("inputStatus"));
		
		HashMap<String,Object> result=new HashMap<String, Object>();
		String queryData = params.get("queryData");
		// Only queryData "Y" adds DataDates: the two DateUtil dates, each quoted and comma-joined
		// into the form 'A','B'.
		if(StringUtil.isNotEmpty(queryData)&&"Y".equals(queryData)){
			params.put("DataDates","'"+DateUtil.getOffsetDay(1)+"','"+DateUtil.getLastMonthDay()+"'");
		}
		
		List<Map<String, String>> myReportList = myTasksService.getMyReportsByStatus(start, limit, params);
		// The count query gets the same parameters, so total reflects the same filters as the page
		// of rows.
		int count = myTasksService.getMyReportsByStatusCount(start, limit, params);
		
		for (Map<String, String> map : myReportList) {
			// Same status-to-name mapping as getReportStatusListByTask, applied to the current
			// page of rows.
			map.put("INPUT_STATUS_NAME", ReportStatusService.statusContext.get(map.get("INPUT_STATUS")));
			map.put("VERIFY_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("VERIFY_STATUS")));
			map.put("TOTAL_VERIFT_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("TOTAL_VERIFT_STATUS")));
			map.put("WARNING_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("WARNING_STATUS")));
		}
		
// map 存放查询结果:(list,count)		list:报表数据			count:查询结果总数
		result.put("datas", myReportList);
		result.put("total", count);
		return result; 
	}
	
	/** 根据待办状态值查询已办数据
	 * @return
	 */
	@RequestMapping(value="getMyEndReportsByStatus.ajax", params = "f=*.R0109")
	@ResponseBody
	public HashMap<String,Object> getMyEndReportsByStatus(@RequestParam("start") int start,
			@RequestParam("limit") int limit,@RequestParam Map<String,String> params){
		HashMap<String, Object> result=new HashMap<String, Object>();
		params.put("userId", LoginManager.getLogin().getUserId());		//设置用户编号
		params.put("instId", LoginManager.getLogin().getInstId());		//设置机构编号
		// bankId is also forced to the login institution for the finished-task query.
		params.put("bankId", LoginManager.getLogin().getInstId());
		String queryData = params.get("queryData");
		if(StringUtil.isNotEmpty(queryData)&&"Y".equals(queryData)){
			String dataDates="'"+DateUtil.getOffsetDay(1)+"','"+DateUtil.getLastMonthDay()+"'";
			params.put("DataDates",dataDates);
			// The same two dates are stored again without quotes, as "A,B", under the
			// f.i.DATA_DATE:in key.
			params.put("f.i.DATA_DATE:in",dataDates.replace("'",""));
		}
		List<Map<String, String>> myEndReportList = myTasksService.selectEndReportsByInputStatus(start, limit, params);
		
		//判断如果 inputStep  为子公司录入，审核（自下属机构复核 AUDIT_SELF_ED） 时，去除本人复核的报表
		String stepId = params.get("stepId");
		// stepId is required here, since contains is called on it. The value returned by
		// deleteAuditSelfEd is subtracted from the database total below.
		int count = myTasksService.deleteAuditSelfEd(myEndReportList, stepId.contains("AUDIT_SELF_ED"));
		int totalCount = myTasksService.selectEndReportsByInputStatusCount(start, limit, params);
		
		for (Map<String, String> map : myEndReportList) {
			map.put("INPUT_STATUS_NAME", "已完成");		//在页面以“已完成”展现
			map.put("VERIFY_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("VERIFY_STATUS")));
			map.put("TOTAL_VERIFT_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("TOTAL_VERIFT_STATUS")));
			map.put("WARNING_STATUS_NAME", ReportStatusService.verifyStatusContext.get(map.get("WARNING_STATUS")));
		}
		
		result.put("datas", myEndReportList);
		// Example: totalCount 25 and count 3 report a total of 22.
		result.put("total", totalCount-count);
		
		
		return result;
		
	}
	
}
