package jes.beehive.entity.design;

import java.io.Serializable;
import java.util.Map;

import jes.beehive.model.report.ReportGlobalConfig;
import jes.utils.StringUtil;

/**
 * <p>
 * Title: 单元格对象.
 * </p>
 */
public class Cell implements Serializable {

	private static final long serialVersionUID = -5299810611112864063L;

	/** 所在报表行号. */
	protected int rowNum;
	
	/** 所在报表列号. */
	protected int colNum;

	/**  行号. */
	protected String rowId;
	
	/**  列号. */
	protected String colId;
	
	/**  内部报表编码. */
	protected String caliberId;
	
	/**  精度. */
	protected int precisionNum = -1;
	
	/**  显示格式. */
	protected String viewFormat;
	
	/**  是否在表内. */
	protected String inReport;
	
	/**  数据类型. */
	protected String dataType;
	
	/**  是否只读. */
	protected String readOnly;
	
	/**  单位. */
	protected int unit = -1;

	/**
	 * Creates a Cell instance.
	 */
	public Cell() {
		//do nothing
	}
	
	/**
	 * Creates a Cell instance.
	 *
	 * @param caliberId 内部报表编码
	 * @param rowId 行号
	 * @param colId 列号
	 */
	public Cell(String caliberId, String rowId, String colId) {
		this.caliberId = caliberId;
		this.rowId = rowId;
		this.colId = colId;
	}
	
	/**
	 * Gets the precision num.
	 *
	 * @return the precision num
	 */
	public int getPrecisionNum() {
		return precisionNum;
	}

	/**
	 * Sets the precision num.
	 *
	 * @param precisionNum the new precision num
	 */
	public void setPrecisionNum(int precisionNum) {
		this.precisionNum = precisionNum;
	}
	
	public String getCaliberId() {
		return caliberId;
	}

	public void setCaliberId(String caliberId) {
		this.caliberId = caliberId;
	}

	/**
	 * Gets the view format.
	 *
	 * @return the view format
	 */
	public String getViewFormat() {
		// Never returns null; an unset format reads as "".
		return null == viewFormat ? "" : viewFormat;
	}

	/**
	 * Sets the view format.
	 *
	 * @param viewFormat the new view format
	 */
	public void setViewFormat(String viewFormat) {
		this.viewFormat = viewFormat;
	}

	/**
	 * Gets the in report.
	 *
	 * @return the in report
	 */
	public String getInReport() {
		return inReport;
	}

	/**
	 * Sets the in report.
	 *
	 * @param inReport the new in report
	 */
	public void setInReport(String inReport) {
		this.inReport = inReport;
	}

	/**
	 * Gets the data type.
	 *
	 * @return the data type
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Sets the data type.
	 *
	 * @param dataType the new data type
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * Gets the read only.
	 *
	 * @return the read only
	 */
	public String getReadOnly() {
		return readOnly;
	}

	/**
	 * Sets the read only.
	 *
	 * @param readOnly the new read only
	 */
	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Gets the unit.
	 *
	 * @return the unit
	 */
	public int getUnit() {
		return unit;
	}

	/**
	 * Sets the unit.
	 *
	 * @param unit the new unit
	 */
	public void setUnit(int unit) {
		this.unit = unit;
	}

	/**
	 * 获取单元格配置信息
	 *
	 * @return the info
	 */
	public String getInfo() {
		// Six '#'-separated fields, in the order setPropertyByInfo reads them:
		// dataType#precision#unit#viewFormat#readOnly#inReport. Empty strings become "", and unset
		// numbers print -1, e.g. "N#2#1##N#Y".
		return new StringBuffer()
				.append(StringUtil.isEmpty(dataType)  ? "" : dataType).append('#')
				.append(precisionNum).append('#')
				.append(unit).append('#')
				.append(StringUtil.isEmpty(viewFormat) ? "" : viewFormat).append('#')
				.append(StringUtil.isEmpty(readOnly)  ? "" : readOnly).append('#')
				.append(StringUtil.isEmpty(inReport)  ? "" : inReport).toString();				
	}

