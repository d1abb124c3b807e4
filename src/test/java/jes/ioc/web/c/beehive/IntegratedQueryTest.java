/*
 * Drives the integrated query and analysis endpoints through the inherited MockMvc instance and
 * checks their views, model content, JSON and .xls answers against data saved once for all tests.
 * A @Before hook seeds the database behind a static flag, so every test reads the same saved
 * months. Tests that save more data use August and September, outside the April to July span that
 * the series and multi-bank tests read. Requests are built by r0112, which adds the fixed
 * subsystem, report and monthly frequency and turns name/value pairs into parameters. sheetText
 * flattens an Excel answer to pipe-joined cell text so that tests can check it with a substring
 * match.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Integrated query and analysis (IntegratedQueryController, R0112/R0113) on R01 data saved through saveReportData.ajax for
 * the months of 2023, beside task template T17 (deployed for 2023-05-31): 11000 R1#C1 is 10, 20 and 40 at the ends of
 * April, May and July (none in June); 12000 R1#C1 is 20 in May and 25 in June.
 */
public class IntegratedQueryTest extends WebTestBase {

    /**
     * Static because JUnit makes a new instance for each test method, so an instance field would
     * be false again before every test and the saves would repeat.
     */
    private static boolean ready;

    @Before
    public void saveData() throws Exception {
        // Seeds once per JVM: after the first test this hook does nothing, so the rows saved here
        // stay shared by all tests in the class.
        if (!ready) {
            deployTask("T17", "2023-05-31");
            save("11000", "2023-04-30", "{\"R1#C1\":\"10\"}");
            save("11000", "2023-05-31", "{\"R1#C1\":\"20\"}");
            save("11000", "2023-07-31", "{\"R1#C1\":\"40\"}");
            save("12000", "2023-05-31", "{\"R1#C1\":\"20\"}");
            save("12000", "2023-06-30", "{\"R1#C1\":\"25\"}");
            ready = true;
        }
    }

    /**
     * Posts a JSON map of "row#col" cells to value strings as R0103's save, and checks only that a
     * saveMsg field comes back, not what it says.
     */
    private void save(String bankId, String dataDate, String json) throws Exception {
        mvc.perform(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("dataDate", dataDate).param("bankId", bankId).contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(jsonPath("$.saveMsg").exists());
    }

    /**
     * The f parameter is "*.R0112" plus the action's stem for .ajax calls: "queryReportFill.ajax"
     * gives "*.R0112.queryReportFill", while "exportReport.do" gives plain "*.R0112".
     */
    private static MockHttpServletRequestBuilder r0112(String action, String... params) {
        MockHttpServletRequestBuilder request = get("/" + action).param("f", "*.R0112" + (action.endsWith(".ajax")
                ? "." + action.substring(0, action.indexOf('.')) : "")).param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("reportFreqence", "M");
        // params are read as name, value pairs, so an odd-length array fails with
        // ArrayIndexOutOfBoundsException at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            // Each value is split on commas into several values of one parameter: "11000,12000"
            // sends bankIds twice. An empty value still sends one empty string, because
            // "".split(",") yields {""}.
            request.param(params[i], params[i + 1].split(","));
        }
        return request;
    }

