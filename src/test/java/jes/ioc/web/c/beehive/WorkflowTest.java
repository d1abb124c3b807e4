/*
 * Drives the BEEHIVE approval workflow end to end through the web handlers. Each test first
 * deploys its own task template and instance with the base class's deployTask, then calls submit,
 * review, audit and backout handlers and reads the resulting beehive_report_status rows back with
 * JdbcTemplate. The private helpers at the bottom build the requests: submit and forceSubmit for
 * submission, decide for multipart batch decisions, key for one row's JSON, and flags and
 * dependCheck to change template flags or a global setting. Every class in a run shares one
 * database, so each test uses a template id and data date that no other test uses, and dependCheck
 * resets the global setting it changes.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import jes.ioc.s.beehive.ReportStatusService;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Review and approval: batch workflow (BatchTaskController), single flow (ReviewController), superior audit (AduditSupController). */
public class WorkflowTest extends WebTestBase {

    /**
     * Subsystem id sent as ssId on every request; it matches the "BEEHIVE" that deployTask uses
     * and that key() writes into its row JSON.
     */
    private static final String SS = "BEEHIVE";

    /** One report runs INPUT → SUBMITED → REVIEWED → AUDIT_SELF_ED → OVER through the batch handlers. */
    @Test
    public void oneReportRunsTheWholePath() throws Exception {
        String tt = deploy("WF_PATH", "2031-06-30");
        // user1's institution authority covers bank 11000. The seed data passes verify, so the
        // report goes in as a normal submit, and nomals counts exactly that one row.
        submit(tt, "2031-06-30", "R01=11000", "user1").andExpect(jsonPath("$.resultInfo.nomals").value(1));
        assertEquals("SUBMITED", inputStatus(tt, "R01", "11000"));
        // The tree request for node 10000 returns its child banks. Statuses are compared with
        // ReportStatusService.statusContext because the JSON carries the display name, not the
        // status code; the untouched sibling 12000 still shows INPUT.
        mvc.perform(get("/getSubBanksOfReportStatus.ajax").param("f", "*.R0103").param("ssId", SS).param("taskTemplateId", tt)
                .param("dataDate", "2031-06-30").param("reportId", "R01").param("node", "10000").param("summaryTypeId", "S01"))
                .andExpect(jsonPath("$.children[?(@.id=='11000')].inputStatus").value(ReportStatusService.statusContext.get("SUBMITED")))
                .andExpect(jsonPath("$.children[?(@.id=='12000')].inputStatus").value(ReportStatusService.statusContext.get("INPUT")));
        // pass=true with no reason text, so no passOrNotInfo parameter is sent; reviewPass counts
        // the rows this decision handled.
        decide("batchReviewPass.do", tt, "2031-06-30", "R01=11000", true, null, "admin")
                .andExpect(jsonPath("$.result.resultInfo.reviewPass").value(1));
        assertEquals("REVIEWED", inputStatus(tt, "R01", "11000"));
        decide("batchAuditSelfPass.do", tt, "2031-06-30", "R01=11000", true, null, "admin");
        assertEquals("AUDIT_SELF_ED", inputStatus(tt, "R01", "11000"));
        // After the self audit, BANK_STEP moves to the parent bank 10000, where the row waits for
        // the superior audit.
        assertEquals("10000", row(tt, "R01", "11000", "BANK_STEP"));
        decide("batchAduditSupPass.do", tt, "2031-06-30", "R01=11000", true, null, "admin");
        assertEquals("OVER", inputStatus(tt, "R01", "11000"));
        // The superior-audit decision records the deciding user on the row.
        assertEquals("admin", row(tt, "R01", "11000", "AUDIT_SUP_USER"));
    }

