/*
 * Describes one report cell on top of its row and column key. It holds display and storage
 * settings (precision, unit, view format, data type, read-only and in-report flags), formulas
 * grouped by calculation type, and an optional department list for access checks. Setting the unit
 * through the second constructor or setUnit recomputes unitNum, the scale factor CellValue uses to
 * convert between stored and shown numbers.
 */
package jes.beehive.model.report.cell;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.design.Formula;
import jes.utils.StringUtil;

/**
 * 单元格模型
 * 
 * 
 */
public class Cell extends CellKey implements Serializable {
	private static final long serialVersionUID = 1734209915818608565L;

	/**
	 * 指标id
	 */
	private String caliberId;

	/**
	 * 精度
	 */
	private int precisionNum = 2;

	/**
	 * 显示方式
	 */
	private String viewFormat;

	/**
	 * 计入报表
	 */
	private String inReport = "Y";

	/**
	 * 数据类型
	 */
	private String dataType = "N";

	/**
	 * 只读
	 */
	private String readOnly = "N";

	/**
	 * 单位
	 */
	private int unit = 0;

	/**
	 * 单位换算量纲
	 */
	private double unitNum = 1;

	/**
	 * Each list keeps formulas in insertion order and keeps duplicates.
	 */
	private Map<String, List<Formula>> formulas = new HashMap<String, List<Formula>>();

	private String deptId;

	/**
	 * CellKey's id constructor leaves the numbers at 0, so they are filled in here.
	 */
	public Cell(String rowId, String colId, int rowNum, int colNum) {
		super(rowId, colId);
		this.rowNum = rowNum;
		this.colNum = colNum;
	}

	public Cell(String rowId, String colId, int rowNum, int colNum,
			int precisionNum, int unit) {
		// dataType still holds its default "N" at this point, so setUnitNumSelf always sets
		// unitNum to 10^unit.
		this(rowId, colId, rowNum, colNum);
		this.precisionNum = precisionNum;
		this.unit = unit;
		this.setUnitNumSelf();
	}

	public void putFormula(Formula formula) {
		putFormula(formula, formula.getCalcType());
	}
	
	/**
	 * Appends to the list for calcType and creates that list on first use; a null calcType is
	 * stored as a key like any other in the HashMap.
	 */
	public void putFormula(Formula formula, String calcType) {
		List<Formula> fs = null;
		if (formulas.containsKey(calcType)) {
			fs = formulas.get(calcType);
		} else {
			fs = new ArrayList<Formula>();
			formulas.put(calcType, fs);
		}
		fs.add(formula);
	}

	public void putFormulas(List<Formula> fs) {
		List<Formula> formulaList = null;
		for (Formula formula : fs) {
			String calcType = formula.getCalcType();
			formulaList = null;
			if (formulas.containsKey(calcType)) {
				formulaList = formulas.get(calcType);
			} else {
				formulaList = new ArrayList<Formula>();
			}
			formulaList.add(formula);
			formulas.put(calcType, formulaList);
		}
	}

	/**
	 * 某个单元格部门控制权限
	 * 
	 * @param deptId
	 * @param userDeptId
	 * @return
	 */
	public boolean deptFlag(String deptId, String userDeptId) {
		// The cell's own deptId overrides the one passed in, which applies only when the cell has
		// none. The effective value is a comma-separated list compared exactly with the user's
		// department: "D1,D2" admits "D2" but "D1, D2" does not, because " D2" keeps its space. A
		// user with no department is refused whenever a list is set.
		if (StringUtil.isBlank(this.deptId) && StringUtil.isBlank(deptId)) {
			return true;
		} else {
			String deptIds = this.deptId;
			if (StringUtil.isBlank(deptIds)) {
				deptIds = deptId;
			}

			// 没有配置部门
			if (StringUtil.isBlank(deptIds)) {
				return true;
			}

			// 属性或者报表配置了部门，但是用户登录没有部门信息
			if (StringUtil.isBlank(userDeptId)) {
				return false;
			}

			List<String> deptList = Arrays.asList(deptIds.split(","));
			if (deptList.contains(userDeptId)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * 是否是数字
	 * 
	 * @return
	 */
	public boolean isNumeric() {
		return "N".equals(dataType);
	}

	public boolean isAlyol() {
		return "ALYOL".equals(dataType);
	}

	public boolean isPercentage() {
		return "%".equals(viewFormat);
	}

	public boolean isThousandth() {
		return "T".equals(viewFormat);
	}

	/**
	 * 是否只读
	 * 
	 * @return
	 */
	public boolean isReadOnly() {
		return "Y".equals(readOnly);
	}

	public void setUnit(int unit) {
		this.unit = unit;
		this.setUnitNumSelf();
	}

	/**
	 * unitNum changes only for numeric cells, so it reflects the dataType in force when the unit
	 * is set, and a text cell keeps its previous factor. Example: unit 3 gives 1000.
	 */
	private void setUnitNumSelf() {
		if (this.isNumeric()) {
			this.unitNum = Math.pow(10.0d, this.unit);
		}
	}

	public String getCaliberId() {
		return caliberId;
	}

	public void setCaliberId(String caliberId) {
		this.caliberId = caliberId;
	}

	public int getPrecisionNum() {
		return precisionNum;
	}

	public void setPrecisionNum(int precisionNum) {
		this.precisionNum = precisionNum;
	}

	public String getViewFormat() {
		return viewFormat;
	}

	public void setViewFormat(String viewFormat) {
		this.viewFormat = viewFormat;
	}

	/**
	 * Only an explicit "N" excludes the cell; null or any other value counts as included.
	 */
	public boolean isInReport() {
		return !"N".equals(inReport);
	}

	public String getInReport() {
		return inReport;
	}

	public void setInReport(String inReport) {
		this.inReport = inReport;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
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

	public double getUnitNum() {
		return unitNum;
	}

	public Map<String, List<Formula>> getFormulas() {
		return formulas;
	}

	/**
	 * Returns null when no formula of that type was added.
	 */
	public List<Formula> getFormulaByType(String calcType) {
		return formulas.get(calcType);
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

}
