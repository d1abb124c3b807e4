/*
 * Carries the outcome of checking or computing one target cell. It records where the cell sits
 * (report, bank, date, row, column and detail row number), the formula, its value and true/false
 * flag, and a display class for failed cells. Results can form a tree through childs. viewMap
 * collects labelled entries in insertion order, and viewSize tracks how many there are.
 */
package jes.beehive.mvel.context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.Row;

/**
 * 表达式计算结果
 * <BR>
 * 
 * 1.报表名称[报表Id] 行名称[行Id] 列名称[列Id] 当前值[值] /结果:( true 满足 | false 不满足) 计算公式[内容]<br>
 * 2.目标单元格的公式解析结果与计算结果分别罗列<br>
 * 
 */
public class CalcResult {

	// 主表数据ID标识
	private String reportId;
	private String bankId;
	private String dataDate;

	private Row row;
	private Col col;
	
	// 计算结果值
	private String value = "0";
	//存放原始值,为了解决百分比类型的指标计算
	private String realValue = "0";
	//校验 后 处理类型
	public enum CLS{
		//校验失败 黄色,红色, 跳转校验错误,操作后 提示 成功校验
		yellow,red,b_orange; 
	}
	//存放单元格 校验失败后 对表格背景颜色进行添加cls
	private String cls;
	//对应的公式
	private Formula formula;
	//对应公式计算后的表达式结果
	private Boolean flag;
	//对应的细单 行号
	private int rowNum;
	
	//对应的细单 数据标识
	private String operId;

	/**
	 * Owned by this result. addChild and addChilds append to it, while setChilds replaces the
	 * reference, so later appends go into the caller's list.
	 */
	private List<CalcResult> childs = new ArrayList< >();
	//存放每一条公式 对该细单的影响要素 跟结果  --用以 前台 展示用
	private Map<String,String> viewMap = new LinkedHashMap< >();
	/**
	 * Refreshed only by putView; changing the map through getViewMap() or setViewMap leaves this
	 * count at its last putView value.
	 */
	private int viewSize = 0;	
	
	/**
	 * Delegates to the five-argument constructor and then sets the detail row number, which
	 * otherwise stays 0.
	 */
	public CalcResult(String reportId, String bankId, String dataDate, Row row, Col col, int rowNum){
		this(reportId,bankId,dataDate,row,col);
		this.rowNum = rowNum;
	}

	public CalcResult(String reportId, String bankId, String dataDate, Row row, Col col) {
		this.reportId = reportId;
		this.bankId = bankId;
		this.dataDate = dataDate;
		this.row = row;
		this.col = col;
	}
	
	
	public String getOperId() {
		return operId;
	}


	public void setOperId(String operId) {
		this.operId = operId;
	}


	public CalcResult(){}
	

	/**
	 * Joins the names with a dot, for example a row named Loans and a column named Balance give
	 * Loans.Balance; if either row or column is null it returns an empty string.
	 */
	public String getName() {
		if (null != row && null != col) {
			return row.getRowName() + "." + col.getColName();
		}
		return "";
	}

	public void addChild(CalcResult child) {
		childs.add(child);
	}
	
	/**
	 * A repeated key overwrites its value and keeps its original position in the LinkedHashMap, so
	 * the count does not grow.
	 */
	public void putView(String key,String value){
		viewMap.put(key, value);
		viewSize = viewMap.size();
	}

	public void addChilds(List<CalcResult> child) {
		childs.addAll(child);
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public Row getRow() {
		return row;
	}

	public void setRow(Row row) {
		this.row = row;
	}

	public Col getCol() {
		return col;
	}

	public void setCol(Col col) {
		this.col = col;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Formula getFormula() {
		return formula;
	}

	public void setFormula(Formula formula) {
		this.formula = formula;
	}

	public List<CalcResult> getChilds() {
		return childs;
	}

	public void setChilds(List<CalcResult> childs) {
		this.childs = childs;
	}

	/**
	 * Stays null until setFlag is called, so it has three states: unset, true and false.
	 */
	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public String getRealValue() {
		return realValue;
	}

	public void setRealValue(String realValue) {
		this.realValue = realValue;
	}

	public Map<String, String> getViewMap() {
		return viewMap;
	}

	public void setViewMap(Map<String, String> viewMap) {
		this.viewMap = viewMap;
	}

	public int getViewSize() {
		return viewSize;
	}

}
