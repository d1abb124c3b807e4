/*
 * Provides the cell relationship side panel of the data fill page, registered under cellRel with
 * its base DataFillExpandedFactory. initModel builds the grid definition in a shared map that
 * getExpandedPage renders: fields, columns, and a click listener that shows a rule description in
 * a nested panel. getExpandedDatas reads beehive_cell_rel for relations in both directions around
 * one cell that are valid on the data date. It adds names, a readable calc type and the matching
 * formula's description to each row. getExpandedClickCells marks every cell of the report that
 * takes part in any such relation.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.FormulaKey;
import jes.beehive.entity.design.Row;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.mvel.context.CalcResult;
import jes.ioc.s.beehive.ReportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CellRelService extends DataFillExpandedFactory {

    @Autowired
    private ReportService reportService;

    /**
     * Grid definition shared by initModel and getExpandedPage. Its entries are overwritten each
     * time initModel runs.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    @SuppressWarnings("serial")
    private Map<String, String> CALC_TYPES = new EasyMap().putValue("calc", "计算")
                                                          .putValue("verify", "校验")
                                                          .putValue("warning", "预警");

    @PostConstruct
    private void initModel() {
        register("cellRel", this);
        setText("指标关系");
        setIconCls("index-icon");

        // Field names mirror the SQL columns of getExpandedDatas, plus the ROW_NAME, COL_NAME,
        // CELL_REL_NAME and DESC entries that method adds.
        List<String> fields = new ArrayList<String>();
        fields.add("REPORT_ID");
        fields.add("REPORT_REL");
        fields.add("CELL_REL");
        fields.add("CELL_REL_NAME");
        fields.add("REPORT_NAME");
        fields.add("CALC_TYPE");
        fields.add("GROUP_ID");
        fields.add("ROW_NAME");
        fields.add("COL_NAME");
        fields.add("FX");
        fields.add("DESC");

        map.put("fields", fields);
        map.put("paging", "N");
        map.put("text", getText());
        String type = getType();
        map.put("name", type);

        // 扩展
        map.put("expanded", true);
        map.put("expandedText", "规则详情");
        map.put("expandedName", "expanded_" + type);
        // On a cell click, the listener finds the panel named expanded_ plus the type inside the
        // panel named by the type, shows the record's DESC in it and expands it. These names must
        // match the name and expandedName set just above.
        map.put("listeners",
                "cellclick : function(view, td, cellIndex, record, tr, rowIndex, e, eOpts){var panel = this.up('panel[name=" + type + "]')" +
                                ".down('panel[name=expanded_" + type + "]'); panel.update(record.get('DESC')); panel.expand();}");

        List<EasyMap> columns = new ArrayList<EasyMap>();

        // The FX column shows direction: 1 gets the next class and a forward-effect tip, and any
        // other non-empty value gets the previous class and a reverse-effect tip.
        columns.add(new EasyMap().putValue("text", "").putValue("width", 25).putValue("dataIndex", "FX").putValue("xtype", "actioncolumn")
                                 .putValue("getClass", "function(val){if(Ext.isEmpty(val)){return;} if(1==val){return 'next'}else{return 'previous'}}")
                                 .putValue("getTip", "function(val){if(Ext.isEmpty(val)){return;} if(1==val){return '正向影响'}else{return '反向影响'}}"));

        columns.add(new EasyMap().putValue("text", "报表").putValue("flex", 2).putValue("dataIndex", "REPORT_REL"));
        columns.add(new EasyMap().putValue("text", "指标").putValue("flex", 4).putValue("dataIndex", "CELL_REL_NAME"));
        columns.add(new EasyMap().putValue("text", "类型").putValue("flex", 1).putValue("dataIndex", "CALC_TYPE"));
        columns.add(new EasyMap().putValue("text", "组").putValue("flex", 1).putValue("dataIndex", "GROUP_ID"));

        map.put("columns", columns);
    }

    @Override
    public String getExpandedPage() {
        // initModel runs again on every call, so this service is re-registered and map is rebuilt
        // before it is merged into the page.
        initModel();
        return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/" + getDefPage(), map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getExpandedDatas(Map<String, String> params) {
        String reportId = params.get("reportId");
        String dataDate = params.get("dataDate");
        String rowId = params.get("rowId");
        String colId = params.get("colId");

        Report report = reportService.getReport(reportId, dataDate);

        Map<String, Object> result = new HashMap<String, Object>();
        // The first half returns relations where the clicked cell is the source, with FX 0. The
        // second half returns relations where it is the target, with FX 1, and swaps columns so
        // REPORT_ID/CELL_ID always name the clicked cell and REPORT_REL/CELL_REL the other cell.
        // Both halves keep only rows whose date range contains dataDate.
        String sql = "SELECT REPORT_ID, CELL_ID, REPORT_REL, CELL_REL, CALC_TYPE, GROUP_ID, 0 AS FX FROM beehive_cell_rel WHERE REPORT_ID=? AND CELL_ID=? AND ? BETWEEN START_DATE AND END_DATE "
                        + "UNION "
                        + "SELECT REPORT_REL AS REPORT_ID, CELL_REL AS CELL_ID, REPORT_ID AS REPORT_REL, CELL_ID AS CELL_REL, CALC_TYPE, GROUP_ID, 1 AS FX  FROM beehive_cell_rel WHERE REPORT_REL=? AND CELL_REL=? AND ? BETWEEN START_DATE AND END_DATE";

        // Cell ids in the table have the form rowId#colId, e.g. R01#C02. They are matched against
        // the id from getBaseReportOrReportId, and the parameters bind as report, cell, date for
        // each half.
        String cellId = rowId + "#" + colId;
        String baseReportOrReportId = report.getBaseReportOrReportId();
        List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
                        new Object[] { baseReportOrReportId, cellId, dataDate, baseReportOrReportId, cellId, dataDate });

        // 初始化行 列信息
        for (Map<String, Object> data : datas) {
            String _reportId = (String) data.get("REPORT_ID");
            String[] ids = ((String) data.get("CELL_ID")).split("#");
            // ROW_NAME and COL_NAME describe the clicked-side cell, looked up in the definition of
            // the REPORT_ID report for the data date. Each is left out when it is not found.
            ReportDefine reportDefine = reportService.getReport(_reportId, dataDate).getReportDefine();
            Row row = (Row) reportDefine.getRows().get(ids[0]);
            Col col = (Col) reportDefine.getCols().get(ids[1]);

            if (null != row) {
                data.put("ROW_NAME", row.getRowName());
            }
            if (null != col) {
                data.put("COL_NAME", col.getColName());
            }

            // 计算类型
            String calcType = (String) data.get("CALC_TYPE");
            data.put("CALC_TYPE", CALC_TYPES.get(calcType));

            // 影响描述
            BigDecimal fx = new BigDecimal(data.get("FX").toString());
            // For FX 0, when the row and column were both found, the description comes from the
            // clicked cell's own formula for this calc type and group. If the report has no
            // formulas of that type, calc falls back to the REPORT_FORMULA_TYPE_CALC_REPORTS
            // formulas. Any other type moves on to the next row, so that row gets no CELL_REL_NAME
            // either.
            if ((0 == fx.intValue()) && (null != row) && (null != col)) {
                Map<FormulaKey, Formula> formulas = reportDefine.getFormulasByType(calcType);

                if (null == formulas) {
                    // 计算分组type为calc组为汇总时，当其上级类型为汇总类型时
                    if (ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC.equals(calcType)) {
                        formulas = reportDefine.getFormulasByType(ReportGlobalConfig.REPORT_FORMULA_TYPE_CALC_REPORTS);
                    } else {
                        continue;
                    }
                }

                FormulaKey key = new FormulaKey();
                key.setRowId(row.getRowId());
                key.setColId(col.getColId());
                key.setCalcType(calcType);
                key.setGroupId((String) data.get("GROUP_ID"));

                Formula formula = (null == formulas) ? null : formulas.get(key);
                if (null != formula) {
                    data.put("DESC", formula.getContentDesc());
                }
            }

            // The second half works on the related cell. For FX 1 the description comes from that
            // cell's formula, with the same fallback and skip rules. CELL_REL_NAME is set to
            // rowName.colName only when both the row and the column are found.
            _reportId = (String) data.get("REPORT_REL");
            ids = ((String) data.get("CELL_REL")).split("#");
            reportDefine = reportService.getReport(_reportId, dataDate).getReportDefine();
            row = (Row) reportDefine.getRows().get(ids[0]);
            col = (Col) reportDefine.getCols().get(ids[1]);

            // 指标名称
            if ((null != row) && (null != col)) {
                // 影响描述
                if (1 == fx.intValue()) { // 正向影响
                    Map<FormulaKey, Formula> formulas = reportDefine.getFormulasByType(calcType);

                    if (null == formulas) {
                        // 计算分组type为calc组为汇总时，当其上级类型为汇总类型时
                        if (ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC.equals(calcType)) {
                            formulas = reportDefine.getFormulasByType(ReportGlobalConfig.REPORT_FORMULA_TYPE_CALC_REPORTS);
                        } else {
                            continue;
                        }
                    }

                    FormulaKey key = new FormulaKey();
                    key.setRowId(row.getRowId());
                    key.setColId(col.getColId());
                    key.setCalcType(calcType);
                    key.setGroupId((String) data.get("GROUP_ID"));

                    Formula formula = (null == formulas) ? null : formulas.get(key);
                    if (null != formula) {
                        data.put("DESC", formula.getContentDesc());
                    }
                }

                data.put("CELL_REL_NAME", row.getRowName() + "." + col.getColName());
            }

        }

        result.put("datas", datas);

        return result;
    }

    @Override
    public Map<String, Object> getExpandedClickCells(Map<String, Object> params) {
        // Collects the distinct cell ids on either side of any relation of the base report that is
        // valid on dataDate. It keeps those whose row and column exist in this report's definition
        // and marks each with a b_orange CalcResult keyed by rowId, the separator and colId. It
        // returns an empty map when nothing matches.
        Map<String, Object> result = new HashMap<String, Object>();

        String sql = "SELECT CELL_ID FROM beehive_cell_rel WHERE REPORT_ID=? AND ? BETWEEN START_DATE AND END_DATE  GROUP BY CELL_ID "
                        + "UNION "
                        + "SELECT CELL_REL AS CELL_ID FROM beehive_cell_rel WHERE REPORT_REL=? AND ? BETWEEN START_DATE AND END_DATE GROUP BY CELL_REL";
        String reportId = (String) params.get("reportId");
        String dataDate = (String) params.get("dataDate");
        String bankId = (String) params.get("bankId");

        Report report = reportService.getReport(reportId, dataDate);
        ReportDefine reportDefine = report.getReportDefine();

        List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
                        new Object[] { report.getBaseReportOrReportId(), dataDate, report.getBaseReportOrReportId(), dataDate });
        for (Map<String, Object> data : datas) {
            String[] ids = ((String) data.get("CELL_ID")).split("#");
            Row row = (Row) reportDefine.getRows().get(ids[0]);
            Col col = reportDefine.getCol(ids[1]);

            if ((null == row) || (null == col)) {
                continue;
            }

            CalcResult calcResult = new CalcResult(reportId, bankId, dataDate, row, col, row.getRealRowNum());
            calcResult.setCls(CalcResult.CLS.b_orange.toString());

            result.put(row.getRowId() + ReportGlobalConfig.CELLID_SEPARATION + col.getColId(), calcResult);
        }

        return result;
    }
}
