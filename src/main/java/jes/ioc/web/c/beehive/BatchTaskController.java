/*
 * Spring MVC controller for batch actions on report-status records of one task instance, keyed by
 * ssId, task template id and data date: it renders the batch page, submits normally or by force,
 * runs review, self audit and superior audit, backs reports out, and serves attachments. Most
 * batch handlers first check the instance lock, then load candidate reports and the TaskTemplate.
 * They keep only the "reportId=bankId" keys sent in reportBanks, then either move each report
 * through the flow or return it to the client with a reason. Comments and attachments go into
 * beehive_notpass_log through savePassOrNotInfo, and downloadPassOrNotFile reads attachments back
 * from that table.
 */
package jes.ioc.web.c.beehive;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.TaskTemplate;
import jes.beehive.entity.TaskTemplateKey;
import jes.ioc.dao.beehive.TaskTemplateMapper;
import jes.ioc.s.beehive.ReportStatusService;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.entity.Inst;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.ParentChild;
import jes.utils.DateUtil;
import jes.utils.IOUtil;
import jes.utils.MapUtil;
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

/**
 * 数据报送 批量任务
 */
@Controller
public class BatchTaskController {
    /**
     * Shared by every handler to record exceptions before it returns a "fail" result or an error
     * code.
     */
    private static final Logger logger = Logger.getLogger(BatchTaskController.class);

    /**
     * Supplies the instance lock check, the TaskTemplate lookup by (ssId, templateId) and the
     * parent/child bank list used by batchBackout.
     */
    @Autowired
    private TaskManagerService taskManagerService;
    /**
     * Loads the candidate report lists and status texts and performs every flow transition
     * (submit, pass, not pass, cascade backout).
     */
    @Autowired
    private ReportStatusService reportStatusService;
    @Autowired
    private AuditLogService auditlogservice;
    /**
     * Passed to Login.getCachedBank, whose bank-id-to-Inst map supplies display names and the
     * headquarters flag.
     */
    @Autowired
    private InstMapper instMapper;
    /**
     * Handed to taskManagerService.getTaskInstceBanks when batchBackout builds its child-to-parent
     * bank map.
     */
    @Autowired
    private TaskTemplateMapper taskTemplateMapper;


    //************************************全程批量提交*************************************


    @RequestMapping(value = "batchSubmit.do", params = "f=*.R0115")
    public String batchSubmit(ModelMap modelMap, @RequestParam("ssId") String ssId,
                              @RequestParam(value = "flowName", defaultValue = "") String flowName) {
        // One parameter map feeds both templates; flowFileUpload comes from the key
        // "<ssId>.<ssId>_FLOW_FILE_UPLOAD" and defaults to "N", so ssId "X" reads
        // "X.X_FLOW_FILE_UPLOAD".
        Map<String, String> taskParamMap = new HashMap<String, String>();
        taskParamMap.put("ssId", ssId);
        taskParamMap.put("flowName", flowName);
        taskParamMap.put("flowFileUpload", JesConfig.getConfigValue(ssId + "." + ssId + "_FLOW_FILE_UPLOAD", "N"));

        // 填报状态流程转移说明
        String reportStatusFlow = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportStatusFlow.js", taskParamMap);
        // The flow description is merged first and stored in the same map so that batchSubmit.js
        // can embed it; merging the page first would leave that variable unset.
        taskParamMap.put("reportStatusFlow", reportStatusFlow);

        String batchPageContent = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/batchSubmit.js", taskParamMap);
        // The merged script is handed to the "nojsp" view under the "content" key rather than
        // rendered through a JSP.
        modelMap.put("content", batchPageContent);
        return "nojsp";
    }

