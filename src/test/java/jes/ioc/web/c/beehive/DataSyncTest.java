/*
 * Tests the data-sync endpoints against the deployed task TT for DATE. They cover marking an R01
 * cell as syncable, following it as a user, pushing a new value into it, and the refusal when a
 * dependent report has left INPUT. Requests go through ds (GET) or dsJson (JSON POST), and results
 * are checked both in the JSON answers and directly in the database through jdbc. Tests that
 * change shared state undo it in a finally block, so later tests start from the deployed data.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Data sync between dependent cells: which cells may be synced, who follows them, and the sync that recalculates the dependants. */
public class DataSyncTest extends WebTestBase {

    /**
     * Task template id passed to the base class's deploy helper and used to select rows in
     * beehive_report_status.
     */
    private static final String TT = "T19";

    private static final String DATE = "2024-09-30";

    /**
     * Common JSON fields identifying cell R01/R1/C1 under caliber R01_2020. The closing brace is
     * left off so a caller can append more fields before closing the object, as the follow test
     * does with userId.
     */
    private static final String R1C1 = "{\"reportId\":\"R01\",\"rowId\":\"R1\",\"colId\":\"C1\",\"caliberId\":\"R01_2020\"";

    /**
     * Runs before every test, so each test can expect TT to be deployed for DATE through the base
     * class's deployTaskOnce.
     */
    @Before
    public void deployOnce() throws Exception {
        deployTaskOnce(TT, DATE);
    }

    /**
     * GET builder carrying the f and ssId parameters every sync endpoint here is called with.
     */
    private MockHttpServletRequestBuilder ds(String url) {
        return get(url).param("f", "*.DS0101").param("ssId", "BEEHIVE");
    }

    /**
     * POST builder with a JSON body. Unlike ds it sets no ssId parameter.
     */
    private MockHttpServletRequestBuilder dsJson(String url, String json) {
        return post(url).param("f", "*.DS0101").contentType(MediaType.APPLICATION_JSON).content(json);
    }

    /** A cell configured as syncable is listed as such, and no longer once its configuration is deleted. */
    @Test
    public void configuredCellIsListedUntilDeleted() throws Exception {
        mvc.perform(ds("/dataSyncConfigList.do")).andExpect(status().isOk()).andExpect(content().string(containsString("getDataSyncConfigList.ajax")));
        // Registers the cell as syncable; the list query after it filters on attention=Y and
        // expects C1 among the R01/R1 entries.
        mvc.perform(dsJson("/insertCellAttentionConfig.ajax", "[" + R1C1 + "}]")).andExpect(jsonPath("$.success").value(true));
        mvc.perform(ds("/getDataSyncConfigList.ajax").param("start", "0").param("limit", "50").param("dataDate", DATE).param("bankId", "10000").param("attention", "Y"))
                .andExpect(jsonPath("$.datas[?(@.reportId=='R01' && @.rowId=='R1')].colId", hasItems("C1")));
        // Without the attention filter the list reports 9 entries in total for bank 10000 on DATE.
        mvc.perform(ds("/getDataSyncConfigList.ajax").param("start", "0").param("limit", "50").param("dataDate", DATE).param("bankId", "10000"))
                .andExpect(jsonPath("$.total").value(9));
        mvc.perform(dsJson("/deleteCellAttentionConfig.ajax", "[" + R1C1 + "}]")).andExpect(jsonPath("$.success").value(true));
        // After the configuration is deleted, the attention=Y filter finds nothing.
        mvc.perform(ds("/getDataSyncConfigList.ajax").param("start", "0").param("limit", "50").param("dataDate", DATE).param("bankId", "10000").param("attention", "Y"))
                .andExpect(jsonPath("$.total").value(0));
    }

    /** A follow is stored under the signed-in user whatever the body says, and the user's list marks it. */
    @Test
    public void followIsStoredUnderTheSignedInUser() throws Exception {
        // The follow relies on the cell being configured first. The configuration is removed in
        // finally so other tests see the cell unconfigured.
        mvc.perform(dsJson("/insertCellAttentionConfig.ajax", "[" + R1C1 + "}]"));
        try {
            mvc.perform(ds("/dataSyncList.do")).andExpect(status().isOk()).andExpect(content().string(containsString("getDataSyncList.ajax")));
            // The body names user2 but the request parameter names user1. The check below expects
            // user1 in the table, so the stored user comes from the parameter.
            mvc.perform(dsJson("/insertCellAttention.ajax", "[" + R1C1 + ",\"userId\":\"user2\"}]").param("userId", "user1"))
                    .andExpect(jsonPath("$.success").value(true));
            assertEquals("user1", jdbc.queryForObject("SELECT USER_ID FROM beehive_cell_attention WHERE REPORT_ID='R01' AND ROW_ID='R1' AND COL_ID='C1' AND USER_ID IS NOT NULL", String.class));
            mvc.perform(ds("/getDataSyncList.ajax").param("userId", "user1").param("start", "0").param("limit", "50").param("dataDate", DATE).param("bankId", "11000").param("attention", "Y"))
                    .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.datas[0].attention").value("Y"));
            // The same list asked for as user2 is empty, because the follow belongs to user1 only.
            mvc.perform(ds("/getDataSyncList.ajax").param("userId", "user2").param("start", "0").param("limit", "50").param("dataDate", DATE).param("bankId", "12000").param("attention", "Y"))
                    .andExpect(jsonPath("$.total").value(0));
            mvc.perform(dsJson("/deleteCellAttention.ajax", "[" + R1C1 + "}]").param("userId", "user1")).andExpect(jsonPath("$.success").value(true));
            // After the delete, no row with a user id is left in the table.
            assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM beehive_cell_attention WHERE USER_ID IS NOT NULL", Integer.class));
        } finally {
            mvc.perform(dsJson("/deleteCellAttentionConfig.ajax", "[" + R1C1 + "}]"));
        }
    }