    /** The page opens; only reports whose verify passed are submitted normally, the others come back with their reason. */
    @Test
    public void onlyVerifiedReportsAreSubmittedNormally() throws Exception {
        // The page content is script text, so the expected URL ends with a string concatenation of
        // the client's ssId variable.
        mvc.perform(get("/batchSubmit.do").param("f", "*.R0115").param("ssId", SS)).andExpect(status().isOk())
                .andExpect(model().attribute("content", containsString("batchNormalSubmit.ajax?f=*.R0115&ssId=' + ssId")));
        String tt = deploy("WF_VERIFY", "2031-07-31");
        // A cell value of -99999 makes R01 at 10000 fail verify, so its VERIFY_STATUS becomes
        // NOTPASS.
        verify(tt, "2031-07-31", "R01", "10000", "{\"R1#C1\":\"-99999\"}");
        // Saving new R02 data leaves its VERIFY_STATUS at NOTRUN, as asserted below, so R02 counts
        // as not verified.
        mvc.perform(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", SS).param("reportId", "R02")
                .param("dataDate", "2031-07-31").param("bankId", "10000").contentType(MediaType.APPLICATION_JSON)
                .content("{\"R2#C1\":\"7\"}")).andExpect(status().isOk());
        assertEquals("NOTPASS", row(tt, "R01", "10000", "VERIFY_STATUS"));
        assertEquals("NOTRUN", row(tt, "R02", "10000", "VERIFY_STATUS"));
        // Three rows, one of each kind: R01@10000 (NOTPASS, can be forced), R02@10000 (NOTRUN,
        // cannot be submitted) and R01@11000 (PASS, normal), so totals 3 = nomals 1 + forces 1 +
        // cants 1. reportStatusStore lists the two refused rows in the order they were posted.
        submit(tt, "2031-07-31", "R01=10000,R02=10000,R01=11000", "admin")
                .andExpect(jsonPath("$.resultInfo.totals").value(3)).andExpect(jsonPath("$.resultInfo.nomals").value(1))
                .andExpect(jsonPath("$.resultInfo.forces").value(1)).andExpect(jsonPath("$.resultInfo.cants").value(1))
                .andExpect(jsonPath("$.reportStatusStore[0].viewName").value("[R01]资产简表"))
                .andExpect(jsonPath("$.reportStatusStore[0].submitStatus").value("可以强制提交"))
                .andExpect(jsonPath("$.reportStatusStore[1].submitStatus").value("未进行校验,不可以提交"));
        // batchNormalSubmit only reports that a row could be forced; it does not submit it, so the
        // force-able row stays in INPUT.
        assertEquals("INPUT", inputStatus(tt, "R01", "10000"));
        assertEquals("SUBMITED", inputStatus(tt, "R01", "11000"));
    }

    /** With SUBMIT_CHECK_DEPEND_REPORT=Y: the BeforeSubmitCheck plug-in keeps R02 from a normal submit while R01 (of the date, any bank) is in INPUT. */
    @Test
    public void dependentReportWaitsForItsSource() throws Exception {
        String tt = deploy("WF_DEPEND", "2031-08-31");
        // The setting is global, not per template, so it must be switched back in the finally
        // block or it would affect later tests that use the same context.
        dependCheck("Y");
        try {
            // R01 is still INPUT at every bank, so R02 is refused even though it passed verify
            // itself.
            submit(tt, "2031-08-31", "R02=12000", "user2").andExpect(jsonPath("$.resultInfo.nomals").value(0))
                    .andExpect(jsonPath("$.reportStatusStore[0].info4web").value(containsString("报表:R01[资产简表],没有填报完成")));
            assertEquals("INPUT", inputStatus(tt, "R02", "12000"));
            // R01 is submitted at all three banks because the check looks at R01 for the date in
            // any bank, not only at 12000.
            submit(tt, "2031-08-31", "R01=10000,R01=11000,R01=12000", "admin");
            submit(tt, "2031-08-31", "R02=12000", "user2").andExpect(jsonPath("$.resultInfo.nomals").value(1));
        } finally {
            dependCheck("N");
        }
    }

    /** The rows in the body are submitted by force, along the template's flags; an empty body answers 2. */
    @Test
    public void forceSubmitTakesTheGivenRows() throws Exception {
        // A force submit bypasses the verify state. It answers the plain text "0" on success and
        // sets FORCE_SUBMIT to Y on the row.
        String tt = deploy("WF_FORCE", "2031-09-30");
        forceSubmit(tt, "2031-09-30", "R02", "12000", "user2").andExpect(content().string("0"));
        assertEquals("SUBMITED", inputStatus(tt, "R02", "12000"));
        assertEquals("Y", row(tt, "R02", "12000", "FORCE_SUBMIT"));
        // An empty row list answers "2" instead of "0".
        mvc.perform(post("/batchForceSubmit.ajax").param("f", "*.R0115").param("ssId", SS)
                .contentType(MediaType.APPLICATION_JSON).content("[]")).andExpect(content().string("2"));
    }

