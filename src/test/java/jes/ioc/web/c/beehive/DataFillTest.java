/*
 * Tests the data-fill handlers against one template instance, DF for 2025-03-31, that every test
 * shares. It covers the workbench tree and report lists, opening a report as HTML cells, authority
 * limits, and saving cells. The first test to run inserts ledger rows, deploys the instance so its
 * R01 cells are initialised from them, and deletes the ledger again; a static flag stops later
 * tests from redeploying. Requests are built by small helpers that add the form id, subsystem,
 * template and date. Several tests change shared rows or configuration, and the ones that touch
 * configuration restore it in finally.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.jayway.jsonpath.JsonPath;

/** Data filling (DataFillController, ReportOperateController): the workbench, opening a report, saving its cells. */
public class DataFillTest extends WebTestBase {

    /**
     * Template id shared by every test in the class. It is both the deployed template and the
     * TASK_TEMPLATE_ID in the status queries.
     */
    private static final String TT = "DF";

    /**
     * The only data date the instance is deployed for. The prompt test uses a different date to
     * reach no instance.
     */
    private static final String DATE = "2025-03-31";

    /**
     * Static because JUnit builds a new instance for each test. It is set only after deployTask
     * succeeds, so a failed deployment is retried by the next test.
     */
    private static boolean deployed;

    /** One instance of template DF for March 2025, its R01 cells initialised from ledger rows made here for the deployment only. */
    @Before
    public void deployOnce() throws Exception {
        if (!deployed) {
            // Each row is bank, ledger code and balance. The cells read back later match them:
            // bank 10000's R1 shows 100.00 (code 1001), its R3 shows 150.00 (100 plus 50), and
            // 11000's R1 shows 60.00.
            String[][] ledger = { { "10000", "1001", "100" }, { "10000", "1011", "50" }, { "11000", "1001", "60" },
                    { "11000", "1011", "30" }, { "12000", "1001", "40" }, { "12000", "1011", "20" } };
            for (String[] row : ledger) {
                jdbc.update("INSERT INTO data_km_data(BANK_ID, DATA_DATE, CURR_ID, KM, KMYE, JFFSE) VALUES (?, ?, 'RMB', ?, ?, 0)",
                        row[0], DATE, row[1], Double.valueOf(row[2]));
            }
            try {
                deployTask(TT, DATE);
            } finally {
                // The ledger rows exist only while deployTask runs and are removed even if it
                // throws, so later tests see only the initialised report data.
                jdbc.update("DELETE FROM data_km_data WHERE DATA_DATE=?", DATE);
            }
            deployed = true;
        }
    }

    /**
     * Adds the form id and subsystem that every data-fill request carries.
     */
    private MockHttpServletRequestBuilder fill(MockHttpServletRequestBuilder request) {
        return request.param("f", "*.R0103").param("ssId", "BEEHIVE");
    }

    private MockHttpServletRequestBuilder instance(String url) {
        return fill(get(url)).param("taskTemplateId", TT).param("dataDate", DATE);
    }

    private MockHttpServletRequestBuilder save(String bankId, String json) {
        return fill(post("/saveReportData.ajax")).param("reportId", "R01").param("bankId", bankId).param("dataDate", DATE)
                .contentType(MediaType.APPLICATION_JSON).content(json);
    }

