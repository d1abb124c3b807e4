/*
 * Checks the monitoring side of the BEEHIVE subsystem through MockMvc: the my-tasks lists, the
 * portal's to-do tabs, the report-status tree and counts, reminder messages, report-set
 * maintenance and the automatic-fetch rate. A @Before hook calls deployTaskOnce for template T18
 * at DATE, the last day of the previous month computed when the class loads, so the instance's
 * date follows the clock. Tests that change shared rows or configuration (report statuses,
 * BEEHIVE_SAVE_DATA_HISTORY) set them back in finally blocks, and the report set is removed at the
 * end of its own test. Results are read from JSON paths, page text, the jes_message table through
 * jdbc, and an .xls export parsed with POI.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import jes.utils.DateUtil;

/** My tasks, the portal's to-do tabs, report-status monitoring and reminders, report sets and the automatic-fetch rate. */
public class MonitoringTest extends WebTestBase {

    /**
     * Template id used in request parameters, JSON filters and the status SQL throughout the
     * class.
     */
    private static final String TT = "T18";

    /** The portal and my-tasks lists show the instances of last month's end. */
    private static final String DATE = DateUtil.getLastMonthDay();

    /**
     * Runs before every test, so each test may rely on the T18 instance at DATE existing.
     */
    @Before
    public void deployOnce() throws Exception {
        deployTaskOnce(TT, DATE);
    }

    /**
     * Every R0108 call shares the function code and subsystem; callers add their own parameters on
     * the returned builder.
     */
    private MockHttpServletRequestBuilder r0108(String url) {
        return get(url).param("f", "*.R0108").param("ssId", "BEEHIVE");
    }

    /** The page lists the user's tasks; the reports to do and a task's report statuses come from their handlers. */
    @Test
    public void myTasksPageAndItsLists() throws Exception {
        // The page embeds its task list as JSON text, so the check matches the quoted key and
        // value.
        mvc.perform(get("/myTasks.do").param("f", "*.R0109").param("ssId", "BEEHIVE").param("userId", "user1"))
                .andExpect(status().isOk()).andExpect(content().string(containsString("\"TASK_TEMPLATE_ID\":\"" + TT + "\"")))
                .andExpect(content().string(containsString("北京分行")));
        // Bank 11000's R01 and R02 are in INPUT for user1, while no T18 row of user1's list
        // belongs to 12000.
        mvc.perform(get("/getMyReportsByStatus.ajax").param("f", "*.R0109").param("ssId", "BEEHIVE").param("userId", "user1")
                .param("start", "0").param("limit", "100").param("inputStatus", "INPUT"))
                .andExpect(jsonPath("$.datas[?(@.TASK_TEMPLATE_ID=='" + TT + "' && @.BANK_ID=='11000')].REPORT_ID", hasItems("R01", "R02")))
                .andExpect(jsonPath("$.datas[?(@.TASK_TEMPLATE_ID=='" + TT + "')].BANK_ID", not(hasItems("12000"))));
        mvc.perform(get("/getReportStatusListByTask.ajax").param("f", "*.R0109").param("ssId", "BEEHIVE").param("userId", "user1")
                .param("taskTemplateId", TT).param("dataDate", DATE))
                .andExpect(jsonPath("$[*].REPORT_ID", hasItems("R01", "R02"))).andExpect(jsonPath("$[0].INPUT_STATUS_NAME").value("填报"));
        // Nothing is SUBMITED while statuses stay as deployed, so the done list is empty; the
        // portal test sets its changes back in its finally block.
        mvc.perform(get("/getMyEndReportsByStatus.ajax").param("f", "*.R0109").param("ssId", "BEEHIVE").param("userId", "user1")
                .param("start", "0").param("limit", "100").param("stepId", "INPUT").param("f.s.INPUT_STATUS:in", "SUBMITED"))
                .andExpect(jsonPath("$.total").value(0));
    }

