/*
 * Describes one version of a report over a date range: the report id, start and end dates, stored
 * Excel and HTML template bytes, and fixed and maximum row and column counts. Its id is built by
 * makeCaliberId as reportId@startDate, and getReportIdByCaliberId recovers the report id by taking
 * the text before the first '@'.
 */
package jes.beehive.entity.design;

import java.io.Serializable;

import jes.utils.StringUtil;

public class Caliber implements Serializable{

	private static final long serialVersionUID = -8075802625305436004L;
	
	private String caliberId;
	
	private String reportId;
	
	private String startDate;
	
	private String endDate;
	
	private byte[] excelTemplate;
	
	private byte[] htmlTemplate;
	
	
	private Integer fixCols;
	private Integer fixRows;
	private Integer maxCols;
	private Integer maxRows;

	public String getCaliberId() {
		return caliberId;
	}

	public void setCaliberId(String caliberId) {
		this.caliberId = caliberId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public byte[] getExcelTemplate() {
		return excelTemplate;
	}

	public void setExcelTemplate(byte[] excelTemplate) {
		this.excelTemplate = excelTemplate;
	}

	public byte[] getHtmlTemplate() {
		return htmlTemplate;
	}
	
	/**
	 * Decodes the HTML template bytes as UTF-8 through StringUtil, returning null instead when no
	 * bytes have been set.
	 */
	public String getHtmlString (){
		if(null == htmlTemplate) return null;
		return StringUtil.newString(htmlTemplate, "UTF-8");
	}

	public void setHtmlTemplate(byte[] htmlTemplate) {
		this.htmlTemplate = htmlTemplate;
	}

	public Integer getFixCols() {
		return fixCols;
	}

	public void setFixCols(Integer fixCols) {
		this.fixCols = fixCols;
	}

	public Integer getFixRows() {
		return fixRows;
	}

	public void setFixRows(Integer fixRows) {
		this.fixRows = fixRows;
	}

	public Integer getMaxCols() {
		return maxCols;
	}

	public void setMaxCols(Integer maxCols) {
		this.maxCols = maxCols;
	}

	public Integer getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(Integer maxRows) {
		this.maxRows = maxRows;
	}	
	
	/**
	 * Used as the tree label for a caliber; a missing date shows as the text null.
	 */
	public String getDisplayPeriod(){
		return getStartDate() + "~" + getEndDate();
	}
	
	/**
	 * Needs reportId and startDate set first; reportId R01 and startDate S1 give R01@S1, and a
	 * null part becomes the text null inside the id.
	 */
	public void makeCaliberId(){
		setCaliberId(getReportId() + "@" + getStartDate());
	}

	/**
	 * Leaves out both template byte arrays so the output stays short.
	 */
	@Override
	public String toString() {
		return "Caliber [caliberId=" + caliberId + ", reportId=" + reportId + ", startDate=" + startDate
				+ ", endDate=" + endDate + ", fixCols=" + fixCols + ", fixRows=" + fixRows + ", maxCols=" + maxCols
				+ ", maxRows=" + maxRows + "]";
	}
	
	/**
	 * For R01@S1 this gives R01; an id with no '@' comes back whole, and a null argument throws
	 * NullPointerException.
	 */
	public static String getReportIdByCaliberId (String caliberId) {
		return caliberId.split("@")[0];
	}
}
