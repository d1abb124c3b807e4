/*
 * Describes one report row: its id, caliber, real row number and display settings such as
 * expansion flag, data type, precision, unit, view format and read-only flag. getInfo writes nine
 * of these fields as one '#'-separated line, and setPropertyByInfo reads a line in the same order
 * back into the row, checking values against the allowed sets in ReportGlobalConfig.
 * getCompileInfo renders the same fields with labels for display.
 */
package jes.beehive.entity.design;

import java.io.Serializable;
import java.util.Map;

import jes.beehive.model.report.ReportGlobalConfig;
import jes.utils.StringUtil;

public class Row implements Serializable {

	private static final long serialVersionUID = -3206837481552055294L;
	//行级配置
	private String caliberId;
	private String rowId;
	/**
	 * -1 marks the number as not yet set; setPropertyByInfo only overwrites the real row number
	 * while it is still -1. unit and precisionNum also start at -1.
	 */
	private int realRowNum = -1;
	private String rowName;
	private String viewFormat = "";
	private String readOnly = "";
	private String expendFlag = "N";
	private int unit = -1;
	private String dataType = "";
	private int precisionNum = -1;
	private String oldRowId;
	
	public Row() {
	}
		
	public Row(String caliberId, String rowId, int realRowNum) {
		this.caliberId = caliberId;
		this.rowId = rowId;
		this.realRowNum = realRowNum;
	}
	
	public Row(String caliberId, String rowId, int realRowNum, String rowName, String expendFlag) {
		this.caliberId = caliberId;
		this.rowId = rowId;
		this.realRowNum = realRowNum;
		this.rowName = rowName;
		this.expendFlag = expendFlag;
	}
	
	/**
	 * Only the exact value "Y" counts; null, empty or any other value gives false.
	 */
	public boolean isExpend() {
		return "Y".equals(expendFlag);
	}
	
	public boolean readOnly() {
		return "Y".equals(readOnly);
	}
	
	public String getCaliberId() {
		return caliberId;
	}
	public void setCaliberId(String caliberId) {
		this.caliberId = caliberId;
	}
	public String getRowId() {
		return rowId;
	}
	public void setRowId(String rowId) {
		this.rowId = rowId;
	}
	public int getRealRowNum() {
		return realRowNum;
	}
	public void setRealRowNum(int realRowNum) {
		this.realRowNum = realRowNum;
	}
	public String getRowName() {
		return rowName;
	}
	public void setRowName(String rowName) {
		this.rowName = rowName;
	}
	public String getExpendFlag() {
		return expendFlag;
	}
	public void setExpendFlag(String expendFlag) {
		this.expendFlag = expendFlag;
	}
	public String getViewFormat() {
		return viewFormat;
	}
	public void setViewFormat(String viewFormat) {
		this.viewFormat = viewFormat;
	}
	public String getReadOnly() {
		return readOnly;
	}
	public void setReadOnly(String readOnly) {
		this.readOnly = readOnly;
	}	
	
	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getPrecisionNum() {
		return precisionNum;
	}

	public void setPrecisionNum(int precisionNum) {
		this.precisionNum = precisionNum;
	}

	
	/**
	 * Field order is rowId, rowName, realRowNum, expendFlag, dataType, precisionNum, unit,
	 * viewFormat, readOnly, with an empty rowName written as the rowId. Example: row "R1" named
	 * "Total", number 3, flag "N", other fields at their defaults gives "R1#Total#3#N##-1#-1##".
	 */
	public String getInfo() {
		return new StringBuffer()
			.append(StringUtil.isEmpty(rowId)?"":rowId).append("#")
			.append(StringUtil.isEmpty(rowName)?rowId:rowName).append("#")
			.append(realRowNum).append("#")
			.append(StringUtil.isEmpty(expendFlag)?"":expendFlag).append("#")
			.append(StringUtil.isEmpty(dataType)?"":dataType).append("#")
			.append(precisionNum).append("#")
			.append(unit).append("#")
			.append(StringUtil.isEmpty(viewFormat)?"":viewFormat).append("#")
			.append(StringUtil.isEmpty(readOnly)?"":readOnly).toString();
	}
	
	public String getCompileInfo(){
		StringBuffer sb=new StringBuffer();
		sb.append("行ID:"+rowId);
		sb.append("#");
		sb.append("行名称:"+rowName);
		sb.append("#");
		sb.append("真实行号:"+realRowNum);
		sb.append("#");
		// Any expansion flag other than "N", including null, is labelled yes; the read-only flag
		// below follows the same rule.
		String yesNo = "N".equals(expendFlag) ? "否" : "是";
		sb.append("是否扩展行:"+yesNo);
		sb.append("#");
		sb.append("数据类型:("+dataType+")");
		// Data type "N" is labelled numeric and every other value character.
		sb.append("N".equals(dataType) ? "数值" : "字符");
		sb.append("#");
		sb.append("精度:"+precisionNum);
		sb.append("#");
		sb.append("单位:("+unit+")");
		// Unit codes 0, 1, 4 and 8 each get their own label; -1 and any other code are labelled
		// undefined.
		if(0==unit){
			sb.append(" 使用表定义");
		}else if(1==unit){
			sb.append("元");
		}else if(4==unit){
			sb.append("万元");
		}else if(8==unit){
			sb.append("亿");
		}else{
			sb.append("未定义");
		}
		sb.append("#");	
		if(StringUtil.isNotBlank(viewFormat)){			
			// A non-blank view format of "T" is labelled per mille and any other non-blank value
			// percent.
			String ratio = "T".equals(viewFormat) ? "千分比" : "百分比";
			sb.append("显示格式:"+ratio); 
		}else{
			sb.append("显示格式:未定义"); 
		}
		sb.append("#");
		yesNo = "N".equals(readOnly) ? "否" : "是";
		sb.append("是否只读:"+yesNo);
		return sb.toString();
	}
	
