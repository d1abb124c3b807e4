/*
 * Holds state shared by every CalcContext built on it during one session. Its HashMap base stores
 * arbitrary attributes, and three synchronized LRU caches hold report data and keyed maps. The
 * static ReportService lets Engine load report data by id, date and bank, and
 * Engine.initReportService must set it before any such lookup.
 */
package jes.beehive.mvel.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.model.report.reportdata.ReportDataKey;
import jes.ioc.s.beehive.ReportService;
import jes.jackson.map.util.LRUMap;

/**
 * 基于一次校验/计算会话的上下文缓存
 * 
 */
public class TaskContext extends HashMap<String, Object> {

	private static final long serialVersionUID = 998884908167826808L;

	/**
	 * Static, so one service serves all sessions; it is null until setReportService runs.
	 */
	private static ReportService reportService;
	
	/**
	 * Each cache is wrapped with Collections.synchronizedMap, so single get and put calls are
	 * serialized, but a check followed by a put is not atomic.
	 */
	private Map<ReportDataKey, ReportData> reportDataCache = Collections.synchronizedMap(new LRUMap<ReportDataKey, ReportData>(1000, 1000));
	
	private Map<String, Map<String, Map<String, Object>>> kmDataCache = Collections.synchronizedMap(new LRUMap<String, Map<String, Map<String, Object>>>(1000, 1000));
	
	private Map<String, Map<String, Map<String, Object>>> zbDataCache = Collections.synchronizedMap(new LRUMap<String, Map<String, Map<String, Object>>>(1000, 1000));

	public TaskContext() {
	}

	public static ReportService getReportService() {
		return reportService;
	}

	public static void setReportService(ReportService reportService) {
		TaskContext.reportService = reportService;
	}
	
	public Map<ReportDataKey, ReportData> getReportDataCache() {
		return reportDataCache;
	}

	public Map<String, Map<String, Map<String, Object>>> getKmDataCache() {
		return kmDataCache;
	}

	public Map<String, Map<String, Map<String, Object>>> getZbDataCache() {
		return zbDataCache;
	}

}
