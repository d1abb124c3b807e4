/*
 * Fills an HTML report template with input markup for each cell. buildEditHtml prepends a hidden
 * colsMap field describing the columns, then takes the expanded path for reports with accumulating
 * rows and the normal path otherwise. Both paths ask a CellHandler for each row and column's
 * markup, store it under the key rowId#colId and let StringUtil.makeTruthString substitute the
 * keys in the template. The expanded path first copies each row's tr block once per stored data
 * row. splitCssAndHtml separates style blocks from the rest of a template.
 */
package jes.beehive.tools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

/**
 * 生成HTML
 */
public class HtmlUtils {

    /**
     * 模板为普通单元格模板或有累加行的单元格模板，生成可编辑HTML
     * 
     * @param data
     * @param template
     * @param truthValues
     * @param cellhandler
     */
    public static String buildEditHtml(ReportData data, String template, Map<String, String> truthValues,
            CellHandler cellhandler) {
        Report report = data.getReport();

        Collection<Col> cols = report.getReportDefine().getCols().values(); // 列信息
        // Keyed by the real column number; each value holds the column id under id and its name
        // under name.
        Map<Object, Map<String, String>> colsMap = new HashMap<Object, Map<String, String>>();

        // 列信息：实际列号 -> {"id":列ID,"name":列名}
        for (Col col : cols) {
            colsMap.put(col.getRealColNum(), new EasyMap().putValue("id", col.getColId()).putValue("name",
                    col.getColName()));
        }
        // The JSON sits in a single-quoted value attribute, so apostrophes are turned into &#39;
        // first.
        String colsMapHtml = TextTemplateUtil.mergingByString(
                "<input type=\"hidden\" name=\"colsMap\" value='$!{colsMap}' />",
                new EasyMap().putValue("colsMap", StringUtil.jsonFromObject(colsMap).replace("'", "&#39;")));

        if (report.isRowLength()) {
            return colsMapHtml + buildExpandEditHtml(data, template, truthValues, cellhandler);
        }

        return colsMapHtml + buildNormalEditHtml(data, template, truthValues, cellhandler);
    }

    /**
     * 模板为普通单元格模板，生成可编辑HTML
     * 
     * @param data
     * @param template
     * @param truthValues
     * @param cellhandler
     */
    private static String buildNormalEditHtml(ReportData data, String template, Map<String, String> truthValues,
            CellHandler cellhandler) {
        ReportDefine reportDefine = data.getReport().getReportDefine();
        Collection<Row> rows = reportDefine.getRowValues();
        Collection<Col> cols = reportDefine.getColValues();
        for (Row row : rows) {
            String rowId = row.getRowId();
            for (Col col : cols) {
                String colId = col.getColId();
                // Writes into the caller's truthValues map, so its entries change with this call;
                // a cell key looks like L01#C02.
                truthValues.put(getKey(rowId, colId), cellhandler.getTDContent(reportDefine.getCell(rowId, colId), data.get(rowId, colId)));
            }
        }
        return StringUtil.makeTruthString(template, truthValues);
    }

