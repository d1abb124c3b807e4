/*
 * Backs the integrated query screens. The two singleIndexAnaly variants and getColValues build SQL
 * from a caller-supplied table and column list that must pass the IDENTIFIER check before
 * concatenation, while other values are bound as parameters. multiIndexBankAnaly and
 * multiIndexPeriodsAnaly instead read cells from ReportData through ReportService, addressing each
 * cell by a row$col string. The period analysis derives comparison dates from Frequence and
 * formats values, changes and percentage changes in putPeriodsValue. The plan methods store, list
 * and delete saved query plans in beehive_integrated_plan.
 */
package jes.ioc.s.beehive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.pub.entity.Inst;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.FavoriteMapper;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 综合查询service
 * </p>

 */
@Service
public class IntegratedQueryService {

    /**
     * Source of report definitions and report data for the cell-based analyses.
     */
    @Autowired
    private ReportService reportService;

    @Autowired
    FavoriteMapper favoriteMapper;

    /**
     * Supplies the cached institution list that gives banks their display names.
     */
    @Autowired
    InstMapper instMapper;

    /**
     * Accepts one or more word, $ or # characters, optionally followed by one dot and another such
     * run, e.g. SCHEMA.T_DATA; spaces, quotes and brackets do not match.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[\\w$#]+(\\.[\\w$#]+)?");

    /**
     * Checks the trimmed name but returns it as given; null or an empty string throws
     * IllegalArgumentException.
     */
    private static String checkIdentifier(String name) {
        if (name == null || !IDENTIFIER.matcher(name.trim()).matches()) {
            throw new IllegalArgumentException("Invalid identifier: " + name);
        }
        return name;
    }

    /**
     * Each comma-separated piece must pass checkIdentifier, so A, B passes because every piece is
     * trimmed before matching.
     */
    private static String checkIdentifierList(String names) {
        if (names == null) {
            throw new IllegalArgumentException("Invalid identifier: null");
        }
        for (String name : names.split(",")) {
            checkIdentifier(name);
        }
        return names;
    }

