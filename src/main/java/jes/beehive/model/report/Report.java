/*
 * Extends the design-time report entity with its built ReportDefine and the two reporting-period
 * values p1 and p2, all held as plain fields with accessors.
 */
package jes.beehive.model.report;

import java.io.Serializable;

/**
 * 报表的扩展封装类<br>
 */
public class Report extends jes.beehive.entity.design.Report implements Serializable {

	private static final long serialVersionUID = -7914316722134027791L;
	
	private ReportDefine reportDefine;
	
	private String p1;	// 上报周期1
	private String p2;	// 上报周期2

	/**
	 * Prints only the three fields declared here, not the inherited ones.
	 */
	@Override
	public String toString() {
		return "Report [reportDefine=" + reportDefine + ", p1=" + p1 + ", p2=" + p2 + "]";
	}

	public ReportDefine getReportDefine() {
		return reportDefine;
	}

	public void setReportDefine(ReportDefine reportDefine) {
		this.reportDefine = reportDefine;
	}

	public String getP1() {
		return p1;
	}

	public void setP1(String p1) {
		this.p1 = p1;
	}

	public String getP2() {
		return p2;
	}

	public void setP2(String p2) {
		this.p2 = p2;
	}

}
