/*
 * A key for a report status made of ssId, report id, bank id and data date. toString prints all
 * four fields; the class has no equals or hashCode.
 */
package jes.beehive.entity;

public class ReportStatusKey {
	

	private String ssId;
	private String reportId;
	private String bankId;
	private String dataDate;
	public String toString(){
		return "ReportStatusKey [ssId=" + ssId + ", reportId=" + reportId
		+ ", bankId=" + bankId + ", dataDate=" + dataDate + "]";
	}
	/**
	 * Leaves all four fields null so they can be filled through the setters.
	 */
	public ReportStatusKey(){}
	/**
	 * Sets the four fields in argument order, with no checks.
	 */
	public ReportStatusKey(String ssId, String reportId, String bankId,
			   String dataDate){
		this.ssId = ssId;
		this.reportId = reportId;
		this.bankId = bankId;
		this.dataDate = dataDate;
	}
	public String getSsId() {
		return ssId;
	}
	public void setSsId(String ssId) {
		this.ssId = ssId;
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
	
	
	 
	
}
