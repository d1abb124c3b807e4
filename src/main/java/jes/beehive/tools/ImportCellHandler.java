/*
 * Renders a report cell as a text input whose value is written to an ov attribute rather than
 * value, so the box opens empty. Editability depends only on the cell's read-only setting and the
 * department check; no edit flag is consulted.
 */
package jes.beehive.tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.utils.StringUtil;

public class ImportCellHandler implements CellHandler {
    private String reportDeptId;
    private String userDeptId;

    /**
     * The department ids feed cell.deptFlag, which together with the read-only setting decides
     * editability.
     */
    public ImportCellHandler(String reportDeptId, String userDeptId) {
        this.reportDeptId = reportDeptId;
        this.userDeptId = userDeptId;
    }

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
        // dtype 数据类型 i 数字 c 文本 d 日期
        if (!cell.isInReport()) {
            return "";
        }
        StringBuilder buf = new StringBuilder();

        String viewValue = "";
        String className = "";
        String styleValue = "";
        String attr = "";

        if (null != cellValue) {
            viewValue = cellValue.getViewValue();
        }
        // Blank numeric values become 0, so numeric cells show 0 and parse below.
        if (cell.isNumeric() && StringUtil.isBlank(viewValue)) {
            viewValue = "0";
        }

        className = " i";
        attr += " dtype=" + cell.getDataType();
        if (cell.isNumeric()) {
            className = className + " rt";
        }

        if (!cell.isReadOnly() && cell.deptFlag(reportDeptId, userDeptId)) {
            className = className + " it";
        } else {
            className = className + " ro";
            attr += " readOnly";
        }

        // Percentage cells get an inline 90% width, and a % sign follows the input.
        if (cell.isPercentage()) {
            styleValue = "style='display:inline;width:90%;'";
        }
        
        if(cell.isThousandth()){
            attr += " vfmt=" + cell.getViewFormat();
            // Thousandth cells need a decimal string here; 1234567.1234567 formats to
            // 1,234,567.123457 (six fraction digits, half-even rounding).
            viewValue = new DecimalFormat("###,###.######").format(new BigDecimal(viewValue));
        }

        // Escaping keeps quotes and angle brackets in the value inside the ov attribute.
        buf.append("<input " + attr + " class='" + className + "' " + styleValue + " type='text' ov='" + escapeAttr(viewValue) + "'/>");
        if (cell.isPercentage()) {
            buf.append("%");
        }
        return buf.toString();
    }
}
