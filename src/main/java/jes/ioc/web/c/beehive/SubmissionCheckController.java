/*
 * Builds the submission-check configuration script and the late/forgotten submission statistics as
 * institution trees, and saves the people assigned to each institution. The configuration path
 * reads template-bank rows through the task manager service and the cached institution map, then
 * merges them with the template's review flags into a classpath script template. The statistics
 * path joins report-status rows to the current user's task instance rows on one composite key,
 * sorts each instance per bank into late or forgotten lists, and keeps only institutions the user
 * holds authority over. The two save endpoints write through the template-bank mapper and report
 * failure as false.
 */
package jes.ioc.web.c.beehive;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.beehive.entity.TaskTemplate;
import jes.beehive.entity.TaskTemplateBanks;
import jes.beehive.entity.TaskTemplateKey;
import jes.ioc.dao.beehive.ReportStatusMapper;
import jes.ioc.dao.beehive.TaskInstanceBanksMapper;
import jes.ioc.dao.beehive.TaskInstanceMapper;
import jes.ioc.dao.beehive.TaskInstanceReportsMapper;
import jes.ioc.dao.beehive.TaskTemplateBanksMapper;
import jes.ioc.dao.beehive.TaskTemplateReportMapper;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.entity.Inst;
import jes.pub.model.TreeGridNodeModel;
import jes.pub.model.TreeModel;
import jes.pub.runtime.DBType;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.MapUtil;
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
 * 报送核查
 *
 */
@Controller
public class SubmissionCheckController {
	private static final Logger logger=Logger.getLogger(SubmissionCheckController.class);
	