    /** Rejection: the report goes back to INPUT, the reason and file are logged, the submitter is told, the file comes back. */
    @Test
    public void rejectionSendsTheReportBackWithItsReason() throws Exception {
        String tt = deploy("WF_REJECT", "2031-10-31");
        // Forced, so the test does not depend on the verify result before rejecting.
        forceSubmit(tt, "2031-10-31", "R01", "11000", "user1");
        // pass=false together with a reason. reviewPass still counts 1, because it counts rows
        // handled, not rows approved.
        decide("batchReviewPass.do", tt, "2031-10-31", "R01=11000", false, "现金余额有误", "admin")
                .andExpect(jsonPath("$.result.resultInfo.reviewPass").value(1));
        assertEquals("INPUT", inputStatus(tt, "R01", "11000"));
        // A rejection resets VERIFY_STATUS to NOTRUN, so the report has to be verified again
        // before a normal submit.
        assertEquals("NOTRUN", row(tt, "R01", "11000", "VERIFY_STATUS"));
        assertEquals("复核不通过", row(tt, "R01", "11000", "LAST_WF_OPER"));
        // The submitter user1 gets one message that names the report and the data date.
        assertEquals(1, (int) jdbc.queryForObject("SELECT count(1) FROM jes_message WHERE TO_USER='user1' AND MSG_CONTENT LIKE ?",
                Integer.class, "%【R01】（数据日期2031-10-31）%复核不通过%"));
        // NOTPASS_TIME is read back because the download handler identifies a log entry by user,
        // time, flow name and file name together.
        String time = jdbc.queryForObject("SELECT NOTPASS_TIME FROM beehive_notpass_log WHERE TEMPLATE_ID=? AND FLOW_NAME='复核不通过'"
                + " AND NOTPASS_INFO='现金余额有误' AND FILE_NAME='reason.txt'", String.class, tt);
        // "annex" is the content of the reason.txt part that decide uploads, so the download
        // returns the same bytes.
        mvc.perform(get("/downloadPassOrNotFile.do").param("f", "*.R0115").param("ssId", SS).param("ttId", tt).param("reportId", "R01")
                .param("bankId", "11000").param("dataDate", "2031-10-31").param("notpassUser", "admin").param("notpassTime", time)
                .param("flowName", "复核不通过").param("fileName", "reason.txt"))
                .andExpect(content().contentTypeCompatibleWith("application/bin")).andExpect(content().string("annex"));
    }

    /** With needFourEyes=Y: the submitter's own rows come back unreviewed; another user reviews them. */
    @Test
    public void submitterCannotReviewUnderFourEyes() throws Exception {
        String tt = deploy("WF_FOUR_EYES", "2031-11-30");
        // deployTask creates templates with needFourEyes N, so the flag is set in the table
        // afterwards.
        jdbc.update("UPDATE beehive_task_template SET NEED_FOUR_EYES='Y' WHERE TASK_TEMPLATE_ID=?", tt);
        submit(tt, "2031-11-30", "R01=11000", "user1");
        // user1 is also the submitter, so under four eyes the row is skipped: reviewPass is 0 and
        // the status stays SUBMITED.
        decide("batchReviewPass.do", tt, "2031-11-30", "R01=11000", true, null, "user1")
                .andExpect(jsonPath("$.result.resultInfo.reviewPass").value(0))
                .andExpect(jsonPath("$.result.reportStatusStore[0].submitStatus").value("需要四眼原则验证"));
        assertEquals("SUBMITED", inputStatus(tt, "R01", "11000"));
        // A different user, admin, can review the same row.
        decide("batchReviewPass.do", tt, "2031-11-30", "R01=11000", true, null, "admin");
        assertEquals("REVIEWED", inputStatus(tt, "R01", "11000"));
    }

    /** With needSubmitCheck=Y (STRATEGY_OF_SUPCHECK_WHEN_BACKOUT cancel): a branch is backed out only after its parent. */
    @Test
    public void backoutOfABranchWaitsForItsParent() throws Exception {
        String tt = deploy("WF_BACKOUT", "2031-12-31");
        // Review, self audit and superior audit are all off and submit check is on, so a submit
        // goes straight to OVER.
        flags(tt, "N", "N", "N", "Y");
        // The child bank 11000 is submitted first, then its parent 10000.
        forceSubmit(tt, "2031-12-31", "R01", "11000", "admin");
        forceSubmit(tt, "2031-12-31", "R01", "10000", "admin");
        assertEquals("OVER", inputStatus(tt, "R01", "11000"));
        // pass is null, so no pass parameter is sent. The backout is refused because the parent
        // 10000 is still OVER.
        decide("batchBackout.do", tt, "2031-12-31", "R01=11000", null, "退回重报", "admin")
                .andExpect(jsonPath("$.result.reportStatusStore[0].submitStatus").value("上级有未打回的报表,不能打回"));
        assertEquals("OVER", inputStatus(tt, "R01", "11000"));
        // Backing out the parent first lets the child's backout succeed on the next call.
        decide("batchBackout.do", tt, "2031-12-31", "R01=10000", null, "退回重报", "admin");
        decide("batchBackout.do", tt, "2031-12-31", "R01=11000", null, "退回重报", "admin")
                .andExpect(jsonPath("$.result.resultInfo.reviewPass").value(1));
        assertEquals("INPUT", inputStatus(tt, "R01", "11000"));
        assertEquals("打回", row(tt, "R01", "11000", "LAST_WF_OPER"));
    }

