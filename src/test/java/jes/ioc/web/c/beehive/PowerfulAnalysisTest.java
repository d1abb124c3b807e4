/*
 * Drives the advanced analysis endpoints through MockMvc and checks the JSON, text or workbook
 * each one returns. Before most requests, cells are seeded straight into rd_R01 with the inherited
 * jdbc template. The call helper adds the fixed parameters first (menu f, ssId, reportId R01,
 * monthly freqence) and then the per-test name/value pairs. A pair whose name is already set
 * becomes a second value rather than a replacement. The first test depends on call order: its
 * session opens a view first, another user opens a view next, and a later request on the first
 * session must still total bank 10000's children.
 */
package jes.ioc.web.c.beehive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The advanced comparison of a report's indicators across periods, and the explanations of a cell (PowerfulAnalysisController). */
public class PowerfulAnalysisTest extends WebTestBase {

    /**
     * Takes params as name, value, name, value; an odd-length array throws
     * ArrayIndexOutOfBoundsException at the last name. It asserts HTTP 200 and returns the body as
     * a string.
     */
    private String call(MockHttpServletRequestBuilder request, String... params) throws Exception {
        request.param("f", "*.R1111").param("ssId", "BEEHIVE").param("reportId", "R01").param("freqence", "M");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * Inserts one C1 cell as a string, such as "2.5". The endpoints tested here give values back
     * with two decimals, as in "42.50".
     */
    private void value(String date, String bank, String row, String c1) {
        jdbc.update("INSERT INTO rd_R01(DDATE, BANKID, RID, C1) VALUES (?, ?, ?, ?)", date, bank, row, c1);
    }

    /** The page lists every indicator of R01 and, for a deployed task, the first-level child banks as columns; their total stays the one
     *  of this session's view when another user opens a view. */
    @Test
    public void pageListsIndicatorsAndChildBanks() throws Exception {
        // The task must be deployed for the date, because the view is opened with ttId PA_VIEW and
        // summary S01.
        deployTask("PA_VIEW", "2036-01-31");
        // This session is reused at the getPeriodValue call, which relies on what the view request
        // stored in it.
        MockHttpSession session = new MockHttpSession();
        // The page text is read from the content model attribute instead of the response body.
        String page = (String) mvc.perform(get("/powerfulAnalysisView.do").param("f", "*.R1111").param("ssId", "BEEHIVE")
                .param("reportId", "R01").param("bankId", "10000").param("dataDate", "2036-01-31").param("freqence", "M")
                .param("ttId", "PA_VIEW").param("summary", "S01").session(session)).andExpect(status().isOk())
                .andReturn().getModelAndView().getModel().get("content");
        // In the seed data, bank 10000's first-level children are 11000 and 12000, and they become
        // the columns.
        assertTrue(page, page.contains("var firstSubBanks = [\"11000\",\"12000\"];"));
        assertTrue(page, page.contains("\"indexId\":\"R3.C2\""));
        // These two cells give 40 + 2.5 = 42.50, the total expected below.
        value("2036-01-31", "11000", "R1", "40");
        value("2036-01-31", "12000", "R1", "2.5");
        // This view is opened with no session, for bank 12000 and user2, so it must not change
        // what the first session holds.
        call(get("/powerfulAnalysisView.do"), "bankId", "12000", "dataDate", "2036-01-31", "userId", "user2");
        // Sums R1.C1 over 10000's children using the first session: 40 + 2.5 gives "42.50".
        String total = call(post("/getPeriodValue.ajax").session(session), "bankId", "10000", "dataDate", "2036-01-31", "period", "subBanksCount");
        assertTrue(total, total.contains("\"R1.C1\":\"42.50\""));
    }

    /** Pre gives the previous month's value and add the change; an unknown period gives "exception". */
    @Test
    public void periodValuesCompareWithThePreviousPeriod() throws Exception {
        // February holds 40 and March holds 55, so March's previous period is February.
        value("2036-02-29", "11000", "R1", "40");
        value("2036-03-31", "11000", "R1", "55");
        String[] at = { "bankId", "11000", "dataDate", "2036-03-31" };
        // With period pre at 2036-03-31 the answer is February's 40.00, and with add it is the
        // change 55 - 40 = 15.00.
        assertTrue(call(post("/getPeriodValue.ajax"), concat(at, "period", "pre")).contains("\"R1.C1\":\"40.00\""));
        assertTrue(call(post("/getPeriodValue.ajax"), concat(at, "period", "add")).contains("\"R1.C1\":\"15.00\""));
        // An unknown period name returns the bare body "exception", not JSON.
        assertEquals("exception", call(post("/getPeriodValue.ajax"), concat(at, "period", "nextYear")));
        // The move from 40 to 55 exceeds the 0.001 range, so R1.C1 gets the light-red-icon class.
        assertTrue(call(post("/getYdIcon.ajax"), concat(at, "period", "ydPreIcon", "range", "0.001")).contains("\"R1.C1\":\"light-red-icon\""));
        // f=*.R0112 is set before call appends *.R1111, so f has two values and getParameter
        // returns the first. The response carries line-graph data for R1/C1 that includes March's
        // 55.00.
        String line = call(post("/getLast12PeriodValue.ajax").param("f", "*.R0112"), concat(at, "period", "moreLessIcon", "rowId", "R1", "colId", "C1"));
        assertTrue(line, line.contains("\"graphType\":\"line\"") && line.contains("{\"DDATE\":\"2036-03-31\",\"C1\":\"55.00\"}"));
    }

    /** Explanations of a cell are saved as text or file, listed, downloaded; deleting the last one deletes its flag. */
    @Test
    public void deletingTheLastExplanationDeletesTheFlag() throws Exception {
        // This key of bank, date, row, column and forWhat is sent with every memo call, so all of
        // them address the same cell.
        String[] cell = { "bankId", "12000", "dataDate", "2036-04-30", "rowId", "R2", "colId", "C1", "forWhat", "YDINFO" };
        call(post("/saveYdInfoText.ajax"), concat(cell, "theText", "说明一"));
        // A file memo with empty text; the listing later shows it with theMemo "memo" for
        // memo.txt.
        call(multipart("/saveYdInfoFile.do").file(new MockMultipartFile("file", "memo.txt", "text/plain", "abc".getBytes())), concat(cell, "theText", ""));
        String memos = call(post("/getYdInfos.ajax"), cell);
        assertTrue(memos, memos.contains("\"theMemo\":\"说明一\"") && memos.contains("\"theMemo\":\"memo\""));
        // Once the cell has a memo, ydInfoIcon marks R2.C1 with user-green-button.
        assertTrue(call(post("/getPeriodValue.ajax"), "bankId", "12000", "dataDate", "2036-04-30", "period", "ydInfoIcon").contains("\"R2.C1\":\"user-green-button\""));
        // Reads the memos through the flag rows of this bank and date; each row supplies the
        // subKey, time stamp and user that download and delete take.
        for (java.util.Map<String, Object> memo : jdbc.queryForList("select SUB_KEY, THE_TIME_STAMP, USER_ID, FILE_NAME from beehive_fill_memo_list where SUB_KEY in (select SUB_KEY from beehive_fill_memo_flag where BANK_ID='12000' and DATA_DATE='2036-04-30')")) {
            String[] key = { "subKey", (String) memo.get("SUB_KEY"), "theTimeStamp", (String) memo.get("THE_TIME_STAMP"), "userId", (String) memo.get("USER_ID") };
            // Only the file memo has content to download, and its body must be the uploaded "abc".
            if ("memo.txt".equals(memo.get("FILE_NAME"))) {
                assertEquals("abc", call(post("/downloadYdInfoFile.do"), key));
            }
            // The flag row is still there before each delete, including before the second one, so
            // deleting the first memo leaves the flag while another memo remains.
            assertEquals(1, jdbc.queryForObject("select count(*) from beehive_fill_memo_flag where SUB_KEY=?", Integer.class, key[1]).intValue());
            call(post("/deleteFillMemoList.ajax"), key);
        }
        // With both memos deleted, no flag row is left for the bank and date.
        assertEquals(0, jdbc.queryForObject("select count(*) from beehive_fill_memo_flag where BANK_ID='12000' and DATA_DATE='2036-04-30'", Integer.class).intValue());
        assertFalse(call(post("/getYdInfos.ajax"), cell).contains("theMemo"));
    }

    /** The comparison exports as an Excel workbook with the chosen columns. */
    @Test
    public void exportsTheComparison() throws Exception {
        value("2036-05-31", "10000", "R1", "9");
        // analyCols carries three values, and they pick the analysis columns of the export.
        org.springframework.mock.web.MockHttpServletResponse response = mvc.perform(post("/powerfulAnalysisDowload.do")
                .param("f", "*.R1111").param("reportId", "R01").param("freqence", "M").param("bankId", "10000")
                .param("dataDate", "2036-05-31").param("analyCols", "current", "moreLessIcon", "ydInfoIcon"))
                .andExpect(status().isOk()).andReturn().getResponse();
        // WorkbookFactory detects the workbook format from the bytes, so the test does not depend
        // on xls or xlsx.
        org.apache.poi.ss.usermodel.Sheet sheet = org.apache.poi.ss.usermodel.WorkbookFactory
                .create(new java.io.ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
        // Header cell 2 holds the caption of the current column.
        assertEquals("本期值", sheet.getRow(0).getCell(2).getStringCellValue());
        // getLastCellNum is one past the last cell index, so the header row spans exactly cells 0
        // to 3.
        assertEquals(4, sheet.getRow(0).getLastCellNum());
    }

    /**
     * Builds a new array holding a followed by b, leaving both inputs unchanged, so a base key
     * array can be reused with different extra pairs.
     */
    private static String[] concat(String[] a, String... b) {
        String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
