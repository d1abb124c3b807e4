/*
 * Tests the batch web handlers end to end through the mvc client and the jdbc template that
 * WebTestBase supplies. Most tests call deployTask for a template of their own, start a batch
 * through startBatch, and poll beehive_batch_info with awaitFlag until RUN_FLAG changes. They then
 * check the stored row, the JSON listings, the data tables and the history. Handlers run
 * asynchronously, so each wait is a bounded sleep loop rather than a callback. One test fills a
 * BatchContainerExecutor with blocking tasks to pin the moment a batch is stopped.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.springframework.http.MediaType;

import jes.beehive.batch.BatchContainerExecutor;

/** Batch operations, their records and the batch-run overview. */
public class BatchTest extends WebTestBase {

    /**
     * Sent as the ssId parameter on each request and written as SS_ID in the rows the delete test
     * inserts.
     */
    private static final String SS = "BEEHIVE";

    /** Starts batchOperation.ajax and returns the new batch's row once it is written. */
    private Map<String, Object> startBatch(String tt, String dataDate, String[] reports, String... operIds) throws Exception {
        // Counted before the request so the poll below can tell when the asynchronously started
        // batch has written its row.
        int before = jdbc.queryForObject("select count(1) from beehive_batch_info", Integer.class);
        mvc.perform(get("/batchOperation.ajax").param("f", "*.R0102.batchOperation").param("ssId", SS).param("taskTemplateId", tt)
                .param("bankArr", "11000", "12000").param("reportArr", reports).param("dataDate", dataDate).param("operIdArr", operIds))
                .andExpect(content().string("已开始执行批操作"));
        // Polls at most 500 times at 10 ms, about five seconds, and then queries regardless. A
        // slow insert shows up as a failure of queryForMap.
        for (int i = 0; i < 500 && jdbc.queryForObject("select count(1) from beehive_batch_info", Integer.class) == before; i++) {
            Thread.sleep(10);
        }
        // queryForMap throws unless exactly one row matches. Each template id may therefore start
        // only one manual batch per test run, which is why every test deploys its own template.
        return jdbc.queryForMap("select * from beehive_batch_info where TASK_TEMPLATE_ID=? and START_MODE='manual'", tt);
    }

    /**
     * Re-reads the whole row on every call, so callers always see the latest RUN_FLAG and
     * counters.
     */
    private Map<String, Object> batch(String batchId) {
        return jdbc.queryForMap("select * from beehive_batch_info where BATCH_ID=?", batchId);
    }

    /** Waits until the batch's run flag is set to the value. */
    private Map<String, Object> awaitFlag(String batchId, String runFlag) throws Exception {
        // Gives the batch up to 300 checks at 50 ms, about fifteen seconds. It returns the row
        // even if the flag never arrives, so the caller's assertions report the timeout.
        for (int i = 0; i < 300 && !runFlag.equals(batch(batchId).get("RUN_FLAG")); i++) {
            Thread.sleep(50);
        }
        return batch(batchId);
    }

    /** batchAperation.do and simpleBatchAperation.do: the page offers the seed's operations, the simple one without "clear". */
    @Test
    public void batchPagesOfferTheOperations() throws Exception {
        // The two pages differ only in whether the clear operation is visible. Each page is
        // checked for one operation it offers and for the hidden flag of clear.
        mvc.perform(get("/batchAperation.do").param("f", "*.R0110").param("ssId", SS))
                .andExpect(model().attribute("content", containsString("inputValue: 'verify'")))
                .andExpect(model().attribute("content", containsString("inputValue: 'clear', hidden: false")));
        mvc.perform(get("/simpleBatchAperation.do").param("f", "*.R0110").param("ssId", SS))
                .andExpect(model().attribute("content", containsString("inputValue: 'calc'")))
                .andExpect(model().attribute("content", containsString("inputValue: 'clear', hidden: true")));
    }

