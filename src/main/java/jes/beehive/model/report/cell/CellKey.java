/*
 * Identifies a cell either by row and column ids or by row and column numbers. Equality and
 * hashing use the ids when this key has both of them, and the numbers otherwise.
 */
package jes.beehive.model.report.cell;

import java.io.Serializable;

/**
 * 单元格主健
 * 
 * 
 */
public class CellKey implements Serializable {

	private static final long serialVersionUID = 8768885516045463002L;

	/**
	 * 业务执行和展示用的行号
	 */
	protected int rowNum;

	/**
	 * 业务执行和展示用的列号
	 */
	protected int colNum;

	/**
	 * 行id
	 */
	protected String rowId;

	/**
	 * 列id
	 */
	protected String colId;

	public CellKey(int rowNum, int colNum) {
		this.rowNum = rowNum;
		this.colNum = colNum;
	}

	public CellKey(String rowId, String colId) {
		this.rowId = rowId;
		this.colId = colId;
	}

	/**
	 * The choice depends only on this key's ids. With both set, another key matches on equal ids
	 * whatever its numbers, so ("R1","C2") at 3,4 equals ("R1","C2") at 0,0.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CellKey) {
			CellKey key = (CellKey) obj;

			if (null != this.rowId && null != this.colId) {
				return this.rowId.equals(key.getRowId())
						&& this.colId.equals(key.getColId());
			} else {
				return this.rowNum == key.getRowNum()
						&& this.colNum == key.getColNum();
			}
		} else {
			return false;
		}

	}

	@Override
	public int hashCode() {
		if (null != this.rowId && null != this.colId) {
			// Joining with a tab keeps ("R1","0C") and ("R10","C") apart, matching equals.
			return (this.rowId + "\t" + this.colId).hashCode();
		} else {
			return (this.rowNum + "\t" + this.colNum).hashCode();
		}
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getColNum() {
		return colNum;
	}

	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getColId() {
		return colId;
	}

	public void setColId(String colId) {
		this.colId = colId;
	}

}
