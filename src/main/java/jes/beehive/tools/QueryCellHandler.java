/*
 * Renders one report cell as HTML for a read-only view: a text input that carries the display
 * value, the raw value, the data type and the unit. When the column id starts with AC_, the input
 * is preceded by a button. Per-cell view settings come from cellViewMap, keyed by row and column
 * id, and row names come from the report definition.
 */
package jes.beehive.tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellKey;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.cell.CellView;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class QueryCellHandler implements CellHandler {

	private static final Logger logger = Logger.getLogger(QueryCellHandler.class);

	private Map<CellKey, CellView> cellViewMap;

	private LinkedHashMap<String, Row> rows;

	/**
	 * Outside the development environment, a null cellViewMap is replaced by an empty map and
	 * logged, so lookups find no view settings.
	 */
	public QueryCellHandler(Map<CellKey, CellView> cellViewMap, Report report) {
		if (cellViewMap == null && !JesConfig.isDevEnv()) {
			this.cellViewMap = new HashMap<CellKey, CellView>();
			logger.error("cellViewMap 为空", new JesDebugException("参数为空"));
		} else {
			this.cellViewMap = cellViewMap;
		}
		this.rows = report.getReportDefine().getRows();
	}

	@Override
	public String getTDContent(Cell cell, CellValue value) {
		if (!cell.isInReport()) {
			return "";
		}

		StringBuilder sbd = new StringBuilder();
		String vv = "";
		if (value != null) {
			vv = value.getViewValue();
		}

		// A blank numeric value is shown as 0.
		if (cell.isNumeric() && StringUtil.isBlank(vv)) {
			vv = "0";
		}

		// Keeps the unformatted value for realVal, because vv may be reformatted below.
		String dataValue = vv;

		String clazz = " i";
		String propery = " dtype=" + cell.getDataType();
		String style = "";
		if (cell.isNumeric()) {
			clazz += " rt";
			if (value != null) {
				if (vv.startsWith("-")) {
					style += "color:blue !important;font-weight:bold;";
				}
			}
		}
		clazz += " ro";
		propery += " readOnly";

		if (cell.isPercentage()) {
			style += "display:inline;width:90%;";
			propery += " vf='%'";
		}

		// Groups digits in threes and keeps up to six decimals, so `1234567.5` becomes
		// `1,234,567.5`. vv must parse as a BigDecimal, so a blank non-numeric value throws here.
		if (cell.isThousandth()) {
			DecimalFormat df = new DecimalFormat("###,###.######");
			BigDecimal bd = new BigDecimal(vv);
			vv = df.format(bd);
		}

		CellView cv = cellViewMap.get(new CellKey(cell.getRowId(), cell.getColId()));
		// The button carries the view's class, style, funcId, row name and JSON params. The input
		// is hidden, and its style is replaced, which drops any colour or percentage width set
		// earlier.
		if (cell.getColId().startsWith("AC_")) {
			style = "display:none";
			sbd.append("<button");
			if (null != cv) {
				String cls = cv.getClsId();
				if (!StringUtil.isBlank(cls)) {
					sbd.append(" class='").append(escapeAttr(cls)).append("'");
				}
				String css = cv.getStyle();
				sbd.append(" style='width:100%;height:100%;border:none;cursor:pointer;");
				if (!StringUtil.isBlank(css)) {
					sbd.append(escapeAttr(css));
				}
				sbd.append("'");
				String fundId = cv.getFuncId();
				if (!StringUtil.isBlank(fundId)) {
					sbd.append(" funcId='").append(escapeAttr(fundId)).append("'");
					Row r = this.rows.get(cell.getRowId());
					if (null != r) {
						sbd.append(" rowName='").append(escapeAttr(r.getRowName())).append("'");
					}
				}
				Map<?, ?> ps = cv.getParams();
				if (!CollectionUtils.isEmpty(ps)) {
					sbd.append(" params='").append(escapeAttr(StringUtil.jsonFromObject(ps))).append("'");
				}
			}
			sbd.append("/>");
		} else {
			// A configured class or style replaces the defaults instead of adding to them, so
			// class `x` drops ` i rt ro`.
			if (null != cv) {
				String cls = cv.getClsId();
				if (!StringUtil.isBlank(cls)) {
					clazz = cls;
				}
				String css = cv.getStyle();
				if (!StringUtil.isBlank(css)) {
					style = css;
				}
			}
		}
		
		sbd.append("<input " + propery + " class='" + escapeAttr(clazz) + "' style='" + escapeAttr(style) + "' type='text' value='" + escapeAttr(vv) + "' realVal='" + escapeAttr(dataValue) + "' unit='" + escapeAttr(cell.getUnit()) + "'/>");
		if (cell.isPercentage()) {
			sbd.append("%");
		}
		return sbd.toString();
	}

	/**
	 * Escapes the five HTML-special characters for quoted attributes. A null value becomes the
	 * text `null`.
	 */
	private static String escapeAttr(Object value) {
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
