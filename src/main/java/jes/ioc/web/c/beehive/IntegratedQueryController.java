/*
 * Spring MVC controller behind the integrated-query screen. It builds the page scripts from
 * classpath templates, returns report lists and organisation trees, renders a report's filled
 * values as HTML, runs total and calc operations, and produces time-series, multi-organisation and
 * multi-period analyses as JSON or spreadsheet downloads. Most handlers follow one path: they
 * align the input date to the report frequency with Frequence, load the report definition valid on
 * that date, and stop early with a localized message if there is none. Otherwise they fetch data
 * through IntegratedQueryService or ReportService. Stored values are divided by the report's base
 * unit and rounded HALF_UP to the cell precision before they are shown or exported.
 */
package jes.ioc.web.c.beehive;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.beehive.entity.TaskTemplate;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Report;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.engine.Engine;
import jes.beehive.tools.DataDateComparator;
import jes.beehive.tools.HtmlUtils;
import jes.beehive.tools.QueryCellHandler;
import jes.ioc.dao.beehive.ReportMapper;
import jes.ioc.s.beehive.IntegratedQueryService;
import jes.ioc.s.beehive.ReportOperateService;
import jes.ioc.s.beehive.ReportService;
import jes.pub.entity.Inst;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeGridNodeModel;
import jes.pub.model.TreeModel;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.FavoriteMapper;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.ExcelExportService;
import jes.subsystem.s.InstTreeService;
import jes.subsystem.s.MessagesSupport;
import jes.tools.EasyMap;
import jes.tools.ParentChildSummary;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.ListUtil;
import jes.utils.MapUtil;
import jes.utils.ServletUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring keeps one instance of this controller for all requests. Its fields hold only injected
 * services and mappers plus the static periodMap, so no request data is stored between calls.
 */
@Controller
public class IntegratedQueryController {

	private static final Logger logger = Logger
			.getLogger(IntegratedQueryController.class);

	@Autowired
	private ReportService reportService;

	@Autowired
	private ReportMapper reportMapper;

	@Autowired
	private InstTreeService instTreeService;

	/** 查询服务类 */
	@Autowired
	private IntegratedQueryService integratedQueryService;

	/**
	 * Passed to Login.getCachedBank, which returns the cached institution map keyed by institution
	 * id. queryPro and singleIndexBankAnaly read from that map.
	 */
	@Autowired
	InstMapper instMapper;

	@Autowired
	FavoriteMapper favoriteMapper;

	@Autowired
	private ReportOperateService reportOperateService;

	@Autowired
	private ExcelExportService exportService;

	@Autowired
	private AuthorityService authorityService;
	
	/**
	 * Used only by Login.getCachedSummaryList to load the parent-child summary pairs for a summary
	 * type in singleIndexBankAnaly.
	 */
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;

	/**
	 * Maps the comparison codes sent as "compars" to the column headers of
	 * multiIndexPeriodsExport, for example S1Z to 上期 (previous period). mapAnything reads its
	 * arguments as key, value pairs. A code that is not in this map gets a null header.
	 */
	private static final Map<String, String> periodMap = MapUtil.mapAnything("S1Z",
			"上期", "S1B", "比上期(比)", "S1C", "比上期(差)", "T1Z", "同期", "T1B",
			"比同期(比)", "T1C", "比同期(差)", "C1Z", "年初", "C1B", "比年初(比)",
			"C1C", "比年初(差)", "N1Z", "上年末", "N1B", "比上年末(比)", "N1C",
			"比上年末(差)", "S2Z", "上两期", "S3Z", "上三期");

