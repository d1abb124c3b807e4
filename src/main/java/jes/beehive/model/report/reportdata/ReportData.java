/*
 * Holds one report's cell values as a 1-based grid of rows and columns, keyed by the report id,
 * data date and bank id it inherits from ReportDataKey. Callers find cells either by row and
 * column ids, which the report definition turns into numbers, or by the numbers directly. put
 * grows the grid with empty rows and null placeholders as needed. When the report has long rows,
 * each put also records in expends the span of grid rows a row id covers, and addRow,
 * removeExpendRow and reorgExpend move those spans as rows are inserted or removed.
 */
package jes.beehive.model.report.reportdata;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellKey;
import jes.beehive.model.report.cell.CellValue;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * ClassName		: ReportData
 * Description		: 报表数据
 */
public class ReportData extends ReportDataKey implements Serializable,Cloneable {
    private static final long serialVersionUID = -8532885347503792585L;
    private static final Logger logger = Logger.getLogger(ReportData.class);

    //报表
    private Report report;
    //报表数据
    private List<List<CellValue>> datas = new ArrayList<List<CellValue>>();
    //长行信息
    private Map<String, Expend> expends = new ConcurrentHashMap<String, Expend>();

    /**
     * ReportData 构造函数
     * @param report
     * @param dataDate
     * @param bankId
     */
    public ReportData(Report report, String dataDate, String bankId) {
        // report must not be null, since its id becomes the key's reportId.
        super(report.getReportId(), dataDate, bankId);
        this.report = report;
    }

    /**
     * 获取指定行数据
     * @param rowId 行编号
     * @return
     */
    public List<CellValue> getRow(String rowId) {
        // An unknown row id gives null instead of an exception; a known one is read at its real
        // row number in the grid.
        Row row = report.getReportDefine().getRow(rowId);
        if (null == row) {
            return null;
        }
        return getRow(row.getRealRowNum());
    }

    /**
     * 获取指定行数据
     * @param rowNum 行号
     * @return
     */
    public List<CellValue> getRow(int rowNum) {
        // rowNum is 1-based, so rowNum equal to datas.size() is the last row and anything larger
        // gives null; it must be at least 1.
        if (rowNum > datas.size()) {
            return null;
        }
        return datas.get(rowNum - 1);
    }

    /**
     * 获取指定单元格绑值
     * @param rowId 行编号
     * @param colId 列编号
     * @return
     */
    public CellValue get(String rowId, String colId) {
        // The cell definition is found by a CellKey built from the two ids; an undefined pair is
        // logged with the caliber id and gives null.
        Cell cell = (Cell) report.getReportDefine().getCells().get(new CellKey(rowId, colId));
        if (null == cell) {
            logger.warn("caliberId:【" + report.getReportDefine().getCaliber().getCaliberId() + "】，"
                        + " rowId:【" + rowId + "】，colId:【" + colId + "】"
                        + " 单元格未定义。");
            return null;
        }
        // This reads only the cell's defined row; use the overload that takes rowNum to reach
        // another row of a long row.
        return get(cell.getRowNum(), cell.getColNum());
    }

    /**
     * 获取指定单元格绑值
     * @param rowId 行编号
     * @param colId 列编号
     * @param rowNum 指定的行号（往往是长行的某一行）
     * @return
     */
    public CellValue get(String rowId, String colId, int rowNum) {
        Cell cell = (Cell) report.getReportDefine().getCells().get(new CellKey(rowId, colId));
        if (null == cell) {
            logger.warn("reportId:【" + getReportId() + "】，"
                        + " rowId:【" + rowId + "】，colId:【" + colId + "】"
                        + " 单元格未定义。");
            return null;
        }
        // A rowNum of 0 means the cell's own defined row, so get("R1","C2",0) equals
        // get("R1","C2"), while get("R1","C2",7) reads C2's column in grid row 7.
        if (0 == rowNum) {
            rowNum = cell.getRowNum();
        }
        return get(rowNum, cell.getColNum());
    }

    /**
     * 获取指定单元格绑值
     * @param rowNum 行号
     * @param colNum 列号
     * @return
     */
    public CellValue get(int rowNum, int colNum) {
        // Converts both numbers to 0-based indexes; positions past what put has filled give null,
        // because rows and columns only grow as far as they are written.
        rowNum--;
        if (rowNum >= datas.size()) {
            return null;
        }
        colNum--;
        List<CellValue> row = datas.get(rowNum);
        if (colNum >= row.size()) {
            return null;
        }
        return row.get(colNum);
    }

