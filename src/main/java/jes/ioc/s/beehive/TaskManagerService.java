/*
 * Manages report-filing task templates and the dated task instances created from them, mostly by
 * delegating to MyBatis mappers and, for dependency and bank/report filter rows, to a
 * JdbcTemplate. Saving a template also rewrites its dependency rows and sets its ETL flag to "Y"
 * or "N". deploryTaskCore turns a template and a requested date into an instance. It derives the
 * period date and deadlines, inserts the instance, and optionally polls ETL dependencies through
 * checkTaskDepend. It then copies template banks and reports into instance rows, seeds report
 * statuses for filtered bank/report pairs, optionally runs initial operations and writes the final
 * status. runBatch reruns operations for an instance that already exists.
 */
package jes.ioc.s.beehive;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.BatchInfo;
import jes.beehive.entity.DeploryTaskParameter;
import jes.beehive.entity.Operate;
import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.ReportStatusKey;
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
import jes.ioc.dao.beehive.ReportMapper;
import jes.ioc.dao.beehive.ReportStatusMapper;
import jes.ioc.dao.beehive.TaskInstanceBanksMapper;
import jes.ioc.dao.beehive.TaskInstanceMapper;
import jes.ioc.dao.beehive.TaskInstanceReportsMapper;
import jes.ioc.dao.beehive.TaskTemplateBanksMapper;
import jes.ioc.dao.beehive.TaskTemplateMapper;
import jes.ioc.dao.beehive.TaskTemplateReportMapper;
import jes.pub.entity.DjobInstance;
import jes.pub.entity.DjobInstanceKey;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.DjobInstanceMapper;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.OwlLoggerDao;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.DependService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.WorkCalendarService;
import jes.tools.EasyMap;
import jes.tools.ObjectBuilder;
import jes.tools.ParentChild;
import jes.tools.ParentChildSummary;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务模板服务层
 */
@Service
public class TaskManagerService {
    final private static Logger logger = Logger.getLogger(TaskManagerService.class);

    /**
     * Prefix of the session keys built in getTaskInstceBanks; its trailing tab also separates it
     * from the template id, so a key reads prefix, template id, data date, summary type and
     * subsystem, each split by a tab.
     */
    final public static String TI_INST="TI_INST\t";
    @Autowired
    private TaskTemplateMapper templateMapper;

    @Autowired
    private TaskInstanceMapper taskInstanceMapper;


    @Autowired
    private OwlLoggerDao owlLoggerDao;

    @Autowired
    private TaskTemplateBanksMapper taskTemplateBanksMapper;

    @Autowired
    private TaskTemplateReportMapper taskTemplateReportMapper;

    @Autowired
    private TaskInstanceBanksMapper taskInstanceBanksMapper;

    @Autowired
    private TaskInstanceReportsMapper taskInstanceReportsMapper;

    @Autowired
    private AuthorityService authorityService;

    @Autowired
    private SummaryRelaMapper summaryRelaMapper;

    @Autowired
    private ReportStatusMapper reportStatusMapper;

    @Autowired
    private ReportService reportService;

    @Autowired
    private ReportOperateService reportOperateService;

    @Autowired
    private InstMapper instMapper;

    @Autowired
    private ReportMapper reportMapper;

    @Autowired
    private DependService dependService;

    @Autowired
    private DjobInstanceMapper djobInsMapper;

    @Autowired
    private WorkCalendarService workCalendarService;

    /**
     * 分页查询
     * @param offset
     * @param rows
     * @param params
     * @return
     */
    public List<TaskTemplate> getTaskTemplates(int offset, int rows, Map<String, String> params){
        // RowBounds takes an offset in rows, not a page number: offset 20 with rows 10 returns the
        // 21st to 30th rows in the mapper query's order.
        return templateMapper.getTaskTemplates(new RowBounds(offset, rows),params);
    }

    public List<TaskTemplate> getTaskTemplateByTaskTemplateId(Map<String, String> params){
        return templateMapper.getTaskTemplateByTaskTemplateId(params);
    }

    public int selectTemplatesCount(Map<String, String> params){
        return templateMapper.selectTemplatesCount(params);
    }

    public List<Map<String, String>> getTaskTemplatesForCombo(String ssId) {
        List<Map<String, String>> combo = templateMapper.getTaskTemplatesForCombo(ssId);
        for(Map<String, String> item : combo) {
            // Each row gains a display label of id and name joined by a bar, e.g. id T01 with name
            // Monthly gives "T01|Monthly".
            item.put("TASK_TEMPLATE_ID_NAME", item.get("TASK_TEMPLATE_ID") + "|" +item.get("TASK_TEMPLATE_NAME") );
        }
        // A catch-all entry meaning all templates is appended after the real templates, with a
        // null template id and the requested subsystem id.
        Map<String, String> empty = new HashMap<String, String>();
        empty.put("TASK_TEMPLATE_ID_NAME", "全部的模板") ;
        empty.put("TASK_TEMPLATE_ID", null) ;
        empty.put("SS_ID", ssId) ;
        combo.add(empty);
        return combo;
    }




    public int deleteTaskTemplate(TaskTemplateKey key) {

        // The returned count covers only the template row; the dependency rows keyed by template
        // id and subsystem are removed next, while template bank and report links are not touched
        // here.
        int rtn =  templateMapper.deleteByPrimaryKey(key);
        dependService.deleteDependInfo(key.getTaskTemplateId(),key.getSsId());
         return rtn;
    }


    /**
     * 根据主键查询
     * @param key
     * @return
     */
    public TaskTemplate selectByPrimaryKey(TaskTemplateKey key){
        return templateMapper.selectByPrimaryKey(key);
    }

    /**
     * 根据名称
     * @param record
     * @return
     */
    public TaskTemplate selectByName(TaskTemplate record){
        return templateMapper.selectByName(record);
    }


    /**
     * 新增任务模板
     * @param record
     * @return
     */
    public int insertTaskTemplate(TaskTemplate record,  String[] dependTypes, String[] flags, String[] depends){
        // Needs a current login, since the creating user comes from it; the modify time is set to
        // today on insert as well.
        String loginUser = LoginManager.getLogin().getUserId();
        record.setCreateUser(loginUser);
        record.setModifyTime(DateUtil.getToday());
        // The dependency rows are written before the template row, and the "Y"/"N" ETL flag stored
        // here later becomes deploryTaskCore's default for whether an instance must pass
        // dependency polling.
        if(null != dependTypes  && dependTypes.length > 0 ){

            saveDependInfo(dependTypes, flags, depends, record);
            record.setEtlJobId("Y");
        } else {

               record.setEtlJobId("N");
        }
        return   templateMapper.insert(record);

    }

