/*
 * Loads report definitions (design report, date-bounded calibers, rows, columns, cells, formulas
 * and department cells) through the mappers and caches them in three named caches, then moves
 * report cell data between the physical report table, web form maps, Excel workbooks and the MVEL
 * calculation context. Reads go getReport, then getReportDataCore, then convertReportDataFromDB;
 * writes go through saveReportData or saveRowData, which delete the existing bank/date (or row)
 * records before inserting. Excel export fills ${...} placeholders from getHeadAndFootVal and
 * writes values through createSheetData and setExcelRowVal, while import reads sheets back through
 * excelToReportDataReadOnly and putRowValue, keeping stored values for protected cells. The
 * context methods share a per-task ReportData cache that saves refresh, and modification history
 * is written only when the subsystem flag is "Y".
 */
package jes.ioc.s.beehive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.ReportStatusKey;
import jes.beehive.entity.design.Caliber;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.DeptCell;
import jes.beehive.entity.design.Row;
import jes.beehive.model.Constant;
import jes.beehive.model.report.Calibers;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellKey;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.model.report.reportdata.ReportDataKey;
import jes.beehive.mvel.context.CalcContext;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.engine.Engine;
import jes.ioc.dao.beehive.ReportMapper;
import jes.ioc.dao.beehive.ReportStatusMapper;
import jes.ioc.dao.beehive.ZbDataMapper;
import jes.pub.entity.Inst;
import jes.pub.entity.MetaDefineEx;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.DictionaryService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.MetaDefineExService;
import jes.subsystem.s.MuliDatasourceService;
import jes.tools.ObjectBuilder;
import jes.tools.ParentChildSummary;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.CacheUtil;
import jes.utils.DateUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.mvel2.MvelContextManager;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.object.BatchSqlUpdate;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

@Service
public class ReportService {
	private static final Logger logger = Logger.getLogger(ReportService.class);
	/**
	 * Cache names registered in the static block: calibers and base reports are keyed by reportId,
	 * while BEEHIVE_REPORTS is keyed by reportId joined with caliberId, so one report holds a
	 * separate full definition per caliber.
	 */
	private static final String BEEHIVE_CALIBERS = "BEEHIVE_CALIBERS";
	private static final String BEEHIVE_REPORTS = "BEEHIVE_REPORTS";
	private static final String BEEHIVE_BASE_REPORTS = "BEEHIVE_BASE_REPORTS";
	/**
	 * Source of all design metadata used here: calibers, report headers, rows, columns, cells,
	 * formulas and department cells.
	 */
	@Autowired
	private ReportMapper reportMapper;
	@Autowired
	public ReportStatusMapper reportStatusMapper;
	@Autowired
	public InstMapper instMapper;
	@Autowired
	public SummaryRelaMapper summaryRelaMapper;
	@Autowired
	public ReportStatusService reportStatusService;
	@Autowired
	public DictionaryService dictionaryService;
	@Autowired
	public ZbDataMapper zbDataMapper;
	@Autowired
	public MetaDefineExService metaDefineExService;
	@Autowired
	public MuliDatasourceService muliDatasourceService;

	static {
		// Registration runs once when the class is loaded, before any getCacheValue call can use
		// these names; the second argument is a display description.
		CacheUtil.registerCache(BEEHIVE_CALIBERS, "口径缓存");
		CacheUtil.registerCache(BEEHIVE_REPORTS, "报表缓存");
		CacheUtil.registerCache(BEEHIVE_BASE_REPORTS, "基础报表缓存");
	}
	
	
	/**
	 * 清空报表缓存
	 */
	public void clearRaportCache(){
		// All three caches are cleared together because BEEHIVE_REPORTS entries are built from a
		// base report and a caliber; clearing only calibers or base reports would leave full
		// definitions built from the old metadata.
		CacheUtil.clearCache(BEEHIVE_CALIBERS);
		CacheUtil.clearCache(BEEHIVE_REPORTS);
		CacheUtil.clearCache(BEEHIVE_BASE_REPORTS);
	}
	
	/**获取多数据源的时候数据*/
	public JdbcTemplate getOtherJdbcTemplate(String datasourceName){
		// A null name selects the default template; a named data source that is not configured is
		// logged and null is returned, so callers must check the result.
		JdbcTemplate jdbcTemplate=null;
		if(null==datasourceName) jdbcTemplate=JdbcSupportDAO.getJdbcTemplate();
		else {
			jdbcTemplate=muliDatasourceService.getJdbcTemplate(datasourceName);
			if(null==jdbcTemplate) logger.error("数据源【"+datasourceName+"】不存在，请检查数据源配置！");
		}
		return jdbcTemplate;
	}
	
	/**
	 * 按日期区间取报表
	 * @param reportId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Report getReport(String reportId,String startDate,String endDate){
		// Picks the caliber covering the whole date range, then delegates with that caliber's own
		// start date as the data date; null is returned when either the caliber list or a covering
		// caliber is missing.
		Calibers calibers = getCalibers(reportId);
		if(null == calibers) return null;
		Caliber calibreByDate = calibers.getCalibreByDateRange(startDate, endDate);
		if(null == calibreByDate) return null;
		return getReport(reportId, calibreByDate.getStartDate());
	}

	/**
	 * @param reportId
	 * @return
	 */
	private Calibers getCalibers(final String reportId) {
		// The builder runs only on a cache miss; an empty or missing caliber list is logged,
		// recorded as a metadata error under reportId#caliber, and yields null.
		return (Calibers)CacheUtil.getCacheValue(BEEHIVE_CALIBERS, reportId, new ObjectBuilder<Calibers>() {
			
			@Override
			public Calibers getObject() {
				List<Caliber> calibers = reportMapper.getCalibers(reportId);
				if(null == calibers || calibers.size() == 0) {
					String errorMsg="reportId:【"+ reportId+"】 报表口径未定义！";
					logger.error(errorMsg);
					beehiveMetaDefineExInsert(reportId+"#caliber", errorMsg);
					return null;
				}
				return new Calibers(reportId, calibers);
			}
		});		
	}
	/**
	 * @param reportId
	 * @param dataDate
	 * @return Caliber
	 */
	public Caliber getCaliber(String reportId, String dataDate) {
		// Returns null both when the report has no calibers and when none covers dataDate; only
		// the second case is logged and recorded here, the first already was by getCalibers.
		Calibers calibers = getCalibers(reportId);
		if(null == calibers) return null;
		Caliber caliber = calibers.getCalibreByDate(dataDate);
		if(null == caliber) {
			String errorMsg="reportId:【"+ reportId+"】，"+" dataDate:【"+dataDate+"】 报表口径未定义！";
			logger.error(errorMsg);
			beehiveMetaDefineExInsert(reportId+"#caliber", errorMsg);
		}
		return caliber;		
	}
	/**
	 * @param reportId
	 * @return
	 */
	private Report getReportBase(final String reportId){
		// Copies the design entity into a model Report; for a derived report it also resolves P1
		// and P2: the base report's brPara names a dictionary and the derived report's brPara is
		// the key inside it, whose "value" entry becomes the parameter. Example: base brPara1
		// "D1", derived brPara1 "K1" and dictionary D1 mapping K1 to {value: "x"} give P1 = "x".
		return (Report)CacheUtil.getCacheValue(BEEHIVE_BASE_REPORTS, reportId, new ObjectBuilder<Report>() {
			
			@Override
			public Report getObject() {
				jes.beehive.entity.design.Report designReport = reportMapper.getReportById(reportId);
				if(null == designReport) {
					String errorMsg="reportId:【"+ reportId+"】 报表未定义！";
					logger.error(errorMsg);
					beehiveMetaDefineExInsert(reportId, errorMsg);
					return null;
				}
				
				Report report = new Report();
				BeanUtils.copyProperties(designReport, report);
				
				//处理衍生表P1、P2参数(处理P1、P2的参数名称为参数值)
				if(!StringUtil.isBlank(report.getBaseReport())){
					// The base report is fetched through this same cache, so a chain of derived
					// reports is resolved one level per call.
					Report baseReport = getReportBase(report.getBaseReport());
					if(null!=baseReport){
						if(!StringUtil.isBlank(baseReport.getBrPara1())&&!StringUtil.isBlank(report.getBrPara1())){
							try{
								Map<?, ?> mapValues=dictionaryService.getDictMapFromCache(baseReport.getBrPara1());
									// A missing dictionary or key makes map null and the lookup
									// throws; the catch below logs it, records a metadata error
									// and leaves P1 unset.
									Map<String,String> map=(Map<String,String>) mapValues.get(report.getBrPara1());
									report.setP1(map.get("value"));
									} catch (Exception e) {
										String errorMsg="【"+ reportId+"】衍生表P1配置错误：";
										logger.error(errorMsg, e);
										beehiveMetaDefineExInsert(reportId+"#caliber", errorMsg);
									}
						}
						if(!StringUtil.isBlank(baseReport.getBrPara2())&&!StringUtil.isBlank(report.getBrPara2())){
							try{
									// Same resolution for P2; a failure here is recorded under
									// reportId#P2 without the debug call that
									// beehiveMetaDefineExInsert adds.
									Map<String, String> map=(Map<String, String>) dictionaryService.getDictMapFromCache(baseReport.getBrPara2()).get(report.getBrPara2());
									report.setP2(map.get("value"));
								} catch (Exception e) {
									String errorMsg="【"+ reportId+"】衍生表P2配置错误：";
									logger.error(errorMsg, e);
									metaDefineExService.insert(new MetaDefineEx("beehive",reportId+"#P2", errorMsg));
								}
						}
					}
				}
				
				return report;
			}
		});	
	}

	/**
	 * @param reportId
	 * @param dataDate
	 * @return
	 */
	public Report getReport(String reportId, String dataDate) {
		// Resolves the report header first, then the caliber, then the full definition; each step
		// returns null on a missing definition, and callers such as the Excel methods dereference
		// the result directly.
		Report baseReport = getReportBase(reportId);
		
		if(null == baseReport || StringUtil.isBlank(baseReport.getReportId())) {
			String errorMsg="reportId:【"+ reportId+"】 报表未定义！";
			logger.error(errorMsg);
			beehiveMetaDefineExInsert(reportId, errorMsg);
			return null;
		}
		
		// Calibers belong to the base report, so a derived report shares its base's calibers while
		// still getting its own cache entry through its own reportId.
		String brId = baseReport.getBaseReport();		
		if(StringUtil.isBlank(brId)) {//如果不是衍生报表，则将其brId设置为当前报表Id
			brId = baseReport.getReportId();
		}
		
		final Caliber caliber = getCaliber(brId, dataDate);		
		if(null == caliber) return null;
		
		// The full definition is built from the database only on a miss; because the key includes
		// caliberId, a dataDate falling into another caliber period loads a different row/column
		// layout.
		return (Report)CacheUtil.getCacheValue(BEEHIVE_REPORTS, StringUtil.safeJoin(reportId, caliber.getCaliberId()), new ObjectBuilder<Report>() {			
			@Override
			public Report getObject() {				
				return getReportFromDB(caliber, baseReport);	
			}
		});	
	}
	
	/**
	 * Common error sink for the lookup methods: emits the calculation context's debug information,
	 * then stores a metadata error under the "beehive" subsystem and the given object id.
	 */
	public void beehiveMetaDefineExInsert(String objId,String errorMsg){
		CalcContext.debugInfo4ErrorExpress();
		metaDefineExService.insert(new MetaDefineEx("beehive",objId, errorMsg));
	}

