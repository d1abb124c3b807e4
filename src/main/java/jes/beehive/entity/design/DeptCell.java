/*
 * Links one report cell, identified by report id, caliber id, row id and column id, to a
 * department id. It holds only these five strings with plain getters and setters and no checks, so
 * any of them may be null.
 */
package jes.beehive.entity.design;

import java.io.Serializable;

/**
 * 多部门单元格
 * 
 */
public class DeptCell implements Serializable {

	private static final long serialVersionUID = -5299810611112864063L;

	/** 所在报表编码. */
	protected String reportId;

	/**  行号. */
	protected String rowId;
	
	/**  列号. */
	protected String colId;
	
	/**  部门编码. */
	protected String deptId;
	
	/**  内部报表编码. */
	protected String caliberId;
	
	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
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

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getCaliberId() {
		return caliberId;
	}

	public void setCaliberId(String caliberId) {
		this.caliberId = caliberId;
	}	
}