	/** 综合查询页面 */
	@RequestMapping(value = "integratedQuery.do", params = "f=*.R0112")
	public String integratedQuery(ModelMap model,
			@RequestParam("ssId") String ssId,
			@RequestParam(value = "pro", required = false) String pro,
			@RequestParam(value = "unit", required = false) String unit,
			@RequestParam(value = "precision", required = false) String precision) {
		// Optional request values are put only when non-blank, so the templates see them as absent
		// rather than as empty strings.
		Map<String, String> params = new HashMap<String, String>();
		if (!StringUtil.isBlank(pro)) {
			params.put("pro", pro);
		}
		if (!StringUtil.isBlank(unit)) {
			params.put("unit", unit);
		}
		if (!StringUtil.isBlank(precision)) {
			params.put("precision", precision);
		}
		params.put("ssId", ssId);
		// Order matters because each merge sees only the keys present at that moment. The four
		// analysis scripts are merged before tzyyName and tzyyDel exist. integratedPanel is merged
		// after all of these keys, so it can embed them. integratedQuery is merged last and embeds
		// integratedPanel.
		params.put("singleIndexAnaly", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/singleIndexAnaly.js", params));
		params.put("singleIndexBankAnaly", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/singleIndexBankAnaly.js", params));
		params.put("multiIndexBankAnaly", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/multiIndexBankAnaly.js", params));
		params.put("multiIndexPeriodsAnaly", TextTemplateUtil
				.mergingByClassPath("jes/beehive/vm/multiIndexPeriodsAnaly.js",
						params));
		// The label comes from the per-subsystem key ssId + ".TZYY_ALIAS". It falls back to the
		// localized message, whose own default is 调整原因.
		params.put(
				"tzyyName",
				JesConfig.getConfigValue(
						ssId + ".TZYY_ALIAS",
						MessagesSupport
								.getMessage(
										"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.tzyy",
										null, "调整原因", null)));
		// Per-subsystem flag that defaults to "N" when the config key is absent.
		params.put(
				"tzyyDel",
				JesConfig.getConfigValue(ssId + ".TZYY_DELETE", "N"));
		params.put("reportAdjustReasonWin", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/dataFill/reportAdjustReasonWin.js", params));
		params.put("integratedPanel", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/integratedPanel.js", params));
		model.put("content", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/integratedQuery.js", params));
		return "nojspHighcarts";
	}

	/** 历史数据查询 */
	@RequestMapping(value = "historyDataQuery.do", params = "f=*.R0113")
	public String historyDataQuery(ModelMap model,
			@RequestParam("ssId") String ssId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ssId", ssId);
		model.put("content", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/historyDataQuery.js", params));

		return "nojspDownload";
	}

	@ResponseBody
	@RequestMapping(value = "getAllReports.ajax", params = "f=*.R0112.getAllReports")
	public List<Report> getAllReports(@RequestParam("ssId") String ssId,
			@RequestParam(value = "frequence", required = false, defaultValue = "") String frequence,
			@RequestParam(value = "dataDate", required = false, defaultValue="") String dataDate) {
		// The missing frequence and dataDate arrive as "" through defaultValue, so the service
		// never receives null for them.
		Map<String, String> param = new HashMap<String, String>();
		param.put("ssId", ssId);
		param.put("frequence", frequence);
		param.put("dataDate", dataDate);
		return reportService.getAllReports(param);
	}

	@ResponseBody
	@RequestMapping(value = "getInstAuthTree.ajax", params = "f=*.R0112.getInstAuthTree")
	public TreeModel getInstAuthTree(@RequestParam("ssId") String ssId) {
		return instTreeService.makeAuthorityTree(ssId);
	}

	/** 报表数据查询，包含表头表尾信息 */
	@RequestMapping(value = "queryReportFill.ajax", params = "f=*.R0112.queryReportFill")
	public String queryReportFill(ModelMap model,
			@RequestParam("ssId") String ssId,
			@RequestParam("reportId") String reportId,
			@RequestParam(value = "reportFreqence", required = false) String reportFrequence,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String dataDate) {
		// When a frequency is given, dataDate is replaced by that frequency's period date, so any
		// day inside a period queries the same stored data. Without a frequency, the raw date is
		// used.
		if (!StringUtil.isEmpty(reportFrequence)) {
			dataDate = Frequence.getInstance(dataDate,
					FrequenceType.getTypeByString(reportFrequence))
					.getDataDate();
		}
		jes.beehive.model.report.Report report = reportService.getReport(reportId, dataDate);
		// The future-date guard runs only when ALLOW_QUERY_FUTURE is configured as "N"; the
		// default is "Y". It runs before the null check, so a late date is refused even when no
		// definition exists. The date counts as too late when DateUtil.getOffsetDays from dataDate
		// to DateUtil.getOffsetDay(1) is negative.
		if ("N".equals(JesConfig.getConfigValue(ssId + ".ALLOW_QUERY_FUTURE",
				"Y"))
				&& DateUtil.getOffsetDays(dataDate, DateUtil.getOffsetDay(1)) < 0) {
			// reportId and dataDate come straight from the request and are HTML-escaped because
			// the message is inserted into the page as HTML content.
			model.put(
					"content",
					MessagesSupport
							.getMessage(
									"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.bb",
									null, "报表", null)
							+ "["
							+ org.springframework.web.util.HtmlUtils.htmlEscape(reportId)
							+ "]"
							+ MessagesSupport
									.getMessage(
											"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.hmy",
											null, "还没有", null)
							+ "["
							+ org.springframework.web.util.HtmlUtils.htmlEscape(dataDate)
							+ "]"
							+ MessagesSupport
									.getMessage(
											"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.dsj",
											null, "的数据", null) + "！");
			return "nojsp";
		}
		// 报表不存在
		if (null == report) {
			model.put(
					"content",
					MessagesSupport
							.getMessage(
									"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.bbkj",
									null, "报表口径不存在！", null));
			return "nojsp";
		}
		// Three lookups feed the page: the cell values, the header and footer values, and the
		// per-cell view map. buildEditHtml fills them into the caliber's HTML template, and
		// QueryCellHandler decides how each cell is shown.
		ReportData dataFill = reportService.getReportData(reportId, dataDate,
				bankId);

		Map<String, String> headerInfo = reportService.getHeadAndFootVal(ssId,
				reportId, dataDate, bankId);
		
		Map reportCellViewMap = reportOperateService.getReportCellViewMap(reportId, dataDate, bankId);
		
		model.put("content",
				HtmlUtils.buildEditHtml(dataFill, report.getReportDefine().getCaliber()
						.getHtmlString(), headerInfo, new QueryCellHandler(reportCellViewMap,report)
				));
		return "nojsp";
	}

	/** 对报表进行查询操作包括：综合查询页面中的 合计、计算 */
	@RequestMapping(value = "queryPro.ajax", params = "f=*.R0112.queryPro")
	public String queryPro(ModelMap model, @RequestParam("ssId") String ssId,
			@RequestParam("reportId") String reportId,
			@RequestParam(value = "reportFreqence") String reportFrequence,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String inputDate,
			@RequestParam("pro") String pro) {
		// reportFrequence is required here, so the date is always aligned to the period before the
		// definition and data are loaded.
		String dataDate = Frequence.getInstance(inputDate,
				FrequenceType.getTypeByString(reportFrequence)).getDataDate();
		jes.beehive.model.report.Report report = reportService.getReport(reportId, dataDate);

		// 报表不存在
		if (null == report) {
			model.put(
					"content",
					MessagesSupport
							.getMessage(
									"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.bbkj",
									null, "报表口径不存在！", null));
			return "nojsp";
		}
		ReportData dataFill = reportService.getReportData(reportId, dataDate,
				bankId);

		// The institution comes from the cached map. total and calc run only when its manager flag
		// is "Y"; for any other institution the stored data is simply rendered again.
		Inst inst = (Inst) Login.getCachedBank(instMapper).get(bankId);
		if ("Y".equals(inst.getManagerFlag())) {
			// A fresh TaskContext is passed to Engine.getContextInstance together with the loaded
			// data before either operation runs.
			TaskContext context = new TaskContext();
			Engine.getContextInstance(context, dataFill);
			try {
				// For "total", the summary type comes from the report's task template and is null
				// when no template exists. Any other pro value except "calc" does nothing.
				if ("total".equals(pro)) {
					TaskTemplate template = reportOperateService
							.getTaskTemplateByReportId(ssId, reportId, dataDate);
					String summaryTypeId = template == null ? null : template
							.getSummaryTypeId();
					reportOperateService.total(reportId, dataDate, bankId,
							summaryTypeId);
				} else if ("calc".equals(pro)) {
					// 计算时，实现关联计算报表
					reportOperateService.calc("calc_reports", report, dataDate,
							bankId, false);
					// This pass follows the calc_reports pass above, which differs only in its
					// name argument and a false final flag. The related reports are therefore
					// processed before this report with flag true.
					reportOperateService.calc(pro, report, dataDate, bankId,
							true);
				}
			} catch (Exception e) {
				// The failure message names the institution, report and data date. It is logged
				// with the exception and placed in "content", which makes the check below skip
				// rendering, so the page shows only the error.
				String msg = MessagesSupport
						.getMessage(
								"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.zhcxjg",
								null, "综合查询机构", null)
						+ "【"
						+ bankId
						+ "】，"
						+ MessagesSupport
								.getMessage(
										"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.bb",
										null, "报表", null)
						+ "【"
						+ reportId
						+ "】，"
						+ MessagesSupport
								.getMessage(
										"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.sjrq",
										null, "数据日期", null)
						+ "【"
						+ dataDate
						+ "】"
						+ MessagesSupport
								.getMessage(
										"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.czsb",
										null, "操作失败", null);
				logger.error(msg, e);
				model.put("content", msg);
			}
		}
		// "content" exists at this point only after a failure, so rendering happens for
		// non-manager institutions and for successful operations.
		if (!model.containsKey("content")) {
			// 取合计或计算后的值
			Map<String, String> headerInfo = reportService.getHeadAndFootVal(
					ssId, reportId, dataDate, bankId);
			
			Map reportCellViewMap = reportOperateService.getReportCellViewMap(reportId, dataDate, bankId);
			
			model.put("content",
					HtmlUtils.buildEditHtml(dataFill, report.getReportDefine()
							.getCaliber().getHtmlString(), headerInfo, new QueryCellHandler(reportCellViewMap,report)
					));
		}
		return "nojsp";

	}

	/** 获取行和具体指标的行列信息 */
	@ResponseBody
	@RequestMapping(value = "getRowColInfo.ajax", params = "f=*.R0112.getRowColInfo")
	public Object getRowColInfo(@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String inputDate) {
		// The response is a two-element list: real row number to Row, then real column number to
		// Col. Numbers become strings through the "" + concatenation, and equal numbers overwrite
		// each other. A missing definition or any exception returns the list empty, and the
		// exception is logged at info level.
		List result = new LinkedList();
		try {
			String dataDate = Frequence.getInstance(inputDate,
					FrequenceType.getTypeByString(reportFrequence))
					.getDataDate();
			jes.beehive.model.report.Report report = reportService.getReport(reportId, dataDate);
			if (null == report) {
				return result;
			}
			ReportDefine reportDefine = report.getReportDefine();
			Collection<Row> rows = reportDefine.getRowValues();
			Collection<Col> cols = reportDefine.getColValues();
			Map<String, Row> rowsMap = new HashMap<String, Row>();
			for (Row row : rows) {
				rowsMap.put(""+row.getRealRowNum(), row);
			}
			Map<String, Col> colsMap = new HashMap<String, Col>();
			for (Col col : cols) {
				colsMap.put(""+col.getRealColNum(), col);
			}
			result.add(rowsMap);
			result.add(colsMap);
		} catch (Exception e) {
			logger.info(e);
			return result;
		}
		return result;
	}

	/**
	 * 1. 单指标单机构时间序列(图形和列表展示)
	 */
	@ResponseBody
	@RequestMapping(value = "singleIndexAnaly.ajax", params = "f=*.R0112.singleIndexAnaly")
	public Object singleIndexAnaly(@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("rowId") String rowId,
			@RequestParam("colId") String colId,
			@RequestParam("bankId") String bankId,
			@RequestParam("startDataDate") String startDataDate,
			@RequestParam("endDataDate") String endDataDate) {
		// The definition must exist at both the start date and the end date. Each error response
		// puts a message in resultInfo with a null store, while success returns a null resultInfo.
		jes.beehive.model.report.Report report = reportService.getReport(reportId, startDataDate);
		// 报表不存在
		if (null == report) {

			return MapUtil.mapAnything(
					"resultInfo",
					MessagesSupport
							.getMessage(
									"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.xzksrq",
									null, "选择的开始日期错误!", null), "store", null);
		}

		jes.beehive.model.report.Report reportEnd = reportService.getReport(reportId, endDataDate);

		if (null == reportEnd) {
			return MapUtil.mapAnything(
					"resultInfo",
					MessagesSupport
							.getMessage(
									"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.xzjsrq",
									null, "选择的结束日期错误!", null), "store", null);
		}

		String tableName = report.getPhysicalTableName();

		// Every period date from start to end at the report's frequency. It is used below to fill
		// in periods that have no stored row.
		List<String> allDate = Frequence.getAllDataDate(startDataDate, endDataDate,
				report.getReportFreqence());

		List<Map<String, String>> records = (List)integratedQueryService
				.singleIndexAnaly(tableName, bankId, rowId, colId,
						startDataDate, endDataDate);

		List<String> existDate = new ArrayList<String>();

		/** 表示报表的单位，即填报数据取报表日期对应的报表单位 */
		int unit = report.getBaseUnit();

		List<Map<String, String>> respList = new LinkedList<Map<String, String>>();
		Cell cell = report.getReportDefine().getCell(rowId, colId);
		if (null == cell) {
			return MapUtil.mapAnything(
					"resultInfo",
					MessagesSupport
							.getMessage(
									"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.xzksrqzb",
									null, "选择的开始日期没有该指标!", null), "store", null);
		}
		// Example of the scaling: raw "1234567" with base unit 4 and cell precision 2 gives
		// movePointLeft(4) = 123.4567, then setScale(2, HALF_UP) = 123.46. Empty stored values are
		// shown as "0".
		int scale = cell.getPrecisionNum();
		for (Map<String, String> item : records) {
			String date = (String) item.get("DDATE");
			String value = (String) item.get(colId);
			if (StringUtil.isEmpty(value)) {
				respList.add(new EasyMap().putValue("DDATE", date).putValue(
						colId, "0"));
			} else {
				// 还原单位，用户显示数据
				respList.add(new EasyMap()
						.putValue("DDATE", date)
						.putValue(
								colId,
								new BigDecimal(value).movePointLeft(unit)
										.setScale(scale, RoundingMode.HALF_UP)
										.toString()));
			}
			// existDate records the dates that came from the database, so the gap loop below adds
			// each of them only once.
			existDate.add(date);
		}

		// 取出没有填报的日期数据
		for (String date : allDate) {
			// For example, a monthly range from January to March with only a February row gains
			// zero-valued January and March entries. DataDateComparator then orders all rows by
			// date, because the gap rows are appended after the stored rows.
			if (!existDate.contains(date)) {
				respList.add(new EasyMap().putValue(colId, "0").putValue(
						"DDATE", date));
			}
		}
		// 按日期排序
		Collections.sort(respList, new DataDateComparator());
		// resultInfo 为null表示成功
		return MapUtil.mapAnything("resultInfo", null, "store", respList);
	}

	/**
	 * 导出1. 单指标单机构时间序列
	 */
	@RequestMapping(value = "singleIndexAnalyExport.do", params = "f=*.R0112")
	public void multiIndexBankAnalyExport(ModelMap model,
			HttpServletResponse response,
			@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("rowId") String rowId,
			@RequestParam("colId") String colId,
			@RequestParam("bankId") String bankId,
			@RequestParam("startDataDate") String startDataDate,
			@RequestParam("endDataDate") String endDataDate,
			@RequestParam("chartSVG") String chartSVG) {
		// Export counterpart of singleIndexAnaly with the same checks and scaling. A missing
		// definition or cell ends the request without writing anything to the response.
		jes.beehive.model.report.Report report = reportService.getReport(reportId, startDataDate);
		// 报表不存在
		if (null == report) {
			return;
		}

		jes.beehive.model.report.Report reportEnd = reportService.getReport(reportId, endDataDate);
		if (null == reportEnd) {
			return;
		}

		String tableName = report.getPhysicalTableName();

		List<String> allDate = Frequence.getAllDataDate(startDataDate, endDataDate,
				report.getReportFreqence());

		List<Map<String, String>> records = (List)integratedQueryService
				.singleIndexAnaly(tableName, bankId, rowId, colId,
						startDataDate, endDataDate);

		List<String> existDate = new ArrayList<String>();

		/** 表示报表的单位，即填报数据取报表日期对应的报表单位 */
		int unit = report.getBaseUnit();

		Cell cell = report.getReportDefine().getCell(rowId, colId);
		if (null == cell) {
			return;
		}
		int scale = cell.getPrecisionNum();
		List<Map<String, String>> respList = new LinkedList<Map<String, String>>();
		for (Map<String, String> item : records) {
			String date = (String) item.get("DDATE");
			if (StringUtil.isEmpty((String) item.get(colId))) {
				respList.add(new EasyMap().putValue("DDATE", date).putValue(
						colId, "0"));
			} else {
				// 还原单位，用户显示数据
				respList.add(new EasyMap()
						.putValue("DDATE", date)
						.putValue(
								colId,
								new BigDecimal((String) item.get(colId)).movePointLeft(unit).setScale(scale, RoundingMode.HALF_UP).toString()));
			}
			existDate.add(date);
		}

		// 取出没有填报的日期数据
		for (String date : allDate) {
			if (!existDate.contains(date)) {
				respList.add(new EasyMap().putValue(colId, "0").putValue(
						"DDATE", date));
			}
		}

		Collections.sort(respList, new DataDateComparator());
		// 导出文件名
		String fileName =
			MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.sjxl",
					null, "时间序列分析", null) +
		DateUtil.getNow("yyyyMMddHHmmss");

		List<String> bodyHeaders = ListUtil.makeList(new String[] {
				MessagesSupport.getMessage(
						"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.sjrq",
						null, "数据日期", null),
				MessagesSupport.getMessage(
						"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.zbz",
						null, "指标值", null) });

		// The data keys must line up position by position with bodyHeaders: the date column first,
		// then the indicator value. chartSVG is handed to the export service as the one image.
		List<String> bodyDatas = ListUtil.makeList("DDATE", colId);

		List<String> images = ListUtil.makeList(chartSVG);

		exportService.export(respList, response, fileName, bodyHeaders,
				bodyDatas, images);
	}

	/**
	 * 2. 单指标多机构时间序列(树形表格展示)
	 */
	@ResponseBody
	@RequestMapping(value = "singleIndexBankAnaly.ajax", params = "f=*.R0112.singleIndexBankAnaly")
	public TreeModel singleIndexBankAnaly(@RequestParam("ssId") String ssId,
			@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("rowId") String rowId,
			@RequestParam("colId") String colId,
			@RequestParam(value="summaryTypeId",required=false,defaultValue="") String summaryTypeId,
			@RequestParam(value="dataDate",required=false,defaultValue="") String inputDate) {
		// An empty tree is returned when the definition or cell is missing. The definition is
		// looked up with the raw input date, while the data query and the C1 column use the
		// period-aligned dataDate.
		TreeModel resultTreeDataClass = new TreeModel();
		jes.beehive.model.report.Report report = reportService.getReport(reportId, inputDate);
		
		if (null != report) {
			String tableName = report.getPhysicalTableName();
			String dataDate = Frequence.getInstance(inputDate,
					FrequenceType.getTypeByString(reportFrequence))
					.getDataDate();
			
			// Maps institution id to the raw stored value of the chosen cell on dataDate.
			// Institutions without a value show "0".
			Map<String,String> records = integratedQueryService
					.singleIndexAnaly(tableName, rowId, colId, dataDate);
			
			Collection<Inst> banks = Login.getCachedBank(instMapper).values();

			/** 表示报表的单位，即填报数据取报表日期对应的报表单位 */
			int unit = report.getBaseUnit();

			Cell cell = report.getReportDefine().getCell(rowId, colId);
			if (null == cell) {
				return resultTreeDataClass;
			}
			int scale = cell.getPrecisionNum();

			
			// Without a summary type, the tree follows institution parentage, limited to
			// institutions the user is authorized for. With a summary type, it follows the
			// configured parent-child summary pairs.
			if (StringUtils.isEmpty(summaryTypeId)) {
				Set<String> authSet = LoginManager.getLogin().getInstAuthority(authorityService,
						ssId);
				// 逐个机构判断，如果父节点有权限，则子节点应该有父节点作为父
				for (Inst inst : banks) {
					String bId = inst.getInstId();
					if (!authSet.contains(bId)) {
						continue;
					}

					TreeGridNodeModel node = new TreeGridNodeModel();

					node.setId(bId);
					node.setText("[" + bId + "]" + inst.getInstName());
					node.setIconCls("star-full-icon");
					node.setC1(dataDate);
					node.setC2(records.get(bId) == null ? "0" : new BigDecimal(records
							.get(bId)).movePointLeft(unit).setScale(
							scale, RoundingMode.HALF_UP).toString());
					
					// A node hangs under its parent only if the user is also authorized for that
					// parent; otherwise it becomes a root. For example, with branch B authorized
					// and its head office H not, B appears at the top level.
					resultTreeDataClass.addNode(node, authSet.contains(inst.getParentInstId()) ? inst.getParentInstId(): null);
				}
			} else {
				// Each pair gives a child institution and its parent. Children missing from the
				// cached institution map are skipped, and the parent value "ROOT" makes the child
				// a top-level node.
				List<ParentChildSummary> summaryList = Login.getCachedSummaryList(summaryRelaMapper, summaryTypeId);
				
				Map<String,Inst> instMap = Login.getCachedBank(instMapper);
				for(ParentChildSummary cs : summaryList){
					String bankId = (String) cs.getChild();
					Inst inst = instMap.get(bankId);
					if (inst == null) {
						continue;
					}
					
					TreeGridNodeModel node = new TreeGridNodeModel();

					node.setId(bankId);
					node.setText("[" + bankId + "]" + inst.getInstName());
					node.setIconCls("star-full-icon");
					node.setC1(dataDate);
					node.setC2(records.get(bankId) == null ? "0" : new BigDecimal(records
							.get(bankId)).movePointLeft(unit).setScale(
							scale, RoundingMode.HALF_UP).toString());
					if ("ROOT".equals(cs.getParent())) {
						resultTreeDataClass.addNode(node, null);
					} else {
						resultTreeDataClass.addNode(node, (String)cs.getParent());
					}
					
				}
			}
		}
		return resultTreeDataClass;
	}

	/**
	 * 3. 多指标多机构时间序列(列表展示)
	 */
	@ResponseBody
	@RequestMapping(value = "multiIndexBankAnaly.ajax", params = "f=*.R0112.multiIndexBankAnaly")
	public Object multiIndexBankAnaly(
			@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("indexIds") String[] indexIds,
			@RequestParam("bankIds") String[] bankIds,
			@RequestParam("startDataDate") String startDataDate,
			@RequestParam("endDataDate") String endDataDate) {
		// The period list comes from the definition's own frequency on the start date. The service
		// returns the rows for every requested institution, indicator and date.
		jes.beehive.model.report.Report report = reportService.getReport(reportId, startDataDate);
		// 报表不存在
		if (null == report) {
			return MapUtil.mapAnything(
					"resultInfo",
					MessagesSupport
							.getMessage(
									"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.xzksrq",
									null, "选择的开始日期错误!", null), "store", null);
		}

		jes.beehive.model.report.Report reportEnd = reportService.getReport(reportId, endDataDate);

		if (null == reportEnd) {
			return MapUtil.mapAnything(
					"resultInfo",
					MessagesSupport
							.getMessage(
									"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.xzjsrq",
									null, "选择的结束日期错误!", null), "store", null);
		}
		List<String> date = Frequence.getAllDataDate(startDataDate, endDataDate,
				report.getReportFreqence());
		List<Map<String, String>> records = integratedQueryService
				.multiIndexBankAnaly(reportId, bankIds, indexIds, date);
		return MapUtil.mapAnything("resultInfo", null, "store", records);
	}

	/**
	 * 导出3. 多指标多机构时间序列(列表展示)
	 */
	@ResponseBody
	@RequestMapping(value = "multiIndexBankAnalyExport.do", params = "f=*.R0112")
	public void multiIndexBankAnalyExport(ModelMap model,
			HttpServletResponse response,
			@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("indexIds") String[] indexIds,
			@RequestParam("bankIds") String[] bankIds,
			@RequestParam("startDataDate") String startDataDate,
			@RequestParam("endDataDate") String endDataDate) {
		// Export counterpart of multiIndexBankAnaly. When either the start or the end definition
		// is missing, it returns without writing a file.
		jes.beehive.model.report.Report report = reportService.getReport(reportId, startDataDate);
		// 报表不存在
		if (null == report) {

			return;
		}
		jes.beehive.model.report.Report reportEnd = reportService.getReport(reportId, endDataDate);
		if (null == reportEnd) {
			return;
		}
		List<String> date = Frequence.getAllDataDate(startDataDate, endDataDate,
				report.getReportFreqence());
		List<Map<String, String>> records = integratedQueryService
				.multiIndexBankAnaly(reportId, bankIds, indexIds, date);

		ReportDefine reportDefine = report.getReportDefine();

		List<String> headers = ListUtil.makeList(MessagesSupport.getMessage(
				"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.jg",
				null, "机构", null), MessagesSupport.getMessage(
				"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.sjrq",
				null, "数据日期", null));

		// These are the row keys read for each column, kept in the same order as headers. The two
		// fixed columns are followed by one column per indicator.
		List<String> items = ListUtil.makeList("BANKID", "DATADATE");

		// 指标编号形如 行$列，表头显示为 行名|列名
		for (String id : indexIds) {
			// The indicator id is split on "$" into a row key and a column key. Both keys must
			// exist in the start-date definition's row and column maps. For example, id "10$3"
			// gets the header rowName|colName, and its data key stays "10$3".
			String[] rowAndcol = StringUtils.split(id, "$");
			String rowName = reportDefine.getRows().get(rowAndcol[0])
					.getRowName();
			String colName = reportDefine.getCols().get(rowAndcol[1])
					.getColName();
			headers.add(rowName + "|" + colName);
			items.add(id);
		}

		// 导出文件名
		String fileName = MessagesSupport
				.getMessage(
						"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.dzbdjr",
						null, "多指标多机构多日期", null)
				+ DateUtil.getNow("yyyyMMddHHmmss");

		exportService.export(records, response, fileName, headers, items);

	}

	/**
	 * 增加与上期的对比列（上期值、比上期）
	 * 
	 */
	@RequestMapping(value = "columnsAnaly.ajax", params = "f=*.R0112.columnsAnaly")
	public String columnsAnaly(ModelMap model,
			@RequestParam("ssId") String ssId,
			@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("dataDate") String inputDate,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataColId") String dataColId,
			@RequestParam("options") List<String> options,
			@RequestParam("alyColIds") List<String> alyColIds) {
		// dataDate is the current period's date, and preDataDate, computed just below, is the
		// period before it at the same frequency.
		FrequenceType frequenceType = FrequenceType
				.getTypeByString(reportFrequence);
		String dataDate = Frequence.getInstance(inputDate, frequenceType)
				.getDataDate();

		// 根据日期算出上期
		String preDataDate = Frequence.getInstance(inputDate, frequenceType)
				.prev().getDataDate();

		// 根据日期取出报表及报表定义，解析出相应的行标识段
		jes.beehive.model.report.Report preReport = reportService.getReport(reportId, preDataDate);
		if (null == preReport) {
			model.put("content", MessagesSupport
					.getMessage(
							"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.bczsq",
							null, "不存在上期报表数据!", null));
			return "nojsp";
		}

		// The previous period's definition is used both to look up cells and to render the HTML,
		// so the current values are placed into the previous layout.
		ReportDefine reportDefine = preReport.getReportDefine();
		String tabName = preReport.getPhysicalTableName();
		// 获取上期报表数据
		List<Map<String, String>> preReportDatas = (List)integratedQueryService
				.getColValues(tabName, bankId, preDataDate, dataColId);
		// 获取当期报表数据
		ReportData reportData = reportService.getReportData(reportId, dataDate,
				bankId);
		// Each option writes into a fixed analysis column: priorPeriod writes to alyColIds[0] and
		// ratioPriorPeriod to alyColIds[1]. The list must be long enough for the options
		// requested.
		for (String option : options) {
			// 上期
			if ("priorPeriod".equals(option)) {
				for (Map<String, String> reportData0 : preReportDatas) {
					// Each previous-period row carries its row id under RID and the value under
					// the dataColId column. That value becomes a new cell in the first analysis
					// column.
					String rowId = reportData0.get("RID").toString();
					CellValue cv = new CellValue(reportDefine.getCell(rowId,
							alyColIds.get(0)));
					cv.setValueFromDb(reportData0.get(dataColId).toString());
					reportData.put(rowId, alyColIds.get(0), cv);
				}
			} else if ("ratioPriorPeriod".equals(option)) {
				for (Map<String, String> reportData0 : preReportDatas) {
					String rowId = reportData0.get("RID").toString();
					// When the current period has no value for this row, a fresh CellValue from
					// the definition stands in. An empty raw value on either side counts as 0.
					CellValue reportCv = reportData.get(rowId, dataColId);
					if (null == reportCv) {
						reportCv = new CellValue(reportDefine.getCell(rowId,
								dataColId));
					}
					String reportRaw = reportCv.getRawValue();
					String preRaw = reportData0.get(dataColId).toString();
					CellValue cv = new CellValue(reportDefine.getCell(rowId,
							alyColIds.get(1)));
					BigDecimal h = new BigDecimal(StringUtils.isEmpty(reportRaw) ? "0"
							: reportRaw);
					BigDecimal q = new BigDecimal(StringUtils.isEmpty(preRaw) ? "0"
							: preRaw);
					// The ratio is written only when the previous value is non-zero, so those rows
					// keep whatever the analysis column already held. Example: current 150 and
					// previous 120 give 150 / 120 * 100 = 125.0, shown as "125.0%". The division
					// is done in float.
					if (q.signum() != 0) {
						float ratio = h.floatValue() / q.floatValue() * 100;
						cv.setValueFromDb(String.valueOf(ratio) + "%");
						reportData.put(rowId, alyColIds.get(1), cv);
					}
				}
			}
		}

		Map<String, String> headerInfo = reportService.getHeadAndFootVal(ssId,
				reportId, dataDate, bankId);
		
		
		// The header, footer and view map use the current period's date, while the caliber HTML
		// and the cell handler use the previous period's definition.
		Map reportCellViewMap = reportOperateService.getReportCellViewMap(reportId, dataDate, bankId);
		
		model.put("content",
				HtmlUtils.buildEditHtml(reportData, preReport.getReportDefine().getCaliber()
						.getHtmlString(), headerInfo, new QueryCellHandler(reportCellViewMap,preReport)));
		return "nojsp";

	}

	/**
	 * 4. 多指标多期分析
	 */
	@RequestMapping(value = "multiIndexPeriodsAnaly.ajax", params = "f=*.R0112.multiIndexPeriodsAnaly")
	@ResponseBody
	public Object multiIndexPeriodsAnaly(
			@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("compars") String[] compars,
			@RequestParam("indexIds") String[] indexIds,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String dataDate) {
		// The success and failure responses have different types: a bare localized message string
		// when no definition exists on dataDate, otherwise the service's result list.
		jes.beehive.model.report.Report report = reportService.getReport(reportId, dataDate);
		if (null == report) {
			return MessagesSupport
					.getMessage(
							"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.xzrqcw",
							null, "选择的日期错误!", null);
		}
		return integratedQueryService.multiIndexPeriodsAnaly(reportId,
				reportFrequence, compars, indexIds, bankId, dataDate);
	}

	/*
	 * 多指标多期分析导出
	 */
	@ResponseBody
	@RequestMapping(value = "multiIndexPeriodsExport.do", params = "f=*.R0112")
	public void multiIndexPeriodsExport(ModelMap model,
			HttpServletResponse response,
			@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("compars") String[] compars,
			@RequestParam("indexIds") String[] indexIds,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String dataDate) {
		// Exports the same rows as multiIndexPeriodsAnaly. It writes nothing when the definition
		// is missing on dataDate.
		jes.beehive.model.report.Report report = reportService.getReport(reportId, dataDate);
		if (null == report) {
			return;
		}

		List<Map<String, String>> list = integratedQueryService
				.multiIndexPeriodsAnaly(reportId, reportFrequence, compars,
						indexIds, bankId, dataDate);

		List<String> headers = ListUtil.makeList(MessagesSupport.getMessage(
				"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.jg",
				null, "机构", null), MessagesSupport.getMessage(
				"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.zbmc",
				null, "指标名称", null), MessagesSupport.getMessage(
				"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.bqz",
				null, "本期值", null));

		// These keys must match the keys in the service's rows exactly, spelling included. Each
		// comparison code is both a data key and, through periodMap, a header.
		List<String> items = ListUtil.makeList("BANKID", "indexName",
				"thisVlaue");

		for (String cmp : compars) {
			headers.add(periodMap.get(cmp));
			items.add(cmp);
		}

		// 导出文件名
		String fileName = MessagesSupport
				.getMessage(
						"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.jqfx",
						null, "基期分析", null)
				+ DateUtil.getNow("yyyyMMddHHmmss");

		exportService.export(list, response, fileName, headers, items);
	}

	/*
	 * 方案保存
	 */
	@RequestMapping(value = "savePlan.ajax", params = "f=*.R0112.savePlan")
	@ResponseBody
	public EasyResult4FormSubmit savePlan(@RequestParam("ssId") String ssId,
			@RequestParam("planName") String planName,
			@RequestParam("reportId") String reportId,
			@RequestParam("planContent") String planContent) {
		// The service reports how many rows it affected, and 0 is treated as failure. Any non-zero
		// count is reported as success.
		int num = integratedQueryService.savePlan(ssId, planName, reportId,
				planContent);
		return 0 == num ? new EasyResult4FormSubmit(false, MessagesSupport
				.getMessage(
						"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.fasb",
						null, "方案保存失败!", null)) : new EasyResult4FormSubmit(
				true, MessagesSupport
						.getMessage(
								"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.facg",
								null, "方案保存成功!", null));
	}

	/*
	 * 方案列表
	 */
	@RequestMapping(value = "planList.ajax", params = "f=*.R0112.planList")
	@ResponseBody
	public List<Map<String, Object>> planList(@RequestParam("ssId") String ssId,
			@RequestParam("reportId") String reportId,
			@RequestParam("dataDate") String dataDate) {
		// The plan list comes straight from the service for this subsystem, report and date.
		return integratedQueryService.planList(ssId, reportId, dataDate);
	}

	/*
	 * 方案删除
	 */
	@RequestMapping(value = "deletePlan.ajax", params = "f=*.R0112.deletePlan")
	@ResponseBody
	public EasyResult4FormSubmit deletePlan(
			@RequestParam("planId") String planId) {
		// Same count rule as savePlan: 0 rows deleted means failure.
		int num = integratedQueryService.deletePlan(planId);
		return 0 == num ? new EasyResult4FormSubmit(false, MessagesSupport
				.getMessage(
						"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.fascsb",
						null, "方案删除失败!", null)) : new EasyResult4FormSubmit(
				true, MessagesSupport
						.getMessage(
								"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.fasccg",
								null, "方案删除成功!", null));
	}

	/*
	 * 导出表格数据
	 */
	@RequestMapping(value = "exportReport.do", params = "f=*.R0112")
	public void exportReport(HttpServletRequest request,
			HttpServletResponse response, @RequestParam("ssId") String ssId,
			@RequestParam("reportId") String reportId,
			@RequestParam("dataDate") String dataDate,
			@RequestParam("bankId") String bankId) {
		Workbook workbook = reportService.reportDataToExcel(ssId, reportId,
				dataDate, bankId);

		// Nothing is written to the response when the service returns no workbook.
		if (!StringUtil.isEmpty(workbook)) {
			ZipOutputStream zos = null;
			try {
				response.setContentType("application/excel");
				// The download name is the first sheet's name, the data date and the institution
				// id joined by '#', with an .xls extension.
				ServletUtil.setExportName(
						request,
						response,
						workbook.getSheetName(0) + '#' + dataDate + '#'
								+ bankId + ".xls");
				workbook.write(response.getOutputStream());
			} catch (Exception e) {
				// On failure, the response switches to an HTML page whose script shows an alert
				// with the reason and closes the window.
				response.setContentType("text/html;charset=GBK");
				// The backslash is escaped first so the backslashes added for quotes and line
				// breaks are not doubled. "<" becomes \x3c so the message cannot close the script
				// tag. A null message prints as "null". Example: a'b becomes a\'b.
				try {
					// 转义后放入脚本字符串
					String reason = String.valueOf(e.getMessage())
							.replace("\\", "\\\\").replace("'", "\\'")
							.replace("<", "\\x3c").replace("\r", "\\r")
							.replace("\n", "\\n");
					response.getWriter()
							.println(
									"<script>alert('"
											+ MessagesSupport
													.getMessage(
															"beehive.src.jes.ioc.web.c.beehive.IntegratedQueryController.scwj",
															null, "生成文件失败.失败原因",
															null)
											+ "：" + reason
											+ "');window.close();</script>");
					response.flushBuffer();
				} catch (IOException e1) {

					logger.error("导出报表失败!", e1);
				}
			} finally {
				try {
					if (zos != null) {
						zos.flush();
						zos.close();
					}
				} catch (Exception e) {
					logger.warn(e);
				}
			}
		}
	}

	@RequestMapping(value = "integratedPanel.do", params = "f=*.R0112.integratedPanel")
	@ResponseBody
	public String integratedPanel(
			@RequestParam("ssId") String ssId, 
			@RequestParam("reportId") String reportId,
			@RequestParam("reportFreqence") String reportFrequence,
			@RequestParam("bankId") String bankId,
			@RequestParam("dataDate") String dataDate,
			@RequestParam(value = "pro", required = false) String pro,
			@RequestParam(value="unit",required = false) String unit,
			@RequestParam(value="precision",required = false) String precision) {
		// Builds the same panel script as integratedQuery but returns it directly as the response
		// body. The tzyy keys are put before the analysis scripts are merged, so every merged
		// template here sees them.
		Map<String, String> params = new HashMap<String, String>();
		if(!StringUtil.isBlank(pro)){
			params.put("pro", pro);
		}
		if(!StringUtil.isBlank(unit)){
			params.put("unit", unit);
		}
		if(!StringUtil.isBlank(precision)){
			params.put("precision", precision);
		}
		params.put("ssId", ssId);

		// Unlike integratedQuery, this default is the literal 调整原因 rather than a localized
		// message.
		params.put(
				"tzyyName",
				JesConfig.getConfigValue(
						ssId + ".TZYY_ALIAS",
						"调整原因"));
		params.put(
				"tzyyDel",
				JesConfig.getConfigValue(ssId + ".TZYY_DELETE", "N"));
		
		params.put("singleIndexAnaly", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/singleIndexAnaly.js", params));
		params.put("singleIndexBankAnaly", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/singleIndexBankAnaly.js", params));
		params.put("multiIndexBankAnaly", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/multiIndexBankAnaly.js", params));
		params.put("multiIndexPeriodsAnaly", TextTemplateUtil
				.mergingByClassPath("jes/beehive/vm/multiIndexPeriodsAnaly.js",
						params));
		params.put("reportAdjustReasonWin", TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/dataFill/reportAdjustReasonWin.js", params));
		// The panel template is merged last so it can embed the five scripts merged above.
		return TextTemplateUtil.mergingByClassPath(
				"jes/beehive/vm/integratedPanel.js", params);
	}
}