    /**
     * 设定指定单元格绑定值
     * @param cellValue 单元格
     */
    public void put(CellValue cellValue) {
        // The position comes entirely from the cell bound to the value.
        Cell cell = cellValue.getCell();
        put(cell.getRowNum(), cell.getColNum(), cellValue);
    }

    /**
     * 设定指定单元格绑定值
     * @param rowId 行编号
     * @param colId 列编号
     * @param cellValue 数据
     */
    public void put(String rowId, String colId, CellValue cellValue) {
        // rowId and colId appear only in the warning; the position still comes from the value's
        // own cell.
        Cell cell = cellValue.getCell();
        if (null == cell) {
            logger.warn("reportId:【" + getReportId() + "】，"
                        + " rowId:【" + rowId + "】，colId:【" + colId + "】"
                        + " 单元格未定义。");
            return;
        }

        put(cell.getRowNum(), cell.getColNum(), cellValue);
    }

    /**
     * 设定指定单元格绑定值
     * @param rowId 行编号
     * @param colId 列编号
     * @param rowNum 行号
     * @param cellValue 数据
     */
    public void put(String rowId, String colId, int rowNum, CellValue cellValue) {
        Cell cell = cellValue.getCell();
        if (null == cell) {
            logger.warn("reportId:【" + getReportId() + "】，"
                        + " rowId:【" + rowId + "】，colId:【" + colId + "】"
                        + " 单元格未定义。");
            return;
        }

        // The row comes from the argument and the column from the cell, so one cell definition can
        // fill any row of a long row.
        put(rowNum, cell.getColNum(), cellValue);
    }

    /**
     * 设定指定位置单元格绑值
     * @param rowNum 行号 
     * @param colNum 列号
     * @param cellValue
     */
    public void put(int rowNum, int colNum, CellValue cellValue) {
        // Pads the grid first: put(3, 2, v) on an empty grid adds three empty rows, then row 3
        // becomes [null, v]; an existing value at that spot is overwritten.
        rowNum--;
        while (rowNum >= datas.size()) {
            datas.add(new ArrayList<CellValue>());
        }
        colNum--;
        List<CellValue> row = datas.get(rowNum);
        while (colNum >= row.size()) {
            row.add(null); //只是放了位置，无单元格绑定值
        }
        row.set(colNum, cellValue);

        // The value's cell must not be null here, since its row id names the span to update.
        String rowId = cellValue.getCell().getRowId();
        // Records the 1-based row as both bounds, so puts at rows 5 and 7 for one row id leave
        // that span as 5..7.
        if (report.isRowLength()) {
            //维护长行信息
            updateExpend(rowId, rowNum + 1, rowNum + 1);
        }
    }

    /**
     * 长行扩展信息维护
     * @param rowId
     * @param start
     * @param end
     */
    public void updateExpend(String rowId, int start, int end) {
        // Spans only widen: start moves to smaller values and end to larger ones. An entry made by
        // getExpend with -1 bounds keeps start at -1 here.
        if (expends.containsKey(rowId)) {
            Expend expend = expends.get(rowId);
            if (expend.start > start) {
                expend.setStart(start);
            }
            if (expend.end < end) {
                expend.setEnd(end);
            }
        } else {
            Expend expend = new Expend(start, end);
            expends.put(rowId, expend);
        }
    }

    /**
     * 插入一个新行(因长行导致报表行增加，新增加的行必为长行中的新行)
     * @param rowNum
     */
    public void addRow(int rowNum) {
        // Pads the grid so index rowNum-1 exists, then inserts an empty row there, pushing later
        // rows down by one; with four rows, addRow(3) turns old rows 3 and 4 into 4 and 5. expends
        // is left unchanged.
        rowNum--;
        while (rowNum > datas.size()) {
            datas.add(new ArrayList<CellValue>());
        }
        datas.add(rowNum, new ArrayList<CellValue>());
    }

    /**
     * 移除长行扩展内容
     * @param rowId
     */
    public void removeExpendRow(String rowId) {
        //扩展行移除
        if (report.isRowLength() && expends.containsKey(rowId)) {
            // Removes grid rows start..end from the last one back, so each removal leaves the
            // lower indexes still to remove in place; for 5..7 it removes indexes 6, 5 and 4, then
            // the span becomes 5..5.
            Expend expend = expends.get(rowId);
            int start = expend.getStart();
            int end = expend.getEnd();
            for (int i = (end - 1); i >= (start - 1); i--) {
                datas.remove(i);
            }
            expend.setEnd(start);
        }
    }