    /** A locked instance refuses every decision; the upload-form handlers answer with readable JSON text. */
    @Test
    public void lockedInstanceRefusesEveryDecision() throws Exception {
        // A data date of its own keeps this instance's report statuses apart from those of other
        // tests.
        String tt = deploy("WF_LOCK", "2020-01-31"), d = "2020-01-31";
        // The response is not checked; the later assertions show that the lock took effect.
        mvc.perform(post("/changeTaskStatus.ajax").param("f", "*.R0102.changeTaskStatus").contentType(MediaType.APPLICATION_JSON)
                .content("{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"" + tt + "\",\"dataDate\":\"" + d + "\",\"taskStatus\":\"LOCK\"}"));
        submit(tt, d, "R01=10000", "admin").andExpect(jsonPath("$.resultInfo").value("lock"));
        forceSubmit(tt, d, "R01", "10000", "admin").andExpect(content().string("1"));
        // Each batch decision handler answers resultInfo "lock", whatever the pass value.
        for (String url : new String[] { "batchReviewPass.do", "batchAuditSelfPass.do", "batchAduditSupPass.do", "batchBackout.do" }) {
            decide(url, tt, d, "R01=10000", true, null, "admin").andExpect(jsonPath("$.result.resultInfo").value("lock"));
        }
        String rows = "[" + key(tt, d, "R01", "10000") + "]";
        // The single-flow handlers answer the lock message as plain text rather than JSON.
        for (String url : new String[] { "reviewPass.ajax?f=*.R0104", "reviewNotPass.ajax?f=*.R0104", "auditSelfPass.ajax?f=*.R0105",
                "auditSelfNotPass.ajax?f=*.R0105", "backout.ajax?f=*.R0107", "aduditSupPass.ajax?f=*.R0106", "aduditSupNotPass.ajax?f=*.R0106" }) {
            mvc.perform(flowParams(post("/" + url), "N", "Y", "Y").contentType(MediaType.APPLICATION_JSON).content(rows))
                    .andExpect(content().string("任务已经被锁定，不能操作"));
        }
        // None of the refused calls moved the row.
        assertEquals("INPUT", inputStatus(tt, "R01", "10000"));
    }

    /** The review, self-audit and backout pages open; listReportsByStatus.ajax lists a bank's reports in the page's step. */
    @Test
    public void approvalPagesListReportsOfTheirStep() throws Exception {
        mvc.perform(get("/review.do").param("f", "*.R0104").param("ssId", SS)).andExpect(status().isOk())
                .andExpect(model().attribute("content", containsString("reviewPass.ajax?f=*.R0104&ssId=BEEHIVE")));
        mvc.perform(get("/auditSelf.do").param("f", "*.R0105").param("ssId", SS))
                .andExpect(model().attribute("content", containsString("auditSelfNotPass.ajax?f=*.R0105&ssId=BEEHIVE")));
        mvc.perform(get("/backout.do").param("f", "*.R0107").param("ssId", SS))
                .andExpect(model().attribute("content", containsString("backout.ajax?f=*.R0107&ssId=BEEHIVE")));
        // The pages above are checked only for their handler URLs; this instance feeds
        // listReportsByStatus.
        String tt = deploy("WF_PAGES", "2020-02-29");
        // The template keeps review on, so both rows wait in SUBMITED.
        submit(tt, "2020-02-29", "R01=12000,R02=12000", "user2");
        // The two rows of bank 12000 come back with the status's display name and the submitting
        // user.
        mvc.perform(get("/listReportsByStatus.ajax").param("f", "*.R0104").param("ssId", SS).param("taskTemplateId", tt)
                .param("dataDate", "2020-02-29").param("bankId", "12000").param("selectedInputStatus", "SUBMITED"))
                .andExpect(jsonPath("$.length()").value(2)).andExpect(jsonPath("$[0].inputStatus").value("待复核"))
                .andExpect(jsonPath("$[0].submitUser").value("user2"));
    }

