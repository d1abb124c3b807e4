/* Stand-in for the absent in-house framework (jes.subsystem.s): writes rows of maps as an .xls download (POI HSSF), with optional SVG charts above the table and image cells. */
package jes.subsystem.s;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.utils.SvgGenerator;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.springframework.stereotype.Service;

@Service
public class ExcelExportService {
    private static final Logger logger = Logger.getLogger(ExcelExportService.class);

    /** Rows taken up by each chart above the table. */
    private static final int CHART_ROWS = 15;
    /** Columns taken up by each chart. */
    private static final int CHART_COLS = 6;

    public void export(List<Map<String, String>> rows, HttpServletResponse response, String fileName,
            List<String> headers, List<String> itemKeys) {
        export(rows, response, fileName, headers, itemKeys, null);
    }

    /** rows as a table (headers over the values of itemKeys), below the charts given as SVG texts. */
    public void export(List<Map<String, String>> rows, HttpServletResponse response, String fileName,
            List<String> headers, List<String> itemKeys, List<String> svgImages) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(fileName));
        int firstRow = drawCharts(workbook, sheet, svgImages);
        writeTable(workbook, sheet, firstRow, rows, headers, itemKeys, Collections.<String>emptyList());
        write(workbook, response, fileName);
    }

    /** Like export; the values of iconKeys are image bytes (byte[]) drawn into their cells. */
    public void exportWithIcon(List<Map<String, Object>> rows, HttpServletResponse response, String fileName,
            List<String> headers, List<String> itemKeys, List<String> iconKeys) {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(fileName));
        writeTable(workbook, sheet, 0, rows, headers, itemKeys,
                iconKeys == null ? Collections.<String>emptyList() : iconKeys);
        write(workbook, response, fileName);
    }

    private int drawCharts(HSSFWorkbook workbook, HSSFSheet sheet, List<String> svgImages) {
        if (svgImages == null) {
            return 0;
        }
        HSSFPatriarch patriarch = null;
        int col = 0;
        for (String svg : svgImages) {
            if (svg == null || svg.trim().isEmpty()) {
                continue;
            }
            byte[] image;
            try {
                ByteArrayOutputStream out = SvgGenerator.svgByteArrayOutputStream(svg);
                image = out.toByteArray();
            } catch (IOException e) {
                logger.error("chart not drawn", e);
                continue;
            }
            if (patriarch == null) {
                patriarch = sheet.createDrawingPatriarch();
            }
            HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) col, 0, (short) (col + CHART_COLS), CHART_ROWS);
            patriarch.createPicture(anchor, workbook.addPicture(image, pictureType(image)));
            col += CHART_COLS;
        }
        return patriarch == null ? 0 : CHART_ROWS + 1;
    }

    private void writeTable(HSSFWorkbook workbook, HSSFSheet sheet, int firstRow, List<? extends Map<String, ?>> rows,
            List<String> headers, List<String> itemKeys, List<String> iconKeys) {
        CellStyle headStyle = workbook.createCellStyle();
        Font bold = workbook.createFont();
        bold.setBold(true);
        headStyle.setFont(bold);
        int[] widths = new int[Math.max(headers.size(), itemKeys.size())];
        Row head = sheet.createRow(firstRow);
        for (int c = 0; c < headers.size(); c++) {
            head.createCell(c).setCellValue(headers.get(c));
            head.getCell(c).setCellStyle(headStyle);
            widths[c] = Math.max(widths[c], textWidth(headers.get(c)));
        }
        HSSFPatriarch patriarch = null;
        int r = firstRow + 1;
        if (rows != null) {
            for (Map<String, ?> data : rows) {
                Row row = sheet.createRow(r);
                for (int c = 0; c < itemKeys.size(); c++) {
                    String key = itemKeys.get(c);
                    Object value = data.get(key);
                    if (iconKeys.contains(key) && value instanceof byte[]) {
                        if (patriarch == null) {
                            patriarch = sheet.createDrawingPatriarch();
                        }
                        byte[] image = (byte[]) value;
                        row.setHeightInPoints(20);
                        HSSFClientAnchor anchor = new HSSFClientAnchor(0, 0, 0, 0, (short) c, r, (short) (c + 1), r + 1);
                        patriarch.createPicture(anchor, workbook.addPicture(image, pictureType(image)));
                    } else if (value instanceof Number) {
                        row.createCell(c).setCellValue(((Number) value).doubleValue());
                    } else if (value != null) {
                        row.createCell(c).setCellValue(String.valueOf(value));
                        widths[c] = Math.max(widths[c], textWidth(String.valueOf(value)));
                    }
                }
                r++;
            }
        }
        for (int c = 0; c < widths.length; c++) {
            sheet.setColumnWidth(c, Math.min(255, Math.max(8, widths[c] + 2)) * 256);
        }
    }

    /** Width of text in characters; characters outside ASCII count twice. */
    private static int textWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += text.charAt(i) < 128 ? 1 : 2;
        }
        return width;
    }

    private static int pictureType(byte[] image) {
        if (image.length > 1 && (image[0] & 0xFF) == 0x89 && image[1] == 'P') {
            return Workbook.PICTURE_TYPE_PNG;
        }
        return Workbook.PICTURE_TYPE_JPEG;
    }

    private static void write(HSSFWorkbook workbook, HttpServletResponse response, String fileName) {
        try {
            String name = URLEncoder.encode(fileName + ".xls", "UTF-8").replace("+", "%20");
            response.setContentType("application/vnd.ms-excel");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*=UTF-8''" + name);
            OutputStream out = response.getOutputStream();
            workbook.write(out);
            out.flush();
            workbook.close();
        } catch (IOException e) {
            throw new UncheckedIOException("export of " + fileName + " failed", e);
        }
    }
}
