/*
 * Holds one cell's value in two forms: rawValue for calculation and storage, and viewValue for
 * display. It converts between them using the owning Cell's precision, unit factor and percentage
 * format. Values enter through one of three setters chosen by their source (database, web form or
 * Excel). For numeric cells, each setter maps null, non-numeric and zero input to "0".
 * getCalcValue, getExportValue and needSave then read the stored forms back.
 */
package jes.beehive.model.report.cell;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import jes.beehive.mvel.context.CalcStatus;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

/**
 * 单元格实体
 * 
 *
 */
public class CellValue implements Serializable {

	private static final long serialVersionUID = -6252999737816008255L;

	private Cell cell;

	/**
	 * 计算值，用于计算使用
	 */
	private String rawValue = "";

	/**
	 * 页面展示的值
	 */
	private String viewValue = "";

	private CalcStatus calcStatus = CalcStatus.NOFORMULA;

	public CellValue(Cell cell) {
		this.cell = cell;
	}

	/**
	 * The database holds the raw amount. For a percentage cell with precision 2, 0.12345 shows as
	 * 12.35 and is kept as 0.1235. Otherwise 123456 with unit 4 shows as 12.35 and is kept as
	 * 123500.00, so the raw value is rounded to the displayed digits.
	 */
	public void setValueFromDb(String value) {
		if (this.cell.isNumeric()) {
			if (value == null || !StringUtil.isNumeric(value)) {
				this.rawValue = "0";
				viewValue = "0";
				return;
			} else {
				BigDecimal val = new BigDecimal(value.trim());
				if (0 == val.doubleValue()) {
					this.rawValue = "0";
					viewValue = "0";
					return;
				}

				if (this.cell.isPercentage()) {
					BigDecimal viewVal = val.multiply(new BigDecimal("100"))
							.setScale(this.cell.getPrecisionNum(),
									RoundingMode.HALF_UP);
					this.viewValue = viewVal.toPlainString();
					this.rawValue = StringUtil.subZeroAndDot(viewVal.setScale(
							this.cell.getPrecisionNum() + 2,
							RoundingMode.HALF_UP).divide(new BigDecimal("100"))
							.toPlainString());
				} else {
					BigDecimal calcVal = val.divide(
							new BigDecimal(this.cell.getUnitNum())).setScale(
							this.cell.getPrecisionNum(), RoundingMode.HALF_UP);
					this.viewValue = calcVal.toPlainString();
					this.rawValue = calcVal
							.multiply(new BigDecimal(this.cell.getUnitNum()))
							.toPlainString();
				}
			}
		} else {
			this.rawValue = value;
			this.viewValue = StringUtils.isEmpty(value) ? "" : value;
		}
	}

	public void setValueFromWeb(String value) {
		if (this.cell.isNumeric()) {
			if (null == value || !StringUtil.isNumeric(value.trim())) {
				this.rawValue = "0";
				viewValue = "0";
				return;
			} else {
				BigDecimal val = new BigDecimal(value.trim());
				if (0 == val.doubleValue()) {
					this.rawValue = "0";
					viewValue = "0";
					return;
				}

				// Web input is already in display units. With precision 2, "12.345" shows as 12.35
				// and is stored as 0.1235 for a percentage cell, or as 12350.00 with unit 3.
				val = val.setScale(this.cell.getPrecisionNum(),
						RoundingMode.HALF_UP);
				this.viewValue = val.toPlainString();

				BigDecimal calcVal = null;
				if (this.cell.isPercentage()) {
					calcVal = val
							.setScale(this.cell.getPrecisionNum() + 2,
									RoundingMode.HALF_UP)
							.divide(new BigDecimal("100"));
				} else {
					calcVal = val.multiply(new BigDecimal(this.cell.getUnitNum()));
				}
				this.rawValue = calcVal.toPlainString();
			}
		} else {
			this.rawValue = value;
			this.viewValue = value;
		}
	}

