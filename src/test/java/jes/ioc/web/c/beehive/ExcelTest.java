/*
 * Tests Excel import and export, comparison, batch import with its polled progress log, and
 * attachment download, all through the web endpoints. Most tests first call deployAndSave, which
 * deploys a task under its own template id and date and fills bank 10000's R01 with known values.
 * The test then exports a workbook, edits cells in memory, and uploads it again as a file or zip.
 * Results are checked in the returned JSON, in the workbook cells read with POI, in zip entries,
 * or in rd_R01 through jdbc. The zip helpers encode entry names in GBK so that names with Chinese
 * characters survive the round trip.
 */
package jes.ioc.web.c.beehive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Excel in and out: import, export, compare, batch import with its progress log, attachments. */
public class ExcelTest extends WebTestBase {

    /**
     * Charset for zip entry names in both directions; exported names such as the ones ending in
     * #总行.xls depend on it.
     */
    private static final Charset GBK = Charset.forName("GBK");

    /** The batch-import page carries its progress-log window and reaches both zip handlers. */
    @Test
    public void batchImportPageHasItsLogWindow() throws Exception {
        // The page text is matched as plain substrings, so the script and URLs must appear exactly
        // as written.
        String page = text(get("/batchImportExcelPage.do").param("f", "*.R0116").param("ssId", "BEEHIVE"));
        assertTrue(page.contains("var onlineLogWin = function (threadId)"));
        assertTrue(page.contains("refreshOnlineLog.ajax?f=*.R0101.onlineLog&ssId=BEEHIVE"));
        assertTrue(page.contains("batchImportReportZip.do?f=*.R0116&ssId=BEEHIVE"));
        assertTrue(page.contains("compareData.do?f=*.R0116&ssId=BEEHIVE"));
    }

    /** A stored attachment comes back zipped under its own name. */
    @Test
    public void downloadsAStoredAttachment() throws Exception {
        // Stores the bytes of "hello" as an attachment under key EX_FILE.
        jdbc.update("INSERT INTO jes_file_store(SS_ID, FILE_KEY, FILE_NAME, THE_FILE) VALUES ('BEEHIVE', 'EX_FILE', 'note.txt', ?)",
                (Object) "hello".getBytes("UTF-8"));
        // The download is a zip whose entry is named by FILE_NAME, so note.txt is looked up in it.
        Map<String, byte[]> zip = unzip(bytes(get("/downloadFile.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE")
                .param("fileKey", "EX_FILE")));
        assertEquals("hello", new String(zip.get("note.txt"), "UTF-8"));
    }

    /** batchExportReport.do: reports that cannot be exported leave an empty zip instead of a request that never ends. */
    @Test(timeout = 30000)
    public void batchExportEndsWhenWorkersFail() throws Exception {
        // Neither NO1 nor NO2 can be exported. The timeout fails the test if the request never
        // returns, and the zip must come back with no entries.
        byte[] zip = bytes(get("/batchExportReport.do").param("f", "*.R0103").param("ssId", "BEEHIVE")
                .param("reportIds", "NO1", "NO2").param("dataDates", "2024-01-31").param("bankIds", "10000"));
        assertEquals(0, unzip(zip).size());
    }

