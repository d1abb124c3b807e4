/*
 * equals and hashCode use only row and col, so two positions with the same row and column are
 * equal and hash alike even when their attached cells differ, which lets them act as map keys or
 * set members by location alone.
 */
package jes.beehive.entity.design;

/**
 * 单元格对象，用来标识一个单元格。
 * 
 * @param <R> 行对象类 
 * @param <C> 列对象类
 */
public class CellPosition<R, C> {
	
	private R row;
	private C col;
	
	private Cell cell;
	
	public CellPosition() {}
	
	/**
	 * 创建 CellPosition 实例
	 *
	 * @param row 行对象
	 * @param col 列对象
	 */
	public CellPosition(R row, C col, Cell cell) {
		this.row = row;
		this.col = col;
		this.cell = cell; 
	}
	
	/**
	 * Leaves the attached cell null.
	 */
	public CellPosition(R row, C col) {
		this(row, col, null);
	}

	public R getRow() {
		return row;
	}

	public void setRow(R row) {
		this.row = row;
	}

	public C getCol() {
		return col;
	}

	public void setCol(C col) {
		this.col = col;
	}
	
	public Cell getCell() {
		return cell;
	}

	public void setCell(Cell cell) {
		this.cell = cell;
	}

	/**
	 * A null row or column adds 0, so positions with null coordinates can still be hashed and
	 * compared.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((col == null) ? 0 : col.hashCode());
		result = prime * result + ((row == null) ? 0 : row.hashCode());
		return result;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) 
			return true;
		if (obj == null) 
			return false;
		// Type arguments are erased at run time, so positions built with different type parameters
		// are equal when their row and column objects are equal.
		if (!(obj instanceof CellPosition)) 
			return false;
		CellPosition other = (CellPosition) obj;
		if (col == null) {
			if (other.col != null)
				return false;
		}
		else if (!col.equals(other.col))
			return false;
		if (row == null) {
			if (other.row != null)
				return false;
		}
		else if (!row.equals(other.row))
			return false;
		return true;
	}

	
	
}
