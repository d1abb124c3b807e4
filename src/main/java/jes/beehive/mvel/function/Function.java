/*
 * Static functions that formula expressions call by name, each registered through @JesFunction
 * with the formula kinds it may appear in. Most of them read the current CalcContext from
 * MvelContextManager (report, data date, bank, frequency, the formula's cell), so they must run
 * inside an evaluation that has set that context. Values come from three places: SQL run through a
 * JdbcTemplate after replaceSql fills its placeholders, ReportService lookups (report data,
 * subject and indicator tables, summary relations), and JesConfig settings. Short overloads fill
 * missing arguments from the context and delegate to the fullest form. When context.isRecord() is
 * true, lookups append CalcResult entries to the list stored under CALC_CONTEXT_ATTR.calcResult,
 * and cell reads mark the current cell WAITCALC when the referenced cell is not yet computed.
 */
package jes.beehive.mvel.function;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.Row;
import jes.beehive.model.Constant.CALC_CONTEXT_ATTR;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.cell.CellView;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.mvel.context.CalcContext;
import jes.beehive.mvel.context.CalcResult;
import jes.beehive.mvel.context.CalcStatus;
import jes.beehive.mvel.context.TaskContext;
import jes.ioc.s.beehive.ReportService;
import jes.pub.annotation.JesFunction;
import jes.pub.ext.spring.JesContextLoaderListener;
import jes.pub.runtime.JesConfig;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.ParentChildSummary;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.mvel2.MvelContextManager;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * 1 init：用于取数 
 * 2 calc：用于公式 
 * 3 total：用于汇总 
 * 4 verify：用于公式校验 
 * 5 warning：用于预警 
 * 6 abnormity：用于异动 
 * 7 view:用于视图模板
 * 
 */
public class Function {

	/**
	 * Returns the JdbcTemplate that ReportService holds for the given data source name. It is
	 * meant as the first argument of the sqlValue, sqlValues and sqlv overloads that take a
	 * template.
	 */
	@JesFunction(type = "init", name = "dataSource", usingTypes = { "init" }, description = "获取指定的数据源", usage = "dataSource(\"dsName\")")
	public static JdbcTemplate dataSource(String dsName) {
		return TaskContext.getReportService().getOtherJdbcTemplate(dsName);
	}

	@JesFunction(type = "init", name = "sqlValue", usingTypes = { "init" }, description = "多sql批量取数(...);批量取出:${all}的值", usage = "sqlValue(\"SELECT BANK_ID,VALUE FROM xxx WHERE BANK_ID IN ($banks) AND DATA_DATE=$date\",\"SELECT BANK_ID,VALUE FROM xxx WHERE BANK_ID IN ($banks) AND DATA_DATE=$date\",...)")
	@SuppressWarnings("rawtypes")
	public static Map<String, Object> sqlValue(final String... sqls) {
		// Runs the statements against the default template from JdbcSupportDAO.
		return sqlValue(JdbcSupportDAO.getJdbcTemplate(), sqls);
	}

	/**
	 * Runs each non-blank statement in order and collects the rows into one map: column 1, read as
	 * a string, is the key and column 2 is the value. Each statement has the literal $banks
	 * replaced by the context's bankIds attribute exactly as stored, without quotes. It is then
	 * passed through replaceSql, which writes the other placeholders as quoted literals. $banks
	 * must be replaced first, because replaceSql's $bank placeholder is a prefix of $banks and
	 * would otherwise be replaced inside it.
	 */
	@JesFunction(type = "init", name = "sqlValue", usingTypes = { "init" }, description = "多sql指定数据源批量取数(...);批量取出:${all}的值", usage = "sqlValue(dataSource, \"SELECT BANK_ID,VALUE FROM xxx WHERE BANK_ID IN ($banks) AND DATA_DATE=$date\",\"SELECT BANK_ID,VALUE FROM xxx WHERE BANK_ID IN ($banks) AND DATA_DATE=$date\",...)")
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map<String, Object> sqlValue(JdbcTemplate jdbcTemplate,
			final String... sqls) {
		// One map is shared by every statement, so a key returned by two statements is merged
		// rather than kept twice.
		final Map result = new HashMap();
		for (String sql : sqls) {
			// Blank statements are skipped, so an empty or all-blank argument list returns an
			// empty map without touching the database.
			if (!StringUtil.isBlank(sql)) {
				final CalcContext context = (CalcContext) MvelContextManager
						.getContext();
				// The bankIds value is joined by string concatenation, so a missing attribute is
				// written into the SQL as the text null.
				jdbcTemplate.query(replaceSql(StringUtil.replace(sql,
						"$banks", context.get(CALC_CONTEXT_ATTR.bankIds.name())
								+ ""), context), new RowCallbackHandler() {
					@Override
					public void processRow(ResultSet rs) throws SQLException {
						String key = rs.getString(1);
						// Rows are keyed by column 1. A key seen again, on a later row or in a
						// later statement of sqls, is merged with the stored value by adding. If
						// one side is null the other is kept, and two nulls store BigDecimal zero.
						// Two numbers are summed: 10 and 5.5 give 15.5. The stored value is cast
						// to BigDecimal, so column 2 must come back as BigDecimal for every key
						// that repeats.
						if (result.containsKey(key)) {
							BigDecimal value = (BigDecimal) result.get(key);
							if (value == null
									&& rs.getBigDecimal(2) != null) {
								result.put(key, rs.getBigDecimal(2));
							} else if (value != null
									&& rs.getBigDecimal(2) == null) {
								// keep the existing value
							} else if (value == null
									&& rs.getBigDecimal(2) == null) {
								result.put(key, BigDecimal.ZERO);
							} else {
								result.put(key,
										value.add(rs.getBigDecimal(2)));
							}
						} else {
							// On the first sighting of a key, the raw JDBC object is stored as
							// returned, including null. A stored null is what the null branches
							// above replace when the key appears again.
							result.put(key, rs.getObject(2));
						}

					}
				});
			}
		}
		return result;
	}

	@JesFunction(type = "init", name = "sqlValues", usingTypes = { "init" }, description = "批量取出多列数据(...);取出${all}的多列数据", usage = "sqlValues(\"SELECT BANK_ID,V1,V2,V3... FROM xxx WHERE BANK_ID IN ($banks) AND DATA_DATE=$date\")")
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static MultiColMaps sqlValues(String sql) {
		// Uses the default template from JdbcSupportDAO.
		return sqlValues(JdbcSupportDAO.getJdbcTemplate(), sql);
	}

	/**
	 * Returns one map per value column, each keyed by column 1. Column 2 goes to map 0, column 3
	 * to map 1, and so on. For SELECT BANK_ID,V1,V2 and a row (A, 1, 2), the result holds two
	 * maps, with A→1 in the first and A→2 in the second. A key repeated on a later row overwrites
	 * the earlier value, unlike sqlValue, which sums repeats.
	 */
	@JesFunction(type = "init", name = "sqlValues", usingTypes = { "init" }, description = "批量指定数据源取出多列数据(...);取出${all}的多列数据", usage = "sqlValues(dataSource, \"SELECT BANK_ID,V1,V2,V3... FROM xxx WHERE BANK_ID IN ($banks) AND DATA_DATE=$date\")")
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static MultiColMaps sqlValues(JdbcTemplate jdbcTemplate,String sql) {
		final CalcContext context = (CalcContext) MvelContextManager
				.getContext();
		// Placeholders are filled in the same order as in sqlValue: $banks first, unquoted, then
		// replaceSql. The extractor's return value becomes the method's result.
		return (MultiColMaps) jdbcTemplate.query(replaceSql(StringUtil.replace(sql,
				"$banks", context.get(CALC_CONTEXT_ATTR.bankIds.name()) + ""),
				context), new ResultSetExtractor<MultiColMaps>() {
			// Column count of the result set. It is set from the metadata before any row is read
			// and serves as the inclusive upper bound of the value-column loop.
			private int cols;

			@Override
			public MultiColMaps extractData(ResultSet rs)
					throws SQLException, DataAccessException {
				ResultSetMetaData meta = rs.getMetaData();
				cols = meta.getColumnCount();
				// Exactly cols - 1 maps are added, so index t - 2 exists for every value column t
				// from 2 to cols. A query with a single column yields no maps, and its rows are
				// read but nothing is stored.
				MultiColMaps result = new MultiColMaps(cols - 1);
				for (int i = 0;i<meta.getColumnCount()-1;i++) {
					result.add(new HashMap());
				}
				while (rs.next()) {
					for (int t = 2; t <= cols; t++) {
						((Map) result.get(t-2)).put(rs.getString(1),rs.getObject(t));
					}
				}
				return result;
			}
		});
	}
	
	/**
	 * Executes update statements and returns Void.VOID. If the text contains $banks, the bank list
	 * is substituted once and each piece runs once. Otherwise the whole script runs once per bank
	 * in the comma-separated bankIds attribute, with $bank set to that bank. Either way,
	 * replaceSql fills the remaining placeholders.
	 */
	@JesFunction(type = "init", name = "sqlInsert", usingTypes = { "init" }, description = "sql直接插入物理表数据(。。。);根据${all}直接想物理表中插入数据", usage = "sqlInsert(\"INSERT INTO xxx SELECT f1,f2,f3... FROM xxx WHERE BANK_ID=$bank AND DATA_DATE=$date\")")
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Void sqlInsert(String sql) {
		final CalcContext context = (CalcContext) MvelContextManager
				.getContext();
		if (sql.indexOf("$banks") > -1) {
			String temp = replaceSql(StringUtil.replace(sql,
					"$banks", context.get(CALC_CONTEXT_ATTR.bankIds.name()) + ""),
					context);
			// The substituted text is split on semicolons so one argument can carry several
			// statements. String.split drops trailing empty pieces, so "a;b;" runs two statements,
			// not three.
			for (String str : temp.split(";")) {
				JdbcSupportDAO.getJdbcTemplate().update(str);
			}
		} else {
			// Without a bankIds attribute, the per-bank branch runs nothing at all.
			if (context.get(CALC_CONTEXT_ATTR.bankIds.name()) != null) {
				// The attribute is cast to String and split on commas. For example, "B1,B2" runs
				// the script twice.
				String[] bankId = ((String)context.get(CALC_CONTEXT_ATTR.bankIds.name())).split(",");
				for(int i=0,len=bankId.length;i<len;i++) {
					// $bank is replaced here with the raw bank id before replaceSql runs, so the
					// quoted $bank substitution in replaceSql finds nothing left to replace. Every
					// other placeholder is still written as a quoted literal.
					for (String str : replaceSql(sql.replaceAll("\\$bank", bankId[i]),context).split(";")) {
						JdbcSupportDAO.getJdbcTemplate().update(str);
					}
				}
			}
		}
		return Void.VOID;
	}

