/*
 * Shared report settings kept as static values: codes for save type and cell data type, the parts
 * and column names used for physical report tables, batch operation kinds, row and column prefixes
 * with the cell id separator, and code-to-label maps that list the allowed choices for range
 * attributes. The maps are final and are filled once by chaining EasyMap.putValue. The plain
 * String constants are not final and can be reassigned at runtime.
 */
package jes.beehive.model.report;

import java.util.Map;

import jes.tools.EasyMap;

/**
 * 
 * 报表配置常量
 * 
 *
 */
public abstract class ReportGlobalConfig {

	public static enum LENGTH_FLAG {
		N, C, R, A
	}

	public static String REPORT_SAVE_TYPE_R = "R";

	public static String REPORT_SAVE_TYPE_C = "C";

	public static String CELL_DATA_TYPE_N = "N";

	public static String CELL_DATA_TYPE_S = "S";
	/**
	 * 物理表前缀
	 */
	public static String REPORT_PHYSICAL_TABLE_PRE = "rd_";

	/**
	 * 物理表数据日期字段
	 */
	public static String REPORT_PHYSICAL_TABLE_DDATE = "DDATE";

	public static String REPORT_PHYSICAL_TABLE_BANKID = "BANKID";

	public static String REPORT_PHYSICAL_TABLE_RID = "RID";

	public static String REPORT_PHYSICAL_TABLE_REALRID = "RRID";
	/**
	 * 物理表后缀
	 */
	public static String REPORT_PHYSICAL_TABLE_SUF = "_init";

	public static String REPORT_BATCH_OPERATE_TYPE_INIT = "init";

	public static String REPORT_BATCH_OPERATE_TYPE_CALC = "calc";

	public static String REPORT_BATCH_OPERATE_TYPE_SUM = "total";

	public static String REPORT_BATCH_OPERATE_TYPE_VERIFY = "verify";

	public static String REPORT_BATCH_OPERATE_TYPE_WARNING = "warning";

	public static String REPORT_BATCH_OPERATE_TYPE_VIEW = "view";

	public static String REPORT_FORMULA_TYPE_CALC_REPORTS = "calc_reports";

	public static String REPORT_PREFIX_ROW = "R";

	public static String REPORT_PREFIX_COL = "C";

	public static String CELLID_SEPARATION = "#";

	public static final Map<String, String> RANGE_COL_TYPE = new EasyMap().putValue("DATA", "数据列")
			.putValue("ALY", "分析列").putValue("ALYOL", "在线分析列");

	public static final Map<String, String> RANGE_DATA_TYPE = new EasyMap().putValue("", "默认")
			.putValue("N", "数值型").putValue("S", "字符型");

	/**
	 * Keys are the exponent of ten used by Cell.setUnitNumSelf, so "4" (万元) gives a divisor of
	 * 10^4 = 10000. "-1" labels the choice of taking the unit from the table definition.
	 */
	public static final Map<String, String> RANGE_UNIT = new EasyMap()
			.putValue("-1", "使用表定义").putValue("0", "元").putValue("1", "十元")
			.putValue("2", "百元").putValue("3", "千元").putValue("4", "万元")
			.putValue("5", "十万元").putValue("6", "百万元")
			.putValue("7", "千万元").putValue("8", "亿元");

	public static final Map<String, String> RANGE_VIEW_FORMAT = new EasyMap()
			.putValue("", "默认").putValue("T", "千分位").putValue("%", "百分比");

	public static final Map<String, String> RANGE_YES_NO = new EasyMap()
			.putValue("", "默认").putValue("Y", "是").putValue("N", "否");

	/**
	 * Keys are decimal places; "-1" labels the default choice rather than a scale.
	 */
	public static final Map<String, String> RANGE_PRECISION = new EasyMap()
			.putValue("-1", "默认").putValue("0", "0位").putValue("1", "1位")
			.putValue("2", "2位").putValue("3", "3位").putValue("4", "4位")
			.putValue("5", "5位").putValue("6", "6位");

}
