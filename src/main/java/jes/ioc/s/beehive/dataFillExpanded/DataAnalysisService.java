/*
 * Builds the data-analysis panel for one report cell. For a bank, row, column and data date it
 * reads the cell's stored value and its initial value for the current period, the previous period,
 * the prior year-end and the same period last year. From these it derives the period-on-period and
 * year-on-year ratios and the adjustments between stored and initial values. initModel fills the
 * shared map that getExpandedPage renders. getExpandedDatas reads both tables through getVMap and
 * assembles rows in a fixed order through addToDatas, setColValue and getTzz, passing each row to
 * supplementData.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.ioc.s.beehive.ReportService;
import jes.pub.entity.Inst;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

@Service
public class DataAnalysisService extends DataFillExpandedFactory {

    @Autowired
    private ReportService reportService;
    @Autowired
    private InstMapper instMapper;
    /**
     * Template model shared by every call on this singleton bean; it is filled once in initModel
     * and afterwards only read by getExpandedPage.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    @PostConstruct
    private void initModel() {
        // The text set on the next line is copied into map further down, so setText must run
        // before map.put("text").
        register("dataAnalysis", this);
        this.setText("数据分析");
        this.setIconCls("pie-icon");
        this.setEventType(EVENT_TYPE.allCells.name());

        // Field names the view expects in each row; BANK_ID, REPORT_ID, ROW_ID, COL_ID, VALUE_NAME
        // and COL_VALUE are the keys getExpandedDatas itself puts into rows.
        List<Object> fields = new ArrayList<Object>();
        fields.add("BANK_ID");
        fields.add("BANK_NAME");
        fields.add("ROW_ID");
        fields.add("ROW_NAME");
        fields.add("COL_ID");
        fields.add("COL_NAME");
        fields.add("VALUE_NAME");
        fields.add("COL_VALUE");
        fields.add("REPORT_ID");
        fields.add("REPORT_NAME");
        fields.add("DATA_DATE");
        map.put("fields", fields);
        map.put("text", this.getText());
        map.put("name", this.getType());

        // Only two columns are shown, the label in VALUE_NAME and the figure in COL_VALUE; the
        // other fields stay in the row data.
        List<Object> columns = new ArrayList<Object>();
        columns.add(new EasyMap().putValue("text", "类型").putValue("flex", 1).putValue("dataIndex", "VALUE_NAME"));
        columns.add(new EasyMap().putValue("text", "值").putValue("flex", 1).putValue("dataIndex", "COL_VALUE"));
        map.put("columns", columns);

    }

    @Override
    public String getExpandedPage() {
        return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/" + this.getDefPage(),
                map);
    }

    @Override
    public Map<String, Object> getExpandedDatas(Map<String, String> requestMap) {
        Map<String, Object> results = new HashMap<String, Object>();
        String bankId = requestMap.get("bankId");
        String dataDate = requestMap.get("dataDate");
        String reportId = requestMap.get("reportId");
        String rowId = requestMap.get("rowId");
        String colId = requestMap.get("colId");

        Report report = reportService.getReport(reportId, dataDate);
        // Frequence is built from dataDate and the report's frequency string, so prev() gives the
        // preceding period for that frequency, used as 上期.
        Frequence f = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(report.getReportFreqence()));
        /**需要统计几个频度的数据：
         * 本期          dataDate
         * 上期          上一频度期
         * 同期          上年同期
         * 上年末        year-1-12-31
         * 本期、上期初始值
         * 本期调整值    本期值 - 本期初始值
         * 上期调整值    上期值 - 上期初始值
         * 环比
         * 同比
         */
        String shangqi = f.prev().getDataDate(); //上期
        String tongqi = f.getLastYearSameDataDate(1); //同期
        // Keeps the first five characters of the year-shifted date and appends 12-31, which relies
        // on dates starting with a four-digit year and a separator.
        String shangniannian = DateUtil.getOffsetYear10(dataDate, 1).substring(0, 5) + "12-31"; //上年末

        // Insertion order matters: the loop below adds rows in this order, and the ratio code
        // reads them back by position.
        LinkedHashMap<String, String> dates = new LinkedHashMap<String, String>(); // 显示的字段名 --date
        dates.put("本期", dataDate);
        dates.put("上期", shangqi);
        dates.put("上年末", shangniannian);
        dates.put("同期", tongqi);

        // Two date-keyed lookups over the same four dates, one from the report table and one from
        // its initial-value table; a date with no row in a table is simply absent from that map.
        Map<String, String> allValuesMap = getVMap(bankId, dataDate, rowId, colId, report, shangqi,
                tongqi, shangniannian, false);
        Map<String, String> allValuesMapInit = getVMap(bankId, dataDate, rowId, colId, report, shangqi,
                tongqi, shangniannian, true);

        ReportDefine reportDefine = report.getReportDefine();

        Row row = reportDefine.getRows().get(rowId);
        Col col = reportDefine.getCols().get(colId);
        Map<String, Inst> banks = Login.getCachedBank(instMapper);
        Map<String, Object> rep = new HashMap<String, Object>();
        rep.put("BANK_ID", bankId);
        rep.put("REPORT_ID", reportId);
        rep.put("ROW_ID", rowId);
        rep.put("COL_ID", colId);

        // Rows are appended in a fixed sequence: the four dated values, 环比, 同比, the two initial
        // values and the two adjustments, ten rows in all.
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, String> e : dates.entrySet()) {
            addToDatas(report, allValuesMap, row, col, banks, rep, datas, e, "");
        }

