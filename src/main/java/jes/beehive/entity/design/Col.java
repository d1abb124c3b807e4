/*
 * Defines one report column: id, real column number, name, type, expand flag, data type,
 * precision, unit, display format, read-only flag, width and analysis formula. getInfo flattens
 * these into one '#'-separated string, and setPropertyByInfo reads such a string back in the same
 * field order, checking each field against allowed-value maps in ReportGlobalConfig. Bad input
 * raises IllegalArgumentException with a message naming the column number and the field's
 * position.
 */
package jes.beehive.entity.design;

import java.io.Serializable;
import java.util.Map;

import jes.beehive.model.report.ReportGlobalConfig;
import jes.utils.StringUtil;

public class Col implements Serializable {

	private static final long serialVersionUID = 51793545954224729L;

	private String caliberId;
	/** 列ID. */
	private String colId;		
	/** 真实列号. */
	private int    realColNum = -1;	
	/** 列名称. */
	private String colName;
	/** 列类型. */
	private String colType = "DATA";
	/** 分析公式. */
	private String alyFormula;
	/** 是否扩展行(Y/N). */
	private String expendFlag = "N";
	/** 列宽. */
	private int    colWidth = 50;
	
	/** 数据类型. */
	private String dataType = "N";
	/** 是否只读 */
	private String readOnly = "N";
	/** 显示格式. */
	private String viewFormat;
	/** 单位. */
	private int unit = -1;
	/** 精度. */
	private int precisionNum = -1;
	
	/** 旧的列ID. */
	private String oldColId;
	
	/**
	 * Creates a Col instance.
	 */
	public Col() {
		
	}	
	
	/**
	 * Fields not passed in keep their defaults: width 50, readOnly N, viewFormat null, unit and
	 * precision -1.
	 */
	public Col(String caliberId, String colId, int realColNum, String colName, String colType, String dataType, String alyFormula, String expendFlag) {
		this.caliberId = caliberId;
		this.colId = colId;
		this.realColNum = realColNum;
		this.colName = colName;
		this.colType = colType;
		this.alyFormula = alyFormula;
		this.expendFlag = expendFlag;	
		this.dataType = dataType;
	}
	
	/**
	 * Other fields keep their defaults, such as colType DATA and dataType N.
	 */
	public Col(String caliberId, String colId, int realColNum) {
		this.caliberId = caliberId;
		this.colId = colId;
		this.realColNum = realColNum;
	}

	public String getCaliberId() {
		return caliberId;
	}

	public void setCaliberId(String caliberId) {
		this.caliberId = caliberId;
	}

	public String getColId() {
		return colId;
	}

	public void setColId(String colId) {
		this.colId = colId;
	}

	public int getRealColNum() {
		return realColNum;
	}

