/*
 * Keeps a static registry of data-fill screen extensions keyed by type, and sends page, data and
 * clicked-cell requests for a type to the subclass registered under it. register writes the key
 * into the instance before storing it, so getType returns the key the extension was registered
 * under. The static getPage, getDatas and getClickCells look up the type and delegate to the
 * abstract methods. supplementDatas and supplementData enrich query-result rows in place with
 * bank, report, row and column names, and fill or format the value columns of numeric cells.
 */
package jes.beehive.factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.pub.entity.Inst;
import jes.utils.StringUtil;

/**
 * 填报界面功能扩展<br>
 */
public abstract class DataFillExpandedFactory {
	/** 事件类型 */
	public static enum EVENT_TYPE {
		/** 点击指定单元格 */
		cell,
		/** 点击所有有数据的单元格 */
		allCells,
		/** 普通按钮 */
		expButton
	}

	/** 定义扩展界面显示位置 */
	public static enum REGION {
		east, south
	}

	/** 扩展界面文件路径 */
	private String defPage = "gridExpanded.js";
	/** 按钮图标 */
	private String iconCls;
	/** 点击处理方法名 */
	private String handler;
	/** 按钮显示内容 */
	private String text;
	/** 扩展界面类型 */
	private String type;
	/** 事件类型 */
	private String eventType = EVENT_TYPE.cell.name();
	/** 界面显示位置 */
	private String region = REGION.east.name();
	/** 所有扩展的集合 */
	private static Map<String, DataFillExpandedFactory> expandeds = new HashMap<String, DataFillExpandedFactory>();
	
	/**
	 * Returns null for a type that was never registered, and the static dispatchers below call
	 * through the result without a check.
	 */
	private static DataFillExpandedFactory getExpanded(String type) {
		return expandeds.get(type);
	}

	/**
	 * 注册扩展界面<br>
	 * @param type
	 * @param Expanded
	 */
	public static void register(String type, DataFillExpandedFactory Expanded) {
		// Registering the same type again replaces the earlier extension in the map.
		Expanded.setType(type);
		expandeds.put(type, Expanded);
	}
	
	/**
	 * 获取所有扩展功能
	 * @return
	 */
	public static List<DataFillExpandedFactory> getExpandeds() {
		// Builds a new list, so callers can change it without touching the registry; its order
		// follows HashMap iteration, not registration order.
		List<DataFillExpandedFactory> list = new ArrayList<DataFillExpandedFactory>();
		for (DataFillExpandedFactory exp : expandeds.values()) {
			list.add(exp);
		}
		return list;
	}

	/**
	 * 获取扩展界面路径
	 * @param type
	 * @return
	 */
	public static String getPage(String type) {
		return getExpanded(type).getExpandedPage();
	}
	
	/**
	 * 获取扩展查询数据
	 * @param type
	 * @param condition
	 * @return
	 */
	public static Object getDatas(String type, Map<String, String> condition) {
		return getExpanded(type).getExpandedDatas(condition);
	}
	
	/**
	 * 获取点击扩展按钮后所在单元格的值
	 * @param type
	 * @param cellInfos
	 * @return
	 */
	public static Map<String, Object> getClickCells(String type, Map<String, Object> cellInfos) {
		return getExpanded(type).getExpandedClickCells(cellInfos);
	}

	
	/**
	 * Subclasses supply the page, the query data and the clicked-cell values; the static methods
	 * above only dispatch to these three.
	 */
	public abstract String getExpandedPage();
	public abstract Object getExpandedDatas(Map<String, String> condition);
	public abstract Map<String, Object> getExpandedClickCells(Map<String, Object> cellInfos);
	
	
	/**
	 * Always adds the "dataFill/" prefix, so the default gives "dataFill/gridExpanded.js" and any
	 * value passed to setDefPage is prefixed the same way.
	 */
	public String getDefPage() {
		return "dataFill/" + defPage;
	}

	public void setDefPage(String defPage) {
		this.defPage = defPage;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	/**
	 * Private, so the type can only be assigned through register.
	 */
	private void setType(String type) {
		this.type = type;
	}
	
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	
	/**
	 * 查询结果集中匹配字段，并自动补充表头显示名称<br>
	 * @param instances
	 * @param rowId
	 * @param colId
	 * @param report
	 * @param dataList
	 * @param formatValue
	 */
	public void supplementDatas(Map<String, Inst> instances, String rowId, String colId, Report report, List<Map<String, Object>> dataList, boolean formatValue) {
		// An id missing from the definition leaves row or col null, and supplementData then skips
		// that name and all value formatting.
		ReportDefine reportDefine = report.getReportDefine();
		Row row = reportDefine.getRows().get(rowId);
		Col col = reportDefine.getCols().get(colId);
		for(Map<String, Object> data : dataList) {
			supplementData(report, row, col, instances, data, formatValue);
		}
	}
	
	/**
	 * 查询结果集中匹配字段，并自动补充表头信息<br>
	 * @param report
	 * @param row
	 * @param col
	 * @param instances
	 * @param data
	 * @param formatValue
	 */
	public void supplementData(Report report, Row row, Col col, Map<String, Inst> instances, Map<String, Object> data, boolean formatValue) {
		// BANK_NAME is added only when the row's BANK_ID is a key of instances; REPORT_NAME is
		// always written.
		Object bankId = data.get("BANK_ID");
		if(instances.containsKey(bankId)) {
			data.put("BANK_NAME", instances.get(bankId).getInstName());
		}
		data.put("REPORT_NAME", report.getReportName());
		if(null != row) {
			data.put("ROW_NAME", row.getRowName());
		}
		if(null != col) {
			data.put("COL_NAME", col.getColName());
		}
		if(null != row && null != col) {
			// getCell logs an error and returns null for an undefined pair, hence the null check
			// before isNumeric.
			Cell cell = report.getReportDefine().getCell(row.getRowId(), col.getColId());
			// 当单元格为数值类型时，对各值进行格式化
			if(null != cell && cell.isNumeric()) {
				// The four value columns get the same treatment, using the cell's own numeric
				// settings.
				emptyValFormat(data, "COL_VALUE", cell, formatValue);
				emptyValFormat(data, "SQ_VALUE", cell, formatValue);
				emptyValFormat(data, "SNM_VALUE", cell, formatValue);
				emptyValFormat(data, "INIT_VALUE", cell, formatValue);
			}
		}
	}
	/**
	 * Each value must be a String or null because of the cast below; a missing key or a blank
	 * value becomes "0", and any other value is converted from its database form to its display
	 * form only when formatValue is true.
	 */
	private void emptyValFormat(Map<String, Object> data, String key, Cell cell, boolean formatValue) {
		if(!data.containsKey(key)) {
			data.put(key, "0");
		}
		// A key that was just added as "0" is not blank, so when formatValue is true it is
		// formatted like any other value, while an existing blank value stays the raw "0".
		String value = ((String)data.get(key));
		if(StringUtil.isBlank(value)) { 
			data.put(key, "0");
		} else if(formatValue){
			CellValue cellValue = new CellValue(cell);
			cellValue.setValueFromDb(value);
			data.put(key, cellValue.getViewValue());
		}
	}
}