    /** A value synced into an R01 cell recalculates R01's total and R02's cell that reads it, and verifies both, each on its own data; the tree of dependants keeps the ssId in its ids. */
    @Test
    public void syncRecalculatesTheDependants() throws Exception {
        // Seeds bank 11000's R01 with R1=100 and R2=20; R3 is their total.
        mvc.perform(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01").param("dataDate", DATE)
                .param("bankId", "11000").contentType(MediaType.APPLICATION_JSON).content("{\"R1#C1\":\"100\",\"R2#C1\":\"20\"}"));
        mvc.perform(ds("/getSyncCellPage.do").param("reportId", "R01").param("rowId", "R1").param("colId", "C1").param("dataDate", DATE).param("bankId", "11000"))
                .andExpect(content().string(containsString("北京分行"))).andExpect(content().string(containsString("value: '100.00'")));
        // Asks for the first level of dependants of R01/R1/C1. The first child's id is R01#R3#C1
        // with #BEEHIVE appended.
        mvc.perform(ds("/getRelyData.ajax").param("node", "root").param("reportId", "R01").param("rowId", "R1").param("colId", "C1")
                .param("dataDate", DATE).param("bankId", "11000").param("flag", "false"))
                .andExpect(jsonPath("$.children[0].id").value("R01#R3#C1#BEEHIVE"));
        // Syncing 500 into R1 recalculates R3 as 500+20=520, and R02's R1, which reads R01's R3,
        // also becomes 520. An empty msgList means no report refused the sync.
        mvc.perform(ds("/dataSync.ajax").param("reportId", "R01").param("rowId", "R1").param("colId", "C1").param("dataDate", DATE)
                .param("bankId", "11000").param("calcValue", "500").param("manualFlag", "true"))
                .andExpect(jsonPath("$.syncCellMap['R01#R1#C1']").value("500.00"))
                .andExpect(jsonPath("$.syncCellMap['R01#R3#C1']").value("520.00"))
                .andExpect(jsonPath("$.syncCellMap['R02#R1#C1']").value("520.00")).andExpect(jsonPath("$.msgList").isEmpty());
        assertEquals(520.0, Double.parseDouble(jdbc.queryForObject("SELECT C1 FROM rd_R02 WHERE DDATE=? AND BANKID='11000' AND RID='R1'", String.class, DATE)), 0.0);
        // Both reports' VERIFY_STATUS for bank 11000 are PASS, listed in report id order: R01,
        // then R02.
        assertEquals("[PASS, PASS]", String.valueOf(jdbc.queryForList("SELECT VERIFY_STATUS FROM beehive_report_status WHERE TASK_TEMPLATE_ID=? AND DATA_DATE=? AND BANK_ID='11000' ORDER BY REPORT_ID", String.class, TT, DATE)));
    }

    /** While a dependent report is past INPUT, the sync is refused and nothing is written. */
    @Test
    public void syncIsRefusedWhileADependentReportIsNotInInput() throws Exception {
        // Moves bank 12000's R02, a dependant of R01/R1/C1, out of INPUT; the finally block moves
        // it back.
        String move = "UPDATE beehive_report_status SET INPUT_STATUS=? WHERE TASK_TEMPLATE_ID=? AND DATA_DATE=? AND BANK_ID='12000' AND REPORT_ID='R02'";
        jdbc.update(move, "SUBMITED", TT, DATE);
        try {
            // The refusal message is expected to name R02 as the report that is not in input
            // status.
            mvc.perform(ds("/dataSync.ajax").param("reportId", "R01").param("rowId", "R1").param("colId", "C1").param("dataDate", DATE)
                    .param("bankId", "12000").param("calcValue", "777").param("manualFlag", "true"))
                    .andExpect(jsonPath("$.msgList[0]", containsString("以下报表不在填报状态"))).andExpect(jsonPath("$.msgList[0]", containsString("R02")));
            // Nothing starting with 777 reached R01 for bank 12000, so the refusal wrote no value.
            assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM rd_R01 WHERE DDATE=? AND BANKID='12000' AND C1 LIKE '777%'", Integer.class, DATE));
        } finally {
            jdbc.update(move, "INPUT", TT, DATE);
        }
    }
}