    /** exportReport.do fills the caliber's Excel template with the saved values (R01: rows 4-6, columns B-C). */
    @Test
    public void exportsSavedValuesIntoTheTemplate() throws Exception {
        deployAndSave("EX_EXPORT", "2033-01-31");
        MvcResult result = mvc.perform(get("/exportReport.do").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("dataDate", "2033-01-31").param("bankId", "10000")).andReturn();
        // The download file name is report#date#bank.xls, URL-encoded in the Content-Disposition
        // header.
        assertTrue(result.getResponse().getHeader("Content-Disposition").contains(URLEncoder.encode("R01#2033-01-31#10000.xls", "UTF-8")));
        Sheet sheet = workbook(result.getResponse().getContentAsByteArray()).getSheet("R01");
        // Values in B4:C6 read row by row. R2's C2 was never saved and comes back as 0.0.
        assertEquals("[100.0, 7.0, 50.5, 0.0, 150.5, 7.0]", values(sheet).toString());
        // The exportType value sheet is refused with a script alert in the response body.
        assertTrue(text(get("/export3Report.do").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "[\"R01\"]")
                .param("dataDate", "2033-01-31").param("bankId", "[\"10000\"]").param("exportType", "sheet")).contains("alert('导出方式不存在');"));
    }

    /** An exported workbook changed in one cell is previewed with that cell and the totals it moves, saved only by saveExcelReportData.ajax. */
    @Test
    public void importPreviewsTheChangedCellsThenSaves() throws Exception {
        deployAndSave("EX_IMPORT", "2033-02-28");
        Workbook workbook = export("R01", "2033-02-28", "10000");
        // Row 3, cell 1 is B4, which holds R1/C1. Changing 100 to 120 moves the total R3 from
        // 150.5 to 120+50.5=170.5, so the preview lists both cells.
        workbook.getSheetAt(0).getRow(3).getCell(1).setCellValue(120);
        JsonNode answer = upload("/importReport.do", "*.R0103", "R01#2033-02-28#10000.xls", xls(workbook), "reportId", "R01",
                "dataDate", "2033-02-28", "bankId", "10000");
        assertEquals("[{\"name\":\"1.现金.期末余额\",\"oldValue\":\"100.00\",\"value\":\"120.00\"},"
                + "{\"name\":\"3.合计.期末余额\",\"oldValue\":\"150.50\",\"value\":\"170.50\"}]", answer.at("/result/modifyList").toString());
        // The import only previews: R1/C1 is still 100.00 until the save call below.
        assertEquals("100.00", cell("2033-02-28", "10000", "R1", "C1"));
        String saved = text(post("/saveExcelReportData.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("dataDate", "2033-02-28").param("bankId", "10000").contentType(MediaType.APPLICATION_JSON)
                .content(answer.at("/result/datas").toString()));
        // The save answer carries the recalculated total 170.50 in its reportDatas text.
        assertTrue(saved, new ObjectMapper().readTree(saved).get("reportDatas").asText().contains("\"R3#C1\":\"170.50\""));
        assertEquals("120.00", cell("2033-02-28", "10000", "R1", "C1"));
        // Posting the same data again is rejected with the no-change exception.
        assertEquals("{\"exception\":\"数据无变化，无需保存!\"}", text(post("/saveExcelReportData.ajax").param("f", "*.R0103")
                .param("ssId", "BEEHIVE").param("reportId", "R01").param("dataDate", "2033-02-28").param("bankId", "10000")
                .contentType(MediaType.APPLICATION_JSON).content(answer.at("/result/datas").toString())));
        String preview = text(get("/importPreview.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("dataDate", "2033-02-28").param("bankId", "10000"));
        // After saving, the preview page shows 120.00 and 170.50 as old values.
        assertTrue(preview, preview.contains("ov='120.00'") && preview.contains("ov='170.50'"));
    }

    /** A file named for another date, bank or report, a report past INPUT and a date before the caliber are refused. */
    @Test
    public void importRefusesMismatchesStatusAndMissingCaliber() throws Exception {
        deployAndSave("EX_IMPORT_NO", "2033-03-31");
        byte[] file = xls(export("R01", "2033-03-31", "10000"));
        // The same file is uploaded under different names. Date, bank and report are checked
        // against the file name, and each mismatch has its own message.
        assertEquals("导入报表的数据日期错误!", importR01("R01#2033-02-28#10000.xls", file, "2033-03-31", "10000"));
        assertEquals("导入报表的机构错误!", importR01("R01#2033-03-31#11000.xls", file, "2033-03-31", "10000"));
        assertEquals("导入报表编号错误!", importR01("R02#2033-03-31#10000.xls", file, "2033-03-31", "10000"));
        // 2019-12-31 precedes caliber R01_2020, and the import only reports a general failure.
        assertEquals("导入报表失败!", importR01("R01#2019-12-31#10000.xls", file, "2019-12-31", "10000"));
        // Submitting moves bank 10000's R01 past INPUT, so a name that matches everything is still
        // refused.
        submit("EX_IMPORT_NO", "2033-03-31", "10000");
        assertEquals("只有报表状态为填报时才能导入!", importR01("R01#2033-03-31#10000.xls", file, "2033-03-31", "10000"));
    }

    /** Each naming form (report#date#bank, report#date with a sheet per bank, bank#date with a sheet per report) imports back. */
    @Test
    public void import3ReportTakesEachNamingForm() throws Exception {
        deployAndSave("EX_IMPORT3", "2033-04-30");
        String[] forms = { "both", "report", "inst" };
        for (int i = 0; i < forms.length; i++) {
            Map<String, byte[]> zip = unzip(bytes(get("/export3Report.do").param("f", "*.R0103").param("ssId", "BEEHIVE")
                    .param("taskTemplateId", "EX_IMPORT3").param("reportId", "[\"R01\",\"R02\"]").param("dataDate", "2033-04-30")
                    .param("bankId", "[\"10000\",\"11000\"]").param("exportType", forms[i])));
            // both gives one file per report and bank pair, 2×2=4. The other two forms put one
            // dimension into sheets, leaving 2 files.
            assertEquals(i == 0 ? 4 : 2, zip.size());
            for (Map.Entry<String, byte[]> entry : zip.entrySet()) {
                Workbook workbook = workbook(entry.getValue());
                for (int sheet = 0; sheet < workbook.getNumberOfSheets(); sheet++) {
                    // The zip entry name and the sheet name are joined so that R01 and 10000 are
                    // found whichever of the two carries them.
                    String names = entry.getKey() + "#" + workbook.getSheetName(sheet);
                    if (names.contains("R01") && names.contains("10000")) {
                        // Each round writes a different value (101, 102, 103), so the upload
                        // always contains a real change and the round is not refused as unchanged.
                        workbook.getSheetAt(sheet).getRow(3).getCell(1).setCellValue(101 + i);
                    }
                }
                entry.setValue(xls(workbook));
            }
            JsonNode answer = upload("/import3Report.do", "*.R0103", "a.zip", zip(zip), "dataDate", "2033-04-30",
                    "taskTemplateId", "EX_IMPORT3", "exportType", forms[i]);
            // Counts the no-change messages in msg by splitting on that text. split drops a
            // trailing empty piece, so three pieces means two or three occurrences.
            assertEquals(3, answer.get("msg").asText().split("数据无变化，无需保存!").length);
            assertEquals((101 + i) + ".00", cell("2033-04-30", "10000", "R1", "C1"));
        }
        // The entry is named for 2033-03-31 while the task date is 2033-04-30, and the message is
        // expected to end by refusing the wrong date.
        assertTrue(upload("/import3Report.do", "*.R0103", "a.zip", zip(Collections.singletonMap("R01#2033-03-31#10000.xls", xls(export("R01",
                "2033-04-30", "10000")))), "dataDate", "2033-04-30", "taskTemplateId", "EX_IMPORT3").get("msg").asText()
                .endsWith("的日期不是当前任务的日期，不能导入!"));
        // An empty zip gives the whole JSON answer with success false and a null result.
        assertEquals("{\"success\":false,\"msg\":\"zip中没有符合导入条件的文件！\",\"result\":null}", upload("/import3Report.do", "*.R0103",
                "a.zip", zip(Collections.<String, byte[]> emptyMap()), "dataDate", "2033-04-30", "taskTemplateId", "EX_IMPORT3").toString());
    }

    /** batchExportReport.do zips every report asked for, in the folder the type names; one report is one .xls. */
    @Test(timeout = 60000)
    public void batchExportZipsEveryReport() throws Exception {
        deployAndSave("EX_BATCH_EXPORT", "2033-05-31");
        // dataDates asks for 2033-05-15, yet the entries are named for 2033-05-31. With type bank,
        // each report sits in a folder named by the bank id.
        Map<String, byte[]> zip = unzip(bytes(get("/batchExportReport.do").param("f", "*.R0103").param("ssId", "BEEHIVE")
                .param("reportIds", "R01", "R02").param("dataDates", "2033-05-15").param("bankIds", "10000").param("type", "bank")));
        assertEquals("[10000/R01#2033-05-31#10000#总行.xls, 10000/R02#2033-05-31#10000#总行.xls]", new TreeSet<String>(zip.keySet()).toString());
        assertEquals("[100.0, 7.0, 50.5, 0.0, 150.5, 7.0]", values(workbook(zip.get("10000/R01#2033-05-31#10000#总行.xls")).getSheetAt(0)).toString());
        // A single report with no type comes back as one .xls instead of a zip, named with the
        // date as requested.
        MvcResult one = mvc.perform(get("/batchExportReport.do").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportIds", "R01")
                .param("dataDates", "2033-05-15").param("bankIds", "10000")).andReturn();
        assertTrue(one.getResponse().getHeader("Content-Disposition").contains(URLEncoder.encode("R01#2033-05-15#10000.xls", "UTF-8")));
        // Row 5, cell 1 is B6, the R3 total of 150.5.
        assertEquals(150.5, workbook(one.getResponse().getContentAsByteArray()).getSheetAt(0).getRow(5).getCell(1).getNumericCellValue(), 0);
    }

    /** The data-trace workbooks: the report over the bank and its children, one cell's child banks, one cell's trace queries. */
    @Test
    public void exportsDataTraceSheets() throws Exception {
        deployAndSave("EX_TRACE", "2033-06-30");
        // Gives child bank 11000 an R1 value of 60, so the trace has a nonzero child column.
        save("2033-06-30", "11000", "{\"R1#C1\":\"60\"}");
        Sheet report = workbook(bytes(get("/exportReportDataTraceDatas.do").param("f", "*.R0103").param("ssId", "BEEHIVE")
                .param("taskTemplateId", "EX_TRACE").param("reportId", "R01").param("dataDate", "2033-06-30").param("bankId", "10000"))).getSheet("10000总行");
        // Row 0 holds the bank headers: the bank itself first, then its two children.
        assertEquals("[[10000]总行, [11000]北京分行, [12000]上海分行]", texts(report.getRow(0)).toString());
        assertEquals("[[1.现金]期末余额, 100.0, 60.0, 0.0]", texts(report.getRow(1)).toString());
        // Row 5 is R3. Only bank 10000 has a total saved; bank 11000 saved just R1 and shows 0.0.
        assertEquals("[[3.合计]期末余额, 150.5, 0.0, 0.0]", texts(report.getRow(5)).toString());
        Sheet cell = workbook(bytes(get("/exportCellDataTraceDatas.do").param("f", "*.R0103").param("ssId", "BEEHIVE")
                .param("taskTemplateId", "EX_TRACE").param("reportId", "R01").param("dataDate", "2033-06-30").param("bankId", "10000")
                .param("rowId", "R1").param("colId", "C1"))).getSheet("10000总行");
        // The cell trace lists child banks by row, and row 2 is bank 11000 with its value 60.00.
        assertEquals("[下级机构(1.现金[期末余额]), 值, 初始值, 上期, 上年末]", texts(cell.getRow(0)).toString());
        assertEquals("[[11000]北京分行, 60.00, 0, 0, 0]", texts(cell.getRow(2)).toString());
        // Adds a trace formula on R01/R2/C2 whose content holds two semicolon-separated queries.
        // The doubled single quotes are SQL escapes inside the literal.
        jdbc.update("INSERT INTO beehive_formula(CALIBER_ID, ROW_ID, COL_ID, CALC_TYPE, GROUP_ID, NEED_MEMO, SYSTEM_FLAG, ENABLED, CONTENT) VALUES "
                + "('R01_2020', 'R2', 'C2', 'trace', '1', 'N', 'N', 'Y', '\"SELECT KM, KMYE FROM data_km_data WHERE BANK_ID=$bank AND KM=''1001'';"
                + "SELECT KM, JFFSE FROM data_km_data WHERE BANK_ID=$bank AND DATA_DATE=''2024-01-31'' ORDER BY KM\"')");
        try {
            // Refreshes the cache so the new formula is used; the finally block refreshes again
            // after deleting it.
            mvc.perform(get("/beehiveRefreshCache.html"));
            Workbook detail = workbook(bytes(get("/exportDetailDataTrace.do").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01")
                    .param("dataDate", "2033-06-30").param("bankId", "10000").param("rowId", "R2").param("colId", "C2")));
            // The first query's result becomes sheet 0, with its headers in row 0 and the first
            // data row in row 1.
            assertEquals("[KM, KMYE]/[1001, 1700.500000]", texts(detail.getSheetAt(0).getRow(0)) + "/" + texts(detail.getSheetAt(0).getRow(1)));
            assertEquals("2.存放同业.本期借方发生额【2】", detail.getSheetName(1));
            // The second query gets its own sheet, and its data row is expected at row 2 of that
            // sheet.
            assertEquals("[1011, 120.000000]", texts(detail.getSheetAt(1).getRow(2)).toString());
        } finally {
            jdbc.update("DELETE FROM beehive_formula WHERE CALC_TYPE='trace' AND CALIBER_ID='R01_2020'");
            mvc.perform(get("/beehiveRefreshCache.html"));
        }
    }

    /** A batch-import zip saves the entries that changed, and logs and skips a bad name, a date with no caliber and a report past INPUT. */
    @Test
    public void batchImportSavesChangedEntriesAndSkipsTheRest() throws Exception {
        deployAndSave("EX_BATCH_IMPORT", "2033-07-31");
        // Submits bank 12000, so its entry below hits a report that is no longer in input status.
        submit("EX_BATCH_IMPORT", "2033-07-31", "12000");
        Workbook changed = export("R01", "2033-07-31", "10000");
        changed.getSheetAt(0).getRow(3).getCell(1).setCellValue(130);
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        // Entries are put in a LinkedHashMap so the zip, and therefore the log, keeps this order.
        // Empty contents are enough for entries rejected by name or date.
        entries.put("bad.xls", new byte[0]);
        entries.put("R01#2019-12-31#10000.xls", new byte[0]);
        entries.put("R01#2033-07-31#12000.xls", xls(changed));
        entries.put("R01#2033-07-31#10000.xls", xls(changed));
        entries.put("R01#2033-07-31#11000.xls", xls(export("R01", "2033-07-31", "11000")));
        // The upload answers at once. msg carries the thread id used to poll the log.
        JsonNode answer = upload("/batchImportReportZip.do", "*.R0116", "a.zip", zip(entries));
        assertTrue(answer.get("success").asBoolean());
        String log = text(get("/refreshOnlineLog.ajax").param("f", "*.R0101.onlineLog").param("ssId", "BEEHIVE")
                .param("threadId", answer.get("msg").asText()).param("winType", "auto").param("logTime", ""));
        // The log must hold each entry's outcome in zip order; .* lets other lines fall between
        // them.
        assertTrue(log, log.matches(".*bad.xls的名称不符合规范.*R01机构：10000数据日期：2019-12-31的口径不存在.*"
                + "R01机构：12000数据日期：2033-07-31的状态不是初始化并且不是填报状态.*R01机构：10000数据日期：2033-07-31导入成功.*"
                + "R01机构：11000数据日期：2033-07-31数据无变化.*"));
        assertEquals("130.00", cell("2033-07-31", "10000", "R1", "C1"));
        // The refused 12000 entry left no row in rd_R01.
        assertEquals(0, jdbc.queryForList("select C1 from rd_R01 where DDATE='2033-07-31' and BANKID='12000'").size());
    }

    /** compareData.do returns each workbook with the system's values and a sheet marking, as "excel|system", the cells beyond tolerance. */
    @Test
    public void compareMarksTheCellsBeyondTolerance() throws Exception {
        deployAndSave("EX_COMPARE", "2033-08-31");
        Workbook changed = export("R01", "2033-08-31", "10000");
        // B4 becomes 100.01, 0.01 above the saved 100, and C5 (R2/C2, saved empty) becomes 3.
        changed.getSheetAt(0).getRow(3).getCell(1).setCellValue(100.01);
        changed.getSheetAt(0).getRow(4).getCell(2).setCellValue(3);
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("R01#2033-08-31#10000.xls", xls(changed));
        // A date written without its leading zero is reported in the error text file instead of
        // being compared.
        entries.put("R01#2033-8-31#10000.xls", new byte[0]);
        for (String tolerance : new String[] { "0", "0.5" }) {
            Map<String, byte[]> zip = unzip(bytes(multipart("/compareData.do").file(new MockMultipartFile("file", "a.zip", null, zip(entries)))
                    .param("f", "*.R0116").param("ssId", "BEEHIVE").param("tolerance", tolerance)));
            Workbook compared = workbook(zip.get("R01#2033-08-31#10000.xls"));
            assertEquals("EXCEL导入数据, 系统中原数据, 对比结果数据", compared.getSheetName(0) + ", " + compared.getSheetName(1) + ", " + compared.getSheetName(2));
            // Sheet 1 holds the system's values, so B6 is the saved total 150.5.
            assertEquals(150.5, compared.getSheetAt(1).getRow(5).getCell(1).getNumericCellValue(), 0);
            List<String> marked = new ArrayList<String>();
            for (org.apache.poi.ss.usermodel.Row row : compared.getSheetAt(2)) {
                for (org.apache.poi.ss.usermodel.Cell c : row) {
                    // Marked cells are text of the form excel|system; all other cells are skipped.
                    if (c.getCellTypeEnum() == CellType.STRING && c.getStringCellValue().contains("|")) {
                        marked.add(c.getAddress() + "=" + c.getStringCellValue());
                    }
                }
            }
            // With tolerance 0 both changes are marked. With 0.5 the 0.01 change to B4 falls
            // inside it, and only C5 (3 against 0) remains.
            assertEquals("0".equals(tolerance) ? "[B4=100.01|100.00, C5=3.00|0]" : "[C5=3.00|0]", marked.toString());
            // The error listing is decoded with the platform default charset.
            assertTrue(new String(zip.get("出错的报表.txt"), Charset.defaultCharset()).contains("数据日期：2033-8-31的格式不正确"));
        }
    }

    /** The batch import's log, polled in full and then from the last line's time on. */
    @Test
    public void pollsTheBatchImportLog() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("bad-name.xls", new byte[0]);
        // A zip holding a single misnamed entry; msg is the log's thread id.
        String logId = upload("/batchImportReportZip.do", "*.R0116", "a.zip", zip(entries)).get("msg").asText();
        JsonNode log = new ObjectMapper().readTree(text(get("/refreshOnlineLog.ajax").param("f", "*.R0101.onlineLog")
                .param("ssId", "BEEHIVE").param("threadId", logId).param("winType", "auto").param("logTime", "")));
        String html = log.get("html").asText();
        // The auto request returns the whole log. The text starts with the first ten characters of
        // the returned logTime, and contains the start line, the naming error and the end line.
        assertTrue(html, html.startsWith(log.get("logTime").asText().substring(0, 10)) && html.contains("开始批量导入Excel文件")
                && html.contains("bad-name.xls的名称不符合规范") && html.contains("结束批量导入Excel文件<br/>"));
        // Polling from the returned logTime gets no new lines and the same logTime back.
        JsonNode later = new ObjectMapper().readTree(text(get("/refreshOnlineLog.ajax").param("f", "*.R0101.onlineLog")
                .param("ssId", "BEEHIVE").param("threadId", logId).param("winType", "poll").param("logTime", log.get("logTime").asText())));
        assertEquals("", later.get("html").asText());
        assertEquals(log.get("logTime"), later.get("logTime"));
    }

    // ---- helpers ----

    /** Deploys ttId for dataDate and saves R01 of bank 10000: R1 = 100 | 7, R2 = 50.5 | (empty), R3 = 150.5 | 7. */
    private void deployAndSave(String ttId, String dataDate) throws Exception {
        deployTask(ttId, dataDate);
        save(dataDate, "10000", "{\"R1#C1\":\"100\",\"R1#C2\":\"7\",\"R2#C1\":\"50.5\",\"R3#C1\":\"150.5\",\"R3#C2\":\"7\"}");
    }

    /**
     * Saves JSON cell values into R01 for one bank. A saveMsg in the answer is taken as success.
     */
    private void save(String dataDate, String bankId, String json) throws Exception {
        String answer = text(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01")
                .param("dataDate", dataDate).param("bankId", bankId).contentType(MediaType.APPLICATION_JSON).content(json));
        assertTrue(answer, answer.contains("saveMsg"));
    }

    /**
     * Submits one R01 with review and both audits requested. The answer must contain the success
     * text.
     */
    private void submit(String ttId, String dataDate, String bankId) throws Exception {
        String submitted = text(post("/submit.ajax").param("f", "*.R0103").param("needReview", "Y").param("needAuditSelf", "Y")
                .param("needAuditSup", "Y").contentType(MediaType.APPLICATION_JSON).content("[{\"ssId\":\"BEEHIVE\",\"taskTemplateId\":\""
                        + ttId + "\",\"reportId\":\"R01\",\"bankId\":\"" + bankId + "\",\"dataDate\":\"" + dataDate + "\"}]"));
        assertTrue(submitted, submitted.contains("本次提交成功"));
    }

    /** The cells of a sheet row as text, numbers as doubles. */
    private static List<String> texts(org.apache.poi.ss.usermodel.Row row) {
        // Iterating a POI row skips cells that were never created, so the list can be shorter than
        // the row's width.
        List<String> texts = new ArrayList<String>();
        for (org.apache.poi.ss.usermodel.Cell c : row) {
            texts.add(c.toString());
        }
        return texts;
    }

    /**
     * Imports a file as R01 and returns only the msg text.
     */
    private String importR01(String fileName, byte[] file, String dataDate, String bankId) throws Exception {
        return upload("/importReport.do", "*.R0103", fileName, file, "reportId", "R01", "dataDate", dataDate, "bankId", bankId)
                .get("msg").asText();
    }

    /** The stored text of one R01 cell. */
    private String cell(String dataDate, String bankId, String rowId, String colId) {
        // colId is placed into the SQL text because a column name cannot be bound as a parameter.
        return jdbc.queryForObject("select " + colId + " from rd_R01 where DDATE=? and BANKID=? and RID=?", String.class, dataDate,
                bankId, rowId);
    }

    /**
     * Downloads a report's export and parses it as a workbook.
     */
    private Workbook export(String reportId, String dataDate, String bankId) throws Exception {
        return workbook(bytes(get("/exportReport.do").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", reportId)
                .param("dataDate", dataDate).param("bankId", bankId)));
    }

    /** The numbers of R01's data cells (B4:C6), row by row. */
    private static List<Double> values(Sheet sheet) {
        // Rows 3–5 and columns 1–2 are B4:C6, R01's three rows by two columns. A missing row or
        // cell there throws a NullPointerException.
        List<Double> values = new ArrayList<Double>();
        for (int row = 3; row <= 5; row++) {
            for (int col = 1; col <= 2; col++) {
                values.add(sheet.getRow(row).getCell(col).getNumericCellValue());
            }
        }
        return values;
    }

    /**
     * WorkbookFactory finds the format from the bytes.
     */
    private static Workbook workbook(byte[] content) throws Exception {
        return WorkbookFactory.create(new ByteArrayInputStream(content));
    }

    private static byte[] xls(Workbook workbook) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return out.toByteArray();
    }

    private String text(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    private byte[] bytes(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsByteArray();
    }

    /**
     * params are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException at the
     * last index. The response is parsed as JSON, so a non-JSON answer fails here.
     */
    private JsonNode upload(String url, String f, String fileName, byte[] content, String... params) throws Exception {
        MockHttpServletRequestBuilder request = multipart(url).file(new MockMultipartFile("file", fileName, null, content))
                .param("f", f).param("ssId", "BEEHIVE");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return new ObjectMapper().readTree(text(request));
    }

    private static Map<String, byte[]> unzip(byte[] zip) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        // Entry names are decoded as GBK, matching how the zip helper below writes them.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), GBK)) {
            // Entries are read in zip order into a LinkedHashMap; a repeated name keeps only the
            // last content.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                entries.put(entry.getName(), out.toByteArray());
            }
        }
        return entries;
    }

    /**
     * Builds a zip in entry order, naming entries in GBK. An empty map still closes into a valid,
     * empty zip.
     */
    private static byte[] zip(Map<String, byte[]> entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out, GBK)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        return out.toByteArray();
    }
}
