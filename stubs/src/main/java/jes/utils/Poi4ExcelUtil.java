/* Stand-in for the absent in-house framework (jes.utils): Apache POI helpers for xls and xlsx workbooks. */
package jes.utils;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;

public class Poi4ExcelUtil {

    /** Opens an xls or xlsx workbook; the format is taken from the content. */
    public static Workbook getWorkbook(InputStream in) {
        try {
            return WorkbookFactory.create(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("workbook cannot be read", e);
        } catch (InvalidFormatException e) {
            throw new IllegalArgumentException("not an Excel workbook", e);
        }
    }

    /** "xls" for an HSSF workbook, "xlsx" otherwise. */
    public static String getWorkbookFileType(Workbook workbook) {
        return workbook instanceof HSSFWorkbook ? "xls" : "xlsx";
    }

    /** The cell's text as Excel shows it (formula cells: their cached result); "" for a missing cell. */
    public static String getCellValue(Cell cell) {
        if (cell == null) {
            return "";
        }
        DataFormatter formatter = new DataFormatter();
        if (cell.getCellTypeEnum() == CellType.FORMULA) {
            switch (cell.getCachedFormulaResultTypeEnum()) {
                case NUMERIC:
                    CellStyle style = cell.getCellStyle();
                    return formatter.formatRawCellContents(cell.getNumericCellValue(), style.getDataFormat(),
                            style.getDataFormatString());
                case STRING:
                    return cell.getStringCellValue();
                case BOOLEAN:
                    return String.valueOf(cell.getBooleanCellValue());
                default:
                    return "";
            }
        }
        return formatter.formatCellValue(cell);
    }

    /** The cell's raw value as text, ignoring its display format: numbers in plain notation without trailing zeros. */
    public static String getCellValueIgnoreFormat(Cell cell) {
        if (cell == null) {
            return "";
        }
        CellType type = cell.getCellTypeEnum();
        if (type == CellType.FORMULA) {
            type = cell.getCachedFormulaResultTypeEnum();
        }
        switch (type) {
            case NUMERIC:
                return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            default:
                return "";
        }
    }

    /**
     * Appends every sheet of source to target under the same name (made unique if target has it already): values,
     * formulas, styles, merged regions, column widths and row heights. Works across xls and xlsx.
     */
    public static void copySheet(Workbook target, Workbook source) {
        Map<Short, CellStyle> styles = new HashMap<Short, CellStyle>();
        Map<Short, Font> fonts = new HashMap<Short, Font>();
        for (int s = 0; s < source.getNumberOfSheets(); s++) {
            Sheet from = source.getSheetAt(s);
            Sheet to = target.createSheet(uniqueSheetName(target, from.getSheetName()));
            int maxCol = 0;
            for (int r = from.getFirstRowNum(); r <= from.getLastRowNum(); r++) {
                Row fromRow = from.getRow(r);
                if (fromRow == null) {
                    continue;
                }
                Row toRow = to.createRow(r);
                toRow.setHeight(fromRow.getHeight());
                maxCol = Math.max(maxCol, fromRow.getLastCellNum());
                for (int c = Math.max(0, fromRow.getFirstCellNum()); c < fromRow.getLastCellNum(); c++) {
                    Cell fromCell = fromRow.getCell(c);
                    if (fromCell == null) {
                        continue;
                    }
                    Cell toCell = toRow.createCell(c);
                    toCell.setCellStyle(copyStyle(target, source, fromCell.getCellStyle(), styles, fonts));
                    copyValue(fromCell, toCell);
                }
            }
            for (int c = 0; c < maxCol; c++) {
                to.setColumnWidth(c, from.getColumnWidth(c));
                to.setColumnHidden(c, from.isColumnHidden(c));
            }
            for (int i = 0; i < from.getNumMergedRegions(); i++) {
                CellRangeAddress region = from.getMergedRegion(i);
                to.addMergedRegion(region.copy());
            }
        }
    }

    private static void copyValue(Cell from, Cell to) {
        switch (from.getCellTypeEnum()) {
            case NUMERIC:
                to.setCellValue(from.getNumericCellValue());
                break;
            case STRING:
                to.setCellValue(from.getStringCellValue());
                break;
            case BOOLEAN:
                to.setCellValue(from.getBooleanCellValue());
                break;
            case FORMULA:
                try {
                    to.setCellFormula(from.getCellFormula());
                } catch (RuntimeException e) {
                    // a formula the target format cannot take keeps its cached result
                    to.setCellValue(getCellValue(from));
                }
                break;
            case ERROR:
                to.setCellErrorValue(from.getErrorCellValue());
                break;
            default:
                break;
        }
    }

    private static CellStyle copyStyle(Workbook target, Workbook source, CellStyle from, Map<Short, CellStyle> styles,
            Map<Short, Font> fonts) {
        CellStyle to = styles.get(from.getIndex());
        if (to != null) {
            return to;
        }
        to = target.createCellStyle();
        if (target.getClass() == source.getClass()) {
            to.cloneStyleFrom(from);
        } else {
            to.setAlignment(from.getAlignmentEnum());
            to.setVerticalAlignment(from.getVerticalAlignmentEnum());
            to.setWrapText(from.getWrapText());
            to.setBorderTop(from.getBorderTopEnum());
            to.setBorderBottom(from.getBorderBottomEnum());
            to.setBorderLeft(from.getBorderLeftEnum());
            to.setBorderRight(from.getBorderRightEnum());
            to.setIndention(from.getIndention());
            to.setRotation(from.getRotation());
            to.setHidden(from.getHidden());
            to.setLocked(from.getLocked());
            String format = from.getDataFormatString();
            if (format != null) {
                to.setDataFormat(target.createDataFormat().getFormat(format));
            }
            to.setFont(copyFont(target, source.getFontAt(from.getFontIndex()), fonts));
        }
        styles.put(from.getIndex(), to);
        return to;
    }

    private static Font copyFont(Workbook target, Font from, Map<Short, Font> fonts) {
        Font to = fonts.get(from.getIndex());
        if (to == null) {
            to = target.createFont();
            to.setFontName(from.getFontName());
            to.setFontHeight(from.getFontHeight());
            to.setBold(from.getBold());
            to.setItalic(from.getItalic());
            to.setStrikeout(from.getStrikeout());
            to.setUnderline(from.getUnderline());
            to.setTypeOffset(from.getTypeOffset());
            fonts.put(from.getIndex(), to);
        }
        return to;
    }

    private static String uniqueSheetName(Workbook workbook, String name) {
        String candidate = name;
        for (int i = 2; workbook.getSheet(candidate) != null; i++) {
            String suffix = "(" + i + ")";
            candidate = (name.length() + suffix.length() > 31 ? name.substring(0, 31 - suffix.length()) : name) + suffix;
        }
        return candidate;
    }
}