    /**
     * Returns the parsed JsonPath result. Wildcard paths give a List, which is why the tests
     * compare with Arrays.asList.
     */
    private Object read(MockHttpServletRequestBuilder request, String path) throws Exception {
        return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(), path);
    }

    /** The workbench offers the instance; its banks come as a tree, a bank's reports with their status, a report's sub-banks, the instance's reports by page, a report's status. */
    @Test
    public void workbenchLeadsFromInstanceToBankAndReport() throws Exception {
        mvc.perform(fill(get("/dataFillList.do"))).andExpect(content().string(containsString("var taskCombo = Ext.create(")))
                .andExpect(content().string(containsString("\"taskId\":\"BEEHIVE|DF|2025-03-31\"")));
        // The root holds only 10000, with 11000 and 12000 beneath it.
        assertEquals(Arrays.asList("10000"), read(instance("/getBanksByTaskInstance.ajax").param("node", "root"), "$.children[*].id"));
        assertEquals(Arrays.asList("11000", "12000"), read(instance("/getBanksByTaskInstance.ajax").param("node", "root"), "$.children[0].children[*].id"));
        assertEquals(Arrays.asList("[R01]资产简表", "[R02]资产合计调整表"), read(instance("/listReportsByTaskIntanceBank.ajax").param("bankId", "11000"), "$[*].viewName"));
        assertEquals(Arrays.asList("填报", "填报"), read(instance("/listReportsByTaskIntanceBank.ajax").param("bankId", "11000"), "$[*].inputStatus"));
        assertEquals(Arrays.asList("11000", "12000"), read(instance("/getSubBanksOfReportStatus.ajax").param("reportId", "R01").param("node", "10000"), "$.children[*].id"));
        // Six reports in total. The page starting at 0 opens with R01, and the page starting at 3
        // opens with R02.
        assertEquals(Arrays.asList(6, "R01", "R02"), Arrays.asList(read(instance("/listReportsByTaskIntance.ajax").param("start", "0").param("limit", "4"), "$.total"),
                read(instance("/listReportsByTaskIntance.ajax").param("start", "0").param("limit", "4"), "$.reports[0].reportId"),
                read(instance("/listReportsByTaskIntance.ajax").param("start", "3").param("limit", "4"), "$.reports[0].reportId")));
        // Takes its keys from a JSON body, not parameters, and answers with the bare status text.
        mvc.perform(fill(post("/selectReportOfStatus.ajax")).contentType(MediaType.APPLICATION_JSON)
                .content("{\"ssId\":\"BEEHIVE\",\"reportId\":\"R01\",\"bankId\":\"11000\",\"dataDate\":\"" + DATE + "\"}"))
                .andExpect(content().string("INPUT"));
    }

    /** With inputStatus the list keeps the reports the user holds INPUT authority for. */
    @Test
    public void inputStatusListsReportsWithInputAuthority() throws Exception {
        // The same two reports come back with and without all=Y for bank 10000.
        assertEquals(Arrays.asList("R01", "R02"), read(instance("/listReportsByTaskIntanceBank.ajax").param("bankId", "10000")
                .param("inputStatus", "INPUT"), "$[*].reportId"));
        assertEquals(Arrays.asList("R01", "R02"), read(instance("/listReportsByTaskIntanceBank.ajax").param("bankId", "10000")
                .param("inputStatus", "INPUT").param("all", "Y"), "$[*].reportId"));
    }

    /** queryText finds the instance's banks by name. */
    @Test
    public void bankSearchFindsByName() throws Exception {
        // A name search on the bank tree leaves only 11000 under the root.
        assertEquals(Arrays.asList("11000"), read(instance("/getBanksByTaskInstance.ajax").param("node", "root").param("queryText", "北京"), "$.children[*].id"));
    }

    /** In one session the tree follows the summary type asked for: S02 (10000 over 11000 alone) after S01. */
    @Test
    public void bankTreeFollowsTheSummaryType() throws Exception {
        // Adds a second summary type in which 10000 has only 11000 beneath it. S01 still gives
        // both 11000 and 12000 under the root.
        jdbc.update("INSERT INTO jes_summary_all(TYPE_ID, INST_ID, PARENT_INST_ID) VALUES ('S02', '10000', NULL), ('S02', '11000', '10000')");
        // Both requests share this session, so the second shows whether asking for S02 replaces
        // the tree built for S01.
        MockHttpSession session = new MockHttpSession();
        assertEquals(Arrays.asList("11000", "12000"), read(instance("/getBanksByTaskInstance.ajax").param("node", "root").param("summaryTypeId", "S01")
                .session(session), "$.children[0].children[*].id"));
        assertEquals(Arrays.asList("11000"), read(instance("/getBanksByTaskInstance.ajax").param("node", "root").param("summaryTypeId", "S02")
                .session(session), "$.children[0].children[*].id"));
    }

    /** getReport.do finds the report's instance and gives its panel; reportFill.ajax gives its cells, editable, with the calc formulas. */
    @Test
    public void opensReportWithItsCells() throws Exception {
        // editable=Y makes the panel include the calc operation button and the view function.
        mvc.perform(fill(get("/getReport.do")).param("reportId", "R01").param("bankId", "10000").param("dataDate", DATE)
                .param("editable", "Y")).andExpect(content().string(containsString("taskTemplateId: 'DF'")))
                .andExpect(content().string(containsString("src: 'reportFill.ajax?f=*.R0103&ssId=BEEHIVE&reportId=R01&bankId=10000")))
                .andExpect(content().string(containsString("operate('calc', 'calc')")))
                .andExpect(content().string(containsString("var func = function (view)")));
        // The R1 input carries class it, marking an editable cell, while the derived R3 cell is
        // read-only (ro). before_content holds the calc formula as escaped script text.
        mvc.perform(fill(get("/reportFill.ajax")).param("reportId", "R01").param("bankId", "10000").param("dataDate", DATE)
                .param("editable", "Y"))
                .andExpect(model().attribute("content", containsString("<tr id=\"R1\"><th>4</th><td>1.现金</td><td><input  dtype=N pn=2 maxlength=17 class='i rt it'  type='text' value='100.00'/>")))
                .andExpect(model().attribute("content", containsString("class='i rt ro'  type='text' value='150.00'/>")))
                .andExpect(model().attribute("before_content", containsString("v(\\\"R1\\\",\\\"C1\\\")+v(\\\"R2\\\",\\\"C1\\\")")));
    }

    /** A report in no task instance for the date gives the prompt, not a report. */
    @Test
    public void reportInNoInstanceGivesThePrompt() throws Exception {
        // A date with no deployed instance makes the page an alert naming the date and report,
        // with no report view.
        mvc.perform(fill(get("/getReport.do")).param("reportId", "R01").param("bankId", "10000").param("dataDate", "2025-03-15"))
                .andExpect(content().string(containsString("Ext.Msg.alert('提示', '数据时间【2025-03-15】，报表id【R01】未下发任务。');")))
                .andExpect(content().string(not(containsString("reportView"))));
    }

    /** editable=Y opens read-only for a bank outside the user's institution authority (user1 holds only 11000). */
    @Test
    public void bankOutsideInstAuthorityOpensReadOnly() throws Exception {
        // user1 asks to edit 10000. No cell gets the editable class and no formulas are sent, so
        // the flag alone does not grant editing.
        mvc.perform(fill(get("/reportFill.ajax")).param("userId", "user1").param("reportId", "R01").param("bankId", "10000")
                .param("dataDate", DATE).param("editable", "Y"))
                .andExpect(model().attribute("content", not(containsString(" it'"))))
                .andExpect(model().attribute("before_content", not(containsString("formulas"))));
        // For 11000, which user1 holds, the same request gives an editable cell with its
        // initialised value 60.00.
        mvc.perform(fill(get("/reportFill.ajax")).param("userId", "user1").param("reportId", "R01").param("bankId", "11000")
                .param("dataDate", DATE).param("editable", "Y"))
                .andExpect(model().attribute("content", containsString("class='i rt it'  type='text' value='60.00'/>")));
    }

    /** Saved values land in rd_R01 and come back in reportFill.ajax; verify statuses go back to NOTRUN; the change is in the history. */
    @Test
    public void savesValuesAndResetsVerifyStatus() throws Exception {
        // The current setting is read first so finally can restore exactly that value rather than
        // a fixed one.
        String history = jdbc.queryForObject("SELECT CONFIG_VALUE FROM jes_ss_config WHERE SS_ID='BEEHIVE' AND CONFIG_KEY='BEEHIVE_SAVE_DATA_HISTORY'", String.class);
        mvc.perform(get("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("BEEHIVE_SAVE_DATA_HISTORY", "Y"));
        try {
            // The save returns the stored values formatted to two decimals, so 41 comes back as
            // 41.00.
            mvc.perform(save("12000", "{\"R1#C1\":\"41\",\"R1#C2\":\"2\",\"R2#C1\":\"20.00\",\"R2#C2\":\"0\",\"R3#C1\":\"61\",\"R3#C2\":\"2\"}"))
                    .andExpect(jsonPath("$.saveMsg").value("保存成功,可以进行校验."))
                    .andExpect(jsonPath("$.reportDatas", containsString("\"R1#C1\":\"41.00\"")));
        } finally {
            mvc.perform(get("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("BEEHIVE_SAVE_DATA_HISTORY", history));
        }
        assertEquals(Arrays.asList("41.00", "2.00"), Arrays.asList(jdbc.queryForObject(
                "SELECT C1, C2 FROM rd_R01 WHERE DDATE=? AND BANKID='12000' AND RID='R1'", (rs, i) -> new String[] { rs.getString(1), rs.getString(2) }, DATE)));
        // Saving changed data sets the verify status of R01 for 12000 to NOTRUN.
        assertEquals("NOTRUN", jdbc.queryForObject("SELECT VERIFY_STATUS FROM beehive_report_status WHERE TASK_TEMPLATE_ID=? AND REPORT_ID='R01' AND BANK_ID='12000'", String.class, TT));
        // One history row for R1, C1, since that cell changed from its initialised 40.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM beehive_data_history WHERE DATA_DATE=? AND BANK_ID='12000' AND ROW_ID='R1' AND COL_ID='C1'", Integer.class, DATE));
        mvc.perform(fill(get("/reportFill.ajax")).param("reportId", "R01").param("bankId", "12000").param("dataDate", DATE))
                .andExpect(model().attribute("content", containsString("value='41.00'/>")));
    }

    /** A save that changes nothing writes nothing: the verify status stays as it was. */
    @Test
    public void saveWithoutChangeSavesNothing() throws Exception {
        // Builds the body from the cells now stored, so every pair in it equals the current value,
        // for example R1#C1 with 60.00. The get after reduce throws if bank 11000 has no rows.
        String body = jdbc.queryForList("SELECT RID, C1, C2 FROM rd_R01 WHERE DDATE=? AND BANKID='11000'", DATE).stream()
                .map(r -> "\"" + r.get("RID") + "#C1\":\"" + r.get("C1") + "\",\"" + r.get("RID") + "#C2\":\"" + r.get("C2") + "\"")
                .reduce((a, b) -> a + "," + b).get();
        // Set to PASS first, so any write by the save, which would reset it to NOTRUN, shows up in
        // the assertion below.
        jdbc.update("UPDATE beehive_report_status SET VERIFY_STATUS='PASS' WHERE TASK_TEMPLATE_ID=? AND REPORT_ID='R01' AND BANK_ID='11000'", TT);
        mvc.perform(save("11000", "{" + body + "}")).andExpect(jsonPath("$.saveMsg").exists());
        assertEquals("PASS", jdbc.queryForObject("SELECT VERIFY_STATUS FROM beehive_report_status WHERE TASK_TEMPLATE_ID=? AND REPORT_ID='R01' AND BANK_ID='11000'", String.class, TT));
    }
}
