/*
 * Drives the task manager handlers for templates, their reports, banks and roles, deployment of
 * instances, instance upkeep and deletion, and the scheduler's automatic deployment. The helpers
 * build each ajax call with f "*.R0102.<name>" and ssId BEEHIVE, send JSON bodies, and insert
 * templates with fixed defaults. They deploy with otherScheduler, so the instance exists when the
 * response comes back. Results are checked in the JSON replies and in rows read with one. All
 * tests share one database, so each uses its own template ids. The cluster-job test switches a
 * config flag and refreshes the caches, then undoes both in finally.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import jes.subsystem.s.SchedulerTaskRunner;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

/** Task templates, their deployment and task instances (TaskManagerController), and the scheduled deployment. */
public class TaskManagerTest extends WebTestBase {

    /**
     * The handler name appears in both the path and f. For example, handler("getSummaryTypes")
     * posts to /getSummaryTypes.ajax with f "*.R0102.getSummaryTypes".
     */
    private MockHttpServletRequestBuilder handler(String name) {
        return post("/" + name + ".ajax").param("f", "*.R0102." + name).param("ssId", "BEEHIVE");
    }

    /**
     * For handlers that read a JSON array or object from the body. The f and ssId form parameters
     * still come from handler.
     */
    private ResultActions json(String name, String body) throws Exception {
        return mvc.perform(handler(name).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * Every template gets the name ttId followed by a fixed suffix, summary type S01 and needReday
     * N. more must hold name and value pairs; an odd count throws ArrayIndexOutOfBoundsException
     * on the last name.
     */
    private ResultActions insertTemplate(String ttId, String freq, String... more) throws Exception {
        MockHttpServletRequestBuilder request = handler("insertTaskTemplate").param("taskTemplateId", ttId)
                .param("taskTemplateName", ttId + "名称").param("taskFrequence", freq).param("summaryTypeId", "S01").param("needReday", "N");
        // Steps two at a time. For example, ("startMode", "MANUAL", "offsetDays", "3") adds
        // startMode=MANUAL and offsetDays=3.
        for (int i = 0; i < more.length; i += 2) {
            request.param(more[i], more[i + 1]);
        }
        return mvc.perform(request);
    }

    private ResultActions deploy(String ttId, String dataDate) throws Exception {
        // With otherScheduler set, the deployment is finished when the response arrives.
        // deployingInTheBackground shows the call without it.
        return mvc.perform(handler("deploryTask").param("taskTemplateId", ttId).param("dataDate", dataDate).param("otherScheduler", "true"));
    }

    /**
     * Reads one column and returns the rows as list text: "[]" for no row, "[a, b]" for two.
     */
    private String one(String sql, Object... args) {
        return String.valueOf(jdbc.queryForList(sql, String.class, args));
    }

    /** Both pages merge taskManager2.js with their keys; the lookups answer from the seed. */
    @Test
    public void pagesAndLookups() throws Exception {
        // The template page sets showInstance false, and the instance page below sets it true. The
        // checks cover the dependency type list and the monthly frequency "M" in the merged
        // script.
        mvc.perform(get("/taskManager.do").param("f", "*.R0102").param("ssId", "BEEHIVE"))
                .andExpect(content().string(containsString("var showInstance = false;")))
                .andExpect(content().string(containsString("var hasCheck = true;")))
                .andExpect(content().string(containsString("{id: 'ETL', name: 'ETL作业完成'}")))
                .andExpect(content().string(containsString("\"id\":\"M\"")));
        mvc.perform(get("/taskInstanceManager.do").param("f", "*.R0102").param("ssId", "BEEHIVE"))
                .andExpect(content().string(containsString("var showInstance = true;")));
        mvc.perform(handler("getSummaryTypes")).andExpect(jsonPath("$[0].summaryTypeName").value("行政关系"))
                .andExpect(jsonPath("$[1].summaryTypeId").value("S01"));
        mvc.perform(handler("getWorkCalendars")).andExpect(jsonPath("$[0].id").value("BEEHIVE_WD"));
        // The expected date comes from the same Frequence helper, starting from today. It is the
        // data date of the month before the current one, so the check holds on any run day.
        String prev = Frequence.getInstance(DateUtil.getToday(), FrequenceType.month).prev().getDataDate();
        mvc.perform(handler("getPrevDataDate").param("taskFrequence", "M")).andExpect(content().string(containsString(prev)));
        mvc.perform(get("/getFrequencesAndPrevDate.ajax").param("ssId", "BEEHIVE"))
                .andExpect(jsonPath("$[?(@.id=='M')].prevDate").value(prev));
        insertTemplate("TM_COMBO", "M");
        // A combo row joins id and name with "|". The last row is the entry for all templates.
        mvc.perform(handler("getTaskTemplatesForCombo"))
                .andExpect(jsonPath("$[?(@.TASK_TEMPLATE_ID=='TM_COMBO')].TASK_TEMPLATE_ID_NAME").value("TM_COMBO|TM_COMBO名称"))
                .andExpect(jsonPath("$[-1:].TASK_TEMPLATE_ID_NAME").value("全部的模板"));
        // The dependency given as form parameters is stored, and getRependInfoList returns it with
        // FLAG_ID JOB1.
        insertTemplate("TM_DEPEND", "M", "dependTypes", "ETL", "flagIds", "JOB1", "params", "p1");
        mvc.perform(handler("getRependInfoList").param("taskTemplateId", "TM_DEPEND"))
                .andExpect(jsonPath("$[0].FLAG_ID").value("JOB1"));
    }

    /** A template is made, read, changed, listed by frequency and deleted; MANUAL clears the start settings. */
    @Test
    public void templateLifeCycle() throws Exception {
        // startTime 08:00 is sent with MANUAL, yet the read below finds no startTime, since MANUAL
        // drops the start settings.
        insertTemplate("TM_CRUD", "Q", "startMode", "MANUAL", "startTime", "08:00", "offsetDays", "3")
                .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.msg").value("任务模板保存成功！！！"));
        mvc.perform(handler("getTaskTemplateBytaskTemplateId").param("taskTemplateId", "TM_CRUD"))
                .andExpect(jsonPath("$.summaryTypeName").value("法人汇总")).andExpect(jsonPath("$.startTime").doesNotExist())
                .andExpect(jsonPath("$.createUser").value("admin"));
        // The template is switched to AUTO with a new name and offset; the change is seen in the
        // list below.
        mvc.perform(handler("updateTaskTemplate").param("taskTemplateId", "TM_CRUD").param("taskTemplateName", "改名")
                .param("taskFrequence", "Q").param("startMode", "AUTO").param("offsetDays", "2")).andExpect(jsonPath("$.success").value(true));
        // The f.task_frequence:eq parameter filters the list. The check for no row with a
        // frequency other than Q fails if the filter is ignored.
        mvc.perform(handler("getTaskTemplates").param("start", "0").param("limit", "50").param("f.task_frequence:eq", "Q"))
                .andExpect(jsonPath("$.taskTemplateList[?(@.taskTemplateId=='TM_CRUD')].taskTemplateName").value("改名"))
                .andExpect(jsonPath("$.taskTemplateList[?(@.taskFrequence!='Q')]").isEmpty());
        // The JSON object names the template, and the reply is plain text naming the deleted id.
        json("deleteTaskTemplate", "{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_CRUD\"}").andExpect(content().string("删除模板TM_CRUD成功"));
        assertEquals("[]", one("select TASK_TEMPLATE_ID from beehive_task_template where TASK_TEMPLATE_ID='TM_CRUD'"));
    }

    /** Rules: a template id or name that exists is refused; a template with instances is not deleted. */
    @Test
    public void duplicateIdsAndTemplatesWithInstancesAreRefused() throws Exception {
        // The template and its instance come from deployTask. The name that insertion is refused
        // for below must already be taken by that template.
        deployTask("TM_KEEP", "2026-01-31");
        insertTemplate("TM_KEEP", "M").andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("任务模板ID已经存在"));
        // A new id with a name that is taken is refused, so the name is checked separately from
        // the id.
        mvc.perform(handler("insertTaskTemplate").param("taskTemplateId", "TM_KEEP2").param("taskTemplateName", "TM_KEEP 月报任务").param("taskFrequence", "M"))
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("任务模板名称已经存在"));
        // The instance made by deployTask blocks the delete, and the row is still there
        // afterwards.
        json("deleteTaskTemplate", "{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_KEEP\"}")
                .andExpect(content().string("模板下有未删除的任务，请先删除关联的任务"));
        assertEquals("[TM_KEEP]", one("select TASK_TEMPLATE_ID from beehive_task_template where TASK_TEMPLATE_ID='TM_KEEP'"));
    }

