/*
 * Exercises quick Word report templates through MockMvc: templates built in memory with POI are
 * uploaded, listed, replaced, downloaded and deleted. The tests also check ${...} formulas against
 * saved R01 values and a data_km_data row, and generate reports, alone or zipped. The docx helper
 * makes template files, and upload stores one with isInsert=true and asserts success. Tests that
 * generate reports first save a cell through saveReportData, which is what v("R1","C1") reads. The
 * last test calls Poi4WordUtil.replaceInPara4Each directly, without the web layer.
 */
package jes.ioc.web.c.beehive;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipInputStream;

import jes.beehive.tools.Poi4WordUtil;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/** Quick Word reports: templates kept, checked and filled with the formula engine's values over R01. */
public class QuickWordReportTest extends WebTestBase {

    /**
     * Every save, check and generate request in this class uses this date, so the formulas find
     * the value saved for it.
     */
    private static final String DATE = "2024-10-31";

    /** A .docx of one paragraph per text. */
    private static byte[] docx(String... texts) throws Exception {
        // try-with-resources closes both objects; write must run before toByteArray, or the bytes
        // would be empty.
        try (XWPFDocument document = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (String text : texts) {
                // Each text goes into a single run, so every placeholder lies whole in one run.
                document.createParagraph().createRun().setText(text);
            }
            document.write(out);
            return out.toByteArray();
        }
    }