    /** batchOperation.ajax, getBatchInfos/getBatchErrs: two banks, two reports (one without design), two operations. */
    @Test
    public void aBatchRecordsItsOperationsAndErrors() throws Exception {
        // Each test uses a distinct template and date, so batches, statuses and data rows of
        // different tests do not collide.
        deployTask("BT_RUN", "2021-10-31");
        // Seeds R1 and R2 of R01 for bank 11000 with 5 each, so the calc step has known inputs.
        mvc.perform(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", SS).param("reportId", "R01").param("bankId", "11000")
                .param("dataDate", "2021-10-31").contentType(MediaType.APPLICATION_JSON).content("{\"R1#C1\":\"5\",\"R2#C1\":\"5\"}"));
        // Only 11000 and 12000 are sent as banks by startBatch. R99 is the report expected to
        // fail.
        String batchId = (String) startBatch("BT_RUN", "2021-10-31", new String[] { "R01", "R99" }, "calc", "verify").get("BATCH_ID");
        Map<String, Object> info = awaitFlag(batchId, "1");
        assertEquals("calc,verify", info.get("OPERATES"));
        // Two banks times two reports times two operations gives the 8 operations counted; all 8
        // count as finished even though R99 yields errors.
        assertEquals(8L, ((Number) info.get("TOTAL_OPERATES")).longValue());
        assertEquals(8L, ((Number) info.get("FINISH_OPERATES")).longValue());
        // After calc, R3 holds 10.00, the sum of the 5 and 5 saved above.
        assertEquals("10.00", jdbc.queryForObject("select C1 from rd_R01 where BANKID='11000' and DDATE='2021-10-31' and RID='R3'", String.class));
        // The listing holds two batches for BT_RUN. The first entry is expected to be the manual
        // one just run, with its operations and start mode rendered as display text and its
        // completion as a percentage.
        mvc.perform(get("/getBatchInfos.ajax").param("f", "*.R0111.getBatchInfos").param("ssId", SS).param("taskTemplateId", "BT_RUN")
                .param("start", "0").param("limit", "10"))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.batchInfos[0].operates").value("计算，校验"))
                .andExpect(jsonPath("$.batchInfos[0].startMode").value("手动"))
                .andExpect(jsonPath("$.batchInfos[0].finishPercent").value("100.0%"));
        // The error list of this batch holds five entries, and its first message names the report
        // R99.
        mvc.perform(get("/getBatchErrs.ajax").param("f", "*.R0111.getBatchErrs").param("batchId", batchId).param("start", "0").param("limit", "50"))
                .andExpect(jsonPath("$.total").value(5))
                .andExpect(jsonPath("$.batchErrList[0].errorMsg").value(containsString("R99")));
    }

