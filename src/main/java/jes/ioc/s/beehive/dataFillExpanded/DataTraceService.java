/*
 * Builds the "subordinate data trace" tree panel, which shows one reporting cell's values for each
 * subordinate institution. At startup the service registers itself with the factory under
 * "dataTrace" and builds a shared template model of fields and grid columns, which getExpandedPage
 * merges into the page script. getExpandedDatas picks the institutions for the requested node. It
 * queries the cell for the current date, the previous period and the prior year end, and the init
 * table for the initial value. It then pivots those rows into one record per institution and
 * checks the modification history to get the original value and the change.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.beehive.model.DataTraceTreeNodeMode;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.ioc.s.beehive.ReportOperateService;
import jes.ioc.s.beehive.ReportService;
import jes.pub.entity.Inst;
import jes.pub.model.TreeModel;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.ParentChildSummary;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据追溯
 *
 */
@Service
public class DataTraceService extends DataFillExpandedFactory {

	@Autowired
	private ReportService reportService;
	@Autowired
	private ReportOperateService reportOperateService;
	@Autowired
	private InstMapper instMapper;
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;

	/**
	 * Template model built once in initModel and read by every getExpandedPage call; it is never
	 * changed after startup.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	@PostConstruct
	private void initModel() {
		// Registering under "dataTrace" is how the factory finds this service, so the key must
		// stay unique among the expanded services.
		DataFillExpandedFactory.register("dataTrace", this);

		this.setText("下级数据追溯");
		this.setIconCls("download-green-icon");
		// allCells makes this expansion apply to any cell rather than to a button.
		this.setEventType(EVENT_TYPE.allCells.name());
		this.setRegion(REGION.south.name());
		this.setDefPage("treeExpanded.js");

		List<String> fields = new ArrayList<String>();
		fields.add("id");
		fields.add("text");
		fields.add("rowId");
		fields.add("rowName");
		fields.add("colId");
		fields.add("colName");
		fields.add("colValue");
		fields.add("initValue");
		fields.add("sqValue");
		fields.add("snmValue");
		fields.add("reportId");
		fields.add("reportName");
		fields.add("dataDate");
		fields.add("originalValue");
		fields.add("modifyValue");

		map.put("fields", fields);
		map.put("text", getText());
		map.put("name", getType());
		map.put("expanded", false);

		List<EasyMap<String, Object>> columns = new ArrayList<EasyMap<String, Object>>();
		columns.add(new EasyMap<String, Object>().putValue("xtype", "treecolumn").putValue("text", "下级机构").putValue("flex", 2).putValue("dataIndex", "text"));
		columns.add(new EasyMap<String, Object>().putValue("text", "值").putValue("flex", 1).putValue("dataIndex", "colValue"));
		columns.add(new EasyMap<String, Object>().putValue("text", "原值").putValue("flex", 1).putValue("dataIndex", "originalValue"));
		columns.add(new EasyMap<String, Object>().putValue("text", "变化值").putValue("flex", 1).putValue("dataIndex", "modifyValue"));
		columns.add(new EasyMap<String, Object>().putValue("text", "初始值").putValue("flex", 1).putValue("dataIndex", "initValue"));
		columns.add(new EasyMap<String, Object>().putValue("text", "上期").putValue("flex", 1).putValue("dataIndex", "sqValue"));
		columns.add(new EasyMap<String, Object>().putValue("text", "上年末").putValue("flex", 1).putValue("dataIndex", "snmValue"));

		map.put("columns", columns);
	}

	@Override
	public String getExpandedPage() {
		// Merges the shared model into the classpath template jes/beehive/vm/ plus the page name,
		// here treeExpanded.js.
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/" + getDefPage(), map);
	}

	@Override
	public Map<String, Object> getExpandedClickCells(Map<String, Object> map) {
		return null;
	}

	@Override
	public TreeModel getExpandedDatas(Map<String, String> params) {
		TreeModel treeModel = new TreeModel();

		// On lazy tree expansion the "node" parameter holds the expanded institution id; on the
		// first load it is absent and the top-level bankId is used.
		String bankId = params.get("node");
		if (StringUtil.isEmpty(bankId))
			bankId = params.get("bankId");

		// A blank summary type means the plain institution hierarchy from instMapper is used;
		// otherwise children follow the summary relation of that type.
		String summaryTypeId = reportOperateService.getTaskTemplate(params.get("ssId"), params.get("taskTemplateId")).getSummaryTypeId();

		List<ParentChildSummary> banks = null;// 获取下级机构的id
		if (StringUtil.isBlank(summaryTypeId)) {
			banks = Login.getCachedChildSummaryList(instMapper, bankId);
		} else {
			banks = Login.getCachedChildSummaryList(summaryRelaMapper, summaryTypeId, bankId);
		}
		// With no children there is nothing to trace, so an empty tree is returned before the
		// report is loaded.
		if (null == banks || 0 >= banks.size()) {
			return treeModel;
		}

		String dataDate = params.get("dataDate");
		String rowId = params.get("rowId");
		String colId = params.get("colId");
		Report report = reportService.getReport(params.get("reportId"), dataDate);// 获取选定报表数据

		// rowId 与 colId 会拼入 SQL，只接受报表定义中存在的行列
		if (null == report.getReportDefine().getRows().get(rowId) || null == report.getReportDefine().getCols().get(colId)) {
			return treeModel;
		}

		// Previous-period date, found by stepping back one period in the report's own frequency,
		// so a monthly report compares with the prior month end.
		String sqDataDate = Frequence.getInstance(dataDate, FrequenceType.getTypeByString(report.getReportFreqence())).prev().getDataDate();
		// Keeps the first five characters of the offset date (the year and separator) and appends
		// "12-31" to get a year-end date.
		String snmDataDate = DateUtil.getOffsetYear10(dataDate, 1).substring(0, 5) + "12-31";

		// Maps each queried date to the output key under which its value is stored. If two dates
		// are equal, the later put wins, so that date's value lands only under SNM_VALUE or
		// SQ_VALUE.
		Map<String, String> dateRela = new HashMap<String, String>();
		dateRela.put(dataDate, "COL_VALUE");
		dateRela.put(sqDataDate, "SQ_VALUE");
		dateRela.put(snmDataDate, "SNM_VALUE");

		List<Map<String, Object>> childDatas = null;
		StringBuilder subBankIdStr = new StringBuilder();

		// On the first load every institution under bankId from getbanksTree is listed; on
		// expanding a node only its direct children are listed.
		if (StringUtil.isEmpty(params.get("node"))) {
			List<String> subBankIds = new ArrayList<String>();
			reportService.getbanksTree(subBankIds, bankId, summaryTypeId, true);
			for (String b : subBankIds) {
				subBankIdStr.append("'").append(b).append("',");
			}
		} else {

			for (ParentChildSummary bank : banks) {
				subBankIdStr.append("'").append(bank.getChild()).append("',");
			}
		}
		// Drops the trailing comma left by the loops, so the list reads 'A','B'.
		subBankIdStr.deleteCharAt(subBankIdStr.length() - 1);

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT '").append(rowId).append("' AS ROW_ID,'").append(colId).append("' AS COL_ID, rd.DDATE AS DATA_DATE,rd.").append(colId).append(" AS COL_VALUE,i.INST_ID AS BANK_ID,i.INST_NAME AS BANK_NAME FROM jes_inst i")
				.append(" LEFT JOIN ").append(report.getPhysicalTableName()).append(" rd ON rd.BANKID=i.INST_ID AND rd.DDATE IN(?,?,?) AND rd.RID=?")
				.append(" WHERE i.INST_ID IN (").append(subBankIdStr).append(")");

		// The LEFT JOIN keeps every listed institution, giving up to three rows per institution
		// (one per date), or one row with null data when it has none.
		childDatas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql.toString(), dataDate, sqDataDate, snmDataDate, rowId);

		StringBuilder initSql = new StringBuilder();
		initSql.append("SELECT '").append(rowId).append("' AS ROW_ID,'").append(colId).append("' AS COL_ID, DDATE AS DATA_DATE,").append(colId).append(" AS COL_VALUE,BANKID AS BANK_ID FROM ").append(report.getPhysicalInitTableName()).append(" WHERE RID=? AND DDATE=? AND BANKID IN (").append(subBankIdStr).append(")");

		StringBuffer historySql = new StringBuffer();
		historySql.append("SELECT BANK_ID,TO_VALUE FROM beehive_data_history where REPORT_ID = ?").append(" AND data_date=?").append(" AND col_id=?").append(" AND ROW_ID=?").append(" AND BANK_ID = ? ORDER BY MODIFY_TIME DESC");

		// The init-table values for the current date only, indexed by bank below so each pivoted
		// record can find its initial value.
		List<Map<String, Object>> initDatas = JdbcSupportDAO.getJdbcTemplate().queryForList(initSql.toString(), rowId, dataDate);

		Map<Object, Map<String, Object>> initDatasMap = new HashMap<Object, Map<String, Object>>();
		for (Map<String, Object> row : initDatas) {
			initDatasMap.put(row.get("BANK_ID"), row);
		}

		// Pivots the rows into one record per bank. The first row seeds every column except
		// COL_VALUE, and each row then stores its value under COL_VALUE, SQ_VALUE or SNM_VALUE
		// according to its date.
		Map<Object, Map<String, Object>> bankRows = new HashMap<Object, Map<String, Object>>();
		for (Map<String, Object> row : childDatas) {
			Object bankCode = row.get("BANK_ID");
			Map<String, Object> headerRow = null;
			Object initValue = null;
			if (bankRows.containsKey(bankCode)) {
				headerRow = bankRows.get(bankCode);
			} else {
				headerRow = new HashMap<String, Object>();
				for (Map.Entry<String, Object> each : row.entrySet()) {
					if (!"COL_VALUE".equals(each.getKey()))
						headerRow.put(each.getKey(), each.getValue());
				}
				bankRows.put(bankCode, headerRow);
			}
			headerRow.put(dateRela.get(row.get("DATA_DATE")), row.get("COL_VALUE"));// 当前日期下的值，上期年末值添加进bankRows
			if (initDatasMap.containsKey(bankCode)) {
				initValue = initDatasMap.get(bankCode).get("COL_VALUE");
			} else {
				// A bank with no init-table row gets "0", so the BigDecimal arithmetic below has a
				// number to parse.
				initValue = "0";
			}
			headerRow.put("INIT_VALUE", initValue);// 初始值
		}

		Map<String, Inst> banksName = Login.getCachedBank(instMapper);// 获取缓存的机构信息
		ReportDefine reportDefine = report.getReportDefine();
		Row r = (Row) reportDefine.getRows().get(rowId);
		Col c = (Col) reportDefine.getCols().get(colId);
		for (Map<String, Object> row : bankRows.values()) {
			DataTraceTreeNodeMode node = new DataTraceTreeNodeMode();
			// ROW_NAME and COL_NAME are not selected by the queries above, so the node reads them
			// from the record only after this call.
			supplementData(report, r, c, banksName, row, true);
			String id = (String) row.get("BANK_ID");

			node.setId(id);
			node.setText(StringUtil.idNameText(id, banksName.get(id).getInstName()));
			node.setIconCls("star-full-icon");
			node.setLeaf(false);
			node.setRowId(rowId);
			node.setRowName((String) row.get("ROW_NAME"));
			node.setColId(colId);
			node.setColName((String) row.get("COL_NAME"));
			node.setColValue((String) row.get("COL_VALUE"));
			node.setInitValue((String) row.get("INIT_VALUE"));
			node.setSqValue((String) row.get("SQ_VALUE"));
			node.setSnmValue((String) row.get("SNM_VALUE"));
			node.setDataDate((String) row.get("DATA_DATE"));

			// One history query per institution, newest modification first.
			List<Map<String, Object>> lists = JdbcSupportDAO.getJdbcTemplate().queryForList(String.valueOf(historySql), report.getReportId(), dataDate, colId, rowId, id);

			// The original value defaults to the initial value. With two or more history rows it
			// is the second newest TO_VALUE, the value before the latest change. For example, with
			// init 100, history [150, 120] and current 150, the original is 120 and the change is
			// 30.
			BigDecimal originNumber = new BigDecimal(String.valueOf(row.get("INIT_VALUE")));
			BigDecimal changeNumber = new BigDecimal(String.valueOf(row.get("COL_VALUE")));

			if (lists.size() > 1) {
				Map<String, Object> originValue = lists.get(1);
				originNumber = new BigDecimal(String.valueOf(originValue.get("TO_VALUE")));
			}

			node.setModifyValue(changeNumber.subtract(originNumber).toString());
			node.setOriginalValue(originNumber.toString());
			treeModel.addNode(node, null);
		}
		return treeModel;
	}

}