	/**
	 * Runs the statement after placeholder substitution and returns every row as a
	 * column-name-to-value map, as queryForList builds them.
	 */
	@JesFunction(type = "calc", name = "sql", usingTypes = { "calc" }, description = "sql多行多列取数(。。。);取出${all}的数据,返回多行多列", usage = "sql(\"SELECT V1,V2,V3... FROM xxx WHERE BANK_ID = $bank AND DATA_DATE=$date\")")
	public static List<Map<String,Object>> sql(String sql) {
		final CalcContext context = (CalcContext) MvelContextManager
				.getContext();
		sql = replaceSql(sql, context);
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}

	/**
	 * Reads a single value and returns it as a BigDecimal. A query returning no row, or returning
	 * SQL NULL, yields zero. Other exceptions from queryForObject, such as for more than one row,
	 * propagate to the caller.
	 */
	@JesFunction(type = "calc", name = "sqlv", usingTypes = { "calc", "verify",
			"warning", "total" }, description = "sqlv取数(dataSource, ...);取出${all}的值", usage = "sqlv(dataSource, \"SELECT SUM(VALUE) FROM xxx WHERE BANK_ID=$bank AND DATA_DATE=$date\")")
	public static BigDecimal sqlv(JdbcTemplate jdbcTemplate,String sql) {
		final CalcContext context = (CalcContext) MvelContextManager
				.getContext();
		sql = replaceSql(sql, context);
		BigDecimal result = null;
		try {
			// queryForObject signals an empty result with EmptyResultDataAccessException, which is
			// caught below and turned into zero.
			result = jdbcTemplate.queryForObject(sql, BigDecimal.class);
		} catch (EmptyResultDataAccessException e) {
			result = BigDecimal.ZERO;
		}
		if (result == null) {
			result = BigDecimal.ZERO;
		}
		// When recording, adds one CalcResult with placeholder row and column "-". The value is
		// written with toPlainString, so a result of 1E+3 is recorded as 1000 rather than in
		// exponent form.
		if(context.isRecord()) {
			List<CalcResult> resultList = (List<CalcResult>)context.get(CALC_CONTEXT_ATTR.calcResult.name());
			Row row = new Row();
			row.setRowId("-");
			row.setRowName("sql取数");
			Col col = new Col();
			col.setColId("-");
			col.setColName("");
			CalcResult calcResult = new CalcResult("--", "-", "-",row, col);
			calcResult.setValue(result.toPlainString());
			resultList.add(calcResult);
		}
		return result;
	}

	@JesFunction(type = "calc", name = "sqlv", usingTypes = { "calc", "verify",
			"warning", "total" }, description = "sqlv取数(...);取出${all}的值", usage = "sqlv(\"SELECT SUM(VALUE) FROM xxx WHERE BANK_ID=$bank AND DATA_DATE=$date\")")
	public static BigDecimal sqlv(String sql) {
		// Uses the default template from JdbcSupportDAO.
		return sqlv(JdbcSupportDAO.getJdbcTemplate(),sql);
	}

	/**
	 * Wraps the substituted query in the paging SQL that JdbcUtil builds for the configured
	 * database type, asking for offset 0 and n rows, and returns those rows as maps.
	 */
	@JesFunction(type = "calc", name = "sqlTopN", usingTypes = { "calc" }, description = "sql取前N条数据(...);取出${all}的前n条数据", usage = "sqlTopN(\"SELECT V1,V2,V3... FROM xxx WHERE BANK_ID=$bank AND DATA_DATE=$date\",n)")
	public static List<Map<String,Object>> sqlTopN(String sql, int n) {
		final CalcContext context = (CalcContext) MvelContextManager
				.getContext();
		sql = replaceSql(sql, context);
		return JdbcSupportDAO.getJdbcTemplate().queryForList(
				JdbcUtil.getPagingSQL(JdbcSupportDAO.getDbType(), sql, 0, n));
	}

	@JesFunction(type = "calc", name = "bankList", usingTypes = { "calc" }, description = "行政机构列表", usage = "bankList()")
	public static List<Map<String,Object>> bankList() {
		// Passes a null relation id through to getSummayListByType.
		return bankList(null);
	}