    /** reviewPass.ajax moves the rows along the flags it is given; under the template's four-eyes flag, whatever the request posts, it skips the rows
     *  that the stored row says the user submitted, and auditSelfPass.ajax the ones the user reviewed; posted fields are not saved; reviewNotPass.ajax sends back. */
    @Test
    public void singleFlowReview() throws Exception {
        String tt = deploy("WF_REVIEW1", "2020-03-31"), d = "2020-03-31";
        // Four eyes is set on the stored template; the requests below post needFourEyes N.
        jdbc.update("UPDATE beehive_task_template SET NEED_FOUR_EYES='Y' WHERE TASK_TEMPLATE_ID=?", tt);
        submit(tt, d, "R01=11000,R02=11000", "user1");
        String both = "[" + key(tt, d, "R01", "11000") + "," + key(tt, d, "R02", "11000") + "]";
        // Both rows were submitted by user1 and the request is posted as user1, so both are
        // skipped, and the message names R01 and R02.
        mvc.perform(post("/reviewPass.ajax").param("f", "*.R0104").param("userId", "user1").param("needFourEyes", "N").param("needReview", "Y")
                .param("needAuditSelf", "Y").param("needAuditSup", "Y").contentType(MediaType.APPLICATION_JSON).content(both))
                .andExpect(content().string("报表需要不同的人员复核:'R01''R02',其余报表复核通过成功"));
        assertEquals("SUBMITED", inputStatus(tt, "R02", "11000"));
        // The extra submitUser and reviewUser fields differ from the stored row; the pass below,
        // and SUBMIT_USER staying user1, show that the check reads the stored row.
        String r02 = "[" + key(tt, d, "R02", "11000").replace("}", ",\"submitUser\":\"nobody\",\"reviewUser\":\"user2\"}") + "]";
        mvc.perform(flowParams(post("/reviewPass.ajax").param("f", "*.R0104"), "Y", "Y", "Y").contentType(MediaType.APPLICATION_JSON).content(r02))
                .andExpect(content().string("本次复核通过成功"));
        assertEquals("REVIEWED", inputStatus(tt, "R02", "11000"));
        assertEquals("user1", row(tt, "R02", "11000", "SUBMIT_USER"));
        // The same request user that has just reviewed R02 now tries the self audit, so the row is
        // skipped and stays REVIEWED.
        mvc.perform(post("/auditSelfPass.ajax").param("f", "*.R0105").param("needFourEyes", "N").param("needReview", "Y").param("needAuditSelf", "Y")
                .param("needAuditSup", "Y").contentType(MediaType.APPLICATION_JSON).content(r02))
                .andExpect(content().string("报表需要不同的人员复核:'R02',其余报表本级审核通过成功"));
        assertEquals("REVIEWED", inputStatus(tt, "R02", "11000"));
        // R01 is still SUBMITED from the refused review; not passing it sends it back to INPUT.
        mvc.perform(post("/reviewNotPass.ajax").param("f", "*.R0104").param("needFourEyes", "N")
                .contentType(MediaType.APPLICATION_JSON).content("[" + key(tt, d, "R01", "11000") + "]"))
                .andExpect(content().string("本次复核不通过成功"));
        assertEquals("INPUT", inputStatus(tt, "R01", "11000"));
    }

    /** auditSelfPass.ajax gives OVER when no superior audit is needed; auditSelfNotPass.ajax gives INPUT. */
    @Test
    public void singleFlowSelfAudit() throws Exception {
        String tt = deploy("WF_AUDIT1", "2020-04-30"), d = "2020-04-30";
        // Only the self audit is on, so a submit lands directly in REVIEWED.
        flags(tt, "N", "Y", "N", "N");
        submit(tt, d, "R01=12000,R02=12000", "user2");
        assertEquals("REVIEWED", inputStatus(tt, "R01", "12000"));
        // needAuditSup N is posted, so passing the self audit finishes the row as OVER.
        mvc.perform(flowParams(post("/auditSelfPass.ajax").param("f", "*.R0105"), "N", "Y", "N")
                .contentType(MediaType.APPLICATION_JSON).content("[" + key(tt, d, "R01", "12000") + "]"))
                .andExpect(content().string("本次本级审核通过成功"));
        assertEquals("OVER", inputStatus(tt, "R01", "12000"));
        // A failed self audit returns the row to INPUT and resets its verify status to NOTRUN.
        mvc.perform(post("/auditSelfNotPass.ajax").param("f", "*.R0105").param("needFourEyes", "N")
                .contentType(MediaType.APPLICATION_JSON).content("[" + key(tt, d, "R02", "12000") + "]"));
        assertEquals("INPUT", inputStatus(tt, "R02", "12000"));
        assertEquals("NOTRUN", row(tt, "R02", "12000", "VERIFY_STATUS"));
    }