	/**
	 * 获取单元格编译后的信息
	 *
	 * @return the compile info
	 */
	public String getCompileInfo() {
		StringBuffer buf = new StringBuffer();
		buf.append("数据类型:(" + dataType + ")");
		buf.append("N".equals(dataType) ? "数值" : "字符");
		buf.append('#');
		buf.append("精度:" + precisionNum);
		buf.append('#');
		buf.append("单位:(" + unit + ")");
		// Unit codes: 0 defers to the report definition, and 1, 4 and 8 have fixed labels.
		// Anything else, including the default -1, shows as undefined.
		if (0 == unit) {
			buf.append(" 使用表定义");
		}
		else if (1 == unit) {
			buf.append("元");
		}
		else if (4 == unit) {
			buf.append("万元");
		}
		else if (8 == unit) {
			buf.append("亿");
		}
		else {
			buf.append("未定义");
		}
		buf.append('#');

		if(StringUtil.isNotBlank(viewFormat)) {
			// Any non-blank format other than "T" is labelled as percent.
			String str = "T".equals(viewFormat) ? "千分比" : "百分比";
			buf.append("显示格式:" + str);
		}
		else {
			buf.append("显示格式:未定义");
		}		
		buf.append('#');

		// Only "N" reads as no; null or any other value shows as yes. The same holds for inReport
		// below.
		String str = "N".equals(readOnly) ? "否" : "是";
		buf.append("是否只读:" + str);
		
		buf.append('#');
		str = "N".equals(inReport)  ? "否" : "是";
		buf.append("在表内:" + str);
		return buf.toString();
	}
		
	/**
	 * 设置属性
	 *
	 * @param info the new property by info
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public void setPropertyByInfo(String info) throws IllegalArgumentException {
		// Fields are read by position, and empty tokens are kept so positions do not shift. A
		// shorter string leaves the trailing properties unchanged.
		String[] strs = StringUtil.splitPreserveAllTokens(info, '#');		
		int i = 0;
		// strs[i++] is evaluated before i is passed, so error messages report 1-based positions.
		if (strs != null && strs.length > i) 
			this.dataType = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_DATA_TYPE);
		if (strs != null && strs.length > i) {
			String str = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_PRECISION);
			// An empty precision resets the value to -1, meaning unset.
			this.precisionNum = StringUtil.isEmpty(str) ? -1 : Integer.valueOf(str);
		}

		// Unlike precision, unit has no empty fallback; after the range check it must parse as an
		// integer.
		if (strs != null && strs.length > i)
			this.unit = Integer.parseInt(checkValue(strs[i++], i, ReportGlobalConfig.RANGE_UNIT)); 
		if (strs != null && strs.length > i)
			this.viewFormat = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_VIEW_FORMAT);
		if (strs != null && strs.length > i) 
			this.readOnly = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_YES_NO);
		if (strs != null && strs.length > i)
			this.inReport = checkValue(strs[i++], i, ReportGlobalConfig.RANGE_YES_NO);
	}
	
	/**
	 * 验证属性值是否合法
	 *
	 * @param v 属性值
	 * @param i 参数位置
	 * @param m 合法值集合
	 * @return 属性值
	 */
	private String checkValue(String v, int i, Map<String ,String> m) {
		// The value must be a key of the given map. The error lists the allowed keys joined by
		// "/".
		if (m.containsKey(v)) {
			return v;
		}
		else {
			throw new IllegalArgumentException("单元格【" + rowId +"." + colId + "】" +
					"第" + i + "个参数【" + v + "】错误，" +
					"允许的参数为（" + StringUtil.collectionToDelimitedString(m.keySet(), "/") + "）");
		}
	}
	
	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public int getColNum() {
		return colNum;
	}

	public void setColNum(int colNum) {
		this.colNum = colNum;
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

	
}
