package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.instanceOf;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The fill page's panels, data history, the read-only report query, adjustment causes,
 * the tree report and the cell-view button scripts, on task PANEL over R01/R02 for 2022-11-30, where the
 * branches 11000 and 12000 have R01 R1#C1 = 100 and 200 (the first 11000 value was 90).
 */
public class PanelTest extends WebTestBase {

    private static final String TT = "PANEL", DATE = "2022-11-30";

    private static boolean deployed;

    @Before
    public void deployAndFill() throws Exception {
        if (deployed) {
            return;
        }
        deployTask(TT, DATE);
        saveDataHistory("Y");
        try {
            save("11000", "90");
            Thread.sleep(1100); // a history version per second
            save("11000", "100");
            save("12000", "200");
        } finally {
            saveDataHistory("N");
        }
        deployed = true;
    }

    private void saveDataHistory(String flag) throws Exception {
        mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("BEEHIVE_SAVE_DATA_HISTORY", flag));
    }

    private void save(String bankId, String value) throws Exception {
        mvc.perform(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("dataDate", DATE).param("bankId", bankId).contentType(MediaType.APPLICATION_JSON)
                .content("{\"R1#C1\":\"" + value + "\"}")).andExpect(status().isOk());
    }

    private MockHttpServletRequestBuilder cell(String url, String f, String reportId, String bankId) {
        return get(url).param("f", f).param("ssId", "BEEHIVE").param("taskTemplateId", TT).param("reportId", reportId)
                .param("dataDate", DATE).param("bankId", bankId).param("rowId", "R1").param("colId", "C1");
    }

    /** A panel's script (column functions as script, whichever panel came first), its marked cells and the data of the cell clicked on. */
    @Test
    public void panelPageClickListAndDatas() throws Exception {
        mvc.perform(get("/getExtendedPage.do").param("f", "*.R0103").param("type", "downBank")).andExpect(status().isOk())
                .andExpect(content().string(containsString("handler: function(tree, rowIndex")));
        mvc.perform(get("/getExtendedPage.do").param("f", "*.R0103").param("type", "cellRel")).andExpect(status().isOk())
                .andExpect(content().string(containsString("name: 'expanded_cellRel'")))
                .andExpect(content().string(containsString("getClass: function(val)")))
                .andExpect(content().string(containsString("{type: 'cellRel'}")));
        mvc.perform(cell("/getExtendedClickList.ajax", "*.R0103", "R01", "10000").param("type", "cellRel"))
                .andExpect(jsonPath("$['R3#C1'].cls").value("b_orange"));
        mvc.perform(cell("/getExtendedDatas.ajax", "*.R0103", "R01", "10000").param("type", "cellRel"))
                .andExpect(jsonPath("$.datas[0].CELL_REL").value("R3#C1"))
                .andExpect(jsonPath("$.datas[0].DESC").value("合计=现金+存放同业"));
        mvc.perform(cell("/getExtendedDatas.ajax", "*.R0103", "R01", "10000").param("type", "cellFillInfo"))
                .andExpect(jsonPath("$.jgtbsm").value("【填列库存现金科目（1001）期末余额】")).andExpect(jsonPath("$.indexName").value("1.现金.期末余额"));
        // In January the prior period is the prior year's end, and each keeps its own row, also with no values stored.
        mvc.perform(get("/getExtendedDatas.ajax").param("f", "*.R0103").param("type", "dataAnalysis").param("reportId", "R01")
                .param("dataDate", "2023-01-31").param("bankId", "10000").param("rowId", "R1").param("colId", "C1"))
                .andExpect(jsonPath("$.datas[*].VALUE_NAME", hasItems("本期", "上期", "上年末", "同期", "环比")));
    }

    /** The marked cells carry the bank and the date of the request in their own slots, in every panel that marks cells. */
    @Test
    public void clickListKeepsBankAndDate() throws Exception {
        for (String type : new String[] { "cellRel", "dataHistory", "detailDataTrace", "totalTrace" }) {
            mvc.perform(cell("/getExtendedClickList.ajax", "*.R0103", "R01", "11000").param("type", type))
                    .andExpect(jsonPath("$['R1#C1'].bankId").value("11000")).andExpect(jsonPath("$['R1#C1'].dataDate").value(DATE));
        }
    }

    /** detailDataTrace without a trace formula: the cell's init query SUM(KMYE) … GROUP BY becomes the detail query of its rows. */
    @Test
    public void detailDataTraceUnwrapsTheInitSum() throws Exception {
        mvc.perform(cell("/getExtendedDatas.ajax", "*.R0103", "R01", "11000").param("type", "detailDataTrace"))
                .andExpect(jsonPath("$[0].indexName").value("1.现金.期末余额"))
                .andExpect(jsonPath("$[0].sql", containsString("select * from data_km_data")));
    }

    /** dataTrace: the head office's cell lists its two branches with their values. */
    @Test
    public void dataTraceListsTheBranches() throws Exception {
        mvc.perform(cell("/getExtendedDatas.ajax", "*.R0103", "R01", "10000").param("type", "dataTrace"))
                .andExpect(jsonPath("$.children[*].id", hasItems("11000", "12000")))
                .andExpect(jsonPath("$.children[?(@.id=='12000')].colValue").value("200.00"));
    }

    /** totalTrace: the head office's sum is made of its branches' values. */
    @Test
    public void totalTraceGivesTheSumsParts() throws Exception {
        mvc.perform(cell("/getExtendedDatas.ajax", "*.R0103", "R01", "10000").param("type", "totalTrace").param("summaryTypeId", "S01"))
                .andExpect(jsonPath("$.datas[*].BANK_ID", hasItems("11000", "12000")))
                .andExpect(jsonPath("$.datas[?(@.BANK_ID=='11000')].COL_VALUE").value("100.00"));
    }

    /** dataHistory: the saved changes (new values), then the initial value. */
    @Test
    public void dataHistoryListsTheChanges() throws Exception {
        mvc.perform(cell("/getExtendedDatas.ajax", "*.R0103", "R01", "11000").param("type", "dataHistory").param("start", "0").param("limit", "20"))
                .andExpect(jsonPath("$.total").value(3)).andExpect(jsonPath("$.datas[0:2].COL_VALUE", hasItems("90.00", "100.00")))
                .andExpect(jsonPath("$.datas[2].MODIFY_TYPE").value("初始化")).andExpect(jsonPath("$.datas[2].COL_VALUE").value("0"));
    }

    /** dependReport: R02's cell lists R01, the report its formula reads; R01 reads no other report, so lists none. */
    @Test
    public void dependReportListsTheReportsRead() throws Exception {
        mvc.perform(cell("/getExtendedDatas.ajax", "*.R0103", "R02", "10000").param("type", "dependReport"))
                .andExpect(jsonPath("$.datas[0].reportId").value("R01")).andExpect(jsonPath("$.datas[0].status1").value("填报"));
        mvc.perform(cell("/getExtendedDatas.ajax", "*.R0103", "R01", "10000").param("type", "dependReport"))
                .andExpect(jsonPath("$.datas").isEmpty());
    }

    /** The user's previous version, the history page and its list (with two rows or more). */
    @Test
    public void dataHistoryPageAndList() throws Exception {
        saveDataHistory("Y");
        try {
            mvc.perform(cell("/getRecentlyDataHistory.ajax", "*.R0103", "R01", "11000")).andExpect(jsonPath("$['R1#C1']").value("90.00"));
        } finally {
            saveDataHistory("N");
        }
        mvc.perform(get("/dataHistory.do").param("f", "*.R0103").param("ssId", "BEEHIVE")).andExpect(status().isOk())
                .andExpect(content().string(containsString("getDataHistory.ajax?f=*.R0103")));
        mvc.perform(get("/getDataHistory.ajax").param("f", "*.R0103").param("start", "0").param("limit", "20")
                .param("f.h.BANK_ID:eq", "11000").param("START_DATE", DATE).param("END_DATE", DATE))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.datas[0].ROW_NAME").value("1.现金"));
    }

    /** The query page, the bank's reports in every status, one report opened read-only; a report in no task gets the prompt. */
    @Test
    public void reportQuery() throws Exception {
        mvc.perform(get("/reportQueryList.do").param("f", "*.R0103").param("ssId", "BEEHIVE")).andExpect(status().isOk())
                .andExpect(content().string(containsString("listReports.ajax?f=*.R0104")))
                .andExpect(content().string(containsString("\"taskTemplateId\":\"" + TT + "\"")));
        mvc.perform(get("/listReports.ajax").param("f", "*.R0104").param("ssId", "BEEHIVE").param("taskTemplateId", TT)
                .param("dataDate", DATE).param("bankId", "11000"))
                .andExpect(jsonPath("$[0].viewName").value("[R01]资产简表")).andExpect(jsonPath("$[1].inputStatus").value("填报"));
        mvc.perform(cell("/getReportLook.do", "*.R0103", "R01", "11000").param("editable", "N"))
                .andExpect(content().string(containsString("reportFill.ajax?f=*.R0103&ssId=BEEHIVE&reportId=R01&bankId=11000&dataDate=" + DATE + "&editable=N")))
                .andExpect(content().string(containsString("lookVerify.ajax?f=*.R0103")));
        mvc.perform(get("/getReportLook.do").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("bankId", "11000").param("dataDate", "2029-02-28").param("editable", "N"))
                .andExpect(content().string(containsString("未下发任务")));
    }

    /** The history query page and its list. */
    @Test
    public void dataHistoryQuery() throws Exception {
        mvc.perform(get("/dataHistoryQuery.do").param("f", "*.R0109").param("ssId", "BEEHIVE")).andExpect(status().isOk())
                .andExpect(content().string(containsString("getDataHistorys.ajax?f=*.R0109")));
        mvc.perform(get("/getDataHistorys.ajax").param("f", "*.R0109").param("start", "0").param("limit", "20")
                .param("START_DATE", DATE).param("END_DATE", DATE).param("userName", "admin"))
                .andExpect(jsonPath("$.total").value(3));
    }

    /** A memo with its file, saved through the analysis page, is listed and downloaded. */
    @Test
    public void adjustCauseListAndDownload() throws Exception {
        mvc.perform(multipart("/saveYdInfoFile.do").file(new MockMultipartFile("file", "why.txt", "text/plain", "because".getBytes()))
                .param("f", "*.R1111").param("theText", "调整说明").param("reportId", "R01").param("bankId", "12000")
                .param("dataDate", DATE).param("rowId", "R1").param("colId", "C1").param("forWhat", "TZYY"));
        mvc.perform(get("/adjustCause.do").param("f", "*.R0109").param("ssId", "BEEHIVE")).andExpect(status().isOk())
                .andExpect(content().string(containsString("listAdjustCause.ajax?f=*.R0109")));
        String subKey = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/listAdjustCause.ajax").param("f", "*.R0109")
                .param("reportId", "R01").param("bankId", "12000").param("dataDate", DATE)).andExpect(jsonPath("$[0].rowId").value("R1"))
                .andExpect(jsonPath("$[0].colId").value("C1")).andReturn().getResponse().getContentAsString(), "$[0].subKey");
        String memos = mvc.perform(get("/adjustCause.ajax").param("f", "*.R0109").param("subKey", subKey))
                .andExpect(jsonPath("$[0].theMemo").value("调整说明")).andReturn().getResponse().getContentAsString();
        mvc.perform(get("/downloadMemoInfoFile.do").param("f", "*.R0109").param("subKey", subKey)
                .param("theTimeStamp", (String) com.jayway.jsonpath.JsonPath.read(memos, "$[0].theTimeStamp")).param("userId", "admin"))
                .andExpect(content().string("because"));
    }

    /** The tree report's page for a report, bank and date, its columns, its rows, a row's values for the chart, and the chart script. */
    @Test
    public void treeReport() throws Exception {
        mvc.perform(cell("/getTreeReport.do", "*.AM0001", "R01", "12000")).andExpect(content().string(containsString(
                "getTreeReportDatas.ajax?f=*.AM0001&ssId=BEEHIVE&reportId=R01&dataDate=" + DATE + "&bankId=12000")))
                .andExpect(content().string(containsString("dataIndex: 'C1'")));
        mvc.perform(cell("/getTreeReportCfg.ajax", "*.AM0001", "R01", "12000"))
                .andExpect(jsonPath("$.fields[3]").value("C1"))
                .andExpect(jsonPath("$.columns[1]").value(containsString("dataIndex: 'C1'")));
        mvc.perform(cell("/getTreeReportDatas.ajax", "*.AM0001", "R01", "12000"))
                .andExpect(jsonPath("$.children[0].C1").value("200.00"));
        mvc.perform(cell("/getChildRowValueList.ajax", "*.AM0001", "R01", "12000").param("colId", "C1,C2"))
                .andExpect(jsonPath("$[0].rowName").value("期末余额")).andExpect(jsonPath("$[0].value").value("200.00"));
        mvc.perform(get("/getChildRowAnalysisPage.do").param("f", "*.AM0001").param("type", "Column"))
                .andExpect(content().string(containsString("new Highcharts.Chart")));
    }

    /** A chart type that climbs out of the template folder is refused. */
    @Test
    public void childRowChartTypeWithDotsIsRefused() {
        Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/getChildRowAnalysisPage.do").param("f", "*.AM0001").param("type", "..Pie")));
        assertThat(e.getCause(), instanceOf(IllegalArgumentException.class));
    }

    /** A view button's script, merged with the subsystem. */
    @Test
    public void cellViewButtonScript() throws Exception {
        mvc.perform(get("/getCellViewBtnFuncById.do").param("f", "*.AM0001").param("ssId", "BEEHIVE").param("funcId", "cellHistory"))
                .andExpect(content().string(containsString("getExtendedPage.do?f=*.R0103&type=dataHistory")));
    }
}
