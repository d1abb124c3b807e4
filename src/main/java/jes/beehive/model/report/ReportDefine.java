/*
 * Builds an in-memory grid from a report's row, column, cell, department-cell and formula lists
 * and answers lookups on it. The constructor must fill rows and columns before cells, and cells
 * before formulas, because formula storage looks up each formula's cell. Each row-and-column pair
 * becomes one Cell, stored both under its ids and under its real row and column numbers. Formulas
 * with no column or no row are expanded over all columns or rows, grouped by calculation type and
 * attached to their cells. A static table precomputes Excel column letters for indexes up to 259.
 */
package jes.beehive.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.design.Caliber;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.DeptCell;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.FormulaKey;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellKey;
import jes.ioc.s.beehive.ReportService;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.utils.BeanUtil;
import jes.utils.StringUtils;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;

public class ReportDefine implements Serializable {

	@Override
	public String toString() {
		return "ReportDefine [caliber=" + caliber + ", maxCols=" + maxCols + "]";
	}

	private static final Logger logger = Logger.getLogger(ReportDefine.class);

	private static final long serialVersionUID = -1437631168288607271L;

	/** 口径 */
	private Caliber caliber;
	/** 行定义,key:rowId */
	private LinkedHashMap<String, jes.beehive.entity.design.Row> rows = new LinkedHashMap<String, jes.beehive.entity.design.Row>();
	/** 列定义，key:colId */
	private LinkedHashMap<String, jes.beehive.entity.design.Col> cols = new LinkedHashMap<String, jes.beehive.entity.design.Col>();

	/**
	 * Stays -1 until setCols runs, then holds the real column number of the last column in the
	 * list, which is the largest only if the list is sorted by it; getNextCol uses it as its
	 * search bound.
	 */
	private int maxCols = -1;

	/** 单元格map */
	private Map<CellKey, Cell> cells = new HashMap<CellKey, Cell>();
	/** 单元格map */
	private Map<CellKey, Cell> numKeyOfCells = new HashMap<CellKey, Cell>();
	/** 公式 */
	private Map<String, Map<FormulaKey, Formula>> formulas = new HashMap<String, Map<FormulaKey, Formula>>();

	/** 报表中是否有求和列 */
	private Boolean hasAlyolCol = Boolean.FALSE;
	/**
	 * 求和列<br>
	 */
	private LinkedHashMap<String, jes.beehive.entity.design.Col> alyolCols = new LinkedHashMap<String, jes.beehive.entity.design.Col>();
	private ReportService reportService;

	/**
	 * The order matters: setCells reads rowList and colList, and setFormulas needs the finished
	 * cells map; reportService is set last and is not used during construction.
	 */
	public ReportDefine(jes.beehive.entity.design.Report report, Caliber caliber, List<Row> rowList, List<Col> colList,
			List<jes.beehive.entity.design.Cell> cellList, List<Formula> formulaList, List<DeptCell> deptCellList,
			ReportService reportService) {
		this.caliber = caliber;
		this.setRows(rowList);
		this.setCols(colList);
		this.setCells(report, rowList, colList, cellList, deptCellList);
		this.setFormulas(formulaList, rowList, colList);
		this.reportService = reportService;
	}

	/**
	 * 初始化公式<br>
	 * 一行或一列快速定义公式 解析行列范围定义公式<br>
	 * 
	 * @param formulaList
	 * @param rowValues
	 * @param colValues
	 */
	public void setFormulas(List<Formula> formulaList, Collection<Row> rowValues, Collection<Col> colValues) {
		// An explicit iterator is used so the template formulas can be removed from the caller's
		// list once expanded; only explicit row-and-column formulas remain in that list
		// afterwards.
		for (Iterator<Formula> it = formulaList.iterator(); it.hasNext();) {
			Formula formula = it.next();
			// A formula without a column is copied once per column with that column's id; e.g. row
			// R1 over columns C1, C2 and C3 gives three formulas R1/C1, R1/C2 and R1/C3.
			if (StringUtils.isEmpty(formula.getColId())) {
				for (Col col : colValues) {
					Formula newFormula = new Formula();
					BeanUtil.copyProperties(formula, newFormula);
					newFormula.setColId(col.getColId());
					Map<FormulaKey, Formula> fmap = this.getFormulasByType(newFormula.getCalcType());
					if (null == fmap || !fmap.containsKey(newFormula)) {
						this.putFormula(newFormula);
					}
				}
				it.remove();
			} else if (StringUtils.isEmpty(formula.getRowId())) {
				for (Row row : rowValues) {
					Formula newFormula = new Formula();
					BeanUtil.copyProperties(formula, newFormula);
					newFormula.setRowId(row.getRowId());

					Map<FormulaKey, Formula> fmap = this.getFormulasByType(newFormula.getCalcType());
					if (null == fmap || !fmap.containsKey(newFormula)) {
						this.putFormula(newFormula);
					}
				}
				it.remove();
			} else {
				// 行列均已指定，直接放入
				this.putFormula(formula);
			}
		}

		// 将公式放到单元格中
		for (Map.Entry<String, Map<FormulaKey, Formula>> fentry : formulas.entrySet()) {
			// Second pass: every stored formula is attached to its cell under its calculation-type
			// key; a calculation formula is stored under both the calc and the verify types, so
			// its cell receives it twice.
			String key = fentry.getKey();
			Collection<Formula> fc = fentry.getValue().values();
			for (Formula formula : fc) {

				Cell cell = this.getCell(formula.getRowId(), formula.getColId());
				if (null != cell) {
					cell.putFormula(formula, key);
				}
			}
		}
	}

