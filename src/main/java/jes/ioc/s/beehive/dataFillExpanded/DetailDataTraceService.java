/*
 * Provides the "detail data trace" panel, which shows the detail rows behind a report cell.
 * getExpandedClickCells marks in orange every cell that has an init or trace formula.
 * getExpandedDatas turns the clicked cell's trace formulas into SQL, or, when none yield any,
 * rewrites its init formula's aggregate queries into plain row selects. queryOnePageData runs each
 * query, caps the rows at 100, and attaches field titles from the field dictionary.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.sql.ast.expr.SQLAggregateExpr;
import com.alibaba.druid.sql.ast.expr.SQLMethodInvokeExpr;
import com.alibaba.druid.sql.ast.expr.SQLPropertyExpr;
import com.alibaba.druid.sql.ast.statement.SQLSelectItem;
import com.alibaba.druid.sql.ast.statement.SQLSelectQueryBlock;
import com.alibaba.druid.sql.ast.statement.SQLSelectStatement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.FormulaKey;
import jes.beehive.entity.design.Row;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.mvel.context.CalcResult;
import jes.ioc.s.beehive.ReportService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.FuncJdbcUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DetailDataTraceService extends DataFillExpandedFactory {

	private static final Logger logger = Logger.getLogger(DetailDataTraceService.class);

	@Autowired
	private ReportService reportService;
	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;

	/**
	 * Holds only the panel text, name and expanded flag; column definitions come with each result
	 * page instead.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();

	@PostConstruct
	private void initModel() {
		DataFillExpandedFactory.register("detailDataTrace", this);

		this.setText("明细数据追溯");
		this.setIconCls("document-icon");
		this.setRegion(REGION.south.name());
		this.setDefPage("gridReconfigureExpanded.js");

		map.put("text", getText());
		map.put("expanded", false);
		map.put("name", getType());
	}

	@Override
	public String getExpandedPage() {
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/" + getDefPage(), map);
	}

	@Override
	public Map<String, Object> getExpandedClickCells(Map<String, Object> params) {
		Map<String, Object> cells = new HashMap<String, Object>();
		String reportId = (String) params.get("reportId");
		String dataDate = (String) params.get("dataDate");
		String bankId = (String) params.get("bankId");

		Report report = reportService.getReport(reportId, dataDate);
		ReportDefine reportDefine = report.getReportDefine();
		// Init formulas are added first and trace formulas second, so a cell with both is kept
		// once; only the keys are used below.
		Map<FormulaKey, Object> initFormula = (Map)report.getReportDefine().getFormulasByType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT);
		Map<FormulaKey, Object> traceFormula = (Map)report.getReportDefine().getFormulasByType("trace");
		Map<FormulaKey, Object> allFormula = new HashMap<FormulaKey, Object>();
		if (initFormula != null) {
			allFormula.putAll(initFormula);
		}
		if (traceFormula != null) {
			allFormula.putAll(traceFormula);
		}
		// With no init or trace formulas no cell is highlighted and an empty map is returned.
		if (0 == allFormula.size()) {
			return cells;
		}

		for (FormulaKey key : allFormula.keySet()) {
			String rowId = key.getRowId();
			String colId = key.getColId();
			Row row = (Row) reportDefine.getRows().get(rowId);
			Col col = reportDefine.getCol(colId);
			CalcResult calcResult = new CalcResult(reportId, bankId, dataDate, row, col, row.getRealRowNum());
			calcResult.setCls(CalcResult.CLS.b_orange.toString());
			// Keyed "rowId + separator + colId", and marked b_orange so the page can show which
			// cells can be traced.
			cells.put(rowId + ReportGlobalConfig.CELLID_SEPARATION + colId, calcResult);
		}

		return cells;
	}

	@Override
	public Object getExpandedDatas(Map<String, String> params) {
		List<Object> result = new LinkedList<Object>();
		String bankId = params.get("bankId");
		String dataDate = params.get("dataDate");
		String rowId = params.get("rowId");
		String colId = params.get("colId");
		Report report = reportService.getReport(params.get("reportId"), dataDate);// 取报表

		Cell cell = report.getReportDefine().getCell(rowId, colId);// 取出一个单元格

		if (null != cell) {
			List<Formula> traces = cell.getFormulaByType("trace");
			if (null != traces && 0 < traces.size()) {
				for (Formula trace : traces) {
					// Each ";" in the content becomes "," with quotes, so quoted content such as
					// "A;B" becomes selects("A","B"). Each resulting SQL becomes one result page.
					for (String sql : (List<String>) SqlParseFunction.execute("selects(" + trace.getContent().replaceAll(";", "\",\"") + ")", bankId, dataDate)) {
						result.add(queryOnePageData(rowId, colId, report, sql));
					}
				}
			}

			/** 当不存在时取初始单元格 **/
			if (result.size() == 0) {
				List<Formula> inits = cell.getFormulaByType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT);
				if (null != inits && 0 < inits.size()) {
					for (Formula init : inits) {
						List<String> selectsQls = null;
						try {
							selectsQls = (List<String>) SqlParseFunction.execute(init.getContent(), bankId, dataDate);
						} catch (Exception e) {
							logger.warn("初始公式解析失败不能正确进行数据追溯.", e);
							// If an init formula cannot be parsed, the pages gathered so far are
							// returned and the remaining init formulas are skipped.
							return result;
						}

						for (String select : selectsQls) {
							try {// 如果解析失败，则跳过
								SQLSelectStatement stmt = (SQLSelectStatement) SQLUtils.parseStatements(select, "mock").get(0);
								SQLSelectQueryBlock blocks = (SQLSelectQueryBlock) stmt.getSelect().getQuery();
								SQLAggregateExpr aggrExpr = null;
								// The second select item is taken as the aggregate, either
								// directly as in sum(t.amt) or as the first argument of a wrapping
								// call as in nvl(sum(t.amt),0).
								if (!(blocks.getSelectList().get(1).getExpr() instanceof SQLAggregateExpr)) {
									aggrExpr = (SQLAggregateExpr) ((SQLMethodInvokeExpr) blocks.getSelectList().get(1).getExpr()).getParameters().get(0);
								} else {
									aggrExpr = (SQLAggregateExpr) blocks.getSelectList().get(1).getExpr();
								}
								String columns = SQLUtils.toSQLString(aggrExpr.getArguments().get(0));
								// A qualified argument such as t.amt selects t.*, and an
								// unqualified one selects *. For example, "select bankid,
								// sum(t.amt) from loans t where t.x=1" becomes "select t.* from
								// loans t where t.x=1", dropping any grouping.
								if (columns.indexOf('.') > 0) {
									columns = columns.substring(0, columns.indexOf('.')) + ".*";
								} else {
									columns = "*";
								}
								StringBuffer sb = new StringBuffer();
								sb.append("select ").append(columns);
								sb.append(" from ").append(SQLUtils.toSQLString(blocks.getFrom()));
								if (blocks.getWhere() != null)
									sb.append(" where ").append(SQLUtils.toSQLString(blocks.getWhere()));
								result.add(queryOnePageData(rowId, colId, report, sb.toString()));
							} catch (Exception e) {
								logger.warn("SQL语句解析失败不能正确进行数据追溯.", e);
							}
						}

					}
				}
			}
		}
		return result;
	}

	private Map<String, Object> queryOnePageData(String rowId, String colId, Report report, String sql) {
		// At most 100 rows are fetched, and the column names come from the same SQL.
		List<Map<String, Object>> datas = JdbcSupportDAO.getMaxCountDatas(sql, 100);
		List<String> headers = JdbcSupportDAO.getFieldName(sql);
		String collection = StringUtil.collectionToDelimitedString(headers, "','");
		// Field descriptions are looked up in dna_field_info, and only non-empty descriptions
		// become column titles.
		String querysql = "select DISTINCT FIELD_NAME COLID,FIELD_DESCRIPTION ALIAS from dna_field_info where field_name in ('" + collection + "') and " + FuncJdbcUtil.length("FIELD_DESCRIPTION") + ">0";
		List<Map<String, Object>> columns = jdbcSupportDAO.queryForList(querysql);
		Map<String, String> titleMap = new HashMap<String, String>();
		for (Map<String, Object> row : columns) {
			titleMap.put((String) row.get("COLID"), (String) row.get("ALIAS"));
		}

		Map<String, Object> result = new HashMap<String, Object>();
		result.put("datas", datas);
		result.put("fields", headers);
		// The key "colums" is spelt as the page script reads it; it maps field names to titles.
		result.put("colums", titleMap);
		// indexName is the row name and column name joined by a dot.
		result.put("indexName", report.getReportDefine().getRow(rowId).getRowName() + "." + report.getReportDefine().getCol(colId).getColName());
		result.put("sql", sql);
		return result;
	}

	public static void main(String[] args) {

		// Parses a sample aggregate query, renames the aggregate's qualified argument to "*", and
		// prints that argument and the FROM clause.
		String sq = "select i.b, sum(t.abc) c from (select * from abf) t inner join i on t.a=i.a group by i.b";

		SQLSelectStatement stmt = (SQLSelectStatement) SQLUtils.parseStatements(sq, "mock").get(0);
		SQLSelectQueryBlock blocks = (SQLSelectQueryBlock) stmt.getSelect().getQuery();

		SQLAggregateExpr aggrExpr = (SQLAggregateExpr) ((SQLSelectItem) blocks.getSelectList().get(1)).getExpr();

		SQLPropertyExpr property = (SQLPropertyExpr) aggrExpr.getArguments().get(0);
		property.setName("*");

		System.out.println(SQLUtils.toSQLString(property));
		System.out.println(SQLUtils.toSQLString(blocks.getFrom()));

	}

}