	public void setRealColNum(int realColNum) {
		this.realColNum = realColNum;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getAlyFormula() {
		return alyFormula;
	}

	public void setAlyFormula(String alyFormula) {
		this.alyFormula = alyFormula;
	}

	public String getExpendFlag() {
		return expendFlag;
	}

	public void setExpendFlag(String expendFlag) {
		this.expendFlag = expendFlag;
	}

	public int getColWidth() {
		return colWidth;
	}

	public void setColWidth(int colWidth) {
		this.colWidth = colWidth;
	}

	public String getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	public String getViewFormat() {
		return viewFormat;
	}

	public void setViewFormat(String viewFormat) {
		this.viewFormat = viewFormat;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getPrecisionNum() {
		return precisionNum;
	}

	public void setPrecisionNum(int precisionNum) {
		this.precisionNum = precisionNum;
	}
	
	/**
	 * Empty text fields become empty tokens, except an empty name, which falls back to the id;
	 * unset precision and unit are written as -1. For id A, no name and real column number 3 with
	 * other defaults, the result is A#A#3#N#N#-1#-1##N#DATA#50#.
	 */
	public String getInfo() {
		return new StringBuffer()
				.append(StringUtil.isEmpty(colId)    ? "" : colId).append('#')
				.append(StringUtil.isEmpty(colName)  ? colId : colName).append('#')
				.append(realColNum).append('#') 
				.append(StringUtil.isEmpty(expendFlag)  ? "" : expendFlag).append('#')
				.append(StringUtil.isEmpty(dataType)  ? "" : dataType).append('#')
				.append(precisionNum).append('#')
				.append(unit).append('#')
				.append(StringUtil.isEmpty(viewFormat) ? "" : viewFormat).append('#')
				.append(StringUtil.isEmpty(readOnly)  ? "" : readOnly).append('#')
				.append(StringUtil.isEmpty(colType)  ? "" : colType).append('#')
				.append(colWidth).append('#')
				.append(StringUtil.isEmpty(alyFormula)  ? "" : alyFormula).toString();
	}
	
	/**
	 * Tokens are consumed in order and parsing stops quietly when they run out, so a short string
	 * updates only the leading fields and leaves the others unchanged.
	 */
	public void setPropertyByInfo(String info) throws IllegalArgumentException {
		// All spaces are removed before splitting, including any inside the name or formula; empty
		// tokens are kept so a blank field does not shift later positions. A null info throws
		// NullPointerException here.
		String[] strs = StringUtil.splitPreserveAllTokens(info.replaceAll(" ", ""), '#');
		// i is incremented as each token is taken, so the value passed to the checks is the
		// 1-based position of that token, used in error messages.
		int i = 0;
		if (strs.length > i) {
			// The id must be non-empty and is stored upper-cased.
			this.colId = checkEmpty(strs[i++], i, "列ID").toUpperCase();
		}
		if (strs.length > i) {
			this.colName = strs[i++];
			// An empty name falls back to the id just parsed.
			if(StringUtil.isEmpty(this.colName)) {
				this.colName = this.colId;
			}
		}
		if (strs.length > i) {
			// The token must be non-empty, but it is parsed and stored only while realColNum is
			// still -1; a column that already has a number keeps it, and the token is not checked
			// as a number.
			String str = checkEmpty(strs[i++], i, "真实列号");
			try {
				if (realColNum == -1)
					this.realColNum = Integer.parseInt(str);
			}
			catch(NumberFormatException e) {
				throw new IllegalArgumentException("列定义第" + getRealColNum() + "列第" + i + "个参数【" + str + "】错误，请输入数值。");
			}
		}
		// Expand flag and data type must be non-empty and be keys of their allowed-value maps.
		if (strs.length > i) 
			this.expendFlag = checkValue(checkEmpty(strs[i++], i, "是否扩展行"), i, ReportGlobalConfig.RANGE_YES_NO);
		if (strs.length > i) 
			this.dataType = checkValue(checkEmpty(strs[i++], i, "数据类型"), i, ReportGlobalConfig.RANGE_DATA_TYPE);
		if (strs.length > i)  {
			// Precision must be a key of RANGE_PRECISION; if that map allows an empty token,
			// precisionNum keeps its current value rather than being reset.
			String str =  checkValue(strs[i++], i, ReportGlobalConfig.RANGE_PRECISION);
			if (!StringUtil.isEmpty(str))  {
				try {
					this.precisionNum = Integer.parseInt(str);
				}
				catch(NumberFormatException e) {
					throw new IllegalArgumentException("列定义第" + getRealColNum() + "列第" + i + "个参数【" + str + "】错误，请输入数值。");
				}
			}
		}
		if (strs.length > i) {
			// The unit token goes straight to parseInt after the range check, so an allowed but
			// non-numeric or empty token is reported as needing a number.
			String str = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_UNIT);
			try {
				this.unit = Integer.parseInt(str); 
			}
			catch(NumberFormatException e) {
				throw new IllegalArgumentException("列定义第" + getRealColNum() + "列第" + i + "个参数【" + str + "】错误，请输入数值。");
			}
		}
		if (strs.length > i) 
			this.viewFormat = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_VIEW_FORMAT);
		if (strs.length > i)
			this.readOnly = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_YES_NO);
		if (strs.length > i)
			this.colType = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_COL_TYPE);
		// Width is not range-checked; any integer, including zero or negative, is accepted.
		if (strs.length > i) {
			String str =  strs[i++];
			try {
				this.colWidth = Integer.parseInt(str);
			}
			catch(NumberFormatException e) {
				throw new IllegalArgumentException("列定义第" + getRealColNum() + "列第" + i + "参数【" + str + "】错误，请输入数值。");
			}
		}		
		// Taken as is after the space removal; because splitting is on '#', a formula containing
		// '#' keeps only the text before its first '#'.
		if (strs.length > i) 
			this.alyFormula = strs[i++];
	}
		
	/**
	 * Accepts v only if it is a key of m, compared exactly and case-sensitively; the error lists
	 * the allowed keys joined by '/'.
	 */
	private String checkValue(String v, int i, Map<String,String> m) {
		if (m.containsKey(v)) {
			return v;
		}
		else {
			throw new IllegalArgumentException("列定义第" + getRealColNum() + "列第" + i + "个参数【" + v + "】错误，" +
					"允许的参数为（" + StringUtil.collectionToDelimitedString(m.keySet(), "/") + "）");
		}
	}
	
	/**
	 * Rejects a null or empty token, putting the field label n into the message.
	 */
	private String checkEmpty(String v, int i, String n) {
		if (StringUtil.isEmpty(v)) {
			throw new IllegalArgumentException("列定义第" + getRealColNum() + "列第" + i + "个参数" + n + "不能为空！");
		}
		return v;
	}

	public String getOldColId() {
		return oldColId;
	}

	public void setOldColId(String oldColId) {
		this.oldColId = oldColId;
	}	
	
}
