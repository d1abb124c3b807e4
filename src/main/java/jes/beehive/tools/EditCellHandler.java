/*
 * Renders one report cell as an HTML text input for editing, or as a button for columns whose id
 * starts with AC_. The constructor takes rows, columns and the report's department from the
 * report, and getTDContent combines them with per-cell view settings from cellViewMap. Class
 * names, attributes, maxlength and inline style are built step by step, and a view setting can
 * replace the computed class and style.
 */
package jes.beehive.tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellKey;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.cell.CellView;
import jes.pub.runtime.JesConfig;
import jes.utils.StringUtil;

import org.springframework.util.CollectionUtils;

public class EditCellHandler implements CellHandler {
    /**
     * Only Y makes cells editable; a blank flag passed to the constructor keeps this default.
     */
    private String editFlag = "Y";
    private String reportDeptId;
    private String userDeptId;
    private Map<CellKey, CellView> cellViewMap;
    private LinkedHashMap<String, Row> rows;
    private LinkedHashMap<String, Col> cols;
    private Report report;

    /**
     * The report's definition must be loaded, since rows and columns are read from it here;
     * reportDeptId comes from status1.
     */
    public EditCellHandler(Map<CellKey, CellView> cellViewMap, String editFlag, String userDeptId, Report report) {
        if (!StringUtil.isBlank(editFlag)) {
            this.editFlag = editFlag;
        }
        this.reportDeptId = report.getStatus1();
        this.userDeptId = userDeptId;
        this.rows = report.getReportDefine().getRows();
        this.cols = report.getReportDefine().getCols();
        this.cellViewMap = cellViewMap;
        this.report = report;
    }

    /**
     * Escapes the five HTML-special characters so the value stays inside a single-quoted
     * attribute; null passes through unchanged.
     */
    private static String escapeAttr(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&#39;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getTDContent(Cell cell, CellValue cellValue) {
        if (!cell.isInReport()) {
            return "";
        }
        StringBuilder buf = new StringBuilder();

        String viewValue = "";
        String className;
        String style = "";
        String attr = "";
        String maxLength = "";

        if (cellValue != null) {
            viewValue = cellValue.getViewValue();
        }
        // A blank numeric value shows as 0, which also keeps the BigDecimal parse below from
        // failing.
        if (cell.isNumeric() && StringUtil.isBlank(viewValue)) {
            viewValue = "0";
        }

        className = "i";
        attr += " dtype=" + cell.getDataType();
        // Per-subsystem switch read from JesConfig, default N; with Y every cell gets the jc class
        // instead of numeric cells getting rt.
        String numAlign = JesConfig.getConfigValue(report.getSsId() + ".REPORT_NUMERIC_ALIGN_INHERIT", "N");
        if ("Y".equals(numAlign)) {
        	className = className + " jc";
        }
        else{
        	if (cell.isNumeric()) {
            	className = className + " rt";
            }
        }
        // 金额列设置
        if (cell.isNumeric()) {
            attr += " pn=" + cell.getPrecisionNum();
            if (cell.isPercentage()) {
                style += "display:inline;width:90%;";
            }
            if(cell.isThousandth()){
                attr += " vfmt=" + cell.getViewFormat();
                // With at most six fraction digits and half-even rounding, 1234567.1234567 becomes
                // 1,234,567.123457; the value must parse as a decimal.
                viewValue = new DecimalFormat("###,###.######").format(new BigDecimal(viewValue));
            }
            //若负数，标成蓝色和粗体
            if(cellValue != null && viewValue.startsWith("-")){
                // The test runs on the formatted text and only when a value was supplied, so a
                // defaulted 0 never matches.
                style += "color:blue !important;font-weight:bold;";
            }
        }

        // Editing needs the Y flag, a cell not marked read-only and a passing department check;
        // anything else adds readOnly.
        if ("Y".equals(editFlag) &&  !cell.isReadOnly()&& cell.deptFlag(reportDeptId, userDeptId)) {
            className = className + " it";
            Col col = cols.get(cell.getColId());
            if(null != col){
                if (cell.isNumeric()) {
                    // Width minus unit, precision and one: width 20, unit 2, precision 2 gives
                    // maxlength 15. A column missing from cols gets no maxlength.
                    maxLength = " maxlength=" + (col.getColWidth() - cell.getUnit() - cell.getPrecisionNum() - 1);
                } else {
                    maxLength = " maxlength=" + col.getColWidth();
                }
            }
        } else {
            className = className + " ro";
            attr += " readOnly";
        }
        CellView  cellView = this.cellViewMap.get(new CellKey(cell.getRowId(), cell.getColId()));
        // AC_ columns render a button built from the view settings followed by a hidden input, so
        // the computed style is replaced.
        if (cell.getColId().startsWith("AC_")) {
            style = "display:none";
            buf.append("<button");
            if(null != cellView){
                String clsId = cellView.getClsId();
                if(!StringUtil.isBlank(clsId)){
                    buf.append(" class='").append(clsId).append("'");
                }
                String styleValue = cellView.getStyle();
                // The base button style fills the cell; a configured style is appended after it,
                // so its declarations win.
                buf.append(" style='width:100%;height:100%;border:none;cursor:pointer;");
                if (!StringUtil.isBlank(styleValue)) {
                    buf.append(styleValue);
                }
                buf.append("'");
                String funcId = cellView.getFuncId();
                if (!StringUtil.isBlank(funcId)) {
                    buf.append(" funcId='").append(funcId).append("'");
                    Row row =rows.get(cell.getRowId()) ;
                    if(null !=row){
                        buf.append(" rowName='").append(row.getRowName()).append("'");
                    }
                }
                Map<?, ?> params = cellView.getParams();
                if(!CollectionUtils.isEmpty(params)){
                    buf.append(" params='").append(StringUtil.jsonFromObject(params)).append("'");
                }
            }
            buf.append("/>");
        } else if(null != cellView){
            String clsId = cellView.getClsId();
            if(!StringUtil.isBlank(clsId)){
                // A configured class replaces the whole computed list, dropping i, rt, it or ro.
                className = clsId;
            }
            String styleValue = cellView.getStyle();
            if (!StringUtil.isBlank(styleValue)) {
                // A configured style replaces the computed one, including any negative
                // highlighting; percentage cells keep their 90% width.
                if (cell.isNumeric() && cell.isPercentage()) {
                    style = styleValue+";display:inline;width:90%;";
                } else {
                    style = styleValue;
                }
            }
        }
        buf.append("<input "+ attr + maxLength + " class='" + className + "' " + (0 == style.length() ? "" :"style='" + style + "'") + " type='text' value='" + escapeAttr(viewValue) + "'/>");
        if (cell.isNumeric() && cell.isPercentage()) {
            buf.append("%");
        }
        return buf.toString();
    }

}