	/**
	 * @param caliberId
	 * @return
	 */
	public Report getReportFromDB(String caliberId) {
		// Bypasses all three caches and expects an existing caliber id; unlike getReportBase it
		// does not resolve derived-report P1 and P2.
		Caliber caliber = reportMapper.getCaliberById(caliberId);
		
		jes.beehive.entity.design.Report designReport = reportMapper.getReportById(caliber.getReportId());
		
		Report report = new Report();
		BeanUtils.copyProperties(designReport, report);
		
		return getReportFromDB(caliber, report);
	}

	/**
	 * @param caliber
	 * @param baseReport
	 * @return
	 */
	private Report getReportFromDB(Caliber caliber, Report baseReport) {
		// The base report is copied (shallowly) so that setting the ReportDefine does not alter
		// the cached base entry shared by every caliber.
		Report report = new Report();
		BeanUtils.copyProperties(baseReport, report);
		
		String caliberId = caliber.getCaliberId();
		List<Row> rows = reportMapper.getRows(caliberId);
		List<Col> cols = reportMapper.getCols(caliberId);
		List cells = reportMapper.getCells(caliberId);
		// Department cells come merged per cell, see getDeptCells, so ReportDefine sees one entry
		// per row and column.
		List<DeptCell> deptCells = getDeptCells(caliber.getCaliberId());
		List formulas = reportMapper.getFormulas(caliberId);
		
		// The service is passed in so the definition can call back into it.
		ReportDefine reportDefine = new ReportDefine(report, caliber, rows, cols, cells, formulas, deptCells,this);
		
		report.setReportDefine(reportDefine);
		
		return report;
	}

	/**
	 * @param caliberId
	 * @return
	 */
	private List<DeptCell> getDeptCells(String caliberId) {
		// Merges mapper rows that share rowId#colId into one DeptCell whose deptId lists every
		// department comma-joined; for example (R1,C1,D1) and (R1,C1,D2) become one cell with
		// deptId "D1,D2". The first instance returned by the mapper is modified in place, result
		// order follows HashMap iteration, and a null or empty mapper result yields an empty list.
		List<DeptCell> deptCells = new ArrayList<DeptCell>();
		List<DeptCell> result= new ArrayList<DeptCell>();
	    deptCells = reportMapper.getDeptCells(caliberId);
	    Map<String,DeptCell> cellMap=new HashMap<>();
		if(deptCells!=null&&deptCells.size()>0){
		  for(DeptCell deptCell:deptCells){
			  String key=deptCell.getRowId()+"#"+deptCell.getColId();
			  if(!cellMap.containsKey(key)){
				  cellMap.put(key, deptCell);
			  }else{
				  String depIds=cellMap.get(key).getDeptId();
				  cellMap.get(key).setDeptId(depIds+","+deptCell.getDeptId());
			  }
		  }
		  for(String key:cellMap.keySet()){
			 result.add(cellMap.get(key));
		  } 
		}
		return result;
	}

	/**
	 * @param key
	 * @return
	 */
	public ReportData getReportData(ReportDataKey key) {
		// Key form of getReportData; reads the physical (SUB) table.
		return getReportData(key.getReportId(), key.getDataDate(), key.getBankId());
	}
	
	/**
	 * 从数据库加载
	 * @param reportId
	 * @return
	 */
	public ReportData getReportData(String reportId, String dataDate, String bankId) {
		return getReportDataCore(reportId, dataDate, bankId, true);
	}
	
	/**加载初始数据库*/
	public ReportData getReportInitData(String reportId, String dataDate, String bankId) {
		// Reads the report's initial-data table instead of the physical table, with the same
		// conversion.
		return getReportDataCore(reportId, dataDate, bankId, false);
	}
	