    /**
     * 单指标分析（跨期）
     */
    public List<Map<String, Object>> singleIndexAnaly(String tableName, String bankId, String rId, String colId,
            String dateStart, String dateEnd) {
        // Both names are checked before concatenation; the date bounds are inclusive on both ends,
        // and length(col)>0 drops rows whose value is empty.
        checkIdentifier(colId);
        checkIdentifier(tableName);
        String sql = "select DDATE," + colId + " from " + tableName + " where bankId=? and rid=?"
                + " and ? <=ddate and ?>=ddate and length(" + colId + ")>0";
        return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, bankId, rId, dateStart, dateEnd);

    }

    /**
     * 单指标分析（跨行）
     */
    public Map<String, String> singleIndexAnaly(String tableName, String rId, final String colId, String ddate) {
        checkIdentifier(colId);
        checkIdentifier(tableName);
        String sql = "select BANKID," + colId + " from " + tableName + " where rid=? and ddate=?";
        // Maps bank id to the column value; if several rows share a bank id, the last row read
        // wins.
        return JdbcSupportDAO.getJdbcTemplate().query(sql, new Object[]{rId, ddate}, new ResultSetExtractor<Map<String, String>>() {
            @Override
            public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<String, String> map = new HashMap<String, String>();
                while(rs.next()){
                    map.put(rs.getString("BANKID"), rs.getString(colId));
                }
                return map;
            }
        });
    }

  

    /**
     * 多机构多指标分析（跨行、列）
     */
    public List<Map<String, String>> multiIndexBankAnaly(String ssId, String[] bankList, String[] indexsList,
            List<String> dateList) {
        List<Map<String, String>> list = new LinkedList<Map<String, String>>();// 数据
        // Each bank id is expected in this cached institution map, since its entry supplies the
        // name shown in BANKID.
        Map<String, Inst> map = Login.getCachedBank(instMapper);
        for (String date : dateList) {
            // Produces one row per date and bank, with dates in the outer loop.
            for (int i = 0; i < bankList.length; i++) {
                Map<String, String> ds = new LinkedHashMap<String, String>();
                ds.put("BANKID", StringUtil.idNameText(bankList[i], map.get(bankList[i]).getInstName()));
                ds.put("DATADATE", date);
                ReportData data = reportService.getReportData(ssId, date, bankList[i]);
                // Without report data the row keeps only BANKID and DATADATE; otherwise each
                // row$col index adds its cell view value, or 0 when the cell is absent.
                if(data!=null){
                    for (int j = 0; j < indexsList.length; j++) {
                        String[] ss = StringUtils.split(indexsList[j], "$");
                        CellValue cv = data.get(ss[0], ss[1]);
                        ds.put(indexsList[j], cv == null ? "0" : cv.getViewValue());
                    }
                }
                list.add(ds);
            }
        }
        return list; 
    }

    /**
     * 获取某机构某日期下指定列的值
     */
    public List<Map<String, Object>> getColValues(String tableName, String bankId, String dDate, String colIds) {
        checkIdentifierList(colIds);
        checkIdentifier(tableName);
        String sql = "select rid," + colIds + " from " + tableName + " where bankId=? and ddate=?";
        return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, bankId, dDate);
    }

    /**
     * 指标时期对比分析<br>
     * 1、选择两个及以上期数和两及以上指标进行对比； 2、从一家机构进行分析；
     * 
     * @param ssId  报表id eg:SS0001
     * @param freqType
     * @param periodsList
     * @param indexsList
     * @param bankId
     * @param reportDate
     * @return
     */
    public List<Map<String, String>> multiIndexPeriodsAnaly(String ssId, String freqType, String[] periodsList,
            String[] indexsList, String bankId, String reportDate) {

        List<Map<String, String>> list = new LinkedList<Map<String, String>>();// 数据
        // The frequency object anchors all period arithmetic: its data date selects the current
        // data, and the comparison dates are derived from it.
        Frequence f =  Frequence.getInstance(reportDate, FrequenceType.getTypeByString(freqType));
        String dataDate = f.getDataDate();
        Map<String, String> ds = null;

        //取当期报表 取一次即可
        ReportData data = reportService.getReportData(ssId, dataDate, bankId);
        
        // Row and column names come from the report definition valid at reportDate, and both
        // halves of each index must exist in it.
        Report info = reportService.getReport(ssId,reportDate);
        ReportDefine define = info.getReportDefine();
        
        //遍历选择的行列指标
        for (int i = 0; i < indexsList.length; i++) {
            ds = new LinkedHashMap<String, String>();
            //获取指标名称
            String[] ss = StringUtils.split(indexsList[i], "$");
            
            String rowname = define.getRows().get(ss[0]).getRowName();
            String colname = define.getCols().get(ss[1]).getColName();
            
            ds.put("BANKID", bankId);
            ds.put("indexName", rowname + "|" + colname);//指标的名称

            if(data!=null){
                CellValue cv = data.get(ss[0], ss[1]);
                // The same current value, as a BigDecimal, is the base for every comparison, so a
                // view value that is not a decimal number throws NumberFormatException.
                ds.put("thisVlaue", StringUtil.isEmpty(cv) ? "0" : cv.getViewValue());
                //当期值已设置，跳过
                for (int j = 0; j < periodsList.length; j++) {
                    if("thisVlaue".equals(periodsList[j]))continue;
                    periodsAnslys(periodsList[j] , StringUtil.isEmpty(cv) ? BigDecimal.ZERO: new BigDecimal(cv.getViewValue()) ,ds,f,ssId,bankId,ss);
                }
            }
            
            
            list.add(ds);
        }
        return list;
    }

    /**
     * 指标期间分析解析
     * 
     * @param periods
     * @param bigData
     * @param periodsMap
     * @param f
     * @param ssId
     * @param bankId
     * @param rowCol
     */
    private void periodsAnslys(String periods,BigDecimal bigData,
            Map<String, String> periodsMap , Frequence f,String ssId,String bankId ,String[] rowCol) {
        // The prefix picks the comparison date: S1 previous period, T1 same period a year earlier,
        // C1 start of the year, N1 end of the last year, S2 and S3 two and three periods back.
        // Codes with any other prefix add nothing to the map.
        String dd = null;

        // S* 上期
        if(periods.startsWith("S1")){
            dd = f.prev().getDataDate();
            putPeriodsValue(periodsMap, periods, bigData, ssId, dd, bankId ,rowCol);
        }
        // T* 同期
        else if(periods.startsWith("T1")){
            dd = f.getLastYearSameDataDate(1);
            putPeriodsValue(periodsMap, periods, bigData, ssId, dd, bankId ,rowCol);
        }
        // C* 年初
        else if(periods.startsWith("C1")){
            dd = f.getYear0101(0);
            putPeriodsValue(periodsMap, periods, bigData, ssId, dd, bankId ,rowCol);
        }
        // N* 上年末
        else if(periods.startsWith("N1")){
            dd = f.getLastYear1231(1);
            putPeriodsValue(periodsMap, periods, bigData, ssId, dd, bankId ,rowCol);
        }
        // S2* 上上期
        else if(periods.startsWith("S2")){
            dd = f.prev(2).getDataDate();
            putPeriodsValue(periodsMap, periods, bigData, ssId, dd, bankId ,rowCol);
        }
        // S3* 上上上期
        else if(periods.startsWith("S3")){
            dd = f.prev(3).getDataDate();
            putPeriodsValue(periodsMap, periods, bigData, ssId, dd, bankId ,rowCol);
        }
       
    }

    /**
     * 对比出两期的值
     * 
     * @param periodsMap  返回的结果map
     * @param periods     例如：S1Z
     * @param bigData     当前值
     * @param ssId        报表id
     * @param ddate       数据日期
     * @param bankId
     * @param rowCol
     */
    private void putPeriodsValue(Map<String, String> periodsMap, String periods, BigDecimal bigData, String ssId,
            String ddate, String bankId , String[] rowCol) {
        //判断该期的口径是否存在

        Report info = reportService.getReport(ssId, ddate);
        String result = "0";
        // If no report exists for that date, the entry gets a fixed message instead of a number.
        if(null == info){
            periodsMap.put(periods, "该期口径不存在");
            return;
        }
        
        ReportData data = reportService.getReportData(ssId, ddate, bankId);
        // The comparison cell is null when there is no report data or no such cell.
        CellValue cv = data == null ? null : data.get(rowCol[0], rowCol[1]);
        //如果为空，则直接返回0
        if(StringUtil.isEmpty(cv)){
            //只有为cg时显示当期值,其他都显示0
            result = periods.endsWith("C") ? bigData.toString() : result;
            // For an empty comparison cell only the change code shows the current value, as if the
            // earlier value were zero; every other suffix shows 0.
            periodsMap.put(periods, result);
            return;
        }
        
        BigDecimal bigValue = new BigDecimal(cv.getViewValue());
        //如果上期为0，则下面比例都显示0
        if(bigValue.compareTo(BigDecimal.ZERO) == 0){
            // A zero earlier value gives 0 for every suffix, which keeps B from dividing by zero.
            periodsMap.put(periods, result);
            return;
        }
        
        // 该期的值
        if(periods.endsWith("Z")){
            result = cv.getViewValue();
        }else if(periods.endsWith("B")){//变动比例
            // Example for B: current 120 and earlier 100 give 20 / 100 = 0.2000 at four decimals
            // (HALF_UP), moved two places to 20.00, shown as 20.00%.
            BigDecimal subtract = bigData.subtract(bigValue);
            BigDecimal temp = subtract.divide(bigValue, 4, RoundingMode.HALF_UP);
            temp = temp.movePointRight(2);
            result = temp.toString() + "%";
        }else if(periods.endsWith("C")){//变动值
            // C is current minus earlier, so 120 and 100 give 20, and a drop gives a negative
            // number.
            BigDecimal subtract = bigData.subtract(bigValue);
            result = subtract.toString();
        }
        
        // A code with any other suffix keeps the default 0.
        periodsMap.put(periods, result);
    }

    /**
     * Returns every saved plan for the given subsystem and report id.
     */
    public List<Map<String, Object>> planList(String ssId, String reportId, String planId) {
        return JdbcSupportDAO.getJdbcTemplate()
                .queryForList(
                "SELECT SS_ID, PLAN_ID, PLAN_NAME, REPORT_ID, USER_ID, CREATE_TIME, PLAN_CONTENT FROM beehive_integrated_plan WHERE SS_ID=? AND REPORT_ID=?"
                        , new Object[]{ssId,reportId});
    }

    /**
     * Returns the number of rows deleted, 0 when no plan has that id.
     */
    public int deletePlan(String planId) {
        return JdbcSupportDAO.getJdbcTemplate()
                .update("DELETE FROM beehive_integrated_plan WHERE PLAN_ID=?", new Object[]{planId});
    }

    /**
     * Each save inserts a new row with a fresh UUID as PLAN_ID, the current user from LoginManager
     * and the current time, so saving the same name twice creates two plans.
     */
    public int savePlan(String ssId, String planName, String reportId, String planContent) {
        return JdbcSupportDAO
                .getJdbcTemplate()
                .update(
                        "INSERT INTO beehive_integrated_plan(SS_ID, PLAN_ID, PLAN_NAME, REPORT_ID, USER_ID, CREATE_TIME, PLAN_CONTENT) VALUES (?,?,?,?,?,?,?)",
                        new Object[]{
                                ssId,
                                StringUtil.getUUID(),
                                planName,
                                reportId,
                                LoginManager.getUserId(),
                                DateUtil.getNowTime(),
                                planContent});
    }
}