    /** Every cell's text of the first sheet of an .xls answer. */
    private String sheetText(MockHttpServletRequestBuilder request) throws Exception {
        // Asserts HTTP 200 before parsing, so an error page fails here rather than as a POI format
        // error.
        byte[] xls = mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        StringBuilder text = new StringBuilder();
        // HSSFWorkbook reads only the binary .xls format, which the export endpoints are expected
        // to write.
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            // Only the first sheet is read; iterating a sheet and a row skips undefined rows and
            // cells, so gaps add no extra separators.
            for (Row row : workbook.getSheetAt(0)) {
                for (Cell cell : row) {
                    // DataFormatter gives the text as the cell's format displays it, and every
                    // cell is followed by '|', so "a|b|" matches neighbouring cells, also across a
                    // row end.
                    text.append(new DataFormatter().formatCellValue(cell)).append('|');
                }
            }
        }
        return text.toString();
    }

    /** The page with its panel and windows, the panel's own script, and the reports, banks, cells and rows it reads. */
    @Test
    public void integratedQueryPageAndItsHandlers() throws Exception {
        // The shell page carries the panel and the periods-analysis window as script in the
        // "content" model attribute of view nojspHighcarts.
        mvc.perform(get("/integratedQuery.do").param("f", "*.R0112").param("ssId", "BEEHIVE")).andExpect(view().name("nojspHighcarts"))
                .andExpect(model().attribute("content", containsString("var integratedPanel = Ext.create")))
                .andExpect(model().attribute("content", containsString("var multiIndexPeriodsAnaly = Ext.create")));
        // The panel endpoint writes its script straight to the body, so it is checked with
        // content() rather than the model.
        mvc.perform(get("/integratedPanel.do").param("f", "*.R0112.integratedPanel").param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("reportFreqence", "M").param("bankId", "10000").param("dataDate", "2023-05-31"))
                .andExpect(content().string(containsString("var reportAdjustReasonWin = Ext.create")));
        mvc.perform(get("/getAllReports.ajax").param("f", "*.R0112.getAllReports").param("ssId", "BEEHIVE").param("frequence", "M")
                .param("dataDate", "2023-05-31")).andExpect(jsonPath("$[0].reportName").value("[R01]资产简表"))
                .andExpect(jsonPath("$[1].reportId").value("R02"));
        // The authorised-bank tree has head office 10000 at its root with two children, the two
        // branches.
        mvc.perform(get("/getInstAuthTree.ajax").param("f", "*.R0112.getInstAuthTree").param("ssId", "BEEHIVE"))
                .andExpect(jsonPath("$.children[0].id").value("10000")).andExpect(jsonPath("$.children[0].children.length()").value(2));
        // A mid-month date (2023-05-10) still shows 11000's value saved at 2023-05-31, 20,
        // rendered as '20.00'.
        mvc.perform(r0112("queryReportFill.ajax", "bankId", "11000", "dataDate", "2023-05-10")).andExpect(view().name("nojsp"))
                .andExpect(model().attribute("content", containsString("value='20.00'")));
        // The answer is an array of maps keyed by position strings: the first map's entry '6'
        // names row R3, the second map's entry '3' names column C2.
        mvc.perform(r0112("getRowColInfo.ajax", "bankId", "11000", "dataDate", "2023-05-31"))
                .andExpect(jsonPath("$[0]['6'].rowId").value("R3")).andExpect(jsonPath("$[1]['3'].colId").value("C2"));
    }

    /** Rules: with ALLOW_QUERY_FUTURE=N a future date is refused; a date before every caliber has no report. */
    @Test
    public void queryReportFillRefusesFutureDatesAndDatesWithoutCaliber() throws Exception {
        // Turns future queries off; the finally below sets the flag back to Y so other tests are
        // not left with this setting.
        mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("ALLOW_QUERY_FUTURE", "N"));
        try {
            mvc.perform(r0112("queryReportFill.ajax", "bankId", "11000", "dataDate", "2099-12-31"))
                    .andExpect(model().attribute("content", "报表[R01]还没有[2099-12-31]的数据！"));
        } finally {
            mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("ALLOW_QUERY_FUTURE", "Y"));
        }
        // With the flag back on, the same future date renders a report table instead of the
        // refusal.
        mvc.perform(r0112("queryReportFill.ajax", "bankId", "11000", "dataDate", "2099-12-31"))
                .andExpect(model().attribute("content", containsString("<table")));
        // 2019-06-30 precedes every caliber of R01, so an exact message is the whole content.
        mvc.perform(r0112("queryReportFill.ajax", "bankId", "11000", "dataDate", "2019-06-30"))
                .andExpect(model().attribute("content", "报表口径不存在！"));
    }

    /** Calc recalculates and saves the total row only for a bank whose managerFlag is Y; total sums the sub-banks. */
    @Test
    public void queryProRecalculatesOnlyForManagerBanks() throws Exception {
        // The head office 10000 and branch 11000 get the same values on a date no other test
        // saves, so the only difference in the calc results is the managerFlag.
        save("10000", "2023-08-31", "{\"R1#C1\":\"100\",\"R2#C1\":\"50\"}");
        save("11000", "2023-08-31", "{\"R1#C1\":\"100\",\"R2#C1\":\"50\"}");
        // For 10000, calc fills total row R3 as R1 plus R2: 100 + 50 = 150, shown as '150.00'.
        mvc.perform(r0112("queryPro.ajax", "bankId", "10000", "dataDate", "2023-08-31", "pro", "calc"))
                .andExpect(model().attribute("content", containsString("value='150.00'")));
        // compareTo ignores scale, so a stored "150.00" equals 150 where BigDecimal.equals would
        // not.
        assertEquals(0, new BigDecimal(jdbc.queryForObject("select C1 from rd_R01 where BANKID='10000' and DDATE='2023-08-31' and RID='R3'",
                String.class)).compareTo(new BigDecimal(150)));
        mvc.perform(r0112("queryPro.ajax", "bankId", "11000", "dataDate", "2023-08-31", "pro", "calc"))
                .andExpect(model().attribute("content", not(containsString("150.00"))));
        // length(C1)>0 keeps only non-empty stored values; none may exist, so calc on the
        // non-manager bank saved nothing in R3.
        assertEquals(0, jdbc.queryForList("select C1 from rd_R01 where BANKID='11000' and DDATE='2023-08-31' and RID='R3' and length(C1)>0").size());

        save("11000", "2023-09-30", "{\"R1#C1\":\"100\"}");
        save("12000", "2023-09-30", "{\"R1#C1\":\"30\"}");
        // total for 10000 sums its branches' R1: 100 from 11000 plus 30 from 12000 gives 130.
        mvc.perform(r0112("queryPro.ajax", "bankId", "10000", "dataDate", "2023-09-30", "pro", "total"))
                .andExpect(model().attribute("content", containsString("value='130.00'")));
    }

    /** A series over four months gives the three saved values and 0 for June; the export carries the chart. */
    @Test
    public void singleIndexSeriesFillsMissingMonthsWithZero() throws Exception {
        // April to July month ends for 11000 R1#C1, shared by the query and the export below.
        String[] span = {"rowId", "R1", "colId", "C1", "bankId", "11000", "startDataDate", "2023-04-30", "endDataDate", "2023-07-31"};
        // Four months give four rows; June, never saved for 11000, comes back as the bare string
        // "0", not "0.00" like the saved values.
        mvc.perform(r0112("singleIndexAnaly.ajax", span)).andExpect(jsonPath("$.resultInfo").doesNotExist())
                .andExpect(jsonPath("$.store.length()").value(4)).andExpect(jsonPath("$.store[0].C1").value("10.00"))
                .andExpect(jsonPath("$.store[1].C1").value("20.00")).andExpect(jsonPath("$.store[2].DDATE").value("2023-06-30"))
                .andExpect(jsonPath("$.store[2].C1").value("0")).andExpect(jsonPath("$.store[3].C1").value("40.00"));
        // A start in 2019 lies before the report's caliber and yields an error message in
        // resultInfo instead of a store.
        mvc.perform(r0112("singleIndexAnaly.ajax", "rowId", "R1", "colId", "C1", "bankId", "11000", "startDataDate", "2019-01-31",
                "endDataDate", "2023-07-31")).andExpect(jsonPath("$.resultInfo").value("选择的开始日期错误!"));

        // The chart is passed as SVG text, which the export embeds in the workbook as a picture.
        MockHttpServletRequestBuilder export = r0112("singleIndexAnalyExport.do", span).param("chartSVG",
                "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"><rect width=\"40\" height=\"20\" fill=\"blue\"/></svg>");
        // No status check here; a non-.xls answer would make the HSSFWorkbook constructor below
        // throw instead.
        byte[] xls = mvc.perform(export).andReturn().getResponse().getContentAsByteArray();
        try (HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            assertEquals(1, workbook.getAllPictures().size());
        }
        // sheetText performs the export request a second time and checks July's row in the same
        // sheet.
        assertThat(sheetText(export), containsString("2023-07-31|40.00|"));
    }

    /** One indicator across the authorised banks, sub-banks under the head office. */
    @Test
    public void singleIndexAcrossBanksIsATree() throws Exception {
        // JsonPath filters return lists, hence hasItem: c2 holds the branch's value and c1 the
        // data date.
        mvc.perform(r0112("singleIndexBankAnaly.ajax", "rowId", "R1", "colId", "C1", "dataDate", "2023-05-31"))
                .andExpect(jsonPath("$.children[0].id").value("10000"))
                .andExpect(jsonPath("$.children[0].children[?(@.id=='11000')].c2").value(hasItem("20.00")))
                .andExpect(jsonPath("$.children[0].children[?(@.id=='12000')].c1").value(hasItem("2023-05-31")));
    }

    /** Indicators of several banks over several dates, and their export. */
    @Test
    public void multiIndexBankAnalyAndExport() throws Exception {
        // bankIds is split into two values by r0112; the store must hold one row per bank and
        // date, 2 × 2 = 4.
        String[] query = {"indexIds", "R1$C1", "bankIds", "11000,12000", "startDataDate", "2023-05-31", "endDataDate", "2023-06-30"};
        // Row 0 is 11000 in May (20.00) and row 3 is 12000 in June (25.00), so rows run by bank,
        // then by date.
        mvc.perform(r0112("multiIndexBankAnaly.ajax", query)).andExpect(jsonPath("$.store.length()").value(4))
                .andExpect(jsonPath("$.store[0].BANKID").value("[11000]北京分行")).andExpect(jsonPath("$.store[0]['R1$C1']").value("20.00"))
                .andExpect(jsonPath("$.store[3].DATADATE").value("2023-06-30")).andExpect(jsonPath("$.store[3]['R1$C1']").value("25.00"));
        // The export's row joins the index name, column name, bank, date and value as adjacent
        // cells.
        assertThat(sheetText(r0112("multiIndexBankAnalyExport.do", query)), containsString("1.现金|期末余额|[11000]北京分行|2023-05-31|20.00|"));
    }

    /** The prior-period column shows last month's values; with no prior caliber the message is the page's content. */
    @Test
    public void columnsAnalyAddsThePriorPeriod() throws Exception {
        // For 12000 in June the prior period is May, whose saved 20 appears as '20.00' in the
        // added column.
        mvc.perform(r0112("columnsAnaly.ajax", "bankId", "12000", "dataDate", "2023-06-30", "dataColId", "C1", "options", "priorPeriod",
                "alyColIds", "C2")).andExpect(view().name("nojsp"))
                .andExpect(model().attribute("content", containsString("value='20.00'")));
        // No prior period exists for January 2020, so the whole content is the message while the
        // status stays 200.
        mvc.perform(r0112("columnsAnaly.ajax", "bankId", "12000", "dataDate", "2020-01-31", "dataColId", "C1", "options", "priorPeriod",
                "alyColIds", "C2")).andExpect(status().isOk()).andExpect(view().name("nojsp"))
                .andExpect(model().attribute("content", "不存在上期报表数据!"));
    }

    /** Current value against the prior period; a date without caliber is refused; the export. */
    @Test
    public void multiIndexPeriodsAnalyComparesWithThePriorPeriod() throws Exception {
        // compars is split into three comparisons for the one index of 12000 in June.
        String[] query = {"compars", "S1Z,S1B,S1C", "indexIds", "R1$C1", "bankId", "12000", "dataDate", "2023-06-30"};
        // This value 25 against May's 20: S1Z is the prior value 20.00, S1B is (25 − 20) / 20 =
        // 25.00%, S1C is 25 − 20 = 5.00.
        mvc.perform(r0112("multiIndexPeriodsAnaly.ajax", query)).andExpect(jsonPath("$[0].indexName").value("1.现金|期末余额"))
                .andExpect(jsonPath("$[0].thisVlaue").value("25.00")).andExpect(jsonPath("$[0].S1Z").value("20.00"))
                .andExpect(jsonPath("$[0].S1B").value("25.00%")).andExpect(jsonPath("$[0].S1C").value("5.00"));
        // A refused date is answered with a plain-text body, not JSON.
        mvc.perform(r0112("multiIndexPeriodsAnaly.ajax", "compars", "S1Z", "indexIds", "R1$C1", "bankId", "12000", "dataDate", "2019-06-30"))
                .andExpect(content().string("选择的日期错误!"));
        // The export's row holds the bank, index name, column name, current value and the three
        // comparisons in the order asked.
        assertThat(sheetText(r0112("multiIndexPeriodsExport.do", query)), containsString("12000|1.现金|期末余额|25.00|20.00|25.00%|5.00|"));
    }

    /** A saved plan is listed for its report and gone once deleted. */
    @Test
    public void plansAreSavedListedAndDeleted() throws Exception {
        mvc.perform(r0112("savePlan.ajax", "planName", "T17 plan", "planContent", "{\"indexIds\":[\"R1$C1\"]}"))
                .andExpect(jsonPath("$.success").value(true));
        // The filter returns a JSON array such as ["id"]; its toString with brackets and quotes
        // stripped leaves the bare id, or several ids joined by commas if more than one plan has
        // this name.
        String planId = com.jayway.jsonpath.JsonPath.read(mvc.perform(r0112("planList.ajax", "dataDate", ""))
                .andReturn().getResponse().getContentAsString(), "$[?(@.PLAN_NAME=='T17 plan')].PLAN_ID").toString().replaceAll("[\\[\\]\"]", "");
        // Built without r0112, so only f and planId are sent.
        mvc.perform(get("/deletePlan.ajax").param("f", "*.R0112.deletePlan").param("planId", planId)).andExpect(jsonPath("$.success").value(true));
        mvc.perform(r0112("planList.ajax", "dataDate", "")).andExpect(jsonPath("$[*].PLAN_ID").value(not(hasItem(planId))));
        // Deleting the same id again reports success false, so the first delete did remove the
        // plan.
        mvc.perform(get("/deletePlan.ajax").param("f", "*.R0112.deletePlan").param("planId", planId)).andExpect(jsonPath("$.success").value(false));
    }

    /** The displayed report as its Excel template filled with the bank's values. */
    @Test
    public void exportReportWritesTheFilledTemplate() throws Exception {
        MockHttpServletRequestBuilder export = r0112("exportReport.do", "bankId", "12000", "dataDate", "2023-06-30");
        // The file name is data date and bank joined by '#', which the header carries URL-encoded
        // as %23.
        mvc.perform(export).andExpect(content().contentTypeCompatibleWith("application/excel"))
                .andExpect(header().string("Content-Disposition", containsString("2023-06-30%2312000.xls")));
        // Matches the row name cell followed by a value starting with 25, whatever decimals the
        // template's format adds.
        assertTrue(sheetText(export).contains("1.现金|25"));
    }

    /** The history-data page. */
    @Test
    public void historyDataQueryPage() throws Exception {
        // The history page answers through view nojspDownload and links to the same
        // exportReport.do handler.
        mvc.perform(get("/historyDataQuery.do").param("f", "*.R0113").param("ssId", "BEEHIVE")).andExpect(view().name("nojspDownload"))
                .andExpect(model().attribute("content", containsString("exportReport.do")));
    }
}
