/*
 * A key of six strings that points to a report cell by report, bank, data date, row and column,
 * plus forWhat. It has no equals or hashCode, so two keys with equal fields are different entries
 * in hash-based collections.
 */
package jes.beehive.entity;

public class FillMemoFlagKey {
	private String reportId;
	private String bankId;
	private String dataDate;
	private String rowId;
	private String colId;
	private String forWhat;
	/**
	 * FillMemoFlag depends on this constructor, because its implicit constructor calls it.
	 */
	public FillMemoFlagKey(){}
	
	/**
	 * Sets all six fields in the order they are declared, with no null checks.
	 */
	public FillMemoFlagKey(String reportId, String bankId, String dataDate, String rowId, String colId, String forWhat){
		this.reportId = reportId;
		this.bankId = bankId;
		this.dataDate = dataDate;
		this.rowId = rowId;
		this.colId = colId;
		this.forWhat = forWhat;
	}
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public String getDataDate() {
		return dataDate;
	}
	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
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
	
	public String getForWhat() {
		return forWhat;
	}
	public void setForWhat(String forWhat) {
		this.forWhat = forWhat;
	}
	
}