	/**
	 * 直接从数据库加载
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 * @param isSub 默认SUB表(否则为INIT表)
	 * @return
	 */
	private ReportData getReportDataCore(String reportId, String dataDate, String bankId,boolean isSub) {
		// A missing report or caliber is logged and yields null; a cached report with a null
		// reportId is logged and repaired in place on the cached object.
		Report report = getReport(reportId, dataDate);
		if(null == report){
			logger.error("", new JesMetaDataDefineException("报表或口径未定义:reportId:"+reportId+",dataDate:"+dataDate));
			return null;
		} 
		
		if(report.getReportId() ==null) {
			logger.error("", new JesDebugException("缓存中报表定义有问题，reportId为null:reportId:"+reportId+",dataDate:"+dataDate+",report:"+report));
			report.setReportId(reportId);
		}
		// The table name is concatenated from the definition while bank and date are bound;
		// row-length reports are ordered by the real-row column so expanded lines come back in
		// position order.
		StringBuilder sql = new StringBuilder("select * from ").append(isSub?report.getPhysicalTableName():report.getPhysicalInitTableName()).append(" where bankid=? and ddate=? ");
		if(report.isRowLength()) {
			sql.append("order by ").append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_REALRID);
		}
		// Always uses the default template, whatever data sources getOtherJdbcTemplate knows
		// about.
		List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql.toString(), new Object[] {bankId, dataDate});
		
		return convertReportDataFromDB(report, dataDate, bankId, datas);
	}
	
	
	
	/**
	 * 批量取数-- 从数据库
	 * @param reportId
	 * @param dataDate
	 * @param bankIds
	 * @return
	 */
	public Map<String, ReportData> getReportBanksData(String reportId, String dataDate,List<String> bankIds) {
		// Reads several banks with one query and splits the rows per bank afterwards; always reads
		// the physical (SUB) table.
		Report report = getReport(reportId, dataDate);
		if(null == report){
			logger.error("", new JesMetaDataDefineException("报表或口径未定义:reportId:"+reportId+",dataDate:"+dataDate));
			return null;
		} 
		
		if(report.getReportId() ==null) {
			logger.error("", new JesDebugException("缓存中报表定义有问题，reportId为null:reportId:"+reportId+",dataDate:"+dataDate+",report:"+report));
			report.setReportId(reportId);
		}
		
		// One placeholder per bank followed by the date; for banks [B1,B2,B3] the clause becomes
		// "bankid in (?,?,?)" with params [B1,B2,B3,dataDate].
		StringBuilder strBankIds = new StringBuilder();
		List<Object> params = new ArrayList<>();
		if(null!=bankIds&&0<bankIds.size()){
			for(String bankId:bankIds){
				strBankIds.append("?,");
				params.add(bankId);
			}
			// Drops the trailing comma left by the loop.
			strBankIds.deleteCharAt(strBankIds.length()-1);
		}
		params.add(dataDate);
		
		StringBuilder sql = new StringBuilder("select * from ").append(report.getPhysicalTableName()).append(" where bankid in (").append(strBankIds).append(") and ddate=? ");
		if(report.isRowLength()) {
			sql.append("order by ").append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_REALRID);
		}
		//一次查询所有机构的数据，后面再按机构分割
		List<Map<String, Object>> datas = JdbcSupportDAO.getJdbcTemplate().queryForList(sql.toString(), params.toArray());
		
		// Every requested bank gets an entry, an empty ReportData when it has no rows.
		Map<String,ReportData> result=new HashMap<>();
		//手工分割每家机构查询 的数据
		for(String bankId:bankIds){
			List<Map<String, Object>> newData=new ArrayList<>();
			//手工分割
			for(Iterator<Map<String, Object>> it=datas.iterator();it.hasNext();){
				Map<String, Object> dataMap=it.next();
				// Rows are assigned by their bankid column. A matching row is removed from datas,
				// so it is not checked again for later banks.
				if(bankId.equals(dataMap.get(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID))){
					newData.add(dataMap);
					it.remove();
				}
			}
			result.put(bankId, convertReportDataFromDB(report, dataDate, bankId, newData));
		}
		
		return result;
	}
	
	/**
	 * 将DB数据转成ReportData（DataMap），有realRowNum的数据放到对应的realRowNum行
	 * @param report
	 * @param dataDate
	 * @param bankId
	 * @param datas
	 * @return
	 */
	public ReportData convertReportDataFromDB(Report report, String dataDate, String bankId, List<Map<String, Object>> datas) {
		// Each DB row is matched to a defined Row through its RID column, and rows whose RID is
		// not in the definition are ignored. For each column only cells marked in-report are
		// stored; values are read as String, matching the VARCHAR binding used by saveReportData.
		ReportDefine reportDefine = report.getReportDefine();
		Collection<Col> cols = reportDefine.getColValues();
		
		ReportData result = new ReportData(report, dataDate, bankId);		
		for(Map<String, Object> map : datas ) {
			Row row = reportDefine.getRows().get(map.get(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_RID));//判断是否配置表中的
			if(row != null){//表中的数据并且配置的表里面才有
				String rowId = row.getRowId();
				for(Col col : cols) {
					String colId = col.getColId();
					Cell cell = reportDefine.getCells().get(new CellKey(rowId, colId));
					
					if(cell.isInReport()) {
						CellValue cv = new CellValue(cell);
						
						cv.setValueFromDb((String)map.get(col.getColId()));				
						
						// A non-blank real-row value places the value at that line and the cell's
						// column number (expanded rows); otherwise the cell's own defined position
						// is used.
						String realRowNum = (String)map.get(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_REALRID);
						if(StringUtil.isBlank(realRowNum)) {
							result.put(cv);
						} else {
							result.put(Integer.parseInt(realRowNum),  cell.getColNum(), cv);
						}
					}				
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 保存报表数据到数据库
	 * @param reportData 
	 */
	public void saveReportData(ReportData reportData) {
		// Keys are asserted first so nothing is deleted for an incomplete ReportData.
		Assert.notNull(reportData.getReportId(), "reportId must not be null");
		
		String dataDate = reportData.getDataDate();
		
		Assert.notNull(dataDate, "dataDate must not be null");		
		String bankId = reportData.getBankId();		
		Assert.notNull(bankId, "bankId must not be null");		
		
		Report report = reportData.getReport();
		ReportDefine reportDefine = report.getReportDefine();
		Collection<Row> rows = reportDefine.getRowValues();		
		Collection<Col> cols  = reportDefine.getColValues();
		
		// Three fixed columns (date, bank, row id), one more for row-length reports, plus one per
		// column; for example five columns in a row-length report give 9 parameters, all bound as
		// VARCHAR.
		int paramCount = cols.size() + 3;
		String tableName = report.getPhysicalTableName();
		StringBuffer sqlHead = new StringBuffer("insert into ").append(tableName).append("(").append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE).append(",").append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID).append(",").append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_RID);
		StringBuffer sqlEnd = new StringBuffer(" values (?,?,?");
		
		if(report.isRowLength()) {
			paramCount++;
			sqlHead.append(",").append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_REALRID);
			sqlEnd.append(",?");
		}
		
		// Column order here must match the order addRowData appends values, since both iterate the
		// same cols collection.
		for(Col col :  cols) {
			sqlHead.append(",").append(col.getColId());
			sqlEnd.append(",?");
		}
		
		sqlHead.append(")");
		sqlEnd.append(")");
		
		String sql = sqlHead.toString() + sqlEnd.toString();
		int[] argTypes = new int[paramCount];
		for(int i = 0; i < paramCount; i++) argTypes[i] = Types.VARCHAR;
		
		// Deletes every stored row for this date and bank before inserting, so rows absent from
		// reportData disappear from the table; the delete and the batch are separate statements.
		deleteReportData(dataDate, bankId, tableName);
		
		// Inserts are queued and sent by flush at the end.
		BatchSqlUpdate patchSqlUpdate = new BatchSqlUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), sql,argTypes);
		// For row-length reports each row is written once per stored line from start to end; a
		// start of 0 or less means the row has no lines and is skipped. Example: start 12, end 14
		// gives three inserts with real-row values 12, 13 and 14.
		if(report.isRowLength()) {
			for(Row row : rows) {
				String rowId = row.getRowId();
				int start = reportData.getStart(rowId);
				if(0 < start) {
					int end = reportData.getEnd(rowId);
					for(int i = start; i <= end; i++) {
						addRowData(patchSqlUpdate, reportData, dataDate, bankId, cols, row, i);
					}
				}
			}
		} else {
			for(Row row : rows) {
				addRowData(patchSqlUpdate, reportData, dataDate, bankId, cols,row);
			}
		}
		
		
		patchSqlUpdate.flush();
		//新保存的数据更新到上下文
		updateReportDataToContext(reportData);
	}
	
	/**
	 * 重置报表状态为未校验
	 * 
	 * @param reportId
	 * @param dataDate
	 * @param caliberId
	 * @param bankId
	 */
	public void resetReportStatus(String reportId, String dataDate, String caliberId, String bankId) {
		// The status record is addressed by bank, report, caliber and date; all three verification
		// statuses go back to NOTRUN.
		ReportStatus reportStatus = new ReportStatus(bankId, reportId, caliberId, dataDate);
		
		String sataus = Constant.VERIFY_STATUS.NOTRUN.name();
		reportStatus.setVerifyStatus(sataus);//本地校验状态
		reportStatus.setTotalVeriftStatus(sataus);//远程校验状态
		reportStatus.setWarningStatus(sataus);//预警校验状态
		
		reportStatusMapper.updateByPrimaryKeySelective(reportStatus);
	}
	
	public void deleteReportData(String dataDate,  String bankId, String tableName) {
		String sql = "delete from " + tableName + " where ddate=? and bankid=?";	
		JdbcSupportDAO.getJdbcTemplate().update(sql, new Object[]{dataDate, bankId});
	}
	
	private void addRowData(BatchSqlUpdate patchSqlUpdate,ReportData reportData, String dataDate,  String bankId, Collection<Col> cols, Row row) {
		// -1 marks a fixed row, so addRowData writes no real-row parameter and reads the value by
		// the row's defined position.
		addRowData(patchSqlUpdate, reportData, dataDate, bankId, cols, row, -1);
	}
	
	/**
	 * Parameter order must match the insert built in saveReportData: date, bank, row id, optional
	 * real row, then one value per column. Only values whose needSave is true are written; others
	 * become null.
	 */
	private void addRowData(BatchSqlUpdate patchSqlUpdate,ReportData reportData, String dataDate,  String bankId, Collection<Col> cols, Row row, int realRowNum) {
		List<Object> paramLst = new ArrayList<Object>();
		paramLst.add(dataDate);
		paramLst.add(bankId);
		paramLst.add(row.getRowId());
		
		boolean rowLength = -1 < realRowNum;
		if(rowLength) {
			paramLst.add(String.valueOf(realRowNum));
		}
		
		boolean hasData = false;
		CellValue cv = null;
		for(Col col : cols) {
			// Expanded lines are read by their line number, fixed rows by the row's defined real
			// row number; the column always by its real column number.
			cv = reportData.get(rowLength ? realRowNum : row.getRealRowNum(), col.getRealColNum());
			if(null == cv){
				paramLst.add(null);
			} else {
				if(cv.needSave()){
					paramLst.add(cv.getRawValue());
					hasData = true;
				}else{
					paramLst.add(null);
				}
			}
		}
		
		// Rows with nothing to save are not inserted, so the table holds only filled rows; an
		// expandable row's line is inserted even when empty.
		if(hasData||(rowLength&&row.isExpend()))//如果设置行展开，固定行也要进入到数据库。
			patchSqlUpdate.update(paramLst.toArray());
	}
	
	
	/**
	 * 根据界面数据构造Data用来计算(不是从缓存中获取，可用于修改后立刻返回计算)
	 * @param report
	 * @param dataDate
	 * @param bankId
	 * @param viewDataMap
	 * @return
	 */
	public ReportData buildReportDataNoCache(Report report,String dataDate, String bankId, Map<String, String> viewDataMap) {
		// Same as buildReportData but with a Report supplied by the caller, so no getReport lookup
		// takes place.
		ReportData result = new ReportData(report, dataDate, bankId);				
			
		if(report.isRowLength()) {
			setExpandReportData(report, result, viewDataMap);
		} else {
			setNormalReportData(report, result, viewDataMap);
		}
		
		return result;
	}
	/**
	 * 根据界面数据构造Data
	 * @param ssId
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 * @param viewDataMap
	 * @return
	 */
	public ReportData buildReportData(String ssId, String reportId, String dataDate, String bankId, Map<String, String> viewDataMap) {
		// Loads the definition for the date first; a null report here makes the next lines throw.
		Report report = getReport(reportId, dataDate);
		
		ReportData result = new ReportData(report, dataDate, bankId);				
			
		if(report.isRowLength()) {
			setExpandReportData(report, result, viewDataMap);
		} else {
			setNormalReportData(report, result, viewDataMap);
		}
		
		return result;
	}

	/**
	 * @param report
	 * @param result
	 * @param viewDataMap
	 */
	private void setNormalReportData(Report report, ReportData result, Map<String, String> viewDataMap) {
		// Form keys have the form rowId#colId, e.g. "R01#C02"; empty values are skipped and only
		// cells marked in-report are stored.
		ReportDefine reportDefine = report.getReportDefine();
		
		Collection<Row> rows = reportDefine.getRowValues();
		Collection<Col> cols = reportDefine.getColValues();
		
		for(Row row : rows) {
			for(Col col : cols) {
				String viewValue =  (String) viewDataMap.get(row.getRowId()+"#" + col.getColId());
				if(StringUtils.isNotEmpty(viewValue)){
					Cell cell = reportDefine.getCell(row.getRowId(), col.getColId());
					
					if(cell.isInReport()) {
						CellValue cv = new CellValue(cell);
						
						cv.setValueFromWeb(viewValue);
						
						result.put(cv);
					}
				}
			}			
		}
	}

	/**
	 * @param report
	 * @param result
	 * @param viewDataMap key:rowId#realRowNum#colId
	 */
	private void setExpandReportData(Report report, ReportData result, Map<String, String> viewDataMap) {

		 for(Map.Entry<String, String> entry : viewDataMap.entrySet()) {
			String[] idInfo = ((String)entry.getKey()).split("#");

			if(null != idInfo && 3 <= idInfo.length) {
				String rowId = idInfo[0];
				int realRowNum = Integer.parseInt(idInfo[1]);
				String colId = idInfo[2];
				
				String viewValue = (String) entry.getValue();
				
				//空值不放入数据
				if(!StringUtil.isBlank(viewValue)) {
					// Line position comes from the key while the column comes from the cell
					// definition, matching how convertReportDataFromDB places expanded values.
					Cell cell = report.getReportDefine().getCell(rowId, colId);			
					if(cell.isInReport()) {
						CellValue cv = new CellValue(cell);
						
						cv.setValueFromWeb(viewValue);
						
						result.put(realRowNum, cell.getColNum(), cv);
					}
				}
			}
		}

	}

	/**
	 * 报表数据转换为查看模式 key:row_id#col_id, value:viewValue
	 * @param reportData
	 * @return
	 */
	public Map<String, String> reportDataToViewData(ReportData reportData) {
		// Reverse of buildReportData: row-length reports yield rowId#line#colId keys for every
		// stored line, others rowId#colId; missing values get no key.
		Report report = reportData.getReport();
		ReportDefine reportDefine = report.getReportDefine();
		
		Collection<Row> rows = reportDefine.getRowValues();
		Collection<Col> cols = reportDefine.getColValues();
		
		Map<String, String> result = new HashMap<String, String>();
		
		CellValue cellValue = null;
		String viewValue = null;
		Cell cell = null;
		if(report.isRowLength()) {
			for(Row row : rows) {
				String rowId = row.getRowId();
				int start = reportData.getStart(rowId);
				if(0 < start) {
					int end = reportData.getEnd(rowId);
					for(int i = start; i <= end; ++i) {
						for(Col col : cols) {
							cell = reportDefine.getCell(row.getRowId(), col.getColId());
							cellValue = reportData.get(i, col.getRealColNum());
							if(null != cellValue){
								//千分位处理
								viewValue = cellValue.getViewValue();//原值
								if(cell.isNumeric()&&cell.isThousandth()){
									// The pattern groups thousands and keeps up to six decimals,
									// e.g. 1234567.5 becomes "1,234,567.5"; the view value must
									// parse as BigDecimal.
									DecimalFormat df = new DecimalFormat("###,###.######");
								    viewValue=df.format(new BigDecimal(viewValue));
								}
								result.put(row.getRowId()+"#" + i+"#" + col.getColId(), viewValue);
							}
						}
					}
				}
			}
		} else {
			for(Row row : rows) {
				for(Col col : cols) {
					cell = reportDefine.getCell(row.getRowId(), col.getColId());
					
					cellValue = reportData.get(row.getRowId(), col.getColId());
					if(null != cellValue) {
						//千分位处理
						if(cell.isNumeric()&&cell.isThousandth()){
							DecimalFormat df = new DecimalFormat("###,###.######");
							result.put(row.getRowId()+"#" + col.getColId(), df.format(new BigDecimal(cellValue.getViewValue())));
						}else{
							result.put(row.getRowId()+"#" + col.getColId(), cellValue.getViewValue());
						}
					}
				}			
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * 报表数据和填充的head&foot转换成excel
	 * 
	 * @param bankId 行社
	 * @param dataDate 数据日期
	 * @param headAndFootVal 填充的head&foot
	 */
	public Workbook reportDataToExcel(String ssId, String reportId, String dataDate, String bankId
			, Map<String, String> headAndFootVal) {
		// The caliber's template bytes are read as .xls first and, if that throws, as .xlsx; when
		// both fail the workbook stays null and null is returned.
		Report report = getReport(reportId, dataDate);
		boolean isRowLength = report.isRowLength();
		
		ReportDefine reportDefine = report.getReportDefine();
		
		Collection<Row> rows = reportDefine.getRowValues();
		Collection<Col> cols = reportDefine.getColValues();
		//增加（报表+口径）能找到是否保存了本行的对应行社的数据，能找到则填充数据到模板
		ReportData reportData = getReportData(reportId, dataDate, bankId);
		Workbook workbook = null;
		//先按2003格式读取模板，失败再按2007格式读取
		try {
			workbook=new HSSFWorkbook(new ByteArrayInputStream(reportDefine.getCaliber().getExcelTemplate()));
			// The first sheet is renamed to the report id before data is written into it.
			workbook.setSheetName(0,reportId);
		}catch(Exception e){
			try {
				   workbook=new XSSFWorkbook(new ByteArrayInputStream(reportDefine.getCaliber().getExcelTemplate()));
				   workbook.setSheetName(0,reportId);
			} catch (IOException e1) {
				 logger.error("报表模板读取失败：reportId:"+reportId+", dataDate:"+dataDate,e1);
				 e1.printStackTrace();
			 }
		}
		
		if(null != workbook) {
			//导入数据
			createSheetData(isRowLength, workbook.getSheetAt(0), reportData, rows, cols,headAndFootVal);// headAndFootVal fill in the head and foot
			
		}
		
		return workbook;
	}
	
	
	/**
	 * 报表数据转换成excel
	 * 
	 * @param bankId 行社
	 * @param dataDate 数据日期
	 */
	public Workbook reportDataToExcel(String ssId, String reportId, String dataDate, String bankId) {
		// Builds the placeholder values for this bank before rendering.
		return reportDataToExcel(ssId, reportId, dataDate, bankId, getHeadAndFootVal(ssId, reportId, dataDate, bankId));
	} 
	
	
	/**
	 * 报表数据转换成excel
	 * 
	 * @param bankIds 行社，多个
	 * @param dataDate 数据日期
	 */
	public Workbook reportDataToExcel(String ssId, String reportId, String dataDate, List<String> bankIds) {
		// Placeholder values are built per bank and looked up by bankId while each sheet is
		// filled.
		Map<String, Map<String, String>> reportMultValue = new HashMap<>();
		for(String bankId : bankIds){
			reportMultValue.put(bankId, getHeadAndFootVal(ssId, reportId, dataDate, bankId));
		}
		return reportDataToExcel(ssId, reportId, dataDate, bankIds, reportMultValue);
	}
	
	/**
	 * 不同的报表，取不同的行社
	 * @param ssId
	 * @param reportIds
	 * @param dataDate
	 * @param bankId
	 * @return
	 */
	public Workbook reportDataToExcel(String ssId, List<String> reportIds, String dataDate,String bankId) {
		// Placeholder values are built per report and looked up by reportId while each sheet is
		// filled.
		Map<String,Map<String, String>> reportValues = new HashMap<>();
		for(String reportId : reportIds){
			reportValues.put(reportId, getHeadAndFootVal(ssId, reportId, dataDate, bankId));
		}
		return reportDataToExcel(ssId, reportIds, dataDate,bankId, reportValues);
	}
	
	
	public Workbook reportDataToExcel(String ssId, String reportId, String dataDate, List<String> bankIds
			, final Map<String,Map<String, String>> reportMultValue ) {
		// The template's first sheet is cloned once per bank, renamed to the bank id and filled
		// with that bank's stored data; afterwards the template at index 0 is removed, so only
		// bank sheets remain and sheet order follows bankIds.
		Report report = getReport(reportId, dataDate);
		boolean isRowLength = report.isRowLength();
		
		ReportDefine reportDefine = report.getReportDefine();
		
		Collection<Row> rows = reportDefine.getRowValues();
		Collection<Col> cols = reportDefine.getColValues();
		
		reportDefine.getCaliber().getExcelTemplate();
		Workbook workbook = null;
		try {
			workbook=new HSSFWorkbook(new ByteArrayInputStream(reportDefine.getCaliber().getExcelTemplate()));
		}catch(Exception e){
			try {
				   workbook=new XSSFWorkbook(new ByteArrayInputStream(reportDefine.getCaliber().getExcelTemplate()));
			} catch (IOException e1) {
				 logger.error("报表模板读取失败：reportId:"+reportId+", dataDate:"+dataDate,e1);
				 e1.printStackTrace();
			 }
		}
		
		if(null != workbook) {
            for(String bankId : bankIds) {
				//复制一个模板，解决批量取数不能串号
				Sheet cloneSheet = workbook.cloneSheet(0);
				//动态改名为机构号
				workbook.setSheetName(workbook.getSheetIndex(cloneSheet), bankId);
				createSheetData(isRowLength, cloneSheet, getReportData(reportId, dataDate, bankId), rows, cols,reportMultValue.get(bankId));
            }
			//然后删除模板
			workbook.removeSheetAt(0);
	
		}
		
		return workbook;
	}
	/**
	 * 不同的报表，取不同的行社
	 * @param ssId
	 * @param reportIds
	 * @param dataDate
	 * @param bankId
	 * @param reportMultValue
	 * @return
	 */
	public Workbook reportDataToExcel(String ssId, List<String> reportIds, String dataDate,String bankId
			, final Map<String,Map<String, String>> reportMultValue ) {
		// Each report's template is loaded and filled separately, then its sheet is copied into
		// one new .xls workbook; a template that cannot be read is logged and left out.
		Workbook workbook=null;
		HSSFWorkbook newWb = new HSSFWorkbook(); 
		for(String reportId : reportIds){
			Report report = getReport(reportId, dataDate);
			boolean isRowLength = report.isRowLength();
			
			ReportDefine reportDefine = report.getReportDefine();
			
			Collection<Row> rows = reportDefine.getRowValues();
			Collection<Col> cols = reportDefine.getColValues();
			reportDefine.getCaliber().getExcelTemplate();
			workbook=null;
			try {
				workbook=new HSSFWorkbook(new ByteArrayInputStream(reportDefine.getCaliber().getExcelTemplate()));
			}catch(Exception e){
				try {
					  workbook=new XSSFWorkbook(new ByteArrayInputStream(reportDefine.getCaliber().getExcelTemplate()));
				} catch (IOException e1) {
					 logger.error("报表模板读取失败：reportId:"+reportId+", dataDate:"+dataDate,e1);
				 }
				}
			if(null != workbook) {
				Sheet cloneSheet = workbook.getSheetAt(0);
				workbook.setSheetName(0, reportId);
				createSheetData(isRowLength, cloneSheet, getReportData(reportId, dataDate, bankId), rows, cols,reportMultValue.get(reportId));
				//把该报表的sheet复制到新工作簿
				Poi4ExcelUtil.copySheet(newWb, workbook);
			}
			
		}
		return newWb;
	}
	
	
	/**
	 * 报表数据溯源转换成excel
	 * 
	 * @param reportId 报表ID
	 * @param bankId 行社
	 * @param dataDate 数据日期
	 * @param summaryTypeId 当前汇总类型ID
	 */
	public Workbook reportDataTraceToExcel(String ssId, String reportId, String dataDate, String bankId,String summaryTypeId) {
		// Builds a one-sheet workbook comparing a bank with its direct child banks: the sheet is
		// named bank id plus bank name and all banks are read with one query.
		Report report = getReport(reportId, dataDate);
		boolean isRowLength = report.isRowLength();
		
		ReportDefine reportDefine = report.getReportDefine();
		
		Collection<Row> rows = reportDefine.getRowValues();
		Collection<Col> cols = reportDefine.getColValues();
		Workbook workbook = new HSSFWorkbook();
		
		Sheet sheet = workbook.createSheet();
		workbook.setSheetName(workbook.getSheetIndex(sheet),bankId+getBankName(bankId));
		//当前行社及其下级行社
		List<String> bankIds = new ArrayList<>();
		bankIds.add(bankId);
		// isSaveBank false adds only direct children, so the list is the bank followed by its
		// children.
		List<String> banksTree = getbanksTree(bankIds,bankId, summaryTypeId, false);
		createSheetBanksData(isRowLength, sheet, getReportBanksData(reportId, dataDate, banksTree), rows, cols,banksTree);
		return workbook;
	}
	
	
	/**
	 * Row 0 holds bank headers from column 1 on; column 0 holds row/column labels written only
	 * while the first bank is processed (writecol). Each bank fills column bankIndex+1, and
	 * excelrowIndex advances only when a cell is written.
	 */
	private void createSheetBanksData(final boolean isRowLength, final Sheet sheet,  Map<String,ReportData> reportDatas , Collection<Row> rows
			, Collection<Col> cols,List<String> banksTree) {
		Cell cellthis=null;
		CellValue cv =null;
		ReportData reportData=null;
		int bankIndex=0;
		boolean writecol=true;
		org.apache.poi.ss.usermodel.Row row = sheet.createRow(0);
		for(String bankId:banksTree){
			reportData = reportDatas.get(bankId);
			int excelrowIndex=1;
			for(Row rowthis:rows){
				 int realRowNum =rowthis.getRealRowNum();
				 for(Col colthis:cols){
					 cv = reportData.get(realRowNum, colthis.getRealColNum());
					 if(null==cv){
						 // A missing numeric in-report cell is shown as 0; missing text cells are
						 // not written.
						 cellthis=reportData.getReport().getReportDefine().getCell(realRowNum, colthis.getRealColNum());
						 if(cellthis.isInReport()&&cellthis.isNumeric()){
							 if(writecol){
								//从A列开始写
								 setExcelCellValue(sheet, excelrowIndex, 0, StringUtil.idNameText(rowthis.getRowName(), colthis.getColName()),null);
							 }
						     setExcelCellValue(sheet, excelrowIndex,bankIndex+1, null, 0d);
						     excelrowIndex++;
						 }
						 continue;
					 }else{
						 cellthis=cv.getCell();
						 if(cellthis.isInReport()){
							 if(cellthis.isNumeric()){
								 String csvValue = cv.getExportValue();
								 if(writecol){
										//从A列开始写
									 setExcelCellValue(sheet, excelrowIndex, 0, StringUtil.idNameText(rowthis.getRowName(), colthis.getColName()),null);
								 }
								 // Numeric cells are written as doubles parsed from the export
								 // value.
								 setExcelCellValue(sheet, excelrowIndex, bankIndex+1, null,Double.parseDouble(csvValue));
								
							 }else{
								//从A列开始写
								 if(writecol){
									 setExcelCellValue(sheet, excelrowIndex, 0, StringUtil.idNameText(rowthis.getRowName(), colthis.getColName()),null);
								 }
								 setExcelCellValue(sheet, excelrowIndex,bankIndex+1 , cv.getViewValue(), null);
							}
							 excelrowIndex++;
							}
						}
					}	
				  }
			// Header cell for this bank, showing its id and name.
			org.apache.poi.ss.usermodel.Cell cell = row.createCell(bankIndex+1);
			sheet.autoSizeColumn((short)bankIndex);
			cell.setCellValue(StringUtil.idNameText(bankId, getBankName(bankId)));
			writecol=false;	
			bankIndex++;
			}
		sheet.autoSizeColumn(bankIndex);
	}
	/**
	 * Reuses an existing sheet row but always creates the cell; the string wins when non-null,
	 * otherwise doubleValue must be non-null.
	 */
	private void setExcelCellValue(Sheet sheet, int rowIndex, int columnIndex,String stringValue ,Double doubleValue) {
		org.apache.poi.ss.usermodel.Row row = sheet.getRow(rowIndex);
		if(row == null) {
			row = sheet.createRow(rowIndex);
		}
		org.apache.poi.ss.usermodel.Cell cell = row.createCell(columnIndex);
		if(stringValue != null) {
			cell.setCellValue(stringValue);
		} else {
			cell.setCellValue(doubleValue.doubleValue());
		}
	}
	/**
	 * First replaces ${...} placeholders in every template cell with values from headAndFootVal,
	 * then writes report values. Report rows and columns are 1-based while POI indexes are
	 * 0-based, hence the -1 offsets below.
	 */
	private void createSheetData(boolean isRowLength, Sheet sheet,  ReportData reportData , Collection<Row> rows , Collection<Col> cols,Map<String,String> headAndFootVal) {
		
		int lastRowNum = sheet.getLastRowNum();
		for(int rownum=0;rownum<=lastRowNum;rownum++){
			org.apache.poi.ss.usermodel.Row row = sheet.getRow(rownum);
			if(row != null){
				short cellNum = row.getLastCellNum();
				for(int j=0;j<cellNum;j++){
					org.apache.poi.ss.usermodel.Cell cell = row.getCell(j);
					if(null != cell){
						String cellText = Poi4ExcelUtil.getCellValue(cell);
						//  fill in the head and foot: ${...} 占位符
						if(!StringUtil.isBlank(cellText) && 0 <= cellText.indexOf("${")){
							cell.setCellValue(StringUtil.makeTruthString(cellText, headAndFootVal));
						}
					}
				}
			}
		}
		
		//写填报数据
		String rowId;
		// Shared across rows so equal derived number formats reuse one style, see setExcelRowVal.
		Map<String,CellStyle> poiCachedCellStyle=new HashMap<>();
		
		
		if(isRowLength){
			// The highest 1-based column number used as a 0-based index puts the row-id marker one
			// column right of the last data column; columns 1..6 give index 6, the seventh column.
			// excelToReportDataReadOnly reads the marker from the same place.
			int maxCol = -1;
			for(Col  col : cols) {
				maxCol = Math.max(maxCol, col.getRealColNum());
			}
			
			// shiftCount totals the lines inserted so far so later fixed rows still find their
			// template row.
			int startExpendLine = 0;
			int shiftCount = 0;
			for(Row row : rows){
				rowId = row.getRowId();
				startExpendLine = reportData.getStart(rowId);
				if(0 < startExpendLine) {//表示当前行需要展开
					int endExpendLine = reportData.getEnd(rowId);
					org.apache.poi.ss.usermodel.Row startRow = sheet.getRow(startExpendLine - 1);
					if(startRow == null) startRow = sheet.createRow(startExpendLine - 1);
					setExcelRowVal(reportData, startExpendLine, startRow, cols, null,poiCachedCellStyle);
					
					if(endExpendLine > startExpendLine) {//数据有多行，要增加行
						//行数不足时先补建空行
						if(endExpendLine > sheet.getLastRowNum()){
							for(int i=sheet.getLastRowNum()+1;i<endExpendLine;i++){
								sheet.createRow(i);
							}
						}
						sheet.shiftRows(startExpendLine,sheet.getLastRowNum(), endExpendLine - startExpendLine, true, false);
						
						org.apache.poi.ss.usermodel.Row theRow = null;
						for(int i=startExpendLine;i<endExpendLine;i++){
							theRow = sheet.createRow(i);
							setExcelRowVal(reportData, i+1, theRow , cols, startRow,poiCachedCellStyle);
							org.apache.poi.ss.usermodel.Cell rowExportCell = theRow.createCell(maxCol);//导出行的id
							rowExportCell.setCellValue(rowId);
						}
						
						shiftCount += endExpendLine - startExpendLine;
					} 
					org.apache.poi.ss.usermodel.Cell rowExportCell = startRow.createCell(maxCol);//导出行的id
					rowExportCell.setCellValue(rowId);
				} else {
					// Fixed rows in a row-length report are found at their template position plus
					// the lines inserted above them, and only receive the row-id marker.
					org.apache.poi.ss.usermodel.Row dataRow = sheet.getRow(row.getRealRowNum() - 1  + shiftCount);//导出行的id
					org.apache.poi.ss.usermodel.Cell rowExportCell = dataRow.createCell(maxCol);
					rowExportCell.setCellValue(rowId);
				}
			}
		}else{
			// Every defined row must exist in the template; a missing row throws
			// JesMetaDataDefineException naming the caliber id, or the report id when the caliber
			// cannot be read.
			for(Row row : rows){
				int realRowNum = row.getRealRowNum();//realRowNum
				org.apache.poi.ss.usermodel.Row theRow = sheet.getRow(realRowNum - 1);
				if(theRow == null){
					sheet.createRow(realRowNum - 1);
					
					String cid=null;
					try{
						cid = reportData.getReport().getReportDefine().getCaliber().getCaliberId();
					}catch(Exception ex){
						cid = reportData.getReportId();
					}
					throw new JesMetaDataDefineException("报表["+cid +"]的模板与数据不匹配(数据存在，但Excel模板单元格未定义),请检查模板与数据。");
				}
				setExcelRowVal(reportData, realRowNum,  theRow ,  cols, null,poiCachedCellStyle);
			}
		}
	}

	/**
	 * 生成一行Excel数据 若有模板 则模板优先
	 * 
	 * @param reportData
	 * @param rowNum
	 * @param row
	 * @param cols
	 * @param startRow
	 *            提供列样式的行
	 * @param poiCachedCellStyle
	 *            已创建的单元格样式缓存
	 */
	private void setExcelRowVal(ReportData reportData ,int rowNum, org.apache.poi.ss.usermodel.Row row, Collection<Col> cols,org.apache.poi.ss.usermodel.Row startRow,Map<String,CellStyle> poiCachedCellStyle){
		// Each column is written at realColNum-1, creating the cell when the template lacks it. A
		// missing value writes 0 only into numeric in-report cells; when startRow is given
		// (inserted lines) the style is copied from the same column of that row.
		for(Col  col : cols) {
			int cellNum = col.getRealColNum()-1;
			org.apache.poi.ss.usermodel.Cell cell = row.getCell(cellNum);
			if (null == cell){
				cell = row.createCell(cellNum);
			}
			
			CellValue cv = reportData.get(rowNum, col.getRealColNum());
			if(null == cv){
				//没填入的数值单元格填入0
				
				Cell gotcell=reportData.getReport().getReportDefine().getCell(rowNum, col.getRealColNum());
				if(gotcell!=null&&gotcell.isInReport()&&gotcell.isNumeric()){
					cell.setCellValue(0);
				}
				if(null != startRow){
					org.apache.poi.ss.usermodel.Cell temCell = startRow.getCell(cellNum);
					if(null != temCell){
						cell.setCellStyle(temCell.getCellStyle());
					}
				}
				
			}else {
				// Numeric values are written as doubles; without a style row, a template cell in
				// "General" format gets a cloned style with a fixed number of decimals, e.g.
				// precisionNum 2 gives "0.00".
				if (cv.getCell().isInReport() && cv.getCell().isNumeric()) {
					cell.setCellValue(Double.parseDouble(cv.getExportValue()));
					if (null != startRow) {
						org.apache.poi.ss.usermodel.Cell temCell = startRow.getCell(cellNum);
						if (null != temCell) {
							cell.setCellStyle(temCell.getCellStyle());
						}
					}else{
						int precisionNum = cv.getCell()
								.getPrecisionNum();
						if (0 < precisionNum
								&& null != cell.getCellStyle()) {
							StringBuilder format = new StringBuilder(
									"0.");
							for (int pi = 0; pi < precisionNum; pi++) {
								format.append("0");
							}
							String formatStr = format.toString();
							CellStyle style = null;
							
							// Cells whose template format is not "General" keep that format;
							// continue moves straight to the next column.
							if (!"General".equals(cell.getCellStyle().getDataFormatString())) {
								continue;
							}else{
								short fillBg=cell.getCellStyle().getFillBackgroundColor();
								short fillFbg=cell.getCellStyle().getFillForegroundColor();
								// Styles are cached by format plus fill colours so the workbook
								// does not get one new style per cell, since a workbook holds a
								// limited number of cell styles.
								String key=formatStr+"#"+fillBg+"#"+fillFbg;
								if (poiCachedCellStyle.containsKey(key)) {
									style = poiCachedCellStyle.get(key);
								} else {
									style = row.getSheet().getWorkbook().createCellStyle(); 
									style.cloneStyleFrom(cell.getCellStyle());
									style.setDataFormat(row.getSheet().getWorkbook().createDataFormat().getFormat(formatStr));
									poiCachedCellStyle.put(key, style);
								}
								cell.setCellStyle(style);
							}
						}
					}
					
					
				} else if (cv.getCell().isInReport()) {
					// Non-numeric in-report values are written as their view text.
					cell.setCellValue(cv.getViewValue());
					if (null != startRow) {
						org.apache.poi.ss.usermodel.Cell temCell = startRow.getCell(cellNum);
						if (null != temCell) {
							cell.setCellStyle(temCell.getCellStyle());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Produces one ReportData per sheet, all for the same report, date and bank, in sheet order.
	 */
	public List<ReportData> excelToReportDatas(Workbook workbook, String reportId, String dataDate, String bankId) {
		List<ReportData> result = new LinkedList<ReportData>();
		for(int i = 0; i < workbook.getNumberOfSheets(); ++i){
			result.add(excelToReportData(workbook.getSheetAt(i), reportId, dataDate, bankId));
		}
		return result;
	}

	/**
	 * Uses the first sheet whose last row index is above 0, so a sheet with only its first row
	 * counts as empty; returns null when no sheet qualifies.
	 */
	public ReportData excelToReportData(Workbook workbook, String reportId, String dataDate, String bankId) {
		int lastRowNum = 0;
		//取第一个有数据的sheet
		for(int i = 0; i < workbook.getNumberOfSheets(); ++i){
			Sheet sheet = workbook.getSheetAt(i);
			lastRowNum = sheet.getLastRowNum();
			if(lastRowNum > 0) {
				return excelToReportData(sheet, reportId, dataDate, bankId);
			}
		}
		return null;
	}

	/**
	 * 从Excel导入
	 * @param sheet
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 * @return
	 */
	public ReportData excelToReportData(Sheet sheet, String reportId, String dataDate, String bankId) {
		// isAfter false keeps stored values for read-only cells.
		return excelToReportDataReadOnly(sheet, reportId, dataDate, bankId, false);
	}

	/**
	 * Like the four-argument workbook variant but passes isAfter through; with isAfter true
	 * read-only cells take the Excel value.
	 */
	public ReportData excelToReportData(Workbook workbook, String reportId, String dataDate, String bankId, boolean isAfter) {
		for(int i = 0; i < workbook.getNumberOfSheets(); ++i){
			Sheet sheet = workbook.getSheetAt(i);
			if(sheet.getLastRowNum() > 0) {
				return excelToReportDataReadOnly(sheet, reportId, dataDate, bankId, isAfter);
			}
		}
		return null;
	}
	
	/**
	 * 判断当前Excel行是不是展开行，是则返回其行ID
	 * @param row
	 * @param rows
	 * @param cols
	 * @param expendRows
	 * @param maxCol 行ID所在列
	 * @return
	 */
	private String getExpendRowId(org.apache.poi.ss.usermodel.Row row, Map<String, Row> rows, Collection<Col> cols, List<Row> expendRows, int maxCol) {
		// 行ID列为空时，只有一个展开行的情况下，模板该行之后不含空白单元格的行视为该展开行
		// 行ID列有值时，按行ID匹配
		org.apache.poi.ss.usermodel.Cell cell = row.getCell(maxCol);
		// Without a marker cell, rows at or below the single expandable row's template position
		// belong to it unless any data cell is of BLANK type; with more or fewer expandable rows
		// no match is made. With a marker, its text must be a defined row id.
		int theColNum = 0;
		if(null == cell){
			if(expendRows.size() == 1){
				theColNum = expendRows.get(0).getRealRowNum() - 1;
				if(row.getRowNum() >= theColNum){
					for(Col col :cols){
						cell = row.getCell(col.getRealColNum() - 1);
						if(null != cell && cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_BLANK){
							return null;
						}
					}
					return expendRows.get(0).getRowId();
				}
			}
			return null;
		} else {
			String rowId = Poi4ExcelUtil.getCellValueIgnoreFormat(cell);
			return rows.containsKey(rowId) ? rowId : null;
		}
	}

	/**
	 * 从Excel导入
	 * @param sheet
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 * @return
	 */
	private ReportData excelToReportDataReadOnly(Sheet sheet, String reportId, String dataDate, String bankId, boolean isAfter) {
		// Stored data is loaded first so protected cells can keep their current values; the sheet
		// is then read either by row markers (row-length reports) or by fixed row positions.
		Report report = getReport(reportId, dataDate);
		
		boolean isRowLength = report.isRowLength();
		
		ReportDefine reportDefine = report.getReportDefine();
		
		Collection<Row> rows = reportDefine.getRowValues();
		Collection<Col> cols = reportDefine.getColValues();
		Map<String, Row> rowsExcel = reportDefine.getRows();
		
		ReportData result = new ReportData(report, dataDate, bankId);
		ReportData originData = getReportData(reportId, dataDate, bankId);
		
		if(isRowLength){
			List<Row> expendRows = new LinkedList<Row>();
			// Only rows flagged "Y" take part in unmarked-row detection in getExpendRowId.
			for(Row  row : rows){
				if("Y".equals(row.getExpendFlag())) expendRows.add(row);
			}
			
			int maxCol = -1;
			for(Col  col : cols) maxCol = Math.max(maxCol, col.getRealColNum());

			int firstRow = sheet.getFirstRowNum();
			int lastRow = sheet.getLastRowNum();
			
			for(int rowNum = firstRow; rowNum <= lastRow; ++rowNum){
				org.apache.poi.ss.usermodel.Row row = sheet.getRow(rowNum);
				if(row != null){
					String rowId = getExpendRowId(row, rowsExcel, cols, expendRows, maxCol);
					if(null != rowId) {
						Row theRow = rowsExcel.get(rowId);
						
						int rowStart = originData.getStart(rowId);
						
						for(Col  col : cols) {
							int realColNum = col.getRealColNum();
							org.apache.poi.ss.usermodel.Cell cell = row.getCell(realColNum-1);
							if(null == cell){
								continue;
							}
							
							Cell theCell=reportDefine.getCell(rowId,col.getColId());

							// Every in-report cell of an expandable row is taken from the sheet;
							// read-only flags are not consulted for these rows.
							if(theRow.isExpend()) {
								if(theCell.isInReport()) {
									String cellValue = Poi4ExcelUtil.getCellValueIgnoreFormat(cell);
									CellValue cv = new CellValue(theCell);
									cv.setValueFromExcel(cellValue);
									result.put(rowNum+1, realColNum, cv);
								}
							} else {
								// Read-only cells of fixed rows (unless isAfter) copy the stored
								// value from the row's stored start line instead of the sheet
								// value.
								if(theCell.isReadOnly()&&!isAfter) {//该单元格是只读
									if(0 < rowStart){
										CellValue cv = originData.get(rowStart, realColNum);
										if(null != cv) {
											result.put(rowNum+1, realColNum, cv);
										}
									}									
								} else {
									if(theCell.isInReport()) {//该单元格可编辑
										String cellValue = Poi4ExcelUtil.getCellValueIgnoreFormat(cell);
										CellValue cv = new CellValue(theCell);
										cv.setValueFromExcel(cellValue);
										result.put(rowNum+1, realColNum, cv);
									}
								}
							}
						}
						
					}
				}
			}
		} else {
			// Fixed-layout reports are read row by row from each row's template position.
			result = new ReportData(report, dataDate, bankId);
			for(Row row : rows) {
				putRowValue(sheet, row, result, originData, isAfter);
			}
		}
		
		return result;
	}

	/**
	 * 将Excel的行数据放到reportData里
	 * @param sheet
	 * @param row
	 * @param data
	 * @param originData
	 * @param isAfter
	 */
	private void putRowValue(Sheet sheet, Row row, ReportData data, ReportData originData, boolean isAfter) {
		//获取状态
		String status = data.getReport().getStatus1();
		//获取报送单位
		String userDeptId = LoginManager.getLogin().getUser().getDepartId();
		//获取单元格
		ReportDefine reportDefine = data.getReport().getReportDefine();
		// The report's status1 and the logged-in user's department decide which cells this user
		// may change, so a login must be present; a row missing from the sheet is skipped
		// entirely, stored values included.
		Collection<Col> cols = reportDefine.getColValues();
		org.apache.poi.ss.usermodel.Row excelRow = sheet.getRow(row.getRealRowNum() - 1);
		if(null == excelRow){
			return;
		}
		
		for(Col  col : cols) {
			Cell theCell;
			theCell=reportDefine.getCell(row.getRowId(),col.getColId());
			
			int colNum = col.getRealColNum()-1;
			org.apache.poi.ss.usermodel.Cell cell = excelRow.getCell(colNum);
			if(null == cell){
				continue;
			}
			if(!theCell.isInReport()){
				continue;
			}
			
			//只读或不属于本填报单位的单元格取原始数据
			if(theCell.isReadOnly()&&!isAfter || !theCell.deptFlag(status, userDeptId)){
				CellValue cv = originData.get(theCell.getRowId(), theCell.getColId());
				if(null != cv) {
					data.put(cv);
				}
			}else{
				//否则取excel中的值
				String cellValue = Poi4ExcelUtil.getCellValueIgnoreFormat(cell);

				// Reuses a value already at this position, otherwise starts from the cell
				// definition.
				CellValue cv = data.get(row.getRowId(), col.getColId());
				if(null == cv) cv = new CellValue( theCell);
				
				cv.setValueFromExcel(cellValue);
				
				data.put(cv);
			}
		}			
	}

	/**
	 * 一次取得所有报表状态信息<br>
	 * 用于填充报表上方的信息:<br>
	 * ${FREQ} (频度-中文) ${BANK} (行社名称) ${DATE} (当前数据日期) ${DATE1} (yyyy-mm-dd)<br>
	 * ${DATE2} (2013年) ${DATE3} (130515) ${DATE4} (20130731) <br>
	 * ${DATE5} (yyyy-mm-dd HH:mm:ss)<br>
	 * ${P1} (P1值) ${P2} (P2值)<br>
	 * ${U1} ${U2} ${U3} ${U4} (填报，复核，主帅，主管的人员姓名)
	 * 
	 * @param ssId 子系统ID
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构ID
	 * @return
	 */
	public Map<String, String> getHeadAndFootVal(String ssId, String reportId, String dataDate, String bankId){
		// Returns an empty map when the report is undefined; the bank must exist in the cached
		// bank map. Dates come from the frequency-period date, e.g. a period date of 2013-07-31
		// gives DATE4 "20130731", DATE3 "130731" and DATE7 "201307", while DATE1 keeps the raw
		// dataDate.
		Map<String, String> headAndFootVal = new HashMap<String, String>();
		
		Report report = getReport(reportId, dataDate);
		if(null == report) return headAndFootVal;
		
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		final FrequenceType freqType = FrequenceType.getTypeByString(report.getReportFreqence());		
		//按频度换算数据日期
		String freqDataDate=Frequence.getInstance(dataDate, freqType).getDataDate();
		
		headAndFootVal.put("FREQ", freqType.getCnName());
		headAndFootVal.put("BANK", banks.get(bankId).getInstName());
		// Day, ten-day and week reports show a full date; every other frequency shows year and
		// month only.
		if(freqType.equals(FrequenceType.day)||freqType.equals(FrequenceType.tenDays)||freqType.equals(FrequenceType.week))
		{
			headAndFootVal.put("DATE",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd", "yyyy年MM月dd日"));
		}else
			headAndFootVal.put("DATE",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd", "yyyy年MM月"));
		
		// ${DATE1}
		headAndFootVal.put("DATE1", dataDate);
		// ${DATE2}
		headAndFootVal.put("DATE2",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd", "yyyy年"));
		// ${DATE3}
		headAndFootVal.put("DATE3",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd", "yyMMdd"));
		// ${DATE4}
		headAndFootVal.put("DATE4",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd", "yyyyMMdd"));
		// ${DATE5}
		headAndFootVal.put("DATE5",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd",
				"yyyy-MM-dd HH:mm:ss"));
		
		// ${DATE6}
		headAndFootVal.put("DATE6",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd",  
				"yyyy-MM-dd HH:mm:ss SSS"));

		// ${DATE7} 200609
		headAndFootVal.put("DATE7",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd",
				"yyyyMM"));
		
		// ${DATE8} 2006
		headAndFootVal.put("DATE8",DateUtil.formatP1ToP2DateString(freqDataDate, "yyyy-MM-dd",
				"yyyy"));
		
				
		// ${P1}
		headAndFootVal.put("P1", report.getP1());
		// ${P2}
		headAndFootVal.put("P2", report.getP2());
		
		ReportStatusKey reportStatusKey = new ReportStatusKey(ssId,reportId, bankId, dataDate);
		
		ReportStatus reportStatus = reportStatusService
				.selectByPrimaryKey(reportStatusKey);
		// User placeholders are filled only when a status record exists for this subsystem,
		// report, bank and date.
		if(null != reportStatus) {
			// ${U1}
			headAndFootVal.put("U1", reportStatus.getSubmitUser());
			// ${U2}
			headAndFootVal.put("U2", reportStatus.getReviewUser());
			// ${U3}
			headAndFootVal.put("U3", reportStatus.getAuditSelfUser());
			// ${U4}
			headAndFootVal.put("U4", reportStatus.getAuditSupUser());
		}
		
		return headAndFootVal;
	}
	
	/**
	 * 从公式上下文获取报表数据(这是必须有公式上下文方式<br>
	 * 如果取值后再次取值则从上下文的缓存取，上一次计算有更新后再次取值也会更新<br>
	 * 一般用在调用rptObtainData()函数)<br>
	 * 
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 行社ID
	 * @return
	 */
	public ReportData getReportDataByContext (String reportId, String dataDate, String bankId) {
		return getReportDataByContext(new ReportDataKey(reportId, dataDate, bankId));
	}
	
	/**
	 * 从公式上下文获取报表数据(这是必须有公式上下文方式<br>
	 * 如果取值后再次取值则从上下文的缓存取，上一次计算有更新后再次取值也会更新<br>
	 * 一般用在调用rptObtainData()函数)<br>
	 * 
	 * @param key 报表定位key
	 * @return
	 */
	public ReportData getReportDataByContext (ReportDataKey key) {
		// Without an active context on this thread a new one is created from a fresh TaskContext
		// seeded with the requested data. Entries are cached per task; a null result is not
		// cached, so each later call for it queries again.
		CalcContext calcContext = (CalcContext)MvelContextManager.getContext();
		
		if(null == calcContext){
			ReportData calcReportData = getReportData(key);
			calcContext = Engine.getContextInstance(new TaskContext(), calcReportData);
		}
		
		Map<ReportDataKey, ReportData> reportDataCache = calcContext.getTaskContext().getReportDataCache();
		
		ReportData data = reportDataCache.get(key);
		
		if(null == data) {
			data = getReportData(key);
			if(null!=data){
				reportDataCache.put(key, data);
			}
		}
		
		return data;
	}
	
	/**
	 * 将ReportData数据更新到上下文
	 * 
	 * @param data
	 */
	public void updateReportDataToContext (ReportData data) {
		// Only replaces an existing entry, so a save does not add data to a task that never read
		// it.
		CalcContext calcContext = (CalcContext)MvelContextManager.getContext();
		
		if(null == calcContext) return;
		
		ReportDataKey key = new ReportDataKey(data.getReportId(), data.getDataDate(), data.getBankId());		
		Map<ReportDataKey, ReportData> reportDataCache = calcContext.getTaskContext().getReportDataCache();
		if(reportDataCache.containsKey(key))
			reportDataCache.put(key, data);
	}
	
	/**
	 * getKmDataByContext
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 * @return
	 */
	public Map<String, Map<String, Object>> getKmDataByContext(String reportId, String dataDate, String bankId) {
		// Rows are keyed by their KM column and cached per report, date and bank; without an
		// active context null is returned and nothing is queried.
		CalcContext calcContext = (CalcContext)MvelContextManager.getContext();
		
		if(null == calcContext) return null;
		
		Map<String, Map<String, Object>> result = null;
		
		// This cache is shared with getZbDataByContext, whose keys join four parts instead of
		// three.
		Map<String, Map<String, Map<String, Object>>> dataCache = calcContext.getTaskContext().getKmDataCache();
		
		String key = StringUtil.safeJoin(reportId, dataDate, bankId);
		
		if(!dataCache.containsKey(key)) {
			List<Map<String,Object>> idxDatas = zbDataMapper.selectKmData(reportId, dataDate, bankId);
			result = new HashMap<String, Map<String, Object>>();			
			for(Map<String,Object> idxMap : idxDatas) {
				result.put((String)idxMap.get("KM"), idxMap);
			}
			dataCache.put(key, result);
		}
		
		return dataCache.get(key);		
	}
	
	/**
	 * getZbDataByContext
	 * @param tableName
	 * @param dataDate
	 * @param bankId
	 * @param zb
	 * @return
	 */
	public Map<String, Map<String, Object>> getZbDataByContext(String tableName, String dataDate, String bankId, String zb) {
		// Same caching as getKmDataByContext but reads an index table named by the caller and keys
		// rows by INDEX_ID.
		CalcContext calcContext = (CalcContext)MvelContextManager.getContext();
		
		if(null == calcContext) return null;

		Map<String, Map<String, Map<String, Object>>> dataCache = calcContext.getTaskContext().getKmDataCache();
		
		String key = StringUtil.safeJoin(tableName, dataDate, bankId, zb);
		
		if(!dataCache.containsKey(key)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("tableName", tableName);
			params.put("dataDate", dataDate);
			params.put("bankId", bankId);
			params.put("zb", zb);
			List<Map<String,Object>> idxDatas = zbDataMapper.selectZbDataByTableName((Map)params);
			Map<String, Map<String, Object>> result = new HashMap<String, Map<String, Object>>();			
			for(Map<String,Object> idxMap : idxDatas) {
				result.put((String)idxMap.get("INDEX_ID"), idxMap);
			}
			dataCache.put(key, result);
		}
		
		return dataCache.get(key);		
	}
	
	/**
	 * getIndexInfoMap
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> getIndexInfoMap(){
		// Maps INDEX_CODE to TABLE_NAME for indices with KM_FLAG 'N'; built once and held under
		// JES_INDEX_INFO_MAP.
		return (Map<String, Object>)Login.getBCacheValue("JES_INDEX_INFO_MAP", new ObjectBuilder<Map<String, Object>>() {
			
			@Override
			public Map<String, Object> getObject() {
				StringBuilder zbSql = new StringBuilder("SELECT INDEX_CODE,TABLE_NAME ");
				zbSql.append("  FROM jes_index_info WHERE  KM_FLAG='N'  ");
				
				Map<String, Object> result = new HashMap<String, Object>();
				List<Map<String, Object>> list = JdbcSupportDAO.getJdbcTemplate().queryForList(zbSql.toString());
				for(Map<String, Object> map : list) {
					result.put((String)map.get("INDEX_CODE"), map.get("TABLE_NAME"));
				}
				
				return result;
			}
		});
	}
	
	/**
	 * getTableNameByIndexCode
	 * @param indexCode
	 * @return
	 */
	public String getTableNameByIndexCode(String indexCode) {
		// Falls back to DATA_ZB_DATA for an empty code, an unknown code or a code mapped to an
		// empty table name.
		String result = "DATA_ZB_DATA";
		
		if(StringUtil.isEmpty(indexCode)) return result;
		
		Map<String, Object> infoMap = getIndexInfoMap();				
		if(infoMap.containsKey(indexCode) && !StringUtil.isEmpty(infoMap.get(indexCode))) {
			result = (String)infoMap.get(indexCode);
		}
		
		return result;
	}
	
	/**
	 * 用户修改后是否需要保存，同时记录修改历史
	 * @param ssId
	 * @param inContextReportData
	 * @param ModifyType
	 */
	public boolean isNeedSave(final String ssId,ReportData inContextReportData, final String ModifyType) {
		// Row-length reports are always saved without comparison; other reports are compared cell
		// by cell with the stored data, and the differences are written to history before the
		// result is returned.
		if(inContextReportData.getReport().isRowLength()) return true;
		
		final String reportId = inContextReportData.getReportId();
		final String dataDate = inContextReportData.getDataDate();
		final String bankId = inContextReportData.getBankId();
		
		ReportData rdbd = getReportData(reportId, dataDate,bankId);
		
		List<CellValue> modifiedDatas = rdbd.getModifiedDatas(inContextReportData);

		//保存数据修改历史记录
		saveDataHistory(ssId,reportId, dataDate, bankId, modifiedDatas,ModifyType,rdbd);
		
		return 0 < modifiedDatas.size() ;
	}
	
	/**
	 * 保存数据修改记录
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 * @param cvlues
	 */
	public void saveDataHistory(String ssId, String reportId, String dataDate, String bankId, List<CellValue> cvlues, String modifyType, ReportData rdbd) {
		// The flag key repeats ssId, e.g. ssId "X" reads "X.X_SAVE_DATA_HISTORY"; anything other
		// than "Y", including the default "N", skips history.
		String flag = JesConfig.getConfigValue(ssId + "."+ ssId +"_SAVE_DATA_HISTORY", "N");
		if(!"Y".equals(flag)) return;
		
		if(null != cvlues && 0 < cvlues.size()){
			// Eleven VARCHAR types, one per placeholder in the insert below, in the same order.
			int[] argTypes = {Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, 
					Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
					Types.VARCHAR, Types.VARCHAR};
			BatchSqlUpdate patchObj = new BatchSqlUpdate(JdbcSupportDAO.getJdbcTemplate().getDataSource(), 
										"INSERT INTO beehive_data_history (REPORT_ID, BANK_ID, DATA_DATE, " +
										"COL_ID, ROW_ID, USER_ID, MODIFY_TIME, TO_VALUE, SS_ID,MODIFY_TYPE,FROM_VALUE) VALUES (?, ?, ?, " +
										"?, ?, ?, ?, ?, ?, ?, ?)", argTypes);
			
			String userId = LoginManager.getUserId();
			String modifyTime = DateUtil.getNowTime();
			String newVal, oldVal;
			Cell cell;
			for(CellValue cv : cvlues){

				cell = cv.getCell();
				newVal = cv.getViewValue();
				//取得修改前的数据
				CellValue rcv  = rdbd.get(cell.getRowId(), cell.getColId());
				// A cell with no stored value counts as "0" when numeric and "" otherwise.
				if ( null == rcv ) {
					if ( cell.isNumeric() )
						oldVal = "0";
					else
						oldVal = "";
				} else {
					oldVal = rcv.getViewValue();
				}
				// Changes to a blank value are not recorded.
				if(!StringUtil.isBlank(newVal)){
					//只记录有值的信息
					patchObj.update(new Object[]{reportId, bankId, dataDate, cell.getColId(), 
							cell.getRowId(), userId, modifyTime, newVal, ssId,modifyType,oldVal});
				}
			}
			
			patchObj.flush();
		}
	}
	
	/**
	 * 删除所有该报表的修改信息
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 */
	public void deleteDataHistory(String ssId, String reportId, String dataDate, String bankId){
		// Does nothing unless history is enabled for the subsystem, like saveDataHistory.
		String flag = JesConfig.getConfigValue(ssId + "."+ ssId +"_SAVE_DATA_HISTORY", "N");
		if(!"Y".equals(flag)) return;
		
		JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM beehive_data_history WHERE REPORT_ID=? " +
										"AND DATA_DATE=? AND BANK_ID=? ", new Object[]{
										reportId, dataDate, bankId});
	}
	
	/**
	 * 获取最近的一版数据变更记录
	 * @param reportId
	 * @param dataDate
	 * @param bankId
	 * @param userId
	 * @param modifyTime 时间限定（2013-09-03 12:38:43）
	 * @return
	 */
	public Map<String, Object> getRecentlyDataHistory(String ssId, String reportId, String dataDate, String bankId, 
				String userId, String modifyTime){
		Map<String, Object> result = new HashMap<String, Object>();
		String flag = JesConfig.getConfigValue(ssId + "."+ ssId +"_SAVE_DATA_HISTORY", "N");
		if(!"Y".equals(flag)) return result;
		
		// Returns the entries of the latest version strictly earlier than modifyTime; with a blank
		// modifyTime the latest time is used first, so with versions t1<t2<t3 the result holds the
		// t2 entries. A failed time lookup leaves modifyTime as passed.
		String sql = "SELECT * FROM beehive_data_history WHERE REPORT_ID=? AND DATA_DATE=? AND BANK_ID=? AND USER_ID=? " +
				"AND MODIFY_TIME=(SELECT MAX(MODIFY_TIME) " +
										"FROM beehive_data_history WHERE REPORT_ID=? AND DATA_DATE=? " +
										"AND BANK_ID=? AND USER_ID=? AND MODIFY_TIME<?)";
		if(StringUtil.isBlank(modifyTime)){
			String timeSql = "SELECT MAX(MODIFY_TIME) " +
								"FROM beehive_data_history WHERE REPORT_ID=? AND DATA_DATE=? " +
								"AND BANK_ID=? AND USER_ID=?";
			try{
				modifyTime = JdbcSupportDAO.getJdbcTemplate().queryForObject(timeSql, String.class, new Object[]{
						reportId, dataDate, bankId, userId});
			} catch (Exception e){
				//查询不到时保持原值
			}
		}
		List<Map<String, Object>> dayList = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, new Object[]{
				reportId, dataDate, bankId, userId, reportId, dataDate, bankId, userId, modifyTime});
		
		if(0 < dayList.size()) {
			//如果有修改信息
			Report report = getReport(reportId, dataDate);
			ReportDefine reportDefine = report.getReportDefine();
			
			String rowId, colId, value;
			Cell cell;
			// Keys are rowId#colId as in reportDataToViewData, with thousand separators applied
			// the same way.
			for(Map<String, Object> map : dayList){
				rowId = (String)map.get("ROW_ID");
				colId = (String)map.get("COL_ID");
				cell = reportDefine.getCell(rowId, colId);
				
				value = (String)map.get("TO_VALUE");
				//千分位处理
				if(cell.isNumeric()&&cell.isThousandth()){
					DecimalFormat df = new DecimalFormat("###,###.######");
					value=df.format(new BigDecimal(value));
				}
				result.put(rowId+"#" + colId, value);
			}
			// 最新修改记录的时间
			result.put("modifyTime", dayList.get(0).get("MODIFY_TIME"));
		}
		
		return result;
	}

	public List<jes.beehive.entity.design.Report> getAllReports(Map<String, String> searchParams) {
		List<jes.beehive.entity.design.Report> reports = reportMapper.getReportBySsidBeehive(searchParams);
		// Report names are rewritten in place to combine id and name.
		for(jes.beehive.entity.design.Report report:reports){
			report.setReportName(StringUtil.idNameText(report.getReportId(), report.getReportName()));
		}
		return reports;
	}
	
	/**
	 * 获取报表所属机构对应的汇总类型
	 * @param bankId
	 * @param reportId
	 * @return
	 */
	public String getSummayIdByBankAndReport(String bankId, String reportId) {
		// A bank/report pair can join several task templates; the first SUMMARY_TYPE_ID returned
		// is used, and null means no template links them.
		List<String> queryForList = JdbcSupportDAO
				.getJdbcTemplate()
				.queryForList(
						"select SUMMARY_TYPE_ID from beehive_task_template t "
								+ "join beehive_tt_banks b on t.TASK_TEMPLATE_ID = b.TASK_TEMPLATE_ID and b.BANK_ID=? "
								+ "join beehive_tt_reports r on t.TASK_TEMPLATE_ID = r.TASK_TEMPLATE_ID and r.REPORT_ID=? ",
						String.class, bankId, reportId);
		String summaryTypeId = null;
		if (!CollectionUtils.isEmpty(queryForList)) {
			summaryTypeId = queryForList.iterator().next();
		}
		return summaryTypeId;
	}

	/**
	 * 按照行社层级关系过滤行社
	 * @param parentId
	 * @param summaryTypeId
	 * @return
	 */
	public List<ParentChildSummary<String, String>> getSummayListByType(String parentId, String summaryTypeId) {
		// A blank summary type uses the institution hierarchy; otherwise the summary relations of
		// that type decide the children.
		List<ParentChildSummary<String, String>> childSummaryList=null;
		if (StringUtil.isBlank(summaryTypeId)) {
			childSummaryList = Login.getCachedChildSummaryList(instMapper, parentId);
		} else {
			childSummaryList = Login.getCachedChildSummaryList(summaryRelaMapper, summaryTypeId, parentId);
		}
		return childSummaryList;
	}

	/**
	 * getBankName
	 * @param bankId
	 * @return
	 */
	public String getBankName(String bankId) {
		// Returns null for a bank missing from the cached bank map.
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		Inst inst = banks.get(bankId);
		if(null != inst) return inst.getInstName();
		return null;
	}
	/**
	 * 根据行社号，取得机构简称
	 * @param bankId
	 * @return
	 */
	public String getBankSmpName(String bankId) {
		// Same lookup as getBankName but returns the short name.
		Map<String, Inst> banks = Login.getCachedBank(instMapper);
		Inst inst = banks.get(bankId);
		if(null != inst) return inst.getInstSmpName();
		return null;
	}
	/**
	 * 行溯源
	 * @param bankIds
	 * @param parentBankId
	 * @param summaryTypeId
	 * @param isSaveBank 是否递归取下级
	 * @return
	 */
	public List<String> getbanksTree(List<String> bankIds,String parentBankId,String summaryTypeId,boolean isSaveBank) {
		// Appends parentBankId's children to bankIds and returns the same list. With isSaveBank
		// true each child's subtree is added before the child, so for A with child B and
		// grandchild C, starting from [A] gives [A, C, B].
		List<ParentChildSummary<String, String>> summayListByType = getSummayListByType(parentBankId, summaryTypeId);
		if(null!=summayListByType&&0<summayListByType.size()){
			for(ParentChildSummary<String, String> parentChildSummaryString:summayListByType){
				if(isSaveBank) getbanksTree(bankIds,parentChildSummaryString.getChild(), summaryTypeId, isSaveBank);
				bankIds.add(parentChildSummaryString.getChild());
			}
			
		}
		return bankIds;
	}
	
	/**
	 * @param reportId
	 * @param rowId
	 * @param colId
	 * @param dataDate
	 * @param batchType 1:gz 组内批量 2：xy 行间批量
	 * @return 成功失败信息
	 */
	public List<Map<String, String>> getCellRels(final String reportId, String rowId, String colId, final String dataDate, String batchType) {
		return getCellRels(reportId, rowId, colId, dataDate, batchType, true);
	}
	
	/**
	 * @param reportId
	 * @param rowId
	 * @param colId
	 * @param dataDate
	 * @param batchType 1:gz 组内批量 2：xy 行间批量
	 * @param forward true:查被关联单元格 false:查关联来源单元格
	 * @return 成功失败信息
	 */
	public List<Map<String, String>> getCellRels(final String reportId, String rowId, String colId, final String dataDate, String batchType, boolean forward) {
		// forward finds cells that depend on the given cell, otherwise the cells it is derived
		// from; relations are looked up under the base report id, so derived reports share their
		// base's relations. Only relations whose date range contains dataDate are returned.
		final Report report = getReport(reportId, dataDate);	
		
		String sql = null;
		if(forward)
			sql = "SELECT distinct REPORT_REL, CELL_REL FROM beehive_cell_rel WHERE REPORT_ID=? AND CELL_ID=? AND CALC_TYPE=? AND ? BETWEEN START_DATE AND END_DATE";
		else 
			sql = "SELECT distinct REPORT_ID, CELL_ID FROM beehive_cell_rel WHERE REPORT_REL=? AND CELL_REL=? AND CALC_TYPE=? AND ? BETWEEN START_DATE AND END_DATE";
		
		// Calculation batches are limited to group '1'.
		if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC.equals(batchType))
			sql = sql + " AND GROUP_ID = '1'";
		
		String baseReportId=report.getBaseReportOrReportId();
		return JdbcSupportDAO.getJdbcTemplate().query(sql, new RowMapper<Map<String,String>>(){
		
		@Override
		public Map<String, String> mapRow(ResultSet rs, int rowNum)
		throws SQLException {
			Map<String, String> map = new HashMap<String, String>();
 					map.put("reportId", rs.getString(1));
					// The related cell id is split by the configured separator into row and column
					// ids.
					String[] cellIdRel = rs.getString(2).split(ReportGlobalConfig.CELLID_SEPARATION);
					map.put("rowId", cellIdRel[0]);
					map.put("colId", cellIdRel[1]);
			return map;
		}
		}, new Object[]{baseReportId, rowId + "#" + colId, batchType, dataDate});
	}
	
	/**
	 * 保存单元格数据
	 */
	public void saveCellData(String reportId, String rowId, String colId, String dataDate, String bankId, String newValue) {
		// Works on the context copy so the change is visible to later calculations in the same
		// task.
		ReportData reportData = getReportDataByContext(reportId, dataDate, bankId);//从公式上下文中取数
		
		saveCellData(reportData, rowId, colId, newValue);		
	}
	
	/**
	 * saveCellData
	 * @param reportData
	 * @param rowId
	 * @param colId
	 * @param newValue
	 */
	public void saveCellData(ReportData reportData, String rowId, String colId, String newValue) {
		// The value is parsed as stored (raw) form. A clone taken before the change gives
		// saveDataHistory the old value, and nothing is saved when getModifiedCv reports no
		// change.
		Map<String, String> data = new HashMap<String, String>();
		
		Report report = reportData.getReport();
		ReportDefine reportDefine = report.getReportDefine();
		Cell cell = reportDefine.getCell(rowId, colId);
		
		CellValue cv = new CellValue(cell);

		cv.setValueFromDb(newValue);
		
		//根据旧的数据判断是否需要保存
		ReportData reportDataVs = reportData.clone();//保留一份旧数据用于记录修改历史
		CellValue currentCellValue = reportData.get(rowId, colId);
		CellValue modifiedCv =reportData.getModifiedCv(cv, currentCellValue);
		if(null == modifiedCv) return;//没有修改则不保存
		
		reportData.put(rowId, colId, cv);	
		
		// The whole row is rewritten, so every stored raw value of the row is collected by column
		// id.
		for(CellValue theCv : reportData.getRow(rowId)) {
			if(null == theCv) continue;
			
			data.put(theCv.getCell().getColId(), theCv.getRawValue());
		}
		
		saveRowData(reportData, rowId, data);
		
		//保存数据变化日志
		List<CellValue> datas = new ArrayList<CellValue>();
		datas.add(modifiedCv);
		saveDataHistory(report.getSsId(), report.getReportId(), reportData.getDataDate(), reportData.getBankId(),datas, "modify",reportDataVs);
	}
	

	/**
	 * saveRowData
	 * @param reportId
	 * @param rowId
	 * @param dataDate
	 * @param bankId
	 * @param data
	 */
	public void saveRowData(String reportId, String rowId, String dataDate, String bankId, Map<String, String> data) {		
		saveRowData(getReportDataByContext(reportId, dataDate, bankId), rowId, data);//从上下文中获取数据
	}
	
    /**
     * saveRowData
     * @param reportData
     * @param rowId
     * @param data
     */
	public void saveRowData(ReportData reportData, String rowId, Map<String, String> data) {
		// Deletes then inserts one row of the physical table; the first three parameters (date,
		// bank, row id) are reused for the delete. Columns missing from data are inserted as null.
		Report report = reportData.getReport();
		ReportDefine reportDefine = report.getReportDefine();
		Collection<Col> cols = reportDefine.getColValues();
		
		List<Object> paramlst = new ArrayList<>();
		paramlst.add(reportData.getDataDate());
		paramlst.add(reportData.getBankId());
		paramlst.add(rowId);
		
		StringBuilder sql = new StringBuilder("insert into ").append(report.getPhysicalTableName()).append("(").
		append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE).append(",").
		append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID).append(",").
		append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_RID);
		
		StringBuilder insertSql = new StringBuilder(" values (?,?,?");
		
		StringBuilder deleteSql =new StringBuilder("delete from ").append(report.getPhysicalTableName()).append(" where ")
				.append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE).append("=? and ")
				.append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID).append("=? and ")
				.append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_RID).append("=?");
		
		for(Col col : cols) {
			sql.append(",").append(col.getColId());
			insertSql.append(",?");
			paramlst.add(data.get(col.getColId()));
			
			String cellId = col.getColId();
			CellValue cellValue = null;
			
			// Ensures reportData holds a CellValue for every column of the row, creating an empty
			// one from the cell definition when absent; values in data are written only to the
			// table.
			cellValue = reportData.get(rowId, cellId);
			if(null == cellValue) {
				Cell cell = reportDefine.getCell(rowId, cellId);
				cellValue = new CellValue(cell);
			}
			
			reportData.put(cellValue);
		}
		
		sql.append(")");
		insertSql.append(")");

		JdbcSupportDAO.getJdbcTemplate().update(deleteSql.toString(), paramlst.subList(0, 3).toArray());
		JdbcSupportDAO.getJdbcTemplate().update(sql.toString() + insertSql.toString(), paramlst.toArray());
	}
	
	/**
	 * 根据系统ID（业务,风险...）获取BEEHIVE报表列表
	 * @param ssId
	 * @param searchParam
	 * @return
	 */
	public List<Map<String, String>> getReportListBySsId(String ssId, Map<String, String> searchParam) {
		// Adds the subsystem filter to the caller's map, which is modified.
		searchParam.put("f.SS_ID:eq", ssId);
		return reportMapper.getReportListBySsId(searchParam);
	}
	

	/**
	 * 根据reportid获取报表信息
	 * @param reportId
	 * @return
	 */
	public jes.beehive.entity.design.Report getReportById(String reportId){
		// Reads the design report row directly, without the caches or P1/P2 resolution.
		return reportMapper.selectByPrimaryKey(reportId);
	}
}