    /** A batch's calc records each change in the history from the value before it to the value saved. */
    @Test
    public void aBatchRecordsItsChangesFromOldToNew() throws Exception {
        deployTask("BT_HIST", "2021-04-30");
        // R3 starts at 7, so the calc that makes it 5+5 produces one real change for the history
        // to record.
        mvc.perform(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", SS).param("reportId", "R01").param("bankId", "11000")
                .param("dataDate", "2021-04-30").contentType(MediaType.APPLICATION_JSON).content("{\"R1#C1\":\"5\",\"R2#C1\":\"5\",\"R3#C1\":\"7\"}"));
        // History saving is switched on only around the batch and switched off in finally, even if
        // the batch times out, so other tests run with it off.
        mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", SS).param("BEEHIVE_SAVE_DATA_HISTORY", "Y"));
        try {
            awaitFlag((String) startBatch("BT_HIST", "2021-04-30", new String[] { "R01" }, "calc").get("BATCH_ID"), "1");
        } finally {
            mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", SS).param("BEEHIVE_SAVE_DATA_HISTORY", "N"));
        }
        // Exactly one history row is expected for the date, the R3 change from 7.00 to 10.00. R1
        // and R2 are unchanged by calc and leave no entry.
        mvc.perform(get("/getDataHistorys.ajax").param("f", "*.R0109").param("start", "0").param("limit", "10").param("START_DATE", "2021-04-30").param("END_DATE", "2021-04-30"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.datas[0].ROW_ID").value("R3"))
                .andExpect(jsonPath("$.datas[0].FROM_VALUE").value("7.00")).andExpect(jsonPath("$.datas[0].COL_VALUE").value("10.00"));
    }

    /** batchInfo.do: the page gets its keys and calls the batch handlers. */
    @Test
    public void batchInfoPageReadsTheBatches() throws Exception {
        // The taskId parameter reappears in the page as taskTemplateId, beside the data date and
        // the getBatchInfos URL the page calls.
        mvc.perform(get("/batchInfo.do").param("f", "*.R0111").param("ssId", SS).param("taskId", "T1").param("dataDate", "2021-10-31"))
                .andExpect(model().attribute("content", containsString("taskTemplateId: 'T1', dataDate: '2021-10-31'")))
                .andExpect(model().attribute("content", containsString("getBatchInfos.ajax?f=*.R0111.getBatchInfos&ssId=' + ssId")));
    }

    /** delBatchInfo.ajax: key2 deletes the batches without errors, key1 finds none two days old. */
    @Test
    public void deletesTheBatchesWithoutErrors() throws Exception {
        // Inserted directly with a start time far in the past, so the key1 delete, which asks for
        // rows two days old, has one row to remove.
        jdbc.update("INSERT INTO beehive_batch_info(BATCH_ID, SS_ID, START_TIME, TASK_TEMPLATE_ID, TOTAL_OPERATES, FINISH_OPERATES, RUN_FLAG) VALUES ('BT_DEL', 'BEEHIVE', '2000-01-01 00:00:00.000', 'T', 0, 0, '1')");
        mvc.perform(get("/delBatchInfo.ajax").param("f", "*.R0111.delete").param("ssId", SS).param("delKey", "key1"))
                .andExpect(jsonPath("$.success").value(true));
        // A second key1 delete finds nothing old enough and answers with the message instead of
        // success.
        mvc.perform(get("/delBatchInfo.ajax").param("f", "*.R0111.delete").param("ssId", SS).param("delKey", "key1"))
                .andExpect(jsonPath("$.msg").value("没有两天前的数据!"));
        // Dated in the future, so only key2 can remove it. The count check below shows that key2
        // does not use the age cut-off.
        jdbc.update("INSERT INTO beehive_batch_info(BATCH_ID, SS_ID, START_TIME, TASK_TEMPLATE_ID, TOTAL_OPERATES, FINISH_OPERATES, RUN_FLAG) VALUES ('BT_DEL2', 'BEEHIVE', '2099-01-01 00:00:00.000', 'T', 0, 0, '1')");
        mvc.perform(get("/delBatchInfo.ajax").param("f", "*.R0111.delete").param("ssId", SS).param("delKey", "key2"))
                .andExpect(jsonPath("$.success").value(true));
        assertEquals(0, (int) jdbc.queryForObject("select count(1) from beehive_batch_info where BATCH_ID like 'BT_DEL%'", Integer.class));
    }

    /** stopBatch.ajax: a batch stopped while its first task waits for the pool runs no further task. */
    @Test
    public void aStoppedBatchRunsNoFurtherTask() throws Exception {
        deployTask("BT_STOP", "2021-11-30");
        // Twice the processor count of blockers, meant to fill every worker of the executor that
        // the batch tasks also queue on.
        final int threads = Runtime.getRuntime().availableProcessors() * 2;
        // started reaches zero only when every blocker is running at once; release lets all of
        // them finish together.
        final CountDownLatch started = new CountDownLatch(threads), release = new CountDownLatch(1);
        final List<Callable<Object>> blockers = new ArrayList<Callable<Object>>();
        for (int i = 0; i < threads; i++) {
            blockers.add(new Callable<Object>() {
                public Object call() throws Exception {
                    started.countDown();
                    release.await();
                    return null;
                }
            });
        }
        // execute runs on its own thread so the test thread stays free to start and stop the batch
        // while the blockers hold the workers.
        Thread pool = new Thread(new Runnable() {
            public void run() {
                new BatchContainerExecutor().execute(blockers);
            }
        });
        pool.start();
        // Returns only once all blockers have started. That needs the executor to run that many
        // tasks concurrently, otherwise this wait never ends.
        started.await();
        String batchId = (String) startBatch("BT_STOP", "2021-11-30", new String[] { "R01", "R02" }, "calc", "verify").get("BATCH_ID");
        // The stop arrives while the batch's first task still waits for a free worker.
        mvc.perform(get("/stopBatch.ajax").param("f", "*.R0111.stopBatch").param("batchId", batchId))
                .andExpect(jsonPath("$.success").value(true));
        release.countDown();
        // Waits for the blocker thread to finish. The sleep after it gives any queued batch task
        // time to run before the row is read.
        pool.join();
        Thread.sleep(1000);
        Map<String, Object> info = batch(batchId);
        // RUN_FLAG 2 marks the stopped batch. At most two finished operations shows no task ran
        // after the stop beyond those already under way.
        assertEquals("2", info.get("RUN_FLAG"));
        assertTrue(((Number) info.get("FINISH_OPERATES")).longValue() <= 2);
    }

    /** batchRun.do and getBatchList.ajax: the frequencies of the reports, and each template's batch status for a date. */
    @Test
    public void batchRunListsTheTemplatesOfTheDate() throws Exception {
        // The page embeds the report frequencies as JSON, including one with id M.
        mvc.perform(get("/batchRun.do").param("f", "*.R0107").param("ssId", SS))
                .andExpect(model().attribute("content", containsString("\"id\":\"M\"")));
        deployTask("BT_LIST", "2021-12-31");
        // The filter parameter limits the templates to this subsystem. The JSONPath filter picks
        // BT_LIST's row out of the whole list, whatever its position.
        mvc.perform(get("/getBatchList.ajax").param("f", "*.R0107").param("start", "0").param("limit", "20").param("dataDate", "2021-12-31")
                .param("f.tt.ssId:eq", SS))
                .andExpect(jsonPath("$[?(@.TASK_TEMPLATE_ID=='BT_LIST')].BATCH_STATUS").value("已跑完"));
    }
}