    /**
     * The multipart field must be named template_file. The file name templateId + ".docx" is what
     * the listing shows as templateName.
     */
    private void upload(String templateId, byte[] file) throws Exception {
        mvc.perform(multipart("/saveWordTmplate.do").file(new MockMultipartFile("template_file", templateId + ".docx", "application/octet-stream", file))
                .param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateId", templateId).param("baseReport", "R01").param("isInsert", "true"))
                .andExpect(content().string(containsString("\"success\":true")));
    }

    /** A template is stored once (its id again is refused), listed, downloaded, given a new file and deleted. */
    @Test
    public void templateLifecycle() throws Exception {
        // The page must offer the monthly frequency M, the sqlValue formula function and the
        // downloadFrame used for downloads.
        mvc.perform(get("/quickWordReportPage.do").param("f", "*.R0115").param("ssId", "BEEHIVE")).andExpect(status().isOk())
                .andExpect(content().string(containsString("{ id: 'M', name: '月报' }"))).andExpect(content().string(containsString("\"name\":\"sqlValue\"")))
                .andExpect(content().string(containsString("downloadFrame")));
        upload("W1", docx("第一版"));
        // The same templateId with isInsert=true is refused with this exact JSON, whose message
        // says the template already exists.
        mvc.perform(multipart("/saveWordTmplate.do").file(new MockMultipartFile("template_file", "W1.docx", "application/octet-stream", docx("x")))
                .param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateId", "W1").param("isInsert", "true"))
                .andExpect(content().string("{\"success\":false,\"msg\":\"该word模板已经存在\",\"result\":null}"));
        // A JSONPath filter yields a list, so hasItems is used. reportName is R01's name from the
        // seed data.
        mvc.perform(get("/getWordTmplates.ajax").param("f", "*.R0115").param("ssId", "BEEHIVE"))
                .andExpect(jsonPath("$[?(@.templateId=='W1')].templateName", hasItems("W1.docx")))
                .andExpect(jsonPath("$[?(@.templateId=='W1')].reportName", hasItems("资产简表")));
        // Replaces the stored file; the download below must then show the second version's
        // paragraph.
        mvc.perform(multipart("/updateWordTmplateWithBLOBs.do").file(new MockMultipartFile("template_file", "W1.docx", "application/octet-stream", docx("第二版")))
                .param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateId", "W1").param("baseReport", "R01"))
                .andExpect(content().string(containsString("该word模板修改成功")));
        // With a single templateId the download is the .docx itself, named in Content-Disposition.
        byte[] file = mvc.perform(get("/downloadWordFile.ajax").param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateIds", "W1"))
                .andExpect(content().contentTypeCompatibleWith("application/msword"))
                .andExpect(header().string("Content-Disposition", containsString("W1.docx"))).andReturn().getResponse().getContentAsByteArray();
        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(file))) {
            assertEquals("第二版", document.getParagraphs().get(0).getText());
        }
        // Delete answers in plain text rather than JSON.
        mvc.perform(post("/deleteWordTmplate.ajax").param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateId", "W1"))
                .andExpect(content().string("该word模板删除成功"));
        // After the delete, formulaCheck on W1 reports that the template no longer exists, so the
        // template is looked up before any formula is evaluated.
        mvc.perform(post("/formulaCheck.ajax").param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateId", "W1")
                .param("formulaDesc", "1+1").param("instId", "11000").param("dataDate", DATE))
                .andExpect(jsonPath("$.msg").value("该word模板已经不存在"));
    }

    /** The check reports the formula with an unknown function and computes one, kmdf reading the credit amount; a generated report holds the saved value of the cell its formula names, in a zip of every report for two templates. */
    @Test
    public void formulasAreCheckedAndFilledWithSavedValues() throws Exception {
        // Saves R1#C1 = 345.6 for bank 11000 on DATE; the body keys are row#column.
        mvc.perform(post("/saveReportData.ajax").param("f", "*.R0103").param("ssId", "BEEHIVE").param("reportId", "R01").param("dataDate", DATE)
                .param("bankId", "11000").contentType(MediaType.APPLICATION_JSON).content("{\"R1#C1\":\"345.6\"}"));
        // One paragraph has a valid formula and the other calls an unknown function.
        upload("W2", docx("现金：${v(\"R1\",\"C1\")}", "错误：${noSuchFunction(1)}"));
        // Only the failing formula is reported: the message list has length 1 and holds the
        // formula text without ${ }.
        mvc.perform(post("/checkQuickWordFormulas.ajax").param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateIds", "W2")
                .param("instId", "11000").param("dataDate", DATE))
                .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.message.length()").value(1))
                .andExpect(jsonPath("$.message[0].formula").value("noSuchFunction(1)"));
        // 345.6 * 2 gives 691.2, and that number appears in msg.
        mvc.perform(post("/formulaCheck.ajax").param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateId", "W2")
                .param("formulaDesc", "v(\"R1\",\"C1\")*2").param("instId", "11000").param("dataDate", DATE))
                .andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.msg", containsString("691.2")));
        jdbc.update("INSERT INTO data_km_data(BANK_ID, DATA_DATE, CURR_ID, KM, DFFSE, DC) VALUES ('11000', ?, 'RMB', '2201', 75, 5)", DATE);
        // kmdf with subject 2201, date, bank and currency answers with the inserted DFFSE of 75,
        // written with six decimals.
        mvc.perform(post("/formulaCheck.ajax").param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateId", "W2")
                .param("formulaDesc", "kmdf(\"2201\",\"" + DATE + "\",\"11000\",\"RMB\")").param("instId", "11000").param("dataDate", DATE))
                .andExpect(jsonPath("$.msg").value("75.000000"));
        // With one template, the response is a single .docx rather than a zip.
        byte[] report = mvc.perform(get("/generateQuickWordReport.do").param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateIds", "W2")
                .param("instId", "11000").param("dataDate", DATE)).andReturn().getResponse().getContentAsByteArray();
        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(report))) {
            // The first paragraph's formula has been replaced by the saved 345.6.
            XWPFParagraph cash = document.getParagraphs().get(0);
            assertThat(cash.getText(), containsString("345.6"));
        }
        upload("W3", docx("${v(\"R1\",\"C1\")*2}"));
        // With two templateIds the response is a zip, and its entries come in the order the ids
        // were given.
        byte[] zip = mvc.perform(get("/generateQuickWordReport.do").param("f", "*.R0115").param("ssId", "BEEHIVE").param("templateIds", "W2", "W3")
                .param("instId", "11000").param("dataDate", DATE)).andReturn().getResponse().getContentAsByteArray();
        try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
            assertEquals("W2.docx", entries.getNextEntry().getName());
            assertEquals("W3.docx", entries.getNextEntry().getName());
            // XWPFDocument reads only the current entry of the stream, which is W3; its formula
            // doubles the cell: 345.6 * 2 = 691.2.
            assertThat(new XWPFDocument(entries).getParagraphs().get(0).getText(), containsString("691.2"));
        }
    }

    /** An each block after other text is repeated once per row of its list, the text before the mark kept. */
    @Test
    public void eachBlockAfterTextIsRepeatedPerRow() throws Exception {
        try (XWPFDocument document = new XWPFDocument()) {
            // The text before the $[ mark must survive, and ${name} inside the block is filled
            // from each row.
            document.createParagraph().createRun().setText("明细：$[${name}]");
            // The third argument is a list holding one list of two row maps, one map per
            // repetition.
            Poi4WordUtil.replaceInPara4Each(document, null, Arrays.asList(Arrays.<Map<String, Object>>asList(
                    Collections.<String, Object>singletonMap("name", "甲"), Collections.<String, Object>singletonMap("name", "乙"))));
            // Each row becomes its own paragraph in row order, and both copies keep the text
            // before the mark.
            assertEquals(Arrays.asList("明细：甲", "明细：乙"), Arrays.asList(document.getParagraphs().get(0).getText(), document.getParagraphs().get(1).getText()));
        }
    }
}