    /**
     * 模板为有累加行的单元格模板，生成可编辑HTML
     * 
     * @param data
     * @param template
     * @param truthValues
     * @param cellhandler
     */
    private static String buildExpandEditHtml(ReportData data, String template, Map<String, String> truthValues,
            CellHandler cellhandler) {
        Report report = data.getReport();
        ReportDefine reportDefine = report.getReportDefine();
        Collection<Row> rows = reportDefine.getRowValues();
        Collection<Col> cols = reportDefine.getColValues();
        if (report.isRowLength()) {

            for (Row row : rows) {
                String rowId = row.getRowId();
                // Rebuilt per template row; inside the data loop its entries are overwritten for
                // each copy before that copy is substituted.
                Map<String, String> rowTruthValues = new HashMap<String, String>();
                StringBuffer strBuffer = new StringBuffer();

                // <tr id="L01"><th>
                // (L01)</th><td>{L01}#{C01}</td><td>{L01}#{C02}</td><td>{L01}
                // #{C03}</td><td>{L01}#{C04}</td><td>{L01}#{C05}</td><td>{L01}
                // #{C06}</td><td>{L01}#{C07}</td><td>{L01}#{C08}</td><td>{L01}
                // #{C09}</td><td>{L01}#{C10}</td><td>{L01}#{C11}</td><td>{L01
                // }#{C12}</td></tr>
                String expandTR = getExpandHtml(template, rowId);// 展开行

                // A start above zero means stored data rows exist for this template row; otherwise
                // one blank copy is rendered.
                int startNum = data.getStart(rowId);
                if (0 < startNum) {
                    int endNum = data.getEnd(rowId);

                    // Inclusive range: start 3 and end 5 yield three copies whose th reads 3, 4
                    // and 5.
                    for (int i = startNum; i <= endNum; i++) {

                        for (Col col : cols) {
                            String colId = col.getColId();
                            // Values are read by data row index and real column number, while the
                            // template keys stay rowId#colId.
                            rowTruthValues.put(getKey(rowId, colId), cellhandler.getTDContent(
                                    reportDefine.getCell(rowId, colId), data.get(i,
                                            col.getRealColNum())));
                        }

                        // <th> 标签中的行数设置成正常模式的行数
                        strBuffer.append(StringUtil.makeTruthString(expandTR.replaceAll("<th>.*?</th>", "<th>" + i
                                + "</th>"), rowTruthValues));
                    }
                } else {

                    for (Col col : cols) {
                        String colId = col.getColId();
                        // With no stored data, each cell gets a fresh CellValue built from its
                        // definition.
                        CellValue cellValue = new CellValue(reportDefine.getCell(rowId, colId));
                        rowTruthValues.put(getKey(rowId, colId),
                                cellhandler.getTDContent(reportDefine.getCell(rowId, colId), cellValue));
                    }

                    // <th> 标签中的行数设置成正常模式的行数
                    strBuffer.append(StringUtil.makeTruthString(expandTR.replaceAll("<th>.*?</th>", "<th>"
                            + row.getRealRowNum() + "</th>"), rowTruthValues));
                }
                // 替换掉模板中表示累加行的部分 目标：整个展开行的部分都被换掉
                template = template.replace(expandTR, strBuffer.toString());
            }

        } else { // 不包含累加行，按普通模型处理

            for (Row row : rows) {
                String rowId = row.getRowId();
                for (Col col : cols) {
                    String colId = col.getColId();
                    truthValues.put(getKey(rowId, colId), cellhandler.getTDContent(reportDefine.getCell(rowId, colId), data.get(rowId, colId)));
                }
            }
        }
        // The expanded rows are already substituted; this pass applies the caller's truthValues to
        // the placeholders left in the template.
        return StringUtil.makeTruthString(template, truthValues);
    }

    /**
     * 根据行的 row,cellCol 生成模板中用来代入变量值的KEY
     * 
     * @param rowId
     * @param colId
     */
    private static String getKey(String rowId, String colId) {
        return rowId + "#" + colId;
    }

    /**
     * 找出模板html下id为rowId的所有行的内容
     * 
     * @param html
     * @param rowId
     */
    private static String getExpandHtml(String html, String rowId) {
        String expandHtml = "";
        // Because . does not match line breaks, a tr block only matches when it opens and closes
        // on one line; the lazy .+? stops at the first closing tr.
        Pattern p = Pattern.compile("<\\s*tr\\s*id=\\s*\"" + rowId + "\"\\s*(.+?)</tr>");
        Matcher m = p.matcher(html);
        // All matching blocks are concatenated in order, so repeated rows with the same id form
        // one string.
        while (m.find()) {
            expandHtml += m.group();
        }

        return expandHtml;
    }

    public static void main(String[] args) {
        // Prints both a-rows joined: <tr id="a">f</tr><tr id="a">g</tr>.
        System.out.println(getExpandHtml("<a><tr id=\"a\">f</tr><tr id=\"a\">g</tr></a>", "a"));
    }

    /**
     * 分离模板html中的样式与其余HTML：[0]为样式，[1]为去掉样式后的HTML
     * @param html
     */
    public static String[] splitCssAndHtml(String html){
    	if(html == null){
    		html = "";
    	}
        String[] arr = new String[2];
        // Lazy match from each opening style tag to the nearest closing one, with [\s\S] spanning
        // line breaks.
        Pattern p = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>");
        Matcher m = p.matcher(html);
        while (m.find()) {
            // arr[0] stays null when the template has no style block.
            arr[0] = arr[0] == null ? m.group() : arr[0] + m.group();
        }
        // replaceAll resets the matcher and rescans the whole input, so the earlier find loop does
        // not affect it.
        arr[1] = m.replaceAll("");
        return arr;
    }
}
