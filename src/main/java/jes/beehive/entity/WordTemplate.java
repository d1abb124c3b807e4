/*
 * Holds one Word template record: the template id and ssId come from WordTemplateKey, and this
 * class adds a name, base report, creating user, last-modified text, description, a report name
 * and frequency, and the template file itself as raw bytes. It is a plain bean with no logic, so
 * each getter returns exactly what was last set, or null.
 */
package jes.beehive.entity;

public class WordTemplate extends WordTemplateKey {

	private String templateName;

	private String baseReport;
	private String createUser;

	/**
	 * Kept as plain text; nothing here parses or checks it, so its format is whatever the caller
	 * stores.
	 */
	private String lastModifyDate;

	private String templateDesc;

	/**
	 * The getter and setter pass the same array reference through without copying, so later
	 * changes to that array are visible through this object.
	 */
	private byte[] templateBlob;
	private String reportName;
	private String reportfreqence;

	

	public String getReportfreqence() {
		return reportfreqence;
	}

	public void setReportfreqence(String reportfreqence) {
		this.reportfreqence = reportfreqence;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getBaseReport() {
		return baseReport;
	}

	public void setBaseReport(String baseReport) {
		this.baseReport = baseReport;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(String lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public String getTemplateDesc() {
		return templateDesc;
	}

	public void setTemplateDesc(String templateDesc) {
		this.templateDesc = templateDesc;
	}

	public byte[] getTemplateBlob() {
		return templateBlob;
	}

	public void setTemplateBlob(byte[] templateBlob) {
		this.templateBlob = templateBlob;
	}

}