    /**
     * 普通批量提交
     *
     */
    @ResponseBody
    @RequestMapping(value = "batchNormalSubmit.ajax", params = "f=*.R0115")
    public Object batchNormalSubmit(@RequestParam("ssId") String ssId,
                                    @RequestParam("ttId") String taskTemplateId,
                                    @RequestParam("dataDate") String dataDate,
                                    @RequestParam("reportBanks") List<String> reportBanks) {
        // Any exception in the loop below ends the batch with resultInfo "fail". Reports already
        // submitted before the exception stay submitted, because each one is processed
        // independently.
        try {//lock
            // A locked instance is refused before anything is read or changed, and the reply
            // carries resultInfo "lock" with no report list.
            if (taskManagerService.isLockTaskInstance(ssId, taskTemplateId, dataDate)) {
                return MapUtil.mapAnything(new Object[]{"resultInfo", "lock", "reportStatusStore", null});
            }
            // Loads every report of the instance; the selection made by the client is applied
            // inside the loop, not in the query.
            List<ReportStatus> reportStatusList = reportStatusService.listReportsByTaskIntanceOfBatch(ssId, taskTemplateId, dataDate);
            TaskTemplate taskTemplate = taskManagerService.selectByPrimaryKey(new TaskTemplateKey(ssId, taskTemplateId));
            // The status a submitted report moves to depends on the template's review, self-audit
            // and superior-audit flags, and it is computed once for the whole batch.
            String reportNextFlow = reportStatusService.getSubmitReportInputStatus(
                    taskTemplate.getNeedReview(), taskTemplate.getNeedAuditSelf(), taskTemplate.getNeedAuditSup());

            // Cached bank map, used only to give the names of reports returned to the client.
            Map<String, Inst> instMap = Login.getCachedBank(instMapper);
            List<ReportStatus> reportStatusStore = new LinkedList<ReportStatus>();

            // totals counts selected reports, nomals those actually submitted, and forces those
            // that could only be forced. The rest are "cants": with 5 selected, 3 submitted and 1
            // forceable, cants is 5-3-1 = 1.
            int nomals = 0, forces = 0, totals = 0;
            for (ReportStatus reportStatus : reportStatusList) {
                // Keys take the form "reportId=bankId", so report R01 of bank B1 is processed only
                // if reportBanks contains "R01=B1".
                if (reportBanks.contains(reportStatus.getReportId() + "=" + reportStatus.getBankId())) { //只操作选中的
                    totals++;
                    // Called for its effect on reportStatus, whose submitStatus text is read by
                    // every check that follows.
                    reportStatusService.getSubmitStatusDesc(reportStatus);
                    // When the template demands a submit check, a report that could be submitted
                    // is checked against its child banks. A failure overwrites submitStatus, so
                    // the report is then neither submitted nor counted as forceable.
                    if (("可以正常提交".equals(reportStatus.getSubmitStatus()) || "可以强制提交".equals(reportStatus.getSubmitStatus()))
                            && "Y".equals(taskTemplate.getNeedSubmitCheck())) {
                        boolean submitCheck = reportStatusService.childSubmitCheck(reportStatus.getBankId(),
                                taskTemplate.getSummaryTypeId(), taskTemplateId,
                                dataDate, reportStatus.getReportId(), ssId);
                        if (!submitCheck) {
                            reportStatus.setSubmitStatus("下级有未完成审核流程的报表,不能提交");
                        }
                    }

                    // countDept is tested for emptiness before the numeric comparison. Only
                    // reports still submittable and spread over more than one department get the
                    // extra department handling.
                    if (("可以正常提交".equals(reportStatus.getSubmitStatus()) || "可以强制提交".equals(reportStatus.getSubmitStatus()))
                            && !StringUtil.isEmpty(reportStatus.getCountDept())
                            && reportStatus.getCountDept() > 1) {

                        reportStatusService.addDifferentDept(reportStatus, taskTemplate.getSummaryTypeId());
                    }
                    // Only normally submittable reports are moved here, with force=false, and a
                    // "提交" log row is written with a fixed comment.
                    if ("可以正常提交".equals(reportStatus.getSubmitStatus())) {
                        reportStatusService.submitReport(reportStatus, reportNextFlow, false, taskTemplate.getSummaryTypeId());
                        savePassOrNotInfo(ssId, taskTemplateId, reportStatus.getReportId(), reportStatus.getBankId(),
                                dataDate, "提交", "报表正常提交");
                        nomals++;
                    } else {
                        // Forceable reports are counted but left unsubmitted; the client can send
                        // them back to batchForceSubmit.
                        if ("可以强制提交".equals(reportStatus.getSubmitStatus())) {
                            forces++;
                        }
                        // Reports not submitted are dressed for display: bank name, readable input
                        // status, and a "[reportId]reportName" view name.
                        reportStatus.setInstName(instMap.get(reportStatus.getBankId()).getInstName());
                        // The raw input status code is replaced by its display text from
                        // statusContext, so these objects must not be written back as they are.
                        reportStatus.setInputStatus(ReportStatusService.statusContext.get(reportStatus.getInputStatus()));
                        reportStatus.setViewName("[" + reportStatus.getReportId() + "]" + reportStatus.getReportName());
                        reportStatusStore.add(reportStatus);
                    }
                }
            }

            // cants is derived, not counted, so it includes both blocked reports and any whose
            // status text matched neither submittable value.
            Map<String, Object> resultInfo = MapUtil.mapAnything(new Object[]{"totals", totals,
                    "nomals", nomals,
                    "forces", forces,
                    "cants", (totals - nomals - forces)});
            return MapUtil.mapAnything(new Object[]{"resultInfo", resultInfo, "reportStatusStore", reportStatusStore});
        } catch (Exception ex) {
            logger.error("本次提交出现异常", ex);
            // The exception detail stays in the log; the client only sees "fail".
            return MapUtil.mapAnything(new Object[]{"resultInfo", "fail", "reportStatusStore", null});
        }
    }