	public void setPropertyByInfo(String info)throws IllegalArgumentException {
		// Spaces are removed anywhere in the line before splitting, and fields are read by
		// position; a line with fewer than nine fields leaves the later properties unchanged.
		String[] params = StringUtil.splitPreserveAllTokens(info.replaceAll(" ",""), '#');
		int i=0;
		if(null!=params&&params.length>i){
			// params[i++] is evaluated before i is passed, so the reported position is 1-based:
			// the row id is parameter 1.
			rowId = checkEmpty(params[i++], i , "行ID");
		}
		if(null!=params&&params.length>i){
			rowName = params[i++];
			// An empty name falls back to the row id parsed just before it.
			if(StringUtil.isEmpty(rowName)){
				rowName = rowId;
			}
		}
		if(null!=params&&params.length>i){
			String str = checkEmpty(params[i++], i , "真实行号");
			try{
				// A row that already has a real number keeps it, and the third field is then only
				// checked for emptiness, not parsed; messages raised before this point show the
				// row number as -1 when it was unset.
				if(realRowNum == -1){
					realRowNum = Integer.parseInt(str);
				}
			}catch(NumberFormatException e){
				throw new IllegalArgumentException("行定义第" + getRealRowNum() + "行第" + i + "个参数【" + str + "】错误，请输入数值。");
			}
		}
		if(null!=params&&params.length>i){
			String str = checkEmpty(params[i++], i , "是否扩展行");
			// The expansion flag must be non-empty and then a key of RANGE_YES_NO.
			expendFlag = checkValue(str,i, ReportGlobalConfig.RANGE_YES_NO);
		}
		if(null!=params&&params.length>i){
			String str = params[i++];
			dataType = checkValue(str,i, ReportGlobalConfig.RANGE_DATA_TYPE);
		}
		if(null!=params&&params.length>i){
			String str = params[i++];
			str = checkValue(str,i, ReportGlobalConfig.RANGE_PRECISION);
			// An empty precision accepted by RANGE_PRECISION leaves precisionNum unchanged,
			// whereas the unit below is always parsed, so a non-numeric unit is rejected even if
			// its range allows it.
			if(!StringUtil.isEmpty(str)){
				try{
					precisionNum = Integer.parseInt(str);
				}catch(NumberFormatException e){
					throw new IllegalArgumentException("行定义第" + getRealRowNum() + "行第" + i + "个参数【" + str + "】错误，请输入数值。");
				}
			}
		}
		if(null!=params&&params.length>i){
			String str = params[i++];
			str = checkValue(str,i, ReportGlobalConfig.RANGE_UNIT);
			try{
				unit = Integer.parseInt(str);
			}catch(NumberFormatException e){
				throw new IllegalArgumentException("行定义第" + getRealRowNum() + "行第" + i + "个参数【" + str + "】错误，请输入数值。");
			}
		}
		if(null!=params&&params.length>i){
			viewFormat = params[i++];
			viewFormat = checkValue(viewFormat,i, ReportGlobalConfig.RANGE_VIEW_FORMAT);			
		}
		if(null!=params&&params.length>i){
			readOnly = params[i++];
			readOnly = checkValue(readOnly,i, ReportGlobalConfig.RANGE_YES_NO);
		}
	}
	
	/**
	 * Accepts a value only when it is a key of the given range map; the message lists all allowed
	 * keys joined by "/".
	 */
	private String checkValue(String value, int pos , Map<String,String> range){
		if(range.containsKey(value)){
			return value;
		}else{
			throw new IllegalArgumentException("行定义第" + getRealRowNum() + "行第" + pos + "个参数【" + value + "】错误，"
					+ "允许的参数为（" + StringUtil.collectionToDelimitedString(range.keySet(), "/") + "）");
		}
	}
	
	/**
	 * Rejects values that StringUtil.isEmpty reports as empty, naming the field and its 1-based
	 * position.
	 */
	private String checkEmpty(String value, int pos , String colName){
		if(StringUtil.isEmpty(value)){
			throw new IllegalArgumentException("行定义第" + getRealRowNum() + "行第" + pos + "个参数" + colName + "不能为空！");
		}
		return value;
	}

	public String getOldRowId() {
		return oldRowId;
	}
	
	public void setOldRowId(String oldRowId) {
		this.oldRowId = oldRowId;
	}

}
