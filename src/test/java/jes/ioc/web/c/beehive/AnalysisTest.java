/*
 * Drives the analysis-model endpoints through MockMvc, with the mvc and jdbc fields of
 * WebTestBase, against the test database. Every request carries the function code f=*.AM0001 and
 * ssId BEEHIVE: call adds them for posts, and the page and export requests write them out in full.
 * Tests that need data insert rows into rd_R01 through value, then check JSON, generated script
 * text or a parsed Excel workbook. Each test uses its own data dates, so the rows one test inserts
 * do not fall into another test's query.
 */
package jes.ioc.web.c.beehive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

/** Analysis models: their tree, designers, saving and the queries over them (AnalysisModelController). */
public class AnalysisTest extends WebTestBase {

    /**
     * Posts to the path with the fixed parameters, then adds the rest as name/value pairs. params
     * must have an even length, or params[i + 1] throws ArrayIndexOutOfBoundsException. The call
     * fails the test unless the status is 200, and returns the body as text.
     */
    private String call(String url, String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = post("/" + url)
                .param("f", "*.AM0001").param("ssId", "BEEHIVE");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** The home page offers every model type when no button hides one. */
    @Test
    public void homePageOffersEveryModelType() throws Exception {
        // The page is read from the model attribute content, not from the body. The asserted
        // showModel string is the four type codes jq, zb, sjxl and gj run together.
        String page = (String) mvc.perform(get("/analysisModel.do").param("f", "*.AM0001").param("ssId", "BEEHIVE"))
                .andExpect(status().isOk()).andReturn().getModelAndView().getModel().get("content");
        assertTrue(page, page.contains("var showModel = 'jqzbsjxlgj';"));
    }

    /** Each designer chains its trees and grid into one script with its model type; the trees answer. */
    @Test
    public void designersChainTheirTrees() throws Exception {
        String advanced = call("advancedDefine.do");
        // Checks the advanced designer's embedded JSON: the summary types inst and S01, an entry
        // with id M, and the km subject node.
        assertTrue(advanced, advanced.contains("modelType: 'gj'") && advanced.contains("\"summaryTypeId\":\"inst\"")
                && advanced.contains("\"summaryTypeId\":\"S01\"") && advanced.contains("\"id\":\"M\"}]") && advanced.contains("{\"text\":\"科目\",\"id\":\"km\"}"));
        assertTrue(call("proportionDefine.do").contains("modelType: 'zb'"));
        assertTrue(call("timeSeriesDefine.do").contains("modelType: 'sjxl'"));
        assertTrue(call("dynamicDefine.do").contains("modelType: 'jq'"));
        assertTrue(call("getBankTree.ajax").contains("\"id\":\"lowerLevel\""));
        // getIndexTree drills from root down to the reports, then into report R01's cells, whose
        // ids take the form report#row#column.
        assertTrue(call("getIndexTree.ajax", "node", "root").contains("\"id\":\"R01\""));
        assertTrue(call("getIndexTree.ajax", "node", "R01", "other", "report").contains("{\"id\":\"R01#R3#C2\",\"text\":\"3.合计.本期借方发生额\""));
        assertTrue(call("getDateYdTree.ajax").contains("\"id\":\"yd\""));
        assertTrue(call("getDateTree.ajax").contains("\"id\":\"multPeriod\""));
        // Splitting on dataIndex yields one more piece than there are occurrences, so subtracting
        // 1 counts the columns; multPeriod#M#2 must give exactly two.
        assertEquals(2, call("getFreqsByPeriod.ajax", "extInfo", "multPeriod#M#2").split("dataIndex").length - 1);
    }

    /** A saved model is listed under its owner's group of the tree, a 部门 one for the maker's department too (user1), and gone once deleted. */
    @Test
    public void savedModelIsListedUnderItsGroupUntilDeleted() throws Exception {
        assertTrue(call("saveAnalysisModel.ajax", "modelName", "M_SAVE", "modelType", "gj", "modelRole", "dept",
                "modelConfig", "{}").contains("\"success\":true"));
        // The id is generated by the server, so it is read back by name. The name must be unique
        // in the table, or queryForObject throws.
        String id = jdbc.queryForObject("select MODEL_ID from beehive_analysis_model where MODEL_NAME='M_SAVE'", String.class);
        String tree = call("getAnalysisModelTree.ajax");
        assertTrue(tree, tree.contains("\"id\":\"dept\",\"text\":\"部门\""));
        // The regex needs the whole string to match, hence the leading and trailing .*. It
        // requires a children list after the dept node that starts with the saved id, and a pub
        // node after that.
        assertTrue(tree, tree.matches(".*\"id\":\"dept\".*\"children\":\\[\\{\"id\":\"" + id + "\".*\"id\":\"pub\".*"));
        assertTrue(call("getAnalysisModelTree.ajax", "userId", "user1").contains(id));
        assertTrue(call("deleteAnalysisModel.ajax", "modelId", id).contains("\"success\":true"));
        assertFalse(call("getAnalysisModelTree.ajax").contains(id));
    }

    /**
     * Inserts one value straight into report R01's data table; C1 is passed as a string and left
     * to the database to convert.
     */
    private void value(String date, String bank, String row, String c1) {
        jdbc.update("INSERT INTO rd_R01(DDATE, BANKID, RID, C1) VALUES (?, ?, ?, ?)", date, bank, row, c1);
    }

    /** An advanced query over R01 for two banks gives the values saved in rd_R01; its page carries the columns. */
    @Test
    public void advancedQueryGivesSavedValuesOfTwoBanks() throws Exception {
        value("2035-01-31", "11000", "R1", "120.5");
        value("2035-01-31", "12000", "R1", "80");
        String cfg = "{\"rows\":[{\"id\":\"11000\",\"text\":\"北京\",\"rtype\":\"bank\"},{\"id\":\"12000\",\"text\":\"上海\",\"rtype\":\"bank\"}],"
                + "\"cols\":[{\"dataIndex\":\"text\",\"text\":\"机构\"},{\"dataIndex\":\"R01#R1#C1\",\"text\":\"现金\",\"ctype\":\"index\"}]}";
        String rows = call("advancedQuery.ajax", "cfg", cfg, "title", "T", "date", "2035-01-31");
        // Values come back with two decimals, so 120.5 is listed as 120.50 and 80 as 80.00.
        assertTrue(rows, rows.contains("\"R01#R1#C1\":\"120.50\"") && rows.contains("\"R01#R1#C1\":\"80.00\""));
        String page = call("advancedQPage.do", "cfg", cfg, "title", "T");
        // The page embeds the data url, with f and ssId carried over, together with the column
        // config.
        assertTrue(page, page.contains("url: 'advancedQuery.ajax?f=*.AM0001&ssId=BEEHIVE'") && page.contains("\"dataIndex\":\"R01#R1#C1\""));
    }

    /** A stored time-series model lists every month of the range, a month with no data as 0. */
    @Test
    public void timeSeriesFillsMissingPeriodsWithZero() throws Exception {
        value("2035-02-28", "11000", "R2", "10");
        value("2035-04-30", "11000", "R2", "30");
        call("saveAnalysisModel.ajax", "modelName", "M_SJXL", "modelType", "sjxl", "modelRole", "self", "modelConfig",
                "{\"cols\":[{\"dataIndex\":\"text\",\"text\":\"日期\"},{\"dataIndex\":\"R01#R2#C1\",\"text\":\"存放同业\",\"ctype\":\"index\"}]}");
        String id = jdbc.queryForObject("select MODEL_ID from beehive_analysis_model where MODEL_NAME='M_SJXL'", String.class);
        String rows = call("timeSeriesQuery.ajax", "id", id, "bank", "11000", "date", "2035-02-01", "endDate", "2035-04-30");
        // Counting rtype occurrences counts the returned rows: February, March and April give
        // three, although March had no insert.
        assertEquals(3, rows.split("\"rtype\"").length - 1);
        assertTrue(rows, rows.matches(".*2035-02-28.*\"10.00\".*2035-03-31.*\"0.00\".*2035-04-30.*\"30.00\".*"));
        // With an endDate of 2035-04-30 and no start date given, the page's date field shows
        // 2035-01-01.
        assertTrue(call("timeSeriesQPage.do", "id", id, "endDate", "2035-04-30").contains("value: '2035-01-01'"));
    }

    /** A proportion column divides the change between its two periods by the second, in percent. */
    @Test
    public void proportionDividesAsTheConfigSays() throws Exception {
        value("2035-05-31", "12000", "R2", "100");
        value("2035-06-30", "12000", "R2", "150");
        String cfg = "{\"rows\":[{\"id\":\"R01#R2#C1\",\"text\":\"存放同业\",\"rtype\":\"index\"}],\"cols\":[{\"dataIndex\":\"text\",\"text\":\"指标\"},"
                + "{\"dataIndex\":\"bq\",\"text\":\"本期\",\"ctype\":\"date\"},{\"dataIndex\":\"sq\",\"text\":\"上期\",\"ctype\":\"date\"},"
                + "{\"dataIndex\":\"yd1\",\"text\":\"变化率\",\"ctype\":\"yd\",\"v1\":\"bq\",\"v2\":\"sq\",\"op\":\"d\"}]}";
        String rows = call("proportionQuery.ajax", "cfg", cfg, "title", "T", "bank", "12000", "date", "2035-06-30");
        // Worked numbers: bq 150 and sq 100 with op d give (150 − 100) / 100 × 100 = 50.00.
        assertTrue(rows, rows.contains("\"bq\":\"150.00\"") && rows.contains("\"sq\":\"100.00\"") && rows.contains("\"yd1\":\"50.00\""));
        assertTrue(call("proportionQPage.do", "cfg", cfg, "title", "T").contains("url: 'proportionQuery.ajax"));
    }

    /** The dynamic page renders each column, a change column as an action column with its threshold. */
    @Test
    public void dynamicQueryRendersChangeColumns() throws Exception {
        value("2035-07-31", "10000", "R1", "7");
        String cfg = "{\"rows\":[{\"id\":\"R01#R1#C1\",\"text\":\"现金\",\"rtype\":\"index\"}],\"cols\":[{\"dataIndex\":\"text\",\"text\":\"指标\"},"
                + "{\"dataIndex\":\"bq\",\"text\":\"本期\",\"ctype\":\"date\"},{\"dataIndex\":\"yd1\",\"text\":\"变化\",\"ctype\":\"yd\",\"v1\":\"bq\",\"v2\":\"sq\",\"op\":\"v\"}]}";
        String page = call("dynamicQPage.do", "cfg", cfg, "title", "T");
        // The change column yd1 gets a threshold entry of 0 in dynamicYz and is rendered as an
        // action column.
        assertTrue(page, page.contains("dynamicYz['yd1'] = 0;") && page.contains("xtype: 'actioncolumn'") && page.contains("name: 'yd1'"));
        String rows = call("dynamicQuery.ajax", "cfg", cfg, "title", "T", "bank", "10000", "date", "2035-07-31");
        // Only 2035-07-31 has a value, and with no row for the previous period yd1 comes out equal
        // to bq, 7.00.
        assertTrue(rows, rows.contains("\"bq\":\"7.00\"") && rows.contains("\"yd1\":\"7.00\""));
    }

    /** The result exports as an Excel workbook, with the page's two charts embedded when it sends them. */
    @Test
    public void exportsTheResultAsExcel() throws Exception {
        value("2035-08-31", "11000", "R1", "5");
        String cfg = "{\"rows\":[{\"id\":\"11000\",\"text\":\"北京\",\"rtype\":\"bank\"}],"
                + "\"cols\":[{\"dataIndex\":\"text\",\"text\":\"机构\"},{\"dataIndex\":\"R01#R1#C1\",\"text\":\"现金\",\"ctype\":\"index\"}]}";
        // A minimal SVG; chartSVG joins the two charts with @, and the Pic export must embed each
        // one as a picture.
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"><rect width=\"40\" height=\"20\" fill=\"red\"/></svg>";
        for (String url : new String[] { "exportAnalysisModel.do", "exportAnalysisModelPic.do" }) {
            org.springframework.mock.web.MockHttpServletResponse response = mvc.perform(post("/" + url).param("f", "*.AM0001")
                    .param("ssId", "BEEHIVE").param("cfg", cfg).param("title", "导出").param("date", "2035-08-31")
                    .param("precisionNum", "2").param("unitName", "元").param("chartSVG", url.contains("Pic") ? svg + "@" + svg : ""))
                    .andExpect(status().isOk()).andReturn().getResponse();
            // The file name appears URL-encoded in UTF-8 in the Content-Disposition header.
            assertTrue(response.getHeader("Content-Disposition"), response.getHeader("Content-Disposition").contains(java.net.URLEncoder.encode("导出.xls", "utf-8")));
            org.apache.poi.ss.usermodel.Workbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(response.getContentAsByteArray()));
            // With charts the table starts ten rows lower; the value 5 of bank 11000 sits two rows
            // below that start, in column 1.
            int top = url.contains("Pic") ? 10 : 0;
            assertEquals(5.0, book.getSheetAt(0).getRow(top + 2).getCell(1).getNumericCellValue(), 0);
            assertEquals(url.contains("Pic") ? 2 : 0, book.getAllPictures().size());
        }
    }