    /** The template's reports in order, the selectable reports ticked, and other templates holding a report. */
    @Test
    public void templateReports() throws Exception {
        insertTemplate("TM_REP", "M");
        // Reports are read back in runOrder: R02 with 1 first, then R01 with 2.
        json("saveTaskTemplateReports", "[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_REP\",\"reportId\":\"R02\",\"runOrder\":1},"
                + "{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_REP\",\"reportId\":\"R01\",\"runOrder\":2}]")
                .andExpect(content().string("保存模板对应的报表信息成功"));
        mvc.perform(handler("getTemplateReportsByOrder").param("taskTemplateId", "TM_REP"))
                .andExpect(jsonPath("$[0].REPORT_ID").value("R02")).andExpect(jsonPath("$[1].REPORT_ID").value("R01"));
        // CHECKED is the string "1" for a report already on the template.
        mvc.perform(handler("getCheckReport").param("taskTemplateId", "TM_REP"))
                .andExpect(jsonPath("$[?(@.REPORT_ID=='R01')].CHECKED").value("1"));
        insertTemplate("TM_REP2", "M");
        json("saveTaskTemplateReports", "[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_REP2\",\"reportId\":\"R01\",\"runOrder\":1}]");
        // reportIds are sent already quoted, and the reply map is keyed by that quoted text, hence
        // the bracket path. The template named in the call is left out of the list for its own
        // report.
        mvc.perform(handler("getTaskTemplatesOfReport").param("taskTemplateId", "TM_REP2").param("reportIds", "'R01'"))
                .andExpect(jsonPath("$[\"'R01'\"]", hasItem("TM_REP"))).andExpect(jsonPath("$[\"'R01'\"]", not(hasItem("TM_REP2"))));
    }