    /** True when ssId lets only its business administrators force a submit and the user is not one. */
    private boolean forceSubmitNeedsBusAdmin(String ssId) {
        // Reads "<ssId>.BUS_ADMIN_FORCE_SUBMIT" (default "N"); the restriction applies only when
        // that flag is set and the logged-in user is not a business administrator of that ssId.
        return StringUtil.isY(JesConfig.getConfigValue(ssId + ".BUS_ADMIN_FORCE_SUBMIT", "N"))
                && !LoginManager.getLogin().getUser().isBusAdminSs(ssId);
    }

    /**
     * Forces submission of report records posted in the body and answers with an integer code: 0
     * done, 1 instance locked, 2 exception, 3 user not allowed to force.
     */
    @ResponseBody
    @RequestMapping(value = "batchForceSubmit.ajax", method = RequestMethod.POST, params = "f=*.R0115")
    public Object batchForceSubmit(@RequestParam("ssId") String urlSsId,
                                   @RequestBody List<ReportStatus> reportStatusList) {
        try {
            // The ssId in the URL is checked first, then each record's own ssId, so every system
            // touched by the batch must permit the user.
            if (forceSubmitNeedsBusAdmin(urlSsId)) {
                return 3; // "批量强制提交只能由业务管理员执行";
            }
            for (ReportStatus checkStatus : reportStatusList) {
                if (forceSubmitNeedsBusAdmin(checkStatus.getSsId())) {
                    return 3; // "批量强制提交只能由业务管理员执行";
                }
            }

            // lock
            ReportStatus reportStatus = reportStatusList.get(0);
            // The lock and template come from the first record only, so the posted list is treated
            // as one task instance. An empty list makes get(0) throw, which the catch turns into
            // code 2.
            String ssId = reportStatus.getSsId();
            String taskTemplateId = reportStatus.getTaskTemplateId();
            String dataDate = reportStatus.getDataDate();
            // Checked after the permission checks, so an unauthorised user receives 3 even on a
            // locked instance.
            if (taskManagerService.isLockTaskInstance(ssId, taskTemplateId, dataDate)) {
                return 1; //"此次数据已经锁定,不可强制提交";
            }

            // The next flow status is computed once from the first record's template and applied
            // to every record.
            TaskTemplate taskTemplate = taskManagerService.selectByPrimaryKey(new TaskTemplateKey(ssId, taskTemplateId));
            String reportNextFlow = reportStatusService.getSubmitReportInputStatus(
                    taskTemplate.getNeedReview(), taskTemplate.getNeedAuditSelf(), taskTemplate.getNeedAuditSup());
            for (ReportStatus reportStatus2 : reportStatusList) {
                // Each record is submitted with force=true and no further status checks, and the
                // fixed comment means a "提交" log row is always written.
                reportStatusService.submitReport(reportStatus2, reportNextFlow, true, taskTemplate.getSummaryTypeId());
                savePassOrNotInfo(reportStatus2.getSsId(), reportStatus2.getTaskTemplateId(), reportStatus2.getReportId(), reportStatus2.getBankId(),
                        reportStatus2.getDataDate(), "提交", "报表强制提交");
            }
            return 0; //"已经强制提交";
        } catch (Exception ex) {
            logger.error("强制提交出现异常", ex);
            // Records submitted before the exception remain submitted.
            return 2;// "提交出现异常";
        }

    }