    /** Portal to-do tabs: the to-do tab holds the reports in the status the user's menu authority names; a report past that step moves to the done tab. */
    @Test
    public void portalTabsFollowTheMenuAuthorities() throws Exception {
        // The fragments are matched in the single-quoted form in which the portal script writes
        // each report's key.
        String r01 = "'TASK_TEMPLATE_ID': '" + TT + "', 'SS_ID': 'BEEHIVE', 'REPORT_ID': 'R01'";
        String r02 = "'TASK_TEMPLATE_ID': '" + TT + "', 'SS_ID': 'BEEHIVE', 'REPORT_ID': 'R02'";
        String page = mvc.perform(get("/portal.do").param("ssId", "BEEHIVE").param("userId", "user1"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        assertTrue(tab(page, "待填报").contains(r01));
        assertTrue(tab(page, "待填报").contains(r02));
        // tab returns "" only when no grid has that title, so the review tab must be absent from
        // the page.
        assertEquals("", tab(page, "待复核"));
        // Status, template and date are bound parameters; the R02 variant is made by replacing the
        // quoted report id in this text.
        String moveR01 = "UPDATE beehive_report_status SET INPUT_STATUS=? WHERE TASK_TEMPLATE_ID=? AND DATA_DATE=? AND BANK_ID='11000' AND REPORT_ID='R01'";
        // Moving R01 past the input step should take it off the to-do tab and onto the done tab.
        jdbc.update(moveR01, "SUBMITED", TT, DATE);
        try {
            page = mvc.perform(get("/portal.do").param("ssId", "BEEHIVE").param("userId", "user1")).andReturn().getResponse().getContentAsString();
            assertTrue(tab(page, "待填报").contains(r02));
            assertTrue(!tab(page, "待填报").contains(r01));
            assertTrue(tab(page, "已完成").contains(r01));
            // The done list counts its rows without the ORDER BY that H2 refuses in a count of two rows or more.
            jdbc.update(moveR01.replace("'R01'", "'R02'"), "SUBMITED", TT, DATE);
            mvc.perform(get("/getMyEndReportsByStatus.ajax").param("f", "*.R0109").param("ssId", "BEEHIVE").param("userId", "user1")
                    .param("start", "0").param("limit", "100").param("stepId", "INPUT").param("f.s.INPUT_STATUS:in", "SUBMITED"))
                    .andExpect(status().isOk()).andExpect(jsonPath("$.datas[?(@.TASK_TEMPLATE_ID=='" + TT + "')].REPORT_ID", hasItems("R01", "R02")));
        } finally {
            // Both rows go back to INPUT, including R02, which keeps the other tests' INPUT counts
            // valid even if an assertion failed before R02 was moved.
            jdbc.update(moveR01, "INPUT", TT, DATE);
            jdbc.update(moveR01.replace("'R01'", "'R02'"), "INPUT", TT, DATE);
        }
    }

    /** The script of the portal's tab titled title, or "" when there is none. */
    private static String tab(String page, String title) {
        // Splits the page at each "(function () {", so each piece after the first is one grid's
        // script up to the next.
        for (String grid : page.split("\\(function \\(\\) \\{")) {
            // The title must be followed by "(", so "待填报" does not match a longer title that
            // merely starts with it; the first matching piece wins.
            if (grid.contains("title: '" + title + "(")) {
                return grid;
            }
        }
        return "";
    }

    /** The status tree gives each bank of the instance its status per report, the banks under their head office; the counts follow. */
    @Test
    public void statusTreeAndCounts() throws Exception {
        mvc.perform(r0108("/reportStatusQuery.do")).andExpect(status().isOk())
                .andExpect(content().string(containsString("taskTemplateId: '" + TT + "', dataDate: '" + DATE + "'")));
        // The head office's R01 entry is a '#'-joined string whose first two fields are the status
        // code and its name.
        mvc.perform(r0108("/getReportListByTask.ajax").param("taskTemplateId", TT).param("dataDate", DATE).param("summaryTypeId", "S01"))
                .andExpect(jsonPath("$.children[0].id").value("10000"))
                .andExpect(jsonPath("$.children[0].R01").value("INPUT#填报#PASS#NOTRUN#PASS"))
                .andExpect(jsonPath("$.children[0].children[*].id", hasItems("11000", "12000")))
                .andExpect(jsonPath("$.children[0].children[0].R02", containsString("INPUT#填报#")));
        // Three banks of the instance (10000, 11000 and 12000) have R01 in the fill status.
        mvc.perform(r0108("/getReportStatusCountByTask.ajax").param("taskTemplateId", TT).param("dataDate", DATE))
                .andExpect(jsonPath("$[?(@.REPORT_ID=='R01')].FILL", hasItems(3)));
        mvc.perform(r0108("/getInstsByCount.ajax").param("taskTemplateId", TT).param("dataDate", DATE).param("reportId", "R01").param("status", "填报"))
                .andExpect(jsonPath("$[*].INST_ID", hasItems("10000", "11000", "12000")));
        mvc.perform(r0108("/getBanksByCount.ajax").param("taskTemplateId", TT).param("dataDate", DATE).param("reportId", "R01").param("status", "填报"))
                .andExpect(content().string(containsString("[11000]北京分行")));
    }

    /** The bank's users are offered, and a reminder reaches each user with its placeholders filled. */
    @Test
    public void reminderReachesTheUserWithItsPlaceholdersFilled() throws Exception {
        // Exactly one user is offered for 11000.
        mvc.perform(r0108("/getSingleUsers.ajax").param("taskId", TT).param("instId", "11000")).andExpect(jsonPath("$[*].USER_ID", hasItems("user1")))
                .andExpect(jsonPath("$.length()").value(1));
        mvc.perform(r0108("/getUsers.ajax").param("taskId", TT).param("instId", "12000").param("start", "0").param("limit", "10"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.users[0].USER_ID").value("user2"));
        mvc.perform(r0108("/getUsersForOneKey.ajax").param("taskId", TT).param("instIds", "11000", "12000"))
                .andExpect(jsonPath("$.users[*].USER_ID", hasItems("user1", "user2")));
        // Each ${name} in msgBody is replaced by the request parameter of the same name before the
        // message is stored.
        mvc.perform(r0108("/sendMessage.ajax").param("userIds", "user1").param("msgBody", "【${ssName}】${date} 任务【${taskName}】机构【${bankName}】报表【${reportId}】")
                .param("ssName", "监管报表").param("date", DATE).param("taskName", TT + " 月报任务").param("bankName", "[11000]北京分行").param("reportId", "R01"))
                .andExpect(jsonPath("$.success").value(true));
        // queryForObject requires exactly one row matching the LIKE pattern and throws on none or
        // several.
        assertEquals("【监管报表】" + DATE + " 任务【" + TT + " 月报任务】机构【[11000]北京分行】报表【R01】",
                jdbc.queryForObject("SELECT MSG_CONTENT FROM jes_message WHERE TO_USER='user1' AND MSG_CONTENT LIKE ?", String.class, "%" + TT + " 月报任务%R01%"));
    }

    /** A report set is made once (its id again is refused), gets a bank's reports, copies them to another bank, and is removed. */
    @Test
    public void reportSetLifecycle() throws Exception {
        // The full id under which the set added below, with lpCode LP10000 and id RS18, is listed
        // and addressed.
        String set = "BEEHIVE_LP10000_RS18";
        mvc.perform(r0108("/reportSet.do")).andExpect(status().isOk()).andExpect(content().string(containsString("id: 'LP10000'")))
                .andExpect(content().string(containsString("{ id: 'M', name: '月报' }")));
        MockHttpServletRequestBuilder add = r0108("/addReportSet.ajax").param("lpCode", "LP10000").param("reportSetId", "RS18")
                .param("reportSetName", "月报集").param("reportFreqence", "M");
        // The same request builder is performed twice: the first creates the set, the second is
        // refused with "报表集已经存在".
        mvc.perform(add).andExpect(jsonPath("$.success").value(true));
        mvc.perform(add).andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.msg").value("报表集已经存在"));
        mvc.perform(r0108("/getReportSets.ajax").param("legalPersonCode", "LP10000"))
                .andExpect(jsonPath("$[?(@.reportSetId=='" + set + "')].instName", hasItems("总行")));
        // Links bank 11000 to report R01 in the set from a JSON array of id/name pairs.
        mvc.perform(post("/addReportSetResByResId1.ajax").param("f", "*.R0108").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"reportSetId\":\"" + set + "\",\"resId1\":\"11000\",\"resName1\":\"北京分行\",\"resId2\":\"R01\",\"resName2\":\"资产简表\"}]"))
                .andExpect(content().string("保存报文集信息成功"));
        mvc.perform(r0108("/getCheckReportsOfInst.ajax").param("reportSetId", set).param("resId1", "11000").param("reportFreqence", "M"))
                .andExpect(jsonPath("$[?(@.REPORT_ID=='R01')].CHECKED", hasItems("Y"))).andExpect(jsonPath("$[?(@.REPORT_ID=='R02')].CHECKED", hasItems("N")));
        // Pairs are written as "id=name"; R01 is copied to 12000, making two bank/report links in
        // the set.
        mvc.perform(r0108("/copyRes2ToRes1.ajax").param("reportSetId", set).param("res1s", "12000=上海分行").param("res2s", "R01=资产简表"))
                .andExpect(content().string("保存报文集信息成功"));
        mvc.perform(r0108("/getCheckInstsOfReport.ajax").param("legalPersonCode", "LP10000").param("reportSetId", set).param("resId2", "R01"))
                .andExpect(jsonPath("$[?(@.CHECKED=='Y')].INST_ID", hasItems("11000", "12000")));
        // Two links: 11000/R01 and 12000/R01.
        mvc.perform(r0108("/getreportSetResByPage.ajax").param("reportSetId", set).param("start", "0").param("limit", "10"))
                .andExpect(jsonPath("$.total").value(2));
        // Removing one link through R0107 answers with the count of rows removed, "1".
        mvc.perform(get("/removeReportSetsRes.ajax").param("f", "*.R0107").param("reportSetId", set).param("resId1", "12000").param("resId2", "R01"))
                .andExpect(content().string("1"));
        // An empty array is answered with the failure message rather than a silent success.
        mvc.perform(post("/addReportSetResByResId1.ajax").param("f", "*.R0108").contentType(MediaType.APPLICATION_JSON).content("[]"))
                .andExpect(content().string("保存报文集信息失败"));
        mvc.perform(r0108("/removeReportSet.ajax").param("reportSetId", set)).andExpect(content().string("删除" + set + "成功"));
        // After the set is removed its links are gone too, so the page total is 0.
        mvc.perform(r0108("/getreportSetResByPage.ajax").param("reportSetId", set).param("start", "0").param("limit", "10"))
                .andExpect(jsonPath("$.total").value(0));
    }

    /** The fetch rate counts the cells changed by hand against the init-formula cells left as filled; the export holds the same. */
    @Test
    public void accessRateCountsHandChangesAgainstFormulaCells() throws Exception {
        // A fixed date, separate from DATE, for the fetch-rate counts.
        String date = "2023-02-28";
        mvc.perform(get("/accessRate.do").param("f", "*.AR0101").param("ssId", "BEEHIVE")).andExpect(status().isOk())
                .andExpect(content().string(containsString("getAccessRateData.ajax"))).andExpect(content().string(containsString("highcharts.js")));
        mvc.perform(get("/getFreqs.ajax").param("f", "*.AR0101").param("ssId", "BEEHIVE"))
                .andExpect(jsonPath("$[0].name").value("全部")).andExpect(jsonPath("$[1].id").value("M"));
        // Before any hand save R01's rate is 100 with no hand-changed cells (SD 0).
        mvc.perform(get("/getAccessRateData.ajax").param("f", "*.AR0101").param("ssId", "BEEHIVE").param("dataDate", date).param("type", "runTime").param("level", "report"))
                .andExpect(jsonPath("$[?(@.ID=='R01')].RATE", hasItems(100))).andExpect(jsonPath("$[?(@.ID=='R01')].SD", hasItems(0)));
        // History is on only for the save below, and the finally sets it back to N for the other
        // tests.
        mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("BEEHIVE_SAVE_DATA_HISTORY", "Y"));
        try {
            mvc.perform(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01").param("dataDate", date)
                    .param("bankId", "11000").contentType(MediaType.APPLICATION_JSON).content("{\"R1#C1\":\"123\",\"R1#C2\":\"7\"}"))
                    .andExpect(jsonPath("$.saveMsg").exists());
        } finally {
            mvc.perform(post("/saveConfig.ajax").param("f", "*.R0114").param("ssId", "BEEHIVE").param("BEEHIVE_SAVE_DATA_HISTORY", "N"));
        }
        // R1#C1 and R1#C2 changed by hand, R2#C1 still filled by its init formula: 1 automatic against 2 by hand.
        mvc.perform(get("/getAccessRateData.ajax").param("f", "*.AR0101").param("ssId", "BEEHIVE").param("dataDate", date).param("type", "runTime").param("level", "report"))
                .andExpect(jsonPath("$[?(@.ID=='R01')].ZD", hasItems(1))).andExpect(jsonPath("$[?(@.ID=='R01')].SD", hasItems(2)))
                .andExpect(jsonPath("$[?(@.ID=='R01')].RATE", hasItems(33.33)));
        // Design time: R01 has 6 cells, 2 of them calc cells, and 2 init cells: rate 50.
        mvc.perform(get("/getAccessRateData.ajax").param("f", "*.AR0101").param("ssId", "BEEHIVE").param("dataDate", date).param("type", "design").param("level", "report"))
                .andExpect(jsonPath("$[?(@.ID=='R01')].CT", hasItems(4))).andExpect(jsonPath("$[?(@.ID=='R01')].RATE", hasItems(50.0)));
        // pielevel is sent empty and collevel names the report level for the exported table.
        byte[] xls = mvc.perform(get("/exportAccessRate.do").param("f", "*.AR0101").param("ssId", "BEEHIVE").param("dataDate", date)
                .param("type", "runTime").param("pielevel", "").param("collevel", "report")).andReturn().getResponse().getContentAsByteArray();
        try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls))) {
            Sheet sheet = book.getSheetAt(0);
            // Row 0 holds the title and row 2 the total row, so R01's row is row 3.
            assertEquals("监管报表自动取数率", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("合计", sheet.getRow(2).getCell(0).getStringCellValue());
            assertThat(sheet.getRow(3).getCell(0).getStringCellValue(), containsString("R01"));
            // The fifth cell of R01's row is read as a number and must equal 2 exactly (delta 0).
            assertEquals(2.0, sheet.getRow(3).getCell(4).getNumericCellValue(), 0.0);
        }
    }
}