    /** The bank tree ticks the template's banks; the filter tree ticks none; a deployed bank keeps its template owners. */
    @Test
    public void templateBanks() throws Exception {
        insertTemplate("TM_BANK", "M");
        // Answers with the same text as saveTaskTemplateReports.
        json("saveTaskTemplateBanks", "[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_BANK\",\"bankId\":\"11000\"}]")
                .andExpect(content().string("保存模板对应的报表信息成功"));
        // Only 11000 was saved, so the top bank 10000 is unticked and 11000 is ticked.
        mvc.perform(handler("getCheckInstTree").param("summaryTypeId", "S01").param("taskTemplateId", "TM_BANK"))
                .andExpect(jsonPath("$.children[0].id").value("10000")).andExpect(jsonPath("$.children[0].checked").value(false))
                .andExpect(jsonPath("$.children[0].children[?(@.id=='11000')].checked").value(true));
        // With an empty summary type, the filter tree ticks none of the top bank's two children.
        mvc.perform(handler("getFilterInstTree").param("summaryTypeId", "").param("taskTemplateId", "TM_BANK"))
                .andExpect(jsonPath("$.children[0].children[?(@.checked==true)]").isEmpty())
                .andExpect(jsonPath("$.children[0].children.length()").value(2));
        // Saving the bank again sets its input owner, and deployment copies that owner into the
        // instance's bank row.
        json("saveTaskTemplateBanks", "[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_BANK\",\"bankId\":\"11000\",\"inputOwner\":\"user1\"}]");
        json("saveTaskTemplateReports", "[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_BANK\",\"reportId\":\"R01\",\"runOrder\":1}]");
        deploy("TM_BANK", "2026-05-31").andExpect(jsonPath("$.success").value(true));
        assertEquals("[11000 user1]", one("select BANK_ID||' '||INPUT_OWNER from beehive_ti_banks where TASK_TEMPLATE_ID='TM_BANK'"));
    }