    /**
     * Batch-inserts one dependency row per entry of dependTypes, with FOR_WHAT fixed to
     * TASK_TEMPLATE and both BUS_TYPE and BUS_ID set to the template id. flags must have at least
     * as many entries as dependTypes, while depends may be shorter. The result is the length of
     * the per-statement count array, i.e. the number of batch entries, not a sum of affected rows.
     */
    public int saveDependInfo(final String[] dependTypes, final String[] flags, final String[] depends, final TaskTemplate record) {
        final  String sql = "insert into " + "vine_depend_info(SS_ID,BUS_TYPE,BUS_ID,FOR_WHAT,DEPEND_TYPE,FLAG_ID,PARAM) " +
                            "values(?,?,?,'TASK_TEMPLATE',?,?,?)";
        BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
            public void setValues(PreparedStatement ps, int i) throws SQLException {
                ps.setString(1, record.getSsId());
                ps.setString(2, record.getTaskTemplateId());
                ps.setString(3, record.getTaskTemplateId());
                ps.setString(4, dependTypes[i]);
                ps.setString(5, flags[i]);
                // Missing depends entries become empty strings: with three dependency types and
                // one depends value, the second and third rows get "" as PARAM.
                if(i >= depends.length)
                    ps.setString(6, "");
                else
                    ps.setString(6, depends[i]);
            }
            public int getBatchSize() {
                return dependTypes.length;
            }
        };
       return JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql, setter).length;
    }

    /**
     * 更新任务模板
     * @param record
     * @return
     */
    public int updateTaskTemplate(TaskTemplate record,  String[] dependTypes, String[]flags, String depends[]){
        // Only the modifying user and time are set; the creator stays as stored. Dependency rows
        // are deleted unconditionally before the optional rewrite, so calling with no dependency
        // types clears them and sets the flag to "N".
        String loginUser = LoginManager.getLogin().getUserId();
        record.setModifyTime(DateUtil.getToday());
        record.setModifyUser(loginUser);
        dependService.deleteDependInfo(record.getTaskTemplateId(),record.getSsId());
        if(null != dependTypes  && dependTypes.length > 0 ){
            saveDependInfo(dependTypes, flags, depends, record);
            record.setEtlJobId("Y");
        } else {

            record.setEtlJobId("N");
        }
        return   templateMapper.updateByPrimaryKey(record);

    }




    /**
     * 查询任务实例
     * @param offSet
     * @param rows
     * @param params
     * @return
     */
    public List<TaskInstance> getTaskInstances(int offSet, int rows, Map<String, String> params){
        return taskInstanceMapper.getTaskInstances(new RowBounds(offSet, rows), params);
    }


    /**
     * 根据主键查询任务实例
     * @param taskInstanceKey
     * @return
     */
    public TaskInstance selectByPrimaryKey(TaskInstanceKey taskInstanceKey){
        return  taskInstanceMapper.selectByPrimaryKey(taskInstanceKey);
    }
    /**
     * 判断实例是否被锁住
     * @param ssId
     * @param taskTemplateId
     * @param dataDate
     * @return
     */
    public boolean isLockTaskInstance(String ssId,String taskTemplateId,String dataDate){
        boolean result = false;
        TaskInstanceKey key = new TaskInstanceKey(ssId, taskTemplateId, dataDate);
        TaskInstance taskInstance = taskInstanceMapper.selectByPrimaryKey(key);
        // True only for the exact status "LOCK"; the instance row is expected to exist, because
        // its status is read from the fetched row directly.
        if("LOCK".equals(taskInstance.getTaskStatus())) {
            result = true;
        }
        return result;
    }


    /**
     * 查询实例数量
     * @param params
     * @return
     */
    public int getInstancesCountByTemplateKey(Map<String, String> params){
        return taskInstanceMapper.getInstancesCountByTemplateKey(params);
    }

    /**
     * 加入任务报表
     * @param taskTemplateReport
     * @return
     */
    public int insertTaskTmplReport(TaskTemplateReport taskTemplateReport){
        return taskTemplateReportMapper.insert(taskTemplateReport);
    }

    /**
     * 加入任务实例报表
     * @param taskInstanceReports
     * @return
     */
    public int insertTaskInstanceReport(TaskInstanceReports taskInstanceReports){
        return taskInstanceReportsMapper.insert(taskInstanceReports);
    }

    /**
     * 加入任务机构
     * @param record
     * @return
     */
    public int insertTaskTmplBank(TaskTemplateBanks record){
        return taskTemplateBanksMapper.insert(record);
    }

    public int insertTaskInstanceBank(TaskInstanceBanks record){
        return taskInstanceBanksMapper.insert(record);
    }

    public List<TaskInstanceBanks> getTaskInstanceBanks(TaskInstanceKey key){
        return taskInstanceBanksMapper.selectByTaskInstance(key);
    }

    public int deleteTaskTmplReports(TaskTemplateReportKey params){
        return taskTemplateReportMapper.deleteByPrimary(params);
    }
    public int deleteTaskInstanceReports(TaskInstanceKey params){
        return taskInstanceReportsMapper.deleteByPrimary(params);
    }
    public int deleteTaskTmplBanks(TaskTemplateBanksKey params){
        return taskTemplateBanksMapper.deleteByPrimary(params);
    }
    public int deleteTaskInstanceBanks(TaskInstanceKey params){
        return taskInstanceBanksMapper.deleteByPrimary(params);
    }
    public List<TaskTemplateReport> selectByPrimary(TaskTemplateReportKey params){
        return taskTemplateReportMapper.selectByPrimary(params);
    }

    /**
     * 查询某模板或实例下机构id
     * @param params
     * @return
     */
    public List<String> queryCheckBankIdsByTaskTemp(Map<String, String> params){
        List<String> banks;
        // A blank or missing dataDate selects bank ids linked to the template; any date selects
        // bank ids of that dated instance instead.
        if(StringUtil.isEmpty(params.get("dataDate"))){
            banks = taskTemplateBanksMapper.queryBankIdsByTaskTemp(params);
        }else{
            banks = taskInstanceBanksMapper.queryBankIdsByTaskInstance(params);
        }
        return banks;
    }


    public List<Map<String, String>> getCheckReport(Map<String, String> params){
        // Same template-or-instance choice as queryCheckBankIdsByTaskTemp, driven by whether
        // dataDate is empty.
        if(StringUtil.isEmpty(params.get("dataDate"))){
            return taskTemplateReportMapper.getTemplateCheckReport(params);
        }else{
            return taskInstanceReportsMapper.getInstanceCheckReport(params);
        }
    }

    /**
     * 查询模板下Reports
     * @param ssId
     * @param taskTemplateId
     * @return
     */
    public List<Map<String, String>> getTemplateReportsByOrder(String ssId, String taskTemplateId) {
        EasyMap params = new EasyMap();
        params.putValue("ssId",ssId).putValue("taskTemplateId",taskTemplateId);
        return taskTemplateReportMapper.getTemplateReportsByOrder(params);
    }

    /**
     * 查询模板示例的报表列表
     * @param params<"ssId","taskTemplateId","dataDate">
     * @return
     */
    public List<Map<String, String>> getInstanceReportsByOrder(Map<String,String> params){
        return taskInstanceReportsMapper.getInstanceReportsByOrder(params);
    }

    public Map<String,String> checkByBatchAndFrequence(String ssId,
                                                       String taskTemplateId,
                                                       String dataDate,
                                                       String taskBatch,
                                                       String taskFrequence){
        Map<String, String> info = new HashMap<String, String>();
        // Returns a map whose "pass" entry is "true" or "false"; "errorInfo" is only present on
        // failure. A null or empty batch passes at once.
        if(null == taskBatch || "".equals(taskBatch)){
            info.put("pass", "true");
            return info;
        }
        // The batch must be numeric, or parseInt throws; zero or negative batches pass without
        // querying.
        if(Integer.parseInt(taskBatch)>0){
            EasyMap params = new EasyMap(); //查询主要参数
            params.putValue("dataDate",dataDate);
            params.putValue("taskBatch",taskBatch);
            params.putValue("taskFrequence",taskFrequence);
            // Only date, batch and frequency go into the query; the subsystem and template ids
            // appear only in the message. Example: batch "2" with one matching row gives pass
            // "false" and a message about an unfilled higher batch.
            int count =templateMapper.selectByBatchAndFrequence(params);
            if(count>0) {
                String errorInfo = "当前任务:[" + ssId + "][" + taskTemplateId + "] 频度:["
                        + FrequenceType.getTypeByString(taskFrequence).getCnName() + "] 批次:["
                        + taskBatch + "] - 存在未填报的上级批次";
                info.put("pass", "false");
                info.put("errorInfo", errorInfo);
            }else {
                info.put("pass", "true");
            }
        }else{
            info.put("pass", "true");
        }
        return  info;
    }

    public boolean deploryTask(String dataDate,String inParamsJson) {
        DeploryTaskParameter param = (DeploryTaskParameter) StringUtil.objectFormJson(inParamsJson, DeploryTaskParameter.class);
        // The date argument is used only when the JSON leaves dataDate blank; a date inside the
        // JSON wins.
        if(param != null && StringUtil.isBlank(param.getDataDate())) {
           param.setDataDate(dataDate);
        }
        return  deploryTask(param);
    }

    public boolean deploryTask(DeploryTaskParameter inParams) {
        try{
           // Any exception from the core is logged with template, subsystem and date and becomes
           // false, so false covers both a deliberate skip (already deployed, dependency failed)
           // and an error.
           return deploryTaskCore(inParams);
        }catch (Exception e) {
            logger.error("下发任务失败:taskTemplateId="+inParams.getTaskTemplateId()+", ssId="+inParams.getSsId()+",dataDate="+inParams.getDataDate(),e);
        }
        return false;
    }

    /**
     * 下发任务
     * @param inParams
     */
    public boolean deploryTaskCore(DeploryTaskParameter inParams) {
        String ssId = inParams.getSsId();
        String taskTmplId = inParams.getTaskTemplateId();

        // The template must exist, since its fields supply every default below and its frequency,
        // deadlines and bank settings.
        TaskTemplate taskTemplate =   templateMapper.selectByPrimaryKey(new TaskTemplateKey(ssId, taskTmplId));

        //缺省属性值处理
        if(StringUtil.isBlank(inParams.getLoginUser())) {
            // Blank caller values fall back in turn: user "admin", ETL flag from the template's
            // ETL flag, auto-init from the template, and a selective status of "REDAY" when the
            // template's need-ready flag is "Y", else "INPUT"; the need-ready flag must not be
            // null.
            inParams.setLoginUser("admin");
        }

        if( StringUtil.isBlank(inParams.getIsEtlStaus())) {
            inParams.setIsEtlStaus(taskTemplate.getEtlJobId());
        }

        if(StringUtil.isBlank(inParams.getIsInitAuto())) {
            inParams.setIsInitAuto(taskTemplate.getInitAuto());
        }

        if(StringUtil.isBlank(inParams.getSelectiveTaskStatus())) {
            inParams.setSelectiveTaskStatus(taskTemplate.getNeedReday().equals("Y") ? "REDAY" : "INPUT");
        }

        String taskFrequence = taskTemplate.getTaskFrequence();
        String bankBySumType = taskTemplate.getBankBySumType();
        String summaryTypeId = taskTemplate.getSummaryTypeId();


        TaskInstance taskInstance = new TaskInstance();
        taskInstance.setSsId(ssId);
        taskInstance.setTaskTemplateId(taskTmplId);
        taskInstance.setStartUser(inParams.getLoginUser());
        taskInstance.setStartTime(DateUtil.getNowTime());
        // READY is only the in-memory starting status; it is inserted as such and rewritten
        // several times before the method ends.
        taskInstance.setTaskStatus("READY");

        FrequenceType type = FrequenceType.getTypeByString(taskFrequence);
        Frequence frequence = Frequence.getInstance(inParams.getDataDate(), type);
        // The instance is keyed by the period date Frequence derives for the template's frequency,
        // which may differ from the requested date; the log lines below still print the requested
        // date.
        String dataDate = frequence.getDataDate();

        taskInstance.setDataDate(dataDate);



        String workDays = taskTemplate.getWorkDayId();
        // Without a work-day calendar ("NULL" or empty), deadlines are calendar-day offsets via
        // getOffsetDate. With one, each deadline has the form "N HH:mm" and N counts work days
        // from the calendar named by the two parts of workDays split on "_".
        if("NULL".equals(workDays) || StringUtil.isEmpty(workDays)){
            //时间补全
            taskInstance.setSysRepDeadline(this.getOffsetDate(dataDate,taskTemplate.getSystemDeadline()));
            taskInstance.setSysAudDeadline(this.getOffsetDate(dataDate, taskTemplate.getSystemAudDeadline()));
        }else{
            String repDeadline = taskTemplate.getSystemDeadline();
            String audDeadline = taskTemplate.getSystemAudDeadline();
            if(StringUtil.isNotEmpty(repDeadline)){
                    // A deadline "3 17:00" gives the third work day from dataDate followed by "
                    // 17:00". A missing time part fails at arr[1], and a null calendar answer
                    // stores the literal calendar-shortage text as the deadline.
                    String[] arr = repDeadline.split(" ");
                    Integer inner = Integer.valueOf(arr[0]);
                    repDeadline = workCalendarService.getWorkDay4RemoveHoliday(workDays.split("_")[0],workDays.split("_")[1],dataDate,inner);
                    repDeadline = repDeadline==null?"日历短缺":repDeadline+" "+arr[1];
                    taskInstance.setSysRepDeadline(repDeadline);
            }else{
                //默认取数据日期的12点30分
                    repDeadline = dataDate + " "+"12:30";
                    taskInstance.setSysRepDeadline(repDeadline);

            }
            if(StringUtil.isNotEmpty(audDeadline)){
                String[] arr = audDeadline.split(" ");
                Integer inner = Integer.valueOf(arr[0]);
                audDeadline = workCalendarService.getWorkDay4RemoveHoliday(workDays.split("_")[0],workDays.split("_")[1],dataDate,inner);
                audDeadline = audDeadline==null?"日历短缺":audDeadline+" "+arr[1];
                taskInstance.setSysAudDeadline(audDeadline);
            }else{
                //默认取数据日期的12点30分
                audDeadline = dataDate + " "+"12:30";
                taskInstance.setSysAudDeadline(audDeadline);
            }
        }

        try{
            // An instance already present for the same subsystem, template and period date stops
            // deployment with false and nothing changed; an insert failure is logged and also
            // returns false.
            if(taskInstanceMapper.selectByPrimaryKey(taskInstance) != null) {
                    return false;//存在则不需要继续下发
            }
            taskInstanceMapper.insert(taskInstance);
        }catch (Exception e){
            logger.warn("deploryTask(TaskInstance, String, String, String, String, String, String, String) -  taskTemplateId="+taskTmplId+", ssId="+ssId, e);
            return false;
        }
        //验证是否有etl依赖
        logger.debug("任务依赖检查开始：任务【"+inParams.getTaskTemplateId()+"】日期【"+inParams.getDataDate()+"】是否存在ETL依赖【"+"Y".equals(inParams.getIsEtlStaus())+"】");
        if("Y".equals(inParams.getIsEtlStaus()) ){
            //标志为ETL待验证
            taskInstance.setTaskStatus("ETL");
            taskInstanceMapper.updateByPrimaryKeySelective(taskInstance);
            logger.debug("任务依赖检查开始：任务【"+inParams.getTaskTemplateId()+"】日期【"+inParams.getDataDate()+"】");
            boolean result = checkTaskDepend(taskInstance);
            if(!result){
                logger.info("任务依赖检查失败：任务【"+inParams.getTaskTemplateId()+"】日期【"+inParams.getDataDate()+"】ETL依赖检查结果【"+result+"】");
                //此处取消该任务的实例，并取消下发
                taskInstance.setTaskStatus("CANCELED");
                taskInstanceMapper.updateByPrimaryKeySelective(taskInstance);
                return false;
            }
            logger.debug("任务依赖检查成功：任务【"+inParams.getTaskTemplateId()+"】日期【"+inParams.getDataDate()+"】");
            taskInstance.setTaskStatus("READY");
            taskInstanceMapper.updateByPrimaryKeySelective(taskInstance);
        }


        //构建实例与机构模板下发
        insertTaskInstanceBanksAndReports(ssId, taskTmplId,dataDate,bankBySumType,summaryTypeId, workDays);
        List<Map<String, Object>> resultList = getTaskBRFilter(ssId, taskTmplId);
        // Each bank/report pair saved by saveTaskBRFilter gets a report status of NOTHING with the
        // bank as its step. A failed insert, such as a duplicate, is logged and skipped so the
        // remaining pairs and the deployment continue.
        for(Map<String, Object> result : resultList) {
                ReportStatus reportStatus = new ReportStatus(ssId, (String) result.get("REPORT_ID"), (String) result.get("BANK_ID"), dataDate);
                reportStatus.setInputStatus("NOTHING");
                reportStatus.setTaskTemplateId(taskTmplId);
                reportStatus.setBankStep((String) result.get("BANK_ID"));
                try{
                    reportStatusMapper.insertSelective(reportStatus);
                } catch (Exception e) {
                    logger.error("没能正确初始化，需要过滤的机构报表:" + reportStatus, e);
                }
        }


        if("Y".equals(inParams.getIsInitAuto())){
            taskInstance.setTaskStatus("INIT");
            // A full-row update, so every field of the in-memory instance, including the deadlines
            // computed above, is written again.
            taskInstanceMapper.updateByPrimaryKey(taskInstance);
            List<Operate> operateList = reportOperateService.getOperateList();
                 // The default operation list is every operation known to reportOperateService, in
                 // its returned order.
                 String[] operIds = new String[operateList.size()];
            int i = 0;
            for(Operate operate : operateList){
                operIds[i] = operate.getOperId();
                i++;
            }
            // AUTO start mode replaces the defaults with the template's comma-separated init
            // operations, or none when that field is null. For example, "OP1,OP2" yields two ids,
            // while an empty string yields one empty id that the next check skips.
            if("AUTO".equals(taskTemplate.getStartMode())){
                if(null != taskTemplate.getInitOpers()) {
                    operIds = taskTemplate.getInitOpers().split(",");
                }else{
                  operIds = new String[0];
                }
            }
            // The batch runs only when the first id is non-empty; an empty list or a leading empty
            // id skips it entirely.
            if(operIds.length >= 1 && !StringUtil.isEmpty( operIds[0])){
                reportOperateService.batchOperation(ssId, taskTmplId, dataDate, operIds, Constant.BATCH_START_MODE.auto.name());
            }
        }
        if("AUTO".equals(taskTemplate.getStartMode())) {
            // In AUTO mode a need-ready flag of "Y" forces the selective status to READY,
            // overriding the caller's value.
            inParams.setSelectiveTaskStatus("Y".equals(taskTemplate.getNeedReday()) ? "READY" : inParams.getSelectiveTaskStatus());
        }

        // READY is stored as READIED; any other selective status, such as INPUT, is stored
        // unchanged, together with the time input started.
        taskInstance.setTaskStatus("READY".equals(inParams.getSelectiveTaskStatus()) ? "READIED" : inParams.getSelectiveTaskStatus());
        taskInstance.setStartInputTime(DateUtil.getNowTime());
        taskInstanceMapper.updateByPrimaryKey(taskInstance);

        return true;
    }


   /**
     * 运行批量
     *
     * @param inParams
     */
    public BatchInfo runBatch(DeploryTaskParameter inParams) {
        String ssId = inParams.getSsId();
        String taskTmplId = inParams.getTaskTemplateId();
        TaskInstance taskInstance = null;
        BatchInfo result = null;

       // The template must exist; only its frequency is used, to derive the same period date
       // deploryTaskCore keyed the instance by.
       TaskTemplate template = templateMapper.selectByPrimaryKey(new TaskTemplateKey(ssId, taskTmplId));
        String taskFrequence = template.getTaskFrequence();


        TaskInstance key = new TaskInstance();
        key.setSsId(ssId);
        key.setTaskTemplateId(taskTmplId);
        FrequenceType type = FrequenceType.getTypeByString(taskFrequence);
        Frequence frequence = Frequence.getInstance(inParams.getDataDate(), type);
        String dataDate = frequence.getDataDate();
        key.setDataDate(dataDate);
        // The instance must already exist, since its status is set below without a null check.
        taskInstance =  taskInstanceMapper.selectByPrimaryKey(key);

        List<Operate> operateList = reportOperateService.getOperateList();
        // Every operation known to reportOperateService is run; the template's init-operation list
        // is not consulted here.
        String[] operIds = new String[operateList.size()];
        int i = 0;
        for(Operate operate : operateList){
            operIds[i] = operate.getOperId();
            i++;
        }

        // With no operations, or an empty first id, nothing is rerun and null is returned, but the
        // status still moves to INPUT.
        if(operIds.length >= 1 && !StringUtil.isEmpty( operIds[0])){
            Map<String, String> params = new HashMap<String, String>();
            params.put("ssId", ssId);
            params.put("taskTemplateId", taskTmplId);
            params.put("dataDate", dataDate);

            List<String> bankIdList= taskInstanceBanksMapper.queryBankIdsByTaskInstance(params);
            List<String> reportIdList= taskInstanceReportsMapper.getInstanceReports(params);

            String [] banks = bankIdList.toArray(new String[0]);
            String [] reports = reportIdList.toArray(new String[0]);

            // Existing statuses for the instance's banks and reports are cleared first; the mapper
            // receives ids joined by "','", e.g. banks B1 and B2 become B1','B2.
            reportStatusMapper.deleteReportStatus(ssId,dataDate,StringUtils.join(bankIdList,"','"),StringUtils.join(reportIdList,"','"));
            // Unlike the call in deploryTaskCore, this overload is given the explicit bank and
            // report arrays of the instance plus a trailing true flag.
            result = reportOperateService.batchOperation(ssId, taskTmplId, reports, banks, dataDate, operIds, Constant.BATCH_START_MODE.auto.name(), true);
        }
        taskInstance.setTaskStatus("INPUT");
        taskInstance.setStartInputTime(DateUtil.getNowTime());
        taskInstanceMapper.updateByPrimaryKey(taskInstance);
        return result;
    }

    /**
     * 任务下发-依赖检查
     *
     * @param taskInstance
     * @return
     */
    private boolean checkTaskDepend(TaskInstance taskInstance) {
        //轮询任务状态，该状态由外部改变
        while(true){
            // The status is re-read from the database on every round, because another process may
            // set it to CANCEL while this thread waits.
            String etlStaus = taskInstanceMapper.selectByPrimaryKey(taskInstance).getTaskStatus();
            logger.debug("任务依赖检查【"+taskInstance.getTaskTemplateId()+"】ETL标识【"+etlStaus+"】");
            if("ETL".equals(etlStaus)){
                // Only a stored status of ETL triggers the dependency check; CANCEL and any other
                // value end polling with false.
                boolean result = dependService.checkDepend(taskInstance.getTaskTemplateId(),taskInstance.getDataDate(), taskInstance.getSsId(),"TASK_TEMPLATE");
                if(result){
                    logger.info("任务依赖检查【"+taskInstance.getTaskTemplateId()+"】依赖状态【"+result+"】");
                    return true;
                }else{
                    //依赖检查未完成，看一下是否到达23点，到达后就取消下发
                    int c_time=Integer.valueOf(DateUtil.getNowHHmm()).intValue();
                    // The current time is read as an HHmm integer and compared strictly: 2259 and
                    // 2300 keep waiting another round, while 2301 gives up.
                    if(c_time > Integer.valueOf("2300").intValue()){
                        logger.warn("任务依赖检查【"+taskInstance.getTaskTemplateId()+"】依赖状态【"+result+"】超过23:00，取消下发任务！");
                        return false;
                    }
                    //进入休眠状态
                    try {
                        logger.info("任务依赖检查【"+taskInstance.getTaskTemplateId()+"】依赖状态【"+result+"】等待10分钟后再次检查！");
                        // Each round blocks the calling thread for ten minutes, so one deployment
                        // with an unmet dependency can hold its thread for hours. An interrupt
                        // ends the poll with false and keeps the thread's interrupt status.
                        Thread.sleep(10*60*1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
            }else if("CANCEL".equals(etlStaus)){
                logger.debug("任务依赖检查【"+taskInstance.getTaskTemplateId()+"】任务状态【"+etlStaus+"】取消下发任务！");
                return false;
            }else{
                logger.error("任务依赖检查状态不正确【"+taskInstance.getTaskTemplateId()+"】任务状态【"+etlStaus+"】取消下发任务！");
                return false;
            }
        }
    }




    /**
     * 下发实例机构-实例报表
     * @param ssId
     * @param taskTmplId
     * @param dataDate
     * @param bankBySumType
     * @param summaryTypeId
     * @param workDays
     */
    private void insertTaskInstanceBanksAndReports(String ssId, String taskTmplId,String dataDate,String bankBySumType,String summaryTypeId, String workDays){
        //实例机构
        List<String> instBankIds = new LinkedList<String>();
        // Bank source: with summarising on and no summary type, every institution; with a summary
        // type, each child of the cached summary relation minus one "ROOT" entry; otherwise the
        // banks linked to the template.
        if("Y".equals(bankBySumType)){
            if(StringUtil.isEmpty(summaryTypeId)){
                instBankIds =  instMapper.selectInstIdAll();
            }else{
                List<ParentChildSummary>summaryChildren =(List<ParentChildSummary>) (List) Login.getCachedSummaryList(this.summaryRelaMapper, summaryTypeId);
                for(ParentChildSummary item : summaryChildren) {
                    instBankIds.add(item.getChild());
                }
                // remove(Object) drops only the first "ROOT" occurrence in the list.
                instBankIds.remove("ROOT");
            }
        }else{

            Map<String,String> params  = new HashMap<String,String>();
            params.put("taskTemplateId", taskTmplId);
            params.put("ssId", ssId);
            instBankIds.addAll(taskTemplateBanksMapper.queryBankIdsByTaskTemp(params));

        }
        //事前加载所有模板机构关系
        List<TaskTemplateBanks> templateBanks = taskTemplateBanksMapper.queryByTempalteIdAndSsId(ssId,taskTmplId);
        // Indexes template bank rows by bank id so each instance bank finds its offset and owners
        // without another query; a repeated bank id keeps the last row.
        Map<String,TaskTemplateBanks> templateBanksMap = new HashMap<String,TaskTemplateBanks>();
        for(TaskTemplateBanks tb : templateBanks){
            templateBanksMap.put(tb.getBankId(),tb);
        }

        for(String bankId : instBankIds){
            TaskInstanceBanks taskInstanceBanks  = new TaskInstanceBanks();
            taskInstanceBanks.setSsId(ssId);
            taskInstanceBanks.setTaskTemplateId(taskTmplId);
            taskInstanceBanks.setBankId(bankId);
            taskInstanceBanks.setDataDate(dataDate);

            TaskTemplateBanks tmpBank = templateBanksMap.get(bankId);
            if(StringUtil.isEmpty(tmpBank)){
                    // Banks with no template bank row, possible when the list comes from all
                    // institutions or a summary, get the data date as their last date and no
                    // owners.
                    taskInstanceBanks.setInnerLastDate(dataDate);
            }else{
                    if("NULL".equals(workDays) || StringUtil.isEmpty(workDays)){
                            //时间补全
                            taskInstanceBanks.setInnerLastDate(this.getOffsetDate(dataDate,tmpBank.getInnerLastOffset()));
                    }else{
                            // Offset format "N HH:mm" counts work days; when the calendar has no
                            // answer it falls back to N calendar days, e.g. "2 18:00" gives the
                            // date two days after dataDate plus " 18:00". An empty offset stores
                            // the bare data date with no time.
                            String deadline = tmpBank.getInnerLastOffset();
                            if(StringUtil.isNotEmpty(deadline)){
                                    String[] arr = deadline.split(" ");
                                    Integer inner = Integer.valueOf(arr[0]);
                                    deadline = workCalendarService.getWorkDay4RemoveHoliday(workDays.split("_")[0],workDays.split("_")[1],dataDate,inner);
                                    deadline = deadline==null?Frequence.getInstance(dataDate, FrequenceType.day).next(inner).getDataDate():deadline;
                                    taskInstanceBanks.setInnerLastDate(deadline + " "+arr[1]);
                            }else{
                                    taskInstanceBanks.setInnerLastDate(dataDate);
                            }
                    }
                    // Owners are copied from the template bank, with or without a work-day setting.
                    taskInstanceBanks.setInputOwner(tmpBank.getInputOwner());
                    taskInstanceBanks.setReviewOwner(tmpBank.getReviewOwner());
                    taskInstanceBanks.setAuditSelfOwner(tmpBank.getAuditSelfOwner());
                    taskInstanceBanks.setAuditSupOwner(tmpBank.getAuditSupOwner());
            }
            // Delete then insert per bank makes redeployment overwrite earlier rows and lets a
            // bank listed twice end up with a single row.
            taskInstanceBanksMapper.deleteByPrimaryKey(taskInstanceBanks);
            taskInstanceBanksMapper.insertSelective(taskInstanceBanks);

        }
        //实例报表
        TaskTemplateReportKey key = new TaskTemplateReportKey(ssId, taskTmplId);
        List<TaskTemplateReport> taskTemReports = taskTemplateReportMapper.selectByPrimary(key);
        for(TaskTemplateReport taskTemReport : taskTemReports){
            // Only reports that have a definition for this data date become instance reports; the
            // rest are skipped silently, and getInvalidReportsMsg lists them.
            boolean existReportByDataDate = !StringUtil.isEmpty(reportService.getReport(taskTemReport.getReportId(),dataDate));
            if(!existReportByDataDate) continue;
            TaskInstanceReports instanceReports = new TaskInstanceReports(taskTemReport);
            instanceReports.setDataDate(dataDate);
            taskInstanceReportsMapper.deleteByPrimaryKey(instanceReports);
            taskInstanceReportsMapper.insertSelective(instanceReports);
        }
    }
    public String getOffsetDate(String dataDate,String deadline){
        // A blank deadline gives 12:00 on the data date.
        if(StringUtil.isBlank(deadline)) {
            deadline = dataDate+" "+"12:00";
            return deadline;
        }
        String []arr = deadline.split(" ");
        int inner = Integer.valueOf(arr[0]).intValue();
        // "N HH:mm" gives the date N days after dataDate via a daily Frequence plus the time, e.g.
        // "2 09:30" gives the date two days later followed by " 09:30". The first token must be an
        // integer and a time part must follow.
        return Frequence.getInstance(dataDate, FrequenceType.day).next(inner).getDataDate()+" "+arr[1];
    }


    public String getInvalidReportsMsg(String ssId, String taskTmplId, String dataDate) {
        StringBuilder sbr = new StringBuilder();

         TaskTemplateReportKey key = new TaskTemplateReportKey(ssId, taskTmplId);
        List<TaskTemplateReport> taskTemReports = taskTemplateReportMapper.selectByPrimary(key);
        // Collects ids of template reports with no definition, or a definition lacking an id, for
        // the date; the result is null when every report is defined.
        for(TaskTemplateReport taskTemReport : taskTemReports){
            Report report = reportService.getReport(taskTemReport.getReportId(), dataDate);
            if(null == report || null == report.getReportId()){
                sbr.append(",").append(taskTemReport.getReportId());
            }else{
                continue;
            }
        }
        if(0<sbr.length()){
            // Drops the leading comma: missing R1 and R3 build ",R1,R3", which becomes "R1,R3"
            // followed by a notice that the report definitions do not exist.
            sbr.deleteCharAt(0);
            sbr.append(" 报表口径不存在！");
            return  sbr.toString();
        }
        return null;
    }


     /**
     *
     * 取任务已经下发的机构树
     * @param taskTemplateMapper
     * @return
     */
    public List<ParentChild<String, String>> getTaskInstceBanks(final TaskTemplateMapper taskTemplateMapper, final Map<String, String> conditionMap) {
        //使用会话范围缓存

        return (List) LoginManager.getLogin().getAttribute(TI_INST+conditionMap.get("taskTemplateId")+"\t"+conditionMap.get("dataDate")
                +"\t"+conditionMap.get("summaryTypeId")+"\t"+conditionMap.get("ssId"), new ObjectBuilder(){
            // The session cache key holds every condition the two trees read; it starts with
            // taskTemplateId and dataDate, the prefix that clearAttributes drops.
            @Override
            public Object getObject() {
                // Adds the current user id into the caller's map, so the caller sees the extra
                // entry; a non-empty summary type selects the summary-based authorised tree.
                String userId = LoginManager.getLogin().getUserId();
                conditionMap.put("userId",userId);
                List<ParentChild<String, String>> list = null;
                if(!StringUtil.isEmpty(conditionMap.get("summaryTypeId"))){
                    list =taskTemplateMapper.getSummaryInstAuthTreeByTask(conditionMap);
                }else{
                    list =taskTemplateMapper.getInstAuthTreeByTask(conditionMap);
                }
                return  list;
            }
        });
    }

    /**
     * Uncached counterpart of getTaskInstceBanks using the second pair of tree queries; it also
     * writes userId into the caller's map and uses the mapper passed in rather than the injected
     * one.
     */
    public List<ParentChild<String,String>> getTaskInstceBanksLike(TaskTemplateMapper taskTemplateMapper,final Map<String,String> conditionMap){

        String userId = LoginManager.getLogin().getUserId();
        conditionMap.put("userId",userId);
        List<ParentChild<String, String>> list = null;
        if(!StringUtil.isEmpty(conditionMap.get("summaryTypeId"))){
            list =taskTemplateMapper.getSummaryInstAuthTreeByTask2(conditionMap);
        }else{
            list =taskTemplateMapper.getInstAuthTreeByTask2(conditionMap);
        }
        return  list;

    }


    /**
     * 查询模板的机构，根据汇总类型
     * @param summaryTypeId
     * @param taskTemplateId
     * @param ssId
     * @return
     */
    public List<Map<String, String>> getTaskTempalteBanks(String summaryTypeId, String taskTemplateId, String ssId) {
       List<Map<String, String>> taskTempalteBanks = null;
        // An empty summary type selects the plain institution tree for the template; otherwise the
        // tree follows that summary type.
        if(StringUtil.isEmpty(summaryTypeId)){
            taskTempalteBanks = taskTemplateBanksMapper.getInstTreeByTemplate(ssId,taskTemplateId);
        }else{
            taskTempalteBanks = taskTemplateBanksMapper.getSummaryInstTreeByTemplate(ssId,taskTemplateId,summaryTypeId);
        }
        return taskTempalteBanks;
    }

    /**
     * 根据机构类型进行查询机构（如果没有汇总类型则按无汇总类型进行查询）
     * @param conditionMap
     * @return
     */
    public List<Map<String, String>> getSubBanksOfReportStatus(Map<String, String> conditionMap) {
        if(!StringUtil.isEmpty(conditionMap.get("summaryTypeId")) ){
            return this.reportStatusMapper.getSummarySubBanksOfReportStatus(conditionMap);
        }else{
            return this.reportStatusMapper.getSubBanksOfReportStatus(conditionMap);
        }
    }

    public List<String> getFirstSubBanks(String ssId, String taskTemplateId, String dataDate, String reportId, String bankId, String summaryTypeId){
        if(StringUtil.isEmpty(summaryTypeId)){
         // The mapper takes bankId before reportId, the reverse of this method's parameter order.
         return taskInstanceBanksMapper.getFirstSubBanks(ssId, taskTemplateId, dataDate, bankId, reportId);
        }else{
            return taskInstanceBanksMapper.getFirstSubBanksBySummary(ssId, taskTemplateId, dataDate, bankId, reportId, summaryTypeId);
        }
    }

    public List<Map<String, String>> getCheckedRole(String ssId, String taskTemplateId) {
        EasyMap params = new EasyMap();
        params.putValue("ssId",ssId).putValue("taskTemplateId",taskTemplateId);
        return   templateMapper.getCheckedRole(params);
    }
    public void deleteBy3PrimaryKeyForTaskTpl(Map<String,String> params) {
         templateMapper.deleteBy3PrimaryKeyForTaskTpl(params);
    }
    public int addRoleTaskTpl(Map<String,String> params) {
        return  templateMapper.addRoleTaskTpl(params);
    }


    public int updateByPrimaryKeySelective(TaskInstance record) {
        return taskInstanceMapper.updateByPrimaryKeySelective(record);
    }

    public int deleteTaskInstance(TaskInstanceKey record) {
        return   taskInstanceMapper.deleteByPrimaryKey(record);
    }

    public int deleteTaskInstanceReportStus(TaskInstanceKey record) {
        // Removes every report status of one instance, whereas deleteTaskReportStus removes a
        // single status by its own key.
        return this.reportStatusMapper.deleteTaskInstanceReportStus(record);
    }
    public int deleteTaskReportStus(ReportStatusKey record) {
        return this.reportStatusMapper.deleteByPrimaryKey(record);
    }

    /**
     * 根据报表获取模板名称和模板ID
     * @param conditionMap  SS_ID、REPOR_ID
     * @return
     */
    public List<Map<String, String>> getTaskTemplatesOfReport(Map<String, String> conditionMap) {
        return taskTemplateReportMapper.getTaskTemplatesOfReport(conditionMap);
    }

    public List<String> getInstanceReportIds(TaskInstanceKey key) {
        return taskInstanceReportsMapper.getInstanceReportIds(key);
    }

    public List<ReportStatus> selectReportStatusBytaskInstance(String ssId, String taskTemplateId, String dataDate) {
        return reportStatusMapper.selectReportStatusBytaskInstance(ssId,taskTemplateId,dataDate);
    }

    /**
     * 获取过滤机构的报表
     * @param map
     * @return
     */
    public List<Map<String, String>> getInstanceFilterReportsByOrder(Map<String, String> map) {
        return taskInstanceReportsMapper.getInstanceFilterReportsByOrder(map);
    }

    public List<ReportStatus> getReportStatus(String ssId, String taskTemplateId, String dataDate, String bankId, String reportId) {
        return reportStatusMapper.getReportStatus(ssId, taskTemplateId, dataDate, bankId, reportId);
    }

    /**
     * 判断某个机构是否在指定汇总关系上是根机构
     * @param instId
     * @param summaryTypeId
     * @return
     */
    public boolean isRootInst(String instId,String summaryTypeId) {
         List<String> rootIds = null;
        // A blank summary type checks the global root institutions; otherwise the roots of that
        // summary type.
        if(StringUtil.isBlank(summaryTypeId)){
            rootIds = summaryRelaMapper.getRootInstId();
        }else{
            rootIds = summaryRelaMapper.getSummaryRootInstId(summaryTypeId);
        }
        // With no roots defined, any institution counts as a root.
        if(rootIds.size() == 0){
            return true;
        }
        for(String rootId : rootIds){
            // Example: roots A and B make "B" a root and "C" not.
            if(rootId.equals(instId)) return true;
        }
        return false;
    }

    public boolean isExistDjob(String djob_id,String dataDate,String tmplid) {
        // Each instance of this job on this date has its running parameters parsed from JSON, and
        // it matches when the "taskTemplateId" value equals tmplid; tmplid must not be null.
        List<DjobInstance> instances = (List<DjobInstance>) (List) djobInsMapper.getdjobInstanceByDjobIdAndDate(djob_id, dataDate);
        for(DjobInstance instance: instances){
            String params = instance.getRunningParams();
            if(tmplid.equals(((Map)StringUtil.objectFormJson(params, HashMap.class)).get("taskTemplateId"))){
                return true;
            }
        }
        return false;
    }

    public boolean isExistInstance(String dataDate, String tmplid, String ssId) {
        return taskInstanceMapper.selectByPrimaryKey(new TaskInstanceKey(ssId,tmplid,dataDate)) != null;
    }
    //清除在djob_instance表中的数据
    public void deleteDjobInstance(String djob_id,String dataDate,String tmplid) {
        List<DjobInstance> instances = (List<DjobInstance>) (List) djobInsMapper.getdjobInstanceByDjobIdAndDate(djob_id, dataDate);
        for(DjobInstance instance: instances){
            String params = instance.getRunningParams();
            if(tmplid.equals(((Map)StringUtil.objectFormJson(params, HashMap.class)).get("taskTemplateId"))){
                // The key includes the running-parameter text exactly as stored, so only rows with
                // that same JSON string are deleted.
                DjobInstanceKey key = new DjobInstanceKey(djob_id,dataDate,instance.getSsId(),params);
                djobInsMapper.deleteByPrimaryKey(key);
            }
        }
    }

    @Transactional
    public void saveTaskBRFilter(String ssId, String taskTemplateId, List<Map<String, String>> listData) {
        String sql = "DELETE FROM beehive_tbr_filter WHERE SS_ID=? AND TASK_TEMPLATE_ID=?";
        // Replaces the whole filter set for one template: every old pair is deleted first, so an
        // empty list simply clears it.
        JdbcSupportDAO.getJdbcTemplate().update(sql, new Object[]{ssId, taskTemplateId}) ;


        sql = "INSERT INTO beehive_tbr_filter(SS_ID, TASK_TEMPLATE_ID, BANK_ID, REPORT_ID) VALUES (?,?,?,?)";
        int[] types = new int[4];
        for(int i=0; i<types.length; i++) types[i] = Types.VARCHAR;

        // All four parameters are bound as VARCHAR; BatchSqlUpdate queues rows and runs them in
        // batches.
        BatchSqlUpdate update = new BatchSqlUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), sql, types);
        for(Map<String, String> data : listData) {
            update.update(new Object[]{ssId, taskTemplateId, data.get("BANK_ID"), data.get("REPORT_ID")}) ;
        }
        // Rows still queued below the batch size are written only by this final flush.
        update.flush();
    }

    public List<Map<String, Object>> getTaskBRFilter(String ssId, String taskTemplateId) {
        // Inner joins to the report and institution tables leave out filter pairs whose report or
        // bank is missing there, so deploryTaskCore seeds no status for such pairs.
        String sql = "SELECT tbr.SS_ID, tbr.TASK_TEMPLATE_ID, tbr.BANK_ID, tbr.REPORT_ID, r.REPORT_NAME, i.INST_NAME FROM beehive_tbr_filter tbr, beehive_report r, jes_inst i WHERE r.REPORT_ID = tbr.REPORT_ID AND i.INST_ID = tbr.BANK_ID AND tbr.SS_ID=? AND tbr.TASK_TEMPLATE_ID=?";
        List<Map<String, Object>> rtn = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{ssId, taskTemplateId});
        for(Map<String, Object> item : rtn) {
               // Adds a display name built from the bank id and the institution name.
               item.put("BANK_NAME",  StringUtil.idNameText((String) item.get("BANK_ID"), (String) item.get("INST_NAME"))) ;
        }
        return rtn;
    }

    public List<String> getTaskTemplateIdByReportId(String ssId,String dataDate,String reportId){
        return taskInstanceReportsMapper.getTaskTemplateIdByReportId(ssId, dataDate, reportId);
    }

    public List<String> getTaskTemplateIdByReportIdAndBankId(String ssId,String dataDate,String reportId,String bankId){
        return  taskInstanceReportsMapper.getTaskTemplateIdByReportIdAndBankId(ssId,dataDate,reportId,bankId);
    }

}