	/**
	 * Builds single-column rows keyed by the formula's column id: first the current bank, then
	 * each child of that bank's summary relation in the order ReportService returns them. For bank
	 * B with children C1 and C2, the rows are {col:B}, {col:C1}, {col:C2}. A blank bank id returns
	 * an empty list, and a null child list leaves only the bank itself.
	 */
	@JesFunction(type = "calc", name = "bankList", usingTypes = { "calc" }, description = "汇总关系ID列表(汇总关系ID);汇总关系ID为${汇总关系ID}的列表", usage = "bankList(\"${instRelaId}\")")
	public static List<Map<String,Object>> bankList(String relaId) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		String bankId = context.getBankId();
		if (!StringUtil.isBlank(bankId)) {
			String colId = context.getFormula().getColId();
			result.add(new EasyMap().putValue(colId, bankId));
			List<ParentChildSummary> list = (List)TaskContext.getReportService()
					.getSummayListByType(bankId, relaId);
			if (list != null) {
				for (ParentChildSummary psb : list) {
					result.add(new EasyMap().putValue(colId, psb.getChild()));
				}
			}
		}
		return result;
	}

	/**
	 * Lists count dates of the given frequency, starting from January 1 of the year
	 * DateUtil.getYear() reports, not from the context's data date. Entry i is frequence.next(i).
	 * A count of zero or less returns an empty list.
	 */
	@JesFunction(type = "calc", name = "dateList", usingTypes = { "calc" }, description = "日期列表(频度,期数);频度为${频度},期数为${期数}的日期列表", usage = "dateList(\"freq\",i)")
	public static List<Map<String,Object>> dateList(String freq, int count) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
		Frequence frequence = Frequence.getInstance(
				DateUtil.getYear() + "-01-01",
				FrequenceType.getTypeByString(freq));
		String colId = context.getFormula().getColId();
		for (int i = 0; i < count; i++) {
			result.add(new EasyMap().putValue(colId, frequence.next(i)
					.getDataDate()));
		}
		return result;
	}

	@JesFunction(type = "calc", name = "year", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "取数据年", usage = "year()")
	public static int year() {
		// The data date is read positionally as yyyy-MM-dd: characters 0 to 3 are the year here, 5
		// to 6 the month in month(), and 8 to 9 the day in day(). A shorter or differently shaped
		// date string throws instead of returning a value.
		return Integer.parseInt(((CalcContext) MvelContextManager.getContext())
				.getDataDate().substring(0, 4));
	}

	@JesFunction(type = "calc", name = "month", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "取数据月", usage = "month()")
	public static int month() {
		return Integer.parseInt(((CalcContext) MvelContextManager.getContext())
				.getDataDate().substring(5, 7));
	}

	@JesFunction(type = "calc", name = "day", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "取数据日", usage = "day()")
	public static int day() {
		return Integer.parseInt(((CalcContext) MvelContextManager.getContext())
				.getDataDate().substring(8, 10));
	}

	// 取单元格数据开始
	@JesFunction(type = "calc", name = "v", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "本单元格值", usage = "v()")
	public static Object v() {
		// Reads the formula's own cell through the two-argument v. The full lookup then sees
		// matching report, bank and date and uses the in-memory report data.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		return v(context.getFormula().getRowId(), context.getFormula()
				.getColId());
	}

	@JesFunction(type = "calc", name = "v", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "本单元格某期值(数据日期);本单元格数据日期为${数据日期}的值", usage = "v(\"date\")")
	public static Object v(String dataDate) {
		// Same row and column as the formula, but at another data date. This usually sends the
		// lookup to stored report data.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		return v(context.getReportId(), dataDate, context.getFormula()
				.getRowId(), context.getFormula().getColId());
	}

	@JesFunction(type = "calc", name = "v", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "单元格取值(行指标,列指标);行为${行指标},列为${列指标}的值", usage = "v(\"rowId\",\"colId\")")
	public static Object v(String rowId, String colId) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		// This and the next two overloads each take one more argument from the context (report,
		// then data date, then bank) before reaching the five-argument form.
		return v(context.getReportId(), rowId, colId);
	}

	@JesFunction(type = "calc", name = "v", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "单元格取值(报表代码,行指标,列指标);表名:${报表代码},行为${行指标},列为${列指标}的值", usage = "v(\"reportId\",\"rowId\",\"colId\")")
	public static Object v(String reportId, String rowId, String colId) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		return v(reportId, context.getDataDate(), rowId, colId);
	}

	@JesFunction(type = "calc", name = "v", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "单元格取值(报表代码,数据日期,行指标,列指标);表名:${报表代码},数据日期为${数据日期},行为${行指标},列为${列指标}的值", usage = "v(\"reportId\",\"date\",\"rowId\",\"colId\")")
	public static Object v(String reportId, String dataDate, String rowId,
			String colId) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		return v(reportId, dataDate, context.getBankId(), rowId, colId);
	}

	/**
	 * Looks up one cell's calculated value. A request that differs from the context in report,
	 * bank or date reads stored ReportData from ReportService. A request matching the context
	 * reads the in-memory report data, and only cells with no formula or a successful calculation
	 * are returned. Whenever no value is found, the report definition decides the default: zero
	 * for a numeric cell and an empty string otherwise. An undefined cell or report adds a message
	 * to the context's error list and returns null. The lookup is then recorded by recordMsg.
	 */
	@JesFunction(type = "calc", name = "v", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "单元格取值(报表代码,数据日期,机构号,行指标,列指标);报表名称为:${报表代码},数据日期为:${数据日期},机构号为:${机构号},行为${行指标},列为${列指标}的值", usage = "v(\"reportId\",\"date\",\"bankId\",\"rowId\",\"colId\")")
	public static Object v(String reportId, String dataDate, String bankId,
			String rowId, String colId) {
		Object result = null;
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		Formula formula = context.getFormula();
		// Two null banks count as the same bank. Otherwise bankId must be non-null, because equals
		// is called on it.
		if (!reportId.equals(context.getReportId())
				|| ((bankId == null && context.getBankId() == null) ? !true
						: !bankId.equals(context.getBankId()))
				|| !dataDate.equals(context.getDataDate())) {
			// When ReportService has no data for that report, date and bank, result stays null and
			// the definition-based default below applies.
			ReportData reportData = TaskContext.getReportService()
					.getReportDataByContext(reportId, dataDate, bankId);
			if (null != reportData) {
				CellValue value = reportData.get(rowId, colId);
				if (null != value) {
					result = value.getCalcValue();
				}
			}
		} else {
			CellValue value = context.getReportData().get(rowId, colId);
			// A missing cell value is treated like a cell without a formula, so it yields null
			// here and then the default below.
			CalcStatus status = CalcStatus.NOFORMULA;
			if (null != value) {
				status = value.getCalcStatus();
			}
			if (status.equals(CalcStatus.NOFORMULA)
					|| status.equals(CalcStatus.CALCSUCCESS)) {
				if (null != value) {
					result = value.getCalcValue();
				}
			} else {
				// The cell marked is the one being computed by the formula, not the referenced
				// cell. It is set to WAITCALC because its input is not ready yet, and the value
				// returned for now falls through to the zero or empty default below.
				context.getReportData().get(formula.getRowId(),
						formula.getColId()).setCalcStatus(CalcStatus.WAITCALC);
			}
		}
		if (null == result) {
			Report report = TaskContext.getReportService().getReport(reportId,
					dataDate);
			if (null != report) {
				Cell cell = report.getReportDefine().getCell(rowId, colId);
				if (null != cell) {
					// Only isNumeric is checked here, so percentage and thousandth cells default
					// to an empty string. rv gives those cell types zero.
					if (cell.isNumeric()) {
						result = BigDecimal.ZERO;
					} else {
						result = "";
					}
				} else {
					// The error list is created on first use and stored in the context, so every
					// later failure in the same evaluation appends to the same list.
					List<String> errorList = (List<String>) context
							.get(CALC_CONTEXT_ATTR.errorMsg.name());
					if (null == errorList) {
						errorList = new LinkedList<String>();
						context.putValue(CALC_CONTEXT_ATTR.errorMsg.name(),
								errorList);
					}
					// The message names the current report and formula cell as the place of the
					// error, and the referenced row[column] as the undefined cell.
					errorList.add("\n报表：" + context.getReportId() + "\n行号："
							+ formula.getRowId() + "\n列号："
							+ formula.getColId() + "\n错误信息："
							+ formula.getCalcType() + "公式中有单元格(" + rowId
							+ "[" + colId + "])未定义!");
				}
			} else {
				List<String> errorList = (List<String>) context
						.get(CALC_CONTEXT_ATTR.errorMsg.name());
				if (null == errorList) {
					errorList = new LinkedList<String>();
					context.putValue(CALC_CONTEXT_ATTR.errorMsg.name(),
							errorList);
				}
				errorList.add("\n报表：" + context.getReportId() + "\n行号："
						+ formula.getRowId() + "\n列号：" + formula.getColId()
						+ "\n错误信息：" + formula.getCalcType() + "公式中有报表 "
						+ reportId + "未定义!");
			}
		}
		// Recording happens even when result is still null. In that case the same getReport lookup
		// in recordMsg finds either no report or no cell, so result.toString() there is not
		// reached with null.
		recordMsg(reportId, dataDate, bankId, rowId, colId, result, context);
		return result;
	}

	/**
	 * Records a value against the current formula's own report, date, bank and cell.
	 */
	private static void recordMsg(Object result) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		recordMsg(context.getReportId(), context.getDataDate(),
				context.getBankId(), context.getFormula().getRowId(), context
						.getFormula().getColId(), result, context);
	}

	/**
	 * When recording, builds a CalcResult from the row and column definitions of the referenced
	 * report. The value is rendered through a CellValue of the referenced cell, so that cell's own
	 * formatting applies. A synthetic formula text is attached, such as v("R1","C1"), or
	 * v("RPT","R1","C1") when the report differs from the current one. Date and bank are not
	 * written into that text even when they differ. Nothing is recorded when the report is not
	 * defined.
	 */
	@SuppressWarnings("unchecked")
	private static void recordMsg(String reportId, String dataDate,
			String bankId, String rowId, String colId, Object result,
			CalcContext context) {
		if (context.isRecord()) {
			List<CalcResult> resultList = (List<CalcResult>) context
					.get(CALC_CONTEXT_ATTR.calcResult.name());
			Report report = TaskContext.getReportService().getReport(reportId,
					dataDate);
			if (null != report) {
				ReportDefine define = report.getReportDefine();
				Cell cell = define.getCell(rowId, colId);
				Row row = (Row) define.getRows().get(rowId);
				Col col = (Col) define.getCols().get(colId);
				CalcResult calcResult = new CalcResult(reportId, bankId,
						dataDate, row, col);
				if (cell != null) {
					CellValue value = new CellValue(cell);
					// The value is passed through its string form, so a BigDecimal of 1.50 arrives
					// as "1.50" and is parsed by the cell as if it had been read from the
					// database.
					value.setValueFromDb(result.toString());
					String ssId = report.getSsId();
					// The config key is <ssId>.<ssId>_VERIFY_INFO_AUTO_UNIT with default Y. With Y
					// the unit-formatted value is shown; any other value shows the raw value.
					if (StringUtil.isY(JesConfig.getConfigValue(ssId + "."
							+ ssId + "_VERIFY_INFO_AUTO_UNIT", "Y"))) {
						calcResult.setValue(value.getHaveUnitValue());
					} else {
						calcResult.setValue(value.getRawValue());
					}
				} else {
					calcResult.setValue("");
				}
				Formula formula = new Formula();
				StringBuffer formulaStr = new StringBuffer("v(");
				if (!reportId.equals(context.getReportId())) {
					formulaStr.append("\"").append(reportId).append("\",");
				}
				formulaStr.append("\"").append(rowId).append("\",")
						.append("\"").append(colId).append("\"");
				formulaStr.append(")");
				formula.setContent(formulaStr.toString());
				calcResult.setFormula(formula);
				resultList.add(calcResult);
			}
		}
	}

	// 单元格取值结束

	// 取容差开始
	@JesFunction(type = "verify", name = "rc", usingTypes = { "verify",
			"warning" }, description = "本表设置的容差", usage = "rc()")
	public static BigDecimal rc() {
		// The report's tolerance is a Double, and new BigDecimal(double) keeps its exact binary
		// expansion. A tolerance of 0.1 therefore becomes
		// 0.1000000000000000055511151231257827021181583404541015625. A null tolerance returns
		// zero.
		Double td = ((CalcContext) MvelContextManager.getContext()).getReport()
				.getTolerance();
		return null == td ? BigDecimal.ZERO : new BigDecimal(td);
	}

	@JesFunction(type = "verify", name = "nrc", usingTypes = { "verify",
			"warning" }, description = "子系统表内容差", usage = "nrc()")
	public static BigDecimal nrc() {
		// Reads config key <ssId>.<ssId>_INNER_RC with default "0". For subsystem S the key is
		// S.S_INNER_RC. A non-numeric setting makes the BigDecimal constructor throw
		// NumberFormatException.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String ssId = context.getReport().getSsId();
		return new BigDecimal(JesConfig.getConfigValue(ssId + "." + ssId
				+ "_INNER_RC", "0"));
	}

	@JesFunction(type = "verify", name = "wrc", usingTypes = { "verify",
			"warning" }, description = "子系统表间容差", usage = "wrc()")
	public static BigDecimal wrc() {
		// Same pattern as nrc, with the _INTER_RC suffix.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String ssId = context.getReport().getSsId();
		return new BigDecimal(JesConfig.getConfigValue(ssId + "." + ssId
				+ "_INTER_RC", "0"));
	}

	@JesFunction(type = "verify", name = "inner1104rc", usingTypes = {
			"verify", "warning" }, description = "1104表内容差", usage = "inner1104rc()")
	public static BigDecimal inner1104rc() {
		// Reads the same key as nrc, so the two functions return the same value for a given
		// subsystem.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String ssId = context.getReport().getSsId();
		return new BigDecimal(JesConfig.getConfigValue(ssId + "." + ssId
				+ "_INNER_RC", "0"));
	}

	@JesFunction(type = "verify", name = "inter1104rc", usingTypes = {
			"verify", "warning" }, description = "1104表间容差", usage = "inter1104rc()")
	public static BigDecimal inter1104rc() {
		// Reads the same key as wrc, so the two return the same value.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String ssId = context.getReport().getSsId();
		return new BigDecimal(JesConfig.getConfigValue(ssId + "." + ssId
				+ "_INTER_RC", "0"));
	}

	@JesFunction(type = "verify", name = "bfbRc", usingTypes = { "verify",
			"warning" }, description = "百分比容差", usage = "bfbRc()")
	public static BigDecimal bfbRc() {
		// Key <ssId>.<ssId>_BFB_RC, default "0".
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String ssId = context.getReport().getSsId();
		return new BigDecimal(JesConfig.getConfigValue(ssId + "." + ssId
				+ "_BFB_RC", "0"));
	}

	@JesFunction(type = "verify", name = "jrtjRc", usingTypes = { "verify",
			"warning" }, description = "人行大集中容差", usage = "jrtjRc()")
	public static BigDecimal jrtjRc() {
		// Unlike the other tolerances, the key has a single subsystem prefix: <ssId>.JRTJ_BFB_RC.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String ssId = context.getReport().getSsId();
		return new BigDecimal(JesConfig.getConfigValue(ssId + "." + "JRTJ_BFB_RC", "0"));
	}

	// 取容差结束

	@JesFunction(type = "init", name = "replace$", usingTypes = { "init" }, description = "替换&(值);", usage = "replace$(v)")
	public static String replace$(String v) {
		// Substitutes placeholders with raw, unquoted values through replace, unlike the quoted
		// substitution that the SQL functions use.
		return replace(v);
	}

	@JesFunction(type = "verify", name = "eqStr", usingTypes = { "verify",
			"warning" }, description = "校验相等(值1,值2)", usage = "eqStr(v1,v2)")
	public static Boolean eqStr(String str1, String str2) {
		// Exact, case-sensitive string comparison. A null first argument throws, while a null
		// second argument just gives false.
		return str1.equals(str2);
	}

	@JesFunction(type = "verify", name = "eq", usingTypes = { "verify",
			"warning" }, description = "校验相等(值1,值2)", usage = "eq(v1,v2)")
	public static Boolean eq(String str1, String str2) {
		// Same comparison as eqStr, under the name eq, alongside the BigDecimal overloads.
		return str1.equals(str2);
	}

	@JesFunction(type = "verify", name = "eq", usingTypes = { "verify",
			"warning" }, description = "校验相等(当前值,校验值);${当前值}与${校验值}相等", usage = "eq(v(),v())")
	public static Boolean eq(BigDecimal value, BigDecimal checkValue) {
		// Zero tolerance, so the values must be numerically equal. Scale is ignored because the
		// check uses compareTo: 1.0 and 1.00 are equal.
		return eq(value, checkValue, BigDecimal.ZERO);
	}

	@JesFunction(type = "verify", name = "eq", usingTypes = { "verify",
			"warning" }, description = "校验相等(当前值,校验值,容差);${当前值}等于${校验值}(容差:${容差})", usage = "eq(v(),v(),rc())")
	public static Boolean eq(BigDecimal value, BigDecimal checkValue,
			BigDecimal rc) {
		// Returns true when |value - checkValue| <= rc. For 14 against 12, the difference 2 fails
		// with rc 1 and passes with rc 2, because equality counts as within tolerance. When
		// recording, the tolerance is stored as text under the rc attribute and the difference
		// under "xcz".
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		BigDecimal temp = (value.subtract(checkValue)).abs();
		if (context.isRecord()) {
			context.putValue(CALC_CONTEXT_ATTR.rc.name(), rc.toString());
			context.putValue("xcz", temp);
		}
		if (temp.compareTo(rc) == 1) {
			return false;
		}
		return true;
	}

	@JesFunction(type = "IF", name = "IF", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity", "view" }, description = "判断(条件,返回值1,返回值2);如果${条件},返回${返回值1}否则返回${返回值2}", usage = "IF(c,v1,v2)")
	public static Object IF(boolean c, Object o1, Object o2) {
		if (c) {
			return o1;
		} else {
			return o2;
		}
	}

	@JesFunction(type = "IF", name = "IF", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity", "view" }, description = "判断(值一,值二,小于返回值,等于返回值,大于返回值);如果${值一}>${值二},返回${大于返回值}，如相等否则返回${等于返回值},否则返回${小于返回值}", usage = "IF(v1,v2,r1,r2,r3)")
	public static Object IF(BigDecimal o1, BigDecimal o2, Object r1, Object r2,
			Object r3) {
		if (o1 == null)
			o1 = BigDecimal.ZERO;
		if (o2 == null)
			o2 = BigDecimal.ZERO;
		if (o1.compareTo(o2) > 0) {
			return r3;
		} else if (o1.compareTo(o2) == 0) {
			return r2;
		} else {
			return r1;
		}
	}

	@JesFunction(type = "calc", name = "max", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "最大值(...);(${all})中的最大值", usage = "max(v1,v2,...)")
	public static BigDecimal max(BigDecimal... value) {
		// Needs at least one argument, because value[0] is read before the loop. On ties
		// BigDecimal.max returns the later argument, so max(1.0, 1.00) returns 1.00. min behaves
		// the same way.
		BigDecimal result = value[0];
		for (int i = 1; i < value.length; i++) {
			result = value[i].max(result);
		}
		return result;
	}

	@JesFunction(type = "calc", name = "min", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "最小值(...);(${all})中的最小值", usage = "min(v1,v2,...)")
	public static BigDecimal min(BigDecimal... value) {
		BigDecimal result = value[0];
		for (int i = 1; i < value.length; i++) {
			result = value[i].min(result);
		}
		return result;
	}

	@JesFunction(type = "calc", name = "average", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "平均数(...);取(${all})中的平均数", usage = "average(v1,v2,...)")
	public static BigDecimal average(BigDecimal... value) {
		// Divides with 34 significant digits, half-even rounding. For example, average(1,2) is 1.5
		// and average(1,2,2) is 1.666…667 with 34 digits.
		BigDecimal result = value[0];
		for (int i = 1; i < value.length; i++) {
			result = result.add(value[i]);
		}
		result = result.divide(BigDecimal.valueOf(value.length),
				MathContext.DECIMAL128);
		return result;
	}

	@JesFunction(type = "calc", name = "variance", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "方差(...);取(${all})中的方差", usage = "variance(v1,v2,...)")
	public static BigDecimal variance(BigDecimal... value) {
		// Population variance, dividing by n rather than n - 1. For 1, 2, 3 the mean is 2, the
		// squared deviations sum to 2, and the result is 2/3 to 34 digits.
		BigDecimal avg = average(value);
		BigDecimal result = BigDecimal.ZERO;
		for (BigDecimal current : value) {
			result = result.add(current.subtract(avg).pow(2));
		}
		result = result.divide(BigDecimal.valueOf(value.length),
				MathContext.DECIMAL128);
		return result;
	}

	@JesFunction(type = "calc", name = "date", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "日期(类型,期数);类型为${类型},期数为${期数}的日期", usage = "date(\"freq\",i)")
	public static String date(String freq, int i) {
		// Uses the same year base as dateList, but period i - 1, so date(freq, 1) equals the first
		// entry of dateList(freq, n).
		Frequence frequence = Frequence.getInstance(
				DateUtil.getYear() + "-01-01",
				FrequenceType.getTypeByString(freq));
		return frequence.next(i - 1).getDataDate();
	}

	@JesFunction(type = "calc", name = "abs", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "取绝对值(值);${值}的绝对值", usage = "abs(v)")
	public static BigDecimal abs(BigDecimal value) {
		return value.abs();
	}

	@JesFunction(type = "calc", name = "round", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "保留小数位数(值,位数);对${值}保留${位数}小数", usage = "round(v,n)")
	public static BigDecimal round(BigDecimal value, int n) {
		// HALF_UP rounds ties away from zero: 2.345 becomes 2.35 and -2.345 becomes -2.35. A
		// negative n rounds to tens or hundreds: 1234.5 with n = -2 becomes 1.2E+3.
		return value.setScale(n, RoundingMode.HALF_UP);
	}

	@JesFunction(type = "date", name = "sq", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "上期", usage = "sq()")
	public static String sq() {
		return sq(1);
	}

	@JesFunction(type = "date", name = "sq", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "上期(期数);上${期数}期", usage = "sq(n)")
	public static String sq(int qs) {
		// Steps back qs periods of the context's own frequency. sq() is the same with qs = 1.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		Frequence frequence = context.getFrequence();
		return frequence.prev(qs).getDataDate();
	}

	@JesFunction(type = "calc", name = "sq", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "上期(频度);上${频度}期", usage = "sq(\"freq\")")
	public static String sq(String freq) {
		return sq(freq, 1);
	}

	@JesFunction(type = "calc", name = "sq", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "上期(频度,期数);频度为${频度}期数为${期数}的上期", usage = "sq(\"freq\", n)")
	public static String sq(String freq, int qs) {
		// Builds a fresh frequency of the named type at the data date, so sq("freq", n) can step
		// in a different period size from the context's frequency.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		FrequenceType fType = FrequenceType.getTypeByString(freq);
		Frequence frequence = Frequence.getInstance(context.getDataDate(),fType);
		return frequence.prev(qs).getDataDate();
	}

	@JesFunction(type = "date", name = "tq", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "同期", usage = "tq()")
	public static String tq() {
		return tq(1);
	}

	@JesFunction(type = "date", name = "tq", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "同期(年数);${年数}的同期", usage = "tq(n)")
	public static String tq(int ns) {
		// Same-period date ns years earlier, as Frequence computes it for the context frequency.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		Frequence frequence = context.getFrequence();
		return frequence.getLastYearSameDataDate(ns);
	}

	@JesFunction(type = "date", name = "tq", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "同期(日期);日期为${日期}的同期", usage = "tq(\"date\")")
	public static String tq(String dataDate) {
		return tq(dataDate, 1);
	}

	@JesFunction(type = "date", name = "tq", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "同期(日期,期数);日期为${日期},期数为${期数}的同期", usage = "tq(\"date\",n)")
	public static String tq(String dataDate, int ns) {
		// Applies the context's frequency type to the given date instead of to the context's data
		// date.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		Frequence frequence = context.getFrequence();
		return Frequence.getInstance(dataDate, frequence.getType())
				.getLastYearSameDataDate(ns);
	}

	@JesFunction(type = "date", name = "sym", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "上月末", usage = "sym()")
	public static String sym() {
		// The month frequency is built from the context's data date and stepped back one period,
		// whatever the report's own frequency is.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		return Frequence
				.getInstance(context.getDataDate(), FrequenceType.month).prev()
				.getDataDate();
	}

	@JesFunction(type = "date", name = "snm", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "上年末", usage = "snm()")
	public static String snm() {
		// Keeps the year and dash, the first five characters, of the date getOffsetYear10 returns
		// for offset 1, and appends 12-31.
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		return DateUtil.getOffsetYear10(context.getDataDate(), 1).substring(0,
				5)
				+ "12-31";
	}

	@JesFunction(type = "date", name = "snm", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "上年末(年数);上${年数}年末", usage = "snm(n)")
	public static String snm(int ns) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		// Same as snm() with a caller-chosen year offset.
		return DateUtil.getOffsetYear10(context.getDataDate(), ns).substring(0,
				5)
				+ "12-31";
	}

	@JesFunction(type = "date", name = "rhnc", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "人行本期年初", usage = "rhnc()")
	public static String rhnc() {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		// Keeps the data date's year and dash and appends 01-01, the start of the same year.
		return context.getDataDate().substring(0, 5) + "01-01";
	}

	/**
	 * Totals one cell over the children of the bank's summary relation. Children whose calcFlag is
	 * neither Y nor U are skipped. A BigDecimal value is subtracted when the child's operatorFlag
	 * is "-" and added otherwise. Children A (+, 100), B (-, 30) and C (flag N) give 70. Missing
	 * children and non-BigDecimal values add nothing. When recording, one CalcResult per counted
	 * child is added, with the formula text sum().
	 */
	@JesFunction(type = "total", name = "sum", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "单元格汇总(报表ID,行ID,列ID);报表ID为${报表ID},行ID为${行ID},列ID为{列ID}的单元格汇总", usage = "sum(\"其他报表ID\",\"行ID\",\"列ID\")")
	public static BigDecimal sum(String reportId, String rowId, String colId) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String dataDate = context.getDataDate();
		ReportService rs = TaskContext.getReportService();
		// A child list placed in the context under the summarys attribute takes priority over any
		// lookup.
		List<ParentChildSummary> list = (List<ParentChildSummary>) context
				.get(CALC_CONTEXT_ATTR.summarys.name());
		if (null == list) {
			// The summary id is cached in the task context. The first sum call of a task resolves
			// it from the bank and report, and later calls in that task reuse it whatever reportId
			// they pass.
			String summayId = (String) context.getTaskContext().get(
					CALC_CONTEXT_ATTR.summaryId.name());
			if (null == summayId) {
				summayId = rs.getSummayIdByBankAndReport(context.getBankId(),
						reportId);
				context.getTaskContext().put(CALC_CONTEXT_ATTR.summaryId.name(),
						summayId);
			}
			list = (List)rs.getSummayListByType(context.getBankId(), summayId);
		}
		BigDecimal result = BigDecimal.ZERO;
		if (null != list && 0 < list.size()) {
			for (ParentChildSummary summary : list) {
				if (!"Y".equals(summary.getCalcFlag())
						&& !"U".equals(summary
								.getCalcFlag())) {
					continue;
				}
				Object temp = null;
				String bankId = (String) summary.getChild();
				ReportData childData = rs.getReportDataByContext(reportId,
						dataDate, bankId);
				CellValue value = null == childData ? null : childData.get(
						rowId, colId);
				if (null != value) {
					temp = value.getCalcValue();
					// instanceof is false for null, so a null value or a value of another type
					// adds nothing.
					if (null != temp && temp instanceof BigDecimal) {
						if ("-".equals(summary.getOperatorFlag())) {
							result = result.subtract((BigDecimal) temp);
						} else {
							result = result.add((BigDecimal) temp);
						}
					}
				} else {
					// A missing child cell is recorded as zero. A present value of another type is
					// recorded with its own string form.
					temp = BigDecimal.ZERO;
				}
				if (context.isRecord()) {
					List<CalcResult> resultList = (List<CalcResult>) context
							.get(CALC_CONTEXT_ATTR.calcResult.name());
					Report report = TaskContext.getReportService().getReport(
							reportId, dataDate);
					if (null != report) {
						ReportDefine define = report.getReportDefine();
						Row row = (Row) define.getRows().get(rowId);
						Col col = (Col) define.getCols().get(colId);
						Cell cell = define.getCell(rowId, colId);
						CalcResult calcResult = new CalcResult(reportId, bankId,
								dataDate, row, col);
						if (cell != null) {
							CellValue value2 = new CellValue(cell);
							// The unit-formatted value goes to value and the raw value to
							// realValue. A cell missing from the definition records "0" for both.
							value2.setValueFromDb(temp.toString());
							calcResult.setValue(value2.getHaveUnitValue());
							calcResult.setRealValue(value2.getRawValue());
						} else {
							calcResult.setValue("0");
							calcResult.setRealValue("0");
						}
						Formula formula = new Formula();
						StringBuffer formulaStr = new StringBuffer("sum()");
						formula.setContent(formulaStr.toString());
						calcResult.setFormula(formula);
						resultList.add(calcResult);
					}
				}
			}
		}
		return result;
	}

	@JesFunction(type = "total", name = "sum", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "同行列汇总(报表ID);对${报表ID}同行列汇总", usage = "sum(\"其他报表ID\")")
	public static BigDecimal sum(String reportId) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		Formula formula = context.getFormula();
		// Uses the formula's own row and column in the given report.
		return sum(reportId, formula.getRowId(), formula.getColId());
	}

	@JesFunction(type = "total", name = "sum", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "汇总", usage = "sum()")
	public static BigDecimal sum() {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		// Totals the formula's own cell in the current report.
		return sum(context.getReportId());
	}

	@JesFunction(type = "calc", name = "km", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目余额(科目号);科目号为:${科目号}的科目余额", usage = "km(\"id\")")
	public static Object km(String kmhm) {
		// km and its overloads fill data date, then bank, then the default currency from config
		// (JES_DEFAULT_CURRENCY_NO, default RMB), and finally read column KMYE through kmv. kmj,
		// kmd, kmjf, kmdf, kmjc and kmdc follow the same chain with their own column names.
		return km(kmhm, ((CalcContext) MvelContextManager.getContext())
				.getDataDate());
	}

	@JesFunction(type = "calc", name = "km", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目余额(科目号,数据日期);科目号${科目号},数据日期为${数据日期}的科目余额", usage = "km(\"id\",\"date\")")
	public static Object km(String kmhm, String dataDate) {
		return km(kmhm, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId());
	}

	@JesFunction(type = "calc", name = "km", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目余额(科目号,数据日期,机构);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构}的科目余额", usage = "km(\"id\",\"date\",\"bankId\")")
	public static Object km(String kmhm, String dataDate, String bankId) {
		return km(kmhm, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"));
	}

	@JesFunction(type = "calc", name = "km", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目余额(科目号,数据日期,机构,币种);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},币种为:${币种}的科目余额", usage = "km(\"id\",\"date\",\"bankId\",\"currency\")")
	public static Object km(String kmhm, String dataDate, String bankId,
			String currency) {
		// The column name is passed to kmv exactly as written, and kmv does not change its case.
		return kmv(kmhm, dataDate, bankId, currency, "KMYE");
	}

	/**
	 * 借方余额
	 * */
	@JesFunction(type = "calc", name = "kmj", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方余额(科目号);科目号为:${科目号}的科目借方余额", usage = "kmj(\"id\")")
	public static Object kmj(String kmhm) {
		return kmj(kmhm, ((CalcContext) MvelContextManager.getContext())
				.getDataDate());
	}

	@JesFunction(type = "calc", name = "kmj", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方余额(科目号,数据日期);科目号为:${科目号},数据日期为:${数据日期}的科目借方余额", usage = "km(\"id\",\"date\")")
	public static Object kmj(String kmhm, String dataDate) {
		return kmj(kmhm, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId());
	}

	@JesFunction(type = "calc", name = "kmj", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方余额(科目号,数据日期,机构);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构}的科目借方余额", usage = "kmj(\"id\",\"date\",\"bankId\")")
	public static Object kmj(String kmhm, String dataDate, String bankId) {
		return kmj(kmhm, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"));
	}

	@JesFunction(type = "calc", name = "kmj", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方余额(科目号,数据日期,机构,币种);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},币种为:${币种}的科目借方余额", usage = "kmj(\"id\",\"date\",\"bankId\",\"currency\")")
	public static Object kmj(String kmhm, String dataDate, String bankId,
			String currency) {
		// Same chain as km, reading column JFYE.
		return kmv(kmhm, dataDate, bankId, currency, "JFYE");
	}

	/**
	 * 贷方余额
	 * */
	@JesFunction(type = "calc", name = "kmd", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方余额(科目号);科目号为:${科目号}的科目贷方余额", usage = "kmd(\"id\")")
	public static Object kmd(String kmhm) {
		return kmd(kmhm, ((CalcContext) MvelContextManager.getContext())
				.getDataDate());
	}

	@JesFunction(type = "calc", name = "kmd", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方余额(科目号,数据日期);科目号为:${科目号},数据日期为:${数据日期}的科目贷方余额", usage = "kmd(\"id\",\"date\")")
	public static Object kmd(String kmhm, String dataDate) {
		return kmd(kmhm, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId());
	}

	@JesFunction(type = "calc", name = "kmd", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方余额(科目号,数据日期,机构);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构}的科目贷方余额", usage = "kmd(\"id\",\"date\",\"bankId\")")
	public static Object kmd(String kmhm, String dataDate, String bankId) {
		return kmd(kmhm, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"));
	}

	@JesFunction(type = "calc", name = "kmd", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方余额(科目号,数据日期,机构,币种);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},币种为:${币种}的科目贷方余额", usage = "kmd(\"id\",\"date\",\"bankId\",\"currency\")")
	public static Object kmd(String kmhm, String dataDate, String bankId,
			String currency) {
		// Reads column DFYE.
		return kmv(kmhm, dataDate, bankId, currency, "DFYE");
	}
	
	/**
	 * 借方发生额：本期发生额
	 * */
	@JesFunction(type = "calc", name = "kmjf", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方发生额(科目号);科目号为:${科目号}的科目借方发生额", usage = "kmjf(\"id\")")
	public static Object kmjf(String kmhm) {
		return kmjf(kmhm, ((CalcContext) MvelContextManager.getContext())
				.getDataDate());
	}

	@JesFunction(type = "calc", name = "kmjf", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方发生额(科目号,数据日期);科目号为:${科目号},数据日期为:${数据日期}的科目借方发生额", usage = "kmjf(\"id\",\"date\")")
	public static Object kmjf(String kmhm, String dataDate) {
		return kmjf(kmhm, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId());
	}

	@JesFunction(type = "calc", name = "kmjf", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方发生额(科目号,数据日期,机构);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构}的科目借方发生额", usage = "kmjf(\"id\",\"date\",\"bankId\")")
	public static Object kmjf(String kmhm, String dataDate, String bankId) {
		return kmjf(kmhm, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"));
	}

	@JesFunction(type = "calc", name = "kmjf", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方发生额(科目号,数据日期,机构,币种);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},币种为:${币种}的科目借方发生额", usage = "kmd(\"id\",\"date\",\"bankId\",\"currency\")")
	public static Object kmjf(String kmhm, String dataDate, String bankId,
			String currency) {
		// Reads column JFFSE.
		return kmv(kmhm, dataDate, bankId, currency, "JFFSE");
	}
	
	/**
	 * 贷方发生额：本期发生额
	 * */
	@JesFunction(type = "calc", name = "kmdf", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方发生额(科目号);科目号为:${科目号}的科目贷方发生额", usage = "kmdf(\"id\")")
	public static Object kmdf(String kmhm) {
		return kmdf(kmhm, ((CalcContext) MvelContextManager.getContext())
				.getDataDate());
	}

	@JesFunction(type = "calc", name = "kmdf", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方发生额(科目号,数据日期);科目号为:${科目号},数据日期为:${数据日期}的科目贷方发生额", usage = "kmdf(\"id\",\"date\")")
	public static Object kmdf(String kmhm, String dataDate) {
		return kmdf(kmhm, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId());
	}

	@JesFunction(type = "calc", name = "kmdf", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方发生额(科目号,数据日期,机构);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构}的科目贷方发生额", usage = "kmdf(\"id\",\"date\",\"bankId\")")
	public static Object kmdf(String kmhm, String dataDate, String bankId) {
		return kmdf(kmhm, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"));
	}

	@JesFunction(type = "calc", name = "kmdf", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方发生额(科目号,数据日期,机构,币种);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},币种为:${币种}的科目贷方发生额", usage = "kmdf(\"id\",\"date\",\"bankId\",\"currency\")")
	public static Object kmdf(String kmhm, String dataDate, String bankId,
			String currency) {
		// Reads column DFFSE.
		return kmv(kmhm, dataDate, bankId, currency, "DFFSE");
	}
	
	/**
	 * 轧差
	 * */
	@JesFunction(type = "calc", name = "kmjc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方轧差(科目号);科目号为:${科目号}的科目借方轧差", usage = "kmjc(\"id\")")
	public static Object kmjc(String kmhm) {
		return kmjc(kmhm, ((CalcContext) MvelContextManager.getContext())
				.getDataDate());
	}

	@JesFunction(type = "calc", name = "kmjc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方轧差(科目号,数据日期);科目号为:${科目号},数据日期为:${数据日期}的科目借方轧差", usage = "kmjc(\"id\",\"date\")")
	public static Object kmjc(String kmhm, String dataDate) {
		return kmjc(kmhm, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId());
	}

	@JesFunction(type = "calc", name = "kmjc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方轧差(科目号,数据日期,机构);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构}的科目借方轧差", usage = "kmjc(\"id\",\"date\",\"bankId\")")
	public static Object kmjc(String kmhm, String dataDate, String bankId) {
		return kmjc(kmhm, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"));
	}

	@JesFunction(type = "calc", name = "kmjc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目借方轧差(科目号,数据日期,机构,币种);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},币种为:${币种}的科目借方轧差", usage = "kmjc(\"id\",\"date\",\"bankId\",\"currency\")")
	public static Object kmjc(String kmhm, String dataDate, String bankId,
			String currency) {
		// Reads column JC.
		return kmv(kmhm, dataDate, bankId, currency, "JC");
	}

	/**
	 * 贷方轧差
	 * */
	@JesFunction(type = "calc", name = "kmdc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方轧差(科目号);科目号为:${科目号}的科目贷方轧差", usage = "kmdc(\"id\")")
	public static Object kmdc(String kmhm) {
		return kmdc(kmhm, ((CalcContext) MvelContextManager.getContext())
				.getDataDate());
	}

	@JesFunction(type = "calc", name = "kmdc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方轧差(科目号,数据日期);科目号为:${科目号},数据日期为:${数据日期}的科目贷方轧差", usage = "kmdc(\"id\",\"date\")")
	public static Object kmdc(String kmhm, String dataDate) {
		return kmdc(kmhm, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId());
	}

	@JesFunction(type = "calc", name = "kmdc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方轧差(科目号,数据日期,机构);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构}的科目贷方轧差", usage = "kmdc(\"id\",\"date\",\"bankId\")")
	public static Object kmdc(String kmhm, String dataDate, String bankId) {
		return kmdc(kmhm, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"));
	}

	@JesFunction(type = "calc", name = "kmdc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目贷方轧差(科目号,数据日期,机构,币种);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},币种为:${币种}的科目贷方轧差", usage = "kmdc(\"id\",\"date\",\"bankId\",\"currency\")")
	public static Object kmdc(String kmhm, String dataDate, String bankId,
			String currency) {
		// Reads column DC.
		return kmv(kmhm, dataDate, bankId, currency, "DC");
	}

	@JesFunction(type = "calc", name = "kmv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目值(科目号,数据列);科目号为:${科目号},数据列为:${数据列}的科目值", usage = "kmv(\"id\",\"column\")")
	public static Object kmv(String kmhm, String column) {
		// Lets a formula choose the column directly. The remaining overloads fill date, bank and
		// currency from the context or config, like km.
		return kmv(kmhm, ((CalcContext) MvelContextManager.getContext())
				.getDataDate(), column);
	}

	@JesFunction(type = "calc", name = "kmv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目值(科目号,数据日期,数据列);科目号为:${科目号},数据日期为:${数据日期},数据列为:${数据列}的科目值", usage = "kmv(\"id\",\"date\",\"column\")")
	public static Object kmv(String kmhm, String dataDate, String column) {
		return kmv(kmhm, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId(),
				column);
	}

	@JesFunction(type = "calc", name = "kmv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目值(科目号,数据日期,机构,数据列);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},数据列为:${数据列}的科目值", usage = "kmv(\"id\",\"date\",\"bankId\",\"column\")")
	public static Object kmv(String kmhm, String dataDate, String bankId,
			String column) {
		return kmv(kmhm, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"),
				column);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@JesFunction(type = "calc", name = "kmv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "科目值(科目号,数据日期,机构,币种,数据列);科目号为:${科目号},数据日期为:${数据日期},机构为:${机构},币种为:${币种},数据列为:${数据列}的科目值", usage = "kmv(\"id\",\"date\",\"bankId\",\"currency\",\"column\")")
	public static Object kmv(String kmhm, String dataDate, String bankId,
			String currency, String column) {
		// Evaluates a signed sum of subject numbers against one column of the subject data for a
		// date, bank and currency. The data is a map from subject number to a column map. Each
		// term from getCalcItems is looked up without its sign and then added or subtracted. For
		// "A+B-C" with values 100, 50 and 30 the result is 120. Missing subjects or columns
		// contribute nothing, and an all-missing expression returns zero.
		BigDecimal result = BigDecimal.ZERO;
		Map<String, Map> map = (Map)TaskContext.getReportService()
				.getKmDataByContext(dataDate, bankId, currency);
		List<String> items = getCalcItems(kmhm);
		for (String type : items) {
			// substring(1) strips the sign character that getCalcItems puts in front of every
			// term.
			Map itemMap = map
					.get(type.substring(1, type.length()));
			if (null != itemMap) {
				Object temp = itemMap.get(column);
				if (null != temp) {
					// The '+' and '-' branches cover every term getCalcItems produces, because
					// each term starts with one of the two.
					char flag = type.charAt(0);
					if ('+' == flag) {
						result = result.add((BigDecimal) temp);
					} else if ('-' == flag) {
						result = result.subtract((BigDecimal) temp);
					}
				}
			}
		}
		return result;
	}

	@JesFunction(type = "calc", name = "zb", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "指标值(指标号);指标${指标号}的值", usage = "zb(\"id\")")
	public static Object zb(String zbh) {
		return zb(zbh, ((CalcContext) MvelContextManager.getContext())
				.getDataDate());
	}

	@JesFunction(type = "calc", name = "zb", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "指标值(指标号,数据日期);指标${指标号}${数据日期}的值", usage = "zb(\"id\",\"date\")")
	public static Object zb(String zbh, String dataDate) {
		return zb(zbh, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId());
	}

	@JesFunction(type = "calc", name = "zb", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "指标值(指标号,数据日期,机构);指标${指标号}${数据日期},机构为:${机构}的值", usage = "zb(\"id\",\"date\",\"bankId\")")
	public static Object zb(String zbh, String dataDate, String bankId) {
		return zb(zbh, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"));
	}

	@JesFunction(type = "calc", name = "zb", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "指标值(指标号,数据日期,机构,币种);指标号为:${指标号},数据日期为:${数据日期},机构为:${机构},币种为:${币种}的指标值", usage = "zb(\"id\",\"date\",\"bankId\",\"currency\")")
	public static Object zb(String zbh, String dataDate, String bankId,
			String currency) {
		return zbv(zbh, dataDate, bankId, currency, "V0");
	}

	@JesFunction(type = "calc", name = "zbv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "指标值(指标号,数据列);指标号为:${指标号},数据列为:${数据列}的指标值", usage = "zbv(\"id\",\"column\")")
	public static Object zbv(String zbh, String column) {
		// The zbv overloads fill data date, bank and currency like kmv.
		return zbv(zbh, ((CalcContext) MvelContextManager.getContext())
				.getDataDate(), column);
	}

	@JesFunction(type = "calc", name = "zbv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "指标值(指标号,数据日期,数据列);指标号为:${指标号},数据日期为:${数据日期},数据列为:${数据列}的指标值", usage = "zbv(\"id\",\"date\",\"column\")")
	public static Object zbv(String zbh, String dataDate, String column) {
		return zbv(zbh, dataDate,
				((CalcContext) MvelContextManager.getContext()).getBankId(),
				column);
	}

	@JesFunction(type = "calc", name = "zbv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "指标值(指标号,数据日期,机构,数据列);指标号为:${指标号},数据日期为:${数据日期},机构为:${机构},数据列为:${数据列}的指标值", usage = "zbv(\"id\",\"date\",\"bankId\",\"column\")")
	public static Object zbv(String zbh, String dataDate, String bankId,
			String column) {
		return zbv(zbh, dataDate, bankId,
				JesConfig.getConfigValue("JES_DEFAULT_CURRENCY_NO", "RMB"),
				column);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@JesFunction(type = "calc", name = "zbv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "指定指标值(指标号,数据日期,机构,币种,数据列);指标号为:${指标号},数据日期为:${数据日期},机构为:${机构},币种为:${币种},数据列为:${数据列}的指标值", usage = "zbv(\"id\",\"date\",\"bankId\",\"currency\",\"column\")")
	public static Object zbv(String zbh, String dataDate, String bankId,
			String currency, String column) {
		// Works like kmv, but first upper-cases the column, so "v0" reads V0. The table name and
		// data are fetched for the whole zbh string, and each signed term is then looked up in the
		// returned map.
		BigDecimal result = BigDecimal.ZERO;
		column = column.toUpperCase();
		String tableName = TaskContext.getReportService().getTableNameByIndexCode(zbh);
		Map<String, Map> map = (Map)TaskContext.getReportService()
				.getZbDataByContext(tableName, dataDate, bankId,zbh);
		List<String> items = getCalcItems(zbh);

		for (String type : items) {
			Map itemMap = map
					.get(type.substring(1, type.length()));
			if (null != itemMap) {
				Object temp = itemMap.get(column);
				if (null != temp) {
					char flag = type.charAt(0);
					if ('+' == flag) {
						result = result.add((BigDecimal) temp);
					} else if ('-' == flag) {
						result = result.subtract((BigDecimal) temp);
					}
				}
			}
		}
		return result;
	}

	// 将 "A+B-C" 拆分为带符号的项: "+A", "+B", "-C"
	private static List<String> getCalcItems(String kmhm) {
		List<String> items = new LinkedList<String>();
		StringBuffer type = new StringBuffer();
		type.append('+');
		// Spaces are kept as part of the terms: "A + B" yields "+A " and "+ B". An expression that
		// starts with a sign yields a bare "+" first: "-A" gives "+" and "-A", and the empty term
		// then finds no subject.
		for (int i = 0; i < kmhm.length(); i++) {
			char temp = kmhm.charAt(i);
			if (temp == '+' || temp == '-') {
				items.add(type.toString());
				type.delete(0, type.length());
			}
			type.append(temp);
		}
		items.add(type.toString());
		return items;
	}

	@JesFunction(type = "calc", name = "btq", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "比同期", usage = "btq()")
	public static BigDecimal btq() {
		// Relative change against the same period ns = 1 year earlier.
		return bxx(tq());
	}

	@JesFunction(type = "calc", name = "bsq", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "比上期", usage = "bsq()")
	public static BigDecimal bsq() {
		// Relative change against the previous period.
		return bxx(sq());
	}

	@JesFunction(type = "calc", name = "bnc", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "比年初", usage = "bnc()")
	public static BigDecimal bnc() {
		// Relative change against the year-end date from snm().
		return bxx(snm());
	}

	public static BigDecimal bxx(String date) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		// The current value comes from the in-memory report data. The comparison value uses
		// another date, so it is normally read from stored report data. Both lookups are recorded
		// when recording is on.
		BigDecimal c = (BigDecimal) v();
		BigDecimal x = (BigDecimal) v(context.getReportId(), date, context
				.getFormula().getRowId(), context.getFormula().getColId());
		// A zero base returns zero instead of dividing. The quotient keeps 34 significant digits:
		// 150 against 100 gives 0.5, and 1.5 against 1.2 gives 0.25.
		// Both v() results are cast to BigDecimal, so the current cell must be numeric.
		if (0 == x.doubleValue()) {
			return x;
		} else {
			return c.subtract(x).divide(x, MathContext.DECIMAL128).abs();
		}
	}

	@JesFunction(type = "calc", name = "ctq", usingTypes = { "abnormity" }, description = "同期差值", usage = "ctq()")
	public static BigDecimal ctq() {
		return cxx(tq());
	}

	@JesFunction(type = "calc", name = "csq", usingTypes = { "abnormity" }, description = "上期差值", usage = "csq()")
	public static BigDecimal csq() {
		return cxx(sq());
	}

	@JesFunction(type = "calc", name = "cnc", usingTypes = { "abnormity" }, description = "年初差值", usage = "cnc()")
	public static BigDecimal cnc() {
		return cxx(snm());
	}

	/**
	 * Absolute difference between the current cell and the same cell at another date. For example,
	 * 150 against 100 gives 50.
	 */
	public static BigDecimal cxx(String date) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		BigDecimal c = (BigDecimal) v();
		BigDecimal x = (BigDecimal) v(context.getReportId(), date, context
				.getFormula().getRowId(), context.getFormula().getColId());
		return c.subtract(x).abs();
	}

	@JesFunction(type = "abnormity", name = "ydtq", usingTypes = { "abnormity" }, description = "同期异动(阈值);阈值为:${阈值}的同期异动", usage = "ydtq(yz)")
	public static Object ydtq(BigDecimal yz) {
		// These threshold overloads rate the ratio or difference with the BigDecimal thresholds of
		// level. The string overloads below use interval strings instead.
		return level(btq(), yz);
	}

	@JesFunction(type = "abnormity", name = "ydsq", usingTypes = { "abnormity" }, description = "上期异动(阈值);阈值为:${阈值}的上期异动", usage = "ydsq(yz)")
	public static Object ydsq(BigDecimal yz) {
		return level(bsq(), yz);
	}

	@JesFunction(type = "abnormity", name = "ydnc", usingTypes = { "abnormity" }, description = "年初异动(阈值);阈值为:${阈值}的年初异动", usage = "ydnc(yz)")
	public static Object ydnc(BigDecimal yz) {
		return level(bnc(), yz);
	}

	@JesFunction(type = "abnormity", name = "cydtq", usingTypes = { "abnormity" }, description = "同期差值异动(阈值);阈值为:${阈值}的同期差值异动", usage = "cydtq(yz)")
	public static Object cydtq(BigDecimal yz) {
		return level(ctq(), yz);
	}

	@JesFunction(type = "abnormity", name = "cydsq", usingTypes = { "abnormity" }, description = "上期差值异动(阈值);阈值为:${阈值}的上期差值异动", usage = "cydsq(yz)")
	public static Object cydsq(BigDecimal yz) {
		return level(csq(), yz);
	}

	@JesFunction(type = "abnormity", name = "cydnc", usingTypes = { "abnormity" }, description = "年初差值异动(阈值);阈值为:${阈值}的年初差值异动", usage = "cydnc(yz)")
	public static Object cydnc(BigDecimal yz) {
		return level(cnc(), yz);
	}

	@JesFunction(type = "abnormity", name = "ydtq", usingTypes = { "abnormity" }, description = "同期异动(\"[阈值1,阈值2]\");${\"[阈值1,阈值2]\"}的同期异动", usage = "ydtq(\"\")")
	public static Object ydtq(String yz) {
		return level(btq(), yz);
	}

	@JesFunction(type = "abnormity", name = "ydsq", usingTypes = { "abnormity" }, description = "上期异动(\"(阈值1,阈值2]\");${\"[阈值1,阈值2]\"}的上期异动", usage = "ydsq(\"\")")
	public static Object ydsq(String yz) {
		return level(bsq(), yz);
	}

	@JesFunction(type = "abnormity", name = "ydnc", usingTypes = { "abnormity" }, description = "年初异动(\"[阈值1,阈值2]\");${\"[阈值1,阈值2]\"}的年初异动", usage = "ydnc(\"\")")
	public static Object ydnc(String yz) {
		return level(bnc(), yz);
	}

	@JesFunction(type = "abnormity", name = "cydtq", usingTypes = { "abnormity" }, description = "同期差值异动(\"[阈值1,阈值2]\");${\"[阈值1,阈值2]\"}的同期差值异动", usage = "cydtq(\"\")")
	public static Object cydtq(String yz) {
		return level(ctq(), yz);
	}

	@JesFunction(type = "abnormity", name = "cydsq", usingTypes = { "abnormity" }, description = "上期差值异动(\"[阈值1,阈值2]\");${\"[阈值1,阈值2]\"}的上期差值异动", usage = "cydsq(\"\")")
	public static Object cydsq(String yz) {
		return level(csq(), yz);
	}

	@JesFunction(type = "abnormity", name = "cydnc", usingTypes = { "abnormity" }, description = "年初差值异动(\"[阈值1,阈值2]\");${\"[阈值1,阈值2]\"}的年初差值异动", usage = "cydnc(\"\")")
	public static Object cydnc(String yz) {
		return level(cnc(), yz);
	}

	@JesFunction(type = "abnormity", name = "level", usingTypes = { "abnormity" }, description = "评级(评级值,(...));评级(${all})", usage = "level(o,yz1,yz2...,zyn)")
	public static Object level(BigDecimal o, BigDecimal... yz) {
		if (0 == o.compareTo(BigDecimal.ZERO)) {
			return 0;
		}
		int maxLevel = yz.length - 1;
		// The intervals are built as [0, yz1], [yz1, yz2], and so on. A negative o matches none of
		// them and gets yz.length.
		BigDecimal[] section = new BigDecimal[yz.length + 1];
		section[0] = BigDecimal.ZERO;
		System.arraycopy(yz, 0, section, 1, yz.length);
		for (int i = 0; i < section.length - 1; i++) {
			BigDecimal start = section[i];
			BigDecimal end = section[i + 1];
			if (0 >= start.compareTo(o) && 0 <= end.compareTo(o)) {
				return i;
			} else if (i == maxLevel) {
				return i + 1;
			}
		}
		return 0;
	}

	@JesFunction(type = "abnormity", name = "level", usingTypes = { "abnormity" }, description = "评级(评级值,(...));评级(${all})", usage = "level(o,\"[0,100]\",\"(100,200]\"...,\"(900,1000]\")")
	public static Object level(BigDecimal o, String... yz) {
		int maxLevel = yz.length - 1;
		for (int i = 0; i < yz.length; i++) {
			String item = yz[i];
			String begin = item.substring(0, 1);
			String end = item.substring(item.length() - 1, item.length());
			String[] temp = item.substring(1, item.length() - 1).split(",");
			BigDecimal start = new BigDecimal(temp[0]);
			BigDecimal finish = new BigDecimal(temp[1]);
			if ("[".equals(begin) && "]".equals(end)) {
				if (0 >= start.compareTo(o) && 0 <= finish.compareTo(o)) {
					return i;
				} else if (i == maxLevel) {
					// This fallback sits inside each bracket branch. If the last string has
					// unrecognized brackets it is never reached, and the method returns 0.
					return i + 1;
				}
			} else if ("[".equals(begin) && ")".equals(end)) {
				if (0 >= start.compareTo(o) && 0 < finish.compareTo(o)) {
					return i;
				} else if (i == maxLevel) {
					return i + 1;
				}
			} else if ("(".equals(begin) && ")".equals(end)) {
				if (0 > start.compareTo(o) && 0 < finish.compareTo(o)) {
					return i;
				} else if (i == maxLevel) {
					return i + 1;
				}
			} else if ("(".equals(begin) && "]".equals(end)) {
				if (0 > start.compareTo(o) && 0 <= finish.compareTo(o)) {
					return i;
				} else if (i == maxLevel) {
					return i + 1;
				}
			}
		}
		return 0;
	}

	@JesFunction(type = "calc", name = "minRowNum", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "最小行(行号);${行号}最小行", usage = "minRowNum(\"rowId\")")
	public static int minRowNum(String rowId) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		ReportData reportData = context.getReportData();
		// Returns ReportData.getStart for the row id. rowSum uses this value and getEnd as the
		// inclusive range of physical row numbers.
		return reportData.getStart(rowId);
	}

	@JesFunction(type = "calc", name = "maxRowNum", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "最大行(行号);${行号}最大行", usage = "maxRowNum(\"rowId\")")
	public static int maxRowNum(String rowId) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		ReportData reportData = context.getReportData();
		return reportData.getEnd(rowId);
	}

	@JesFunction(type = "calc", name = "rowSum", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "行合计(行号,列号);行号为;${行号},列号为:${列号}的行合计", usage = "rowSum(\"rowId\",\"colId\")")
	public static BigDecimal rowSum(String rowId, String colId) {
		BigDecimal result = BigDecimal.ZERO;
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		Report report = context.getReport();
		int colRealColNum = report.getReportDefine().getCol(colId)
				.getRealColNum();
		ReportData reportData = context.getReportData();
		int start = reportData.getStart(rowId);
		int end = reportData.getEnd(rowId);
		Object temp;
		for (int i = start; i > 0 && i <= end; i++) {
			temp = rv(i, colRealColNum);
			if (temp instanceof Number) {
				// Any Number is cast to BigDecimal here, so the report data must store numeric
				// cell values as BigDecimal.
				result = result.add((BigDecimal) temp);
			}
		}
		return result;
	}

	@JesFunction(type = "calc", name = "rv", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "变长表单元格值(行,列);变长表中单元格为${行}行${列}列的值", usage = "rv(\"rowNum\",\"colNum\")")
	public static Object rv(int rowNum, int colNum) {
		Object result = "";
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		ReportDefine report = context.getReport().getReportDefine();
		Cell cell = context.getCell();
		CellValue cellValue = context.getReportData().get(rowNum, colNum);
		CalcStatus status = CalcStatus.NOFORMULA;
		if (null == cellValue) {
			if (cell.isNumeric() || cell.isPercentage() || cell.isThousandth()) {
				result = BigDecimal.ZERO;
			}
		} else {
			status = cellValue.getCalcStatus();
		}
		if (status.equals(CalcStatus.NOFORMULA)
				|| status.equals(CalcStatus.CALCSUCCESS)) {
			if (null != cellValue) {
				result = cellValue.getCalcValue();
			}
		} else {
			context.getReportData()
					.get(context.getFormula().getRowId(),
							context.getFormula().getColId())
					.setCalcStatus(CalcStatus.WAITCALC);
		}
		if (context.isRecord()) {
			@SuppressWarnings("unchecked")
			List<CalcResult> resultList = (List<CalcResult>) context
					.get(CALC_CONTEXT_ATTR.calcResult.name());
			Row row = (Row) report.getRows().get(cell.getRowId());
			Col col = (Col) report.getCols().get(cell.getColId());
			CalcResult calcResult = new CalcResult(context.getReportId(),
					context.getBankId(), context.getDataDate(), row, col,
					rowNum);
			if (null == cellValue) {
				cellValue = new CellValue(cell);
			}
			calcResult.setValue(cellValue.getHaveUnitValue());
			resultList.add(calcResult);
		}
		return result;
	}

	@JesFunction(type = "znxs", name = "znxs", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "折年系数()", usage = "znxs()")
	public static BigDecimal znxs() {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		return znxs(context.getDataDate());
	}

	@JesFunction(type = "znxs", name = "znxs", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "折年系数(日期);${日期}的折年系数", usage = "znxs(\"date\")")
	public static BigDecimal znxs(String dateDate) {
		// Takes the month field of a yyyy-MM-dd date and returns 12 / month with 2 decimals,
		// HALF_UP: month 6 gives 2.00, month 7 gives 1.71 and month 9 gives 1.33.
		String[] items = dateDate.split("-");
		BigDecimal temp = new BigDecimal(items[1]);
		BigDecimal result = BigDecimal.valueOf(12).divide(temp, 2,
				RoundingMode.HALF_UP);
		return result;
	}

	@JesFunction(type = "calc", name = "convert", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "转换单位与精度(值,单位,精度);将${值}的单位转换为10^${单位},保留${精度}位小数", usage = "convert(v,unit,precision)")
	public static BigDecimal convert(BigDecimal v, int unit, int precision) {
		// Divides by 10^unit and then rounds to precision places, HALF_UP: convert(123456, 4, 2)
		// gives 12.35. A negative unit multiplies instead, so unit -2 divides by 0.01.
		BigDecimal result = v.divide(BigDecimal.valueOf(Math.pow(10, unit)),
				MathContext.DECIMAL128);
		result = result.setScale(precision, RoundingMode.HALF_UP);
		return result;
	}

	@JesFunction(type = "calc", name = "bl0", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "比率0(v1,v2); ${v1}和${v2}的差比(如果第二个参数等于0则返回0)", usage = "bl0(\"v1\",\"v2\")")
	public static BigDecimal bl0(BigDecimal value, BigDecimal value1) {
		// A zero base returns zero. A null base is not treated as zero, and the division then
		// throws.
		if (isZero(value1)) {
			return BigDecimal.ZERO;
		}
		// Rounds away from zero to 2 places before taking the absolute value. 150 against 100
		// gives 0.50, and 101 against 300 gives -0.6633, which becomes -0.67 and then 0.67.
		return value.subtract(value1).divide(value1, 2, RoundingMode.UP).abs();
	}

	@JesFunction(type = "calc", name = "bl1", usingTypes = { "calc", "verify",
			"warning", "total", "abnormity" }, description = "比率1(v1,v2); ${v1}和${v2}的差比(如果第二个参数等于0则返回100%)", usage = "bl1(\"v1\",\"v2\")")
	public static BigDecimal bl1(BigDecimal value, BigDecimal value1) {
		// A zero base with a non-zero value returns 1. Both zero returns 0. Every other pair is
		// computed as in bl0.
		if (isZero(value1) && !isZero(value)) {
			return new BigDecimal("1");
		} else if (isZero(value1)
				&& isZero(value)) {
			return BigDecimal.ZERO;
		}
		return value.subtract(value1).divide(value1, 2, RoundingMode.UP).abs();
	}

	@JesFunction(type = "abnormity", name = "hld", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "红绿灯(值1,值2,范围1,范围2)", usage = "hld(v1,v2,r1,r2)")
	public static String hld(BigDecimal value, BigDecimal value1,
			BigDecimal range1, BigDecimal range2) {
		// Green when the bl0 ratio lies within [range1, range2], bounds inclusive; red otherwise.
		// The returned text is a CSS style whose icon path starts with the web application's name.
		BigDecimal result = bl0(value, value1);
		if (result.compareTo(range1) >= 0 && result.compareTo(range2) <= 0) {
			return "background-image: url(\".."
					+ JesContextLoaderListener.getWebAppName()
					+ "/res/img/icon16/green.png\");background-repeat:no-repeat;background-position:center;";
		}
		return "background-image: url(\".."
				+ JesContextLoaderListener.getWebAppName()
				+ "/res/img//icon16/red.png\");background-repeat:no-repeat;background-position:center;";
	}

	@JesFunction(type = "abnormity", name = "hld", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "红绿灯(值1,范围1,范围2)", usage = "hld(v1,r1,r2)")
	public static String hld(BigDecimal value, BigDecimal range1,
			BigDecimal range2) {
		// The same inclusive range test, applied to the value itself rather than to a ratio.
		if (value.compareTo(range1) >= 0 && value.compareTo(range2) <= 0) {
			return "background-image: url(\".."
					+ JesContextLoaderListener.getWebAppName()
					+ "/res/img/icon16/green.png\");background-repeat:no-repeat;background-position:center;";
		}
		return "background-image: url(\".."
				+ JesContextLoaderListener.getWebAppName()
				+ "/res/img//icon16/red.png\");background-repeat:no-repeat;background-position:center;";
	}

	@JesFunction(type = "abnormity", name = "hld", usingTypes = { "calc",
			"verify", "warning", "total", "abnormity" }, description = "红绿灯(level)", usage = "hld(\"level\")")
	public static String hld(BigDecimal range1) {
		// Green only for a level of exactly zero, compared with compareTo, so 0.00 also counts.
		// Any other level is red.
		if (range1.compareTo(BigDecimal.ZERO) == 0) {
			return "background-image: url(\".."
					+ JesContextLoaderListener.getWebAppName()
					+ "/res/img/icon16/green.png\");background-repeat:no-repeat;background-position:center;";
		}
		return "background-image: url(\".."
				+ JesContextLoaderListener.getWebAppName()
				+ "/res/img/icon16/red.png\");background-repeat:no-repeat;background-position:center;";
	}

	@JesFunction(type = "calc", name = "tsnc", usingTypes = { "init", "calc",
			"verify", "warning", "total", "abnormity" }, description = "年初至报告期末自然天数", usage = "tsnc()")
	public static int tsnc() {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String dataDate = context.getDataDate();
		// Counts days from January 1 to the data date, inclusive of both ends: the + 1 makes
		// January 1 count as day 1, provided getOffsetDays returns 0 for equal dates.
		String yearBegin = dataDate.substring(0, 4) + "-01-01";
		return DateUtil.getOffsetDays(yearBegin, dataDate) + 1;
	}

	private static String replaceSql(String str, CalcContext context) {
		// Replaces each placeholder with a quoted literal in a fixed order. Plain prefix matching
		// means $p10 would become the $p1 value followed by 0. A null context value is written as
		// 'null', since String.valueOf renders it that way. The report and formula placeholders
		// are filled only when those objects exist, but the frequency must be present.
		str = StringUtil.replace(str, "$date", sqlLiteral(context.getDataDate()));
		str = StringUtil.replace(str, "$bank", sqlLiteral(context.getBankId()));
		str = StringUtil.replace(str, "$freq",
				sqlLiteral(context.getFrequence().getTypeString()));
		if (context.getReport() != null) {
			str = StringUtil.replace(str, "$report",
					sqlLiteral(context.getReportId()));
			str = StringUtil.replace(str, "$p1",
					sqlLiteral(context.getReport().getBrPara1()));
			str = StringUtil.replace(str, "$p2",
					sqlLiteral(context.getReport().getBrPara2()));
		}
		if (context.getFormula() != null) {
			str = StringUtil.replace(str, "$rowId",
					sqlLiteral(context.getFormula().getRowId()));
			str = StringUtil.replace(str, "$colId",
					sqlLiteral(context.getFormula().getColId()));
		}
		return str;
	}

	private static String sqlLiteral(Object value) {
		// Wraps the value in single quotes and doubles any quote inside it, so it's becomes
		// 'it''s'.
		return "'" + StringUtil.replace(String.valueOf(value), "'", "''") + "'";
	}

	private static boolean isZero(BigDecimal value) {
		// Null is not zero here, so callers that pass null go on to their arithmetic.
		return value != null && value.signum() == 0;
	}

	@JesFunction(type = "yz", name = "yz", usingTypes = { "calc", "verify",
			"warning", "abnormity" }, description = "阈值，配置在jes_ss_config表中，默认为O", usage = "yz()")
	public static BigDecimal yz() {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String ssId = context.getReport().getSsId();
		// Key <ssId>.<ssId>_YZ, default "0". bfbyz below reads <ssId>.<ssId>_BFBYZ the same way.
		return new BigDecimal(JesConfig.getConfigValue(ssId + "." + ssId
				+ "_YZ", "0"));
	}

	@JesFunction(type = "bfbyz", name = "bfbyz", usingTypes = { "calc",
			"verify", "warning", "abnormity" }, description = "百分比阈值，配置在jes_ss_config表中，默认为O", usage = "bfbyz()")
	public static BigDecimal bfbyz() {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		String ssId = context.getReport().getSsId();
		return new BigDecimal(JesConfig.getConfigValue(ssId + "." + ssId
				+ "_BFBYZ", "0"));
	}

	@JesFunction(type = "calc", name = "bankName", usingTypes = { "calc" }, description = "机构全称", usage = "bankName(\"bankId\")")
	public static String bankName(String bankId) {
		// Both name lookups pass the bank id straight to ReportService.
		return TaskContext.getReportService().getBankName(bankId);
	}

	@JesFunction(type = "calc", name = "bankSmpName", usingTypes = { "calc" }, description = "机构简称", usage = "bankSmpName(\"bankId\")")
	public static String bankSmpName(String bankId) {
		return TaskContext.getReportService().getBankSmpName(bankId);
	}

	@JesFunction(type = "view", name = "newCellView", usingTypes = { "view" }, description = "创建单元格显示模型", usage = "newCellView()")
	public static CellView newCellView() {
		// Returns a new CellView on every call, so separate view formulas never share one.
		return new CellView();
	}

	@JesFunction(type = "calc", name = "log", usingTypes = { "calc" }, description = "对数", usage = "log(base)")
	public static BigDecimal log(BigDecimal value) {
		// Natural logarithm through double. Zero and negative inputs return zero instead of
		// failing. The result keeps the exact binary expansion of the double.
		if (0 >= value.doubleValue()) {
			return BigDecimal.ZERO;
		}
		return new BigDecimal(Math.log(value.doubleValue()));
	}

	@JesFunction(type = "calc", name = "log", usingTypes = { "calc" }, description = "对数(值,底)", usage = "log(value,base)")
	public static BigDecimal log(BigDecimal value, BigDecimal base) {
		// Computes the ratio of natural logarithms with 34-digit division. log(8,2) comes out at
		// about 3, not exactly 3, because both logarithms are doubles. A base of 1, or any base of
		// 0 or less, gives a zero divisor and throws ArithmeticException.
		return log(value).divide(log(base), MathContext.DECIMAL128);
	}

	/**
	 * 转换数据
	 * 
	 * @param value
	 *            字符值
	 */
	@JesFunction(type = "calc", name = "n", usingTypes = { "calc" }, description = "数值(字符值)", usage = "n(text)")
	public static BigDecimal n(Object value) {
		// Parses text as a number after trimming. A text containing % has every % removed and is
		// divided by 100, so "12.5%" gives 0.125. Any failure, including text that is not a
		// number, prints the stack trace and returns zero.
		BigDecimal result = BigDecimal.ZERO;
		try {
			String temp = StringUtil.convertToStr(value);
			if (0 <= temp.indexOf("%")) {
				temp = temp.replaceAll("%", "");
				result = ((new BigDecimal(temp.trim())).divide(new BigDecimal(
						100), MathContext.DECIMAL128));
			} else {
				result = new BigDecimal(temp.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Substitutes raw, unquoted values, unlike replaceSql. Report and formula are used without
	 * null checks, so this must run where both are set.
	 */
	private static String replace(String str) {
		CalcContext context = (CalcContext) MvelContextManager.getContext();
		str = StringUtil.replace(str, "$date", context.getDataDate());
		str = StringUtil.replace(str, "$bank", context.getBankId());
		str = StringUtil.replace(str, "$report", context.getReportId());
		str = StringUtil.replace(str, "$freq", context.getFrequence()
				.getTypeString());
		str = StringUtil.replace(str, "$p1", context.getReport().getBrPara1());
		str = StringUtil.replace(str, "$p2", context.getReport().getBrPara2());
		str = StringUtil.replace(str, "$rowId", context.getFormula().getRowId());
		str = StringUtil.replace(str, "$colId", context.getFormula().getColId());
		return str;
	}

	public static void main(String[] args) {
		// Prints whether |14 - 12| > 1, which is true.
		System.out.println(new BigDecimal(14).subtract(new BigDecimal(12))
				.abs().compareTo(new BigDecimal(1)) > 0);

	}
}
