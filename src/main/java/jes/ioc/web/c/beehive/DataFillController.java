/*
 * Serves the report data-fill screens: it builds page scripts, answers the screens' data requests,
 * submits reports, and moves report data between storage and spreadsheets. Page handlers fill a
 * parameter map and merge classpath templates into it. Each merged fragment is put back into the
 * same map, so later templates can embed earlier ones. Submission checks the task-instance lock
 * and then updates all statuses before writing audit logs. Imports accept an upload only when its
 * date, report, institution authority and "INPUT" status all match before saving. Exports write
 * one workbook, or a zip of workbooks, straight to the response and return null. The history
 * endpoints page stored rows and add bank, report, row and column names to them.
 */
package jes.ioc.web.c.beehive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.beehive.entity.FillMemoFlag;
import jes.beehive.entity.FillMemoList;
import jes.beehive.entity.FillMemoListKey;
import jes.beehive.entity.Operate;
import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.ReportStatusKey;
import jes.beehive.entity.TaskInstanceKey;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.beehive.model.DataTraceTreeNodeMode;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.engine.Engine;
import jes.beehive.tools.HtmlUtils;
import jes.beehive.tools.ImportCellHandler;
import jes.beehive.tools.ReportAuditLogUtil;
import jes.ioc.dao.beehive.DataHistoryMapper;
import jes.ioc.dao.beehive.TaskTemplateMapper;
import jes.ioc.s.beehive.FillMemoService;
import jes.ioc.s.beehive.ReportOperateService;
import jes.ioc.s.beehive.ReportService;
import jes.ioc.s.beehive.ReportStatusService;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.entity.Inst;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.ReportStatusTreeNodeMode;
import jes.pub.model.ResultMsg;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SysSpringJdbcDAO;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.ButtonService;
import jes.subsystem.s.MessagesSupport;
import jes.tools.EasyMap;
import jes.tools.ParentChild;
import jes.tools.zip.ZipInputStream;
import jes.tools.zip.ZipOutputStream4POI;
import jes.utils.DateUtil;
import jes.utils.IOUtil;
import jes.utils.InputStreamUtil;
import jes.utils.ListUtil;
import jes.utils.MapUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.ServletUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.tools.zip.ZipEntry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class DataFillController
{
  /**
   * Most handlers log a failure here and turn it into a message or error view instead of
   * rethrowing it.
   */
  private static final Logger logger = Logger.getLogger(DataFillController.class);

  /**
   * Collaborators injected by Spring; the controller holds no other fields, so concurrent requests
   * share only these service singletons.
   */
  @Autowired
  private ReportStatusService reportStatusService;

  @Autowired
  private ReportService reportService;

  @Autowired
  private ReportOperateService reportOperateService;

  /**
   * Never queried directly here; it is handed to the task manager's bank lookups in
   * getBanksByTaskInstance.
   */
  @Autowired
  private TaskTemplateMapper taskTemplateMapper;

  @Autowired
  private TaskManagerService taskManagerService;

  /**
   * Used only as the argument to Login.getCachedBank, which yields the id-to-Inst map that every
   * handler reads names and parents from.
   */
  @Autowired
  private InstMapper instMapper;

  /**
   * Used only by downloadFile, which lets it stream a zip straight into the response.
   */
  @Autowired
  private SysSpringJdbcDAO sysSpringJdbcDAO;

  @Autowired
  private AuditLogService auditlogservice;

  /**
   * Supplies the latest history date for the history page and the count and page queries behind
   * both history grids.
   */
  @Autowired
  private DataHistoryMapper dataHistoryMapper;

  /**
   * Resolves button definitions into script snippets for getReportLook and getButtonConfig.
   */
  @Autowired
  private ButtonService buttonService;

  /**
   * Passed to the login's getInstAuthority in import3Report to obtain the institutions the user
   * may write to.
   */
  @Autowired
  private AuthorityService authorityService;

  /**
   * Backs the adjustment-cause list, detail and attachment endpoints.
   */
  @Autowired
  private FillMemoService fillMemoService;

  /**
   * Builds the data-fill list page. The optional filters go into params only when non-empty, so
   * templates can test for their presence. Login fields such as department and institution are
   * read from the current session, so a login must exist.
   */
  @RequestMapping(value={"dataFillList.do"}, params={"f=*.R0103"})
  public String dataFillList(ModelMap model, @RequestParam("ssId") String ssId, HttpServletResponse response, HttpServletRequest request, @RequestParam(value="taskTemplateId", required=false) String taskTemplateId, @RequestParam(value="reportId", required=false) String reportId, @RequestParam(value="reportStatus", required=false) String reportStatus, @RequestParam(value="dataDate", required=false) String dataDate, @RequestParam(value="inputStatus", required=false) String inputStatus) {
    Map params = new HashMap();
    params.put("ssId", ssId);
    params.put("inputStatus", inputStatus);
    params.put("userDeptId", LoginManager.getLogin().getUser().getDepartId());
    params.put("loginBankId", LoginManager.getLogin().getInstId());

    if (StringUtil.isNotEmpty(taskTemplateId)) {
      params.put("taskTemplateId", taskTemplateId);
    }
    if (StringUtil.isNotEmpty(reportId)) {
      params.put("reportId", reportId);
    }
    if (StringUtil.isNotEmpty(reportStatus)) {
      params.put("reportStatus", reportStatus);
    }
    if (StringUtil.isNotEmpty(dataDate)) {
      params.put("dataDate", dataDate);
    }

    // Every operation is scanned, but only batch-capable ones reach the template, under the key
    // operateList.
    List operateList = this.reportOperateService.getOperateList(false);
    List noInitOperateList = new ArrayList();
    List batchOperateList = new ArrayList();

    for (Operate operate : (List<Operate>) operateList) {
      if (!ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT.equals(operate.getOperType())) {
        noInitOperateList.add(operate);
      }
      if (operate.isBatch()) {
        batchOperateList.add(operate);
      }
    }
    params.put("operateList", batchOperateList);
    params.put("deptId", LoginManager.getLogin().getUser().getDepartId());
    // Task instances come from the selectType overload with "INPUT" and are serialized to JSON, so
    // taskCombo.js (merged next) can embed them.
    params.put("taskInatances", StringUtil.jsonFromObject(getTaskInatances(ssId, "INPUT")));
    // Each fragment is merged with the params as they stand at that moment. Moving a merge earlier
    // would hide keys set after it, such as flowFileUpload for reportStatusFlow.js.
    params.put("taskCombo", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/taskCombo.js", params));
    params.put("bankTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/bankTree.js", params));
    // The key repeats the subsystem id, so ssId "S" reads "S.S_FLOW_FILE_UPLOAD"; when it is
    // absent the value is "N".
    params.put("flowFileUpload", JesConfig.getConfigValue(ssId + "." + ssId + "_FLOW_FILE_UPLOAD", "N"));
    params.put("reportStatusFlow", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportStatusFlow.js", params));
    params.put("templateFlowImg", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/templateFlowImg.js", params));

    // list.js receives the whole map, including every fragment merged above; the "nojspHighcarts"
    // view renders the merged text.
    model.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/list.js", params));
    return "nojspHighcarts";
  }

  @ResponseBody
  @RequestMapping(value={"getTaskInstances.ajax"}, params={"f=*.R0103"})
  public List<Map<String, String>> getTaskInatances(@RequestParam("ssId") String ssId) {
    return this.reportStatusService.getTaskInstanceList(ssId);
  }

  @ResponseBody
  @RequestMapping(value={"getTaskInstanceListBySelectType.ajax"}, params={"f=*.R0103"})
  public List<Map<String, String>> getTaskInatances(@RequestParam("ssId") String ssId, @RequestParam("selectType") String selectType)
  {
    Map params = new HashMap();
    params.put("ssId", ssId);
    if (selectType == null) {
      params.put("taskStatus", "ALL");
    }
    else {
      params.put("selectType", selectType);
    }
    return this.reportStatusService.getTaskInstanceListBySelectType(params);
  }

  @RequestMapping(value={"downloadFile.ajax"}, params={"f=*.R0103"})
  @ResponseBody
  public void downloadFile(HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam("fileKey") String fileKey)
    throws IOException
  {
    try
    {
      this.sysSpringJdbcDAO.downloadFileToZip(ssId, fileKey, response);
    }
    catch (Exception e) {
      logger.error("downloadFile(HttpServletResponse, String, String, String)", e);
      if (!response.isCommitted())
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  @ResponseBody
  @RequestMapping(value={"getBanksByTaskInstance.ajax"}, params={"f=*.R0103"})
  public TreeModel getBanksByTaskInstance(@RequestParam Map<String, String> map)
  {
    // Stores the selection in the login session as "ssId|taskTemplateId|dataDate", e.g. "S|T|D",
    // so later requests can restore it.
    LoginManager.getLogin().setAttribute("LAST_SELECTED_INSTANCE", map.get("ssId") + "|" + (String)map.get("taskTemplateId") + "|" + (String)map.get("dataDate"));

    List links = null;
    // A blank queryText lists every linked bank, and any other text switches to the like-search
    // variant.
    if (StringUtil.isBlank((String)map.get("queryText")))
      links = this.taskManagerService.getTaskInstceBanks(this.taskTemplateMapper, map);
    else {
      links = this.taskManagerService.getTaskInstceBanksLike(this.taskTemplateMapper, map);
    }
    TreeModel tree = new TreeModel();
    Map bankMap = Login.getCachedBank(this.instMapper);
    // The set of all child ids lets the ancestor walk below test membership without rescanning the
    // list.
    Set links_Links = new HashSet();
    for (ParentChild pc : (List<ParentChild>) links) {
      links_Links.add(pc.getChild());
    }
    for (ParentChild pc : (List<ParentChild>) links) {
      String id = null;
      String parentId = null;

      // With DATAFILL_USE_INST_TREE set to Y, or with no summaryTypeId, the parent comes from the
      // cached Inst's parentInstId. Otherwise it is the link's own parent from the summary
      // hierarchy. Every child id must exist in the cached bank map.
      if ((StringUtil.isY(JesConfig.getConfigValue((String)map.get("ssId") + ".DATAFILL_USE_INST_TREE", "N"))) || (StringUtil.isEmpty((String)map.get("summaryTypeId"))))
      {
        parentId = ((Inst)bankMap.get(pc.getChild())).getParentInstId();
      } else {
        parentId = (String)pc.getParent();
      }
      id = (String)pc.getChild();

      TreeNodeModel treeNodeMode = null;
      // Only the literal "false" gives checkbox nodes; any other value, or a missing parameter,
      // gives plain nodes.
      if ("false".equals(map.get("checked")))
        treeNodeMode = new CheckedTreeNodeModel();
      else {
        treeNodeMode = new TreeNodeModel();
      }
      // Nodes without a parent carry the stringified isRootInst result in "other" so the client
      // can tell true roots apart.
      if (null == parentId) {
        treeNodeMode.setOther(this.taskManagerService.isRootInst((String)pc.getChild(), (String)map.get("summaryTypeId")) + "");
      }
      treeNodeMode.setId(id);
      treeNodeMode.setText(((Inst)bankMap.get(id)).getInstSmpName() + "[" + id + "]");
      treeNodeMode.setIconCls("star-full-icon");

      // large trees are loaded lazily, one level per request
      if (links.size() > JesConfig.getConfigValue("JES_ASYN_THRESHOLD", 300L).longValue()) {
        if ((("root".equals((String)map.get("node"))) && (pc.getParent() == null)) || (map.get("node").equals(pc.getParent()))) {
          treeNodeMode.setLeaf(false);
          parentId = null;
        }
        else {
          continue;
        }
      }
      else {
        // Eager mode climbs the Inst parents until it reaches a linked id, an empty id or "root".
        // For a chain A→B→C where only A and C are linked, C's parent B is missing from the set,
        // so the walk moves to A and C is attached under A.
        if ((StringUtil.isY(JesConfig.getConfigValue((String)map.get("ssId") + ".DATAFILL_USE_INST_TREE", "N"))) || (StringUtil.isEmpty((String)map.get("summaryTypeId"))))
        {
          while ((!links_Links.contains(parentId)) && (!StringUtil.isEmpty(parentId)) && (!"root".equalsIgnoreCase(parentId))) {
            parentId = ((Inst)bankMap.get(parentId)).getParentInstId();
          }

        }

        // A node whose resolved parent is not linked becomes top-level; this applies to both
        // parent sources.
        if (!links_Links.contains(parentId)) {
          parentId = null;
        }

      }

      tree.addNode(treeNodeMode, parentId);
    }

    return tree;
  }

  @ResponseBody
  @RequestMapping(value={"getSubBanksOfReportStatus.ajax"}, params={"f=*.R0103"})
  public TreeModel getSubBanksOfReportStatus(@RequestParam Map<String, String> map)
  {
    List resultList = this.taskManagerService.getSubBanksOfReportStatus(map);
    Map bankMap = Login.getCachedBank(this.instMapper);
    TreeModel tree = new TreeModel();
    for (Map data : (List<Map>) resultList) {
      ReportStatusTreeNodeMode treeNode = new ReportStatusTreeNodeMode();
      String bankId = (String)data.get("BANK_ID");
      treeNode.setId(bankId);
      treeNode.setText(StringUtil.idNameText(bankId, ((Inst)bankMap.get(bankId)).getInstName()));
      treeNode.setIconCls("star-full-icon");
      treeNode.setInputStatus(ReportStatusService.statusContext.get(data.get("INPUT_STATUS")));
      treeNode.setVerifyStatus(ReportStatusService.verifyStatusContext.get(data.get("VERIFY_STATUS")));
      treeNode.setLeaf(false);
      tree.addNode(treeNode, null);
    }
    return tree;
  }

  @ResponseBody
  @RequestMapping(value={"listReportsByTaskIntanceBank.ajax"}, params={"f=*.R0103"})
  public List<ReportStatus> listReportsByTaskIntance(@RequestParam Map<String, String> map)
  {
    List reportList = new ArrayList();
    map.put("userId", LoginManager.getUserId());
    if (StringUtil.isEmpty((String)map.get("inputStatus"))) {
      reportList = this.reportStatusService.listReportsByTaskIntanceBank(map);
    }
    else {
      reportList = this.reportStatusService.listReportsByTaskIntanceBankWithRight(map);
    }
    return reportList;
  }

  @RequestMapping(value={"selectReportOfStatus.ajax"}, params={"f=*.R0103"})
  @ResponseBody
  public String selectReportOfStatus(@RequestBody ReportStatusKey reportStatusKey)
  {
    return this.reportStatusService.selectReportOfStatus(reportStatusKey);
  }

  @ResponseBody
  @RequestMapping(value={"listReportsByTaskIntance.ajax"}, params={"f=*.R0103"})
  public HashMap<String, Object> listReportsByTaskIntances(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> map)
  {
    HashMap result = new HashMap();

    result.put("reports", this.reportStatusService.listReportsByTaskIntance(start, limit, map));
    result.put("total", this.reportStatusService.pageCountFind(map));
    return result;
  }

  @ResponseBody
  @RequestMapping(value={"needSubmitCheck.ajax"}, params={"f=*.R0103"})
  public Object needSubmitCheck(@RequestParam Map<String, String> map)
  {
    try
    {
      // An empty bankIds becomes the literal text "null", so the count query still receives a
      // non-empty value.
      if (StringUtil.isEmpty((String)map.get("bankIds")))
        map.put("bankIds", "null");
      long count = this.reportStatusService.listNotOverReportsCountOfBanks(map);
      if (count != 0L) {
        return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.xjwwcsh", null, "下级有未完成审核流程的报表", null);
      }

      return "Y";
    }
    catch (Exception e) {
      logger.error("提交检查失败", e);
      return e.getCause() != null ? e.getCause().toString() : e.toString();
    }
  }

  @ResponseBody
  @RequestMapping(value={"addReportStatusDept.ajax"}, method={RequestMethod.POST}, params={"f=*.R0103"})
  public Object addReportStatusDept(@RequestBody List<ReportStatus> reportStatusList)
  {
    try {
      this.reportStatusService.updateBatchReportStatus(reportStatusList);
      return MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.tjtjyhbm", null, "添加提交用户部门", null);
    }
    catch (Exception e) {
      logger.error("添加提交用户部门", e);
      return e.getCause() != null ? e.getCause().toString() : e.toString();
    }
  }

  @ResponseBody
  @RequestMapping(value={"submit.ajax"}, method={RequestMethod.POST}, params={"f=*.R0103"})
  public ResultMsg submitReport(@RequestBody List<ReportStatus> reportStatusList, @RequestParam("needReview") String needReview, @RequestParam("needAuditSelf") String needAuditSelf, @RequestParam("needAuditSup") String needAuditSup)
  {
    try
    {
      ReportStatus templateReportStatus = (ReportStatus)reportStatusList.get(0);
      if (this.taskManagerService.isLockTaskInstance(templateReportStatus.getSsId(), templateReportStatus.getTaskTemplateId(), templateReportStatus.getDataDate()))
        return new ResultMsg(false, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.rwybsd", null, "任务已经被锁定，不能操作", null));
      // The new input status is derived by the service from the three review and audit flags.
      String submitReportInputStatus = this.reportStatusService.getSubmitReportInputStatus(needReview, needAuditSelf, needAuditSup);

      String submitUser = LoginManager.getLogin().getUserId();

      List reportAuditLogs = new LinkedList();
      for (ReportStatus reportStatus : reportStatusList) {
        // The time is read per report, so each status and its audit entry share one timestamp; the
        // user is the same for all.
        String submitTime = DateUtil.getNowTime();
        reportStatus.setInputStatus(submitReportInputStatus);
        reportStatus.setSubmitUser(submitUser);
        reportStatus.setSubmitTime(submitTime);
        String logInfo = MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.tjbb", null, "提交报表", null);
        reportAuditLogs.add(ReportAuditLogUtil.addAuditLogs(reportStatus, logInfo, submitUser, submitTime));
      }
      // All statuses are updated before any audit log is written. Any exception in either step
      // leads to the generic failure ResultMsg after the catch.
      this.reportStatusService.updateBatchReportStatus(reportStatusList);
      this.auditlogservice.insertBatchAuditLog(reportAuditLogs);
      return new ResultMsg(true, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bctjcg", null, "本次提交成功", null));
    } catch (Exception e) {
      logger.error("本次提交失败", e);
    }return new ResultMsg(false, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bctjyc", null, "本次提交异常,请查看日志信息", null));
  }

  @RequestMapping(value={"exportReport.do"}, params={"f=*.R0103"})
  public String exportReport(ModelMap map, HttpServletRequest request, HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam("reportId") String reportId, @RequestParam("dataDate") String dataDate, @RequestParam("bankId") String bankId)
  {
    // Wraps each id as a one-element JSON array, e.g. R1 becomes ["R1"], and delegates with mode
    // "both". The single-pair branch never uses the empty template id.
    return export3Report(map, request, response, ssId, "", "[\"" + reportId + "\"]", dataDate, "[\"" + bankId + "\"]", "both");
  }

  @RequestMapping(value={"export3Report.do"}, params={"f=*.R0103"})
  public String export3Report(ModelMap map, HttpServletRequest request, HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam(value="taskTemplateId", required=false) String taskTemplateId, @RequestParam("reportId") String reportId, @RequestParam("dataDate") String dataDate, @RequestParam("bankId") String bankId, @RequestParam(value="exportType", defaultValue="both") String exportType)
  {
    List exportTypeList = ListUtil.makeList(new String[] { "both", "report", "inst" });
    if (!exportTypeList.contains(exportType)) return ServletUtil.result4Download(map, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.dcfsbcz", null, "导出方式不存在", null));

    List reportIds = StringUtil.listFromjson(reportId);

    List bankIds = StringUtil.listFromjson(bankId);

    ZipOutputStream4POI out = null;
    try {
      Workbook workbook = null;
      Map bankMap = Login.getCachedBank(this.instMapper);
      // Exactly one report and one bank gives a bare workbook named report#date#bank plus the
      // workbook's own extension. Any other combination gives a zip named taskTemplateId#date.zip.
      if ((reportIds.size() == 1) && (bankIds.size() == 1)) {
        workbook = this.reportService.reportDataToExcel(ssId, (String)reportIds.get(0), dataDate, (String)bankIds.get(0));
        ServletUtil.setExportName(request, response, (String)reportIds.get(0) + "#" + dataDate + "#" + (String)bankIds.get(0) + "." + Poi4ExcelUtil.getWorkbookFileType(workbook));
        workbook.write(response.getOutputStream());
      } else {
        ServletUtil.setExportName(request, response, taskTemplateId + "#" + dataDate + ".zip");
        out = new ZipOutputStream4POI(response.getOutputStream());
        // "both" writes one entry per report and bank pair, so 2 reports and 3 banks give 6
        // entries. Each is named rId#date#bId#instName.ext, which import3Report's "both" mode
        // splits on "#".
        if ("both".equals(exportType))
        {
          for (String rId : (List<String>) reportIds) {
            for (String bId : (List<String>) bankIds) {
              workbook = this.reportService.reportDataToExcel(ssId, rId, dataDate, bId);
              // Entry names are encoded as GBK, and the encoding is set before each putNextEntry
              // so the name just written uses it.
              out.setEncoding("GBK");
              out.putNextEntry(new ZipEntry(rId + "#" + dataDate + "#" + bId + "#" + ((Inst)bankMap.get(bId)).getInstName() + "." + Poi4ExcelUtil.getWorkbookFileType(workbook)));

              workbook.write(out);
            }
          }

        }
        else if ("report".equals(exportType)) {
          for (String rId : (List<String>) reportIds) {
            // "report" mode puts all banks of one report into one workbook named rId#date. On
            // import, each of its sheet names is read back as a bank id.
            workbook = this.reportService.reportDataToExcel(ssId, rId, dataDate, bankIds);
            out.setEncoding("GBK");
            out.putNextEntry(new ZipEntry(rId + "#" + dataDate + "." + Poi4ExcelUtil.getWorkbookFileType(workbook)));

            workbook.write(out);
          }
        }
        else {
          for (String bId : (List<String>) bankIds) {
            // "inst" mode puts all reports of one bank into one workbook named bId#date. On
            // import, each of its sheet names is read back as a report id.
            workbook = this.reportService.reportDataToExcel(ssId, reportIds, dataDate, bId);
            out.setEncoding("GBK");
            out.putNextEntry(new ZipEntry(bId + "#" + dataDate + "." + Poi4ExcelUtil.getWorkbookFileType(workbook)));

            workbook.write(out);
          }
        }

      }

      // Null tells Spring the response is already written, so no view is rendered.
      return null;
    } catch (Exception e) {
      logger.error("导出报表失败!", e);
      return ServletUtil.result4Download(map, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.scwjsb", null, "生成文件失败,请查看日志信息", null));
    } finally {
      // The zip is flushed and then closed. A flush error is swallowed so closeStream still runs,
      // and flushBuffer then pushes out anything still buffered.
      try {
        if (out != null) {
          try {
            out.flush();
          }
          catch (Exception ignored)
          {
          }
          out.closeStream();
        }
        response.flushBuffer();
      } catch (Exception e) {
        logger.warn(e);
      }
    }
  }

  @ResponseBody
  @RequestMapping(value={"import3Report.do"}, params={"f=*.R0103"})
  public Object import3Report(@RequestParam("file") MultipartFile file, @RequestParam("ssId") String ssId, @RequestParam("dataDate") String dataDate, @RequestParam("taskTemplateId") String taskTemplateId, @RequestParam(value="exportType", defaultValue="both") String exportType, HttpServletResponse response)
  {
    ZipInputStream is = null;
    StringBuffer msg = new StringBuffer();

    List exportTypeList = ListUtil.makeList(new String[] { "both", "report", "inst" });
    if (!exportTypeList.contains(exportType)) {
      return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.dcfsbcz", null, "导出方式不存在", null)).toJson();
    }
    try
    {
      Map params = MapUtil.mapAnything(new Object[] { "ssId", ssId, "taskTemplateId", taskTemplateId, "dataDate", dataDate });

      // Three lookups gate every sheet: the banks under this task, the institutions the login may
      // act for, and the report ids in this task instance.
      List checkBanks = this.taskManagerService.queryCheckBankIdsByTaskTemp(params);

      Set instIds = LoginManager.getLogin().getInstAuthority(this.authorityService, ssId);

      List reportIds = this.taskManagerService.getInstanceReportIds(new TaskInstanceKey(ssId, taskTemplateId, dataDate));

      is = new ZipInputStream(file.getInputStream());

      String reportId = null;
      String fileDataDate = null;
      String bankId = null;
      boolean isEntry = false;
      jes.tools.zip.ZipEntry entry;
      // Reads entries one at a time until StringUtil.isEmpty reports the returned entry as empty.
      // isEntry records whether any entry was seen at all.
      while (!StringUtil.isEmpty(entry = is.getNextEntry())) {
        isEntry = true;
        String filename = entry.getName();
        String[] reportInfo = filename.split("#");

        if ("both".equals(exportType)) {
          // "both" needs at least three "#" parts, and any further part such as the inst name is
          // ignored. "R1#D#B9#Name.xls" and "R1#D#B9.xlsx" both yield bank "B9".
          if (reportInfo.length < 3) {
            msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + filename + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb2", null, "的名称不符合规范，此报表无法导入；正确格式(报表编号#日期#机构)", null));
            continue;
          }
          else

          {
            reportId = reportInfo[0];
            fileDataDate = reportInfo[1];
            bankId = reportInfo[2];
            // ".xlsx" is stripped before ".xls"; in the other order "B9.xlsx" would leave "B9x".
            bankId = bankId.replace(".xlsx", "").replace(".xls", "");
          }
        } else if ("report".equals(exportType)) {
          // "report" mode needs exactly two parts, report and date. The date loses its extension,
          // and the bank comes from each sheet's name later.
          if (reportInfo.length != 2) {
            msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + filename + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb3", null, "的名称不符合规范，此报表无法导入；正确格式(报表编号#日期)", null));
            continue;
          }
          else
          {
            reportId = reportInfo[0];
            fileDataDate = reportInfo[1];
            fileDataDate = fileDataDate.replace(".xlsx", "").replace(".xls", "");
          }
        } else if (reportInfo.length != 2) {
          msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + filename + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb4", null, "的名称不符合规范，此报表无法导入；正确格式(报表编号#机构)", null));
          continue;
        }
        else

        {
          // The remaining mode takes the bank from the first part and the date from the second,
          // again stripping the extension.
          bankId = reportInfo[0];
          fileDataDate = reportInfo[1];
          fileDataDate = fileDataDate.replace(".xlsx", "").replace(".xls", "");
        }

        // The current entry's bytes are copied into memory, and the workbook is parsed from that
        // copy.
        byte[] bs = InputStreamUtil.inputStreamTOByte(is);

        Workbook workbook = Poi4ExcelUtil.getWorkbook(new ByteArrayInputStream(bs));
        // Every sheet is checked on its own, and the first failing check adds one message and
        // moves on. The checks run in this order: file date equals the task date, report is in the
        // instance, bank is both authorized and in the task, the report definition exists for the
        // date, and the status is "INPUT".
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
          if ("report".equals(exportType)) {
            bankId = workbook.getSheetName(i);
          }
          else if ("inst".equals(exportType)) {
            reportId = workbook.getSheetName(i);
          }
          if (!fileDataDate.equals(dataDate)) {
            msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + reportId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.jg", null, "机构：", null) + bankId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjrq", null, "数据日期：", null) + fileDataDate + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.rwrqdr", null, "的日期不是当前任务的日期，不能导入!", null));
          }
          else if (!reportIds.contains(reportId)) {
            msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + reportId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.mbqxbbdr", null, "没有该模板的权限，此报表无法导入；", null));
          }
          else if ((!instIds.contains(bankId)) || (!checkBanks.contains(bankId))) {
            msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + reportId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.jg", null, "机构：", null) + bankId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjrq", null, "数据日期：", null) + fileDataDate + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.jgqxbdr", null, "没有该机构的权限，不能导入!", null));
          }
          else
          {
            if (null == this.reportService.getReport(reportId, fileDataDate)) {
              msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + reportId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.jg", null, "机构：", null) + bankId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjrq", null, "数据日期：", null) + fileDataDate + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.kjbcz", null, "的口径不存在，不能导入!", null));
            }
            else
            {
              ReportStatus reportStatus = new ReportStatus(ssId, reportId, bankId, fileDataDate);
              if (!"INPUT".equals(this.reportStatusService.selectReportOfStatus(reportStatus))) {
                msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + reportId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.jg", null, "机构：", null) + bankId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjrq", null, "数据日期：", null) + fileDataDate + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.ztbtb", null, "的状态不是填报，不能导入!", null));
              }
              else
              {
                // A null result means the sheet could not be converted. isNeedSave with
                // "batchImport" decides whether the data differs enough to store; a save is always
                // followed by resetReportStatus.
                ReportData reportData = this.reportService.excelToReportData(workbook.getSheetAt(i), reportId, fileDataDate, bankId);

                if (reportData == null) {
                  msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + reportId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.jg", null, "机构：", null) + bankId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjrq", null, "数据日期：", null) + fileDataDate + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.drbbgssj", null, "导入报表失败里面可能有不符合格式的数据!", null));
                }
                else if (this.reportService.isNeedSave(ssId, reportData, "batchImport")) {
                  this.reportService.saveReportData(reportData);
                  this.reportService.resetReportStatus(reportId, fileDataDate, bankId, ssId);
                }
                else {
                  msg.append(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bb1", null, "报表：", null) + reportId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.jg", null, "机构：", null) + bankId + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjrq", null, "数据日期：", null) + fileDataDate + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjwbh", null, "数据无变化，无需保存!", null));
                }
              }
            }
          }
        }
      }
      // No messages and at least one entry means full success. No messages and no entries is a
      // failure. Any messages return success=true with the joined text, since some sheets may
      // still have been saved.
      if (msg.length() == 0) {
        if (isEntry)
          return new EasyResult4FormSubmit(true, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.qbdrcg", null, "全部导入成功", null)).toJson();
        return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.myfhdrtj", null, "zip中没有符合导入条件的文件！", null)).toJson();
      }

      return new EasyResult4FormSubmit(true, msg.toString()).toJson();
    }
    catch (Exception e)
    {
      logger.error("导入报表失败!", e);
      return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.drbbsb", null, "导入报表失败!", null)).toJson();
    }
    finally {
      try {
        // Closing the zip stream is attempted in every path, and a failure to close is only
        // logged.
        if (is != null)
          is.close();
      }
      catch (Exception e) {
        logger.warn(e);
      }
    }
  }

  @ResponseBody
  @RequestMapping(value={"importReport.do"}, params={"f=*.R0103"})
  public Object importReport(@RequestParam("file") MultipartFile file, @RequestParam("ssId") String ssId, @RequestParam("reportId") String reportId, @RequestParam("dataDate") String dataDate, @RequestParam("bankId") String bankId, HttpServletResponse response)
  {
    EasyResult4FormSubmit result = new EasyResult4FormSubmit();
    result.setSuccess(false);
    try {
      // The filename is URL-decoded and split on "#". Fewer than three parts throws, and the catch
      // turns that into the generic failure.
      String originalFilename = URLDecoder.decode(file.getOriginalFilename(), "utf-8");
      String[] reportInfo = originalFilename.split("#");
      String fileReportId = reportInfo[0];
      String fileDataDate = reportInfo[1];
      String fileBankId = reportInfo[2];
      // ".xlsx" is stripped first for the same reason as in import3Report, and the date, bank and
      // report id must then match the request exactly.
      fileBankId = fileBankId.replace(".xlsx", "").replace(".xls", "");
      if (!fileDataDate.equals(dataDate)) {
        result.setMsg(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.drbbsjrqcw", null, "导入报表的数据日期错误!", null));
        return result.toJson();
      }
      if (!fileBankId.equals(bankId)) {
        result.setMsg(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.drbbjgcw", null, "导入报表的机构错误!", null));
        return result.toJson();
      }
      if (!fileReportId.equals(reportId)) {
        result.setMsg(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.drbbbhcw", null, "导入报表编号错误!", null));
        return result.toJson();
      }
      Report report = this.reportService.getReport(reportId, dataDate);
      if (null == report) {
        result.setMsg(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.drbbsb", null, "导入报表失败!", null));
        return result.toJson();
      }

      ReportStatus reportStatus = new ReportStatus(ssId, reportId, bankId, dataDate);
      // Imports are allowed only while the status is "INPUT"; any other code, including a missing
      // status, is rejected.
      if (!"INPUT".equals(this.reportStatusService.selectReportOfStatus(reportStatus))) {
        result.setMsg(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bbtbdr", null, "只有报表状态为填报时才能导入!", null));
        return result.toJson();
      }

      Workbook workbook = Poi4ExcelUtil.getWorkbook(file.getInputStream());

      ReportData reportData = this.reportService.excelToReportData(workbook, reportId, dataDate, bankId);

      if (reportData == null) {
        result.setMsg(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.drbbgssj", null, "导入报表失败里面可能有不符合格式的数据!", null));
        return result.toJson();
      }
      Map resultMap = new HashMap();
      // Row-length reports skip the preview: the data is saved, the status reset, and "done"
      // returned.
      if (report.isRowLength()) {
        this.reportService.saveReportData(reportData);
        this.reportService.resetReportStatus(reportId, dataDate, bankId, ssId);
        result.setMsg(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.ruwc", null, "导入完成", null));
        result.setSuccess(true);
        return result.toJson();
      }

      // The imported data is registered with a fresh TaskContext before calc runs. calc is given
      // the report, date and bank, not reportData itself.
      Engine.getContextInstance(new TaskContext(), reportData);

      ReportData calcReportData = this.reportOperateService.calc(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC, report, dataDate, bankId, false);

      ReportDefine reportDefine = report.getReportDefine();

      ReportData oldReportData = this.reportService.getReportData(reportId, dataDate, bankId);

      // Changes are the cells where the recalculated data differs from what is stored, and nothing
      // is saved on this path.
      List modifyCellValues = oldReportData.getModifiedDatas(calcReportData);

      List modifyList = new ArrayList();
      // Each change becomes {name, value, oldValue} with name "Row.Col", e.g. "Loans.Balance", or
      // ".Balance" when the row is unknown. A missing old value shows "0" for numeric cells and ""
      // otherwise.
      for (CellValue value : (List<CellValue>) modifyCellValues) {
        Cell cell = value.getCell();
        Row row = reportDefine.getRow(cell.getRowId());
        Col col = reportDefine.getCol(cell.getColId());
        String rowColName = "";
        if (null != row) {
          rowColName = row.getRowName();
        }
        if (null != col) {
          rowColName = rowColName + "." + col.getColName();
        }
        CellValue oldvalue = oldReportData.get(cell.getRowId(), cell.getColId());
        String oldValueStr = "";
        if (null == oldvalue) {
          if (cell.isNumeric())
            oldValueStr = "0";
        }
        else {
          oldValueStr = oldvalue.getViewValue();
        }
        modifyList.add(new EasyMap().putValue("name", rowColName).putValue("value", value.getViewValue()).putValue("oldValue", oldValueStr));
      }

      resultMap.put("modifyList", modifyList);
      // The client gets both the change list and the view data of the recalculated report for its
      // preview.
      resultMap.put("datas", this.reportService.reportDataToViewData(calcReportData));
      result.setSuccess(true);
      result.setResult(resultMap);
      return result.toJson();
    }
    catch (Exception e) {
      logger.warn("导入报表失败!请查看日志。", e);
    }return new EasyResult4FormSubmit(false, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.rubbsbrq", null, "导入报表失败!请查看日志。", null)).toJson();
  }

  @RequestMapping(value={"getExtendedPage.do"}, params={"f=*.R0103"})
  @ResponseBody
  public String getExtendedPage(@RequestParam("type") String type)
  {
    return DataFillExpandedFactory.getPage(type);
  }

  @ResponseBody
  @RequestMapping(value={"getExtendedClickList.ajax"}, params={"f=*.R0103"})
  public Map<String, Object> getExtendedClickList(@RequestParam("type") String type, @RequestParam Map<String, Object> map)
  {
    return DataFillExpandedFactory.getClickCells(type, map);
  }

  @ResponseBody
  @RequestMapping(value={"getExtendedDatas.ajax"}, params={"f=*.R0103"})
  public Object getExtendedDatas(@RequestParam("type") String type, @RequestParam Map<String, String> map)
  {
    return DataFillExpandedFactory.getDatas(type, map);
  }

  @ResponseBody
  @RequestMapping(value={"getRecentlyDataHistory.ajax"}, params={"f=*.R0103"})
  public Map<String, Object> getRecentlyDataHistory(@RequestParam("ssId") String ssId, @RequestParam("reportId") String reportId, @RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate, @RequestParam(value="modifyTime", required=false) String modifyTime)
  {
    return this.reportService.getRecentlyDataHistory(ssId, reportId, dataDate, bankId, LoginManager.getUserId(), modifyTime);
  }

  @RequestMapping(value={"dataHistory.do"}, params={"f=*.R0103"})
  public String dataHistory(ModelMap map, @RequestParam("ssId") String ssId)
  {
    Map params = new HashMap();
    params.put("ssId", ssId);

    String dataDate = this.dataHistoryMapper.getMaxDateBDataHistory(ssId);
    params.put("dataDate", StringUtil.isBlank(dataDate) ? DateUtil.getToday() : dataDate);
    map.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataHistory.js", params));
    return "nojsp";
  }

  @ResponseBody
  @RequestMapping(value={"getDataHistory.ajax"}, params={"f=*.R0103"})
  public Map<String, Object> getDataHistory(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> paramMap)
  {
    Map result = new HashMap();
    int total = this.dataHistoryMapper.getDataHistoryCount(paramMap);
    if (total > 0) {
      List datas = this.dataHistoryMapper.getDataHistory(new RowBounds(start, limit), paramMap);
      Map bankMap = Login.getCachedBank(this.instMapper);
      for (Map map : (List<Map>) datas) {
        Inst inst = (Inst)bankMap.get(map.get("BANK_ID"));
        if (null != inst) {
          map.put("BANK_NAME", inst.getInstName());
        }
        // Bank, report, row and column names are added only when each lookup succeeds, so rows
        // with unknown ids keep their raw ids.
        Report report = this.reportService.getReport((String)map.get("REPORT_ID"), (String)map.get("DATA_DATE"));

        if (null != report) {
          map.put("REPORT_NAME", report.getReportName());

          ReportDefine define = report.getReportDefine();
          Row row = (Row)define.getRows().get((String)map.get("ROW_ID"));
          Col col = (Col)define.getCols().get((String)map.get("COL_ID"));
          if (null != row) {
            map.put("ROW_NAME", row.getRowName());
          }
          if (null != col) {
            map.put("COL_NAME", col.getColName());
          }
        }
      }
      result.put("datas", datas);
      result.put("total", Integer.valueOf(total));
    }
    return result;
  }

  @ResponseBody
  @RequestMapping(value={"getReport.do"}, params={"f=*.R0103"})
  public String getReport(@RequestParam("ssId") String ssId, @RequestParam(value="taskTemplateId", required=false) String taskTemplateId, @RequestParam("reportId") String reportId, @RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate, @RequestParam(value="editable", required=false, defaultValue="N") String editable, @RequestParam(value="reportStatus", required=false) String reportStatus)
  {
    Map map = new HashMap();
    Report report = this.reportService.getReport(reportId, dataDate);
    map.put("ssId", ssId);
    map.put("userDeptId", LoginManager.getLogin().getUser().getDepartId());
    // Without a template id, the first template that issued this report for the date is used. If
    // there is none, a prompt script with a not-issued message is returned instead.
    if (StringUtil.isBlank(taskTemplateId)) {
      List taskIds = this.taskManagerService.getTaskTemplateIdByReportId(report.getSsId(), reportId, dataDate);

      if (CollectionUtils.isEmpty(taskIds)) {
        map.put("msg", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjsj", null, "数据时间", null) + "【" + dataDate + "】，" + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.bbid", null, "报表id", null) + "【" + reportId + "】未下发任务。");

        return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/prompt.js", map);
      }
      taskTemplateId = (String)taskIds.get(0);
    }
    map.put("taskTemplateId", taskTemplateId);
    map.put("reportId", reportId);
    map.put("bankId", bankId);
    map.put("dataDate", dataDate);
    map.put("editable", editable);
    map.put("reportStatus", reportStatus);
    map.put("rowLength", Boolean.valueOf(report.isRowLength()));
    // The reportStatus value is passed on as selectType; when it is absent, the overload lists
    // task instances of every status.
    map.put("taskInatances", StringUtil.jsonFromObject(getTaskInatances(report.getSsId(), reportStatus)));

    // Adds every button script from getButtonConfig as top-level keys of the template map.
    map.putAll(getButtonConfig(ssId));

    List operateList = this.reportOperateService.getOperateList(false);

    // A copy is edited so the service's list is untouched. Only the first INIT operation is
    // removed, and the break stops the loop straight after the removal.
    List operates = new ArrayList(operateList);
    for (Operate operate : (List<Operate>) operates) {
      if (ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT.equals(operate.getOperType())) {
        operates.remove(operate);
        break;
      }
    }
    map.put("operateList", operates);
    Map hidePlugins = this.reportOperateService.getHidePlugins();
    List expendeds = new LinkedList();
    // A plugin is hidden only when hidePlugins maps its type to exactly "Y".
    for (DataFillExpandedFactory ex : DataFillExpandedFactory.getExpandeds()) {
      if (!"Y".equals(hidePlugins.get(ex.getType()))) {
        expendeds.add(ex);
      }
    }
    map.put("expendeds", expendeds);

    map.put("hideDetailDataTrace", Boolean.valueOf("Y".equals(hidePlugins.get("detailDataTrace"))));
    map.put("bankTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/bankTree.js", map));
    map.put("reportCombo", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportCombo.js", map));
    map.put("taskCombo", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/taskCombo.js", map));
    // The function.js fragment exists only for editable "Y", so templates must allow "func" to be
    // absent.
    if ("Y".equals(editable)) {
      map.put("func", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/function.js", map));
    }
    map.put("advancedExportWin", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/advancedExportWin.js", map));
    map.put("modifyList", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/modifyList.js", map));
    map.put("reportView", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportView.js", map));
    map.put("templateFlowImg", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/templateFlowImg.js", map));
    map.put("flowFileUpload", JesConfig.getConfigValue(ssId + "." + ssId + "_FLOW_FILE_UPLOAD", "N"));
    map.put("reportStatusFlow", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportStatusFlow.js", map));
    // The adjustment-reason label can be renamed per subsystem through TZYY_ALIAS; otherwise the
    // localized default is used.
    map.put("tzyyName", JesConfig.getConfigValue(ssId + ".TZYY_ALIAS", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.tzyy", null, "调整原因", null)));
    map.put("tzyyDel", JesConfig.getConfigValue(ssId + ".TZYY_DELETE", "N"));
    map.put("reportAdjustReasonWin", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportAdjustReasonWin.js", map));
    return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/report.js", map);
  }

  @RequestMapping(value={"importPreview.ajax"}, params={"f=*.R0103"})
  public String getReportFill(ModelMap model, @RequestParam("ssId") String ssId, @RequestParam("reportId") String reportId, @RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate)
  {
    Report report = this.reportService.getReport(reportId, dataDate);
    ReportData reportData = this.reportService.getReportData(reportId, dataDate, bankId);
    Map headAndFootVal = this.reportService.getHeadAndFootVal(ssId, reportId, dataDate, bankId);

    model.put("content", HtmlUtils.buildEditHtml(reportData, report.getReportDefine().getCaliber().getHtmlString(), headAndFootVal, new ImportCellHandler(report.getStatus1(), LoginManager.getLogin().getUser().getDepartId())));
    return "nojsp";
  }

  @RequestMapping(value={"exportReportDataTraceDatas.do"}, params={"f=*.R0103"})
  public String exportReportDataTraceDatas(ModelMap map, HttpServletRequest request, HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam("taskTemplateId") String taskTemplateId, @RequestParam("reportId") String reportId, @RequestParam("dataDate") String dataDate, @RequestParam("bankId") String bankId)
  {
    String exportReportId = reportId;
    String exportBankId = bankId;

    ZipOutputStream4POI out = null;
    try {
      // The task template's summary type decides how the trace workbook is built; the file is
      // named report#date#bank plus the workbook's extension.
      String summaryTypeId = this.reportOperateService.getTaskTemplate(ssId, taskTemplateId).getSummaryTypeId();
      Workbook workbook = this.reportService.reportDataTraceToExcel(ssId, exportReportId, dataDate, exportBankId, summaryTypeId);
      ServletUtil.setExportName(request, response, exportReportId + "#" + dataDate + "#" + exportBankId + "." + Poi4ExcelUtil.getWorkbookFileType(workbook));

      workbook.write(response.getOutputStream());

      return null;
    } catch (Exception e) {
      logger.error("导出报表失败!", e);
      return ServletUtil.result4Download(map, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.scwjsb", null, "生成文件失败,请查看日志信息", null));
    } finally {
      try {
        if (out != null) {
          out.flush();
          out.close();
        }
        response.flushBuffer();
      } catch (Exception e) {
        logger.warn(e);
      }
    }
  }

  @RequestMapping(value={"exportCellDataTraceDatas.do"}, params={"f=*.R0103"})
  public String exportCellDataTraceDatas(ModelMap map, HttpServletRequest request, HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam("taskTemplateId") String taskTemplateId, @RequestParam("reportId") String reportId, @RequestParam("dataDate") String dataDate, @RequestParam("bankId") String bankId, @RequestParam("rowId") String rowId, @RequestParam("colId") String colId)
  {
    String exportReportId = reportId;
    String exportBankId = bankId;

    ZipOutputStream4POI out = null;
    try {
      Report report = this.reportService.getReport(reportId, dataDate);
      Row row = report.getReportDefine().getRow(rowId);
      Col col = report.getReportDefine().getCol(colId);

      Map params = new HashMap();
      params.put("taskTemplateId", taskTemplateId);
      params.put("rowId", rowId);
      params.put("type", "dataTrace");
      params.put("reportId", reportId);
      params.put("editable", "Y");

      params.put("bankId", bankId);
      params.put("ssId", ssId);
      params.put("node", null);
      params.put("dataDate", dataDate);
      params.put("colId", colId);
      TreeModel model = (TreeModel)DataFillExpandedFactory.getDatas("dataTrace", params);

      Workbook workbook = new HSSFWorkbook();
      Sheet sheet = workbook.createSheet();
      // The sheet is named by joining the bank id and bank name with no separator.
      workbook.setSheetName(workbook.getSheetIndex(sheet), bankId + this.reportService.getBankName(bankId));

      int rownum = 0;
      Iterator its = model.iterator();
      org.apache.poi.ss.usermodel.Row rows = sheet.createRow(rownum);
      rows.createCell(0).setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.xjjg", null, "下级机构", null) + "(" + row.getRowName() + "[" + col.getColName() + "])");
      sheet.autoSizeColumn(0);
      rows.createCell(1).setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.zhi", null, "值", null));
      sheet.autoSizeColumn(1);
      rows.createCell(2).setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.csz", null, "初始值", null));
      sheet.autoSizeColumn(2);
      rows.createCell(3).setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sq", null, "上期", null));
      // POI column widths count 1/256 of a character, so a 2-character header gives 2*2*256 =
      // 1024.
      sheet.setColumnWidth(3, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sq", null, "上期", null).length() * 2 * 256);
      rows.createCell(4).setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.snm", null, "上年末", null));
      sheet.setColumnWidth(4, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.snm", null, "上年末", null).length() * 2 * 256);

      while (its.hasNext()) {
        rownum++;
        rows = sheet.createRow(rownum);
        DataTraceTreeNodeMode treeNode = (DataTraceTreeNodeMode)its.next();
        rows.createCell(0).setCellValue(treeNode.getText());
        // Column 0's width is reset on every row to that row's text, so the last node's text
        // decides the final width.
        sheet.setColumnWidth(0, treeNode.getText().length() * 2 * 256);

        rows.createCell(1).setCellValue(treeNode.getColValue());
        sheet.autoSizeColumn(1);
        rows.createCell(2).setCellValue(treeNode.getInitValue());
        sheet.autoSizeColumn(2);
        rows.createCell(3).setCellValue(treeNode.getSqValue());
        sheet.autoSizeColumn(3);
        rows.createCell(4).setCellValue(treeNode.getSnmValue());
        sheet.autoSizeColumn(4);
      }

      ServletUtil.setExportName(request, response, exportReportId + "#" + dataDate + "#" + exportBankId + "." + Poi4ExcelUtil.getWorkbookFileType(workbook));

      workbook.write(response.getOutputStream());

      return null;
    } catch (Exception e) {
      logger.error("导出报表失败!", e);
      return ServletUtil.result4Download(map, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.scwjsb", null, "生成文件失败,请查看日志信息", null));
    } finally {
      try {
        if (out != null) {
          out.flush();
          out.close();
        }
        response.flushBuffer();
      } catch (Exception e) {
        logger.warn(e);
      }
    }
  }

  @RequestMapping(value={"exportDetailDataTrace.do"}, params={"f=*.R0103"})
  public String exportDetailDataTrace(ModelMap map, HttpServletRequest request, HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam("reportId") String reportId, @RequestParam("dataDate") String dataDate, @RequestParam("bankId") String bankId, @RequestParam("rowId") String rowId, @RequestParam("colId") String colId)
  {
    ZipOutputStream4POI out = null;
    try {
      Map params = new HashMap();
      params.put("rowId", rowId);
      params.put("reportId", reportId);
      params.put("bankId", bankId);
      params.put("ssId", ssId);
      params.put("dataDate", dataDate);
      params.put("colId", colId);
      List<Map<String, Object>> models = (List)DataFillExpandedFactory.getDatas("detailDataTrace", params);

      HSSFWorkbook workbook = new HSSFWorkbook();
      for (Map map1 : models) {
        HSSFSheet sheet = workbook.createSheet();
        HSSFCellStyle style = sheet.getWorkbook().createCellStyle();
        HSSFFont font = sheet.getWorkbook().createFont();
        // Weight 700 is POI's bold weight and alignment 2 is its centre constant, so headers are
        // bold and centred.
        font.setBoldweight((short)700);
        style.setFont(font);
        style.setAlignment((short)2);
        HSSFRow rows = sheet.createRow(0);
        List fields = (List)map1.get("fields");
        Map colums = (Map)map1.get("colums");
        for (int j = 0; j < fields.size(); j++) {
          HSSFCell cell = rows.createCell(j);
          // A header shows the field's label from "colums" when that label is non-empty, and the
          // raw field name otherwise.
          cell.setCellValue(new HSSFRichTextString(StringUtil.isEmpty((String)colums.get(fields.get(j))) ? (String)fields.get(j) : (String)colums.get(fields.get(j))));

          cell.setCellStyle(style);
        }
        int sheetIndex = workbook.getSheetIndex(sheet);
        // Sheets are named indexName plus a 1-based index in brackets, e.g. "X【1】", so repeated
        // index names stay unique.
        workbook.setSheetName(sheetIndex, map1.get("indexName") + "【" + (sheetIndex + 1) + "】");
        List<Map<String, Object>> items = (List)map1.get("datas");
        int rowindex = 0;
        for (Map item : items) {
          rowindex++;
          HSSFRow row = sheet.createRow(rowindex);
          for (int j = 0; j < fields.size(); j++)
            row.createCell(j).setCellValue(item.get(fields.get(j)) != null ? item.get(fields.get(j)).toString() : null);
        }
      }
      Report report = this.reportService.getReport(reportId, dataDate);
      ReportDefine reportDefine = report.getReportDefine();

      response.setContentType("application/vnd.ms-excel");
      // The file is named "Row.Col" URL-encoded as UTF-8, so the row and column ids must exist in
      // the definition.
      response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(reportDefine.getRow(rowId).getRowName() + "." + reportDefine.getCol(colId).getColName(), "UTF-8") + "." + Poi4ExcelUtil.getWorkbookFileType(workbook));

      workbook.write(response.getOutputStream());

      return null;
    } catch (Exception e) {
      logger.error("导出数据追溯明细失败!", e);
      return ServletUtil.result4Download(map, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.dcsjzs", null, "导出数据追溯明细失败,请查看日志信息", null));
    } finally {
      try {
        if (out != null) {
          out.flush();
          out.close();
        }
        response.flushBuffer();
      } catch (Exception e) {
        logger.warn(e);
      }
    }
  }

  @RequestMapping(value={"reportQueryList.do"}, params={"f=*.R0103"})
  public String reportQueryList(ModelMap model, @RequestParam("ssId") String ssId, HttpServletResponse response, HttpServletRequest request, @RequestParam(value="taskTemplateId", required=false) String taskTemplateId, @RequestParam(value="reportId", required=false) String reportId, @RequestParam(value="reportStatus", required=false) String reportStatus, @RequestParam(value="dataDate", required=false) String dataDate)
  {
    Map params = new HashMap();
    params.put("ssId", ssId);
    params.put("userDeptId", LoginManager.getLogin().getUser().getDepartId());
    params.put("loginBankId", LoginManager.getLogin().getInstId());

    if (StringUtil.isNotEmpty(taskTemplateId)) {
      params.put("taskTemplateId", taskTemplateId);
    }
    if (StringUtil.isNotEmpty(reportId)) {
      params.put("reportId", reportId);
    }
    if (StringUtil.isNotEmpty(reportStatus)) {
      params.put("reportStatus", reportStatus);
    }
    if (StringUtil.isNotEmpty(dataDate)) {
      params.put("dataDate", dataDate);
    }

    List operateList = this.reportOperateService.getOperateList(false);
    List noInitOperateList = new ArrayList();
    List batchOperateList = new ArrayList();

    for (Operate operate : (List<Operate>) operateList) {
      if (!ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT.equals(operate.getOperType())) {
        noInitOperateList.add(operate);
      }
      if (operate.isBatch()) {
        batchOperateList.add(operate);
      }
    }
    params.put("operateList", batchOperateList);

    List statusList = new ArrayList();
    // An empty id stands for reports not yet initialized; the other ids run through the review
    // stages to OVER.
    statusList.add(new EasyMap().putValue("id", "").putValue("name", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.wcsh", null, "未初始化", null)));
    statusList.add(new EasyMap().putValue("id", "INPUT").putValue("name", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.tb", null, "填报", null)));
    statusList.add(new EasyMap().putValue("id", "SUBMITED").putValue("name", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.dfh", null, "待复核", null)));
    statusList.add(new EasyMap().putValue("id", "REVIEWED").putValue("name", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.dbjsh", null, "待本级审核", null)));
    statusList.add(new EasyMap().putValue("id", "AUDIT_SELF_ED").putValue("name", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.dsjsh", null, "待上级审核", null)));
    statusList.add(new EasyMap().putValue("id", "OVER").putValue("name", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.shwc", null, "审核完成", null)));
    params.put("statusList", StringUtil.jsonFromObject(statusList));
    params.put("deptId", LoginManager.getLogin().getUser().getDepartId());
    // The null selectType makes the overload list task instances of every status.
    params.put("taskInatances", StringUtil.jsonFromObject(getTaskInatances(ssId, null)));
    params.put("taskCombo", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/taskCombo.js", params));
    params.put("bankTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/bankTree.js", params));
    params.put("flowFileUpload", JesConfig.getConfigValue(ssId + "." + ssId + "_FLOW_FILE_UPLOAD", "N"));
    params.put("reportStatusFlow", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportStatusFlow.js", params));
    params.put("templateFlowImg", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/templateFlowImg.js", params));

    model.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/reportQuery/reportQueryList.js", params));
    return "nojspHighcarts";
  }

  @ResponseBody
  @RequestMapping(value={"getReportLook.do"}, params={"f=*.R0103"})
  public String getReportLook(@RequestParam("ssId") String ssId, @RequestParam(value="taskTemplateId", required=false) String taskTemplateId, @RequestParam("reportId") String reportId, @RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate, @RequestParam("editable") String editable, @RequestParam(value="reportStatus", required=false) String reportStatus)
  {
    Map map = new HashMap();
    Report report = this.reportService.getReport(reportId, dataDate);
    map.put("ssId", ssId);
    map.put("userDeptId", LoginManager.getLogin().getUser().getDepartId());
    if (StringUtil.isBlank(taskTemplateId)) {
      List taskIds = this.taskManagerService.getTaskTemplateIdByReportId(report.getSsId(), reportId, dataDate);

      if (CollectionUtils.isEmpty(taskIds)) {
        map.put("msg", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.sjsj", null, "数据时间", null) + "【" + dataDate + "】，报表id【" + reportId + "】" + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.wxfrw", null, "未下发任务。", null) + "。");

        return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/prompt.js", map);
      }
      taskTemplateId = (String)taskIds.get(0);
    }
    map.put("taskTemplateId", taskTemplateId);
    map.put("reportId", reportId);
    map.put("bankId", bankId);
    map.put("dataDate", dataDate);
    map.put("editable", editable);
    map.put("reportStatus", reportStatus);
    map.put("rowLength", Boolean.valueOf(report.isRowLength()));
    // Task instances here are always listed for every status, whatever reportStatus holds.
    map.put("taskInatances", StringUtil.jsonFromObject(getTaskInatances(report.getSsId(), null)));
    map.put("buttonModel", this.buttonService.getButtonByKey("BEEHIVE", "dataFill.SaveButton").getExtJsSimpleScript());

    List operateList = this.reportOperateService.getOperateList(false);

    // As in getReport, the first INIT operation is removed from a copy, and the loop stops right
    // after the removal.
    List<Operate> operates = new ArrayList(operateList);
    for (Operate operate : operates) {
      if (ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT.equals(operate.getOperType())) {
        operates.remove(operate);
        break;
      }
    }
    map.put("operateList", operates);
    Map hidePlugins = this.reportOperateService.getHidePlugins();
    List expendeds = new LinkedList();
    for (DataFillExpandedFactory ex : DataFillExpandedFactory.getExpandeds()) {
      if (!"Y".equals(hidePlugins.get(ex.getType()))) {
        expendeds.add(ex);
      }
    }
    map.put("expendeds", expendeds);

    map.put("hideDetailDataTrace", Boolean.valueOf("Y".equals(hidePlugins.get("detailDataTrace"))));
    map.put("bankTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/bankTree.js", map));
    map.put("reportCombo", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportCombo.js", map));
    map.put("taskCombo", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/taskCombo.js", map));
    if ("Y".equals(editable)) {
      map.put("func", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/function.js", map));
    }
    map.put("advancedExportWin", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/advancedExportWin.js", map));
    map.put("modifyList", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/modifyList.js", map));
    map.put("reportView", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportView.js", map));
    map.put("templateFlowImg", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/templateFlowImg.js", map));
    map.put("flowFileUpload", JesConfig.getConfigValue(ssId + "." + ssId + "_FLOW_FILE_UPLOAD", "N"));
    map.put("reportStatusFlow", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportStatusFlow.js", map));

    map.put("reportAdjustReasonWin", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/reportAdjustReasonWin.js", map));
    return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/reportQuery/reportLook.js", map);
  }

  @ResponseBody
  @RequestMapping(value={"listReports.ajax"}, params={"f=*.R0104"})
  public List<ReportStatus> listReports(@RequestParam Map<String, String> map)
  {
    return this.reportStatusService.listReports(map);
  }

  @RequestMapping(value={"dataHistoryQuery.do"}, params={"f=*.R0109"})
  public String dataHistoryQuery(ModelMap map, @RequestParam("ssId") String ssId)
  {
    Map params = new HashMap();
    params.put("ssId", ssId);
    map.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataHistoryQuery/dataHistoryQueryList.js", params));
    return "nojspHighcarts";
  }

  @ResponseBody
  @RequestMapping(value={"getDataHistorys.ajax"}, params={"f=*.R0109"})
  public Map<String, Object> getDataHistorys(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> paramMap)
  {
    Map result = new HashMap();
    int total = this.dataHistoryMapper.getDataHistoryCount(paramMap);
    if (total > 0) {
      List datas = this.dataHistoryMapper.getDataHistory(new RowBounds(start, limit), paramMap);
      Map bankMap = Login.getCachedBank(this.instMapper);
      for (Map map : (List<Map>) datas) {
        Inst inst = (Inst)bankMap.get(map.get("BANK_ID"));
        if (null != inst) {
          map.put("BANK_NAME", inst.getInstName());
        }
        Report report = this.reportService.getReport((String)map.get("REPORT_ID"), (String)map.get("DATA_DATE"));

        if (null != report) {
          map.put("REPORT_NAME", report.getReportName());

          ReportDefine define = report.getReportDefine();
          Row row = (Row)define.getRows().get((String)map.get("ROW_ID"));
          Col col = (Col)define.getCols().get((String)map.get("COL_ID"));
          if (null != row) {
            map.put("ROW_NAME", row.getRowName());
          }
          if (null != col) {
            map.put("COL_NAME", col.getColName());
          }
        }
      }
      result.put("datas", datas);
      result.put("total", Integer.valueOf(total));
    }
    return result;
  }

  @RequestMapping(value={"adjustCause.do"}, params={"f=*.R0109"})
  public String adjustCauseQuery(ModelMap map, @RequestParam("ssId") String ssId, HttpServletResponse response, HttpServletRequest request)
  {
    Map params = new HashMap();
    params.put("ssId", ssId);
    params.put("userDeptId", LoginManager.getLogin().getUser().getDepartId());
    params.put("loginBankId", LoginManager.getLogin().getInstId());
    params.put("tzyyName", JesConfig.getConfigValue(ssId + ".TZYY_ALIAS", MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.DataFillController.tzyy", null, "调整原因", null)));
    map.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/adjustCauseQuery/adjustCauseQueryList.js", params));
    return "nojspHighcarts";
  }

  @RequestMapping(value={"listAdjustCause.ajax"}, params={"f=*.R0109"})
  @ResponseBody
  public List<FillMemoFlag> listAdjustCause(@Valid FillMemoFlag flag)
  {
    Map param = new HashMap();
    param.put("f.REPORT_ID:eq", flag.getReportId());
    param.put("f.BANK_ID:eq", flag.getBankId());
    param.put("f.DATA_DATE:eq", flag.getDataDate());
    List flagList = this.fillMemoService.selectByFillMemoFlagKey(param);
    return flagList;
  }

  @RequestMapping(value={"adjustCause.ajax"}, params={"f=*.R0109"})
  @ResponseBody
  public List<FillMemoList> adjustCause(@Valid FillMemoList record)
  {
    return this.fillMemoService.selectByFillMemoListKey(record);
  }

  @RequestMapping(value={"downloadMemoInfoFile.do"}, params={"f=*.R0109"})
  public void downloadMemoInfoFile(@Valid FillMemoListKey key, HttpServletRequest request, HttpServletResponse response)
  {
    try {
      FillMemoList fillMemoList = this.fillMemoService.selectByMemoListKey(key);

      response.setContentType("application/bin");
      response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fillMemoList.getFileName(), "UTF-8"));

      IOUtil.copy(new ByteArrayInputStream(fillMemoList.getTheFile()), response.getOutputStream());
      response.flushBuffer();
    }
    catch (Exception e) {
      logger.error("", e);
    }
  }

  /**
   * Collects the button scripts that getReport merges into its template map. The save button comes
   * from the "BEEHIVE" scope and all others from the subsystem. Every key must resolve to a
   * button, since each result is dereferenced.
   */
  private Map<String, Object> getButtonConfig(String ssId)
  {
    Map map = new HashMap();
    map.put("buttonModel", this.buttonService.getButtonByKey("BEEHIVE", "dataFill.SaveButton").getExtJsSimpleScript());

    map.put("dataRecover", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.data_recover").getExtJsSimpleScript());
    map.put("tableFetchData", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.table_fetch_data").getExtJsSimpleScript());
    map.put("calc", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.calc").getExtJsSimpleScript());
    map.put("summary", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.summary").getExtJsSimpleScript());
    map.put("verify", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.verify").getExtJsSimpleScript());
    map.put("viewFunction", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.view_function").getExtJsSimpleScript());

    map.put("submit", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.submit").getExtJsSimpleScript());
    map.put("importExcel", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.import_excel").getExtJsSimpleScript());

    map.put("adjustReason", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.adjust_reason").getExtJsSimpleScript());

    map.put("auditFlow", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.audit_flow").getExtJsSimpleScript());

    map.put("seniorCompare", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.senior_compare").getExtJsSimpleScript());

    map.put("expand", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.expand").getExtJsSimpleScript());

    map.put("save", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.save").getExtJsSimpleScript());

    map.put("warning", this.buttonService.getButtonByKey(ssId, "beehive_report_fill.warning").getExtJsSimpleScript());

    return map;
  }
}