    /**
     * 长行状态发生变化时，数据重组
     * @param rowNum
     */
    public void reorgExpend(String rowId, int rowNum) {
        //重组
        if (report.isRowLength()) {
            // Walks the rows after rowId through recursion, placing each following long row's span
            // directly after the row before it.
            ReportDefine reportDefine = report.getReportDefine();
            Row nextRow = reportDefine.getNextRow(rowId);
            if (null != nextRow) {
                String nextRowId = nextRow.getRowId();
                int start;
                // A row with a span puts the next row right after its end; otherwise the next
                // row's defined number is shifted by how far rowNum is from this row's defined
                // number, e.g. defined 10, rowNum 12, next defined 11 gives start 13.
                if (expends.containsKey(rowId)) {
                    //长行
                    start = getEnd(rowId) + 1;
                } else {
                    start = (nextRow.getRealRowNum() + (rowNum - reportDefine.getRow(rowId).getRealRowNum()));
                }

                // The next row's span keeps its size and moves to start: a span of size 3 moved to
                // 13 becomes 13..15.
                if (expends.containsKey(nextRowId)) {
                    Expend expend = expends.get(nextRowId);
                    int size = expend.getSize();
                    expend.setStart(start);
                    int end = start + size - 1;
                    expend.setEnd(end);

                }

                // Recurses once per following row, passing the position just given to the next
                // row.
                reorgExpend(nextRowId, start);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        Collection<Row> rows = report.getReportDefine().getRowValues();
        Collection<Col> cols = report.getReportDefine().getColValues();

        sb.append("[行/列]");
        for (Col col : cols) {
            sb.append("[").append(col.getRealColNum()).append("]");
        }
        sb.append("\n");

        // Prints from the first defined row's real number up to the last stored row; an empty row
        // collection makes iterator().next() throw.
        for (int i = rows.iterator().next().getRealRowNum(); i <= datas.size(); i++) {
            sb.append("[").append(i).append("]");
            List<CellValue> r = datas.get(i - 1);
            for (Col col : cols) {
                CellValue v = null;
                int t = col.getRealColNum() - 1;
                // Rows shorter than a column's number print null for that column.
                if (t < r.size()) {
                    v = r.get(t);
                }
                if (null == v) {
                    sb.append("[" + null + "]");

                } else {
                    sb.append("[" + v.getRawValue() + "]");
                }
            }
            sb.append("\n");
        }

        // Ends with one line per recorded span.
        for (Map.Entry<String, Expend> expend : expends.entrySet()) {
            sb.append(expend.getKey()).append("【").append(expend.getValue().toString()).append("】").append("\n");
        }
        return sb.toString();
    }

    /**
     * 获取指定行长行状态
     * @param rowId
     * @return
     */
    public Expend getExpend(String rowId) {
        // An unknown row id gets a stored (-1, -1) entry, so afterwards containsKey is true and
        // reorgExpend treats the row as a long row.
        Expend expend = expends.get(rowId);
        if (null == expend) {
            expend = new Expend(-1, -1);
            expends.put(rowId, expend);
        }
        return expend;
    }

    /**
     * 起始
     * @param rowId
     * @return
     */
    public int getStart(String rowId) {
        // -1 means no span; unlike getExpend, this never adds an entry.
        if (expends.containsKey(rowId)) {
            return expends.get(rowId).getStart();
        }
        return -1;
    }

    /**
     * 结束
     * @param rowId
     * @return
     */
    public int getEnd(String rowId) {
        if (expends.containsKey(rowId)) {
            return expends.get(rowId).getEnd();
        }
        return -1;
    }

    /**
     * @return report
     */
    public Report getReport() {
        return report;
    }

    /**
     * ClassName		: Expend
     * Description		: 长行信息
     */
    public class Expend implements Serializable {
        private static final long serialVersionUID = -8836745189224773903L;

        /**
         * start and end are 1-based grid rows, both inclusive.
         */
        private int start;
        private int end;

        public Expend(int start, int end) {
            this.start = start;
            this.end = end;
        }

        /**
         * @return start
         */
        public int getStart() {
            return start;
        }

        /**
         * @param start 要设置的 start
         */
        public void setStart(int start) {
            this.start = start;
        }

        /**
         * @return end
         */
        public int getEnd() {
            return end;
        }

        /**
         * @param end 要设置的 end
         */
        public void setEnd(int end) {
            this.end = end;
        }

        /**
         * Inclusive count: 5..7 gives 3, and the (-1, -1) placeholder gives 1.
         */
        public int getSize() {
            return (end - start) + 1;
        }

        @Override
        public String toString() {
            return "start[" + start + "] end[" + end + "]";
        }

    }

    /**
     * 获取备份上来的本地修改数据
     * @param remote
     * @return
     */
    public List<CellValue> getModifiedDatas(ReportData remote) {
        // Compares only when both reports share a caliber id; otherwise the list stays empty.
        List<CellValue> modifieds = new ArrayList<CellValue>();
        ReportDefine reportDefine = report.getReportDefine();
        if (reportDefine.getCaliber().getCaliberId().equals(remote.getReport().getReportDefine().getCaliber()
                                .getCaliberId())) {
            //口径相同
            Collection<Row> rows = reportDefine.getRowValues();
            Collection<Col> cols = reportDefine.getColValues();
            // Each defined row and column pair is compared once at its defined real position, so
            // extra rows of a long row are not visited.
            for (Row row : rows) {
                if (null == row) {
                    continue;
                }
                for (Col col : cols) {
                    if (null == col) {
                        continue;
                    }

                    int rowNum = row.getRealRowNum();
                    int colNum = col.getRealColNum();

                    Cell cell = getReport().getReportDefine().getCell(rowNum, colNum);
                    // Skips positions with no cell definition or whose cell is not in the report.
                    if ((null != cell) && cell.isInReport()) {
                        CellValue r = remote.get(rowNum, colNum);
                        CellValue l = get(rowNum, colNum);
                        CellValue modified = getModifiedCv(r, l);
                        if (null != modified) {
                            modifieds.add(modified);
                        }
                    }
                }
            }

        }
        return modifieds;
    }

    /**
     * r is the other report's value and l this one's; a non-null result is what should be kept.
     * Only r present and needing save gives r; only l present and needing save gives a new
     * CellValue built from l's cell alone.
     */
    public CellValue getModifiedCv(CellValue r, CellValue l) {
        if ((null == l) && (null != r)) {
            //修改有效（待提交
            if (r.needSave()) {
                return r;
            }
        }

        if ((null != l) && l.needSave() && (null == r)) {
            //修改有效（待提交
            return new CellValue(l.getCell());
        }

        if ((null != l) && (null != r)) {
            Cell cell = r.getCell();

            if (cell.isNumeric()) {
                //数值
                BigDecimal rValue = (BigDecimal) l.getCalcValue();
                BigDecimal lValue = (BigDecimal) r.getCalcValue();

                if (0 != rValue.compareTo(lValue)) {
                    return r;
                }
            } else if (StringUtil.isEmpty(l.getRawValue()) && (!StringUtil.isEmpty(r.getRawValue()))) {
                return r;
            } else if ((!StringUtil.isEmpty(l.getRawValue())) && (StringUtil.isEmpty(r.getRawValue()))) {
                return r;
            } else if ((StringUtil.isEmpty(l.getRawValue()) && (StringUtil.isEmpty(r.getRawValue())))) {
                //空不同步
            } else if (!r.getRawValue().equals(l.getRawValue())) {
                return r;
            }
        }
        return null;
    }

    /**
     * 报表内容备份
     * @return
     */
    @Override
    public ReportData clone() {
        // The copy shares the same report object and rebuilds each value from its raw value
        // through setValueFromDb.
        ReportData clone = new ReportData(report, getDataDate(), getBankId());
        int rowNum = 0;
        for (Iterator<List<CellValue>> ir = datas.iterator(); ir.hasNext();) {
            List<CellValue> cvs = ir.next();
            rowNum++;
            for (CellValue cv : cvs) {
                if (null == cv) {
                    continue;
                }
                CellValue cloneCv = new CellValue(cv.getCell());
                cloneCv.setValueFromDb(cv.getRawValue());
                // Uses the grid row rather than the cell's defined row so long-row values stay
                // where they are; since put calls updateExpend, the copy's spans are rebuilt from
                // the placed values rather than copied.
                clone.put(rowNum, cv.getCell().getColNum(), cloneCv);
            }
        }
        return clone;
    }
}