	public void setValueFromExcel(String value) {
		if (this.cell.isNumeric()) {
			if (value != null) {
				// Thousands separators are removed, and a trailing percent sign is dropped with
				// the number divided by 100, so "12.5%" becomes 0.125 before scaling.
				value = value.trim().replaceAll(",", "");
				if (value.endsWith("%") && value.length() > 1) {
					value = value.substring(0, value.length() - 1);
					if (StringUtil.isNumeric(value)) {
						value = new BigDecimal(value).divide(new BigDecimal(100)).toPlainString();
					}
				}
			}

			if (null == value || !StringUtil.isNumeric(value)) {
				this.rawValue = "0";
				viewValue = "0";
				return;
			} else {
				BigDecimal val = new BigDecimal(value);
				if (0 == val.doubleValue()) {
					this.rawValue = "0";
					viewValue = "0";
					return;
				}

				// For percentage cells the Excel number is read as a fraction, so 0.125 at
				// precision 2 is kept as 0.1250 and shown as 12.50. Other numeric cells follow the
				// same rule as web input.
				if (this.cell.isPercentage()) {
					val = val.setScale(this.cell.getPrecisionNum() + 2,
							RoundingMode.HALF_UP);
					this.rawValue = val.toPlainString();
					this.viewValue = val.multiply(new BigDecimal("100"))
							.setScale(this.cell.getPrecisionNum(),
									RoundingMode.HALF_UP).toPlainString();
				} else {
					val = val.setScale(this.cell.getPrecisionNum(),
							RoundingMode.HALF_UP);
					this.viewValue = val.toPlainString();
					this.rawValue = val.multiply(
							new BigDecimal(this.cell.getUnitNum())).toPlainString();
				}
			}
		} else {
			// Text values are kept as given, including null.
			this.rawValue = value;
			this.viewValue = value;
		}
	}

	public Object getCalcValue() {
		// Text cells yield a String ("" when blank); numeric or formatted cells yield a
		// BigDecimal, which is ZERO when blank.
		if (!this.cell.isNumeric() && !this.cell.isPercentage() && !this.cell.isThousandth()) {
			return StringUtil.isBlank(this.rawValue) ? "" : this.rawValue;
		}

		return StringUtil.isBlank(this.rawValue) ? BigDecimal.ZERO
				: new BigDecimal(this.rawValue.trim());
	}

	public String getExportValue() {
		String val = this.viewValue;

		if (this.cell.isNumeric()) {
			// Numeric percentage cells export the raw fraction instead of the shown percent.
			if (this.cell.isPercentage()) {
				return StringUtil.isBlank(val) ? "0" : this.rawValue;
			}
		}

		return StringUtil.isBlank(val) ? "0" : this.viewValue;
	}

	public CalcStatus getCalcStatus() {
		return calcStatus;
	}

	public void setCalcStatus(CalcStatus calcStatus) {
		this.calcStatus = calcStatus;
	}

	public Cell getCell() {
		return cell;
	}

	public void setCell(Cell cell) {
		this.cell = cell;
	}

	public String getRawValue() {
		return rawValue;
	}

	public String getViewValue() {
		return this.viewValue;
	}

	public String getHaveUnitValue() {
		return this.viewValue + " " + getUnitName();
	}

	/**
	 * 判断是否要保存到数据库
	 * 
	 * @return
	 */
	public boolean needSave() {
		// 不计入报表的不保存
		if (!this.cell.isInReport()) {
			return false;
		}

		// 没有设置值，不保存
		if (StringUtil.isBlank(this.rawValue)) {
			return false;
		}

		// 数值型0值不保存
		if (this.cell.isNumeric()) {
			// compareTo treats "0.00" as zero, which equals would not.
			return new BigDecimal(this.rawValue).compareTo(BigDecimal.ZERO) != 0;
		}

		return StringUtils.isNotEmpty(this.rawValue);
	}

	public String getUnitName() {
		String unitName = "";

		// Only units 3, 4, 6 and 8 have names; every other unit yields "".
		switch (this.cell.getUnit()) {
		case 0:
			unitName = "";
			break;
		case 3:
			unitName = "千";
			break;
		case 4:
			unitName = "万";
			break;
		case 6:
			unitName = "百万";
			break;
		case 8:
			unitName = "亿";
			break;
		}

		return unitName;
	}

}