    /** backout.ajax sends finished reports back to INPUT. */
    @Test
    public void singleFlowBackout() throws Exception {
        String tt = deploy("WF_BACKOUT1", "2031-01-31"), d = "2031-01-31";
        // With every step off, a normal submit finishes the row at once.
        flags(tt, "N", "N", "N", "N");
        submit(tt, d, "R01=10000", "admin");
        assertEquals("OVER", inputStatus(tt, "R01", "10000"));
        // A backout sends the OVER row back to INPUT and records its workflow operation in
        // LAST_WF_OPER.
        mvc.perform(post("/backout.ajax").param("f", "*.R0107").contentType(MediaType.APPLICATION_JSON)
                .content("[" + key(tt, d, "R01", "10000") + "]")).andExpect(content().string("本次审核打回成功"));
        assertEquals("INPUT", inputStatus(tt, "R01", "10000"));
        assertEquals("审核打回", row(tt, "R01", "10000", "LAST_WF_OPER"));
    }

    /** Reasons and an annex are stored for each report=bank; getNotpassInfos.ajax and downloadPassOrNotFile.do give them back. */
    @Test
    public void approvalReasonsAndAnnexAreReadBack() throws Exception {
        // No template is deployed. The reason handlers store their log rows under the ids given
        // and need no instance.
        String tt = "WF_REASONS", d = "2031-02-28";
        // reportBanks is sent with two values, so the reason is stored for both R01 and R02 at
        // bank 10000.
        mvc.perform(post("/saveNotpassInfo.ajax").param("f", "*.R0107").param("ssId", SS).param("ttId", tt)
                .param("reportBanks", "R01=10000", "R02=10000").param("dataDate", d).param("flowName", "复核不通过")
                .param("notPassInfo", "合计不平")).andExpect(jsonPath("$.success").value(true));
        // The annex is stored for R01=10000 only, under a different flow name.
        mvc.perform(multipart("/saveNotPassAnnex.do").file(new MockMultipartFile("file", "说明.txt", "text/plain", "annex".getBytes()))
                .param("f", "*.R0107").param("ssId", SS).param("ttId", tt).param("reportBanks", "R01=10000").param("dataDate", d)
                .param("flowName", "上级审核不通过").param("notPassInfo", "见附件")).andExpect(jsonPath("$.success").value(true));
        // R01@10000 has two log entries, one per flow name. The multipart one carries the uploaded
        // file name, the plain one the reason text.
        mvc.perform(get("/getNotpassInfos.ajax").param("f", "*.R0107").param("ssId", SS).param("ttId", tt).param("reportId", "R01")
                .param("bankId", "10000").param("dataDate", d)).andExpect(jsonPath("$.length()").value(2))
                .andExpect(jsonPath("$[?(@.FLOW_NAME=='上级审核不通过')].FILE_NAME").value("说明.txt"))
                .andExpect(jsonPath("$[?(@.FLOW_NAME=='复核不通过')].NOTPASS_INFO").value("合计不平"));
        String time = jdbc.queryForObject("SELECT NOTPASS_TIME FROM beehive_notpass_log WHERE TEMPLATE_ID=? AND FLOW_NAME='上级审核不通过'",
                String.class, tt);
        // The time read from the table, together with user, flow and file name, selects the entry
        // whose annex content comes back.
        mvc.perform(get("/downloadPassOrNotFile.do").param("f", "*.R0115").param("ssId", SS).param("ttId", tt).param("reportId", "R01")
                .param("bankId", "10000").param("dataDate", d).param("notpassUser", "admin").param("notpassTime", time)
                .param("flowName", "上级审核不通过").param("fileName", "说明.txt")).andExpect(content().string("annex"));
    }

