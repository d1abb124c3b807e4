/*
 * Drives report R01 through the fill-page operations via MockMvc: calc, init, total, recover,
 * verify, the submit checks and submit. Each test deploys a task for its own date, so no two tests
 * share status or data rows. fill builds the POST with the fill menu, task template, bank, date
 * and a JSON body of row#col values. cell and status read rd_R01 and beehive_report_status back
 * directly. Several tests depend on call order: the status is cleared before init, branch data is
 * saved before the total, and the task is locked before the refused submit.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Operations on one report from the fill page (ReportOperateController, DataFillController). */
public class ReportOperateTest extends WebTestBase {

    /**
     * The subsystem id sent with every request.
     */
    private static final String SS = "BEEHIVE";

    /** A fill-page request (f=*.R0103) on R01 of bank and date, with the report's values as JSON body. */
    private MockHttpServletRequestBuilder fill(String url, String tt, String bankId, String dataDate, String body) {
        // The JSON content type is set even when the body is empty, as for init and recover.
        return post(url).param("f", "*.R0103").param("ssId", SS).param("taskTemplateId", tt).param("reportId", "R01")
                .param("bankId", bankId).param("dataDate", dataDate).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    private ResultActions verify(String tt, String bankId, String dataDate, String body) throws Exception {
        return mvc.perform(fill("/verify.ajax", tt, bankId, dataDate, body).param("operId", "verify"));
    }

    /**
     * queryForObject throws when no row or more than one row matches, so each check also asserts
     * that exactly one row exists.
     */
    private String cell(String rowId, String bankId, String dataDate) {
        return jdbc.queryForObject("select C1 from rd_R01 where RID=? and BANKID=? and DDATE=?", String.class, rowId, bankId, dataDate);
    }

    /**
     * column is concatenated into the SQL, and the callers pass only fixed column names.
     */
    private String status(String column, String bankId, String dataDate) {
        return jdbc.queryForObject("select " + column + " from beehive_report_status where REPORT_ID='R01' and BANK_ID=? and DATA_DATE=?",
                String.class, bankId, dataDate);
    }

    /**
     * For example, r01("100", "23.5") gives {"R1#C1":"100","R2#C1":"23.5"}.
     */
    private static String r01(String r1, String r2) {
        return "{\"R1#C1\":\"" + r1 + "\",\"R2#C1\":\"" + r2 + "\"}";
    }

    /** calc.ajax: the calc formula gives the total row R3 from the rows entered, and the result is saved. */
    @Test
    public void calcGivesTheTotalRowFromTheRowsEntered() throws Exception {
        deployTask("RO_CALC", "2021-01-31");
        // The calc formula sums the rows entered, 100 + 23.5, giving R3#C1 = 123.50 inside the
        // reportDatas string.
        mvc.perform(fill("/calc.ajax", "RO_CALC", "11000", "2021-01-31", r01("100", "23.5")).param("operId", "calc"))
                .andExpect(jsonPath("$.reportDatas").value(containsString("\"R3#C1\":\"123.50\"")));
        // The computed total is also saved to rd_R01, not only returned.
        assertEquals("123.50", cell("R3", "11000", "2021-01-31"));
    }

    /** calc.ajax: a formula that fails comes back as {exception:"计算公式错误", errors}. */
    @Test
    public void aFormulaErrorComesBackWithItsMessages() throws Exception {
        deployTask("RO_CALCERR", "2021-02-28");
        // Adds an enabled formula of calc type calcErr on R3/C2 that reads R9/C9; the error
        // message names that cell as undefined.
        jdbc.update("INSERT INTO beehive_formula(CALIBER_ID, ROW_ID, COL_ID, CALC_TYPE, GROUP_ID, ENABLED, CONTENT) VALUES ('R01_2020', 'R3', 'C2', 'calcErr', '1', 'Y', 'v(\"R9\",\"C9\")')");
        // The cache is refreshed so that the calc step loads the new formula.
        mvc.perform(get("/beehiveRefreshCache.html"));
        try {
            // operId calcErr selects the inserted formula's calc type.
            mvc.perform(fill("/calc.ajax", "RO_CALCERR", "11000", "2021-02-28", r01("1", "2")).param("operId", "calcErr"))
                    .andExpect(jsonPath("$.exception").value("计算公式错误"))
                    .andExpect(jsonPath("$.errors").value(containsString("R9[C9])未定义")));
        } finally {
            // The formula is removed and the cache refreshed again even when an assertion fails,
            // so later tests do not run it.
            jdbc.update("DELETE FROM beehive_formula WHERE CALC_TYPE='calcErr'");
            mvc.perform(get("/beehiveRefreshCache.html"));
        }
    }

    /** initData.ajax: a report whose status was cleared is initialised from data_km_data; a bank it is not deployed for is refused. */
    @Test
    public void initReadsTheLedgerAndRefusesAReportNotDeployed() throws Exception {
        deployTask("RO_INIT", "2021-03-31");
        // A ledger row with KMYE 321.5 for subject 1001, which init is expected to write to R1 as
        // 321.50.
        jdbc.update("INSERT INTO data_km_data(BANK_ID, DATA_DATE, CURR_ID, KM, KMYE) VALUES ('11000', '2021-03-31', 'RMB', '1001', 321.5)");
        // Clears the report's status first, because init is expected to act on a report whose
        // status was cleared.
        mvc.perform(post("/batchOperation.ajax").param("f", "*.R0102.batchOperation").param("ssId", SS).param("taskTemplateId", "RO_INIT")
                .param("bankArr", "11000").param("reportArr", "R01").param("dataDate", "2021-03-31").param("operIdArr", "clear"));
        mvc.perform(fill("/initData.ajax", "RO_INIT", "11000", "2021-03-31", "").param("operId", "init"))
                .andExpect(jsonPath("$.success").value(true));
        assertEquals("321.50", cell("R1", "11000", "2021-03-31"));
        // After init the input status is INPUT.
        assertEquals("INPUT", status("INPUT_STATUS", "11000", "2021-03-31"));
        // Bank 19000 has no deployed task, and the refusal names the date and the report.
        mvc.perform(fill("/initData.ajax", "RO_INIT", "19000", "2021-03-31", "").param("operId", "init"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("数据时间【2021-03-31】，报表id【R01】未下发任务。"));
    }

    /** total.ajax: the head office's sum (summary type S01 of the template) is the sum of its two branches. */
    @Test
    public void theHeadOfficeSumsItsTwoBranches() throws Exception {
        deployTask("RO_TOTAL", "2021-05-31");
        // Branch 11000 saves R1 = 10 and R2 = 1, and branch 12000 saves R1 = 32.5 and R2 = 2.
        mvc.perform(fill("/saveReportData.ajax", "RO_TOTAL", "11000", "2021-05-31", r01("10", "1")));
        mvc.perform(fill("/saveReportData.ajax", "RO_TOTAL", "12000", "2021-05-31", r01("32.5", "2")));
        // The head office's total is R1 = 10 + 32.5 = 42.50 and R2 = 1 + 2 = 3.00; the body is
        // only an empty object.
        mvc.perform(fill("/total.ajax", "RO_TOTAL", "10000", "2021-05-31", "{}"))
                .andExpect(jsonPath("$.reportDatas").value(containsString("\"R1#C1\":\"42.50\"")));
        assertEquals("42.50", cell("R1", "10000", "2021-05-31"));
        assertEquals("3.00", cell("R2", "10000", "2021-05-31"));
    }

    /** recoverData.ajax: the values saved since the deployment go back to those of rd_R01_init. */
    @Test
    public void recoverRestoresTheInitialValues() throws Exception {
        deployTask("RO_RECOVER", "2021-06-30");
        // The initial copy holds R1 = 7.00; the save below overwrites it with 99.
        jdbc.update("INSERT INTO rd_R01_init(DDATE, BANKID, RID, C1) VALUES ('2021-06-30', '12000', 'R1', '7.00')");
        mvc.perform(fill("/saveReportData.ajax", "RO_RECOVER", "12000", "2021-06-30", r01("99", "1")));
        // Recovery returns the restored values, and R1#C1 is back at 7.00.
        mvc.perform(fill("/recoverData.ajax", "RO_RECOVER", "12000", "2021-06-30", ""))
                .andExpect(jsonPath("$.['R1#C1']").value("7.00"));
        assertEquals("7.00", cell("R1", "12000", "2021-06-30"));
        // Recovery resets VERIFY_STATUS to NOTRUN.
        assertEquals("NOTRUN", status("VERIFY_STATUS", "12000", "2021-06-30"));
    }

    /** verify.ajax and lookVerify.ajax: a failing cell is marked and VERIFY_STATUS is NOTPASS, then PASS once mended. */
    @Test
    public void verifyMarksAFailingCellUntilItIsMended() throws Exception {
        deployTask("RO_VERIFY", "2021-07-31");
        // Negative values fail the check: R3#C1 is marked red and verifyStatus becomes NOTPASS.
        verify("RO_VERIFY", "11000", "2021-07-31", "{\"R1#C1\":\"-10\",\"R3#C1\":\"-10\"}")
                .andExpect(jsonPath("$.verifyMsg").value("校验不通过！"))
                .andExpect(jsonPath("$.resultL.['R3#C1'].cls").value("red"))
                .andExpect(jsonPath("$.reportStatus.verifyStatus").value("NOTPASS"));
        // lookVerify sends no values and returns the result kept from the last verify, which still
        // lists R3#C1.
        mvc.perform(get("/lookVerify.ajax").param("f", "*.R0103").param("ssId", SS).param("operId", "verify").param("taskTemplateId", "RO_VERIFY")
                .param("reportId", "R01").param("bankId", "11000").param("dataDate", "2021-07-31"))
                .andExpect(jsonPath("$.resultFlag").value(false))
                .andExpect(jsonPath("$.resultL.['R3#C1']").exists());
        // Positive values pass, and VERIFY_STATUS is then stored as PASS.
        verify("RO_VERIFY", "11000", "2021-07-31", "{\"R1#C1\":\"10\",\"R3#C1\":\"10\"}")
                .andExpect(jsonPath("$.resultFlag").value(true));
        assertEquals("PASS", status("VERIFY_STATUS", "11000", "2021-07-31"));
    }

    /** needSubmitCheck.ajax and addReportStatusDept.ajax: branches not yet OVER hold the head office back; departments are stored. */
    @Test
    public void submitCheckCountsBranchesNotOverAndDepartmentsAreStored() throws Exception {
        deployTask("RO_CHECK", "2021-08-31");
        // Branches 11000 and 12000 are not yet OVER, so the check answers with a message that
        // child reports are still in review.
        String answer = mvc.perform(get("/needSubmitCheck.ajax").param("f", "*.R0103").param("ssId", SS).param("taskTemplateId", "RO_CHECK")
                .param("dataDate", "2021-08-31").param("reportId", "R01").param("bankIds", "11000,12000")).andReturn().getResponse().getContentAsString();
        assertEquals("下级有未完成审核流程的报表", answer);
        // With no branch ids the check answers "Y".
        answer = mvc.perform(get("/needSubmitCheck.ajax").param("f", "*.R0103").param("ssId", SS).param("taskTemplateId", "RO_CHECK")
                .param("dataDate", "2021-08-31").param("reportId", "R01").param("bankIds", "")).andReturn().getResponse().getContentAsString();
        assertEquals("Y", answer);
        // The body is a list of status keys; dept1 is stored in the DEPT1 column.
        mvc.perform(post("/addReportStatusDept.ajax").param("f", "*.R0103").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"ssId\":\"BEEHIVE\",\"reportId\":\"R01\",\"bankId\":\"11000\",\"dataDate\":\"2021-08-31\",\"dept1\":\"D001\"}]"));
        assertEquals("D001", status("DEPT1", "11000", "2021-08-31"));
    }

    /** submit.ajax: INPUT moves to the status the need* flags give; a locked instance refuses. */
    @Test
    public void submitMovesToTheNextStatusUnlessLocked() throws Exception {
        deployTask("RO_SUBMIT", "2021-09-30");
        // A status key list where %s is filled with the bank id.
        String rs = "[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"RO_SUBMIT\",\"reportId\":\"R01\",\"bankId\":\"%s\",\"dataDate\":\"2021-09-30\"}]";
        // With every need flag Y, INPUT moves to SUBMITED and SUBMIT_USER records admin.
        submit(String.format(rs, "11000"), "Y").andExpect(jsonPath("$.success").value(true));
        assertEquals("SUBMITED", status("INPUT_STATUS", "11000", "2021-09-30"));
        assertEquals("admin", status("SUBMIT_USER", "11000", "2021-09-30"));
        // With every need flag N, the report goes straight to OVER.
        submit(String.format(rs, "12000"), "N").andExpect(jsonPath("$.success").value(true));
        assertEquals("OVER", status("INPUT_STATUS", "12000", "2021-09-30"));
        // Locks the whole task for the date; from then on, submit is refused for any bank.
        mvc.perform(post("/changeTaskStatus.ajax").param("f", "*.R0102.changeTaskStatus").contentType(MediaType.APPLICATION_JSON)
                .content("{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"RO_SUBMIT\",\"dataDate\":\"2021-09-30\",\"taskStatus\":\"LOCK\"}"));
        // Head office 10000 is refused, and its status stays INPUT.
        submit(String.format(rs, "10000"), "Y").andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("任务已经被锁定，不能操作"));
        assertEquals("INPUT", status("INPUT_STATUS", "10000", "2021-09-30"));
    }

    /**
     * One need value is sent for all three flags, needReview, needAuditSelf and needAuditSup.
     */
    private ResultActions submit(String body, String need) throws Exception {
        return mvc.perform(post("/submit.ajax").param("f", "*.R0103").param("needReview", need).param("needAuditSelf", need)
                .param("needAuditSup", need).contentType(MediaType.APPLICATION_JSON).content(body));
    }
}
