package jes.ioc.web.c.beehive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Excel in and out: import, export, compare, batch import with its progress log, attachments. */
public class ExcelTest extends WebTestBase {

    private static final Charset GBK = Charset.forName("GBK");

    /** J13: the batch-import page carries its progress-log window and reaches both zip handlers. */
    @Test
    public void batchImportPageHasItsLogWindow() throws Exception {
        String page = text(get("/batchImportExcelPage.do").param("f", "*.R0116").param("ssId", "BEEHIVE"));
        assertTrue(page.contains("var onlineLogWin = function (threadId)"));
        assertTrue(page.contains("refreshOnlineLog.ajax?f=*.R0101.onlineLog&ssId=BEEHIVE"));
        assertTrue(page.contains("batchImportReportZip.do?f=*.R0116&ssId=BEEHIVE"));
        assertTrue(page.contains("compareData.do?f=*.R0116&ssId=BEEHIVE"));
    }

    /** J40: a stored attachment comes back zipped under its own name. */
    @Test
    public void downloadsAStoredAttachment() throws Exception {
        jdbc.update("INSERT INTO jes_file_store(SS_ID, FILE_KEY, FILE_NAME, THE_FILE) VALUES ('BEEHIVE', 'EX_FILE', 'note.txt', ?)",
                (Object) "hello".getBytes("UTF-8"));
        Map<String, byte[]> zip = unzip(bytes(get("/downloadFile.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE")
                .param("fileKey", "EX_FILE")));
        assertEquals("hello", new String(zip.get("note.txt"), "UTF-8"));
    }

    /** batchExportReport.do: reports that cannot be exported leave an empty zip instead of a request that never ends. */
    @Test(timeout = 30000)
    public void batchExportEndsWhenWorkersFail() throws Exception {
        byte[] zip = bytes(get("/batchExportReport.do").param("f", "*.R0103").param("ssId", "BEEHIVE")
                .param("reportIds", "NO1", "NO2").param("dataDates", "2024-01-31").param("bankIds", "10000"));
        assertEquals(0, unzip(zip).size());
    }

    /** J58: the batch import's log, polled in full and then from the last line's time on. */
    @Test
    public void pollsTheBatchImportLog() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("bad-name.xls", new byte[0]);
        String logId = upload("/batchImportReportZip.do", "*.R0116", "a.zip", zip(entries)).get("msg").asText();
        JsonNode log = new ObjectMapper().readTree(text(get("/refreshOnlineLog.ajax").param("f", "*.R0101.onlineLog")
                .param("ssId", "BEEHIVE").param("threadId", logId).param("winType", "auto").param("logTime", "")));
        String html = log.get("html").asText();
        assertTrue(html, html.startsWith(log.get("logTime").asText().substring(0, 10)) && html.contains("开始批量导入Excel文件")
                && html.contains("bad-name.xls的名称不符合规范") && html.contains("结束批量导入Excel文件<br/>"));
        JsonNode later = new ObjectMapper().readTree(text(get("/refreshOnlineLog.ajax").param("f", "*.R0101.onlineLog")
                .param("ssId", "BEEHIVE").param("threadId", logId).param("winType", "poll").param("logTime", log.get("logTime").asText())));
        assertEquals("", later.get("html").asText());
        assertEquals(log.get("logTime"), later.get("logTime"));
    }

    // ---- helpers ----

    private String text(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    private byte[] bytes(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn().getResponse().getContentAsByteArray();
    }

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
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), GBK)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                entries.put(entry.getName(), out.toByteArray());
            }
        }
        return entries;
    }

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