    /** A change column of a dynamic model exports as the arrow picture of its threshold comparison. */
    @Test
    public void changeColumnExportsAsAnArrow() throws Exception {
        value("2035-09-30", "12000", "R1", "3");
        String cfg = "{\"rows\":[{\"id\":\"R01#R1#C1\",\"text\":\"现金\",\"rtype\":\"index\"}],\"cols\":[{\"dataIndex\":\"text\",\"text\":\"指标\"},"
                + "{\"dataIndex\":\"bq\",\"text\":\"本期\",\"ctype\":\"date\"},{\"dataIndex\":\"sq\",\"text\":\"上期\",\"ctype\":\"date\"},"
                + "{\"dataIndex\":\"yd#bq#v#sq\",\"text\":\"变化\",\"ctype\":\"yd\",\"v1\":\"bq\",\"v2\":\"sq\",\"op\":\"v\"}]}";
        // type jq selects the dynamic model, 12000 is the only bank queried, and the parameter
        // named after the change column carries 1 for its comparison.
        byte[] xls = mvc.perform(post("/exportAnalysisModel.do").param("f", "*.AM0001").param("ssId", "BEEHIVE").param("cfg", cfg)
                .param("title", "T").param("type", "jq").param("bank", "12000").param("date", "2035-09-30").param("precisionNum", "2")
                .param("unitName", "元").param("yd#bq#v#sq", "1")).andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        // The single change cell exports as exactly one arrow picture.
        assertEquals(1, new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls)).getAllPictures().size());
    }
}