    /** Roles granted on a template come back ticked; an empty role id clears them. */
    @Test
    public void templateRoles() throws Exception {
        // %s takes the role id. An empty id is used further down to clear the grants.
        String grant = "{\"resId\":\"TASK_TPL\",\"resImpId\":\"TM_ROLE\",\"resImpName\":\"x\",\"ssId\":\"BEEHIVE\",\"roleId\":\"%s\"}";
        json("saveRoleResOfTaskTpl", "[" + String.format(grant, "R_REVIEW") + "]").andExpect(content().string("为模板设置角色成功"));
        mvc.perform(handler("getCheckedRole").param("taskTemplateId", "TM_ROLE"))
                .andExpect(jsonPath("$[?(@.ROLE_ID=='R_REVIEW')].CHECKED").value("1"))
                .andExpect(jsonPath("$[?(@.ROLE_ID=='R_INPUT')].CHECKED").value("0"));
        json("saveRoleResOfTaskTpl", "[" + String.format(grant, "") + "]");
        mvc.perform(handler("getCheckedRole").param("taskTemplateId", "TM_ROLE")).andExpect(jsonPath("$[?(@.CHECKED=='1')]").isEmpty());
    }

    /** Deploying makes the banks, only the reports with a caliber for the date, and NOTHING for filtered pairs. */
    @Test
    public void deployingMakesBanksReportsAndFilteredPairs() throws Exception {
        // No banks are saved for this template, yet the instance gets all three banks of summary
        // type S01, which is what bankBySumType Y is checked for.
        insertTemplate("TM_DEP", "M", "bankBySumType", "Y");
        json("saveTaskTemplateReports", "[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_DEP\",\"reportId\":\"R01\",\"runOrder\":1}]");
        // The pair of bank 12000 and report R01 is filtered out of this template.
        mvc.perform(handler("saveTaskBRFilter").param("templateId", "TM_DEP").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"BANK_ID\":\"12000\",\"REPORT_ID\":\"R01\"}]")).andExpect(content().string("保存成功"));
        mvc.perform(handler("getTaskBRFilter").param("templateId", "TM_DEP")).andExpect(jsonPath("$[0].BANK_NAME").value("[12000]上海分行"));
        // Deployment succeeds for 2019-12-31, but R01 has no caliber for that date, so no report
        // is attached.
        deploy("TM_DEP", "2019-12-31").andExpect(jsonPath("$.success").value(true));
        assertEquals("[]", one("select REPORT_ID from beehive_ti_reports where TASK_TEMPLATE_ID='TM_DEP'"));
        // A monthly template moves 2026-02-10 to the month's end, which is why the queries below
        // use 2026-02-28.
        deploy("TM_DEP", "2026-02-10").andExpect(jsonPath("$.success").value(true));
        assertEquals("[10000, 11000, 12000]", one("select BANK_ID from beehive_ti_banks where TASK_TEMPLATE_ID='TM_DEP' and DATA_DATE='2026-02-28' order by BANK_ID"));
        assertEquals("[R01]", one("select REPORT_ID from beehive_ti_reports where TASK_TEMPLATE_ID='TM_DEP' and DATA_DATE='2026-02-28'"));
        // For that date, the status table holds just the filtered pair, marked NOTHING.
        assertEquals("[12000 R01 NOTHING]", one("select BANK_ID||' '||REPORT_ID||' '||INPUT_STATUS from beehive_report_status where TASK_TEMPLATE_ID='TM_DEP' and DATA_DATE='2026-02-28'"));
        assertEquals("[INPUT]", one("select TASK_STATUS from beehive_task_instance where TASK_TEMPLATE_ID='TM_DEP' and DATA_DATE='2026-02-28'"));
    }

    /** Rules: an instance that exists, an unknown template and an unfilled earlier batch are refused. */
    @Test
    public void deployingIsRefused() throws Exception {
        deployTask("TM_TWICE", "2026-04-30");
        // 2026-04-02 falls in the same month as the instance made for 2026-04-30, so it is refused
        // as a duplicate.
        deploy("TM_TWICE", "2026-04-02").andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("任务已存在， 无法重复下发！"));
        deploy("TM_NONE", "2026-04-30").andExpect(jsonPath("$.msg").value("任务模板不存在请确认！"));
        // The GET form of the same deployment answers {"success":0} for an unknown template.
        mvc.perform(get("/deploryTask.html").param("ssId", "BEEHIVE").param("taskTemplateId", "TM_NONE").param("dataDate", "2026-04-30"))
                .andExpect(content().string("{\"success\":0}"));
        insertTemplate("TM_BATCH1", "M", "taskBatch", "1");
        insertTemplate("TM_BATCH2", "M", "taskBatch", "2");
        deploy("TM_BATCH1", "2026-05-31").andExpect(jsonPath("$.success").value(true));
        // Batch 2 is refused while batch 1's instance for the same date is unfilled, and no batch
        // 2 instance row is written.
        deploy("TM_BATCH2", "2026-05-31").andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.msg").value(containsString("存在未填报的上级批次")));
        assertEquals("[]", one("select DATA_DATE from beehive_task_instance where TASK_TEMPLATE_ID='TM_BATCH2'"));
    }

    /** deploryTask.ajax without otherScheduler answers at once and deploys in the background. */
    @Test
    public void deployingInTheBackground() throws Exception {
        insertTemplate("TM_ASYNC", "M");
        // Without otherScheduler, the reply comes at once with the started message, and the
        // instance shows up later.
        mvc.perform(handler("deploryTask").param("taskTemplateId", "TM_ASYNC").param("dataDate", "2026-06-30"))
                .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.msg").value("任务开始下发,请查看任务状态."));
        assertEquals("[INPUT]", await("[INPUT]", "select TASK_STATUS from beehive_task_instance where TASK_TEMPLATE_ID='TM_ASYNC'"));
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds. It returns the last read either way, so a
     * timeout fails the assert with the real value.
     */
    private String await(String expected, String sql) throws InterruptedException {
        for (int i = 0; i < 100 && !one(sql).equals(expected); i++) {
            Thread.sleep(100);
        }
        return one(sql);
    }

    /** In cluster mode: the cluster's job deploys the instance; a job issued already is refused, and skipped by the scheduler. */
    @Test
    public void deployingThroughTheClusterJob() throws Exception {
        // Turns on cluster-job deployment. The cache refresh makes the running program read the
        // flag, and finally turns it off and refreshes again.
        jdbc.update("update jes_ss_config set CONFIG_VALUE='Y' where SS_ID='BEEHIVE' and CONFIG_KEY='BEEHIVE_DEPLORY_TASK_DJOB'");
        mvc.perform(get("/beehiveRefreshCache.html"));
        try {
            insertTemplate("TM_DJOB", "M", "startMode", "MANUAL");
            mvc.perform(handler("deploryTask").param("taskTemplateId", "TM_DJOB").param("dataDate", "2026-10-31")).andExpect(jsonPath("$.success").value(true));
            // The deployment runs as the job DEPLORY_TASK_BEEHIVE, with the template id inside its
            // RUNNING_PARAMS. The test waits until that job row is FINISHED.
            assertEquals("[FINISHED]", await("[FINISHED]", "select RUN_STATUS from djob_instance where DJOB_ID='DEPLORY_TASK_BEEHIVE' and RUNNING_PARAMS like '%\"TM_DJOB\"%'"));
            assertEquals("[INPUT]", one("select TASK_STATUS from beehive_task_instance where TASK_TEMPLATE_ID='TM_DJOB' and DATA_DATE='2026-10-31'"));
            // A second request for the same date is refused, because its job was issued already.
            mvc.perform(handler("deploryTask").param("taskTemplateId", "TM_DJOB").param("dataDate", "2026-10-31"))
                    .andExpect(jsonPath("$.msg").value("任务已经下发,请查看任务管理"));
            // With offset 0, runs on two days in a row yield a single job row for 2032-01-31, so
            // the second run skips the job already issued.
            insertTemplate("TM_DJOB_AUTO", "M", "startMode", "AUTO", "offsetDays", "0");
            SchedulerTaskRunner runner = context.getBean(SchedulerTaskRunner.class);
            runner.runOnce(new SimpleDateFormat("yyyy-MM-dd").parse("2032-02-10"));
            runner.runOnce(new SimpleDateFormat("yyyy-MM-dd").parse("2032-02-11"));
            assertEquals("[2032-01-31]", one("select DATA_DATE from djob_instance where RUNNING_PARAMS like '%\"TM_DJOB_AUTO\"%'"));
        } finally {
            jdbc.update("update jes_ss_config set CONFIG_VALUE='N' where SS_ID='BEEHIVE' and CONFIG_KEY='BEEHIVE_DEPLORY_TASK_DJOB'");
            mvc.perform(get("/beehiveRefreshCache.html"));
        }
    }

    /** runBatch.html runs a new batch over the instance (report statuses past INPUT stay) and sets the instance to INPUT. */
    @Test
    public void runBatchForAnInstance() throws Exception {
        deployTask("TM_RUN", "2026-03-31");
        // The instance is locked and 11000's reports marked submitted, to see what the new batch
        // resets and what it keeps.
        jdbc.update("update beehive_task_instance set TASK_STATUS='LOCK' where TASK_TEMPLATE_ID='TM_RUN'");
        jdbc.update("update beehive_report_status set INPUT_STATUS='SUBMITED' where TASK_TEMPLATE_ID='TM_RUN' and BANK_ID='11000'");
        // 2026-03-10 targets the instance of 2026-03-31.
        mvc.perform(get("/runBatch.html").param("ssId", "BEEHIVE").param("taskTemplateId", "TM_RUN").param("dataDate", "2026-03-10"))
                .andExpect(content().string("{\"success\":1}"));
        assertEquals("[INPUT]", one("select TASK_STATUS from beehive_task_instance where TASK_TEMPLATE_ID='TM_RUN'"));
        // One batch row comes from the deployment, and one from this run.
        assertEquals("[2]", one("select count(*) from beehive_batch_info where TASK_TEMPLATE_ID='TM_RUN'"));
        // Six status rows: 11000's two SUBMITED rows stay, and the other four are INPUT.
        assertEquals("[INPUT 4, SUBMITED 2]", one("select INPUT_STATUS||' '||count(*) from beehive_report_status where TASK_TEMPLATE_ID='TM_RUN' group by INPUT_STATUS order by 1"));
    }

    /** Instances listed with a total that follows the frequency filter; reports, banks and status kept up. */
    @Test
    public void instanceMaintenance() throws Exception {
        deployTask("TM_INST", "2026-07-31");
        insertTemplate("TM_INSTQ", "Q");
        deploy("TM_INSTQ", "2026-09-30");
        // total must equal the count of all quarterly instances in the database, so it counts the
        // filtered set, not just the page returned.
        mvc.perform(post("/getTaskInstances.ajax").param("f", "*.R0102.getTaskInstances").param("ssId", "BEEHIVE")
                .param("start", "0").param("limit", "1000").param("frequence", "Q"))
                .andExpect(jsonPath("$.taskInstances[?(@.taskTemplateId=='TM_INSTQ')].taskTemplateName").value("TM_INSTQ名称"))
                .andExpect(jsonPath("$.taskInstances[?(@.taskTemplateId=='TM_INST')]").isEmpty())
                .andExpect(jsonPath("$.total").value(jdbc.queryForObject("select count(*) from beehive_task_instance i join beehive_task_template t"
                        + " on t.TASK_TEMPLATE_ID=i.TASK_TEMPLATE_ID where t.TASK_FREQUENCE='Q'", Integer.class)));
        // The JSON fields that name the instance, shared by the calls below.
        String key = "\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_INST\",\"dataDate\":\"2026-07-31\"";
        // Saving R02 alone replaces the instance's reports, and the status rows follow, leaving
        // only R02.
        json("saveTaskInstanceReports", "[{" + key + ",\"reportId\":\"R02\",\"runOrder\":1}]").andExpect(content().string("保存任务对应的机构信息成功"));
        mvc.perform(handler("getInstanceReportsByOrder").param("taskTemplateId", "TM_INST").param("dataDate", "2026-07-31"))
                .andExpect(jsonPath("$[*].REPORT_ID").value("R02"));
        assertEquals("[R02]", one("select distinct REPORT_ID from beehive_report_status where TASK_TEMPLATE_ID='TM_INST'"));
        // innerLastDate is the data date plus the bank's offset: 2026-07-31 plus 0 days at 12:30
        // gives "2026-07-31 12:30".
        mvc.perform(handler("getTaskInstanceBanks").param("taskTemplateId", "TM_INST").param("dataDate", "2026-07-31"))
                .andExpect(jsonPath("$[?(@.bankId=='11000')].innerLastDate").value("2026-07-31 12:30"));
        // Saving only 11000 leaves the instance with that one bank.
        json("saveTaskInstanceBanks", "[{" + key + ",\"bankId\":\"11000\"}]").andExpect(content().string("保存任务对应的机构信息成功"));
        assertEquals("[11000]", one("select BANK_ID from beehive_ti_banks where TASK_TEMPLATE_ID='TM_INST'"));
        json("checkTaskInstanceByStatusOver", "{" + key + "}").andExpect(jsonPath("$.success").value(false));
        json("changeTaskStatus", "{" + key + ",\"taskStatus\":\"LOCK\"}").andExpect(content().string("操作成功"));
        assertEquals("[LOCK]", one("select TASK_STATUS from beehive_task_instance where TASK_TEMPLATE_ID='TM_INST'"));
        // An empty array is answered with the failure text rather than clearing the banks.
        json("saveTaskInstanceBanks", "[]").andExpect(content().string("保存任务对应的机构信息失败"));
    }

    /** Deleting an instance removes it with its banks, reports, statuses and the reports' data for the date. */
    @Test
    public void deletingAnInstance() throws Exception {
        deployTask("TM_DEL", "2026-08-31");
        json("deleteTaskInstance", "[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"TM_DEL\",\"dataDate\":\"2026-08-31\"}]").andExpect(content().string("删除任务成功"));
        // Each of the four tables must have no row left for the template; the table name is the
        // assert message.
        for (String table : new String[] { "beehive_task_instance", "beehive_ti_banks", "beehive_ti_reports", "beehive_report_status" }) {
            assertEquals(table, "[]", one("select DATA_DATE from " + table + " where TASK_TEMPLATE_ID='TM_DEL'"));
        }
        // The report's data table must also have no rows left for the date.
        assertEquals("[]", one("select BANKID from rd_R01 where DDATE='2026-08-31'"));
    }

    /** Scheduled deployment: an AUTO template gets its instance for the period its offset gives, once. */
    @Test
    public void scheduledDeploymentRunsOnce() throws Exception {
        // AUTO with offset 20 and start time 06:00.
        insertTemplate("TM_AUTO", "M", "startMode", "AUTO", "offsetDays", "20", "startTime", "06:00");
        SchedulerTaskRunner runner = context.getBean(SchedulerTaskRunner.class);
        // 05:00 is before the start time, so no instance is made.
        runner.runOnce(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2036-03-15 05:00"));
        assertEquals("[]", one("select DATA_DATE from beehive_task_instance where TASK_TEMPLATE_ID='TM_AUTO'"));
        // After 06:00 the instance is made for 2036-01-31 rather than February, which the test
        // expects from the 20-day offset. It starts as INPUT with start user admin.
        runner.runOnce(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2036-03-15 07:00"));
        assertEquals("[2036-01-31 INPUT admin]", one("select DATA_DATE||' '||TASK_STATUS||' '||START_USER from beehive_task_instance where TASK_TEMPLATE_ID='TM_AUTO'"));
        jdbc.update("update beehive_task_instance set TASK_STATUS='LOCK' where TASK_TEMPLATE_ID='TM_AUTO'");
        // The next day's run leaves the single locked instance as it is, neither made again nor
        // reset.
        runner.runOnce(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2036-03-16 07:00"));
        assertEquals("[2036-01-31 LOCK]", one("select DATA_DATE||' '||TASK_STATUS from beehive_task_instance where TASK_TEMPLATE_ID='TM_AUTO'"));
    }
}
