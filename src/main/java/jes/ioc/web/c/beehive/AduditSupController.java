/*
 * Handles superior-level audit of reports: it renders the audit page and the audit-flow page from
 * script templates, and lists subordinate banks' reports and paged audit-flow rows. It also
 * applies pass or not-pass decisions in batch. Both decision endpoints follow the same steps. They
 * check the task-instance lock using the first report's ssId, template id and data date, then
 * reload the reports by primary key. They then set new status fields, and save all statuses and
 * all audit-log entries in one batch call each. The logged-in user from LoginManager supplies the
 * institution id used for filtering and the user id recorded on each decision.
 */
package jes.ioc.web.c.beehive;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.ReportStatus;
import jes.beehive.tools.ReportAuditLogUtil;
import jes.ioc.dao.beehive.ReportMapper;
import jes.ioc.dao.beehive.TaskInstanceReportsMapper;
import jes.ioc.s.beehive.ReportStatusService;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.entity.Inst;
import jes.pub.model.TreeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.InstTreeService;
import jes.subsystem.s.MessagesSupport;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AduditSupController {

    private static final Logger logger = Logger.getLogger(AduditSupController.class);
    @Autowired
    private ReportStatusService reportStatusService;

    @Autowired
    private ReportMapper reportMapper;

    @Autowired
    private AuditLogService auditlogservice;

    @Autowired
    private TaskManagerService taskManagerService;

    @Autowired
    private InstMapper instMapper;

    @Autowired
    private TaskInstanceReportsMapper taskInstanceReportsMapper;

    @Autowired
    private InstTreeService instTreeService;

    /*
    上级审核
     */
    @RequestMapping(value="aduditSup.do", params="f=*.R0106")
    public String aduditSup(ModelMap m, @RequestParam("ssId") String ssId,
                            @RequestParam(value="taskTemplateId", required=false) String templateId,
                            @RequestParam(value="inputStatus",required=false)String inputStatus,
                            @RequestParam(value="reportId", required=false) String reportId,
                            @RequestParam(value="dataDate", required=false) String dataDate) {
        // This map is the model for three templates. Both myBankId and loginBankId are set to the
        // logged-in user's institution.
        Map<String,Object>param = new HashMap<String,Object>();
        param.put("ssId", ssId);
        param.put("myBankId", LoginManager.getLogin().getInstId());
        param.put("loginBankId", LoginManager.getLogin().getInstId());
        if (StringUtil.isNotEmpty(templateId)) {
            param.put("taskTemplateId", templateId);
        }

        if (StringUtil.isNotEmpty(dataDate)) {
            param.put("dataDate", dataDate);
        }
        // The optional filters are added only when non-empty, so the templates see them as absent
        // rather than as empty strings.
        if (StringUtil.isNotEmpty(reportId)) param.put("reportId", reportId);
        param.put("auditSupUserHidden", "true");
        param.put("selectedInputStatus", "AUDIT_SELF_ED");
        // Unlike the filters above, inputStatus is put even when null. The preselected status is
        // always "AUDIT_SELF_ED".
        param.put("inputStatus",inputStatus);
        //模板浏览流程
        param.put("templateFlowImg", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/templateFlowImg.js", param));

        //是否允许流程文件上传
        param.put("flowFileUpload", JesConfig.getConfigValue(ssId + "." + ssId + "_FLOW_FILE_UPLOAD", "N"));
        //报表状态流程
        param.put("reportStatusFlow", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportStatusFlow.js", param));

        // The two fragments merged above are already in param, so this template can embed them.
        // flowFileUpload is read from the config key ssId + "." + ssId + "_FLOW_FILE_UPLOAD" (for
        // "X" that is "X.X_FLOW_FILE_UPLOAD") and defaults to "N".
        m.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/aduditSup.js",param));
        return "nojspHighcarts";
    }

    @ResponseBody
    @RequestMapping(value="listChildBanksReports.ajax", params="f=*.R0106")
    public List<ReportStatus> listChildBanksReports(@RequestParam Map<String,String> param) {
        //得到用户号
        String userId = LoginManager.getUserId();
        // The userId from the login overwrites any userId the client sent in the request
        // parameters.
        param.put("userId", userId);
        // An empty bankIds is replaced by the literal string "null", so the service always
        // receives some value for it.
        if (StringUtil.isEmpty(param.get("bankIds"))) {
            param.put("bankIds", "null");
        }
        //返回下级机构报表
        return reportStatusService.listChildBanksReports(param);
    }

    /**
     *
     * 上级审核通过
     * */
    @ResponseBody
    @RequestMapping(value="aduditSupPass.ajax", params="f=*.R0106")
    public Object aduditSupPass(@RequestBody List<ReportStatus> reports) {
        // An empty list fails at get(0). The catch then returns that exception's text as the
        // response.
        try {
            ReportStatus temp = reports.get(0);

            // Only the first report is checked for a lock, so a batch is expected to belong to one
            // task instance.
            if (taskManagerService.isLockTaskInstance(temp.getSsId(), temp.getTaskTemplateId(), temp.getDataDate())) {
                return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AduditSupController.rwjbsd", null, "任务已经被锁定，不能操作", null);
            }
            // Reloading by primary key makes the update start from the stored rows rather than
            // from the fields the client posted.
            reports = reportStatusService.selectByPrimaryKeys(reports);
            String userId = LoginManager.getLogin().getUserId();
            List<Map<String,Object>> logs = new LinkedList<Map<String,Object>>();
            for (ReportStatus report : reports) {
                report.setInputStatus("OVER");
                report.setLastWfOper(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AduditSupController.sjshtg", null, "上级审核通过", null));
                report.setAuditSupUser(userId);
                // The time is read inside the loop, so each report's audit time and matching log
                // entry share a timestamp, but reports may differ from each other.
                String time = DateUtil.getNowTime();
                report.setAuditSupTime(time);
                // The log entry gets the fixed text "上级审核通过", while lastWfOper above gets the
                // localized message.
                Map<String,Object> log = ReportAuditLogUtil.addAuditLogs(report, "上级审核通过", userId, time);
                logs.add(log);
            }

            reportStatusService.updateBatchReportStatus(reports);
            auditlogservice.insertBatchAuditLog(logs);
            return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AduditSupController.bcsjshtg", null, "本次上级审核通过成功", null);
        } catch(Exception e) {
            logger.error("本次上级审核通过失败", e);
            // The client receives a string either way: the success message, the lock message, or
            // the cause's text (falling back to the exception's own text).
            return e.getCause() != null ? e.getCause().toString() : e.toString();
        }
    }

    /**
     * 上级审核不通过
     */
    @ResponseBody
    @RequestMapping(value="aduditSupNotPass.ajax", params= "f=*.R0106")
    public Object aduditSupNotPass(@RequestBody List<ReportStatus> reports){
        try{
            ReportStatus temp = reports.get(0);
            if (taskManagerService.isLockTaskInstance(temp.getSsId(), temp.getTaskTemplateId(), temp.getDataDate())) {
                return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AduditSupController.rwjbsd", null, "任务已经被锁定，不能操作", null);
            }
            reports = reportStatusService.selectByPrimaryKeys(reports);
            String userId = LoginManager.getLogin().getUserId();
            List<Map<String,Object>> logs = new LinkedList<Map<String,Object>>();
            for(ReportStatus report : reports){
                // Rejection returns the report to INPUT and resets the verify, total-verify and
                // warning statuses to NOTRUN, so those checks show as not run again.
                report.setInputStatus("INPUT");
                report.setVerifyStatus("NOTRUN");
                report.setTotalVeriftStatus("NOTRUN");
                report.setWarningStatus("NOTRUN");
                report.setLastWfOper(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AduditSupController.sjshbtg", null, "上级审核不通过", null));
                report.setAuditSupUser(userId);
                String time = DateUtil.getNowTime();
                report.setAuditSupTime(time);
                Map<String,Object> log = ReportAuditLogUtil.addAuditLogs(report, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AduditSupController.sjshbtg", null, "上级审核不通过", null), userId, time);
                logs.add(log);
            }
            reportStatusService.updateBatchReportStatus(reports);
            auditlogservice.insertBatchAuditLog(logs);
            return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AduditSupController.bcsjshbtg", null, "本次上级审核不通过成功", null);
        } catch (Exception e) {
            logger.error("本次上级审核不通过失败", e);
            return e.getCause() != null ? e.getCause().toString() : e.toString();
        }

    }

    /**
     * 报表审核流程图
     */
    @RequestMapping(value="aduditFlow.do", params="f=*.R0106")
    public String aduditSup(ModelMap map, @RequestParam("ssId")String ssId)
    {
        // Only ssId is passed to the flow-chart templates. The flow fragment is merged first so
        // aduditFlow.js can embed it.
        Map<String,Object> param = new HashMap<String, Object>();
        param.put("ssId",ssId);
        /*
        模板浏览流程
         */
        param.put("templateFlowImg", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/templateFlowImg.js", param));
        /*
        报表流程
         */
        map.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/aduditFlow.js", param));
        return "nojspHighcarts";
    }

    /**
     *
     * 审核流程表
     */
    @RequestMapping(value="listAuditFlowInfos.ajax", params="f=*.R0106")
    @ResponseBody
    public Map<String, Object> listAuditFlowInfos(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> param) {
        // The request's ssId is copied under the filter key "f.i.ss_id:eq". Both the page query
        // and the count query below receive this same map.
        param.put("f.i.ss_id:eq", param.get("ssId"));
        // RowBounds applies offset paging: start 20 with limit 10 returns the 21st to 30th rows.
        List<Map<String, Object>> datas = (List)taskInstanceReportsMapper.queryAuditFlowInfos(new RowBounds(start, limit), param);
        Map<String, Inst> map = Login.getCachedBank(instMapper);
        for (Map<String, Object> item : datas) {
            // The status label comes from the static ReportStatusService.statusContext; a status
            // not in that map gives a null name.
            item.put("INPUT_STATUS_NAME", ReportStatusService.statusContext.get(item.get("INPUT_STATUS")));
            try {
                // A BANK_ID missing from the cached bank map throws here. The empty catch then
                // leaves that row without BANK_NAME instead of failing the page.
                item.put("BANK_NAME", map.get(item.get("BANK_ID")).getInstName());
            } catch (Exception e) {}
        }
        // The total comes from a separate count query with the same filters but without paging, so
        // the grid can page through all rows.
        int count = taskInstanceReportsMapper.queryAuditFlowInfoCount(param);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("flowInfos", datas);
        result.put("total", count);
        return result;
    }

    @ResponseBody
    @RequestMapping(value="getInstAuthTree.ajax", params="f=*.R0106")
    public TreeModel getInstAuthTree(@RequestParam("ssId")String ssId) {
        return instTreeService.makeAuthorityTree(ssId);
    }
}
