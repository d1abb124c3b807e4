/*
 * A batch error record. It takes batchId, errorTime and threadId from BatchErrKey and adds the
 * data date, bank, report, operation name and error text. The getters and setters do no checks.
 */
package jes.beehive.entity;

public class BatchErr extends BatchErrKey {
	private String dataDate;
	private String bankId;
	private String reportId;
	private String operate;
	private String errorMsg; 
	public String getDataDate() {
		return dataDate;
	}
	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
	public String getReportId() {
		return reportId;
	}
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}
	public String getOperate() {
		return operate;
	}
	public void setOperate(String operate) {
		this.operate = operate;
	}  
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
 
}
