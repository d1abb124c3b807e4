/*
 * Serves a report-comparison screen: for every row and column cell of a report it computes one
 * analysis figure per named column, such as the value of an earlier period, a difference, a
 * percentage rate, an up or down marker or a change-alert marker. The page request merges these
 * names, the list of index cells and the direct sub banks into a script template, and later ajax
 * calls fetch one analysis column at a time for all cells. Each analysis is an Analy strategy
 * picked by its column key from a fixed map; it checks that the needed reports exist ("caliber")
 * and then reads cell values through ReportService. The sub-bank list chosen when the page is
 * built is kept in the login session so that a later sub-bank total uses the same banks. The same
 * strategies feed a spreadsheet export with embedded icon images, a twelve-period chart series and
 * the saving and downloading of change notes.
 */
package jes.ioc.web.c.beehive;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.beehive.entity.FillMemoFlag;
import jes.beehive.entity.FillMemoFlagKey;
import jes.beehive.entity.FillMemoList;
import jes.beehive.entity.FillMemoListKey;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.ioc.s.beehive.FillMemoService;
import jes.ioc.s.beehive.ReportService;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.entity.Inst;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.ExcelExportService;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.IOUtil;
import jes.utils.ListUtil;
import jes.utils.MapUtil;
import jes.utils.ServletUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.util.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring MVC controller whose handlers all require an "f" request parameter matching one of two
 * patterns; it holds no per-request state of its own besides the session attribute written by the
 * page handler.
 */
@Controller
public class PowerfulAnalysisController {
    private static final Logger logger = Logger.getLogger(PowerfulAnalysisController.class);
    @Autowired
    private ReportService reportService;
    @Autowired
    private TaskManagerService taskManagerService;
    @Autowired
    private InstMapper instMapper;
    @Autowired
    private FillMemoService fillMemoService;
    @Autowired
    private ExcelExportService exportService;

    /**
     * Analysis column key mapped to its display label; the keys are the names the client and the
     * export use to ask for a column, and all but the two index keys also name a strategy in
     * columInstance.
     */
    private static Map<String, String> columns;
    static {
        // A LinkedHashMap keeps insertion order, so the JSON sent to the page, the analysisFields
        // list and the column order all follow the order of these puts.
        LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put("indexId", "\u6307\u6807\u7f16\u7801");
        tempMap.put("indexName", "\u6307\u6807\u540d\u79f0");
        tempMap.put("init", "\u521d\u59cb\u503c");
        tempMap.put("current", "\u672c\u671f\u503c");
        tempMap.put("pre", "\u4e0a\u671f");
        tempMap.put("prepre", "\u4e0a\u4e0a\u671f");
        tempMap.put("yearStart", "\u5e74\u521d");
        tempMap.put("same", "\u540c\u671f");
        tempMap.put("add", "\u672c\u671f\u65b0\u589e\u989d");
        tempMap.put("preAdd", "\u4e0a\u671f\u65b0\u589e\u989d");
        tempMap.put("yearStartAdd", "\u5e74\u521d\u65b0\u589e\u989d");
        tempMap.put("addRate", "\u73af\u6bd4");
        tempMap.put("sameRate", "\u540c\u6bd4");
        tempMap.put("yearStartRate", "\u6bd4\u5e74\u521d");
        tempMap.put("moreLessIcon", "\u589e/\u51cf");
        tempMap.put("subBanksCount", "\u76f4\u63a5\u4e0b\u7ea7\u5408\u8ba1");
        tempMap.put("ydPreIcon", "\u4e0a\u671f\u989d\u5f02\u52a8");
        tempMap.put("ydPreRateIcon", "\u4e0a\u671f\u6bd4\u5f02\u52a8");
        tempMap.put("ydYearStarIcon", "\u5e74\u521d\u989d\u5f02\u52a8");
        tempMap.put("ydYearStarRateIcon", "\u5e74\u521d\u6bd4\u589e\u989d");
        tempMap.put("ydInfoIcon", "\u5f02\u52a8\u8bf4\u660e");
        // Wrapped read-only so no caller can add or drop a column at run time.
        columns = Collections.unmodifiableMap(tempMap);
    }

    /**
     * Registers one strategy object per analysis key; the strategies are inner classes and read
     * the outer autowired services only when a method runs, so building them here before Spring
     * injects the fields is harmless.
     */
    PowerfulAnalysisController() {
        Map<String, Analy> tempAnaly = new HashMap<String, Analy>();
        tempAnaly.put("init", new Init());
        tempAnaly.put("current", new Current());
        tempAnaly.put("pre", new Pre());
        tempAnaly.put("prepre", new Prepre());
        tempAnaly.put("yearStart", new YearStart());
        tempAnaly.put("same", new Same());
        tempAnaly.put("add", new Add());
        tempAnaly.put("addRate", new AddRate());
        tempAnaly.put("sameRate", new SameRate());

        tempAnaly.put("moreLessIcon", new MoreLessIcon());
        tempAnaly.put("subBanksCount", new SubBanksCount());
        tempAnaly.put("ydPreIcon", new YdPre());
        tempAnaly.put("ydPreRateIcon", new YdPreRate());
        tempAnaly.put("ydYearStarIcon", new YdYearStar());
        tempAnaly.put("ydYearStarRateIcon", new YdYearStarRate());
        tempAnaly.put("ydInfoIcon", new YdInfo());
        tempAnaly.put("preAdd", new PreAdd());
        tempAnaly.put("yearStartAdd", new YearStartAdd());
        tempAnaly.put("yearStartRate", new YearStartRate());
        columInstance = Collections.unmodifiableMap(tempAnaly);
    }

    /**
     * Declared after the constructor but Java runs this initializer before the constructor body,
     * so the map set above is not overwritten with null.
     */
    private Map<String, Object> columInstance = null;