//        --环比 = （本期-上期）/上期 * 100%
        //--同比 = （本期-上年末）/上年末 * 100%
        BigDecimal a = toDecimal(datas.get(0).get("COL_VALUE"));
        // Indexes 0, 1 and 2 are 本期, 上期 and 上年末 because of the insertion order of dates; if a row
        // still has no COL_VALUE, toDecimal returns null and the ratio becomes 0.
        BigDecimal b = toDecimal(datas.get(1).get("COL_VALUE"));
        BigDecimal c = toDecimal(datas.get(2).get("COL_VALUE"));
        //环比
        Map<String, Object> hb = new HashMap<String, Object>();
        hb.putAll(rep);
        hb.put("VALUE_NAME", "环比");
        setColValue(a, b, hb);

        // supplementData sees the plain number here, because the percent sign is appended only
        // afterwards.
        supplementData(report, row, col, banks, hb, false);
        hb.put("COL_VALUE", hb.get("COL_VALUE") + "%");
        datas.add(hb);
        Map<String, Object> tb = new HashMap<String, Object>();
        tb.putAll(rep);
        tb.put("VALUE_NAME", "同比");
        setColValue(a, c, tb);

        supplementData(report, row, col, banks, tb, false);
        tb.put("COL_VALUE", tb.get("COL_VALUE") + "%");
        datas.add(tb);

        // Removing the two yearly dates leaves 本期 and 上期, so initial values are listed only for
        // those two periods, labelled with the 初始值 suffix.
        dates.remove("上年末");
        dates.remove("同期");
        for (Map.Entry<String, String> e : dates.entrySet()) {
            addToDatas(report, allValuesMapInit, row, col, banks, rep, datas, e, "初始值");
        }
        // Adjustments are looked up directly by date, dataDate and shangqi, in both the stored and
        // the initial map.
        datas.add(getTzz(dataDate, report, allValuesMap, allValuesMapInit, row, col, banks, rep, "本期调整值"));
        datas.add(getTzz(shangqi, report, allValuesMap, allValuesMapInit, row, col, banks, rep, "上期调整值"));

        results.put("datas", datas);

        return results;
    }


    /**
     * Writes the percentage change from b to a with two decimals; a null operand or a zero base
     * gives "0" instead of dividing. Example: a=120 and b=100 give 20/100 = 0.2, times 100, which
     * is "20.00"; a=1 and b=3 give "-66.67" after HALF_UP rounding.
     */
    private void setColValue(BigDecimal a, BigDecimal b, Map<String, Object> hb) {
        if (a == null || b == null) {
            hb.put("COL_VALUE", "0");
        } else {
            if (0 == b.compareTo(BigDecimal.ZERO)) {
                hb.put("COL_VALUE", "0");
            } else {
                BigDecimal cha = a.subtract(b);
                // DECIMAL128 limits the quotient to 34 digits, so a non-terminating result such as
                // 1/3 does not throw ArithmeticException.
                hb.put("COL_VALUE", cha.divide(b, MathContext.DECIMAL128).multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP)
                        .toPlainString());
            }
        }
    }

    /**
     * Expects COL_VALUE to be a numeric String; any other type fails the cast, and a non-numeric
     * string fails the BigDecimal parse.
     */
    private BigDecimal toDecimal(Object v) {
        return v == null ? null : new BigDecimal((String) v);
    }

    /**
     * Builds one adjustment row as the stored value minus the initial value for the given date,
     * with a blank or missing value counting as 0. Example: stored 150 and initial 100 give 50; no
     * stored value and initial 30 give -30.
     */
    private Map<String, Object> getTzz(String dataDate, Report report, Map<String, String> allValuesMap, Map<String, String> allValuesMapInit, Row row,
                                       Col col, Map<String, Inst> banks, Map<String, Object> rep, String text) {
        Map<String, Object> bqtzz = new HashMap<>();
        bqtzz.putAll(rep);
        bqtzz.put("VALUE_NAME", text);
        String dqValue = null;
        if (!StringUtil.isBlank(allValuesMap.get(dataDate))) {
            dqValue = allValuesMap.get(dataDate);
        } else {
            dqValue = "0";
        }
        String dqInit = null;
        if (!StringUtil.isBlank(allValuesMapInit.get(dataDate))) {
            dqInit = allValuesMapInit.get(dataDate);
        } else {
            dqInit = "0";
        }
        bqtzz.put("COL_VALUE", (new BigDecimal(dqValue).subtract(new BigDecimal(dqInit))).toPlainString());
        supplementData(report, row, col, banks, bqtzz, true);
        return bqtzz;
    }

    /**
     * Adds one dated row labelled with the date's display name plus append; unlike getTzz, a blank
     * stored value leaves COL_VALUE unset rather than writing 0.
     */
    private void addToDatas(Report report, Map<String, String> allValuesMap, Row row, Col col,
                            Map<String, Inst> banks, Map<String, Object> rep, List<Map<String, Object>> datas,
                            Map.Entry<String, String> e, String append) {
        Map<String, Object> xQ = new HashMap<String, Object>();
        xQ.putAll(rep);
        xQ.put("VALUE_NAME", e.getKey() + append);
        String dqValue = allValuesMap.get(e.getValue());
        if (!StringUtil.isBlank(dqValue)) {
            xQ.put("COL_VALUE", dqValue);
        }
        supplementData(report, row, col, banks, xQ, true);
        datas.add(xQ);
    }

    /**
     * Returns a map from DDATE to the column value as a string for one bank and row at the four
     * dates; when several rows share a date, the last one read wins.
     */
    private Map<String, String> getVMap(String bankId, String dataDate, String rowId, String colId,
                                        Report report, String shangqi, String tongqi, String shangniannian,
                                        boolean init) {
        // colId 作为列名拼入 SQL，只接受报表定义中存在的列
        if (report.getReportDefine().getCols().get(colId) == null) {
            return new HashMap<String, String>();
        }
        // Only the column and table names are concatenated; the bank, the row and the four dates
        // are bound as parameters in the order of the placeholders.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ").append(colId).append(", DDATE FROM ")
                .append(init ? report.getPhysicalInitTableName() : report.getPhysicalTableName())
                .append(" where BANKID=? and RID=? and DDATE in (?,?,?,?)");
        Map<String, String> allValues = JdbcSupportDAO.getJdbcTemplate().query(sb.toString(), new ResultSetExtractor<Map<String, String>>() {
            @Override
            public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<String, String> vs = new HashMap<String, String>();
                while (rs.next()) {
                    vs.put(rs.getString("DDATE"), rs.getString(colId));
                }
                return vs;
            }
        }, bankId, rowId, dataDate, shangqi, shangniannian, tongqi);
        return allValues;
    }

    /**
     * Returns null, so this panel supplies no per-cell results.
     */
    @Override
    public Map<String, Object> getExpandedClickCells(Map<String, Object> map) {

        return null;
    }
}