	/**
	 * 处理计算校验和批量计算
	 * 
	 * @param formula
	 */
	private void putFormula(Formula formula) {
		// Calculation formulas are also stored under the verify type, so batch verification
		// rechecks every calculated cell.
		String formulaType = formula.getCalcType();
		putFormula(formula, formulaType);

		if (ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC.equals(formulaType)) {
			// 计算公式自动加到校验公式中
			putFormula(formula, ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_VERIFY);
		}
	}

	/**
	 * 公式合并处理<br>
	 * 
	 * @param formula
	 * @param formulaType
	 */
	private void putFormula(Formula formula, String formulaType) {
		// An undefined cell is logged with an exception but not thrown, and the formula is
		// dropped; a cell whose isInReport is false also gets no stored formula.
		Cell cell = this.cells.get(new CellKey(formula.getRowId(), formula.getColId()));
		if (null == cell) {
			String message = "公式包含单元格未定义:" + this.getCaliber().getReportId() + "[" + formula.getRowId() + "]" + "["
					+ formula.getColId() + "],公式[" + formula.getContent() + "]";
			logger.error(message, new JesMetaDataDefineException(message + "公式定义错误:" + this.getCaliber()));
		} else if (cell.isInReport()) {// 公式在非报表内容区域时不进行公式合并处理
			Map<FormulaKey, Formula> allFormulas = null;
			if (formulas.containsKey(formulaType)) {
				allFormulas = formulas.get(formulaType);
			} else {
				allFormulas = new HashMap<FormulaKey, Formula>();
				formulas.put(formulaType, allFormulas);
			}
			FormulaKey fmk = new FormulaKey();
			// The map key is built by copying matching properties from the formula, so a later
			// formula with an equal key replaces the earlier one.
			BeanUtils.copyProperties(formula, fmk);
			allFormulas.put(fmk, formula);
		}
	}