	@Autowired private TaskManagerService taskManagerService;
	@Autowired private InstMapper instMapper;
	@Autowired private AuthorityService authorityService;
	@Autowired private TaskInstanceMapper taskInstanceMapper;
	@Autowired private TaskTemplateBanksMapper taskTemplateBanksMapper;
	@Autowired private TaskInstanceBanksMapper taskInstanceBanksMapper;
	@Autowired private TaskTemplateReportMapper taskTemplateReportMapper;
	@Autowired private TaskInstanceReportsMapper taskInstanceReportsMapper;
	@Autowired private ReportStatusMapper reportStatusMapper;
	/**
	 * 获取报送核查配置页面
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value="submissionCheckConfigPage.do",params="f=*.R0102")
	@ResponseBody
	public String submissionCheckConfigPage(@RequestParam("ssId")String ssId,@RequestParam("tempId")String tempId,@RequestParam("summaryTypeId")String summaryTypeId){
		Map map=new HashMap();
		map.put("ssId", ssId);
		map.put("summaryTypeId", summaryTypeId);
		map.put("taskTemplateId", tempId);
		// roleList comes from the template-bank mapper for the subsystem, while the tree below is
		// built from the task manager service rows for the summary type, template and subsystem.
		map.put("roleList", taskTemplateBanksMapper.getRoleBySsId(ssId));
		TreeModel tree=this.getInstTreeData(summaryTypeId, tempId,ssId);
		map.put("treeStoreData", tree);
		// treeLevel is read from the same tree object that is stored under treeStoreData, so the
		// depth always matches the tree sent to the script.
		map.put("treeLevel", tree.maxLevel());
		// The three flags below hold the negation of the template setting: a value of "Y" gives
		// false, and any other value, including null, gives true.
		TaskTemplate t=this.taskManagerService.selectByPrimaryKey(new TaskTemplateKey(ssId, tempId));
		// 复核是否需要进行核查，是否需要校核完成后才能上报
		map.put("review", !"Y".equals(t.getNeedReview()));
		// 自己是否需要核查，是否需要校核完成后才能上报
		map.put("self", !"Y".equals(t.getNeedAuditSelf()));
		// 上级是否需要核查，是否需要校核完成后才能上报
		map.put("sup", !"Y".equals(t.getNeedAuditSup()));
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/submissionCheck/submissionCheckConfig.js", map);
	}
	
	/**
	 * 刷新机构树数据
	 * @param summaryTypeId
	 * @param taskTemplateId
	 * @param ssId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="refreshInstTreeData.ajax",params="f=*.R0102")
	public  TreeModel refreshInstTreeData(@RequestParam("summaryTypeId")String summaryTypeId,@RequestParam("taskTemplateId")String taskTemplateId,
            @RequestParam("ssId")String ssId){
		return this.getInstTreeData(summaryTypeId, taskTemplateId, ssId);
	}
	
	/**
	 * Each row becomes one tree-grid node for an institution, with C1 holding the offset and C2 to
	 * C5 holding the input, review, self-audit and superior-audit owners.
	 */
	private TreeModel getInstTreeData(String summaryTypeId,String taskTemplateId,String ssId){
		List l=taskManagerService.getTaskTempalteBanks(summaryTypeId, taskTemplateId,ssId);
		TreeModel tree=new TreeModel();
		Map<String, Inst> instMap=Login.getCachedBank(instMapper);
		TreeGridNodeModel innode=null;
		String id;
		String parentInstId;
		for(Iterator<Map> it=l.iterator();it.hasNext();){
			Map m=it.next();
			innode=new TreeGridNodeModel();
			parentInstId=(String)m.get("PARENT_INST_ID");
			id=(String)m.get("INST_ID");
			innode.setId(id);
			// A missing INNER_LAST_OFFSET is replaced with the fixed string "0 12:30", so C1 is
			// never null.
			innode.setC1(m.get("INNER_LAST_OFFSET")==null?"0 12:30":(String)m.get("INNER_LAST_OFFSET"));
			innode.setC2((String)m.get("INPUT_OWNER"));
			innode.setC3((String)m.get("REVIEW_OWNER"));
			innode.setC4((String)m.get("AUDIT_SELF_OWNER"));
			innode.setC5((String)m.get("AUDIT_SUP_OWNER"));
			// The INST_ID of each row is looked up in the cached institution map, so the row's id
			// must be present there to obtain its name.
			innode.setText(instMap.get(id).getInstName()+"["+id+"]");
			innode.setIconCls("star-full-icon");
			// A parent id of "ROOT" attaches the node at the top level; any other parent id nests
			// it under that institution's node.
			tree.addNode(innode, "ROOT".equals(parentInstId)?null:parentInstId);
			
		}
		return tree;
	}
	
	
	/**
	 * 保存报送核查信息
	 * @param l
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="saveTaskInstSubmissionCheckInfo.ajax",params="f=*.R0102")
	public boolean saveTaskInstSubmissionCheckInfo(@RequestBody List<TaskTemplateBanks> l){
		// Any exception from any bean's update is logged and returned as false instead of an error
		// response; updates that ran before the failing bean have already been issued.
		try{
			for(TaskTemplateBanks bean:l)
				taskTemplateBanksMapper.updateByPrimaryKeySelective(bean);
			return true;
		}catch(Exception e){
			logger.error("保存报送考核信息异常", e);
			return false;
		}
	}
	
	/**
	 * 批量设置责任人
	 * @param ssId
	 * @param taskTemplateId
	 * @param input
	 * @param review
	 * @param auditSelf
	 * @param auditSup
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="batchSetDutyOfficer.ajax",params="f=*.R0102")
	public boolean batchSetDutyOfficer(@RequestParam("ssId")String ssId,@RequestParam("taskTemplateId")String taskTemplateId,@RequestParam("input")String input,
			@RequestParam("review")String review,@RequestParam("auditSelf")String auditSelf,
			@RequestParam("auditSup")String auditSup){
		try{
		// The database type picks between two mapper statements with the same arguments: one for
		// MySQL and one for every other type.
		if(JdbcSupportDAO.getDbType().equals(DBType.mysql)){
			taskTemplateBanksMapper.batchSetDutyOfficerForMysql(ssId, taskTemplateId, input,review,auditSelf,auditSup);
		}else{
			taskTemplateBanksMapper.batchSetDutyOfficerForOracel(ssId, taskTemplateId, input,review,auditSelf,auditSup);
		}
		return true;
		}catch(Exception e){
			logger.error("批量设置责任人异常", e);
			return false;
		}
	}
	
	
	/**
	 * 获取考核统计的页面内容
	 * @param map
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value="submissionCheckStatistics.do",params="f=*.R0113")
	public String submissionCheckStatistics(ModelMap map,@RequestParam("ssId")String ssId){
		Map params=new HashMap();
		params.put("ssId", ssId);
		// The merged script is stored in the model under "content" and passed on to the
		// "nojspDownload" view.
		map.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/submissionCheck/submissionCheckStatistics.js", params));
		return "nojspDownload";
	}
	
	/**
	 * 获取数据统计的treedata
	 * @param ssId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	@RequestMapping(value="getStatisticsByInstTree.ajax",params="f=*.R0113")
	@ResponseBody
	public TreeModel getStatisticsByInstTree(@RequestParam("ssId")String ssId,@RequestParam("startDate")String startDate,@RequestParam("endDate")String endDate){
		TreeModel tree=new TreeModel();
		Collection<Inst> instList=Login.getCachedBank(instMapper).values();
		Set<String> authorities=LoginManager.getLogin().getInstAuthority( authorityService, ssId);
		// The configured column name, "SUBMIT_TIME" when unset, decides which field of a
		// report-status row counts as the actual submission date.
		Map<String,Map<String,List<Map<String,String>>>> statisticsMap=getStatisticsByInst(ssId, JesConfig.getConfigValue(ssId+ ".SUBMISSION_CHECK_DEFINE_STATUS", "SUBMIT_TIME"), startDate, endDate);
		List<Map<String,String>> tempList;
		String instIdKey;
		for(Inst i:instList){
			instIdKey=i.getInstId();
			// Institutions outside the user's authority set for this subsystem are left out of the
			// tree entirely.
			if(authorities.contains(instIdKey)){
				TreeGridNodeModel node=new TreeGridNodeModel();
				node.setId(instIdKey);
				node.setText("["+instIdKey+"]"+i.getInstName());
				node.setIconCls("star-full-icon");
				// The "late" and "forget" maps are always present because getStatisticsByInst
				// always returns both keys; a bank with no entries gets a count of "0" and no JSON
				// list.
				tempList=statisticsMap.get("late").get(instIdKey);
				if(StringUtil.isEmpty(tempList)){
					node.setC1("0");
				}else{
					node.setC1(String.valueOf(tempList.size()));
					node.setC2(StringUtil.jsonFromObject(tempList));
				}
				tempList=statisticsMap.get("forget").get(instIdKey);
				if(StringUtil.isEmpty(tempList)){
					node.setC3("0");
				}else{
					node.setC3(String.valueOf(tempList.size()));
					node.setC4(StringUtil.jsonFromObject(tempList));
				}
				// A node nests under its parent only when the parent is also authorized; otherwise
				// it becomes a root, so the visible tree has no gaps.
				tree.addNode(node, authorities.contains(i.getParentInstId())?i.getParentInstId():null);
			}
		}
		return tree;
	}
	
	/**
	 * Returns a map with keys "late" and "forget", each mapping a bank id to a list of
	 * task-instance report records.
	 */
	private Map<String,Map<String,List<Map<String,String>>>> getStatisticsByInst(String ssId,String statisticsType,String startDate,String endDate){
		List<Map> list=(List)reportStatusMapper.selectReportStatusBySsid(ssId, startDate, endDate);
		// Task instances are restricted to the current user's id as well as the subsystem and date
		// range.
		List<Map> taskInstList=(List)taskInstanceMapper.selectTaskInstanceBanksReportsByDateRage(ssId, LoginManager.getUserId(), startDate, endDate);
		Map<String,Map> reportStatusMap=new HashMap<>();
		String keyTemp,taskTemplateId,dataDate,bankId,reportId,reportName,innerLastDate,actualDate;
		for(Map m:list){
			taskTemplateId=(String)m.get("TASK_TEMPLATE_ID");
			dataDate=(String)m.get("DATA_DATE");
			bankId=(String)m.get("BANK_ID");
			reportId=(String)m.get("REPORT_ID");
			// The key joins template, data date, bank and report with underscores, e.g. T1, D1,
			// B1, R1 gives "T1_D1_B1_R1", and the loop below builds the same key to find the
			// matching status row.
			keyTemp=taskTemplateId+"_"+dataDate+"_"+bankId+"_"+reportId;
			reportStatusMap.put(keyTemp, m);
		}
		//忘记报送的map
		Map<String,List<Map<String,String>>> forgetMap=new HashMap();
		//迟报
		Map<String,List<Map<String,String>>> lateMap=new HashMap();
		List<Map<String,String>> tempList;
		Map reportStatusObj;
		Map<String, String> tempMap;
		for(Map m:taskInstList){
			reportStatusObj=null;
			taskTemplateId=(String)m.get("TASK_TEMPLATE_ID");
			String taskTemplateName=(String)m.get("TASK_TEMPLATE_NAME");
			dataDate=(String)m.get("DATA_DATE");
			bankId=(String)m.get("BANK_ID");
			reportId=(String)m.get("REPORT_ID");
			reportName=(String)m.get("REPORT_NAME");
			innerLastDate =(String)m.get("INNER_LAST_DATE");
			actualDate=null;
			keyTemp=taskTemplateId+"_"+dataDate+"_"+bankId+"_"+reportId;
			reportStatusObj=reportStatusMap.get(keyTemp);
			// An instance counts as forgotten when no status row matches or the configured date
			// field is empty; its record, with a null ACTUAL_DATE, is added to the bank's forget
			// list and also to its late list.
			if(StringUtil.isEmpty(reportStatusObj) || StringUtil.isEmpty((String)reportStatusObj.get(statisticsType))){
				//忘记报送
				if(lateMap.containsKey(bankId)){
					tempList=lateMap.get(bankId);
				}else{
					tempList=new LinkedList<>();
					lateMap.put(bankId, tempList);
				}
				List<Map<String,String>> forgetList;
				if(forgetMap.containsKey(bankId)){
					forgetList=forgetMap.get(bankId);
				}else{
					forgetList=new LinkedList<>();
					forgetMap.put(bankId, forgetList);
				}
				tempMap=MapUtil.mapAnything("TASK_TEMPLATE_ID",taskTemplateId,"TASK_TEMPLATE_NAME",taskTemplateName,"DATA_DATE",dataDate,
						"REPORT_ID",reportId,"REPORT_NAME",reportName,"LAST_DATE",innerLastDate,"ACTUAL_DATE",actualDate);
				tempList.add(tempMap);
				forgetList.add(tempMap);
				
			}else{
				actualDate=(String)reportStatusObj.get(statisticsType);
				// The dates are compared as plain strings, so the instance is late only when
				// LAST_DATE sorts before ACTUAL_DATE, which matches time order only if both use
				// one fixed-width format; an on-time instance is recorded nowhere.
				if(innerLastDate.compareTo(actualDate)<0){
					if(lateMap.containsKey(bankId)){
						tempList=lateMap.get(bankId);
					}else{
						tempList=new LinkedList<>();
						lateMap.put(bankId, tempList);
					}
					tempList.add(MapUtil.mapAnything("TASK_TEMPLATE_ID",taskTemplateId,"TASK_TEMPLATE_NAME",taskTemplateName,"DATA_DATE",dataDate,
							"REPORT_ID",reportId,"REPORT_NAME",reportName,"LAST_DATE",innerLastDate,"ACTUAL_DATE",actualDate));
				}
			}
		}
		return MapUtil.mapAnything("late",lateMap,"forget",forgetMap);
	}
	
}
