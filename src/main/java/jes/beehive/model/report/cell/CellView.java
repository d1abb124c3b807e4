/*
 * Display description of a cell: text, clsId, inline style, function id and string parameters.
 * Each setter returns the same object, so a view is built by chaining calls from build().
 */
package jes.beehive.model.report.cell;

import java.util.HashMap;
import java.util.Map;

public class CellView {
	private String text;
	private String clsId;
	private String style;
	private String funcId;
	private Map<String, String> params = new HashMap<>();

	public static CellView build() {
		return new CellView();
	}

	public CellView putParam(String key, String val) {
		this.params.put(key, val);
		return this;
	}

	public String getText() {
		return text;
	}

	public CellView setText(String text) {
		this.text = text;
		return this;
	}

	public String getClsId() {
		return clsId;
	}

	public CellView setClsId(String clsId) {
		this.clsId = clsId;
		return this;
	}

	public String getStyle() {
		return style;
	}

	public CellView setStyle(String style) {
		this.style = style;
		return this;
	}

	public String getFuncId() {
		return funcId;
	}

	public CellView setFuncId(String funcId) {
		this.funcId = funcId;
		return this;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Stores the given map itself rather than a copy, so later putParam calls write into the
	 * caller's map.
	 */
	public CellView setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}


}