	/**
	 * 初始化单元格<br>
	 * 
	 * @param report
	 * @param rowList
	 * @param cols
	 * @param cellList
	 * @param deptCellList
	 */
	private void setCells(jes.beehive.entity.design.Report report, List<Row> rowList, List<Col> cols,
			List<jes.beehive.entity.design.Cell> cellList, List<DeptCell> deptCellList) {
		// Indexing the design cells and department cells by key lets the row-by-column loop find
		// overrides directly; a later duplicate key overwrites an earlier one.
		Map<CellKey, jes.beehive.entity.design.Cell> cellMap = new HashMap<CellKey, jes.beehive.entity.design.Cell>();
		Map<CellKey, DeptCell> deptCellMap = new HashMap<CellKey, DeptCell>();
		for (jes.beehive.entity.design.Cell cell : cellList) {
			cellMap.put(new CellKey(cell.getRowId(), cell.getColId()), cell);
		}
		for (DeptCell deptCell : deptCellList) {
			deptCellMap.put(new CellKey(deptCell.getRowId(), deptCell.getColId()), deptCell);
		}

		// A Cell is made for every row-and-column pair, even where no design cell exists.
		for (Row row : rowList) {
			for (Col col : cols) {
				int unit = col.getUnit();
				String dataType = null;
				String readOnly = null;
				String viewFormat = null;
				String inReport = "Y";// 默认为报表内容区域
				String deptId = null;
				int precisionNum = col.getPrecisionNum();

				// 行是否有单位或精度定义
				if ((-1 != row.getUnit()) && (unit != row.getUnit())) {
					unit = row.getUnit();
				}
				if ((-1 != row.getPrecisionNum()) && (precisionNum != row.getPrecisionNum())) {
					precisionNum = row.getPrecisionNum();
				}

				CellKey cellKey = new CellKey(row.getRowId(), col.getColId());
				jes.beehive.entity.design.Cell cell = cellMap.get(cellKey);
				if (null != cell) {
					dataType = cell.getDataType();
					readOnly = cell.getReadOnly();
					viewFormat = cell.getViewFormat();
					// A design cell's inReport value replaces the default "Y".
					inReport = cell.getInReport();

					if (cell.getPrecisionNum() != -1 && precisionNum != cell.getPrecisionNum()) {
						precisionNum = cell.getPrecisionNum();
					}

					if (cell.getUnit() != -1 && unit != cell.getUnit()) {
						unit = cell.getUnit();
					}
				}
				DeptCell deptCell = deptCellMap.get(cellKey);
				if (null != deptCell) {
					deptId = deptCell.getDeptId();
				}

				if (-1 == precisionNum) {
					precisionNum = report.getPrecisionNum();
				}
				if (-1 == unit) {
					unit = report.getBaseUnit();
				}

				Cell newCell = new Cell(row.getRowId(), col.getColId(), row.getRealRowNum(), col.getRealColNum(),
						precisionNum, unit);
				// 属性值按列、行、单元格的顺序逐级覆盖
				newCell.setDataType(this.compareCellAttr(col.getDataType(), row.getDataType(), dataType));
				newCell.setReadOnly(this.compareCellAttr(col.getReadOnly(), row.getReadOnly(), readOnly));
				newCell.setViewFormat(this.compareCellAttr(col.getViewFormat(), row.getViewFormat(), viewFormat));
				newCell.setInReport(inReport);
				newCell.setDeptId(deptId);
				this.cells.put(cellKey, newCell);
				// The second map keys the same Cell by real row and column numbers; two cells with
				// equal numbers overwrite each other there.
				this.numKeyOfCells.put(new CellKey(newCell.getRowNum(), newCell.getColNum()), newCell);
			}
		}
	}
	
	/**
	 * 比较单元格属性，如果设置的属性一致，则返回同一值，否则优先返回单元格类型<br>
	 * @param colValue
	 * @param rowValue
	 * @param cellValue
	 * @return
	 */
	private String compareCellAttr(String colValue, String rowValue, String cellValue) {
		// Blank row or cell values never override; e.g. column "N", row "" and cell "Y" give "Y",
		// and column "N", row "Y" and cell null give "Y".
		String result = colValue;
		if(StringUtils.isNotBlank(rowValue) && !StringUtils.equals(result, rowValue)) {
			result = rowValue;
		}
		if(StringUtils.isNotBlank(cellValue) && !StringUtils.equals(result, cellValue)) {
			result = cellValue;
		}
		return result;
	}

	/**
	 * 初始化报表列<br>
	 * 
	 * @param colList
	 */
	private void setCols(List<jes.beehive.entity.design.Col> colList) {
		// The columns map is replaced, but alyolCols is not cleared, so calling this twice keeps
		// earlier ALYOL columns.
		this.cols = new LinkedHashMap<String, jes.beehive.entity.design.Col>();
		for (jes.beehive.entity.design.Col col : colList) {
			this.cols.put(col.getColId(), col);
			maxCols = col.getRealColNum();
			// 收集求和列
			if ("ALYOL".equals(col.getColType())) {
				alyolCols.put(col.getColId(), col);
			}
		}
		// True when at least one column has type "ALYOL".
		hasAlyolCol = 0 < alyolCols.size() ? true : false;
	}

	/**
	 * 初始化报表行<br>
	 * 
	 * @param rowList
	 */
	private void setRows(List<jes.beehive.entity.design.Row> rowList) {
		for (jes.beehive.entity.design.Row row : rowList) {
			this.rows.put(row.getRowId(), row);
		}
	}

	/**
	 * Logs an error and returns null for an undefined pair, so callers must check for null.
	 */
	public Cell getCell(String rowId, String colId) {
		CellKey key = new CellKey(rowId, colId);
		Cell cell = this.cells.get(key);
		if (null == cell) {
			String message = "单元格未定义:" + this.getCaliber().getReportId() + "[" + rowId + "]" + "[" + colId + "]";
			logger.error(message, new JesMetaDataDefineException(message + "报表定义错误:" + this.getCaliber()));
		}
		return cell;
	}