    /** The superior-audit page opens; the authority tree and the child banks' reports waiting for the parent are listed. */
    @Test
    public void superiorAuditListsChildBanksReports() throws Exception {
        mvc.perform(get("/aduditSup.do").param("f", "*.R0106").param("ssId", SS)).andExpect(status().isOk())
                .andExpect(model().attribute("content", containsString("listChildBanksReports.ajax?f=*.R0106&ssId=' + ssId")));
        // The authority tree has root bank 10000 with its two child banks 11000 and 12000.
        mvc.perform(get("/getInstAuthTree.ajax").param("f", "*.R0106").param("ssId", SS))
                .andExpect(jsonPath("$.children[0].id").value("10000")).andExpect(jsonPath("$.children[0].children.length()").value(2));
        String tt = deploy("WF_SUP", "2031-03-31");
        // Only the superior audit is on, so a submit moves the rows to AUDIT_SELF_ED, where they
        // wait for the parent.
        flags(tt, "N", "N", "Y", "N");
        submit(tt, "2031-03-31", "R01=11000,R01=12000", "admin");
        // Both child banks' R01 rows are listed with display names for their status and verify
        // result.
        mvc.perform(get("/listChildBanksReports.ajax").param("f", "*.R0106").param("ssId", SS).param("taskTemplateId", tt)
                .param("dataDate", "2031-03-31").param("bankIds", "11000,12000").param("inputStatus", "AUDIT_SELF_ED"))
                .andExpect(jsonPath("$.length()").value(2)).andExpect(jsonPath("$[0].inputStatus").value("待上级审核"))
                .andExpect(jsonPath("$[0].verifyStatus").value("校验通过"));
    }

    /** aduditSupPass.ajax finishes the rows, aduditSupNotPass.ajax sends them back; an empty list answers with the exception text. */
    @Test
    public void superiorAuditDecisions() throws Exception {
        String tt = deploy("WF_SUP_DECIDE", "2031-04-30"), d = "2031-04-30";
        // Only the superior audit is on, so user1's submit leaves both rows in AUDIT_SELF_ED for
        // the decisions below.
        flags(tt, "N", "N", "Y", "N");
        submit(tt, d, "R01=11000,R02=11000", "user1");
        mvc.perform(post("/aduditSupPass.ajax").param("f", "*.R0106").contentType(MediaType.APPLICATION_JSON)
                .content("[" + key(tt, d, "R01", "11000") + "]")).andExpect(content().string("本次上级审核通过成功"));
        assertEquals("OVER", inputStatus(tt, "R01", "11000"));
        mvc.perform(post("/aduditSupNotPass.ajax").param("f", "*.R0106").contentType(MediaType.APPLICATION_JSON)
                .content("[" + key(tt, d, "R02", "11000") + "]")).andExpect(content().string("本次上级审核不通过成功"));
        assertEquals("INPUT", inputStatus(tt, "R02", "11000"));
        // An empty list is not handled up front; the answer carries the exception text instead.
        mvc.perform(post("/aduditSupPass.ajax").param("f", "*.R0106").contentType(MediaType.APPLICATION_JSON).content("[]"))
                .andExpect(content().string(containsString("IndexOutOfBoundsException")));
    }

    /** The audit-flow page opens; listAuditFlowInfos.ajax pages every report x bank of an instance with status and bank names. */
    @Test
    public void auditFlowListsTheInstance() throws Exception {
        mvc.perform(get("/aduditFlow.do").param("f", "*.R0106").param("ssId", SS)).andExpect(status().isOk())
                .andExpect(model().attribute("content", containsString("listAuditFlowInfos.ajax?f=*.R0106&ssId=' + ssId")));
        String tt = deploy("WF_FLOW", "2031-05-31");
        // The filter parameter selects this template, total counts all 3 banks x 2 reports = 6,
        // and limit 4 caps the first page at 4 rows.
        mvc.perform(get("/listAuditFlowInfos.ajax").param("f", "*.R0106").param("ssId", SS).param("start", "0").param("limit", "4")
                .param("f.i.task_template_id:eq", tt)).andExpect(jsonPath("$.total").value(6))
                .andExpect(jsonPath("$.flowInfos.length()").value(4))
                .andExpect(jsonPath("$.flowInfos[0].INPUT_STATUS_NAME").value("填报"))
                .andExpect(jsonPath("$.flowInfos[?(@.BANK_ID=='11000')].BANK_NAME").value(hasItem("北京分行")));
    }

    /**
     * Calls deployTask, not deployTaskOnce, so every test must pass a template id that no other
     * test in the run uses; returning the id lets a test declare and deploy in one line.
     */
    private String deploy(String tt, String dataDate) throws Exception {
        deployTask(tt, dataDate);
        return tt;
    }

    /**
     * Saves the global SUBMIT_CHECK_DEPEND_REPORT setting through the config handler; callers
     * reset it to N when they are done.
     */
    private void dependCheck(String value) throws Exception {
        mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", SS).param("SUBMIT_CHECK_DEPEND_REPORT", value))
                .andExpect(status().isOk());
    }

