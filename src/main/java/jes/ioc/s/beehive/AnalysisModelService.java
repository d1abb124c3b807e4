/*
 * Builds the selection trees for an analysis screen, covering banks, report cells, km/zb codes,
 * period types and saved models, and stores and loads analysis models whose JSON config has "rows"
 * and "cols" typed as bank, date, index, km, zb or yd. getModel turns a config into header
 * columns, field names and a "ttype" naming the dimension left to the request. getStoreData sorts
 * the row and column values into bank, report, date-type and km/zb collections. getDatas queries
 * each report table and each km/zb code into one flat map keyed "bank#dateType#indexKey". setRow
 * and setCol read that map back by joining a three-slot dims list whose slot order comes from
 * TYPE_SEQUENCE (bank 0, date 1, index/km/zb 2), and export writes the same data to an HSSF
 * workbook.
 */
package jes.ioc.s.beehive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import jes.beehive.entity.AnalysisModel;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Report;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.ioc.dao.beehive.AnalysisModelMapper;
import jes.ioc.dao.beehive.ReportMapper;
import jes.pub.entity.Inst;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.InstTreeService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.ParentChildSummary;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.SvgGenerator;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class AnalysisModelService {
	/**
	 * Injected mappers and services. instMapper feeds the cached bank map and child lists used to
	 * expand bank dimensions, and summaryRelaMapper is read only when a bank dimension carries a
	 * summary code in extInfo.
	 */
	@Autowired
	private AnalysisModelMapper analysisModelMapper;
	@Autowired
	private ReportMapper reportMapper;
	@Autowired
	private ReportService reportService;
	@Autowired
	private InstTreeService instTreeService;

	/**
	 * Passed to Login.getCachedBank and Login.getCachedChildSummaryList, so every bank id in a
	 * query is resolved through the cache it keys.
	 */
	@Autowired
	private InstMapper instMapper;
	/**
	 * Used only by getExpCollectBankList to resolve "lowerLevel" children under a given summary
	 * code.
	 */
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;

	/**
	 * Takes the authority tree for the id and appends two root nodes, "oneself" and "lowerLevel",
	 * both tagged "bank". They are not real institutions: getExpBankList turns them into the login
	 * institution or its children when a query runs.
	 */
	public TreeModel getBankTree(String id) {
		TreeModel treeModel = instTreeService.makeAuthorityTree(id);
		TreeNodeModel treeNodeModelOneself = new TreeNodeModel();
		treeNodeModelOneself.setId("oneself");
		treeNodeModelOneself.setText("本行");
		treeNodeModelOneself.setIconCls("star-full-icon");
		treeNodeModelOneself.setOther("bank");
		treeModel.addNode(treeNodeModelOneself, null);

		TreeNodeModel treeNodeModelLower = new TreeNodeModel();
		treeNodeModelLower.setId("lowerLevel");
		treeNodeModelLower.setText("下级行");
		treeNodeModelLower.setIconCls("star-full-icon");
		treeNodeModelLower.setOther("bank");
		treeModel.addNode(treeNodeModelLower, null);
		return treeModel;
	}

	/**
	 * Picks the branch by ssid first: "km" and "zb" always go to setZbOrKm whatever other holds.
	 * Otherwise a blank other lists the system's reports, and other "report" lists that report's
	 * cells. Any other combination returns an empty tree.
	 */
	public TreeModel getIndexTree(String ssid, String id, String other) {
		TreeModel treeModel = new TreeModel();
		if ("km".equals(ssid)) {
			setZbOrKm(treeModel, id, "km");
		} else if ("zb".equals(ssid)) {
			setZbOrKm(treeModel, id, "zb");
		} else if (StringUtil.isBlank(other)) {// root
			// Only reports flagged fixed-length become nodes, each non-leaf so the UI can expand
			// it into cells with other "report".
			List<Report> reportList = reportMapper.getReportBySsid(ssid);
			for (Report report : reportList) {
				if (report.isFixedLength()) {
					TreeNodeModel treeNodeModel = new TreeNodeModel();
					treeNodeModel.setId(report.getReportId());
					treeNodeModel
							.setText(StringUtil.idNameText(report.getReportId(), report.getReportName()));
					treeNodeModel.setLeaf(false);
					treeNodeModel.setIconCls("report-icon");
					treeNodeModel.setOther("report");
					treeModel.addNode(treeNodeModel, null);
				}
			}
		} else if ("report".equals(other)) {// report
			// The report definition is taken at today's date, so the offered rows and columns are
			// those valid today, not at a query date.
			jes.beehive.model.report.Report report = reportService.getReport(id,
					DateUtil.getToday());
			ReportDefine reportDefine = report.getReportDefine();
			Collection<Row> rows = reportDefine.getRowValues();
			Collection<Col> cols = reportDefine.getColValues();
			// Produces one leaf per row and column pair. With 3 rows and 4 columns, one of which
			// starts with "AN_", that is 3 × 3 = 9 nodes.
			for (Row row : rows) {
				for (Col col : cols) {
					if (!col.getColId().startsWith("AN_")) {
						TreeNodeModel treeNodeModel = new TreeNodeModel();
						// This "reportId#rowId#colId" id is the format setReports splits and the
						// index part of every report key getDatas writes.
						treeNodeModel
								.setId(report.getReportId() + "#" + row.getRowId() + "#" + col.getColId());
						treeNodeModel.setText(row.getRowName() + "." + col.getColName());
						treeNodeModel.setIconCls("index-icon");
						treeNodeModel.setOther("index");
						treeModel.addNode(treeNodeModel, null);
					}
				}
			}
		}
		return treeModel;
	}

	/**
	 * Lists km codes (KM_FLAG "Y") or zb codes (KM_FLAG "N") from jes_index_info, one tree level
	 * at a time. A blank or "root" id returns the codes with no parent. Any other id is a node id
	 * of the form "indexCode#freq#defaultCurr", so only its part before the first '#' is used as
	 * PARENT_CODE.
	 */
	private void setZbOrKm(TreeModel treeModel, String id, String other) {
		String sql = "SELECT INDEX_CODE,INDEX_NAME,KM_FLAG ,FREQ,CURR_FLAG,DEFAULT_CURR,VALUE_NUMBERS,V0,V1,V2,V3,V4,V5,V6,V7,V8,V9  FROM jes_index_info WHERE KM_FLAG=?";
		List<Map<String, Object>> list = null;
		String kmFlag = "km".equals(other) ? "Y" : "N";
		if (StringUtil.isBlank(id) || "root".equals(id)) {
			sql += " AND (PARENT_CODE IS NULL OR PARENT_CODE='')";
			list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
					new Object[] { kmFlag });
		} else {
			sql += " AND PARENT_CODE=?";
			String parentId = id.split("#")[0];
			list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql,
					new Object[] { kmFlag, parentId });
		}

		for (Map<String, Object> map : list) {
			String indexCode = (String) map.get("INDEX_CODE");
			String indexName = (String) map.get("INDEX_NAME");
			String kmFlagText = (String) map.get("KM_FLAG");
			String freq = (String) map.get("FREQ");
			String currFlag = (String) map.get("CURR_FLAG");
			String defaultCurr = (String) map.get("DEFAULT_CURR");
			BigDecimal valueNumber = (BigDecimal) map.get("VALUE_NUMBERS");
			// Builds the value-field choices for the node. VALUE_NUMBERS 3 yields V0, V1 and V2
			// with labels from columns V0 to V2, and 0 still yields V0 alone. The list is stored
			// as JSON after "km#" or "zb#" in the node's other.
			List<Map<String, String>> tempList = new ArrayList<Map<String, String>>();
			if (valueNumber.intValue() == 0) {
				Map<String, String> tempMap = new HashMap<String, String>();
				tempMap.put("ID", "V0");
				tempMap.put("TEXT", (String) map.get("V0"));
				tempList.add(tempMap);

			} else {
				for (int i = 0; i < valueNumber.intValue(); i++) {
					Map<String, String> tempMap = new HashMap<String, String>();
					tempMap.put("ID", "V" + i);
					tempMap.put("TEXT", (String) map.get("V" + i));
					tempList.add(tempMap);
				}
			}
			TreeNodeModel treeNodeModel = new TreeNodeModel();
			// getDatas later splits a chosen key on '#' into code, frequency, currency and value
			// field, so this id supplies the first three parts.
			treeNodeModel.setId(indexCode + "#" + freq + "#" + defaultCurr);
			treeNodeModel.setText(StringUtil.idNameText(indexCode, indexName));
			treeNodeModel.setLeaf(false);
			treeNodeModel.setIconCls("index-icon");
			treeNodeModel.setOther(other + "#" + StringUtil.jsonFromObject(tempList));
			treeModel.addNode(treeNodeModel, null);
			// Clearing is harmless because the list was already turned into a JSON string in the
			// node's other.
			tempList.clear();
		}
	}

	// 本期
	// 上期
	// 上几期
	// 同期
	// 同几期
	// 年初
	// 上年末
	// 上季度
	// 多期
	public TreeModel getDateTree() {
		// Each node id is a date-type token that getDatas resolves against the query date. For
		// "snq" and "tnq", getDatas reads a count after '#', and for "multPeriod" it reads a
		// frequency and a count, so these three ids only resolve once those parts are added.
		TreeModel treeModel = new TreeModel();

		TreeNodeModel treeNodeModelBq = new TreeNodeModel();
		treeNodeModelBq.setId("bq");
		treeNodeModelBq.setText("本期");
		treeNodeModelBq.setIconCls("rl_button");
		treeNodeModelBq.setOther("date");
		treeModel.addNode(treeNodeModelBq, null);

		TreeNodeModel treeNodeModelSq = new TreeNodeModel();
		treeNodeModelSq.setId("sq");
		treeNodeModelSq.setText("上期");
		treeNodeModelSq.setIconCls("rl_button");
		treeNodeModelSq.setOther("date");
		treeModel.addNode(treeNodeModelSq, null);

		TreeNodeModel treeNodeModelSnq = new TreeNodeModel();
		treeNodeModelSnq.setId("snq");
		treeNodeModelSnq.setText("上几期");
		treeNodeModelSnq.setIconCls("rl_button");
		treeNodeModelSnq.setOther("date");
		treeModel.addNode(treeNodeModelSnq, null);

		TreeNodeModel treeNodeModelTq = new TreeNodeModel();
		treeNodeModelTq.setId("tq");
		treeNodeModelTq.setText("同期");
		treeNodeModelTq.setIconCls("rl_button");
		treeNodeModelTq.setOther("date");
		treeModel.addNode(treeNodeModelTq, null);

		TreeNodeModel treeNodeModelTnq = new TreeNodeModel();
		treeNodeModelTnq.setId("tnq");
		treeNodeModelTnq.setText("同几期");
		treeNodeModelTnq.setIconCls("rl_button");
		treeNodeModelTnq.setOther("date");
		treeModel.addNode(treeNodeModelTnq, null);

		TreeNodeModel treeNodeModelNc = new TreeNodeModel();
		treeNodeModelNc.setId("nc");
		treeNodeModelNc.setText("年初");
		treeNodeModelNc.setIconCls("rl_button");
		treeNodeModelNc.setOther("date");
		treeModel.addNode(treeNodeModelNc, null);

		TreeNodeModel treeNodeModelSnm = new TreeNodeModel();
		treeNodeModelSnm.setId("snm");
		treeNodeModelSnm.setText("上年末");
		treeNodeModelSnm.setIconCls("rl_button");
		treeNodeModelSnm.setOther("date");
		treeModel.addNode(treeNodeModelSnm, null);

		TreeNodeModel treeNodeModelSjd = new TreeNodeModel();
		treeNodeModelSjd.setId("sjd");
		treeNodeModelSjd.setText("上季度");
		treeNodeModelSjd.setIconCls("rl_button");
		treeNodeModelSjd.setOther("date");
		treeModel.addNode(treeNodeModelSjd, null);

		TreeNodeModel treeNodeModelMulPeriod = new TreeNodeModel();
		treeNodeModelMulPeriod.setId("multPeriod");
		treeNodeModelMulPeriod.setText("多期");
		treeNodeModelMulPeriod.setIconCls("rl_button");
		treeNodeModelMulPeriod.setOther("date");
		treeModel.addNode(treeNodeModelMulPeriod, null);

		return treeModel;
	}

	/**
	 * Overwrites any model id and creator on the incoming object with a fresh UUID and the current
	 * user before inserting, so this path only creates and never updates.
	 */
	public void save(AnalysisModel analysisModel) {
		String id = StringUtil.getUUID();
		String userId = LoginManager.getUserId();
		analysisModel.setModelId(id);
		analysisModel.setCreateUser(userId);
		analysisModelMapper.save(analysisModel);
	}

	public void delete(String id) {
		analysisModelMapper.delete(id);
	}

	/**
	 * Loads the current user's models of the given type and groups them by modelRole. Only the
	 * "self", "dept" and "pub" groups are attached, under three fixed folders, so models with any
	 * other role are loaded but not shown. A folder with no models gets null children.
	 */
	public TreeModel getAnalysisModelTree(String modelType) {
		TreeModel treeModel = new TreeModel();
		String userId = LoginManager.getUserId();
		List<AnalysisModel> analysisModelList = analysisModelMapper.selectByUser(modelType, userId);
		Map<String, List<TreeNodeModel>> childrenMap = new HashMap<String, List<TreeNodeModel>>();
		List<TreeNodeModel> children = null;
		for (AnalysisModel analysisModel : analysisModelList) {
			TreeNodeModel treeNodeModel = new TreeNodeModel();
			treeNodeModel.setId(analysisModel.getModelId());
			treeNodeModel.setText(analysisModel.getModelName());
			// The icon class is derived from the type, for example type "jq" gives "jq_button".
			treeNodeModel.setIconCls(analysisModel.getModelType() + "_button");
			treeNodeModel.setOther(analysisModel.getModelType());
			String role = analysisModel.getModelRole();
			// Reuses the role's list if it exists, otherwise registers a new one, so models
			// sharing a role collect under one folder in query order.
			if (childrenMap.containsKey(role)) {
				children = childrenMap.get(role);
			} else {
				children = new ArrayList<TreeNodeModel>();
				childrenMap.put(role, children);
			}
			children.add(treeNodeModel);
		}
		TreeNodeModel treeNodeModelSin = new TreeNodeModel();// 个人
		treeNodeModelSin.setId("self");
		treeNodeModelSin.setText("个人");
		treeNodeModelSin.setOther("self");
		treeNodeModelSin.setChildren(childrenMap.get("self"));
		treeModel.addNode(treeNodeModelSin, null);

		TreeNodeModel treeNodeModelMul = new TreeNodeModel();// 部门
		treeNodeModelMul.setId("dept");
		treeNodeModelMul.setText("部门");
		treeNodeModelMul.setOther("dept");
		treeNodeModelMul.setChildren(childrenMap.get("dept"));
		treeModel.addNode(treeNodeModelMul, null);

		TreeNodeModel treeNodeModelDef = new TreeNodeModel();// 全行
		treeNodeModelDef.setId("pub");
		treeNodeModelDef.setText("全行");
		treeNodeModelDef.setOther("pub");
		treeNodeModelDef.setChildren(childrenMap.get("pub"));
		treeModel.addNode(treeNodeModelDef, null);

		return treeModel;
	}

	public AnalysisModel getAnalysisModel(String modelId) {
		return analysisModelMapper.selectById(modelId);
	}

	// setZbOrKm indexCode + "#" + freq + "#" + defaultCurr
	// report rowId#colId
	public static Map<String, Integer> TYPE_SEQUENCE = new EasyMap().putValue("bank", 0)
			.putValue("date", 1).putValue("index", 2).putValue("km", 2).putValue("zb", 2);

	/**
	 * getModel parses the config and fills in default date rows when it has none, then
	 * getStoreData fills each row with values for the header columns.
	 */
	public List<Map<String, Object>> advancedQuery(Map<String, String> param) {
		Map<String, Object> model = getModel(param);
		return getStoreData(param, (List<Map<String, Object>>) model.get("rows"),
				(List<Map<String, Object>>) model.get("cols"));
	}

	/**
	 * A simpler query for a saved model and a single bank. Every row id is taken as a report
	 * index, and every column's dataIndex as a date-type token. The parsed row maps are filled in
	 * place and returned without unit or precision scaling.
	 */
	public List<Map<String, Object>> dynamicQuery(Map<String, String> param) {
		Map<String, Object> modelMap = (Map<String, Object>) StringUtil
				.objectFormJson(getAnalysisModel(param.get("id")).getModelConfig(), HashMap.class);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) modelMap.get("rows");
		List<Map<String, Object>> cols = (List<Map<String, Object>>) modelMap.get("cols");

		String date = param.get("date");
		String bankId = param.get("bank");
		Map<String, Map<String, Object>> reports = new HashMap<String, Map<String, Object>>();
		Map<String, Map<String, Object>> kms = new HashMap<String, Map<String, Object>>();
		List<String> dates_type = new ArrayList<String>();
		List<String> bankIds = new ArrayList<String>();
		// Rows contribute only report indexes here, so this path cannot mix km/zb codes or bank
		// rows.
		for (Map<String, Object> row : rows) {
			setReports(reports, (String) row.get("id"));
		}
		for (Map<String, Object> col : cols) {
			dates_type.add((String) col.get("dataIndex"));
		}
		bankIds.add(bankId);
		Map<String, Object> datas = getDatas(reports, bankIds, dates_type, date, kms);
		for (Map<String, Object> row : rows) {
			String rId = (String) row.get("id");
			for (Map<String, Object> col : cols) {
				// Columns without ctype, such as the text column, carry no value and are left out.
				if (!col.containsKey("ctype")) {
					continue;
				}
				String ctype = (String) col.get("ctype");
				String dataIndex = (String) col.get("dataIndex");
				// A "yd" column compares two date types for the same bank and row, and its v1 and
				// v2 name those types. Other columns read the key "bank#dataIndex#rowId", and a
				// missing value shows as "0".
				if ("yd".equals(ctype)) {
					row.put(dataIndex, getCalcValue(bankId, rId, datas, col).toPlainString());
				} else {
					String value = (String) datas.get(bankId + "#" + dataIndex + "#" + rId);
					if (StringUtil.isBlank(value)) {
						value = "0";
					}
					row.put(dataIndex, value);
				}
			}
		}
		return rows;
	}

	/**
	 * Runs the full query. It classifies each dimension from rows, columns and nested columns,
	 * fills the one dimension the config leaves open from the request, fetches everything in one
	 * getDatas call, then expands bank and multi-period rows and fills each row through setRow.
	 * ttype records which dimension came from the request, and setCol uses it to fill that slot of
	 * the key.
	 */
	private List<Map<String, Object>> getStoreData(Map<String, String> param,
			List<Map<String, Object>> rows, List<Map<String, Object>> cols) {
		String date = param.get("date");
		String bankId = param.get("bank");
		String index = param.get("index");

		String ttype = "date";// 展示类型: date、bank 或 index

		List<String> bankIds = new ArrayList<String>();// bank的维度
		Map<String, Map<String, Object>> reports = new HashMap<String, Map<String, Object>>();// index的维度
		List<String> dates_type = new ArrayList<String>();// date的维度
		Map<String, Map<String, Object>> kms = new HashMap<String, Map<String, Object>>();// km/zb的维度

		// baseUnit is a power of ten. "4" becomes unitNum "10000.0", and setValueFromDb divides
		// every value by it. A blank baseUnit leaves unitNum empty, which setValueFromDb treats as
		// 1.
		String unitNum = param.get("baseUnit");// 单位
		if (StringUtil.isBlank(unitNum)) {
			param.put("unitNum", "");
		} else {
			param.put("unitNum", String.valueOf(Math.pow(10, Integer.valueOf(unitNum))));
		}

		// The rtype decides which collection a row's id joins. Nested columns are classified with
		// their parent's extInfo, not their own.
		for (Map<String, Object> row : rows) {
			classify(bankIds, reports, dates_type, kms, (String) row.get("rtype"),
					(String) row.get("id"), date, (String) row.get("extInfo"));// rtype
																				// rowId
		}
		for (Map<String, Object> col : cols) {
			String ctype = (String) col.get("ctype");
			String dataIndex = (String) col.get("dataIndex");
			String extInfo = (String) col.get("extInfo");
			classify(bankIds, reports, dates_type, kms, ctype, dataIndex, date, extInfo);
			List<Map<String, Object>> cs = (List<Map<String, Object>>) col.get("columns");
			if (null != cs) {
				for (Map<String, Object> c : cs) {
					classify(bankIds, reports, dates_type, kms, (String) c.get("ctype"),
							(String) c.get("dataIndex"), date, extInfo);
				}
			}
		}

		// Only one gap is filled. When no bank is configured the request bank is used and ttype
		// becomes "bank". Only when banks exist but no report index is configured does the request
		// index fill in, and ttype becomes "index".
		if (0 == bankIds.size() && !StringUtil.isBlank(bankId)) {// bank都没选 选的是bank
			bankIds.add(bankId);
			ttype = "bank";
		} else if (0 == reports.size() && !StringUtil.isBlank(index)) {// 选的是指标
			setReports(reports, index);
			ttype = "index";
		}
		Map<String, Object> datas = getDatas(reports, bankIds, dates_type, date, kms);
		List<Map<String, Object>> tempRows = new ArrayList<Map<String, Object>>();
		// setRow and setCol receive this cache but do not read it.
		Map<String, Inst> bankCache = Login.getCachedBank(instMapper);
		// A bank row expands into one copy per institution from getExpBankList, and a date row
		// with extInfo into one copy per period from getFreqs. Each copy gets its own id and text
		// so setRow builds keys for that institution or period. Other rows are filled in place.
		for (Map<String, Object> row : rows) {
			String rId = (String) row.get("id");
			String extInfo = (String) row.get("extInfo");
			if ("bank".equals(row.get("rtype"))) {// bank
				List<Inst> bankList = getExpBankList(rId, extInfo);
				for (Inst bank : bankList) {
					Map<String, Object> tempRow = new HashMap<String, Object>(row);
					tempRow.put("id", bank.getInstId());
					tempRow.put("text", StringUtil.idNameText(bank.getInstId(), bank.getInstName()));
					setRow(param, cols, ttype, datas, tempRow, bankCache);
					tempRows.add(tempRow);
				}
			} else if ("date".equals(row.get("rtype")) && StringUtil.isNotEmpty(extInfo)) {
				List<String> dates = getFreqs(date, extInfo);
				for (String d : dates) {
					Map<String, Object> tempRow = new HashMap<String, Object>(row);
					tempRow.put("id", d);
					tempRow.put("text", d);
					setRow(param, cols, ttype, datas, tempRow, bankCache);
					tempRows.add(tempRow);
				}
			} else {// index
				setRow(param, cols, ttype, datas, row, bankCache);
				tempRows.add(row);
			}
		}
		// A non-empty queryType appends one summary row built from all the rows above, including
		// expanded ones.
		String queryType = param.get("queryType");
		if (StringUtils.isNotEmpty(queryType)) {
			Map<String, Object> sumAndAvgMap = getSumAndAvg(tempRows, param);
			tempRows.add(sumAndAvgMap);
		}
		return tempRows;
	}

	/**
	 * Sums every non-label key across the rows and divides by the row count. Both results are
	 * rounded to precisionNum places (default 2) with HALF_UP. Only "avg" returns the average, and
	 * any other value returns the sum. Every non-label value must parse as a BigDecimal, or a
	 * NumberFormatException ends the query.
	 */
	private Map<String, Object> getSumAndAvg(List<Map<String, Object>> rows,
			Map<String, String> paramsMap) {
		String queryType = paramsMap.get("queryType");
		List<String> exceptList = new ArrayList<String>();
		exceptList.add("id");
		exceptList.add("text");
		exceptList.add("rtype");
		exceptList.add("dataIndex");
		exceptList.add("extInfo");

		String unitNum = paramsMap.get("unitNum");
		String precisionNum = paramsMap.get("precisionNum");
		if (StringUtil.isBlank(unitNum)) {
			unitNum = "1";
		}
		if (StringUtil.isBlank(precisionNum)) {
			precisionNum = "2";
		}
		// A LinkedHashMap keeps keys in first-seen order, so the summary row lists fields in the
		// same order as the rows.
		Map<String, Object> sumAndAvgMap = new LinkedHashMap<String, Object>();
		BigDecimal number = new BigDecimal(0);
		for (int i = 0; i < rows.size(); i++) {
			Map<String, Object> e = rows.get(i);
			Set<String> hs = e.keySet();
			Iterator<String> it = hs.iterator();
			number = number.add(new BigDecimal(1));
			while (it.hasNext()) {
				String shuxing = it.next();
				// A key first seen in a later row starts at "0", so rows missing it contribute
				// nothing. Label keys also get "0" here until the labels are written below.
				if (!sumAndAvgMap.containsKey(shuxing)) {
					sumAndAvgMap.put(shuxing, "0");
				}
				if (!exceptList.contains(shuxing)) {
					sumAndAvgMap.put(shuxing, new BigDecimal(sumAndAvgMap.get(shuxing).toString())
							.add(new BigDecimal(e.get(shuxing).toString().trim())).toString());
				}
			}
		}

		for (String key : sumAndAvgMap.keySet()) {
			if (!exceptList.contains(key)) {
				String valueString = sumAndAvgMap.get(key).toString();

				BigDecimal valueT = new BigDecimal(valueString);
				// DECIMAL128 lets quotients such as 10 / 3 round instead of throwing for a
				// non-terminating expansion. Example with values 1.5 and 2.5: the sum is 4.0 and
				// the average is 2. At precision 2 they become "4.00" and "2.00".
				BigDecimal valueA = valueT.divide(number, MathContext.DECIMAL128);

				valueT = valueT.setScale(Integer.valueOf(precisionNum), RoundingMode.HALF_UP);
				valueA = valueA.setScale(Integer.valueOf(precisionNum), RoundingMode.HALF_UP);

				if (StringUtils.equals(queryType, "avg")) {
					sumAndAvgMap.put(key, valueA.toString());
				} else {
					sumAndAvgMap.put(key, valueT.toString());
				}
			}
		}

		// Labels are set only for "avg" and "sum". Another queryType keeps the summed values with
		// "0" in id, text, rtype and dataIndex.
		if (StringUtils.equals(queryType, "avg")) {
			sumAndAvgMap.put("id", "avg");
			sumAndAvgMap.put("text", "平均值");
			sumAndAvgMap.put("rtype", "rtype");
			sumAndAvgMap.put("dataIndex", "平均值");
		} else if (StringUtils.equals(queryType, "sum")) {
			sumAndAvgMap.put("id", "sum");
			sumAndAvgMap.put("text", "合计");
			sumAndAvgMap.put("rtype", "rtype");
			sumAndAvgMap.put("dataIndex", "合计");
		}

		return sumAndAvgMap;
	}

	/**
	 * Fills one row with a value per column. dims holds the bank, date and index parts of a datas
	 * key. It is seeded with the row's own id in the row's slot, then reused across columns, and
	 * each setCol call sets the slots it needs before joining them.
	 */
	private void setRow(Map<String, String> param, List<Map<String, Object>> cols, String ttype,
			Map<String, Object> datas, Map<String, Object> row, Map<String, Inst> bankCache) {
		List<String> dims = new ArrayList<String>(3);
		for (int i = 0; i < 3; i++) {
			dims.add(null);
		}
		// The row's slot comes from its rtype. For a "date" row the id goes into slot 1, between
		// bank and index.
		Integer index = TYPE_SEQUENCE.get(row.get("rtype"));
		dims.set(index, (String) row.get("id"));
		for (Map<String, Object> col : cols) {
			if (!col.containsKey("ctype")) {// dataIndex yd
				continue;
			}
			String dataIndex = (String) col.get("dataIndex");
			if ("bank".equals(col.get("ctype"))) {
				// String.valueOf turns a missing extInfo into the text "null" before it reaches
				// getExpBankList.
				List<Inst> bankList = getExpBankList(dataIndex, String.valueOf(col.get("extInfo")));
				for (Inst bank : bankList) {
					Map<String, Object> tempCol = new HashMap<String, Object>(col);
					tempCol.put("dataIndex", bank.getInstId());
					tempCol.put("text", StringUtil.idNameText(bank.getInstId(), bank.getInstName()));
					setCol(param, ttype, datas, row, tempCol, bankCache, dims, index);
				}
			} else if ("date".equals(col.get("ctype")) && !StringUtil.isEmpty(col.get("extInfo"))) {
				List<String> dateList = getFreqs(param.get("date"), String.valueOf(col.get("extInfo")));
				for (String date : dateList) {
					Map<String, Object> tempCol = new HashMap<String, Object>(col);
					tempCol.put("dataIndex", date);
					tempCol.put("text", date);
					setCol(param, ttype, datas, row, tempCol, bankCache, dims, index);
				}
			} else {
				setCol(param, ttype, datas, row, col, bankCache, dims, index);
			}
		}
	}

	/**
	 * Writes values for one column into the row. A "yd" column stores a scaled change value. A
	 * plain column puts its dataIndex in its own slot and the request value in the ttype slot,
	 * then reads datas by the joined key. Example: bank "001", date type "bq" and index "R1#r1#c1"
	 * give "001#bq#R1#r1#c1".
	 */
	private void setCol(Map<String, String> param, String ttype, Map<String, Object> datas,
			Map<String, Object> row, Map<String, Object> col, Map<String, Inst> bankCache,
			List<String> dims, Integer index) {
		String dataIndex = (String) col.get("dataIndex");
		Object ctype = col.get("ctype");
		if ("yd".equals(ctype)) {
			String rowId = (String) row.get("id");
			BigDecimal value = getCalcValue(param.get("bank"), rowId, datas, col);
			row.put(dataIndex, setValueFromDb(param, value.toPlainString()));
		} else {
			dims.set(TYPE_SEQUENCE.get(ctype), dataIndex);
			List<Map<String, Object>> childList = (List<Map<String, Object>>) col.get("columns");
			if (null == childList) {
				dims.set(TYPE_SEQUENCE.get(ctype), dataIndex);
				// For ttype "date" the slot is left null, the case where getDatas had no date
				// types and queried only the request date.
				String tempttype = null;// 时间
				if (!"date".equals(ttype)) {
					tempttype = param.get(ttype);
				}
				dims.set(TYPE_SEQUENCE.get(ttype), tempttype);
				String val = (String) datas.get(StringUtil.collectionToDelimitedString(dims, "#"));
				row.put(dataIndex, setValueFromDb(param, val));
			} else {
				// A grouped column has children that each fix one more slot. The result is stored
				// under the key of the two non-row slots, which is the field name setHeader gives
				// that child.
				for (Map<String, Object> c : childList) {
					String dataIndexC = (String) c.get("dataIndex");
					dims.set(TYPE_SEQUENCE.get(c.get("ctype")), dataIndexC);
					List<String> tempDims = new ArrayList<String>();
					// Drops the row's own slot. For a date row with dims [b, d, i], the stored key
					// is "b#i".
					tempDims.addAll(dims.subList(0, index));
					tempDims.addAll(dims.subList(index + 1, dims.size()));
					// A bank child writes one value per institution. A date child writes one value
					// per period from the parent's extInfo. Any other child writes a single value.
					if ("bank".equals(c.get("ctype"))) {
						List<Inst> bankList = getExpBankList(dataIndexC,
								String.valueOf(col.get("extInfo")));
						for (Inst bank : bankList) {
							tempDims.set(0, bank.getInstId());
							dims.set(0, bank.getInstId());
							String val = (String) datas.get(StringUtil.collectionToDelimitedString(dims, "#"));
							row.put(StringUtil.collectionToDelimitedString(tempDims, "#"),
									setValueFromDb(param, val));
						}
					} else if ("date".equals(c.get("ctype")) && !StringUtil.isEmpty(col.get("extInfo"))) {
						List<String> dateList = getFreqs(param.get("date"),
								String.valueOf(col.get("extInfo")));
						for (String date : dateList) {
							dims.set(TYPE_SEQUENCE.get(c.get("ctype")), date);
							tempDims.set(TYPE_SEQUENCE.get(c.get("ctype")), date);
							String val = (String) datas.get(StringUtil.collectionToDelimitedString(dims, "#"));
							row.put(StringUtil.collectionToDelimitedString(tempDims, "#"),
									setValueFromDb(param, val));
						}
					} else {
						String val = (String) datas.get(StringUtil.collectionToDelimitedString(dims, "#"));
						row.put(StringUtil.collectionToDelimitedString(tempDims, "#"),
								setValueFromDb(param, val));
					}
				}
			}
		}
	}

	// 为 IN 条件生成占位符并收集对应参数
	private void appendInParams(StringBuilder sql, Collection<String> values, List<Object> args) {
		// An empty collection still produces "?" bound to "", so the statement keeps a valid "IN
		// (?)" that matches only empty-string values. Example: values a and b give "?,?" with
		// arguments a and b.
		if (values.isEmpty()) {
			sql.append("?");
			args.add("");
			return;
		}
		for (String value : values) {
			sql.append("?,");
			args.add(String.valueOf(value));
		}
		// Removes the trailing comma left by the loop.
		sql.deleteCharAt(sql.length() - 1);
	}

	/**
	 * Fetches all values a query needs into one map. Each report runs one SELECT over its
	 * requested row ids, banks and resolved dates, with keys "bank#dateType#reportId#rowId#colId".
	 * Each km/zb code runs one SELECT, with keys "bank#dateType#code". The date-type tokens are
	 * resolved per source by frequency, so "sq" can mean a different date for a monthly report
	 * than for a quarterly one.
	 */
	private Map<String, Object> getDatas(Map<String, Map<String, Object>> reports,
			List<String> bankIds, List<String> dates_type, String date,
			Map<String, Map<String, Object>> kms) {
		Map<String, Object> datas = new HashMap<String, Object>();

		// "sjd" is always resolved with a quarterly frequency, whatever the source's own
		// frequency.
		Frequence freq_quarter = Frequence.getInstance(date, FrequenceType.getTypeByString("Q"));

		for (String reportId : reports.keySet()) {
			jes.beehive.model.report.Report _report = reportService.getReport(reportId, date);
			ReportDefine reportDefine = _report.getReportDefine();
			Frequence freq_report = Frequence.getInstance(date,
					FrequenceType.getTypeByString(_report.getReportFreqence()));
			Map<String, Object> tempReport = reports.get(reportId);
			List<Object> args = new ArrayList<Object>();
			// Only requested columns that exist in the report definition at this date are
			// selected. These names are concatenated into the SQL rather than bound, and a report
			// with none of them is skipped.
			Set<String> requestedColIds = (Set<String>) tempReport.get("colIds");
			Set<String> definedColIds = new HashSet<String>();
			for (Col definedCol : reportDefine.getColValues()) {
				definedColIds.add(definedCol.getColId());
			}
			Set<String> colIds = new HashSet<String>();
			for (String colId : requestedColIds) {
				if (definedColIds.contains(colId)) {
					colIds.add(colId);
				}
			}
			if (colIds.isEmpty()) {
				continue;
			}
			StringBuilder sql = new StringBuilder("SELECT BANKID, DDATE, RID, ");
			sql.append(StringUtil.collectionToDelimitedString(colIds, ","));
			sql.append(" FROM ").append(_report.getPhysicalTableName());
			sql.append(" WHERE RID IN (");
			appendInParams(sql, (Set<String>) tempReport.get("rowIds"), args);
			sql.append(")");
			sql.append(" AND BANKID IN (");
			appendInParams(sql, bankIds, args);
			sql.append(") AND DDATE IN (");

			Map<String, String> tempDates = (Map<String, String>) tempReport.get("dates");
			// With no date types the query uses only the request date. The report keys then carry
			// the literal "null" as their date part.
			if (CollectionUtils.isEmpty(dates_type)) {
				sql.append("?)");
				args.add(date);
			} else {
				for (String t : dates_type) {
					String tempDate = null;
					if ("bq".equals(t)) {// 本期
						tempDate = date;
					} else if ("sq".equals(t)) {// 上期
						tempDate = freq_report.prev().getDataDate();
					} else if ("snq".equals(t.split("#")[0])) {// 上几期
						int num = Integer.parseInt(t.split("#")[1]);
						tempDate = freq_report.prev(num).getDataDate();
					} else if ("tq".equals(t)) {// 同期
						tempDate = freq_report.getLastYearSameDataDate(1);
					} else if ("tnq".equals(t.split("#")[0])) {// 同几期
						int num = Integer.parseInt(t.split("#")[1]);
						tempDate = freq_report.getLastYearSameDataDate(num);
					} else if ("nc".equals(t)) {// 年初
						tempDate = freq_report.first();
					} else if ("snm".equals(t)) {// 上年末
						// Takes the first five characters, the year and its separator, of
						// DateUtil.getOffsetYear10(date, 1) and appends "12-31", giving 31
						// December of that year.
						tempDate = DateUtil.getOffsetYear10(date, 1).substring(0, 5) + "12-31";
					} else if ("sjd".equals(t)) {// 上季度
						tempDate = freq_quarter.prev().getDataDate();
					} else if ("multPeriod".equals(t.split("#")[0])) {// 多期
						String type = t.split("#")[1];
						int num = Integer.valueOf(t.split("#")[2]);
						tempDate = Frequence.getInstance(date, FrequenceType.getTypeByString(type)).prev(num)
								.getDataDate();
					} else {// 直接时间
						tempDate = t;
					}
					// The report's dates map goes from token to resolved date, and result rows are
					// matched back by comparing each DDATE to these values.
					tempDates.put(t, tempDate);
					sql.append("?,");
					args.add(tempDate);
				}
				sql.deleteCharAt(sql.length() - 1).append(")");
			}
			List<Map<String, Object>> datasFromDB = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(sql.toString(), args.toArray());
			for (Map<String, Object> data : datasFromDB) {
				String rowId = (String) data.get("RID");
				if (CollectionUtils.isEmpty(tempDates)) {
					String prefix = data.get("BANKID") + "#null#" + reportId + "#" + rowId;
					for (String colId : colIds) {
						String value = (String) data.get(colId);
						if (null != value) {
							value = getPercentageVal(reportDefine, rowId, colId, value);
							datas.put(prefix + "#" + colId, value);
						}
					}
				} else {
					// Two tokens that resolve to the same date, such as "bq" and a literal request
					// date, each get their own key from the one result row.
					for (Map.Entry<String, String> entry : tempDates.entrySet()) {
						if (entry.getValue().equals(data.get("DDATE"))) {
							String prefix = data.get("BANKID") + "#"
									+ entry.getKey() + "#" + reportId + "#" + rowId;
							for (String colId : colIds) {
								String value = (String) data.get(colId);
								// Null column values are not stored, so setValueFromDb later shows
								// them as zero.
								if (null != value) {
									value = getPercentageVal(reportDefine, rowId, colId, value);
									datas.put(prefix + "#" + colId, value);
								}
							}
						}
					}
				}
			}
		}

		for (String keyJs : kms.keySet()) {
			Map<String, Object> tempKM = kms.get(keyJs);
			String tempType = (String) tempKM.get("type");
			// The key is "code#freq#curr#field" with trailing parts optional. Frequency defaults
			// to "M", currency to blank and field to "V0". Example: "K1#Q#USD#V2" selects DFYE for
			// currency USD at quarterly dates.
			String[] keySp = keyJs.split("#");
			String SJKMCODE = "";
			String SJFREQ = "";
			String SJCURR = "";
			String SJINDEXFIELD = "";

			if (keySp.length == 1) {
				SJKMCODE = keySp[0];
				SJFREQ = "M";
				SJINDEXFIELD = "V0";
			} else if (keySp.length == 2) {
				SJKMCODE = keySp[0];
				SJFREQ = keySp[1];
				SJINDEXFIELD = "V0";
			} else if (keySp.length == 3) {
				SJKMCODE = keySp[0];
				SJFREQ = keySp[1];
				SJCURR = keySp[2];
				SJINDEXFIELD = "V0";
			} else {
				SJKMCODE = keySp[0];
				SJFREQ = keySp[1];
				SJCURR = keySp[2];
				SJINDEXFIELD = keySp[3];
			}

			Frequence fre_km = Frequence.getInstance(date, FrequenceType.getTypeByString(SJFREQ));

			List<Object> kmArgs = new ArrayList<Object>();
			StringBuilder kmSQL = new StringBuilder();
			String instId = "BANK_ID";
			// For km codes the field V0 to V5 picks one of six fixed columns and anything else
			// picks KMYE. A blank currency is written as the literal 'RMB' rather than bound.
			if (tempType.equals("km")) {// KM
				kmSQL.append("SELECT BANK_ID, DATA_DATE,");
				if (SJINDEXFIELD.equals("V0")) {
					kmSQL.append("JFYE VALUE");
				} else if (SJINDEXFIELD.equals("V1")) {
					kmSQL.append("JFFSE VALUE");
				} else if (SJINDEXFIELD.equals("V2")) {
					kmSQL.append("DFYE VALUE");
				} else if (SJINDEXFIELD.equals("V3")) {
					kmSQL.append("DFFSE VALUE");
				} else if (SJINDEXFIELD.equals("V4")) {
					kmSQL.append("JC VALUE");
				} else if (SJINDEXFIELD.equals("V5")) {
					kmSQL.append("DC VALUE");
				} else {
					kmSQL.append("KMYE VALUE");
				}
				kmSQL.append(" from DATA_KM_DATA ");

				kmSQL.append(" where");
				if (StringUtil.isBlank(SJCURR)) {
					kmSQL.append("  CURR_ID='");
					kmSQL.append("RMB' AND KM=");
				} else {
					kmSQL.append("  CURR_ID=");
					kmSQL.append("? AND KM=");
					kmArgs.add(SJCURR);
				}
				kmSQL.append("? ");
				kmArgs.add(SJKMCODE);
				kmSQL.append(" AND   BANK_ID IN (");
				appendInParams(kmSQL, bankIds, kmArgs);
				kmSQL.append(") AND DATA_DATE IN (");
			} else {// INDEX

				// For zb codes the field is concatenated into the SQL, so only a single "V" plus
				// digit is accepted, and anything else, such as "V10", skips the code. The table
				// name comes from reportService.getTableNameByIndexCode.
				if (!SJINDEXFIELD.matches("V[0-9]")) {
					continue;
				}
				String tableNameByIndexCode = reportService.getTableNameByIndexCode(SJKMCODE);

				instId = "OBJECT_ID";
				kmSQL.append("SELECT OBJECT_ID, DATA_DATE,INDEX_ID , ");
				kmSQL.append(SJINDEXFIELD + " VALUE");
				kmSQL.append(" from  ");
				kmSQL.append(tableNameByIndexCode);

				kmSQL.append("    where");

				kmSQL.append("  INDEX_ID=");
				kmSQL.append("? ");
				kmArgs.add(SJKMCODE);

				kmSQL.append(" AND   OBJECT_ID IN (");
				appendInParams(kmSQL, bankIds, kmArgs);
				kmSQL.append(") AND DATA_DATE IN (");

			}

			Map<String, String> tempDates = (Map<String, String>) tempKM.get("dates");
			if (CollectionUtils.isEmpty(dates_type)) {
				kmSQL.append("?)");
				kmArgs.add(date);
			} else {
				for (String t : dates_type) {
					String tempDate = null;
					if ("bq".equals(t)) {// 本期
						tempDate = date;
					} else if ("sq".equals(t)) {// 上期
						tempDate = fre_km.prev().getDataDate();
					} else if ("snq".equals(t.split("#")[0])) {// 上几期
						int num = Integer.parseInt(t.split("#")[1]);
						tempDate = fre_km.prev(num).getDataDate();
					} else if ("tq".equals(t)) {// 同期
						tempDate = fre_km.getLastYearSameDataDate(1);
					} else if ("tnq".equals(t.split("#")[0])) {// 同几期
						int num = Integer.parseInt(t.split("#")[1]);
						tempDate = fre_km.getLastYearSameDataDate(num);
					} else if ("nc".equals(t)) {// 年初
						tempDate = fre_km.first();
					} else if ("snm".equals(t)) {// 上年末
						tempDate = DateUtil.getOffsetYear10(date, 1).substring(0, 5) + "12-31";
					} else if ("sjd".equals(t)) {// 上季度
						tempDate = freq_quarter.prev().getDataDate();
					} else if ("multPeriod".equals(t.split("#")[0])) {// 多期
						String type = t.split("#")[1];
						int num = Integer.valueOf(t.split("#")[2]);
						tempDate = Frequence.getInstance(date, FrequenceType.getTypeByString(type)).prev(num)
								.getDataDate();
					} else {// 直接时间
						tempDate = t;
					}
					// Unlike the report part, this map goes from resolved date to token, because
					// rows are looked up by DATA_DATE. If two tokens resolve to the same date,
					// only the later one is kept.
					tempDates.put(tempDate, t);
					kmSQL.append("?,");
					kmArgs.add(tempDate);
				}
				kmSQL.deleteCharAt(kmSQL.length() - 1).append(")");
			}
			List<Map<String, Object>> datasFromDB = JdbcSupportDAO.getJdbcTemplate()
					.queryForList(kmSQL.toString(), kmArgs.toArray());
			for (Map<String, Object> data : datasFromDB) {
				// The key is "instId#token#code", where instId reads BANK_ID for km and OBJECT_ID
				// for zb. The value is stored through String.valueOf regardless of its column
				// type.
				String prefix = data.get(instId)
						+ "#" + tempDates.get(((String) data.get("DATA_DATE")));
				Object dataObj = data.get("VALUE");
				String value = String.valueOf(dataObj);
				datas.put(prefix + "#" + keyJs, value);
			}
		}

		return datas;
	}

	// 百分比的处理
	private String getPercentageVal(ReportDefine reportDefine, String rowId, String colId, String val) {
		Cell _cell = reportDefine.getCell(rowId, colId);
		if (_cell.isPercentage()) {
			CellValue cellValue = new CellValue(_cell);
			cellValue.setValueFromDb(val);
			val = cellValue.getViewValue();
		}
		return val;
	}

	/**
	 * Builds default date rows when a config has none. A blank request date, or a column of any
	 * type other than index, km or zb, yields a single placeholder date row with no id. Otherwise
	 * it collects the report and km/zb frequencies involved and creates one row per date from date
	 * to endDate.
	 */
	private List<Map<String, Object>> getRows(Map<String, String> param,
			List<Map<String, Object>> cols) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Map<String, Object>> reports = new HashMap<String, Map<String, Object>>();
		List<String> dates = null;
		String date = param.get("date");
		if (StringUtil.isBlank(date)) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("rtype", "date");
			rows.add(row);
			return rows;
		}
		String endDate = param.get("endDate");
		String index = param.get("index");
		// Without an index parameter the dates come from the configured columns. With one, only
		// that index's report decides them.
		if (null == index) {
			for (Map<String, Object> col : cols) {
				String dataIndex = (String) col.get("dataIndex");
				if (StringUtil.isBlank(dataIndex) || "text".equals(dataIndex)) {
					continue;
				} else if ("index".equals(col.get("ctype")) || "zb".equals(col.get("ctype"))
						|| "km".equals(col.get("ctype"))) {
					if ("zb".equals(col.get("ctype")) || "km".equals(col.get("ctype"))) {
						// km/zb column keys hold the frequency as their second '#' part, for
						// example "K1#M#…" gives "M".
						String freq = dataIndex.split("#")[1];
						// 根据指标的频度 起始时间 结束时间 动态生成全部需要查询的时间
						List<String> listTemp = Frequence.getAllDataDate(date, endDate, freq);
						// The longest date list wins, which is the list from the most frequent
						// source. A tie keeps the earlier list.
						if (null == dates || dates.size() < listTemp.size()) {
							dates = listTemp;
						}
					} else {
						setReports(reports, dataIndex);
					}
				} else {
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("rtype", "date");
					rows.add(row);
					return rows;
				}
			}
		} else {
			setReports(reports, index);
		}
		for (String id : reports.keySet()) {// 拿取频度最短的时间
			// 根据指标的频度 起始时间 结束时间 动态生成全部需要查询的时间
			List<String> listTemp = Frequence.getAllDataDate(date, endDate,
					reportService.getReport(id, date).getReportFreqence());
			if (null == dates || dates.size() < listTemp.size()) {
				dates = listTemp;
			}
		}
		for (String d : dates) {// 日期生成新的rows
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("id", d);
			row.put("text", d);
			row.put("dataIndex", d);
			row.put("rtype", "date");
			rows.add(row);
		}
		return rows;
	}

	private void classify(List<String> bankIds, Map<String, Map<String, Object>> reports,
			List<String> dates_type, Map<String, Map<String, Object>> kms,
			String type, String value) {
		if ("index".equals(type)) {
			setReports(reports, value);
		} else if ("bank".equals(type)) {
			List<Inst> bankList = getExpBankList(value);
			for (Inst bank : bankList) {
				bankIds.add(bank.getInstId());
			}
		} else if ("date".equals(type)) {// date
			dates_type.add(value);
		} else if ("km".equals(type) || "zb".equals(type)) {
			setDataKmData(kms, value, type);
		}
	}

	/**
	 * Routes one row or column value to its dimension collection. "index" goes to reports, "bank"
	 * expands to institution ids, "date" adds the token or, when extInfo is set, every period from
	 * getFreqs, and "km" or "zb" adds a kms entry. Other types such as "yd" are ignored.
	 */
	private void classify(List<String> bankIds, Map<String, Map<String, Object>> reports,
			List<String> dates_type, Map<String, Map<String, Object>> kms,
			String type, String value, String date, String extInfo) {
		if ("index".equals(type)) {
			setReports(reports, value);
		} else if ("bank".equals(type)) {
			List<Inst> bankList = getExpBankList(value, extInfo);
			for (Inst bank : bankList) {
				bankIds.add(bank.getInstId());
			}
		} else if ("date".equals(type)) {
			if (StringUtil.isNullValue(extInfo)) {
				dates_type.add(value);
			} else {
				dates_type.addAll(getFreqs(date, extInfo));
			}
		} else if ("km".equals(type) || "zb".equals(type)) {
			setDataKmData(kms, value, type);
		}
	}

	/**
	 * Accepts "reportId#rowId#colId" or a four-part form whose first part is dropped, so
	 * "x#R1#r1#c1" gives R1, r1 and c1. Row and column ids are kept as per-report sets, so
	 * getDatas queries every row against every column. Asking for r1.c1 and r2.c2 fetches r1 and
	 * r2 crossed with c1 and c2.
	 */
	private void setReports(Map<String, Map<String, Object>> reports, String index) {
		String[] indexSp = index.split("#");
		String reportId = null;
		String rowId = null;
		String colId = null;
		if (indexSp.length == 4) {
			reportId = indexSp[1];
			rowId = indexSp[2];
			colId = indexSp[3];
		} else {
			reportId = indexSp[0];
			rowId = indexSp[1];
			colId = indexSp[2];
		}
		Set<String> rowIds = null;
		Set<String> colIds = null;
		if (reports.containsKey(reportId)) {
			Map<String, Object> tempRow = reports.get(reportId);
			rowIds = (Set<String>) tempRow.get("rowIds");
			colIds = (Set<String>) tempRow.get("colIds");
		} else {
			Map<String, Object> tempRp = new HashMap<String, Object>();
			rowIds = new HashSet<String>();
			colIds = new HashSet<String>();
			tempRp.put("rowIds", rowIds);
			tempRp.put("colIds", colIds);
			// The empty dates map is filled by getDatas with token-to-date pairs for matching the
			// results.
			Map<String, String> tempDates = new HashMap<String, String>();
			tempRp.put("dates", tempDates);
			reports.put(reportId, tempRp);
		}
		rowIds.add(rowId);
		colIds.add(colId);
	}

	/**
	 * Each code gets a fresh entry, so a repeated code replaces the earlier one and resets its
	 * dates map.
	 */
	private void setDataKmData(Map<String, Map<String, Object>> kms, String value, String type) {
		Map<String, Object> tempRp = new HashMap<String, Object>();
		tempRp.put("type", type);
		Map<String, String> tempDates = new HashMap<String, String>();
		tempRp.put("dates", tempDates);
		kms.put(value, tempRp);
	}

	/**
	 * Fills the page parameters with ttype and JSON for the header columns, rows and fields.
	 * getModel runs first with the incoming date, and only then is date replaced by the previous
	 * month's data date relative to today.
	 */
	public void setPageParam(Map<String, String> param) {
		Map<String, Object> map = getModel(param);
		param.put("ttype", (String) map.get("ttype"));
		param.put("columns", StringUtil.jsonFromObject(map.get("realCols")));
		param.put("storeData", StringUtil.jsonFromObject(map.get("rows")));
		param.put("fields", StringUtil.jsonFromObject(map.get("fields")));
		param.put("date",
				Frequence.getInstance(DateUtil.getToday(), FrequenceType.month).prev().getDataDate());
	}

	/**
	 * Loads the config from "cfg" when given, an unsaved model whose title is copied into "text".
	 * Otherwise it reads the saved model by id. It expands bank and multi-period columns into
	 * concrete header columns, collects the store field names, and derives ttype from the dims
	 * slot no row or column filled.
	 */
	public Map<String, Object> getModel(Map<String, String> param) {
		String config = param.get("cfg");
		String name = param.get("title");
		String chartSVGString = param.get("chartSVG");
		String type = param.get("type");
		if (StringUtil.isBlank(config)) {
			AnalysisModel analysisModel = this.getAnalysisModel(param.get("id"));
			config = analysisModel.getModelConfig();
			name = analysisModel.getModelName();
			type = analysisModel.getModelType();
		} else {
			param.put("text", name);
		}
		Map<String, Object> map = (Map<String, Object>) StringUtil.objectFormJson(config,
				HashMap.class);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) map.get("rows");
		List<Map<String, Object>> cols = (List<Map<String, Object>>) map.get("cols");
		if (null == rows) {
			rows = this.getRows(param, cols);
			map.put("rows", rows);
		}
		List<String> fields = new ArrayList<String>();
		List<String> dims = new ArrayList<String>(3);
		fields.add("id");
		fields.add("text");
		for (int i = 0; i < 3; i++) {
			dims.add(null);
		}
		List<Map<String, Object>> realCols = new ArrayList<Map<String, Object>>();
		Map<String, Inst> bankCache = Login.getCachedBank(instMapper);

		// The first row's rtype decides which dims slot the rows occupy and which slot setHeader
		// leaves out of grouped field names, so the config must yield at least one row.
		Map<String, Object> rowMap = rows.get(0);
		Integer index = TYPE_SEQUENCE.get(rowMap.get("rtype"));
		dims.set(index, (String) rowMap.get("id"));

		for (Map<String, Object> col : cols) {
			// Columns without ctype, such as the text column, pass through unchanged and add no
			// field.
			if (!col.containsKey("ctype")) {// dataIndex yd
				realCols.add(col);
				continue;
			}
			String dataIndex = (String) col.get("dataIndex");
			if ("bank".equals(col.get("ctype"))) {
				List<Inst> bankList = getExpBankList(dataIndex, (String) col.get("extInfo"));
				for (Inst bank : bankList) {
					Map<String, Object> tempCol = new HashMap<String, Object>(col);
					tempCol.put("dataIndex", bank.getInstId());
					tempCol.put("text", StringUtil.idNameText(bank.getInstId(), bank.getInstName()));
					setHeader(fields, dims, tempCol, index, bankCache, param.get("date"));
					realCols.add(tempCol);
				}
			} else if ("date".equals(col.get("ctype"))
					&& "multPeriod".equals(dataIndex.split("#")[0])) {
				List<String> dateList = getFreqs(param.get("date"), dataIndex);
				for (String date : dateList) {
					Map<String, Object> tempCol = new HashMap<String, Object>(col);
					tempCol.put("dataIndex", date);
					tempCol.put("text", date);
					setHeader(fields, dims, tempCol, index, bankCache, param.get("date"));
					realCols.add(tempCol);
				}
			} else {
				Map<String, Object> tempCol = new HashMap<String, Object>(col);
				setHeader(fields, dims, tempCol, index, bankCache, param.get("date"));
				realCols.add(tempCol);
			}
		}

		map.put("realCols", realCols);
		map.put("fields", fields);
		// The first blank slot names the dimension the request must supply. Example: date rows and
		// bank columns leave slot 2 empty, so ttype is "index".
		if (StringUtil.isBlank(dims.get(0))) {
			map.put("ttype", "bank");
		} else if (StringUtil.isBlank(dims.get(2))) {
			map.put("ttype", "index");
		} else {
			map.put("ttype", "date");
		}
		map.put("title", name);
		map.put("type", type);
		map.put("chartSVG", chartSVGString);
		return map;
	}

	/**
	 * extInfo is "x#type#n", for example "multPeriod#M#3", which means monthly frequency three
	 * periods back. A blank date starts from the period before today. The range starts n periods
	 * before the date's period and ends at the date, and all data dates between them are returned.
	 */
	public List<String> getFreqs(String date, String extInfo) {
		String[] multPeriodSp = extInfo.split("#");
		String typeTemp = multPeriodSp[1];
		int num = Integer.valueOf(multPeriodSp[2]);

		FrequenceType type = FrequenceType.getTypeByString(typeTemp);

		if (StringUtil.isBlank(date)) {
			date = Frequence.getInstance(DateUtil.getToday(), type).prev().getDataDate();
		}
		Frequence frequence = Frequence.getInstance(date, type);
		// If the date is already its period's data date, the end of the range moves back one
		// period. The start is still counted from the original period.
		if (date.equals(frequence.getDataDate())) {
			date = frequence.prev().getDataDate();
		}
		Frequence fArgDate = frequence.prev(num);

		// 根据频度 起始时间 结束时间 动态生成全部需要查询的时间
		List<String> listTemp = Frequence.getAllDataDate(fArgDate.getDataDate(), date, typeTemp);
		return listTemp;

	}

	/**
	 * Adds the store field names for one column and rewrites a grouped column's children into
	 * concrete header columns. A leaf column's field is its dataIndex. Each child's field is the
	 * two non-row dims slots joined with '#', the same key setCol writes into row maps, so headers
	 * and values line up.
	 */
	private void setHeader(List<String> fields, List<String> dims, Map<String, Object> col,
			Integer index, Map<String, Inst> bankCache, String requestDate) {
		String dataIndex = (String) col.get("dataIndex");
		Object ctype = col.get("ctype");
		if ("yd".equals(ctype)) {
			fields.add(dataIndex);
		} else {
			dims.set(TYPE_SEQUENCE.get(ctype), dataIndex);
			List<Map<String, Object>> cs = (List<Map<String, Object>>) col.get("columns");
			if (null != cs) {
				List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> c : cs) {
					String _dataIndex = (String) c.get("dataIndex");
					String _ctype = (String) c.get("ctype");
					dims.set(TYPE_SEQUENCE.get(_ctype), _dataIndex);
					List<String> tempDims = new ArrayList<String>();
					tempDims.addAll(dims.subList(0, index));
					tempDims.addAll(dims.subList(index + 1, dims.size()));
					// A bank child becomes one header per institution, with the institution id in
					// the first kept slot.
					if ("bank".equals(_ctype)) {
						List<Inst> bankList = getExpBankList(_dataIndex, (String) c.get("extInfo"));
						for (Inst bank : bankList) {
							tempDims.set(0, bank.getInstId());
							String dataIndexT = StringUtil.collectionToDelimitedString(tempDims, "#");
							Map<String, Object> tempCol = new HashMap<String, Object>(c);
							tempCol.put("dataIndex", dataIndexT);
							tempCol.put("text",
									StringUtil.idNameText(bank.getInstId(), bank.getInstName()));
							fields.add(dataIndexT);
							columns.add(tempCol);
						}
					} else if ("date".equals(_ctype) && !StringUtil.isEmpty((String) c.get("extInfo"))) {
						// Expands using the parent column's dataIndex as the period spec, over the
						// range of the requested date that setCol reads the values for.
						List<String> dateList = getFreqs(requestDate, dataIndex);
						for (String date : dateList) {
							tempDims.set(TYPE_SEQUENCE.get(_ctype), date);
							String dataIndexT = StringUtil.collectionToDelimitedString(tempDims, "#");
							Map<String, Object> tempCol = new HashMap<String, Object>(c);
							tempCol.put("dataIndex", dataIndexT);
							tempCol.put("text", date);
							fields.add(dataIndexT);
							columns.add(tempCol);
						}
					} else {
						String dataIndexT = StringUtil.collectionToDelimitedString(tempDims, "#");
						Map<String, Object> tempCol = new HashMap<String, Object>(c);
						tempCol.put("dataIndex", dataIndexT);
						fields.add(dataIndexT);
						columns.add(tempCol);
					}
				}
				// The column passed in is a copy made in getModel, so replacing its children
				// leaves the parsed config untouched.
				col.put("columns", columns);
			} else {
				fields.add(dataIndex);
			}
		}
	}

	/**
	 * A non-null extInfo is a summary code that decides how "lowerLevel" children are found.
	 * Otherwise the plain child list is used.
	 */
	private List<Inst> getExpBankList(String rId, String extInfo) {
		if (!StringUtil.isNullValue(extInfo)) {
			return getExpCollectBankList(rId, extInfo);
		} else {
			return getExpBankList(rId);
		}
	}

	/**
	 * "lowerLevel" expands to the login institution's cached children, and "oneself" to the login
	 * institution. Any other id stands for itself. Only ids found in the bank cache are returned,
	 * so an unknown id yields an empty list and its row or column disappears.
	 */
	public List<Inst> getExpBankList(String rId) {
		Map<String, Inst> bankCache = Login.getCachedBank(instMapper);
		List<Inst> bankList = new ArrayList<Inst>();
		if ("lowerLevel".equals(rId)) {
			String instId = LoginManager.getLogin().getInstId();
			List<ParentChildSummary> parentChildSummaryList = Login
					.getCachedChildSummaryList(instMapper, instId);

			for (ParentChildSummary parentChildSummary : parentChildSummaryList) {
				Inst inst = bankCache.get(parentChildSummary.getChild());
				if (null != inst) {
					bankList.add(inst);
				}
			}
		} else {
			if ("oneself".equals(rId)) {
				rId = LoginManager.getLogin().getInstId();
			}
			Inst inst = bankCache.get(rId);
			if (null != inst) {
				bankList.add(inst);
			}
		}
		return bankList;
	}

	/**
	 * The same as getExpBankList, except the "lowerLevel" children come from summaryRelaMapper
	 * under the given summary code.
	 */
	private List<Inst> getExpCollectBankList(String rId, String collectCode) {
		Map<String, Inst> bankCache = Login.getCachedBank(instMapper);
		List<Inst> bankList = new ArrayList<Inst>();
		if ("lowerLevel".equals(rId)) {
			String instId = LoginManager.getLogin().getInstId();
			List<ParentChildSummary> parentChildSummaryList = Login
					.getCachedChildSummaryList(summaryRelaMapper, collectCode, instId);
			for (ParentChildSummary parentChildSummary : parentChildSummaryList) {
				Inst inst = bankCache.get(parentChildSummary.getChild());
				if (null != inst) {
					bankList.add(inst);
				}
			}
		} else {
			if ("oneself".equals(rId)) {
				rId = LoginManager.getLogin().getInstId();
			}
			Inst inst = bankCache.get(rId);
			if (null != inst) {
				bankList.add(inst);
			}
		}
		return bankList;
	}

	/**
	 * Builds the query result as an HSSF workbook stored in the model under "workbook". An
	 * optional two-image chart comes first, then a title row, one or two header rows, then one row
	 * per store row. When the chart is present, every table row is shifted down 10 rows.
	 */
	public Map<String, Object> export(Map<String, String> param) {
		Map<String, Object> model = getModel(param);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) model.get("rows");
		List<Map<String, Object>> realCols = (List<Map<String, Object>>) model.get("realCols");
		List<Map<String, Object>> storeData = getStoreData(param, rows,
				(List<Map<String, Object>>) model.get("cols"));
		Workbook wb = new HSSFWorkbook();
		model.put("workbook", wb);
		Sheet sheet = wb.createSheet();

		int rnum = 0;
		String chartSVGString = (String) model.get("chartSVG");
		if (StringUtil.isNotEmpty(chartSVGString)) {
			// The chart string must be exactly two SVG parts joined by '@'. If either conversion
			// throws, no chart is drawn and the table starts at row 0.
			String[] chartSVGString_Sp = chartSVGString.split("@");
			if (chartSVGString_Sp.length == 2) {
				ByteArrayOutputStream out = null;
				ByteArrayOutputStream out2 = null;
				try {
					out = SvgGenerator.svgByteArrayOutputStream(chartSVGString_Sp[1]);
					out2 = SvgGenerator.svgByteArrayOutputStream(chartSVGString_Sp[0]);
					rnum = 10;
				} catch (IOException e) {
				}
				if (null != out && null != out2) {
				Drawing anchor = sheet.createDrawingPatriarch();

				// Both pictures span rows 0 to 10. The second SVG part goes in column 0 and the
				// first in column 1.
				HSSFClientAnchor anchor1 = new HSSFClientAnchor(0, 0, 0, 0, (short) 0, 0, (short) 1,
						10);
				HSSFClientAnchor anchor2 = new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 0, (short) 2,
						10);
				anchor.createPicture(anchor1,
						wb.addPicture(out.toByteArray(), HSSFWorkbook.PICTURE_TYPE_JPEG));
				anchor.createPicture(anchor2,
						wb.addPicture(out2.toByteArray(), HSSFWorkbook.PICTURE_TYPE_JPEG));
				}
			}
		}

		org.apache.poi.ss.usermodel.Row row = sheet.createRow(0 + rnum);
		org.apache.poi.ss.usermodel.Cell titleCell = row.createCell(0);
		row.setHeight((short) 500);
		String ttype = (String) model.get("ttype");
		String date = param.get("date");
		// precisionNum must be present here, unlike in setValueFromDb. Its digit count builds the
		// cell format, so 3 gives "0.000", and 0 or less keeps "0.00".
		int precisionNum = Integer.valueOf(param.get("precisionNum"));
		String tempPrecisionNum = "0.00";
		if (0 < precisionNum) {
			StringBuilder PrecisionNumSB = new StringBuilder("0.");
			for (int i = 0; i < precisionNum; i++) {
				PrecisionNumSB.append("0");
			}
			tempPrecisionNum = PrecisionNumSB.toString();
		}
		String unitName = "";
		try {
			unitName = URLDecoder.decode(param.get("unitName"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			unitName = "元";
		}

		String title = null;
		// The title names the request bank for ttype "bank", or the row and column names of the
		// request index for "index". Otherwise, or when either name cannot be found, it shows only
		// the date and unit.
		if ("bank".equals(ttype)) {
			Map<String, Inst> bankCache = Login.getCachedBank(instMapper);
			Inst bank = bankCache.get(param.get("bank"));
			if (null != bank) {
				title = bank.getInstName() + "_" + date + "     单位:" + unitName;
			} else {
				title = date + "     单位:" + unitName;
			}
		} else if ("index".equals(ttype)) {
			String index = param.get("index");
			String[] indexSp = index.split("#");
			String reportId = indexSp[0];
			jes.beehive.model.report.Report _report = reportService.getReport(reportId, date);
			if (null == _report) {
				title = date + "     单位:" + unitName;
			} else {
				ReportDefine reportDefine = _report.getReportDefine();
				Row rowD = (Row) reportDefine.getRows().get(indexSp[1]);
				Col colD = (Col) reportDefine.getCols().get(indexSp[2]);

				if (null != rowD && null != colD) {
					title = rowD.getRowName() + "." + colD.getColName() + "_" + date + "     单位:"
							+ unitName;
				} else {
					title = date + "     单位:" + unitName;
				}
			}
		} else {
			title = date + "     单位:" + unitName;
		}
		titleCell.setCellValue(title);
		org.apache.poi.ss.usermodel.Row row1 = sheet.createRow(1 + rnum);
		org.apache.poi.ss.usermodel.Row row2 = null;
		int i = 0;
		// i tracks top-header columns and i2 tracks sub-header columns. The sub-header counter
		// starts at its grouped column's own top-header column.
		int i2 = 1;
		// Each header column gets one cell in the first header row. A grouped column writes its
		// children into the second header row and merges its top cell across them. Example: text,
		// a group of 3 and X land at columns 0, 1 to 3 and 4.
		for (Map<String, Object> col : realCols) {
			List<Map<String, Object>> columns = (List<Map<String, Object>>) col.get("columns");
			org.apache.poi.ss.usermodel.Cell cell = row1.createCell(i);
			cell.setCellValue((String) col.get("text"));
			if (null != columns) {
				if (null == row2) {
					row2 = sheet.createRow(2 + rnum);
				}
				i2 = i;
				for (Map<String, Object> column : columns) {
					org.apache.poi.ss.usermodel.Cell sc = row2.createCell(i2);
					sc.setCellValue((String) column.get("text"));
					i2++;
				}
				sheet.addMergedRegion(new CellRangeAddress(1 + rnum, 1 + rnum, i, i2 - 1));
				i += columns.size() - 1;
			}
			i++;
		}
		// The title is merged across all i columns counted above.
		sheet.addMergedRegion(new CellRangeAddress(rnum, rnum, 0, i - 1));
		// Data starts below one header row, or below two when any column is grouped.
		int j = null == row2 ? 2 + rnum : 3 + rnum;
		ByteArrayOutputStream streamUp = null;
		ByteArrayOutputStream streamReduce = null;
		// Only models of type "jq" load the two PNG markers from the path parameter. Read failures
		// are ignored and leave the streams empty.
		if ("jq".equals(model.get("type"))) {
			streamUp = new ByteArrayOutputStream();
			streamReduce = new ByteArrayOutputStream();
			try {
				BufferedImage imageUp = ImageIO.read(new File(param.get("path") + "red.png"));
				BufferedImage imageReduce = ImageIO
						.read(new File(param.get("path") + "green.png"));
				ImageIO.write(imageUp, "png", streamUp);
				ImageIO.write(imageReduce, "png", streamReduce);
			} catch (IOException e) {
			}
		}
		for (Map<String, Object> data : storeData) {
			org.apache.poi.ss.usermodel.Row row_R = sheet.createRow(j);
			i = 0;
			for (Map<String, Object> col : realCols) {
				List<Map<String, Object>> columns = (List<Map<String, Object>>) col.get("columns");
				String dataIndex = (String) col.get("dataIndex");
				// The "text" column holds the row label. A leaf column holds one value, and a
				// grouped column one value per child field. Numbers are stored as numeric cells
				// with the precision format, and anything unparsable falls back to text.
				if ("text".equals(dataIndex)) {
					org.apache.poi.ss.usermodel.Cell cell = row_R.createCell(i);
					cell.setCellValue((String) data.get("text"));
					sheet.setColumnWidth(i, 8000);
					i++;
				} else if (null == columns) {
					org.apache.poi.ss.usermodel.Cell cell = row_R.createCell(i);
					if ("yd".equals(col.get("ctype"))) {
						// A "yd" column gets a marker image and no value. Its dataIndex is split
						// on '#', and parts 1 and 3 name the two fields to compare. The stored
						// value must parse as a number. When it is below the recomputed change,
						// streamUp is used, otherwise streamReduce.
						String[] dateVS = dataIndex.split("#");
						BigDecimal valueNew = getCalcValue(data, col, dateVS[1], dateVS[3]);
						String val = (String) data.get(dataIndex);
						Drawing anchor = sheet.createDrawingPatriarch();
						ClientAnchor anchorT = wb.getCreationHelper().createClientAnchor();
						anchorT.setRow1(j);// 移动到j行
						anchorT.setCol1(i);// 移动到i列

						ByteArrayOutputStream tempStream=null;
						if (-1 == (new BigDecimal(val).compareTo(valueNew))) {
							tempStream=streamUp;
						} else {
							tempStream=streamReduce;
						}

						anchor.createPicture(anchorT, wb.addPicture(tempStream.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG))
								.resize();

					} else {
						try {
							cell.setCellValue(Double.parseDouble((String) data.get(dataIndex)));
							getHSSFDataFormat(wb, row_R, cell, tempPrecisionNum);
						} catch (Exception e) {
							cell.setCellValue((String) data.get(dataIndex));
						}
						sheet.setColumnWidth(i, 8000);
					}
					i++;
				} else {
					for (Map<String, Object> column : columns) {
						org.apache.poi.ss.usermodel.Cell cell = row_R.createCell(i);
						try {
							cell.setCellValue(
									Double.parseDouble((String) data.get(column.get("dataIndex"))));
							getHSSFDataFormat(wb, row_R, cell, tempPrecisionNum);
						} catch (Exception e) {
							cell.setCellValue((String) data.get(column.get("dataIndex")));
						}
						sheet.setColumnWidth(i, 8000);
						i++;
					}
				}
			}

			j++;
		}
		return model;
	}

	/**
	 * Gives the cell a new style with the given number format, only when the cell already reports
	 * a style. Each call creates a separate style.
	 */
	private void getHSSFDataFormat(Workbook wb, org.apache.poi.ss.usermodel.Row row,
			org.apache.poi.ss.usermodel.Cell cel, String numFormat) {
		if (null != cel.getCellStyle()) {
			CellStyle style = row.getSheet().getWorkbook().createCellStyle();
			// poi 创建DataFormat对象用来格式化
			HSSFDataFormat format = (HSSFDataFormat) wb.createDataFormat();
			// 获取想要转化数字类型的格式化样式
			style.setDataFormat(format.getFormat(numFormat));
			cel.setCellStyle(style);
		}
	}

	private BigDecimal getCalcValue(Map<String, Object> data, Map<String, Object> col, String key1,
			String key2) {
		String op = (String) col.get("op");
		String value1Str = (String) data.get(key1);
		BigDecimal value1 = StringUtil.isBlank(value1Str) ? BigDecimal.ZERO
				: new BigDecimal(value1Str);
		String value2Str = (String) data.get(key2);
		BigDecimal value2 = StringUtil.isBlank(value2Str) ? BigDecimal.ZERO
				: new BigDecimal(value2Str);
		BigDecimal valueNew = null;
		// Rate of change is the absolute value of (v1 - v2) / v2 times 100, at scale 2. A zero v2
		// yields zero rather than throwing.
		if ("d".equals(op)) {// 变化率
			BigDecimal Multiple = new BigDecimal(100);
			if (value1 != null && value2 != null && value2.signum() != 0) {
				// Example: v1 4 and v2 3 give 1 / 3 = 0.3333 at scale 4, times 100 gives 33.33.
				// The early rounding limits the result to two meaningful decimals.
				valueNew = value1
						.subtract(value2).divide(value2, 4, BigDecimal.ROUND_HALF_UP).multiply(Multiple).abs()
						.setScale(2, BigDecimal.ROUND_HALF_UP);
			} else {
				valueNew = BigDecimal.ZERO;
			}
		} else {// 变化值
			// Any op other than "d" gives the absolute difference, so 120 against 100 gives 20
			// either way round.
			valueNew = value1.subtract(value2).abs();
		}
		return valueNew;
	}

	/**
	 * Builds the two keys from the bank, each date-type token and the row's index. Example: v1
	 * "bq", v2 "sq" and row "R1#r1#c1" compare "001#bq#R1#r1#c1" with "001#sq#R1#r1#c1".
	 */
	private BigDecimal getCalcValue(String bankId, String rId, Map<String, Object> datas,
			Map<String, Object> col) {
		BigDecimal valueNew = getCalcValue(datas, col, bankId + "#" + col.get("v1") + "#" + rId,
				bankId + "#" + col.get("v2") + "#" + rId);
		return valueNew;
	}

	/**
	 * Scales a raw value for display. A blank value becomes 0, which is then divided by unitNum
	 * (default 1) and rounded HALF_UP to precisionNum places (default 2). Example: "123456.789"
	 * with unitNum "10000.0" gives 12.3456789, shown as "12.35". The exact divide terminates
	 * because getStoreData only produces powers of ten.
	 */
	public String setValueFromDb(Map<String, String> param, String value) {
		String precisionNum = param.get("precisionNum");
		String unitNum = param.get("unitNum");
		if (StringUtil.isBlank(unitNum)) {
			unitNum = "1";
		}
		if (StringUtil.isBlank(precisionNum)) {
			precisionNum = "2";
		}
		if (StringUtil.isBlank(value)) {
			value = "0";
		}
		BigDecimal valueNew = new BigDecimal(value.trim());
		valueNew = valueNew.divide(new BigDecimal(unitNum));
		valueNew = valueNew.setScale(Integer.valueOf(precisionNum), BigDecimal.ROUND_HALF_UP);

		return valueNew.toPlainString();
	}

}
