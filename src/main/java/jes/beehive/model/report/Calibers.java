/*
 * Holds one report's date-bounded calibers and finds the one that applies to a date, a date range
 * or an id. Dates are compared as strings, so they must share one fixed-width,
 * most-significant-first format for string order to match date order. Each lookup returns the
 * first match in list order, or null when nothing matches.
 */
package jes.beehive.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jes.beehive.entity.design.Caliber;

/**
 * 口径集合类<br>
 */
public class Calibers implements Serializable{

	private static final long serialVersionUID = -9180342500251581224L;

	private String reportId;
	private List<Caliber> calibreList = new ArrayList<Caliber>();

	public Calibers(String reportId, List<Caliber> calibreList) {
		this.reportId = reportId;
		this.calibreList = calibreList;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public void setCalibreList(List<Caliber> calibreList) {
		this.calibreList = calibreList;
	}

	/**
	 * 根据日期获取报表口径
	 * 
	 * @param date
	 * @return
	 */
	public Caliber getCalibreByDate(String date) {
		for (Caliber caliber : this.calibreList) {
			// Both bounds are inclusive: with start "20200101" and end "20201231", the date
			// "20201231" matches.
			if (date.compareTo(caliber.getStartDate()) >= 0 && date.compareTo(caliber.getEndDate()) <= 0) {
				return  caliber;
			}
		}
		return null;
	}
	
	/**
	 * 根据日期范围获取报表口径<br>
	 * @param minDate
	 * @param maxDate
	 * @return
	 */
	public Caliber getCalibreByDateRange(String minDate, String maxDate) {
		// Together the four checks catch any overlap of [minDate, maxDate] with the caliber's
		// range; e.g. range 20200601–20210131 against caliber 20200101–20201231 matches on the
		// first check, and the first overlapping caliber wins even if others overlap too.
		for (Caliber caliber : this.calibreList) {
			String startDate = caliber.getStartDate();
			String endDate = caliber.getEndDate();
			// 业务范围的开始日期在口径范围内
			if (minDate.compareTo(startDate) >= 0 && minDate.compareTo(endDate) <= 0) {
				return  caliber;
			}
			// 结束日期在口径范围内
			if (maxDate.compareTo(startDate) >= 0 && maxDate.compareTo(endDate) <= 0) {
				return  caliber;
			}
			// 口径开始日期在业务范围内
			if (startDate.compareTo(minDate) >= 0 && startDate.compareTo(maxDate) <= 0) {
				return  caliber;
			}
			// 口径结束日期在业务范围内
			if (endDate.compareTo(minDate) >= 0 && endDate.compareTo(maxDate) <= 0) {
				return  caliber;
			}
		}
		return null;
	}
	
	/**
	 * 根据口径ID获取报表口径
	 * 
	 * @param caliberId
	 * @return
	 */
	public Caliber getCalibreById(String caliberId) {
		for (Caliber caliber : this.calibreList) {
			// A null id never matches, so the method returns null.
			if (null != caliberId && caliberId.equals(caliber.getCaliberId())) {
				return  caliber;
			}
		}
		return null;
	}

}