	/**
	 * 行和列的行号和列号（所占的列数）从1开始
	 * 
	 * @param rowNum
	 * @param colNum
	 * @return
	 */
	public Cell getCell(int rowNum, int colNum) {
		Cell cell = this.numKeyOfCells.get(new CellKey(rowNum, colNum));
		if (null == cell) {
			String message = "单元格未定义:" + this.getCaliber().getCaliberId() + "第[" + rowNum + "]行" + "，第[" + colNum
					+ "]列";
			logger.error(message, new JesMetaDataDefineException(message + "报表定义错误:" + this.getCaliber()));
		}
		return cell;
	}

	/**
	 * 行和列的行号和列号（所占的列数）从1开始
	 * 
	 * @param rowNum
	 * @param colNum
	 * @return
	 */
	public Cell testCell(int rowNum, int colNum) {
		// Same lookup as getCell(int, int) without the error log, so it suits probing positions
		// that may be empty.
		return this.numKeyOfCells.get(new CellKey(rowNum, colNum));
	}

	public Caliber getCaliber() {
		return caliber;
	}

	public void setCaliber(Caliber caliber) {
		this.caliber = caliber;
	}

	/**
	 * 取第一行
	 * 
	 * @return
	 */
	public Row getFirstRow() {
		// Uses the insertion order of rowList; with no rows the iterator's next throws
		// NoSuchElementException.
		return this.rows.values().iterator().next();
	}

	public Collection<Row> getRowValues() {
		return this.rows.values();
	}

	public Collection<Col> getColValues() {
		return this.cols.values();
	}

	public LinkedHashMap<String, jes.beehive.entity.design.Row> getRows() {
		return rows;
	}

	public Row getRow(String rowId) {
		return this.rows.get(rowId);
	}

	/**
	 * 获取第一列
	 * 
	 * @return
	 */
	public Col getFirstCol() {
		return this.cols.values().iterator().next();
	}

	public LinkedHashMap<String, jes.beehive.entity.design.Col> getCols() {
		return cols;
	}

	public jes.beehive.entity.design.Col getCol(String colId) {
		return this.cols.get(colId);
	}

	/**
	 * 根据列号获取列
	 * 
	 * @param realColNum
	 * @return
	 */
	public Col getCol(int realColNum) {
		for (Col col : this.cols.values()) {
			if (col.getRealColNum() == realColNum) {
				return col;
			}
		}
		return null;
	}

	/**
	 * Walks upward from the current row's real number in the first column until a cell exists or
	 * the number falls below 0; e.g. rows at real numbers 1, 2 and 4 from 4 check 3, find 2 and
	 * return that row, and none found gives null.
	 */
	public Row getPrevRow(String currRowId) {
		Row row = this.rows.get(currRowId);
		int realRowNum = row.getRealRowNum();
		Col col = this.cols.values().iterator().next();
		int realColNum = col.getRealColNum();
		
		Row prevRow = null;
		Cell cell = null;
		do {
			cell = this.numKeyOfCells.get(new CellKey(--realRowNum, realColNum));
		} while (cell == null && realRowNum >= 0);
		
		if (null != cell) {
			prevRow = this.rows.get(cell.getRowId());
		}
		return prevRow;
	}
	
