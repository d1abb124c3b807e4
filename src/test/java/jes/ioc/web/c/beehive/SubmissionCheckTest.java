/*
 * Checks per-bank deadlines and owners of a task template, and the late and missed counts per
 * bank. Each test first deploys an instance with the inherited deployTask, then calls the
 * controller's pages and ajax handlers. Results are checked in the page text and in JSON bank
 * trees, where children[0] is the top bank and its children are the branches. Owner settings are
 * also checked in the rows that owners reads straight from beehive_tt_banks.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Test;
import org.springframework.http.MediaType;

/** Deadlines and owners per bank of a template, and late and missed submissions (SubmissionCheckController). */
public class SubmissionCheckTest extends WebTestBase {

    /**
     * Joins each bank's id, deadline offset and its three owner columns with single spaces,
     * ordered by bank id. The rows are printed with String.valueOf, so an owner with no value
     * leaves two spaces side by side.
     */
    private String owners(String ttId) {
        return String.valueOf(jdbc.queryForList("select CONCAT(BANK_ID, ' ', INNER_LAST_OFFSET, ' ', INPUT_OWNER, ' ', REVIEW_OWNER, ' ', AUDIT_SUP_OWNER)"
                + " from beehive_tt_banks where TASK_TEMPLATE_ID=? order by BANK_ID", String.class, ttId));
    }

    /** The page script gets the bank tree with its default deadline; owners are saved per bank and set by role. */
    @Test
    public void deadlinesAndOwners() throws Exception {
        deployTask("SC_CONF", "2027-03-31");
        // The page script must list the review role and give each bank the default deadline "0
        // 12:30" (days after the data date, then time) in column c1. Its column list must end on a
        // visible column.
        mvc.perform(post("/submissionCheckConfigPage.do").param("f", "*.R0102").param("ssId", "BEEHIVE").param("tempId", "SC_CONF").param("summaryTypeId", "S01"))
                .andExpect(content().string(containsString("{id: 'R_REVIEW', name: '复核岗'}")))
                .andExpect(content().string(containsString("\"c1\":\"0 12:30\"")))
                .andExpect(content().string(containsString("hidden: false}]")));
        // The body is a JSON array with one element per bank. Only bank 12000 gets its own
        // deadline of 3 days at 17:00 and input owner user2.
        mvc.perform(post("/saveTaskInstSubmissionCheckInfo.ajax").param("f", "*.R0102").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"SC_CONF\",\"bankId\":\"12000\",\"innerLastOffset\":\"3 17:00\",\"inputOwner\":\"user2\"}]"))
                .andExpect(content().string("true"));
        // Sets owners by role for the whole template: input, review, self-audit and superior-audit
        // each name a role.
        mvc.perform(post("/batchSetDutyOfficer.ajax").param("f", "*.R0102").param("ssId", "BEEHIVE").param("taskTemplateId", "SC_CONF")
                .param("input", "R_INPUT").param("review", "R_REVIEW").param("auditSelf", "R_AUDIT").param("auditSup", "R_AUDIT"))
                .andExpect(content().string("true"));
        // Each entry reads bank, offset, input, review and superior-audit owner. Bank 12000 keeps
        // the 3 17:00 saved above, while 10000 and 11000 keep the default 0 12:30; 10000 has no
        // input owner, and 11000 has no superior-audit owner.
        assertEquals("[10000 0 12:30  admin admin, 11000 0 12:30 user1 user1 , 12000 3 17:00 user2 user2 ]", owners("SC_CONF"));
        // The tree built afresh must carry 12000's saved deadline in c1 and an owner in the top
        // bank's c5.
        mvc.perform(post("/refreshInstTreeData.ajax").param("f", "*.R0102").param("ssId", "BEEHIVE").param("taskTemplateId", "SC_CONF").param("summaryTypeId", "S01"))
                .andExpect(jsonPath("$.children[0].children[?(@.id=='12000')].c1").value("3 17:00"))
                .andExpect(jsonPath("$.children[0].c5").value("admin"));
    }

    /** Reports with no submit time past the bank's deadline count as missed, and as late too. */
    @Test
    public void lateAndMissedSubmissions() throws Exception {
        // The statistics page appends ssId to the ajax URL from a script variable rather than from
        // the request text.
        mvc.perform(get("/submissionCheckStatistics.do").param("f", "*.R0113").param("ssId", "BEEHIVE"))
                .andExpect(content().string(containsString("getStatisticsByInstTree.ajax?f=*.R0113&ssId=' + ssId")));
        deployTask("SC_LATE", "2022-06-30");
        // Bank 11000 submits all its reports at 09:00 on the data date, within its deadline.
        jdbc.update("update beehive_report_status set SUBMIT_TIME='2022-06-30 09:00' where TASK_TEMPLATE_ID='SC_LATE' and BANK_ID='11000'");
        // Bank 12000 submits only R01, a day after the data date; its other report keeps no submit
        // time.
        jdbc.update("update beehive_report_status set SUBMIT_TIME='2022-07-01 09:00' where TASK_TEMPLATE_ID='SC_LATE' and BANK_ID='12000' and REPORT_ID='R01'");
        // In the June window, 11000 counts 0 late. For 12000 the late count c1 is 2: R01, sent
        // after the deadline, plus the unsent report. That unsent report alone makes the missed
        // count c3 of 1. The late entries in c2 carry R01's actual submit time.
        mvc.perform(post("/getStatisticsByInstTree.ajax").param("f", "*.R0113").param("ssId", "BEEHIVE").param("startDate", "2022-06-01").param("endDate", "2022-06-30"))
                .andExpect(jsonPath("$.children[0].c1").value("2")).andExpect(jsonPath("$.children[0].c3").value("2"))
                .andExpect(jsonPath("$.children[0].children[?(@.id=='11000')].c1").value("0"))
                .andExpect(jsonPath("$.children[0].children[?(@.id=='12000')].c1").value("2"))
                .andExpect(jsonPath("$.children[0].children[?(@.id=='12000')].c3").value("1"))
                .andExpect(jsonPath("$.children[0].children[?(@.id=='12000')].c2", hasItem(containsString("\"ACTUAL_DATE\":\"2022-07-01 09:00\""))));
    }
}
