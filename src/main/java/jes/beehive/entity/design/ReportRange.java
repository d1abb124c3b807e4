/*
 * Indexes a report's rows, columns and cells so a cell can be found either by row and column id or
 * by real row and column number. The constructor fills all six maps once from the given lists;
 * both getCellPosition overloads then read them and return the matching row and column, plus the
 * cell when one is stored.
 */
package jes.beehive.entity.design;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportRange {

	private Map<String, Row> rowMaps;
	private Map<String, Col> colMaps;
	private Map<Integer, Row> rowRealMaps;
	private Map<Integer, Col> colRealMaps;
	private Map<CellPosition<String, String>, Cell> cellMaps;
	private Map<CellPosition<Integer, Integer>, Cell> cellRealMaps;

	public ReportRange(List<Row> rows, List<Col> cols, List<Cell> cells) {
		rowMaps = new HashMap<String, Row>();
		colMaps = new HashMap<String, Col>();
		rowRealMaps = new HashMap<Integer, Row>();
		colRealMaps = new HashMap<Integer, Col>();		
		cellMaps = new HashMap<CellPosition<String, String>, Cell>();
		cellRealMaps = new HashMap<CellPosition<Integer, Integer>, Cell>();
		// A later row or column with the same id or real number replaces the earlier one in its
		// map.
		for (Row row : rows) {
			this.rowMaps.put(row.getRowId(), row);
			this.rowRealMaps.put(row.getRealRowNum(), row);
		}
		for (Col col : cols) {
			this.colMaps.put(col.getColId(), col);
			this.colRealMaps.put(col.getRealColNum(), col);
		}
		// Cells whose row or column id is absent from the given lists are dropped, so every
		// indexed cell has a known row and column; its real-number key comes from that row and
		// column, not from the cell.
		for (Cell cell : cells) {
			Row row = rowMaps.get(cell.getRowId());
			Col col = colMaps.get(cell.getColId());
			if (row == null || col == null)
				continue;
			this.cellMaps.put(new CellPosition<String, String>(cell.getRowId(),
					cell.getColId()), cell);
			this.cellRealMaps.put(new CellPosition<Integer, Integer>(
					row.getRealRowNum(), col.getRealColNum()), cell);
		}
	}

	/**
	 * 根据行列编号获取单元格<br>
	 * 
	 * @param rowId
	 *            报表行ID
	 * @param colId
	 *            报表列ID
	 * @return 单元格对象
	 */
	public CellPosition<Row, Col> getCellPosition(String rowId, String colId) {
		// Returns null when the row or column id is unknown, and also when a cell exists but its
		// inReport flag is not "Y"; a known row and column with no stored cell still yield a
		// position without a cell.
		Row row = rowMaps.get(rowId);
		if (row == null)
			return null;
		Col col = colMaps.get(colId);
		if (col == null)
			return null;
		Cell cell = this.cellMaps.get(new CellPosition<String, String>(rowId,
				colId));
		if (cell !=null){			
			return "Y".equals(cell.getInReport()) ? new CellPosition<Row, Col>(row, col ,cell) : null;
		}
		return new CellPosition<Row, Col>(row,col);
	}
	
	public CellPosition<Row, Col> getCellPosition(Integer rowNum, Integer colNum){
		// Same rules as the id-based lookup, keyed by real row and column numbers instead.
		Row row = this.rowRealMaps.get(rowNum);
		if (row == null)
			return null;
		Col col = this.colRealMaps.get(colNum);
		if (col == null)
			return null;
		Cell cell = this.cellRealMaps.get(new CellPosition<Integer, Integer>(
				rowNum, colNum));
		if (cell !=null){
			return "Y".equals(cell.getInReport()) ? new CellPosition<Row, Col>(row, col ,cell) : null;
		}
		return new CellPosition<Row, Col>(row,col);
	}
}