    /**
     * Builds the analysis page: it gathers report facts and lists as JSON strings, merges them
     * into a script template and returns a fixed view name that renders the merged content.
     */
    @RequestMapping(value = "powerfulAnalysisView.do", params = "f=*.R1111")
    public String reportDesign(ModelMap model, @RequestParam("ssId") String ssId,
        @RequestParam("reportId") String reportId, @RequestParam("bankId") String bankId,
        @RequestParam("dataDate") String dataDate, @RequestParam("freqence") String freqence,
        @RequestParam(value = "ttId", required = false) String ttId,
        @RequestParam(value = "summary", required = false) String summary) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ssId", ssId);
        params.put("bankId", bankId);
        params.put("reportId", reportId);
        params.put("dataDate", dataDate);
        params.put("freqence", freqence);
        // Frequence turns the raw date and frequency text into a period object; its getDataDate()
        // is used for every report lookup and session key below, so all calls for one page agree
        // on the same period date.
        Frequence frequence = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqence));
        // The report's base unit is read from the definition for that period; if no report is
        // defined for the date this dereference fails and the handler throws.
        params.put("baseUnit", reportService.getReport(reportId, frequence.getDataDate()).getBaseUnit());
        params.put("analysisColumns", StringUtil.jsonFromObject(columns));

        List<String> analysisFields = new LinkedList<String>();
        analysisFields.addAll(columns.keySet());
        List<String> firstSubBanks;
        // Sub banks are looked up only when both the task id and the summary flag are sent;
        // otherwise an empty list is used and no sub-bank columns appear.
        if (null != ttId && null != summary) {
            firstSubBanks = taskManagerService.getFirstSubBanks(ssId, ttId, frequence.getDataDate(),
                reportId, bankId, summary);
            analysisFields.addAll(firstSubBanks);
        } else {
            firstSubBanks = new LinkedList<String>();
        }
        // Stores the chosen sub banks in the login session under a key built from report, bank and
        // period, which is where SubBanksCount later reads them; opening a second page for the
        // same key replaces the list.
        LoginManager.getLogin().setAttribute(firstSubBanksKey(reportId, bankId, frequence.getDataDate()), firstSubBanks);
        params.put("firstSubBanks", StringUtil.jsonFromObject(firstSubBanks));
        params.put("subBankColumns", StringUtil.jsonFromObject(getSubBanks(firstSubBanks)));
        params.put("analysisFields", StringUtil.jsonFromObject(analysisFields));
        // The index list is one entry per non-analysis cell of the report, each with an id and a
        // display name.
        params.put("analysisData", StringUtil.jsonFromObject(getIndexs(reportId, bankId, frequence.getDataDate())));

        // The template receives every value in params; the view name returned below decides how
        // the merged script is sent to the browser.
        model.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/powerfulAnalysis.js",
            params));
        return "nojspHighcarts";
    }

    /**
     * Lists every cell that can be analysed as a map with "indexId" and "indexName", walking
     * columns in the outer loop and rows in the inner one, so the list is column-major.
     */
    private List<Map<String, String>> getIndexs(String reportId, String bankId, String dataDate) {
        ReportDefine baseData = reportService.getReport(reportId, dataDate).getReportDefine();
        Collection<Row> rows = baseData.getRowValues();
        Collection<Col> cols = baseData.getColValues();

        List<Map<String, String>> otherlist = null;
        otherlist = new LinkedList<Map<String, String>>();
        for (Col col : cols) {
            String colName = col.getColId();
            // Columns whose id starts with "AN_" are left out here and in every other loop over
            // cells, so analysis columns are never analysed themselves.
            if (!col.getColId().startsWith("AN_")) {
                for (Row row : rows) {
                    String rowName = row.getRowId();
                    Map<String, String> indexMap = new HashMap<String, String>();
                    // The id joins row id and column id with SEPARATION, for example row "R3" and
                    // column "C2" give "R3.C2"; the ajax handlers key their results the same way
                    // so the page can match them.
                    indexMap.put("indexId", rowName + SEPARATION + colName);
                    indexMap.put("indexName", row.getRowName() + SEPARATION + col.getColName());
                    otherlist.add(indexMap);
                }
            }
        }

        // The result is a fresh copy of the collected list.
        List<Map<String, String>> analysisData = new LinkedList<Map<String, String>>();
        analysisData.addAll(otherlist);
        return analysisData;
    }

    /**
     * Returns one analysis column for all cells of the report as a map from "row.col" id to text
     * value. A missing report for the period gives the string "notCaliber_" followed by the column
     * label, and any failure, including an unknown period key whose strategy is null, is logged
     * and answered with "exception".
     */
    @ResponseBody
    @RequestMapping(value = "getPeriodValue.ajax", params = "f=*.R1111")
    public Object getPeriodValue(@RequestParam("reportId") String reportId,
        @RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate,
        @RequestParam("freqence") String freqence, @RequestParam("period") String period) {
        try {
            Frequence frequence = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqence));
            // The caliber check runs once before the loop so a missing earlier-period report stops
            // the whole request instead of failing per cell.
            if (!getAnaly(period).hasCaliber(reportId, frequence)) {return "notCaliber_" + columns.get(period);}
            ReportDefine baseData = reportService.getReport(reportId, frequence.getDataDate())
                .getReportDefine();
            Collection<Row> rows = baseData.getRowValues();
            Collection<Col> cols = baseData.getColValues();

            Map<String, String> dataMap = null;
            dataMap = new HashMap<String, String>();
            // Each cell calls the strategy again, and most strategies fetch their report data on
            // every call, so the work grows with rows times columns.
            for (Col col : cols) {
                String colName = col.getColId();
                if (!col.getColId().startsWith("AN_")) {
                    for (Row row : rows) {
                        String rowName = row.getRowId();
                        dataMap.put(rowName + SEPARATION + colName, getAnaly(period).getCellValue(reportId,
                            bankId, frequence, colName, rowName));
                    }
                }
            }
            return dataMap;
        } catch (Exception e) {
            // The client tells failures apart only by this literal return value.
            logger.error("", e);
            return "exception";
        }
    }

    /**
     * Same cell walk as getPeriodValue but asks each strategy for its change-alert class name,
     * passing the client's range threshold, which defaults to zero; only the four alert strategies
     * return a value, the rest give null through AbstractAnaly.
     */
    @ResponseBody
    @RequestMapping(value = "getYdIcon.ajax", params = "f=*.R1111")
    public Object getYdIcon(@RequestParam("reportId") String reportId,
        @RequestParam("bankId") String bankId, @RequestParam("dataDate") String dataDate,
        @RequestParam("freqence") String freqence, @RequestParam("period") String period,
        @RequestParam(value = "range", defaultValue = "0") BigDecimal range) {
        try {
            Frequence frequence = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqence));
            // For a missing report the answer is the "notCaliber_" string, not a map, so the
            // client has to check the result type.
            if (!getAnaly(period).hasCaliber(reportId, frequence)) {return "notCaliber_" + columns.get(period);}
            ReportDefine baseData = reportService.getReport(reportId, frequence.getDataDate())
                .getReportDefine();
            Collection<Row> rows = baseData.getRowValues();
            Collection<Col> cols = baseData.getColValues();

            Map<String, String> dataMap = null;
            dataMap = new HashMap<String, String>();
            for (Col col : cols) {
                String colName = col.getColId();
                if (!col.getColId().startsWith("AN_")) {
                    for (Row row : rows) {
                        String rowName = row.getRowId();
                        // The range value is passed unchanged; each alert strategy scales it by
                        // its own rule, as a difference or as a percentage.
                        dataMap.put(rowName + SEPARATION + colName, getAnaly(period).getYdCellValue(
                            reportId, bankId, frequence, colName, rowName, range));
                    }
                }
            }
            return dataMap;
        } catch (Exception e) {
            logger.error("", e);
            return "exception";
        }
    }

    /**
     * Returns whatever the memo service finds for the flag key bound from the request parameters.
     */
    @ResponseBody
    @RequestMapping(value = "getYdInfos.ajax", params = "f=*.R1111")
    public Object getYdInfos(FillMemoFlagKey key) {
        return fillMemoService.selectByMemoFlagKey(key);
    }

    /**
     * Deletes one stored note by its list key and answers with a fixed success or failure message;
     * errors are logged, not rethrown.
     */
    @ResponseBody
    @RequestMapping(value = "deleteFillMemoList.ajax", params = "f=*.R1111")
    public String deleteFillMemoList(FillMemoListKey key) {
        try {
            fillMemoService.deleteByMemoListKey(key);
            return "\u5220\u9664\u6210\u529f!";
        } catch (Exception e) {
            logger.error("", e);
            return "\u5220\u9664\u5f02\u5e38!\u8bf7\u67e5\u770b\u65e5\u5fd7\u4fe1\u606f";
        }
    }

    /**
     * Saves a text-only note against the flag key built from the request; the answer is a fixed
     * message string, success or failure.
     */
    @ResponseBody
    @RequestMapping(value = "saveYdInfoText.ajax", params = "f=*.R1111")
    public String saveYdInfo(FillMemoFlag key, @RequestParam("theText") String theText) {
        try {
            fillMemoService.insertMemoList(key, theText);
            return "\u4fdd\u5b58\u6307\u6807\u5f02\u52a8\u8bf4\u660e\u6210\u529f";
        } catch (Exception e) {
            logger.error("", e);
            return "\u4fdd\u5b58\u6307\u6807\u5f02\u52a8\u8bf4\u660e\u5f02\u5e38\uff0c\u8bf7\u67e5\u770b\u65e5\u5fd7\u4fe1\u606f";
        }
    }

    /**
     * Saves an uploaded file as a note, and answers with a JSON form-submit result because the
     * upload is posted as a form rather than by ajax.
     */
    @ResponseBody
    @RequestMapping(value = "saveYdInfoFile.do", params = "f=*.R1111")
    public Object import3Report(FillMemoFlag key, @RequestParam("file") MultipartFile file,
        @RequestParam("theText") String theText) {
        try {
            // With no text, the note text becomes the file name without its last extension:
            // "report.v2.xlsx" gives "report.v2", and a name without a dot, such as "README", is
            // kept whole.
            if (StringUtil.isEmpty(theText)) {
                String filename = file.getOriginalFilename();
                String docId = file.getOriginalFilename();
                int docsplit = filename.lastIndexOf(".");
                if (docsplit > -1) {
                    theText = docId.substring(0, docsplit).toString();
                } else {
                    theText = docId;
                }
            }
            // The whole upload is read into memory with getBytes() and stored together with the
            // original file name.
            fillMemoService.insertMemoList(key, theText, file.getOriginalFilename(), file.getBytes());
            return new EasyResult4FormSubmit(true, "\u4fdd\u5b58\u6307\u6807\u5f02\u52a8\u6587\u4ef6\u6210\u529f").toJson();
        } catch (Exception e) {
            logger.error("", e);
            return new EasyResult4FormSubmit(false,
                "\u4fdd\u5b58\u6307\u6807\u5f02\u52a8\u6587\u4ef6\u5f02\u5e38\uff0c\u8bf7\u67e5\u770b\u65e5\u5fd7\u4fe1\u606f").toJson();
        }
    }

    /**
     * Streams a stored note file back as an attachment; nothing is returned because the body is
     * written straight to the response.
     */
    @ResponseBody
    @RequestMapping(value = "downloadYdInfoFile.do", params = "f=*.R1111")
    public void downloadYdInfoFile(FillMemoListKey key, HttpServletRequest request,
        HttpServletResponse response) {
        try {
            FillMemoList fillMemoList = fillMemoService.selectByMemoListKey(key);
            response.setContentType("application/bin");
            // The file name is URL-encoded as UTF-8 so non-ASCII names survive the header;
            // URLEncoder also turns spaces into "+".
            response.addHeader("Content-Disposition",
                "attachment;filename=" + URLEncoder.encode(fillMemoList.getFileName(), "UTF-8"));
            // The stored bytes are copied from memory to the response, and flushBuffer commits the
            // headers and body.
            IOUtil.copy(new ByteArrayInputStream(fillMemoList.getTheFile()), response.getOutputStream());
            response.flushBuffer();
        } catch (Exception e) {
            logger.error("", e);
            return;
        }
    }

    /**
     * Builds a spreadsheet of the selected analysis columns for every cell and writes it to the
     * response. On success it returns null because the response is already written; on failure it
     * returns the download-error view with a fixed message.
     */
    @RequestMapping(value = "powerfulAnalysisDowload.do", params = "f=*.R1111")
    public String powerfulAnalysisDowload(ModelMap model, HttpServletRequest request,
        HttpServletResponse response, @RequestParam("reportId") String reportId,
        @RequestParam("dataDate") String dataDate, @RequestParam("bankId") String bankId,
        @RequestParam("freqence") String freqence, @RequestParam("analyCols") List<String> analyCols,
        @RequestParam(value = "balance", defaultValue = "0") BigDecimal balance,
        @RequestParam(value = "rate", defaultValue = "0") BigDecimal rate) {
        try {
            Frequence frequence = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqence));
            String dataDates = frequence.getDataDate();
            ReportDefine baseData = reportService.getReport(reportId, dataDates).getReportDefine();
            Collection<Row> rows = baseData.getRowValues();
            Collection<Col> cols = baseData.getColValues();

            Map<String, Object> dataMap = null;
            List<Map<String, Object>> dataList = new LinkedList<Map<String, Object>>();
            // The change-note column has no printable value, so it is dropped from the requested
            // list before both the row data and the headers are built, keeping the two in step.
            analyCols.remove("ydInfoIcon");
            for (Col col : cols) {
                String colName = col.getColId();
                if (!col.getColId().startsWith("AN_")) {
                    for (Row row : rows) {
                        String rowName = row.getRowId();
                        dataMap = new HashMap<String, Object>();
                        dataMap.put("indexId", rowName + SEPARATION + colName);
                        dataMap.put("indexName", row.getRowName() + SEPARATION + col.getColName());
                        for (String key : analyCols) {
                            // A key that is one of the analysis columns is computed by its
                            // strategy; any other key is taken to be a bank id and filled with
                            // that bank's current-period value.
                            if (columns.keySet().contains(key)) {

                                // A column whose reports are missing is skipped for this row, so
                                // its cell stays empty while the header is still written.
                                if (!getAnaly(key).hasCaliber(reportId, frequence)) {continue;}
                                // Keys ending in "Icon" yield image bytes; those ending in
                                // "RateIcon" get the rate threshold and the others the balance
                                // threshold, so "ydPreRateIcon" uses rate and "ydPreIcon" uses
                                // balance.
                                if (key.endsWith("Icon")) {
                                    dataMap.put(key, getAnaly(key).getIconCellValue(reportId, bankId,
                                        frequence, colName, rowName, (key.endsWith("RateIcon")) ? rate : balance));
                                } else {
                                    dataMap.put(key,
                                        getAnaly(key).getCellValue(reportId, bankId, frequence, colName, rowName));
                                }
                            } else {
                                // The bank id replaces the request's bank, so the column shows the
                                // same cell for a sub bank.
                                dataMap.put(key,
                                    getAnaly("current").getCellValue(reportId, key, frequence, colName, rowName));
                            }
                        }
                        dataList.add(dataMap);
                    }
                }
            }

            // The first two header labels pair with the two index fields below; headers and items
            // must grow together so each label sits over its field.
            List<String> headers = ListUtil.makeList("\u6307\u6807\u7f16\u53f7", "\u6307\u6807\u540d\u79f0");
            List<String> items = ListUtil.makeList("indexId", "indexName");
            Map<String, Inst> bankMap = Login.getCachedBank(instMapper);
            List<String> icons = ListUtil.makeList("moreLessIcon", "ydPreIcon", "ydPreRateIcon",
                "ydYearStarIcon", "ydYearStarRateIcon");

            // Header order follows the requested column order, not the order of the columns map.
            for (String column : analyCols) {
                items.add(column);
                if (columns.keySet().contains(column)) {
                    headers.add(columns.get(column));
                } else {
                    // A key not found among the analysis columns must be a bank id in the cached
                    // bank map, since its name is read from the result.
                    Inst bank = bankMap.get(column);
                    headers.add(bank.getInstName());
                }
            }
            // The icon list tells the export which fields hold image bytes; the file name is a
            // fixed label followed by the current timestamp.
            exportService.exportWithIcon(dataList, response, "\u9ad8\u7ea7\u6bd4\u8f83"
                + DateUtil.getNow("yyyyMMddHHmmss"), headers, items, icons);
            return null;
        } catch (Exception e) {
            logger.error("\u5bfc\u51fa\u62a5\u8868\u5931\u8d25!", e);
            // Errors in building or writing the sheet land here, so the user gets an error page
            // rather than a broken file.
            return ServletUtil.result4Download(model,
                "\u751f\u6210\u6587\u4ef6\u5931\u8d25,\u8bf7\u67e5\u770b\u65e5\u5fd7\u4fe1\u606f");
        }
    }

    /**
     * Returns a twelve-period chart series for one cell, chosen by the period key; only the
     * strategies that override getBrokenlineData give data, the others give null, and exceptions
     * are not caught here.
     */
    @ResponseBody
    @RequestMapping(value = "getLast12PeriodValue.ajax", params = "f=*.R0112")
    public Object singleIndexAnaly(@RequestParam("reportId") String reportId,
        @RequestParam("freqence") String freqence, @RequestParam("rowId") String rowId,
        @RequestParam("colId") String colId, @RequestParam("bankId") String bankId,
        @RequestParam("dataDate") String dataDate, @RequestParam("period") String period) {
        Frequence frequence = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(freqence));
        return getAnaly(period).getBrokenlineData(reportId, bankId, frequence, colId, rowId);
    }

    /**
     * Reads a cell's display value as a number: a cell whose definition says non-numeric, or one
     * StringUtil.isEmpty treats as empty, gives zero, so text cells never break the sums and rates
     * built on top.
     */
    private BigDecimal getCellViewValue(ReportData rdata, String rowId, String colId) {
        CellValue cellValue = rdata.get(rowId, colId);
        // The non-numeric check runs before the empty check so a text cell is zeroed without
        // parsing its display text.
        if (null != cellValue && null != cellValue.getCell() && !cellValue.getCell().isNumeric()) {
            return BigDecimal.ZERO;
        }
        if (StringUtil.isEmpty(cellValue)) {
            return BigDecimal.ZERO;
        } else {
            // The display text is parsed as a decimal, so a formatted value that is not a plain
            // number makes the constructor throw NumberFormatException.
            return new BigDecimal(cellValue.getViewValue());
        }
    }

    /**
     * Like getCellViewValue but reads the calculated value, which the alert strategies use; the
     * empty string is also treated as zero.
     */
    private BigDecimal getCellCalcValue(ReportData rdata, String rowId, String colId) {
        CellValue cellValue = rdata.get(rowId, colId);
        if (null != cellValue && null != cellValue.getCell() && !cellValue.getCell().isNumeric()) {
            return BigDecimal.ZERO;
        }
        if (StringUtil.isEmpty(cellValue) || "".equals(cellValue.getCalcValue())) {
            return BigDecimal.ZERO;
        } else {
            // A non-empty calculated value is assumed to already be a BigDecimal; any other type
            // makes this cast throw ClassCastException.
            return (BigDecimal) cellValue.getCalcValue();
        }
    }

    /**
     * Maps each sub bank id to its institution name from the cached bank map; an id missing from
     * that map makes getInstName fail.
     */
    private HashMap<String, String> getSubBanks(List<String> bankIds) {
        Map<String, Inst> bankMap = Login.getCachedBank(instMapper);
        HashMap<String, String> rslt = new HashMap<String, String>();
        for (String id : bankIds) {
            rslt.put(id, bankMap.get(id).getInstName());
        }
        return rslt;
    }

    /**
     * True as soon as any of the given dates has no report definition, so a two-date analysis
     * needs both reports; with no dates it answers false.
     */
    private boolean notCaliber(String reportId, String... dates) {
        for (String dataDate : dates) {
            if (null == reportService.getReport(reportId, dataDate)) {return true;}
        }
        return false;
    }

    /**
     * Base for the strategies: every output method returns null unless a subclass overrides it,
     * which is how callers get null for an output a column does not offer.
     */
    private abstract class AbstractAnaly implements Analy {
        /**
         * Each strategy must say which period reports it needs, because the handlers check this
         * before asking for values.
         */
        public abstract boolean hasCaliber(String reportId, Frequence frequence);

        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            return null;
        }

        public String getYdCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            return null;
        }

        public byte[] getIconCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            return null;
        }

        public Object getBrokenlineData(String reportId, String bankId, Frequence frequence,
            String colId, String rowId) {
            return null;
        }
    }

    /**
     * Looks up the strategy for a column key; a key with no strategy, such as "indexId", gives
     * null.
     */
    public Analy getAnaly(String key) {
        try {
            return (Analy) columInstance.get(key);
        } catch (Exception e) {
            logger.error("getAnaly(String)", e);
            return getAnaly(key);
        }
    }

    /**
     * Initial value of the cell for the current period, taken from the report's init data rather
     * than the normal period data.
     */
    public class Init extends AbstractAnaly {

        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            // The init data comes from its own service call but is read with the same numeric
            // rules as any other cell.
            ReportData rdata = reportService.getReportInitData(reportId, frequence.getDataDate(), bankId);
            return getCellViewValue(rdata, rowId, colId).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate());
        }
    }

    /**
     * Cell value for the current period itself; the export also uses it with a sub bank id to fill
     * per-bank columns.
     */
    public class Current extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            return getCellViewValue(rdata, rowId, colId).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate());
        }
    }

    /**
     * Cell value one period back; the caliber check asks for the report defined at that earlier
     * date.
     */
    public class Pre extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            return getCellViewValue(rdata, rowId, colId).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.prev().getDataDate());
        }
    }

    /**
     * Cell value two periods back, using prev(2) both for the data and the caliber check.
     */
    public class Prepre extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.prev(2)
                .getDataDate(), bankId);
            return getCellViewValue(rdata, rowId, colId).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.prev(2).getDataDate());
        }
    }

    /**
     * Cell value at the start of the year as Frequence.getYearStart(0) defines it.
     */
    public class YearStart extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService
                .getReportDataByContext(reportId, frequence.getYearStart(0), bankId);
            return getCellViewValue(rdata, rowId, colId).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getYearStart(0));
        }
    }

    /**
     * Cell value for the same period one year earlier, as Frequence.getLastYearSameDataDate(1)
     * defines it.
     */
    public class Same extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId,
                frequence.getLastYearSameDataDate(1), bankId);
            return getCellViewValue(rdata, rowId, colId).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getLastYearSameDataDate(1));
        }
    }

    /**
     * Increase since the previous period: current value minus previous value, both read as display
     * values.
     */
    public class Add extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            // For example 1250 now and 1100 before gives "150"; a fall gives a negative string
            // such as "-40".
            return getCellViewValue(rdata, rowId, colId).subtract(
                getCellViewValue(rpredata, rowId, colId)).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.prev().getDataDate());
        }
    }

    /**
     * Increase of the previous period over the one before it, so it needs the reports at prev()
     * and prev(2).
     */
    public class PreAdd extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev(2)
                .getDataDate(), bankId);
            return getCellViewValue(rdata, rowId, colId).subtract(
                getCellViewValue(rpredata, rowId, colId)).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.prev().getDataDate(), frequence.prev(2).getDataDate());
        }
    }

    /**
     * Increase since the start of the year: current value minus the year-start value.
     */
    public class YearStartAdd extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData yearStartData = reportService.getReportDataByContext(reportId,
                frequence.getYearStart(0), bankId);
            return getCellViewValue(rdata, rowId, colId).subtract(
                getCellViewValue(yearStartData, rowId, colId)).toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.getYearStart(0));
        }
    }

    // relative change of v1 against v0, rounded up to four places; 1 when v0 is zero and v1 is not
    private BigDecimal getRate(BigDecimal v1, BigDecimal v0) {
        BigDecimal rate = null;
        if (BigDecimal.ZERO.compareTo(v0) != 0) {
            // With v1 150 and v0 100 the rate is 50 / 100 = 0.5000; with v1 1 and v0 3 it is -2 /
            // 3, and rounding away from zero gives -0.6667.
            rate = v1.subtract(v0).divide(v0, 4, RoundingMode.UP);
        } else {
            if (BigDecimal.ZERO.compareTo(v1) == 0) {
                rate = BigDecimal.ZERO;
            } else {
                rate = BigDecimal.ONE;
            }

        }
        return rate;
    }

    /**
     * Rate of change against the previous period shown as a percent string.
     */
    public class AddRate extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            BigDecimal currentData = getCellViewValue(rdata, rowId, colId);
            BigDecimal preData = getCellViewValue(rpredata, rowId, colId);
            // movePointRight(2) turns the four-place fraction into percent without rounding again:
            // 0.5000 becomes "50.00%", and the zero-base result 1 becomes "100%".
            return getRate(currentData, preData).movePointRight(2).toString() + "%";

        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.prev().getDataDate());
        }
    }

    /**
     * Rate of change against the same period last year, formatted as a percent in the same way as
     * AddRate.
     */
    public class SameRate extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData yearSameData = reportService.getReportDataByContext(reportId,
                frequence.getLastYearSameDataDate(1), bankId);
            BigDecimal currentData = getCellViewValue(rdata, rowId, colId);
            BigDecimal sameData = getCellViewValue(yearSameData, rowId, colId);
            return getRate(currentData, sameData).movePointRight(2).toString() + "%";
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.getLastYearSameDataDate(1));
        }
    }

    /**
     * Rate of change against the year-start value, formatted as a percent in the same way as
     * AddRate.
     */
    public class YearStartRate extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData yearStartData = reportService.getReportDataByContext(reportId,
                frequence.getYearStart(0), bankId);
            BigDecimal currentData = getCellViewValue(rdata, rowId, colId);
            BigDecimal preData = getCellViewValue(yearStartData, rowId, colId);
            return getRate(currentData, preData).movePointRight(2).toString() + "%";

        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.getYearStart(0));
        }
    }

    /**
     * Up or down marker against the previous period; the page gets a style name, the export gets
     * image bytes and the chart gets twelve raw values.
     */
    public class MoreLessIcon extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            BigDecimal currentData = getCellViewValue(rdata, rowId, colId);
            BigDecimal preData = getCellViewValue(rpredata, rowId, colId);
            // An unchanged value counts as up, since the test is greater than or equal to zero.
            return (currentData.subtract(preData).compareTo(BigDecimal.ZERO) >= 0) ? "i_up-red"
                : "i_down-green";
        }

        @Override
        public byte[] getIconCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            BigDecimal currentData = getCellViewValue(rdata, rowId, colId);
            BigDecimal preData = getCellViewValue(rpredata, rowId, colId);
            // Same test as the page version but loads the matching image file; the range argument
            // is ignored here.
            return getRedGreen(((currentData.subtract(preData)).compareTo(BigDecimal.ZERO) >= 0),
                "go-up-red.png", "go-down.png");

        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.prev().getDataDate());
        }

        @Override
        public Object getBrokenlineData(String reportId, String bankId, Frequence frequence,
            String colId, String rowId) {
            List<Map<String, String>> dataMaps = new LinkedList<Map<String, String>>();
            // Walks from eleven periods back to the current one, so the series has twelve points
            // in time order, oldest first.
            for (int key = 11; key >= 0; key--) {
                String dataDate = frequence.prev(key).getDataDate();
                if (notCaliber(reportId, dataDate)) {
                    // A period without a report still gets a point, with value "0", so the chart
                    // always has twelve entries.
                    dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId, "0"));
                    continue;
                }
                ReportData rdata = reportService.getReportDataByContext(reportId, dataDate, bankId);
                BigDecimal rowData = getCellViewValue(rdata, rowId, colId);
                dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId, rowData.toString()));
            }
            // The chart type and the data list go back together; this strategy draws a line of raw
            // values, the alert strategies draw bars.
            return MapUtil.mapAnything(new Object[] {
                "graphType", "line", "store", dataMaps
            });
        }
    }

    /**
     * Total of the cell over the direct sub banks that the page stored in the session for this
     * report, bank and period.
     */
    public class SubBanksCount extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            String dataDate = frequence.getDataDate();
            BigDecimal total = BigDecimal.ZERO;
            // The direct sub banks that this session's view of the report, bank and date found.
            @SuppressWarnings("unchecked")
            List<String> firstSubBanks = (List<String>) LoginManager.getLogin().getAttribute(firstSubBanksKey(reportId, bankId, dataDate));
            // Without a stored list, for example when the page was not opened in this session or
            // for another period, the sum is over no banks and the result is "0".
            for (String subBankId : firstSubBanks == null ? Collections.<String>emptyList() : firstSubBanks) {
                ReportData rdata = reportService.getReportDataByContext(reportId, dataDate, subBankId);
                total = total.add(getCellViewValue(rdata, rowId, colId));
            }
            return total.toString();
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate());
        }
    }

    /**
     * Alert on the absolute change against the previous period, using calculated values; the range
     * is read in units of ten thousand.
     */
    public class YdPre extends AbstractAnaly {
        @Override
        public String getYdCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            BigDecimal currentData = getCellCalcValue(rdata, rowId, colId);
            BigDecimal preData = getCellCalcValue(rpredata, rowId, colId);
            // Green when |range| times 10,000 is at least |current minus previous|; for example
            // range 5 gives 50,000, so a change of 30,000 is green and one of 60,000 is red.
            return (range.movePointRight(4).abs().compareTo((currentData.subtract(preData)).abs()) >= 0) ? "light-green-icon"
                : "light-red-icon";
        }

        @Override
        public byte[] getIconCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            BigDecimal currentData = getCellCalcValue(rdata, rowId, colId);
            BigDecimal preData = getCellCalcValue(rpredata, rowId, colId);
            // Same comparison as getYdCellValue, returning the green or red image bytes for the
            // export.
            return getRedGreen((range.movePointRight(4).abs().compareTo((currentData.subtract(preData))
                .abs()) >= 0), "light-green.png", "light-red.png");
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.prev().getDataDate());
        }

        @Override
        public Object getBrokenlineData(String reportId, String bankId, Frequence frequence,
            String colId, String rowId) {
            List<Map<String, String>> dataMaps = new LinkedList<Map<String, String>>();
            // Each bar is the change of one period over the period before it, so for the oldest
            // point the comparison reaches prev(12).
            for (int key = 11; key >= 0; key--) {
                String dataDate = frequence.prev(key).getDataDate();
                String predataDate = frequence.prev(key + 1).getDataDate();
                if (notCaliber(reportId, dataDate)) {
                    dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId, "0"));
                    continue;
                }
                ReportData rdata = reportService.getReportDataByContext(reportId, dataDate, bankId);
                BigDecimal prevalue = null;
                // If the earlier period has no report its value is taken as zero, so the bar shows
                // the full current value.
                if (notCaliber(reportId, predataDate)) {
                    prevalue = BigDecimal.ZERO;
                } else {
                    ReportData rpredata = reportService.getReportDataByContext(reportId, predataDate,
                        bankId);
                    prevalue = getCellViewValue(rpredata, rowId, colId);
                }
                BigDecimal rowData = getCellViewValue(rdata, rowId, colId);
                dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId,
                    rowData.subtract(prevalue).toString()));
            }
            return MapUtil.mapAnything(new Object[] {
                "graphType", "bar", "store", dataMaps
            });
        }
    }

    /**
     * Alert on the rate of change against the previous period; the range is read as a percent.
     */
    public class YdPreRate extends AbstractAnaly {
        @Override
        public String getYdCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            BigDecimal currentData = getCellCalcValue(rdata, rowId, colId);
            BigDecimal preData = getCellCalcValue(rpredata, rowId, colId);
            BigDecimal rate = getRate(currentData, preData);
            // Green when |range| / 100 is at least the absolute rate; for example range 5 gives
            // 0.05, so a rate of 0.0400 is green and 0.0600 is red.
            return (range.movePointLeft(2).abs().compareTo(rate.abs()) >= 0) ? "light-green-icon"
                : "light-red-icon";
        }

        @Override
        public byte[] getIconCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData rpredata = reportService.getReportDataByContext(reportId, frequence.prev()
                .getDataDate(), bankId);
            BigDecimal currentData = getCellCalcValue(rdata, rowId, colId);
            BigDecimal preData = getCellCalcValue(rpredata, rowId, colId);
            BigDecimal rate = getRate(currentData, preData);
            return getRedGreen((range.movePointLeft(2).abs().compareTo(rate.abs()) >= 0),
                "light-green.png", "light-red.png");
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.prev().getDataDate());
        }

        @Override
        public Object getBrokenlineData(String reportId, String bankId, Frequence frequence,
            String colId, String rowId) {
            List<Map<String, String>> dataMaps = new LinkedList<Map<String, String>>();
            for (int key = 11; key >= 0; key--) {
                String dataDate = frequence.prev(key).getDataDate();
                String predataDate = frequence.prev(key + 1).getDataDate();
                if (notCaliber(reportId, dataDate)) {
                    dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId, "0"));
                    continue;
                }
                ReportData rdata = reportService.getReportDataByContext(reportId, dataDate, bankId);
                BigDecimal prevalue = null;
                // When the earlier period has no report, one is used as the base, so the bar shows
                // the rate of the current value against one.
                if (notCaliber(reportId, predataDate)) {
                    prevalue = BigDecimal.ONE;
                } else {
                    ReportData rpredata = reportService.getReportDataByContext(reportId, predataDate,
                        bankId);
                    prevalue = getCellViewValue(rpredata, rowId, colId);
                }
                BigDecimal rowData = getCellViewValue(rdata, rowId, colId);
                // Bars hold the raw four-place fraction from getRate, not a percent string.
                dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId,
                    getRate(rowData, prevalue).toString()));
            }
            return MapUtil.mapAnything(new Object[] {
                "graphType", "bar", "store", dataMaps
            });
        }
    }

    /**
     * Alert on the absolute change since the start of the year, with the range read in units of
     * ten thousand as in YdPre.
     */
    public class YdYearStar extends AbstractAnaly {
        @Override
        public String getYdCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData ryearStar = reportService.getReportDataByContext(reportId,
                frequence.getYearStart(0), bankId);
            BigDecimal currentData = getCellCalcValue(rdata, rowId, colId);
            BigDecimal preData = getCellCalcValue(ryearStar, rowId, colId);
            // Unlike YdPre, the scaled range is not made absolute here, so a negative range makes
            // every cell red.
            return (range.movePointRight(4).compareTo((currentData.subtract(preData)).abs()) >= 0) ? "light-green-icon"
                : "light-red-icon";
        }

        @Override
        public byte[] getIconCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData ryearStar = reportService.getReportDataByContext(reportId,
                frequence.getYearStart(0), bankId);
            BigDecimal currentData = getCellCalcValue(rdata, rowId, colId);
            BigDecimal preData = getCellCalcValue(ryearStar, rowId, colId);
            return getRedGreen((range.movePointRight(4).compareTo((currentData.subtract(preData)).abs()) >= 0),
                "light-green.png", "light-red.png");
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.getYearStart(0));
        }

        @Override
        public Object getBrokenlineData(String reportId, String bankId, Frequence frequence,
            String colId, String rowId) {
            List<Map<String, String>> dataMaps = new LinkedList<Map<String, String>>();
            // The year-start value is read once before the loop and every point of the series is
            // compared against it.
            String ystartDate = frequence.getYearStart(0);
            BigDecimal prevalue = null;
            if (notCaliber(reportId, ystartDate)) {
                prevalue = BigDecimal.ZERO;
            } else {
                ReportData rpredata = reportService.getReportDataByContext(reportId, ystartDate, bankId);
                prevalue = getCellViewValue(rpredata, rowId, colId);
            }
            // Each of the twelve bars is that period's value minus the year-start value; a missing
            // year-start report counts as zero.
            for (int key = 11; key >= 0; key--) {
                String dataDate = frequence.prev(key).getDataDate();
                if (notCaliber(reportId, dataDate)) {
                    dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId, "0"));
                    continue;
                }
                ReportData rdata = reportService.getReportDataByContext(reportId, dataDate, bankId);
                BigDecimal rowData = getCellViewValue(rdata, rowId, colId);
                dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId,
                    rowData.subtract(prevalue).toString()));
            }
            return MapUtil.mapAnything(new Object[] {
                "graphType", "bar", "store", dataMaps
            });
        }
    }

    /**
     * Alert on the rate of change since the start of the year, with the range read as a percent as
     * in YdPreRate.
     */
    public class YdYearStarRate extends AbstractAnaly {
        @Override
        public String getYdCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData ryearStar = reportService.getReportDataByContext(reportId,
                frequence.getYearStart(0), bankId);
            BigDecimal currentData = getCellCalcValue(rdata, rowId, colId);
            BigDecimal preData = getCellCalcValue(ryearStar, rowId, colId);
            BigDecimal rate = getRate(currentData, preData);
            return (range.movePointLeft(2).abs().compareTo(rate.abs()) >= 0) ? "light-green-icon"
                : "light-red-icon";
        }

        @Override
        public byte[] getIconCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId, BigDecimal range) {
            ReportData rdata = reportService.getReportDataByContext(reportId, frequence.getDataDate(),
                bankId);
            ReportData ryearStar = reportService.getReportDataByContext(reportId,
                frequence.getYearStart(0), bankId);
            BigDecimal currentData = getCellCalcValue(rdata, rowId, colId);
            BigDecimal preData = getCellCalcValue(ryearStar, rowId, colId);
            BigDecimal rate = getRate(currentData, preData);
            return getRedGreen((range.movePointLeft(2).abs().compareTo(rate.abs()) >= 0), "light-green.png",
                "light-red.png");
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            return !notCaliber(reportId, frequence.getDataDate(), frequence.getYearStart(0));
        }

        @Override
        public Object getBrokenlineData(String reportId, String bankId, Frequence frequence,
            String colId, String rowId) {
            List<Map<String, String>> dataMaps = new LinkedList<Map<String, String>>();
            String ystartDate = frequence.getYearStart(0);
            BigDecimal prevalue = null;
            // A missing year-start report gives a zero base, so getRate returns 1 for any non-zero
            // value and 0 for a zero value.
            if (notCaliber(reportId, ystartDate)) {
                prevalue = BigDecimal.ZERO;
            } else {
                ReportData rpredata = reportService.getReportDataByContext(reportId, ystartDate, bankId);
                prevalue = getCellViewValue(rpredata, rowId, colId);
            }
            for (int key = 11; key >= 0; key--) {
                String dataDate = frequence.prev(key).getDataDate();
                if (notCaliber(reportId, dataDate)) {
                    dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId, "0"));
                    continue;
                }
                ReportData rdata = reportService.getReportDataByContext(reportId, dataDate, bankId);
                BigDecimal rowData = getCellViewValue(rdata, rowId, colId);
                dataMaps.add(new EasyMap().putValue("DDATE", dataDate).putValue(colId,
                    getRate(rowData, prevalue).toString()));
            }
            return MapUtil.mapAnything(new Object[] {
                "graphType", "bar", "store", dataMaps
            });
        }
    }

    /**
     * Marks whether a change note of type "YDINFO" exists for the cell in this report, bank and
     * period, by returning one of two style names.
     */
    public class YdInfo extends AbstractAnaly {
        @Override
        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
            String rowId) {
            return (fillMemoService.hashSubKey(new FillMemoFlagKey(reportId, bankId, frequence
                .getDataDate(), rowId, colId, "YDINFO"))) ? "user-green-button"
                : "user-gray-button";
        }

        @Override
        public boolean hasCaliber(String reportId, Frequence frequence) {
            // Notes need no report data, so this column is always available.
            return true;
        }
    }

    /**
     * Joins row id and column id into a cell id; the client splits and matches ids on this
     * character.
     */
    private final String SEPARATION = ".";
    /**
     * Prefix of the session key for the stored sub-bank lists; the tab separators keep ids from
     * running into each other.
     */
    private static final String FIRST_SUB_BANKS = "FIRST_SUB_BANKS\t";

    /** The session key under which a view keeps the direct sub banks of its report, bank and date. */
    private static String firstSubBanksKey(String reportId, String bankId, String dataDate) {
        return FIRST_SUB_BANKS + reportId + "\t" + bankId + "\t" + dataDate;
    }

    /**
     * Loads one of two icon images from the application's store path: up when the test is true,
     * down otherwise. If the file cannot be read the error is logged and null is returned, which
     * leaves that export cell without an image.
     */
    private byte[] getRedGreen(Boolean isMoreThan, String up, String down) {
        String pictureName = null;
        if (isMoreThan) {
            pictureName = JesContextLoaderListener.getAppStorePath() + "/res/img/icon16-his/" + up;
        } else {
            pictureName = JesContextLoaderListener.getAppStorePath() + "/res/img/icon16-his/" + down;
        }
        InputStream in = null;
        byte[] b = null;
        try {
            in = new FileInputStream(pictureName);
            // The whole image is read into memory, and the finally block closes the stream on both
            // paths, ignoring a failure to close.
            b = IOUtils.toByteArray(in);
        } catch (Exception e) {
            logger.error("", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return b;
    }

    /**
     * Strategy for one analysis column: a caliber check plus four output forms for the page, the
     * alerts, the export icons and the chart. A column needs to implement only the forms its
     * callers ask for.
     */
    public static interface Analy {
        public boolean hasCaliber(String reportId, Frequence frequence);

        public String getCellValue(String reportId, String bankId, Frequence frequence, String colId,
                                   String rowId);

        public String getYdCellValue(String reportId, String bankId, Frequence frequence, String colId,
                                     String rowId, BigDecimal range);

        public byte[] getIconCellValue(String reportId, String bankId, Frequence frequence,
                                       String colId, String rowId, BigDecimal range);

        /**
         * Returns a map with "graphType" and "store" entries for the chart; the base class returns
         * null for columns that do not chart.
         */
        Object getBrokenlineData(String reportId, String bankId, Frequence frequence, String colId,
                String rowId);
    }

}