    /**
     * Writes the four flags straight into the template row, in the order review, self audit,
     * superior audit, submit check. Only handler calls made afterwards see the new flags.
     */
    private void flags(String tt, String review, String auditSelf, String auditSup, String submitCheck) {
        jdbc.update("UPDATE beehive_task_template SET NEED_REVIEW=?, NEED_AUDIT_SELF=?, NEED_AUDIT_SUP=?, NEED_SUBMIT_CHECK=?"
                + " WHERE TASK_TEMPLATE_ID=?", review, auditSelf, auditSup, submitCheck, tt);
    }

    /**
     * The column name is concatenated into the SQL, so only fixed names from this class are
     * passed. There is no date filter, so the lookup relies on each template having exactly one
     * instance; queryForObject throws when no row or more than one row matches.
     */
    private String row(String tt, String report, String bank, String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM beehive_report_status WHERE TASK_TEMPLATE_ID=? AND REPORT_ID=? AND BANK_ID=?",
                String.class, tt, report, bank);
    }

    private String inputStatus(String tt, String report, String bank) {
        return row(tt, report, bank, "INPUT_STATUS");
    }

    /**
     * JSON for one report status row in the form the force-submit and single-flow handlers take;
     * ssId is always BEEHIVE.
     */
    private static String key(String tt, String d, String report, String bank) {
        return "{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\"" + tt + "\",\"dataDate\":\"" + d + "\",\"reportId\":\"" + report
                + "\",\"bankId\":\"" + bank + "\"}";
    }

    /**
     * Always posts needFourEyes Y, plus the three step flags in the order review, self audit,
     * superior audit. It returns the same builder so that calls can be chained.
     */
    private static MockHttpServletRequestBuilder flowParams(MockHttpServletRequestBuilder req, String review, String auditSelf, String auditSup) {
        return req.param("needFourEyes", "Y").param("needReview", review).param("needAuditSelf", auditSelf).param("needAuditSup", auditSup);
    }

    /**
     * Runs the verify operation for one report and bank; the body maps cell ids to the values to
     * check.
     */
    private void verify(String tt, String d, String report, String bank, String body) throws Exception {
        mvc.perform(post("/verify.ajax").param("f", "*.R0103").param("operId", "verify").param("ssId", SS).param("taskTemplateId", tt)
                .param("reportId", report).param("bankId", bank).param("dataDate", d).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(status().isOk());
    }

    /**
     * reportBanks is a comma-separated list of REPORT=BANK pairs. Only HTTP 200 is checked here;
     * callers check the JSON counts.
     */
    private ResultActions submit(String tt, String d, String reportBanks, String user) throws Exception {
        return mvc.perform(post("/batchNormalSubmit.ajax").param("f", "*.R0115").param("ssId", SS).param("ttId", tt)
                .param("dataDate", d).param("reportBanks", reportBanks).param("userId", user)).andExpect(status().isOk());
    }

    /**
     * Posts one row; the handler answers with a plain-text code that callers compare.
     */
    private ResultActions forceSubmit(String tt, String d, String report, String bank, String user) throws Exception {
        return mvc.perform(post("/batchForceSubmit.ajax").param("f", "*.R0115").param("ssId", SS).param("userId", user)
                .contentType(MediaType.APPLICATION_JSON).content("[" + key(tt, d, report, bank) + "]")).andExpect(status().isOk());
    }

    /** A decision as the page's upload form sends it (multipart with a file part, answer read as text). */
    private ResultActions decide(String url, String tt, String d, String reportBanks, Boolean pass, String info, String user) throws Exception {
        // The file part is named "file" and holds "annex", which the rejection test later
        // downloads again; the answer is requested as HTML, as the form would receive it.
        MockHttpServletRequestBuilder req = multipart("/" + url).file(new MockMultipartFile("file", "reason.txt", "text/plain", "annex".getBytes()))
                .param("f", "*.R0115").param("ssId", SS).param("ttId", tt).param("dataDate", d).param("reportBanks", reportBanks)
                .param("userId", user).accept(MediaType.TEXT_HTML);
        // Left out when pass is null, as the backout calls do.
        if (pass != null) {
            req.param("pass", pass.toString());
        }
        // The reason is optional; it becomes the logged reason when given.
        if (info != null) {
            req.param("passOrNotInfo", info);
        }
        return mvc.perform(req).andExpect(status().isOk());
    }
}