    /**
     * Multipart form handler for the review step. It passes or rejects the selected reports in
     * state SUBMITED and stores passOrNotInfo and the uploaded file with each log row.
     */
    @ResponseBody
    @RequestMapping(value = "batchReviewPass.do", params = "f=*.R0115")
    public Object batchReviewPass(
            @RequestParam("file") MultipartFile file,
            @RequestParam("ssId") String ssId,
            @RequestParam("ttId") String taskTemplateId,
            @RequestParam("dataDate") String dataDate,
            @RequestParam("reportBanks") List<String> reportBanks,
            @RequestParam("pass") Boolean pass,
            @RequestParam(value = "passOrNotInfo", required = false) String passOrNotInfo) {
        EasyResult4FormSubmit easyResult4FormSubmit = new EasyResult4FormSubmit();
        try {
            // The lock reply is wrapped in EasyResult4FormSubmit JSON like every other result of
            // this form handler.
            if (taskManagerService.isLockTaskInstance(ssId, taskTemplateId, dataDate)) {
                easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", "lock", "reportStatusStore", null}));
                return easyResult4FormSubmit.toJson();
            }

            // Only reports in the SUBMITED state are candidates for review.
            String reportStatus = "SUBMITED";
            List<ReportStatus> reportStatusList = reportStatusService.getBatchFlowReports(ssId, taskTemplateId, dataDate, reportStatus);
            TaskTemplate taskTemplate = taskManagerService.selectByPrimaryKey(new TaskTemplateKey(ssId, taskTemplateId));
            // Review is the step being performed, so needReview is passed as "N" and the next
            // status is worked out from the remaining audit flags alone.
            String reportNextFlow = reportStatusService.getSubmitReportInputStatus(
                    "N", taskTemplate.getNeedAuditSelf(), taskTemplate.getNeedAuditSup());

            // Bank map used only to name reports held back by the four-eyes rule.
            Map<String, Inst> cachedBank = Login.getCachedBank(instMapper);
            List<ReportStatus> needFourEyesReportStatusStore = new LinkedList<ReportStatus>();
            int totals = 0, passTotals = 0;
            for (ReportStatus reportStatus2 : reportStatusList) {
                if (reportBanks.contains(reportStatus2.getReportId() + "=" + reportStatus2.getBankId())) {
                    totals++;

                    // 需要四眼原则验证
                    if ("Y".equals(taskTemplate.getNeedFourEyes())
                            && LoginManager.getLogin().getUserId().equals(reportStatus2.getSubmitUser())) {
                        reportStatus2.setInstName(cachedBank.get(reportStatus2.getBankId()).getInstName());
                        reportStatus2.setInputStatus(ReportStatusService.statusContext.get(reportStatus2.getInputStatus()));
                        reportStatus2.setViewName("[" + reportStatus2.getReportId() + "]" + reportStatus2.getReportName());
                        reportStatus2.setSubmitStatus("需要四眼原则验证");
                        needFourEyesReportStatusStore.add(reportStatus2);
                    } else {
                        // pass moves the report to reportNextFlow; otherwise flowNotPassReport
                        // rejects it. Either outcome is logged under its own flow name.
                        if (pass) {
                            reportStatusService.flowPassReport(reportStatus2, reportNextFlow, "复核通过", taskTemplate.getSummaryTypeId());
                            savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(), reportStatus2.getBankId(),
                                    dataDate, "复核通过", passOrNotInfo, file);
                        } else {
                            reportStatusService.flowNotPassReport(reportStatus2, "复核不通过", taskTemplate.getSummaryTypeId());
                            savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(), reportStatus2.getBankId(),
                                    dataDate, "复核不通过", passOrNotInfo, file);
                        }
                        // passTotals counts reports acted on, rejected ones included, so totals
                        // minus reviewPass is the number held back by four eyes.
                        passTotals++;
                    }
                }
            }
            // The client gets the counts plus the list of reports held back.
            Map<String, Object> resultInfo = MapUtil.mapAnything(new Object[]{"totals", totals, "reviewPass", passTotals});
            easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", resultInfo,
                    "reportStatusStore", needFourEyesReportStatusStore}));
            return easyResult4FormSubmit.toJson();
        } catch (Exception ex) {
            logger.error("本次复核出现异常", ex);
            easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", "fail", "reportStatusStore", null}));
            return easyResult4FormSubmit.toJson();
        }
    }

    /**
     * Self-audit step: like batchReviewPass, but it acts on REVIEWED reports and logs under
     * "本级审核通过" or "本级审核不通过".
     */
    @ResponseBody
    @RequestMapping(value = "batchAuditSelfPass.do", params = "f=*.R0115")
    public Object batchAuditSelfPass(@RequestParam("file") MultipartFile file, @RequestParam("ssId") String ssId,
                                     @RequestParam("ttId") String taskTemplateId, @RequestParam("dataDate") String dataDate,
                                     @RequestParam("reportBanks") List<String> reportBanks,
                                     @RequestParam("pass") Boolean pass, @RequestParam(value = "passOrNotInfo", required = false) String passOrNotInfo) {
        EasyResult4FormSubmit easyResult4FormSubmit = new EasyResult4FormSubmit();
        try {
            // A locked instance returns "lock" before any report is read.
            if (taskManagerService.isLockTaskInstance(ssId, taskTemplateId, dataDate)) {
                easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", "lock", "reportStatusStore", null}));
                return easyResult4FormSubmit.toJson();
            }
            // Only reports already reviewed are candidates for self audit.
            String reportStatus = "REVIEWED";
            List<ReportStatus> reportStatusList = reportStatusService.getBatchFlowReports(ssId, taskTemplateId, dataDate, reportStatus);
            TaskTemplate taskTemplate = taskManagerService.selectByPrimaryKey(new TaskTemplateKey(ssId, taskTemplateId));
            // Both review and self audit are treated as done ("N", "N"), so the next status
            // depends only on the superior-audit flag.
            String reportNextFlow = reportStatusService.getSubmitReportInputStatus(
                    "N", "N", taskTemplate.getNeedAuditSup());

            Map<String, Inst> cachedBank = Login.getCachedBank(instMapper);
            List<ReportStatus> needFourEyesReportStatusStore = new LinkedList<ReportStatus>();
            int totals = 0, passTotals = 0;
            for (ReportStatus reportStatus2 : reportStatusList) {
                if (reportBanks.contains(reportStatus2.getReportId() + "=" + reportStatus2.getBankId())) {
                    totals++;
                    // 需要四眼原则验证
                    if ("Y".equals(taskTemplate.getNeedFourEyes())
                            && LoginManager.getLogin().getUserId().equals(reportStatus2.getSubmitUser())) {
                        reportStatus2.setInstName(cachedBank.get(reportStatus2.getBankId()).getInstName());
                        reportStatus2.setInputStatus(ReportStatusService.statusContext.get(reportStatus2.getInputStatus()));
                        reportStatus2.setViewName("[" + reportStatus2.getReportId() + "]" + reportStatus2.getReportName());
                        reportStatus2.setSubmitStatus("需要四眼原则验证");
                        needFourEyesReportStatusStore.add(reportStatus2);
                    } else {
                        // Passed reports advance to reportNextFlow; rejected ones go through
                        // flowNotPassReport.
                        if (pass) {
                            reportStatusService.flowPassReport(reportStatus2, reportNextFlow, "本级审核通过", taskTemplate.getSummaryTypeId());
                            savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(), reportStatus2.getBankId(),
                                    dataDate, "本级审核通过", passOrNotInfo, file);
                        } else {
                            reportStatusService.flowNotPassReport(reportStatus2, "本级审核不通过", taskTemplate.getSummaryTypeId());
                            savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(), reportStatus2.getBankId(),
                                    dataDate, "本级审核不通过", passOrNotInfo, file);
                        }
                        // Counts acted-on reports whether passed or rejected.
                        passTotals++;
                    }
                }
            }
            Map<String, Object> resultInfo = MapUtil.mapAnything(new Object[]{"totals", totals, "reviewPass", passTotals});
            easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", resultInfo, "reportStatusStore", needFourEyesReportStatusStore}));
            return easyResult4FormSubmit.toJson();
        } catch (Exception ex) {
            logger.error("本级审核出现异常", ex);
            easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", "fail", "reportStatusStore", null}));
            return easyResult4FormSubmit.toJson();
        }
    }

    /**
     * Backs out reports already in the OVER state. Each selected report may be held back by the
     * self-backout rule or the superior check, or backed out after cascading up to its parent
     * banks.
     */
    @ResponseBody
    @RequestMapping(value = "batchBackout.do", params = "f=*.R0115")
    public Object batchBackout(@RequestParam("file") MultipartFile file, @RequestParam("ssId") String ssId, @RequestParam("ttId") String taskTemplateId,
                               @RequestParam("dataDate") String dataDate, @RequestParam("reportBanks") List<String> reportBanks,
                               @RequestParam(value = "passOrNotInfo", required = false) String passOrNotInfo) {
        EasyResult4FormSubmit easyResult4FormSubmit = new EasyResult4FormSubmit();
        try {
            if (taskManagerService.isLockTaskInstance(ssId, taskTemplateId, dataDate)) {
                easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", "lock", "reportStatusStore", null}));
                return easyResult4FormSubmit.toJson();
            }
            // Cached bank map, used only to name reports that cannot be backed out.
            Map<String, Inst> cachedBank = Login.getCachedBank(instMapper);
            String reportStatus = "OVER";
            // Only finished reports (OVER) can be backed out.
            List<ReportStatus> reportStatusList = reportStatusService.getBatchFlowReports(ssId, taskTemplateId, dataDate, reportStatus);
            TaskTemplate taskTemplate = taskManagerService.selectByPrimaryKey(new TaskTemplateKey(ssId, taskTemplateId));
            List<ReportStatus> needFourEyesReportStatusStore = new LinkedList<ReportStatus>();
            // A strategy of "cancel" (the default) means a backout is refused while a superior
            // bank still holds its report; any other value cascades the backout upward instead.
            Boolean needSupBackoutCheck = JesConfig.getConfigValue(ssId + ".STRATEGY_OF_SUPCHECK_WHEN_BACKOUT", "cancel").equals("cancel");
            // Maps each child bank id to its parent. It is filled only when the template requires
            // submit checks, and only that branch of the loop reads it.
            Map<String, String> tempIdMap = new HashMap<String, String>();
            //得到上下级机构参照map
            if ("Y".equals(taskTemplate.getNeedSubmitCheck())) {
                List<ParentChild> instRefcen = taskManagerService.getTaskInstceBanks(taskTemplateMapper,
                        MapUtil.mapAnything(new Object[]{"ssId", ssId, "taskTemplateId", taskTemplateId, "dataDate", dataDate, "summaryTypeId", taskTemplate.getSummaryTypeId()}));
                for (ParentChild parentChild : instRefcen) {
                    tempIdMap.put(parentChild.getChild(), parentChild.getParent());
                }
            }

            int totals = 0, passTotals = 0;
            //判断是否不允许本级打回本级的报表
            //比如某一级机构不允许打回本机构的报表。
            // 总行用户不禁止打回本机构的报表， 只判断机构。
            String userInstName = "";
            // If the login or user cannot be read, userInstName stays "" and the self-backout rule
            // below then matches no bank.
            try {
                userInstName = LoginManager.getLogin().getUser().getInstId();
            } catch (RuntimeException e) {
                // ignore.
            }
            String headquarters = "";
            try {
                // A missing institution or login leaves headquarters as "", which counts as
                // non-headquarters.
                headquarters = ((Inst) Login.getCachedBank(instMapper).get(userInstName)).getHeadquartersFlag(); // 总分行
            } catch (RuntimeException e) {
                // ignore.
            }

            for (ReportStatus reportStatus2 : reportStatusList) {
                if (reportBanks.contains(reportStatus2.getReportId() + "=" + reportStatus2.getBankId())) {
                    totals++;
                    // With "<ssId>.FORBIDDEN_BACK_OUT_SELF" set to "Y", a non-headquarters user
                    // cannot back out their own bank's report, and it is returned with a reason. A
                    // headquarters user ("Y") is exempt.
                    if ("Y".equals(JesConfig.getConfigValue(ssId + ".FORBIDDEN_BACK_OUT_SELF", "N"))
                            && userInstName.equals(reportStatus2.getBankId()) && !"Y".equals(headquarters)) {
                        reportStatus2.setInstName(cachedBank.get(reportStatus2.getBankId()).getInstName());
                        reportStatus2.setInputStatus(ReportStatusService.statusContext.get(reportStatus2.getInputStatus()));
                        reportStatus2.setViewName("[" + reportStatus2.getReportId() + "]" + reportStatus2.getReportName());
                        reportStatus2.setSubmitStatus("非总行用户，不能打回自己机构的报表.");
                        needFourEyesReportStatusStore.add(reportStatus2);
                    } else if ("Y".equals(taskTemplate.getNeedSubmitCheck())) {
                        boolean upBackoutCheck;
                        // Cancel strategy: backout goes ahead only if supBackoutCheck passes for
                        // the parent chain in tempIdMap; otherwise the report is returned with a
                        // reason.
                        if (needSupBackoutCheck) {
                            upBackoutCheck = reportStatusService.supBackoutCheck(tempIdMap, reportStatus2.getBankId(),
                                    reportStatus2.getReportId(), taskTemplateId, dataDate, ssId);
                            if (!upBackoutCheck) {
                                reportStatus2.setInstName(cachedBank.get(reportStatus2.getBankId()).getInstName());
                                reportStatus2.setInputStatus(ReportStatusService.statusContext.get(reportStatus2.getInputStatus()));
                                reportStatus2.setViewName("[" + reportStatus2.getReportId() + "]" + reportStatus2.getReportName());
                                reportStatus2.setSubmitStatus("上级有未打回的报表,不能打回");
                                needFourEyesReportStatusStore.add(reportStatus2);
                            } else {
                                reportStatusService.flowNotPassReport(reportStatus2, "打回", taskTemplate.getSummaryTypeId());
                                passTotals++;
                                savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(),
                                        reportStatus2.getBankId(), dataDate, "打回", passOrNotInfo, file);
                            }
                        } else {
                            // 级联打回上级机构的报表
                            reportStatusService.cascadeSupBackout(tempIdMap, reportStatus2.getBankId(), reportStatus2.getReportId(),
                                    taskTemplateId, dataDate, ssId, taskTemplate.getSummaryTypeId());
                            // After the parents' reports have been backed out, this report is
                            // backed out too.
                            reportStatusService.flowNotPassReport(reportStatus2, "打回", taskTemplate.getSummaryTypeId());
                            passTotals++;
                            savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(), reportStatus2.getBankId(),
                                    dataDate, "打回", passOrNotInfo, file);

                        }
                    } else {
                        // Without submit checks, the selected report is backed out directly.
                        reportStatusService.flowNotPassReport(reportStatus2, "打回", taskTemplate.getSummaryTypeId());
                        passTotals++;
                        savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(), reportStatus2.getBankId(),
                                dataDate, "打回", passOrNotInfo, file);
                    }
                }
            }
            // Held-back reports travel in the same list variable as the four-eyes reports of the
            // other steps, but here they carry backout reasons.
            Map<String, Object> resultInfo = MapUtil.mapAnything(new Object[]{"totals", totals, "reviewPass", passTotals});
            easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", resultInfo, "reportStatusStore", needFourEyesReportStatusStore}));
            return easyResult4FormSubmit.toJson();
        } catch (Exception ex) {
            logger.error("打回出现异常", ex);
            easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", "fail", "reportStatusStore", null}));
            return easyResult4FormSubmit.toJson();
        }
    }

    /**
     * Superior-audit step for AUDIT_SELF_ED reports. Passed reports go straight to "OVER";
     * rejected ones go through flowNotPassReport. There is no four-eyes check here.
     */
    @ResponseBody
    @RequestMapping(value = "batchAduditSupPass.do", params = "f=*.R0115")
    public Object batchAduditSupPass(@RequestParam("file") MultipartFile file, @RequestParam("ssId") String ssId,
                                     @RequestParam("ttId") String taskTemplateId, @RequestParam("dataDate") String dataDate,
                                     @RequestParam("reportBanks") List<String> reportBanks,
                                     @RequestParam("pass") Boolean pass, @RequestParam(value = "passOrNotInfo", required = false) String passOrNotInfo) {
        EasyResult4FormSubmit easyResult4FormSubmit = new EasyResult4FormSubmit();
        try {
            if (taskManagerService.isLockTaskInstance(ssId, taskTemplateId, dataDate)) {
                easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", "lock", "reportStatusStore", null}));
                return easyResult4FormSubmit.toJson();
            }
            // The template is used here only for its summaryTypeId.
            TaskTemplate taskTemplate = taskManagerService.selectByPrimaryKey(new TaskTemplateKey(ssId, taskTemplateId));
            String reportStatus = "AUDIT_SELF_ED";
            // Only reports that have passed self audit are candidates.
            List<ReportStatus> reportStatusList = reportStatusService.getBatchFlowReports(ssId, taskTemplateId, dataDate, reportStatus);
            List<ReportStatus> reportStatusStore = new LinkedList<ReportStatus>();
            int totals = 0, passTotals = 0;
            for (ReportStatus reportStatus2 : reportStatusList) {
                if (reportBanks.contains(reportStatus2.getReportId() + "=" + reportStatus2.getBankId())) {
                    totals++;
                    if (pass) {
                        // The target status is fixed to "OVER", since superior audit is the final
                        // step.
                        reportStatusService.flowPassReport(reportStatus2, "OVER", "上级审核通过", taskTemplate.getSummaryTypeId());
                        savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(), reportStatus2.getBankId(),
                                dataDate, "上级审核通过", passOrNotInfo, file);
                    } else {
                        reportStatusService.flowNotPassReport(reportStatus2, "上级审核不通过", taskTemplate.getSummaryTypeId());
                        savePassOrNotInfo(ssId, taskTemplateId, reportStatus2.getReportId(), reportStatus2.getBankId(),
                                dataDate, "上级审核不通过", passOrNotInfo, file);
                    }
                    // Every selected report is acted on, so passTotals always equals totals here.
                    passTotals++;
                }
            }
            Map<String, Object> resultInfo = MapUtil.mapAnything(new Object[]{"totals", totals, "reviewPass", passTotals});
            easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", resultInfo, "reportStatusStore", reportStatusStore}));
            return easyResult4FormSubmit.toJson();
        } catch (Exception ex) {
            logger.error("本次上级审核出现异常", ex);
            easyResult4FormSubmit.setResult(MapUtil.mapAnything(new Object[]{"resultInfo", "fail", "reportStatusStore", null}));
            return easyResult4FormSubmit.toJson();
        }
    }

    /**
     * Streams an attachment stored by savePassOrNotInfo. The row is found by all eight key columns
     * taken from the request parameters, NOTPASS_USER and NOTPASS_TIME included, and sent with the
     * name in the "fileName" parameter.
     */
    @ResponseBody
    @RequestMapping(value = "downloadPassOrNotFile.do", params = "f=*.R0115")
    public void downloadPassOrNotFile(@RequestParam Map<String, String> params, HttpServletRequest req, HttpServletResponse resp) {
        try {
            // JdbcTemplate.queryForObject expects exactly one row. No match or several matches
            // throw, and the catch below only logs, so the client then gets no file.
            byte[] file = JdbcSupportDAO.getJdbcTemplate().queryForObject("select THE_FILE from BEEHIVE_NOTPASS_LOG "
                    + "where SS_ID=? " + "and TEMPLATE_ID=? " + "and REPORT_ID=? " + "and BANK_ID=? " + "AND DATA_DATE=? "
                    + "AND NOTPASS_USER=? " + "AND NOTPASS_TIME=? " + "and FLOW_NAME=?", byte[].class,
                    new Object[]{params.get("ssId"), params.get("ttId"), params.get("reportId"), params.get("bankId"),
                            params.get("dataDate"), params.get("notpassUser"), params.get("notpassTime"), params.get("flowName")});
            resp.setContentType("application/bin");
            // The file name is URL-encoded as UTF-8 so that non-ASCII names survive inside the
            // header.
            resp.addHeader("Content-Disposition", "attachment;filename="
                    + URLEncoder.encode(params.get("fileName"), "UTF-8"));
            IOUtil.copy(new ByteArrayInputStream(file), resp.getOutputStream());
            // Pushes any buffered bytes to the client; the response is committed once this
            // succeeds.
            resp.flushBuffer();
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    /**
     * Log variant without an attachment. Nothing is written when notPassInfo is empty, and any
     * database error goes up to the calling handler's catch.
     */
    private void savePassOrNotInfo(String ssId, String taskTemplateId, String reportId, String bankId, String dataDate,
                                   String flowName, String notPassInfo) {
        if (StringUtil.isNotEmpty(notPassInfo)) {
            // The row records the logged-in user and the current time; together with the other
            // keys these are what downloadPassOrNotFile must later match.
            JdbcSupportDAO.getJdbcTemplate().update("insert into beehive_notpass_log (SS_ID, TEMPLATE_ID,"
                            + "BANK_ID, DATA_DATE," + "REPORT_ID, FLOW_NAME,NOTPASS_USER,NOTPASS_TIME, NOTPASS_INFO)"
                            + "values (?,?,?,?,?,?,?,?,?)", ssId, taskTemplateId, bankId, dataDate, reportId, flowName,
                    LoginManager.getLogin().getUserId(), DateUtil.getNowTime(), notPassInfo);
        }
    }

    /**
     * Log variant with an attachment. It stores the uploaded bytes and original file name with the
     * comment, again only when notPassInfo is not empty.
     */
    private void savePassOrNotInfo(String ssId, String taskTemplateId, String reportId, String bankId, String dataDate,
                                   String flowName, String notPassInfo, MultipartFile file) {
        // Errors are logged and swallowed, so a failed insert does not stop the batch loop that
        // called it and the report transition stands.
        try {
            if (StringUtil.isNotEmpty(notPassInfo)) {
                // The two extra columns, THE_FILE and FILE_NAME, are what downloadPassOrNotFile
                // reads back.
                JdbcSupportDAO.getJdbcTemplate().update("insert into beehive_notpass_log (SS_ID, TEMPLATE_ID,"
                                + "BANK_ID, DATA_DATE," + "REPORT_ID, FLOW_NAME,NOTPASS_USER,NOTPASS_TIME,"
                                + " NOTPASS_INFO,THE_FILE,FILE_NAME )" + "values (?,?,?,?,?,?,?,?,?,?,?)", ssId,
                        taskTemplateId, bankId, dataDate, reportId, flowName, LoginManager.getLogin().getUserId(),
                        DateUtil.getNowTime(), notPassInfo, file.getBytes(), file.getOriginalFilename());
            }
        } catch (Exception e) {
            logger.error("savePassOrNotInfo", e);
        }
    }
}
