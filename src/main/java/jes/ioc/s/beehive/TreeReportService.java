/*
 * Builds the configuration and data for a tree-shaped view of a report, where each report row
 * becomes a tree node and each report column becomes a grid column. getTreeReport and
 * getTreeReportCfg turn the report's columns into field names and rendered column snippets for the
 * treeReport.js template. getTreeReportDatas fills one node per row with display strings and links
 * it to a parent taken from the row id. getChildRowValueList returns flat value lists, either for
 * the rows under a parent row or for several columns of one row. All lookups go through
 * ReportService and ReportOperateService for the given report id and data date.
 */
package jes.ioc.s.beehive;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.FormulaKey;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellKey;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.cell.CellView;
import jes.beehive.model.report.reportdata.ReportData;
import jes.pub.model.MapNodeTreeModel;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TreeReportService {

    @Autowired
    private ReportService reportService;

    @Autowired
    private ReportOperateService reportOperateService;

    /**
     * Passes the map from getTreeReportCfg to the treeReport.js classpath template and returns the
     * merged string.
     */
    public String getTreeReport(String reportId, String dataDate, String bankId) {
        Map<String, Object> cfg = getTreeReportCfg(reportId, dataDate, bankId);

        return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/treeReport.js", cfg);
    }

    public Map<String, Object> getTreeReportCfg(String reportId, String dataDate, String bankId) {
        Map<String, Object> result = new HashMap<String, Object>();

        Report report = reportService.getReport(reportId, dataDate);
        ReportDefine reportDefine = report.getReportDefine();

        Collection<Col> cols = reportDefine.getColValues();

        // fields and columns are built in step. The first three fields (id, text, _params) match
        // the keys getTreeReportDatas puts on each node, and every report column then adds one
        // field named by its colId plus one rendered column definition.
        List<String> fields = new ArrayList<String>();
        List<String> columns = new ArrayList<String>();

        fields.add("id"); // 指标ID
        fields.add("text"); // 指标名称
        fields.add("_params");

        // The first grid column shows the node's text field as a locked tree column 300 wide. It
        // is rendered before the loop, so it is always first in the columns list.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("text", "指标名称");
        params.put("dataIndex", "text");
        params.put("xtype", "treecolumn");
        params.put("width", "300");
        params.put("locked", "true");
        params.put("menuDisabled", "true");
        params.put("sortable", "false");
        columns.add(TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/treeColumn.js", params));

        String rowId = reportDefine.getFirstRow().getRowId();

        for (Col col : cols) {
            String colId = col.getColId();
            fields.add(colId);

            // A fresh map for each column, so xtype and align set for an action column cannot
            // carry over into the next column's definition.
            params = new HashMap<String, Object>();
            params.put("text", col.getColName());
            params.put("dataIndex", colId);
            params.put("menuDisabled", "true");
            params.put("sortable", "false");

            FormulaKey key = new FormulaKey();
            key.setRowId(rowId);
            key.setColId(colId);
            key.setGroupId("1");
            key.setCalcType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_VIEW);

            // 列为动作列
            if (colId.startsWith("AC_")) {
                // Columns whose id begins with AC_ are rendered as centered action columns. All
                // other columns get no xtype or align here.
                params.put("xtype", "actioncolumn");
                params.put("align", "center");
            }

            columns.add(TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataFill/treeColumn.js", params));
        }

        result.put("fields", fields);
        result.put("columns", columns);

        result.put("reportId", reportId);
        result.put("dataDate", dataDate);
        result.put("bankId", bankId);
        result.put("ssId", report.getSsId());

        return result;
    }

    @SuppressWarnings("unchecked")
    public MapNodeTreeModel getTreeReportDatas(String reportId, String dataDate, String bankId, Map<String, String> params) {
        MapNodeTreeModel treeModel = new MapNodeTreeModel("id");

        // Cells in this view map are shown by their class id and may carry click parameters. All
        // other cells take their display value from the ReportData that calcAlyolCols computes
        // with the request params.
        Map<CellKey, CellView> reportViewMap = reportOperateService.getReportCellViewMap(reportId, dataDate, bankId);

        Report report = reportService.getReport(reportId, dataDate);
        ReportDefine reportDefine = report.getReportDefine();
        Collection<Row> rows = reportDefine.getRowValues();
        Collection<Col> cols = reportDefine.getColValues();

        ReportData reportData = reportOperateService.calcAlyolCols(reportId, dataDate, bankId, params);

        for (Row row : rows) {
            Map<String, Object> node = new HashMap<String, Object>();

            String rowId = row.getRowId();
            String parentRowId = null;

            node.put("id", rowId);
            node.put("text", row.getRowName());
            node.put("expanded", true);

            for (Col col : cols) {
                String colId = col.getColId();
                Cell cell = reportDefine.getCell(rowId, colId);

                // A cell missing from the definition, or not marked as in the report, adds no key
                // to the node at all. A numeric cell that has no data still shows 0.
                if ((null == cell) || !cell.isInReport()) {
                    continue;
                }

                String viewValue = "";

                CellKey key = new CellKey(rowId, colId);

                if (reportViewMap.containsKey(key)) {
                    CellView cellView = reportViewMap.get(key);
                    viewValue = cellView.getClsId();
                    // When the view names a function, funcId is copied into the view's own params,
                    // and that params object is stored in the node's _params map under rowId, the
                    // separator and colId. _params is only created here, so rows without such
                    // cells carry no _params key.
                    if (!StringUtil.isBlank(cellView.getFuncId())) {
                        Map<String, Object> _params = null;
                        if (node.containsKey("_params")) {
                            _params = (Map<String, Object>) node.get("_params");
                        } else {
                            _params = new HashMap<String, Object>();
                            node.put("_params", _params);
                        }
                        cellView.putParam("funcId", cellView.getFuncId());
                        _params.put(rowId + ReportGlobalConfig.CELLID_SEPARATION + colId, cellView.getParams());
                    }
                } else {
                    CellValue cellValue = reportData.get(rowId, colId);
                    if (null != cellValue) {
                        viewValue = cellValue.getViewValue();
                    }
                }

                // 数值型即使没有值也应该显示出0
                if (cell.isNumeric()) {
                    // An empty value becomes 0 and is not grouped. Otherwise a thousandth cell is
                    // regrouped with at most six decimals, e.g. 1234567.5 becomes 1,234,567.5. A
                    // percentage cell then gets a % suffix, so an empty percentage shows 0%. A
                    // non-numeric string in a thousandth cell makes new BigDecimal throw
                    // NumberFormatException.
                    if ("".equals(viewValue)) {
                        viewValue = "0";
                    } else if (cell.isThousandth()) {
                        DecimalFormat df = new DecimalFormat("###,###.######");
                        viewValue = df.format(new BigDecimal(viewValue));
                    }
                    if (cell.isPercentage()) {
                        viewValue = viewValue + "%";
                    }
                }

                node.put(colId, viewValue);
            }

            // 获取父指标
            String[] rts = rowId.split("_");
            // The parent id is the row id with its last underscore segment removed, e.g. A_01_02
            // gives A_01. An id without an underscore leaves parentRowId null for addNode.
            if (2 <= rts.length) {
                parentRowId = StringUtils.join(Arrays.copyOf(rts, rts.length - 1), '_');
            }

            treeModel.addNode(node, parentRowId);

        }

        // 重置叶子节点及图标
        treeModel.resetLeaf("report-icon", "index-icon");

        return treeModel;
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getChildRowValueList(String reportId, String dataDate, String bankId, String parentRowId, String colIds) {
        // Returns one map per value, each tagged with reportId, dataDate, bankId, rowId, colId,
        // rowName and value. A missing cell value is reported as 0 rather than left out.
        ReportData reportData = reportService.getReportData(reportId, dataDate, bankId);
        ReportDefine reportDefine = reportData.getReport().getReportDefine();

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        String[] cs = colIds.split(",");
        // One column id (no comma, or only a trailing one) lists that column for every row whose
        // id starts with parentRowId plus an underscore. This prefix test matches all descendants,
        // e.g. parent A matches both A_1 and A_1_2.
        if (cs.length == 1) {
            Map<String, String> map = null;

            for (Row row : reportDefine.getRowValues()) {
                String rowId = row.getRowId();
                if (rowId.startsWith(parentRowId + "_")) {
                    map = new HashMap<String, String>();
                    map.put("reportId", reportId);
                    map.put("dataDate", dataDate);
                    map.put("bankId", bankId);

                    map.put("rowId", rowId);
                    map.put("colId", colIds);
                    map.put("rowName", row.getRowName());
                    CellValue value = reportData.get(rowId, colIds);
                    if (null == value) {
                        map.put("value", "0");
                    } else {
                        map.put("value", value.getViewValue());
                    }
                    list.add(map);
                }
            }
        } else {

            // Several column ids list the parent row once per known column, with the column name
            // as rowName. Ids not found in the definition are skipped, and colId holds the whole
            // comma-separated string, not the single id.
            for (String colId : cs) {
                Col col = reportDefine.getCol(colId);
                if (null == col) {
                    continue;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("reportId", reportId);
                map.put("dataDate", dataDate);
                map.put("bankId", bankId);

                map.put("rowId", parentRowId);
                map.put("colId", colIds);
                map.put("rowName", col.getColName());
                CellValue value = reportData.get(parentRowId, colId);
                if (null == value) {
                    map.put("value", "0");
                } else {
                    map.put("value", value.getViewValue());
                }
                list.add(map);
            }
        }

        return list;
    }

}