	/**
	 * 获取下一行
	 * @param currentRowId
	 * @return
	 */
	public Row getNextRow(String currentRowId) {
		// Unlike getPrevRow, this follows the insertion order of the rows map rather than real row
		// numbers, and returns null for the last row or an unknown id.
		for (Iterator<Row> it = this.rows.values().iterator(); it.hasNext();) {
			if (it.next().getRowId().equals(currentRowId)) {
				if (it.hasNext()) {
					return it.next();
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Walks right along the first row's real row number until a cell exists or the number passes
	 * maxCols; none found gives null.
	 */
	public Col getNextCol(String colId) {
		Col currCol = this.cols.get(colId);
		int realColNum = currCol.getRealColNum();
		Row row = this.rows.values().iterator().next();
		int realRowNum = row.getRealRowNum();
		
		Col nextCol = null;
		Cell cell = null;
		do {
			cell = this.numKeyOfCells.get(new CellKey(realRowNum, ++realColNum));
		} while (cell == null && realColNum <= this.maxCols);
		
		if (null != cell) {
			nextCol = this.cols.get(cell.getColId());
		}
		return nextCol;
	}

	public Map<CellKey, Cell> getCells() {
		return cells;
	}

	public Map<CellKey, Cell> getNumKeyOfCells() {
		return numKeyOfCells;
	}

	public void setCells(Map<CellKey, Cell> cells) {
		this.cells = cells;
	}

	public Map<String, Map<FormulaKey, Formula>> getAllFormulas() {
		return formulas;
	}

	public Map<FormulaKey, Formula> getFormulasByType(String formulaType) {
		return formulas.get(formulaType);
	}

	public void setFormulas(Map<String, Map<FormulaKey, Formula>> formulas) {
		this.formulas = formulas;
	}

	/**
	 * 按行分组返回公式
	 * 
	 * @param formulaType
	 * @return
	 */
	public Map<String, List<Formula>> getFormulaAsRow(String formulaType) {
		Map<String, List<Formula>> formulaRowMap = new HashMap<String, List<Formula>>();
		// Each formula is copied before it is grouped by row id, so callers can edit the lists
		// without changing the stored formulas; an unknown type gives an empty map.
		Map<FormulaKey, Formula> formula = this.formulas.get(formulaType);
		if (null != formula) {
			Collection<Formula> fc = formula.values();
			for (Formula formulatmp : fc) {
				if (!formulaRowMap.containsKey(formulatmp.getRowId())) {
					formulaRowMap.put(formulatmp.getRowId(), new ArrayList<Formula>());
				}
				Formula newFormula = new Formula();
				BeanUtil.copyProperties(formulatmp, newFormula);
				formulaRowMap.get(formulatmp.getRowId()).add(newFormula);
			}
		}

		return formulaRowMap;
	}

	private static char[] BASE_ECN = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
			'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
	/**
	 * Sets the table size, so getExcelColumnName accepts indexes 0 to 259 and throws
	 * ArrayIndexOutOfBoundsException beyond that.
	 */
	public static final int FINAL_MAX_COL = 260;
	private static String[] EXCEL_COLUMN_NAME = new String[FINAL_MAX_COL];

	public static final String getExcelColumnName(int index) {
		return EXCEL_COLUMN_NAME[index];
	}

	public static final String[] getExcelColumnNames() {
		// Returns a copy so callers cannot change the shared table.
		return Arrays.copyOf(EXCEL_COLUMN_NAME, FINAL_MAX_COL, String[].class);
	}

	/**
	 * 计算Excel列名<br>
	 * 
	 * @return
	 */
	private static String getECN(int i) {
		// Bijective base-26 with letters 1 to 26 and no zero digit: 1 gives "A", 26 gives r=1,
		// s=0, so "Z" with q1=0; 27 gives "AA", 52 gives "AZ", and 0 gives "".
		String word = "";
		char pre_word;
		char cur_word;

		int q1 = i;
		int r = 0;
		int s = 0;
		while (q1 > 0) {
			r = q1 / 26;
			s = q1 - r * 26;
			if (s > 0) {
				cur_word = BASE_ECN[s - 1];
				word = cur_word + word;
				q1 = r;
			} else {
				pre_word = BASE_ECN[25];
				word = pre_word + word;
				q1 = r - 1;
			}
		}
		return word;
	}

	static {
		// Index 0 holds a single space because column numbers start at 1.
		EXCEL_COLUMN_NAME[0] = " ";
		for (int index = 1; index < FINAL_MAX_COL; index++) {
			EXCEL_COLUMN_NAME[index] = getECN(index);
		}
	}

	public ReportService getReportService() {
		return reportService;
	}

	public void setReportService(ReportService reportService) {
		this.reportService = reportService;
	}

	/**
	 * 获得报表中是否有自动求和列
	 * 
	 * @return
	 */
	public Boolean hasAlyolCol() {
		// Set only by setCols or setHasAlyolCol; false until then.
		return hasAlyolCol;
	}

	public void setHasAlyolCol(Boolean hasAlyolCol) {
		this.hasAlyolCol = hasAlyolCol;
	}

	public LinkedHashMap<String, jes.beehive.entity.design.Col> getAlyolCols() {
		return alyolCols;
	}

	public void setAlyolCols(LinkedHashMap<String, jes.beehive.entity.design.Col> alyolCols) {
		this.alyolCols = alyolCols;
	}

	public Collection<Col> getAlyolColsValues() {
		return this.alyolCols.values();
	}
}
