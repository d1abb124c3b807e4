/*
 * Runs report operations over formula definitions: it loads operation types from jes_dev_info,
 * evaluates formulas into the ReportData held by the thread's CalcContext, builds and restores
 * bank data in physical tables, checks cells with verify and with parent-versus-children total
 * checks, and drives batch runs. Most calculation methods read the CalcContext through
 * MvelContextManager and expect it to already hold the data for the report, date and bank.
 * operate(BatchTask) sets that context up with Engine.getContextInstance and then dispatches on
 * the operation type. batchOperation records a BatchInfo row, submits BatchTasks wrapped in
 * BatchCallable to BatchContainerExecutor, and sets run flag "1" when it completes.
 */
package jes.ioc.s.beehive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.annotation.PostConstruct;

import jes.beehive.batch.BatchCallable;
import jes.beehive.batch.BatchTask;
import jes.beehive.entity.BatchErr;
import jes.beehive.entity.BatchInfo;
import jes.beehive.entity.Operate;
import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.ReportStatusKey;
import jes.beehive.entity.TaskTemplate;
import jes.beehive.entity.TaskTemplateKey;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.FormulaKey;
import jes.beehive.entity.design.Row;
import jes.beehive.model.Constant;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellKey;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.cell.CellView;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.mvel.context.CalcContext;
import jes.beehive.mvel.context.CalcResult;
import jes.beehive.mvel.context.CalcStatus;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.engine.BHVariableResolverFactory;
import jes.beehive.mvel.engine.Engine;
import jes.beehive.mvel.function.ExpressEngine;
import jes.beehive.mvel.function.Function;
import jes.beehive.mvel.function.MultiColMaps;
import jes.ioc.dao.beehive.BatchErrMapper;
import jes.ioc.dao.beehive.BatchInfoMapper;
import jes.ioc.dao.beehive.ReportStatusMapper;
import jes.ioc.dao.beehive.TaskInstanceBanksMapper;
import jes.ioc.dao.beehive.TaskInstanceReportsMapper;
import jes.ioc.dao.beehive.TaskTemplateMapper;
import jes.pub.entity.Inst;
import jes.beehive.batch.BatchContainerExecutor;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.JesMetaDataDefineException;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.ObjectBuilder;
import jes.tools.ParentChildSummary;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.mvel2.MvelContextManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ReportOperateService {
	private static final Logger logger = Logger.getLogger(ReportOperateService.class);
	@Autowired
	private TaskInstanceBanksMapper taskInstanceBanksMapper;
	@Autowired
	private ReportStatusMapper reportStatusMapper;
	@Autowired
	private TaskInstanceReportsMapper taskInstanceReportsMapper;
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	@Autowired
	private InstMapper instMapper;
	@Autowired
	private BatchInfoMapper batchInfoMapper;
	@Autowired
	private BatchErrMapper batchErrMapper;
	/**
	 * Supplies reports, report data, summary relations, saving and status resets; it is also
	 * handed to Engine at startup.
	 */
	@Autowired
	private ReportService reportService;
	@Autowired
	private TaskTemplateMapper taskTemplateMapper;
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	@Autowired
	private TaskManagerService taskManagerService;

	/**
	 * Registers reportService with Engine once the bean is built, so Engine has it before any
	 * formula of this service is evaluated.
	 */
	@PostConstruct
	public void initReportManager(){
		Engine.initReportService(reportService);
	}
	/**
	 * 选定公式类型 所有操作公式类型的列表(可见及非可见按钮)
	 * @return
	 */
	public List<Operate> getAllOperateList(){
		return getOperateList(true,false);
	}
	/**
	 * 选定公式类型,页面可见按钮的操作公式类型的列表
	 * @return
	 */
	public List<Operate> getOperateList(){
		return getOperateList(false,true);
	}
	/**
	 * @param batchFlag 是否处于批操作
	 * @return
	 */
	public List<Operate> getOperateList(boolean batchFlag){
		return getOperateList(false, batchFlag);
	}

	/**
	 * Returns visible-button types (V4 = 'Y') that also have V9 = 'Y', with no V7 filter. It is
	 * the only path that passes simpleFlag false.
	 */
	public List<Operate> getOperateLists(){
		return getOperateLists(false, true,false);
	}
	/**
	 * 选定公式类型
	 * @param btnFlag 若false,则只获取可见按钮(V4为Y)的操作公式类型
	 * @param isCommon 是否是批操作
	 * @return
	 */
	private List<Operate> getOperateList(final boolean btnFlag,final boolean isCommon){
		return getOperateLists(btnFlag,isCommon,true);
	}
	/**
	 * 选定公式类型
	 * @param btnFlag
	 * @param batchFlag
	 * @param simpleFlag
	 * @return
	 */
	private List<Operate> getOperateLists(final boolean btnFlag,final boolean batchFlag,final boolean simpleFlag){
		// The cache key embeds all three flags, so each combination gets its own cached list. For
		// example, flags (false, true, true) are kept under the key ending in _false_true_true.
		return (List<Operate>) Login.getBCacheValue("BEEHIVE_REPORT_OPERATE_LIST_"+btnFlag+"_"+batchFlag+"_"+simpleFlag, new ObjectBuilder<List<Operate>>() {
			@Override
			public List<Operate> getObject() {
				//初始化操作列表
				String sql = "SELECT INFO_KEY, INFO_VALUE, V1, V2, V3, V4, V6, V7,V8,V9 FROM jes_dev_info " +
						"WHERE INFO_TYPE='MVEL_OPERATE_TYPE' " + (btnFlag ? "" : "AND V4 = 'Y'")+(batchFlag?"":" AND V7 = 'Y'")+(simpleFlag?"":"AND V9 = 'Y'")
						+ " ORDER BY V5";
				// Maps each row to an Operate. INFO_KEY becomes the id and INFO_VALUE the name. V1
				// becomes the operation type that operate and batchOperation dispatch on. The
				// other V columns fill the group and flag fields.
				List<Operate> result = (List<Operate>) JdbcSupportDAO.getJdbcTemplate().query(sql,
						new ResultSetExtractor<List<Operate>>() {
					public List<Operate> extractData(ResultSet rs) throws SQLException, DataAccessException {
						List<Operate> result = new ArrayList<Operate>();
						while (rs.next()) {
							Operate o = new Operate();
							o.setOperId(rs.getString("INFO_KEY"));
							o.setOperName(rs.getString("INFO_VALUE"));
							o.setOperType(rs.getString("V1"));
							o.setMaxGroup(rs.getString("V2"));
							o.setStartGroup(rs.getString("V3"));
							o.setBtnFlag(rs.getString("V4"));
							o.setSystemFlag(rs.getString("V6"));
							o.setBatchFlag(rs.getString("V7"));
							o.setSaveVerifyFlag(rs.getString("V8"));
							o.setSimpleFlag(rs.getString("V9"));
							result.add(o);
						}
						// The list is returned read-only because the same cached object is handed
						// to every caller.
						return Collections.unmodifiableList(result);
					}
				});
				return result;
			}
		});
	}
	/**
	 * 公式管理页面上方下拉框 选中所有公式类型
	 * @return 所有的公式类型
	 */
	public Map<String,Operate> getAllOperateMap(){
		Map<String,Operate> result = (Map<String,Operate>) Login.getBCacheValue("BEEHIVE_REPORT_OPERATE_MAP", new ObjectBuilder<Map<String,Operate>>() {
			public Map<String,Operate> getObject() {
				String sql =
						"SELECT INFO_KEY, INFO_VALUE, V1, V2, V3, V4, V6,V7,V8 FROM jes_dev_info WHERE INFO_TYPE='MVEL_OPERATE_TYPE' ";
				Map<String,Operate>  result
				= JdbcSupportDAO.getJdbcTemplate().query(sql,new ResultSetExtractor<Map<String,Operate>>() {
					public Map<String,Operate> extractData(ResultSet rs) throws SQLException, DataAccessException {
						Map<String,Operate>result = new LinkedHashMap<String,Operate>();
						while (rs.next()) {
							Operate o = new Operate();
							o.setOperId(rs.getString("INFO_KEY"));
							o.setOperName(rs.getString("INFO_VALUE"));
							o.setOperType(rs.getString("V1"));
							o.setMaxGroup(rs.getString("V2"));
							o.setStartGroup(rs.getString("V3"));
							o.setBtnFlag(rs.getString("V4"));
							o.setSystemFlag(rs.getString("V6"));
							o.setBatchFlag(rs.getString("V7"));
							o.setSaveVerifyFlag(rs.getString("V8"));
							result.put(o.getOperId(), o);
						}
						return result;
					}
				});
				if (result == null) {
					new JesMetaDataDefineException("beehive子系统需要的jes_dev_info.MVEL_OPERATE_TYPE信息未定义");
				}
				return result;
			}
		});
		return result;
	}
	/**
	 * 数据修改历史记录处 所有记录修改的公式类型
	 * @return
	 */
	public Map<String,Operate> getDataHistoryModifyTypeMap(){
		String sql =
				"SELECT INFO_KEY, INFO_VALUE FROM jes_dev_info WHERE INFO_TYPE='MVEL_OPERATE_TYPE' ";
		Map<String,Operate>  result
		= JdbcSupportDAO.getJdbcTemplate().query(sql,new ResultSetExtractor<Map<String,Operate>>() {
			public Map<String,Operate> extractData(ResultSet rs) throws SQLException, DataAccessException {
				Map<String,Operate>result = new LinkedHashMap<String,Operate>();
				while (rs.next()) {
					Operate o = new Operate();
					o.setOperId(rs.getString("INFO_KEY"));
					o.setOperName(rs.getString("INFO_VALUE"));

					result.put(o.getOperId(), o);
				}
				//添加批量导入type
				Operate batchImport = new Operate();
				// Three fixed entries are added after the database rows. If a database row has the
				// same key, its value is replaced but it keeps its position in the LinkedHashMap.
				batchImport.setOperId("batchImport");
				batchImport.setOperName("批量导入");
				result.put(batchImport.getOperId(), batchImport);

				//添加修改及excel导入类型
				Operate operate = new Operate();
				operate.setOperId("modify");
				operate.setOperName("修改");
				result.put(operate.getOperId(), operate);

				operate = new Operate();
				operate.setOperId("excelImport");
				operate.setOperName("excel导入");
				result.put(operate.getOperId(), operate);

				return result;
			}
		});
		return result;
	}
	/**
	 * 查看报表 隐藏的公式类型
	 * @return
	 */
	public Map<String,String> getHidePlugins(){
		return (Map<String,String>) Login.getBCacheValue("BEEHIVE_REPORT_PLUGIN_HIDE_LIST", new ObjectBuilder<Map<String,String>>() {
			public Map<String,String> getObject() {
				String sql =
						"SELECT INFO_KEY, INFO_VALUE, V1, V2, V3, V4, V6, V7,V8 FROM jes_dev_info WHERE INFO_TYPE='REPORT_PLUGIN_HIDE' AND SS_ID='BEEHIVE'";
				return (Map<String,String>) JdbcSupportDAO.getJdbcTemplate().query(sql,new ResultSetExtractor<Map<String,String>>() {
					public Map<String,String> extractData(ResultSet rs) throws SQLException, DataAccessException {
						Map<String,String> result = new HashMap<String,String>();
						while (rs.next()) {
							result.put(rs.getString("INFO_KEY"),rs.getString("V1"));
						}
						return result;
					}
				});
			}
		});
	}



	/**
	 * 报表计算
	 * @param operateId 计算的操作ID
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @return
	 * @throws Exception
	 */
	public ReportData calc(String operateId,String reportId,String dataDate,String bankId) throws Exception{
		// Loads the report definition valid for dataDate, then calculates with saving turned on.
		Report report = reportService.getReport(reportId,dataDate);
		return calc(operateId,report,dataDate,bankId,true);
	}

	/**
	 * 报表计算
	 * @param operateId 计算的操作ID
	 * @param report 报表
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param isSave 是否保存
	 * @return
	 * @throws Exception
	 */
	public ReportData calc(String operateId,Report report,String dataDate,String bankId,boolean isSave) throws Exception{
		// Selects the formulas of operateId from the report definition and passes them to the
		// private calc as the exact set to evaluate.
		return calc(report,dataDate,bankId,isSave,(Map<FormulaKey,Formula>)(report.getReportDefine().getFormulasByType(operateId)));
	}

	/**
	 * 报表计算
	 * @param report 报表
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param isSave 是否保存
	 * @param inputFormulas 直接传入待计算的公式集合
	 * @return
	 * @throws Exception
	 */
	private ReportData calc(Report report ,String dataDate,String bankId,boolean isSave,Map<FormulaKey,Formula> inputFormulas) throws Exception{
		String reportId = report.getReportId();
		ReportDefine reportDefine = report.getReportDefine();
		CalcContext context = ((CalcContext)MvelContextManager.getContext());
		//先从内存中取数据
		ReportData rData = (ReportData)context.getReportData();

		// rData comes from the context and is used without a null check, so the context must
		// already hold this report's data.
		List<Formula> waitCalcArray = new ArrayList<Formula>();
		if (!CollectionUtils.isEmpty(inputFormulas)) {
			for (Formula formula : inputFormulas.values()) {
				String rowId = formula.getRowId();
				String colId = formula.getColId();

				Cell cell = reportDefine.getCell(rowId, colId);
				// Formulas on cells missing from the definition are logged and left out of both
				// phases.
				if (null == cell) {
					logger.error("caliberId:" + reportDefine.getCaliber().getCaliberId() + "reportId:" + reportId + " rowId:" + rowId + " colId:"
							+ colId + "单元格未定义！");
					continue;
				}
				// Total formulas need a numeric cell; any other total formula is skipped with a
				// warning.
				if (formula.isTotal() && !cell.isNumeric()) {
					logger.warn("caliberId:" + reportDefine.getCaliber().getCaliberId() + "reportId:" + reportId + " rowId:" + rowId + " colId:"
							+ colId + " 不是数值类型，无法进行汇总！");
					continue;
				}
				//判断可变行计算范围
				ReportData.Expend rowExpend = getRowExpend(rData,cell);
				// getRowExpend also records the range on rData the first time, so the later
				// rData.getStart and getEnd calls for this row see it.
				int startFor = rowExpend.getStart();
				int endFor = rowExpend.getEnd();
				// Every row of the range is marked, so each of these cells is flagged as still due
				// before the evaluation passes begin.
				for(int i=startFor;i<=endFor;i++){
					CellValue cv = rData.get(i, cell.getColNum());
					if(cv!=null){
						cv.setCalcStatus(CalcStatus.HASFORMULA);
					}else{
						cv = new CellValue(cell);
						cv.setCalcStatus(CalcStatus.HASFORMULA);
						rData.put(i, cell.getColNum(), cv);
					}
				}
				waitCalcArray.add(formula);
			}
			//处理交叉引用的公式
			int curWaitCalcCount = waitCalcArray.size();
			List<Formula> nextWaitCalc = null;
			// curWaitCalcCount is the number of formulas in the current pass; the loop ends once a
			// pass defers none.
			while(curWaitCalcCount!=0){
				nextWaitCalc = new ArrayList<Formula>();
				Formula waitFormula = null;
				Iterator<Formula> it = waitCalcArray.iterator();
				while(it.hasNext()){
					Formula formula = it.next();
					waitFormula = formula;
					String rowId = formula.getRowId();
					Cell cell = reportDefine.getCell(rowId, formula.getColId());
					// The cell goes into the shared context next to the row number that singleCalc
					// sets.
					context.setCell(cell);
					//处理可变行
					int startFor = rData.getStart(rowId);
					int endFor = rData.getEnd(rowId);
					// A row counts as variable here only when its range starts above 0 and spans
					// more than one row. Each row is then computed in turn until singleCalc
					// reports that a list result has rewritten the whole range.
					if(0<startFor && startFor!=endFor){
						for(int i=rData.getStart(rowId);i<=rData.getEnd(rowId);i++){
							boolean isLast = singleCalc(report, formula, i,nextWaitCalc);
							if(isLast) 
								break;
						}
					}else{//处理不可变行
						// For a fixed row, an end of -1 means no range was recorded, so the cell's
						// row number from the definition is used.
						if(-1==endFor){
							endFor = cell.getRowNum();
						}
						singleCalc(report, formula, endFor,nextWaitCalc);
					}
				}
				// No formula left the queue in this pass, so further passes could not progress.
				// The message names the last formula tried.
				if(curWaitCalcCount==nextWaitCalc.size()){
					throw new Exception("计算公式出现死循环，请检查rowId:["+waitFormula.getRowId()+"],colId:["+waitFormula.getColId()+"]公式:"+waitFormula.getContent());
				}else{
					curWaitCalcCount = nextWaitCalc.size(); 
				}
				// The deferred formulas become the input of the next pass.
				waitCalcArray.clear();
				waitCalcArray.addAll(nextWaitCalc);
			}
		}
		// Saving also resets the report status for this bank and date. The context copy is then
		// updated whether or not saving happened, so later operations in the same context see the
		// new values.
		if(isSave){
			reportService.saveReportData(rData);
			// 重置状态
			reportService.resetReportStatus(reportId,dataDate,bankId,report.getSsId());
		}
		//更新内存中的数据
		reportService.updateReportDataToContext(rData);
		return rData;
	}

	/**
	 * 获取某个可变行的有效范围
	 * @param rData 报表数据
	 * @param cell 单元格
	 * @return
	 */
	private ReportData.Expend getRowExpend(ReportData rData,Cell cell){
		Report report = rData.getReport();
		ReportDefine reportDefine = report.getReportDefine();
		String rowId = cell.getRowId();
		ReportData.Expend expend = rData.getExpend(rowId);
		Row prevRow = null;
		int startRow = expend.getStart();
		int endRow = expend.getEnd();
		//需要判断可变行扩展
		if(-1==startRow){
			//判断是否是可变行
			if(report.isRowLength()){
				//找寻可变行首行
				String queryRowId = rowId;
				 // Exceptions from getPrevRow are ignored. The loop stops once an earlier row has
				 // a recorded end, or when there is no earlier row.
				 do{
					// 获取上一行
					try {
						prevRow = reportDefine.getPrevRow(queryRowId);
					} catch (Exception e) {
						//忽略异常
					}
					if(null!=prevRow){
						endRow = rData.getEnd(prevRow.getRowId());
						queryRowId = prevRow.getRowId();
					}
				}while(-1==endRow && null!=prevRow);

				// When the found row has the cell's own row number, no shift is applied and start
				// stays -1, which leads to the fallback below.
				if(null!=prevRow && prevRow.getRealRowNum()!=cell.getRowNum()){
					int offsetRow = cell.getRowNum() - prevRow.getRealRowNum(); // 固定行间隔
					startRow = endRow + offsetRow;// 插入行的坐标
					endRow += offsetRow;// 公式行结束坐标
				}
				if(-1==startRow){//未找到参考行,则以当前单元格行为起始
					startRow = cell.getRowNum();
					endRow = cell.getRowNum();
				}
			}else{
				startRow = cell.getRowNum();
				endRow = cell.getRowNum();
			}
			// The chosen range is written into the Expend object taken from rData, so the next
			// call no longer sees a start of -1.
			expend.setStart(startRow);
			expend.setEnd(endRow);
		}
		return expend;
	}

	/**
	 * 计算单个公式并将结果写入报表数据
	 * @param report 报表
	 * @param formula 公式
	 * @param rowNum 当前行号
	 * @param nextWaitCalc 需要再次计算(交叉引用)的公式列表
	 * @return 是否可变行终点
	 */
	private boolean singleCalc(Report report,Formula formula,int rowNum,List<Formula> nextWaitCalc){
		boolean isEndExpend = false;
		ReportDefine reportDefine = report.getReportDefine();
		CalcContext context = ((CalcContext)MvelContextManager.getContext());
		ReportData rData = context.getReportData();
		String rowId = formula.getRowId();
		String colId = formula.getColId();
		Cell cell = reportDefine.getCell(rowId, colId);
		//计算初始化
		context.setRowNum(rowNum);
		//执行逻辑
		String ss_id = report.getSsId();
		// Per-formula logging is controlled by the config key ssId + "." + ssId +
		// "_BATCH_OPER_LOG", which defaults to "N".
		boolean logFlag = "Y".equals(JesConfig.getConfigValue(report.getSsId()+"."+ss_id+"_BATCH_OPER_LOG", "N"));
		if(logFlag){
			logger.info("start --- reportId["+report.getReportId()
					+"] bankId["+context.getBankId()
					+"] dataDate["+context.getDataDate()
					+"] rowId["+formula.getRowId()
					+"] colId["+formula.getColId()+"] formula["+formula.getContent()+"]");
		}
		Object o = Engine.calc(formula);
		if(logFlag){
			logger.info("end --- reportId["+report.getReportId()
					+"] bankId["+context.getBankId()
					+"] dataDate["+context.getDataDate()
					+"] rowId["+formula.getRowId()
					+"] colId["+formula.getColId()
					+"] result["+o+"]");
		}
		CellValue cv1 = rData.get(rowNum, cell.getColNum());
		// A WAITCALC target means a value this formula reads was not ready. The result o is
		// discarded and the formula is retried in the next pass.
		if(null!=cv1 && cv1.getCalcStatus().equals(CalcStatus.WAITCALC)){
			nextWaitCalc.add(formula);
			cv1.setCalcStatus(CalcStatus.HASFORMULA);
		}else{
			// Each map in the list is one row, and its entries fill consecutive columns from the
			// formula's column in the map's iteration order. Previously expanded rows are removed
			// first. For variable-length reports, a row is inserted before each record is written.
			if(o instanceof List){//可变行赋值,引入状态clean,
				rData.removeExpendRow(cell.getRowId());
				int startRowNum = rowNum;
				Iterator<Map<String,Object>> it_row = ((List<Map<String,Object>>)o).iterator();
				while(it_row.hasNext()){
					Map<String,Object> rowRecord = it_row.next();
					if(report.isRowLength()){
						rData.addRow(startRowNum);
					}
					Iterator<Map.Entry<String,Object>> it_col = rowRecord.entrySet().iterator();
					int startColNum = cell.getColNum();
					while(it_col.hasNext()){
						Map.Entry<String,Object> entry_col = it_col.next();
						cv1 = rData.get(startRowNum, startColNum);
						// Cells not yet in the data are created from the definition.
						// Variable-length reports reuse the formula row's cell for that column;
						// fixed reports look the cell up by coordinates.
						if(null==cv1){
							Cell cell_copy = null;
							if(report.isRowLength()){
								cell_copy = reportDefine.getCell(formula.getRowId(), reportDefine.getCol(startColNum).getColId());
							}else{
								cell_copy = reportDefine.getCell(startRowNum, startColNum);
							}
							cv1 = new CellValue(cell_copy);
							rData.put(startRowNum, startColNum, cv1);
						}
						cv1.setValueFromDb(StringUtil.convertToStr(entry_col.getValue()));
						cv1.setCalcStatus(CalcStatus.CALCSUCCESS);
						startColNum++;
					}

					startRowNum++;
				}
				// startRowNum ends one past the last row written, so it is decremented. Example:
				// with rowNum 10, three records fill rows 10 to 12, startRowNum ends at 13, and 12
				// is passed. An empty list passes rowNum - 1.
				rData.reorgExpend(cell.getRowId(), --startRowNum);
				isEndExpend = true;
			}else{
				// Scalar results are stored as strings and marked CALCSUCCESS; the cell is created
				// if absent.
				if(null==cv1){
					cv1 = new CellValue(cell);
					rData.put(rowNum, cell.getColNum(), cv1);
				}
				cv1.setValueFromDb(StringUtil.convertToStr(o));
				cv1.setCalcStatus(CalcStatus.CALCSUCCESS);
			}
		}
		return isEndExpend;
	}

	/**
	 * 初始化
	 * @param operateId 操作Id
	 * @param taskTemplateId 任务模板Id
	 * @param reportId 报表Id
	 * @param dataDate 日期
	 * @param bankIds 机构列表
	 */
	public void init(String operateId,String taskTemplateId,String reportId,String dataDate,String[] bankIds){
		Report report = reportService.getReport(reportId, dataDate);
		ReportDefine reportDefine = report.getReportDefine();
		ReportStatus reportStatus = new ReportStatus();
		String ss_id = report.getSsId();
		reportStatus.setSsId(ss_id);
		reportStatus.setTaskTemplateId(taskTemplateId);
		reportStatus.setReportId(reportId);
		reportStatus.setDataDate(dataDate);
		
		// Status rows are looked up by subsystem, report and date only, so a bank with a status
		// row from any task template counts as already entered.
		List<ReportStatus> initReportStatusList = reportStatusMapper.selectReportAndDate(ss_id,reportId, dataDate);
		List<String> initBankIdList = new ArrayList<String>();
		for(int i=0;i<bankIds.length;i++)
			initBankIdList.add(bankIds[i]);
		List<String> inputBankIdList = new ArrayList<String>();
		// List.remove drops only the first copy, so a bank given twice in bankIds leaves its
		// second copy in the new-bank list.
		for(ReportStatus rs:initReportStatusList){
			if(initBankIdList.contains(rs.getBankId())){
				inputBankIdList.add(rs.getBankId());
				initBankIdList.remove(rs.getBankId());
			}
		}
		if(!initBankIdList.isEmpty()){// 未录入过的进行初始化
			String tablename = report.getPhysicalTableName();
			//初始化数据
			Map<String, List<Formula>> formulaMap = reportDefine.getFormulaAsRow(operateId);
			if(!formulaMap.isEmpty()){
				// The same 1000-bank chunking is used in initClean and copyInitData, where each
				// chunk becomes one SQL IN list.
				if(initBankIdList.size()>1000){
					int i = 0;
					while(initBankIdList.size()>i+1000){
						initDataHandle(dataDate, report, tablename, formulaMap, initBankIdList.subList(i, i + 1000));
						i += 1000;
					}
					if(initBankIdList.size()>i){
						initDataHandle(dataDate, report, tablename, formulaMap, initBankIdList.subList(i,initBankIdList.size()));
					}
				}else{
					initDataHandle(dataDate, report, tablename, formulaMap, initBankIdList);
				}
			}else{
				// With no formulas for this operation, the banks' rows are only deleted.
				initClean(tablename, initBankIdList, dataDate);
			}
			// One ReportStatus object is reused: bank id, bank step and the three NOTRUN statuses
			// are set again before each insert.
			reportStatus.setInputStatus("INPUT");
			for(String bankId:initBankIdList){
				reportStatus.setBankId(bankId);
				reportStatus.setBankStep(bankId);
				reportStatus.setVerifyStatus("NOTRUN");
				reportStatus.setTotalVeriftStatus("NOTRUN");
				reportStatus.setWarningStatus("NOTRUN");
				reportStatusMapper.insert(reportStatus);

				// 是否有分析列
				ReportData initReportData = (ReportData)reportService.getReportData(reportId, dataDate, bankId);
				// initReportData is reloaded for each bank after the insert, so the analysis
				// columns are derived from the rows just written.
				boolean hasAnsCol = false;
				for(Col col:initReportData.getReport().getReportDefine().getColValues()){
					// Analysis columns are recognized only by the AN_ prefix on the column id.
					if(col.getColId().startsWith("AN_")){
						hasAnsCol = true;
						break;
					}
				}
				if(hasAnsCol){
					for(Row row:initReportData.getReport().getReportDefine().getRowValues()){
						String rowId = row.getRowId();
						for(Col col:initReportData.getReport().getReportDefine().getColValues()){ // 分析列的初始化值处理
							String colId = col.getColId();
							CellValue ansCellValue = null;
							CellValue baseValue = null;
							Cell cell = reportDefine.getCell(rowId, colId);
							CellValue modelCv = initReportData.get(rowId, colId);
							// The report's frequency setting decides which earlier date the SQ,
							// YD, TQ and NC prefixes read from.
							Frequence frequence = Frequence.getInstance(dataDate,FrequenceType.getTypeByString(initReportData.getReport().getReportFreqence()));
							// The prefix chooses the source, and the rest of the id names the
							// source column. AN_I_C1 copies C1 from the same data, AN_SQ_C1 takes
							// C1 from the previous period, AN_TQ_C1 from the same period one year
							// back, and AN_NC_C1 from the year-start date.
							if(colId.startsWith("AN_I_")){ // 对应列的值
								baseValue = initReportData.get(rowId, colId.substring(5));
							}else if(colId.startsWith("AN_SQ_")){ //上期
								String prevDate = frequence.prev().getDataDate();
								// 取上期对应列的数值
								ReportData prevDateRd = (ReportData)reportService.getReportDataByContext(reportId, prevDate, bankId);
								baseValue = prevDateRd.get(rowId, colId.substring(6));
							}else if(colId.startsWith("AN_YD_")){ //月度
								String prevDate = frequence.prev().getDataDate();
								// 取上期对应列的数值
								ReportData prevDateRd = (ReportData)reportService.getReportDataByContext(reportId, prevDate, bankId);
								CellValue prevVal = prevDateRd.get(rowId, colId.substring(6));
								CellValue modelVal = initReportData.get(rowId, colId.substring(6));
								// For AN_YD_, the value stored is the current minus the previous
								// value of the source column, formatted to 4 decimals. A value
								// that is missing or not a BigDecimal counts as 0. Example: 120.5
								// now and 100 before give 20.5.
								double prevD = 0.00;
								double modelD = 0.00;
								try{
									prevD = ((BigDecimal)prevVal.getCalcValue()).doubleValue();
								}catch(Exception e){
								}
								try{
									modelD = ((BigDecimal)modelVal.getCalcValue()).doubleValue();
								}catch(Exception e){
								}
								baseValue = new CellValue(cell);
								baseValue.setValueFromDb(StringUtil.doubleToString(modelD-prevD, 4));
							}else if(colId.startsWith("AN_TQ_")){ // 同期
								String prevDate = frequence.getLastYearSameDataDate(1);
								ReportData prevDateRd = (ReportData)reportService.getReportDataByContext(reportId, prevDate, bankId);
								baseValue = prevDateRd.get(rowId, colId.substring(6));
							}else if(colId.startsWith("AN_NC_")){ //年初
								// For isPbocType frequencies the year-start date is
								// getYear0101(0); for all others it is getLastYear1231(1).
								String prevDate =(frequence.isPbocType())?frequence.getYear0101(0):frequence.getLastYear1231(1);
								ReportData prevDateRd = (ReportData)reportService.getReportDataByContext(reportId, prevDate, bankId);
								baseValue = prevDateRd.get(rowId, colId.substring(6));
							}else{
								continue;
							}
							// A missing source cell defaults to the text "0".
							if(baseValue==null){
								baseValue = new CellValue(cell);
								baseValue.setValueFromWeb("0");
							}
							if(modelCv==null){
								modelCv = new CellValue(cell);
							}
							// The existing cell value, or a new one, takes the source's raw value
							// and is stored back under the analysis column.
							ansCellValue = modelCv;
							ansCellValue.setValueFromDb(baseValue.getRawValue());
							initReportData.put(rowId, colId, ansCellValue);
						}
					}
					// All analysis cells of one bank are saved together.
					reportService.saveReportData(initReportData);
				}
			}
		}
		// Banks already entered are restored from the backup table instead of being recomputed.
		if(!inputBankIdList.isEmpty()){// 已录入过的进行修订
			reportStatus.setInputStatus("INPUT");
			for(String bankId:inputBankIdList){
				recoverData(reportId,dataDate,bankId);
			}
		}
	}
	/**
	 * 数据初始化方法封装
	 * @param dataDate 数据日期
	 * @param report 报表
	 * @param tableName 表名
	 * @param formulaMap 公式Map
	 * @param bankIds 机构号列表
	 */
	private void initDataHandle(String dataDate,Report report,String tableName,Map<String, List<Formula>> formulaMap,List<String> bankIds){
		CalcContext context = ((CalcContext)MvelContextManager.getContext());
		String ss_ids = "'"+StringUtil.collectionToDelimitedString(bankIds, "','")+"'";
		context.putValue(Constant.CALC_CONTEXT_ATTR.bankIds.name(), ss_ids);

		boolean isNull = "ETL".equals(report.getStatus2());
		if(!isNull){
			// Rows for these banks and this date are deleted first, so the rows built below are
			// inserted fresh.
			initClean(tableName, bankIds, dataDate);
			// For the row being built, this holds a map from bank id to value for each column id.
			// It is cleared after each row is saved.
			Map<String,Map<String,Object>> colRowObjMap = new HashMap<String,Map<String,Object>>();

			// Runs one pass per row id: every formula of the row is evaluated before the row is
			// saved.
			outterLoop:for(Map.Entry<String, List<Formula>> row : formulaMap.entrySet()){
				for(Formula formula:row.getValue()){
					boolean logFlag = "Y".equals(JesConfig.getConfigValue(report.getSsId()+"."+report.getSsId()+"_BATCH_OPER_LOG", "N"));
					if(logFlag){
						logger.info("start --- reportId["+report.getReportId()
								+"] dataDate["+dataDate
								+"] rowId["+formula.getRowId()
								+"] colId["+formula.getColId()
								+"] formulaType["+formula.getCalcType()
								+"] formula["+formula.getContent()+"]");
					}
					Object o = Engine.calc(formula);
					if(logFlag){
						logger.info("end --- reportId["+report.getReportId()
								+"] dataDate["+dataDate
								+"] rowId["+formula.getRowId()
								+"] colId["+formula.getColId()
								+"] formulaType["+formula.getCalcType()
								+"] formula["+formula.getContent()
								+"] result["+o+"]");
					}
					// A VOID result ends the whole loop: the current row is not saved and later
					// rows are not evaluated.
					if(o == jes.beehive.mvel.function.Void.VOID){
						break outterLoop;
					}else if(o instanceof MultiColMaps){
						String currentColId = formula.getColId();
						for(Map<String,Object> status:(MultiColMaps)o){
							colRowObjMap.put(currentColId,status);
							Col col = report.getReportDefine().getNextCol(currentColId);
							if(col==null){
								break;
							}
							currentColId = col.getColId();
						}
					}else if(o instanceof Map){
						colRowObjMap.put(formula.getColId(), (Map<String,Object>)o);
					}else{
						// Any other result is one value shared by all banks. This TreeMap returns
						// its VALUE entry for whatever key get is called with, so saveRowData
						// finds the same value for every bank.
						Map<String,Object> map = new TreeMap<String,Object>(){
							private static final long serialVersionUID = 1342116713357656741L;
							@Override
							public Object get(Object key) {
								return super.get("VALUE");
							}
						};
						map.put("VALUE", o);
						colRowObjMap.put(formula.getColId(), map);
					}
				}
				//写入数据库
				saveRowData(colRowObjMap, report, bankIds, row.getKey(), dataDate);
				colRowObjMap.clear();
			}
		}else{
			logger.info(report.getReportId()+"使用ETL进行数据初始化工作。");
		}
		//复制初始化数据
		String init_value_mode = JesConfig.getConfigValue(report.getSsId()+".INIT_VALUE_MODE", "batch-last");
		if("init".equals(init_value_mode)){
			copyInitData(report,bankIds,dataDate);
		}
	}

	/**
	 * Copies the given banks' current rows into the backup table, whose name is the physical name
	 * plus REPORT_PHYSICAL_TABLE_SUF, replacing earlier copies. It then sets every AN_I_ column of
	 * the main table from its source column. Example: columns AN_I_C1 and AN_I_C2 give update T
	 * set AN_I_C1=C1,AN_I_C2=C2 where the date and bank match. The backup is written before the
	 * update, so it keeps the values as computed.
	 */
	private void copyInitData(Report report,List<String> bankIds,String dataDate){
		String tablename = report.getPhysicalTableName();
		String delsql = "delete from "+tablename+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_SUF+" where "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE+"=? and "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID;
		String inssql = "insert into "+tablename+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_SUF+" select * from "+tablename+" where "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE+"=? and "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID;

		String usql="";
		StringBuffer sb = new StringBuffer();
		for(Col col:report.getReportDefine().getColValues()){
			String colId = col.getColId();
			if(colId.startsWith("AN_I_")){
				sb.append(",").append(colId).append("=").append(colId.substring(5));
			}
		}
		// deleteCharAt(0) removes the leading comma. With no AN_I_ column, usql stays empty and no
		// update runs.
		if(sb.length()>0){
			sb.deleteCharAt(0);
			sb.insert(0, "update "+tablename+" set ");
			sb.append(" where "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE+"=? and "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID);
			usql = sb.toString();
		}

		// Chunks of at most 1000 banks, traced the same way as in init.
		if(bankIds.size()>1000){
			int i = 0;
			while(bankIds.size()>i+1000){
				copyInitDataHandle(bankIds.subList(i, i + 1000), dataDate, delsql, inssql,usql);
				i += 1000;
			}
			if(bankIds.size()>i){
				copyInitDataHandle(bankIds.subList(i,bankIds.size()), dataDate, delsql, inssql,usql);
			}
		}else{
			copyInitDataHandle(bankIds, dataDate, delsql, inssql,usql);
		}
	}
	/**
	 * Runs the delete, the insert and the optional update in that order with one argument array:
	 * the date first, then the bank ids.
	 */
	private void copyInitDataHandle(List<String> bankIds,String dataDate,String delsql,String inssql,String usql){
		String inClause = inPlaceholders(bankIds);
		Object[] args = inArgs(dataDate, bankIds);
		delsql =delsql+inClause;
		JdbcSupportDAO.getJdbcTemplate().update(delsql, args);
		inssql=inssql+inClause;
		JdbcSupportDAO.getJdbcTemplate().update(inssql, args);
		if(StringUtil.isNotEmpty(usql)){
			usql=usql+inClause;
			JdbcSupportDAO.getJdbcTemplate().update(usql, args);
		}
	}
	/**
	 * Builds " in (?,...,?)" with one placeholder per bank; three banks give " in (?,?,?)". An
	 * empty list still gets one placeholder, so the SQL stays well-formed.
	 */
	private String inPlaceholders(List<String> bankIds){
		int size = Math.max(bankIds.size(), 1);
		StringBuilder sb = new StringBuilder(" in (");
		for(int i=0;i<size;i++){
			if(i>0){
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.append(')').toString();
	}
	/**
	 * Builds the argument array that matches inPlaceholders: the date, then one entry per bank.
	 * For an empty list, the single placeholder is bound to an empty string.
	 */
	private Object[] inArgs(String dataDate,List<String> bankIds){
		Object[] args = new Object[Math.max(bankIds.size(), 1)+1];
		args[0] = dataDate;
		args[1] = "";
		for(int i=0;i<bankIds.size();i++){
			args[i+1] = bankIds.get(i);
		}
		return args;
	}

	/**
	 * Deletes the given banks' rows for one date from the main table, at most 1000 banks per
	 * statement.
	 */
	private void initClean(String tablename,List<String> bankIds,String dataDate){
		String delSql = "delete from "+tablename+" where "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE+"=? and "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID;
		if(bankIds.size()>1000){
			int i = 0;
			while(bankIds.size()>i+1000){
				initCleanHandle(delSql, dataDate, bankIds.subList(i, i + 1000));
				i += 1000;
			}
			if(bankIds.size()>i){
				initCleanHandle(delSql, dataDate, bankIds.subList(i,bankIds.size()));
			}
		}else{
			initCleanHandle(delSql, dataDate, bankIds);
		}
	}
	private void initCleanHandle(String delSql,String dataDate,List<String> bankIds){
		delSql =delSql+inPlaceholders(bankIds);
		JdbcSupportDAO.getJdbcTemplate().update(delSql, inArgs(dataDate, bankIds));
	}
	/**
	 * Restores one bank's data for a date from the backup table. The main rows are deleted and the
	 * backup rows copied back with select *, so both tables must share the same column layout. The
	 * verify, total-verify and warning statuses are reset to NOTRUN.
	 */
	public void recoverData(String reportId,String dataDate,String bankid){
		Report report = reportService.getReport(reportId, dataDate);

		String tableName = report.getPhysicalTableName();
		//删除数据库中存储的数据,并从备份表恢复
		JdbcSupportDAO.getJdbcTemplate().update(
				"delete from "+tableName+" where "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID+"=? and "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE+"=?",
				new Object[]{bankid,dataDate});
		JdbcSupportDAO.getJdbcTemplate().update(
				"insert into "+tableName+" select * from "+tableName+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_SUF+" where "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID+"=? and "+ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE+"=?",
				new Object[]{bankid,dataDate});
		//重置报表数据库更新状态
		ReportStatus reportStatus = new ReportStatus(report.getSsId(),reportId, bankid, dataDate);
		reportStatus.setVerifyStatus("NOTRUN");
		reportStatus.setTotalVeriftStatus("NOTRUN");
		reportStatus.setWarningStatus("NOTRUN");
		reportStatus.setBankStep(bankid);
		reportStatusMapper.updateByPrimaryKeySelective(reportStatus);
	}


	/**
	 * 报表汇总
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param summaryTypeId 汇总关系ID
	 * @throws Exception
	 */
	public ReportData total(String reportId,String dataDate,String bankId,String summaryTypeId)	throws Exception{
		return total(reportId, dataDate, bankId, summaryTypeId, true);
	}

	/**
	 * 报表汇总
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param summaryTypeId 汇总关系ID
	 * @param isSave 是否保存
	 * @throws Exception
	 */
	public ReportData total(String reportId,String dataDate,String bankId,String summaryTypeId,boolean isSave)	throws Exception{
		Report report = reportService.getReport(reportId,dataDate);
		Map<FormulaKey,Formula> formulaMap = report.getReportDefine().getFormulasByType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_SUM);
		//查询汇总关系表
		List<ParentChildSummary<String,String>> childSums = reportService.getSummayListByType(bankId, summaryTypeId);
		//若公式空 则直接返回内存中的数据
		if(null == formulaMap || 0 == formulaMap.size() || null == childSums
				|| 0 == childSums.size() || testAllIsN(childSums)){
			if(isSave){
				reportService.resetReportStatus(reportId, dataDate, bankId, report.getSsId());
			}
			return (ReportData)reportService.getReportData(reportId, dataDate, bankId);
		}
		CalcContext calcContext = ((CalcContext)MvelContextManager.getContext());
		calcContext.putValue(Constant.CALC_CONTEXT_ATTR.summarys.name(), childSums);
		return calc(report,dataDate,bankId,isSave,formulaMap);
	}

	/**
	 * Returns true when no relation has calcFlag "Y", which includes an empty list. Example: flags
	 * N and U give true; N and Y give false.
	 */
	public boolean testAllIsN(List<ParentChildSummary<String,String>> childSums){
		boolean flag = true;
		for(Iterator<ParentChildSummary<String,String>> it = childSums.iterator();it.hasNext();){
			ParentChildSummary<String,String> sum = it.next();
			if("Y".equals(sum.getCalcFlag())){
				flag = false;
				break;
			}
		}
		return flag;
	}
	/**
	 * Returns true when no relation has calcFlag "U". Example: flags Y and N give true; Y and U
	 * give false.
	 */
	public boolean testAllIsU(List<ParentChildSummary<String,String>> childSums){
		boolean flag = true;
		for(Iterator<ParentChildSummary<String,String>> it = childSums.iterator();it.hasNext();){
			ParentChildSummary<String,String> sum = it.next();
			if("U".equals(sum.getCalcFlag())){
				flag = false;
				break;
			}
		}
		return flag;
	}
	/**
	 * 校验方法
	 * @param operateId 强制校验的操作ID
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @return 错误信息集合
	 */
	public Map<String,CalcResult> verify(String operateId,String reportId,String dataDate,String bankId){
		return verify(operateId,reportService.getReport(reportId, dataDate),dataDate,bankId,true);
	}
	/**
	 * 汇总校验方法
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param summaryTypeId 汇总关系ID
	 * @return 错误信息集合
	 */
	public Map<String,CalcResult> totalVerifyResult(String reportId,String dataDate,String bankId,String summaryTypeId){
		return totalVerifyResult(reportId, dataDate, bankId, summaryTypeId, true);
	}

	/**
	 * 汇总校验方法
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param summaryTypeId 汇总关系ID
	 * @param isSave 是否更新状态
	 * @return 错误信息集合
	 */
	public Map<String,CalcResult> totalVerifyResult(String reportId,String dataDate,String bankId,String summaryTypeId,boolean isSave){
		Map<String, CalcResult> errorMsgMap = new HashMap<String, CalcResult>();
		Report report = reportService.getReport(reportId, dataDate);
		ReportDefine reportDefine = report.getReportDefine();
		CalcContext calcContext = ((CalcContext)MvelContextManager.getContext());
		ReportData reportData = calcContext.getReportData();
		//查询汇总关系表
		List<ParentChildSummary<String,String>> childSums = reportService.getSummayListByType(bankId, summaryTypeId);
		ReportStatusKey reportStauesKey = new ReportStatusKey(report.getSsId(),reportId, bankId, dataDate);
		boolean flag = true;
		if(null != childSums && 0 < childSums.size() && !testAllIsN(childSums) && testAllIsU(childSums)){
			Map<FormulaKey,Formula> formulaMap = reportDefine.getFormulasByType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_SUM);
			if(null != formulaMap){
				for (Formula formula : formulaMap.values()) {
					List<CalcResult> calcResults = new ArrayList<CalcResult>();
					String rowId = formula.getRowId();
					String colId = formula.getColId();
					Cell cell = reportDefine.getCell(rowId, colId);
					if (null == cell) {
						continue;
					}
					if (formula.isTotal() && !cell.isNumeric()) {
						logger.warn("caliberId:" + reportDefine.getCaliber().getCaliberId() + "reportId:" + reportId + " rowId:" + rowId + " colId:"
								+ colId + " 不是数值类型，无法进行总分校验！");
						continue;
					}
					if(!"sum()".equals(formula.getContent())){ //单一公式,非sum公式不进行校验
						continue;
					}
					// Result entry for the parent cell. On failure, it gets a child entry holding
					// the per-bank values.
					CalcResult calcResult = new CalcResult(reportId, bankId, dataDate, reportDefine.getRows().get(rowId), reportDefine.getCols().get(colId));
					BigDecimal resultTotalData = BigDecimal.ZERO; //结果
					for(ParentChildSummary<String,String> child:childSums){//进行求所有子集值之和
						// Only relations flagged "Y" take part; a missing or non-numeric child
						// value counts as 0.
						if("Y".equals(child.getCalcFlag())){//追加校验结果
							CellValue cellValue = reportService.getReportDataByContext(reportId, dataDate, child.getChild()).get(rowId, colId);
							if(null==cellValue){
								// Child detail entries are collected only when the context records
								// details.
								if(calcContext.isRecord()){
									setChildVerifyResult(reportId, dataDate, child.getChild(), rowId, colId, "0", calcResults);
								}
								continue;
							}
							Object obj = cellValue.getCalcValue();
							if(null!=obj && obj instanceof BigDecimal){
								BigDecimal valueTotals = (BigDecimal)obj;
								if("-".equals(child.getOperatorFlag())){
									resultTotalData = resultTotalData.subtract(valueTotals);
								}else{
									resultTotalData  = resultTotalData.add(valueTotals);
								}
								if(calcContext.isRecord()){
									setChildVerifyResult(reportId, dataDate, child.getChild(), rowId, colId, obj, calcResults);
								}
							}else{
								if(calcContext.isRecord()){
									setChildVerifyResult(reportId, dataDate, child.getChild(), rowId, colId, "0", calcResults);
								}
							}

						}
					}
					CellValue parentData = null;
					// The parent value is read from the context data, which must hold this bank's
					// report. A missing cell counts as 0.
					parentData = (CellValue)reportData.get(rowId, colId);
					BigDecimal parentTotalData = null;
					if(null == parentData){
						parentTotalData = BigDecimal.ZERO;
					}else{
						parentTotalData = (BigDecimal)parentData.getCalcValue();
					}
					// The parent's own value is added after the children, whether or not recording
					// is on.
					setChildVerifyResult(reportId, dataDate, bankId, rowId, colId, parentTotalData, calcResults);
					// The cell fails when |parent - children| exceeds the report tolerance, which
					// is converted through double.
					if(parentTotalData.subtract(resultTotalData).abs().compareTo(new BigDecimal(report.getTolerance().doubleValue())) > 0){
						flag = false;
						if(calcContext.isRecord()){
							CalcResult c = new CalcResult();
							c.setFormula(formula);
							c.addChilds(calcResults);
							calcResult.addChild(c);

							if(cell.isNumeric()){
								c.putView("总", autoUnit(cell, parentTotalData, report.getSsId()));
								c.putView("分", autoUnit(cell, resultTotalData, report.getSsId()));
								c.putView("容差", report.getTolerance().toString());
								c.putView("差值", autoUnit(cell, parentTotalData.subtract(resultTotalData), report.getSsId()));
								// compareTo returns -1 when the parent is smaller. The relation
								// text is HTML-escaped for display.
								c.putView("关系", -1 == parentTotalData.compareTo(resultTotalData) ? "总 &lt; 分" : "总 &gt; 分");
								//---------------上期比当期 处理开始
								setSqCz(reportId, dataDate, bankId, cell, calcResult);
								//---------------上期比当期 处理结束
							}
						}
						calcResult.setCls(CalcResult.CLS.red.toString());
						// Failed cells are keyed rowId#colId.
						errorMsgMap.put(cell.getRowId() + "#" + cell.getColId(), calcResult);
					}
				}
			}
		}
		// The status row is updated only if it exists; flag is true unless some cell failed.
		if(isSave){//更新状态
			ReportStatus reportStatus = (ReportStatus) reportStatusMapper.selectByPrimaryKey(reportStauesKey);
			if(reportStatus!=null){
				reportStatus.setTotalVeriftStatus(this.getStatus(flag));
				reportStatusMapper.updateByPrimaryKey(reportStatus);
			}
		}
		return errorMsgMap;
	}
	/**
	 * 报表校验
	 * @param operateId 强制校验的操作ID
	 * @param report 报表定义类
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param isSave 是否更新状态
	 * @return 错误信息集合
	 */
	public Map<String,CalcResult> verify(String operateId,Report report,String dataDate,String bankId,boolean isSave){
		Map<String,CalcResult> errorMsgMap = new HashMap<String,CalcResult>();

		String reportId = report.getReportId();
		ReportDefine reportDefine = report.getReportDefine();
		Map<String, Row> rows = reportDefine.getRows();
		Map<String, Col> cols = reportDefine.getCols();
		Map<CellKey,Cell> cells = reportDefine.getCells();
		ReportStatusKey reportStatuesKey = new ReportStatusKey(report.getSsId(),reportId, bankId, dataDate);
		boolean flag = true;
		Map<String,Inst> insts = Login.getCachedBank(instMapper);
		if(!insts.containsKey(bankId)){
			logger.error("校验出错：机构【"+bankId+"】不存在！");
			return errorMsgMap;
		}
		CalcContext calcContext = ((CalcContext)MvelContextManager.getContext());
		ReportData reportData = calcContext.getReportData();
		Inst bankInst = insts.get(bankId);
		// These are the bounds of the bank's institution type; formulas whose group falls outside
		// them are skipped for this bank.
		int gmLow = bankInst.getLpTypeMin();
		int gmUpper = bankInst.getLpTypeMax();
		String ss_id = report.getSsId();
		boolean logFlag = "Y".equals(JesConfig.getConfigValue(report.getSsId()+"."+ss_id+"_BATCH_OPER_LOG", "N"));
		//循环单元格，包括可变行处理
		for (Cell cell : cells.values()) {
			//获取公式
			List<Formula> formulaArray = cell.getFormulaByType(operateId);
			if(CollectionUtils.isEmpty(formulaArray))continue;

			calcContext.setCell(cell);
			Row row = rows.get(cell.getRowId());
			Col col = cols.get(cell.getColId());
			//判断可变行范围
			ReportData.Expend rowExpend = getRowExpend(reportData,cell);
			// getRowExpend may set the range on first use.
			for(int rowNum=rowExpend.getStart();rowNum<=rowExpend.getEnd();rowNum++){

				// One result per cell and row, collecting the formulas that fail on that row.
				CalcResult cp = new CalcResult(reportId, bankId, dataDate, row, col, rowNum);
				cp.setOperId(operateId);
				boolean isSuccess = true;
				for (Formula formula : formulaArray) {
					// groupId must parse as an integer; a non-numeric group raises
					// NumberFormatException out of verify. Groups below 41 apply to every bank,
					// and higher groups only within the bank's min..max. Example: a bank with
					// bounds 50..60 runs groups 10 and 55 but not 70.
					int instType = Integer.parseInt(formula.getGroupId());//公式允许使用的机构类型
					if(instType < 41 ||(gmLow<=instType && instType<=gmUpper)){
						// 通过校验进行计算 true 和 false 做一次规范，异常公式，校验不通过
						List<CalcResult> verifyList = new ArrayList<CalcResult>();
						// A new list per formula is put in the context under calcResult, so
						// details gathered during this evaluation stay with this formula.
						calcContext.putValue(Constant.CALC_CONTEXT_ATTR.calcResult.name(), verifyList);
						calcContext.setRowNum(rowNum);
						boolean calcFlag = true;
						Object calcResult = null;
						// An exception is only logged; calcResult stays null and the formula
						// counts as failed.
						try {
							if(logFlag){
								logger.info("start --- reportId["+report.getReportId()
										+"] bankId["+bankId
										+"] dataDate["+dataDate
										+"] rowId["+formula.getRowId()
										+"] colId["+formula.getColId()
										+"] formulaType["+formula.getCalcType()
										+"] formula["+formula.getContent()+"]");
							}
							calcResult = Engine.calc(formula); //核心解析运行公式
							if(logFlag){
								logger.info("end --- reportId["+report.getReportId()
										+"] bankId["+bankId
										+"] dataDate["+dataDate
										+"] rowId["+formula.getRowId()
										+"] colId["+formula.getColId()
										+"] formulaType["+formula.getCalcType()
										+"] formula["+formula.getContent()
										+"] result["+calcResult+"]");
							}
						} catch (Exception e) {
							logger.error("\n公式解析失败：reportId["+reportId+"] rowId["+cell.getRowId()+"] colId["+cell.getColId()+"]\nformula["+formula.getContent()+"]",e);
						}
						if (null == calcResult) {
							calcFlag = false;
						} else if(calcResult instanceof Boolean){
							calcFlag = (Boolean) calcResult;
						}else if(calcResult instanceof Number){//数值结果与单元格值比较
							CellValue cv = calcContext.getReportData().get(rowNum, cell.getColNum());


							if(cell.isNumeric()){
								// bb holds the stored value, or 0 when the cell is missing.
								BigDecimal bb = BigDecimal.ZERO;
								CellValue newCv = new CellValue(cell);
								newCv.setValueFromDb(StringUtil.convertToStr(calcResult));

								if(null==cv){
									cv = new CellValue(cell);
									cv.setValueFromDb(bb.toPlainString());
								}else{
									bb = (BigDecimal)cv.getCalcValue();
								}
								// Function.nrc() gives the allowed difference. At zero, the
								// comparison uses compareTo, so 100 and 100.00 match. Example:
								// stored 100.00, computed 100.004 and tolerance 0.01 give a
								// difference of 0.004, which passes.
								BigDecimal rc =  Function.nrc();
								if(BigDecimal.ZERO.compareTo(rc)==0){
									calcFlag = ((BigDecimal)cv.getCalcValue()).compareTo ((BigDecimal)newCv.getCalcValue()) ==0;
								}else{
									calcFlag = ((BigDecimal)cv.getCalcValue()).subtract ((BigDecimal)newCv.getCalcValue()).abs().compareTo(rc) <=0;
								}
								// xcz is the absolute difference after rounding both values
								// HALF_UP to the cell's precision. It and rc are read back when a
								// failure is recorded below.
								if(calcContext.isRecord()){
									//记录容差和差值
									calcContext.putValue("xcz", bb.setScale(cell.getPrecisionNum(), RoundingMode.HALF_UP).subtract(((BigDecimal) newCv.getCalcValue()).setScale(cell.getPrecisionNum(), RoundingMode.HALF_UP)).abs());
									calcContext.putValue("rc", rc.toPlainString());
									setChildVerifyResult(reportId, dataDate, bankId, formula.getRowId(), formula.getColId(), bb, verifyList,rowNum);
								}
							}else{
								// Non-numeric cells compare the result's string form with the raw
								// stored value, which is empty when the cell is missing.
								String dbCv = "";
								if(null!=cv){
									dbCv = cv.getRawValue();
								}
								calcFlag = StringUtil.convertToStr(calcResult).equals(dbCv);
							}
						}else if(calcResult instanceof String){
							CellValue cv = calcContext.getReportData().get(rowNum, cell.getColNum());
							String dbCv = "";
							if(null!=cv){
								dbCv = cv.getRawValue();
							}
							calcFlag = ((String)calcResult).equals(dbCv);
						}else{
							calcFlag = false;
						}
						// Without recording, only isSuccess changes. With recording, a child entry
						// holding the formula and its details is added to cp.
						if(!calcFlag){
							isSuccess = false;
							if(calcContext.isRecord()){
								CalcResult c = new CalcResult();
								c.setFormula(formula);
								c.addChilds(verifyList);
								c.setOperId(operateId);
								cp.addChild(c);

								if(cell.isNumeric()){
									c.putView("容差", calcContext.get("rc")+"");
									c.putView("差值", autoUnit(cell, (BigDecimal)calcContext.get("xcz"), report.getSsId()));
									//---------------上期比当期 处理开始
									setSqCz(reportId, dataDate, bankId, cell, cp);
									//---------------上期比当期 处理结束
								}
							}
						}
					}
				}
				if(!isSuccess){
					// Warning operations mark the row yellow; all others mark it red.
					if(operateId.endsWith(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_WARNING)){
						cp.setCls(CalcResult.CLS.yellow.toString());
					}else{
						cp.setCls(CalcResult.CLS.red.toString());
					}
					String errorMsgKey = null;
					// Variable-length reports need the row number in the key, since one cell id
					// covers many rows.
					if(report.isRowLength()){
						errorMsgKey = cell.getRowId()+"#"+rowNum+"#"+cell.getColId();
					}else{
						errorMsgKey = cell.getRowId()+"#"+cell.getColId();
					}
					flag = false;
					errorMsgMap.put(errorMsgKey, cp);
				}
			}
		}
		if(isSave){//更新状态
			// A missing status row is logged and the failures are returned without saving.
			ReportStatus reportStatus = reportStatusMapper.selectByPrimaryKey(reportStatuesKey);
			if(reportStatus==null){
				logger.error("报表状态信息缺失:"+StringUtil.jsonFromObject(reportStatuesKey),new JesDebugException(""));
				return errorMsgMap;
			}
			String status = this.getStatus(flag);
			if(operateId.endsWith(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_WARNING)){
				reportStatus.setWarningStatus(status);
			}else{
				reportStatus.setVerifyStatus(status);
			}
			reportStatusMapper.updateByPrimaryKey(reportStatus);
		}
		return errorMsgMap;
	}
	
	/**
	 * Adds the previous period's value, and its absolute difference from the current value, to a
	 * failure entry. Both values come from the context for this bank, at dataDate and at the
	 * previous period of the report's frequency; a missing cell counts as 0. With
	 * _VERIFY_INFO_AUTO_UNIT on (default "Y") the displayed value is parsed; otherwise the raw
	 * value is. Example: current 150 and previous 100 give 50.
	 */
	private void setSqCz(String reportId,String dataDate,String bankId,Cell cell,CalcResult result){
		
		if(!cell.isNumeric()){
			return;
		}
		ReportData currentRd = (ReportData)reportService.getReportDataByContext(reportId, dataDate, bankId);
		Frequence frequence = Frequence.getInstance(dataDate,FrequenceType.getTypeByString(currentRd.getReport().getReportFreqence()));
		ReportData previousRd = (ReportData)reportService.getReportDataByContext(reportId, frequence.prev().getDataDate(), bankId);
		
		CellValue currentCv = currentRd.get(cell.getRowId(), cell.getColId());
		CellValue previousCv = null;
		if(null!=previousRd){
			previousCv = previousRd.get(cell.getRowId(), cell.getColId());
		}
		
		
		BigDecimal bb = null;
		BigDecimal pa = null;
		
		String ss_id = currentRd.getReport().getSsId();
		boolean autoUnit = StringUtil.isY(JesConfig.getConfigValue(ss_id+"."+ss_id+"_VERIFY_INFO_AUTO_UNIT", "Y"));
		
		if(null==currentCv){
			bb = BigDecimal.ZERO;
		}else if(autoUnit){
			bb = new BigDecimal(currentCv.getViewValue());
		}else{
			bb = new BigDecimal(currentCv.getRawValue());
		}
		
		if(null==previousCv){
			pa = BigDecimal.ZERO;
			result.putView("上期值", "0");
		}else if(autoUnit){
			pa = new BigDecimal(previousCv.getViewValue());
			result.putView("上期值", previousCv.getViewValue());
		}else{
			pa = new BigDecimal(previousCv.getRawValue());
			result.putView("上期值", previousCv.getRawValue());
		}
		
		result.putView("比上期差值", bb.subtract(pa).abs().toPlainString());
	}
	/**
	 * 按配置将数值自动换算为亿/万单位的显示值
	 * @param cell
	 * @param curValue
	 * @param ss_id
	 * @return
	 */
	private String autoUnit(Cell cell,BigDecimal curValue,String ss_id){
		boolean autoUnit = StringUtil.isY(JesConfig.getConfigValue(ss_id+"."+ss_id+"_VERIFY_INFO_AUTO_UNIT", "Y"));
		String filedValue = "";
		if(autoUnit){
			if(curValue.doubleValue() >= 1e8){
				filedValue = curValue.divide(new BigDecimal(100000000),cell.getPrecisionNum(), RoundingMode.HALF_UP).toPlainString()+"亿";
			}else if(curValue.doubleValue() >= 1e4){
				filedValue = curValue.divide(new BigDecimal(10000),cell.getPrecisionNum(), RoundingMode.HALF_UP).toPlainString()+"万";
			}else{
				filedValue = curValue.setScale( 2, RoundingMode.HALF_UP ).toPlainString();
			}
		}else{
			filedValue = curValue.setScale( 2, RoundingMode.HALF_UP ).toPlainString();
		}
		return filedValue;
	}
	/**
	 * 设置子项校验结果
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param rowId 行ID
	 * @param colId 列id
	 * @param o 期望结果集
	 * @param calcResults 检验信息列表
	 */
	private void setChildVerifyResult(String reportId, String dataDate, String bankId, String rowId, 
			String colId, Object o, List<CalcResult> calcResults){
		// Uses row number 0.
		setChildVerifyResult(reportId, dataDate, bankId, rowId, colId, o, calcResults,0);
	}
	/**
	 * 设置子项校验结果
	 * @param reportId 报表ID
	 * @param dataDate 数据日期
	 * @param bankId 机构号
	 * @param rowId 行ID
	 * @param colId 列ID
	 * @param o 期望结果集
	 * @param calcResults 检验信息列表
	 * @param rowNum 行号
	 */
	private void setChildVerifyResult(String reportId, String dataDate, String bankId, String rowId, 
			String colId, Object o, List<CalcResult> calcResults,int rowNum){
		// Builds one detail entry for a bank's value of a cell and appends it to calcResults. o
		// must not be null, because its toString is parsed into a CellValue. The display uses the
		// unit form when _VERIFY_INFO_AUTO_UNIT is on. A formula v("rowId","colId") is attached so
		// the entry shows which cell the value came from.
		Report report = reportService.getReport(reportId, dataDate);
		if(report==null){
			logger.error("报表:"+reportId+"在日期("+dataDate+")内的口径未定义!",new JesDebugException(""));
		}
		ReportDefine reportDefine = report.getReportDefine();
		Row row = reportDefine.getRows().get(rowId);
		Col col = reportDefine.getCols().get(colId);
		Cell cell = reportDefine.getCell(rowId, colId);
		CellValue cp = new CellValue(cell);
		cp.setValueFromDb(o.toString());
		CalcResult c = new CalcResult(reportId, bankId, dataDate, row, col, rowNum);
		String ss_id = report.getSsId();
		boolean autoUnit = StringUtil.isY(JesConfig.getConfigValue(ss_id+"."+ss_id+"_VERIFY_INFO_AUTO_UNIT", "Y"));
		if(autoUnit){
			c.setValue(cp.getHaveUnitValue());
		}else{
			c.setValue(cp.getRawValue());
		}
		Formula f = new Formula();
		f.setContent(new StringBuilder("v(\"").append(rowId)
	            .append("\",\"").append(colId).append("\")").toString());
		c.setFormula(f);
		calcResults.add(c);
	}
	/**
	 * 设置状态
	 * @param flag 校验是否通过
	 */
	private String getStatus(boolean flag){
		String status;
		if(flag){
			status = "PASS";
		}else{
			status = "NOTPASS";
		}
		return status;
	}

	/**
	 * 业务处理,根据类型调用相应方法
	 * @param batchTask 批任务对象
	 */
	public List<String> operate(BatchTask batchTask) throws Exception{
		String reportId = batchTask.getReportId();
		String dataDate = batchTask.getDataDate();
		String bankId = batchTask.getBankId();
		CalcContext calcContext = Engine.getContextInstance(batchTask.getTaskContext(), reportId, dataDate, bankId);
		calcContext.setBatch(true);
		Operate operate = batchTask.getOperate();
		String operateId = operate.getOperId();
		String operateType = operate.getOperType();
		//按照不同的操作类型调用不同的方法
		if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT.equals(operateType)){
			// Initialization covers all banks of the task at once, not only getBankId.
			init(operateId, batchTask.getTaskTemplate().getTaskTemplateId(), reportId, dataDate, batchTask.getBanks());
		}else if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_VERIFY.equals(operateType)){
			Report report = reportService.getReport(reportId, dataDate);
			verify(operateId, reportId, dataDate, bankId);
			//需要进行汇总校验
			if("Y".equals(report.getNeedTotalVerify())){
				totalVerifyResult(reportId,dataDate,bankId,batchTask.getTaskTemplate().getSummaryTypeId());
			}
		}else if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_WARNING.equals(operateType)){
			verify(operateId, reportId, dataDate, bankId);
		} else if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC.equals(operateType)){
			ReportData oldReportData = null;
			// Calc and sum snapshot the data first, except in init tasks. The history then records
			// each cell the operation changed, from the snapshot's value to the saved one.
			if(!batchTask.isInit()){
				oldReportData = ((ReportData)calcContext.getReportData()).clone();
			}
			ReportData newReportData = calc(operateId, reportId, dataDate, bankId);
			// History is written only for reports without variable-length rows, as the cells that
			// differ between the snapshot and the new data.
			if(null != oldReportData && !batchTask.isInit() && !oldReportData.getReport().isRowLength())
				reportService.saveDataHistory(batchTask.getSsId(), reportId, dataDate, bankId, oldReportData.getModifiedDatas(newReportData), "calc", oldReportData);
		}else if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_SUM.equals(operateType)){
			ReportData oldReportData = null;
			if(!batchTask.isInit()){
				oldReportData = ((ReportData)calcContext.getReportData()).clone();
			}
			// Sums use the template's summary type, with saving turned on.
			ReportData newReportData = total(reportId,dataDate, bankId, batchTask.getTaskTemplate().getSummaryTypeId());
			if(null != oldReportData && !batchTask.isInit() && !oldReportData.getReport().isRowLength())
				reportService.saveDataHistory(batchTask.getSsId(), reportId, dataDate, bankId, oldReportData.getModifiedDatas(newReportData), "total", oldReportData);
		}
		return (List<String>)calcContext.get(Constant.CALC_CONTEXT_ATTR.errorMsg.name());
	}

	/**
	 * 读取全部机构汇总关系单层树
	 * @return 全部机构汇总关系单层树
	 */
	public List<ParentChildSummary<String,String>> getChildSummary(String summaryTypeId){
		List<ParentChildSummary<String,String>> childSummary = new ArrayList<ParentChildSummary<String,String>>();
		if(StringUtil.isBlank(summaryTypeId)){//summaryTypeId为空时使用机构上下级关系
			Map<String,Inst> insts = Login.getCachedBank(instMapper);
			for(String adjustBankId:insts.keySet()){
				ParentChildSummary<String,String> m_f = new ParentChildSummary<String,String>();
				m_f.setChild(adjustBankId);
				m_f.setParent(insts.get(adjustBankId).getParentInstId());
				childSummary.add(m_f);
			}
		}else{
			childSummary = Login.getCachedSummaryList(summaryRelaMapper,summaryTypeId);
		}
		return childSummary;
	}
	
	/**
	 * Runs a batch of operations over reports and banks and records progress in a BatchInfo row.
	 * If the first operation is an init, it runs first with one task per report. Every other
	 * operation then runs report by report. Sums are submitted level by level in the order from
	 * getBankGroupByLevel, deepest first; other operations submit one task per bank. Before each
	 * report or operation, the stored batch is read again, and a stop request ends the run early.
	 */
	public BatchInfo batchOperation(String ssId,String taskTemplateId,String[] reportIds,String[] bankIds,String dataDate,String[] operateType,String startMode,boolean initFlag){
		//获取操作类型列表
		List<Operate> operateList = getOperateList();
		// Operations are looked up only among the visible (V4 = 'Y') types.
		Map<String,Operate> operateMap = new HashMap<String,Operate>();
		for(Operate operate:operateList){
			operateMap.put(operate.getOperId(),operate);
		}
		TaskTemplateKey key = new TaskTemplateKey();
		key.setSsId(ssId);
		key.setTaskTemplateId(taskTemplateId);
		TaskTemplate template = taskTemplateMapper.selectByPrimaryKey(key);
		boolean isOperateTypeAllVerify = false;
		// Ends true only when every requested operation has the verify type; the first other type
		// sets it false and stops the loop. An empty array leaves it false.
		for(String operId:operateType){
			if(!ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_VERIFY.equals(getAllOperateMap().get(operId).getOperType())){
				isOperateTypeAllVerify = false;
				break;
			}
			isOperateTypeAllVerify = true;
		}
		// 获取报表和机构
		Map<String,List<String>> reportBankList = getBanksBasedOnReportId(ssId,taskTemplateId,dataDate,reportIds,bankIds, isOperateTypeAllVerify);
		// reportBankList leaves out pairs whose status shows no input, unless every operation is a
		// verify. writeBatchInfo counts the expected tasks from it.
		BatchInfo batchInfo = writeBatchInfo(ssId,template,reportIds,bankIds,dataDate,operateType,operateMap,reportBankList,startMode);
		// Missing report definitions are recorded as a batch error but do not stop the run.
		String errMsg = getInvalidReportsMsg(ssId,reportIds,dataDate);
		if(!StringUtil.isBlank(errMsg)){
			writeBatchErr(batchInfo.getBatchId(),null,null,dataDate,null,errMsg);
		}
		// With nothing to run, the recorded batch is returned without executing any task.
		if (CollectionUtils.isEmpty(reportBankList)) {
			return batchInfo;
		}
		// One TaskContext is shared by all tasks of this batch.
		TaskContext context = new TaskContext();
		//批处理容器
		BatchContainerExecutor executor = new BatchContainerExecutor();
		// Only the first operation is checked for the init type.
		Operate operate = operateMap.get(operateType[0]);
		String firstOperateType = operate.getOperType();
		//判断第一个类型是init
		if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT.equals(firstOperateType)){
			// One init task per report carries all of that report's banks; these tasks go to the
			// executor in a single call.
			List<Callable<List<String>>> cs = new ArrayList<Callable<List<String>>>(reportIds.length);
			for(Map.Entry<String,List<String>> entry:reportBankList.entrySet()){
				BatchInfo newBatchInfo = getBatchInfo(batchInfo.getBatchId());
				if(newBatchInfo.isStop()){
					return batchInfo;
				}
				List<String> initBanks = entry.getValue();
				if (CollectionUtils.isEmpty(initBanks)) {
					continue;
				}
				BatchTask batchTask = new BatchTask(context, ssId, batchInfo.getBatchId(), template, entry.getKey(), initBanks.toArray(new String[initBanks.size()]), dataDate, operate, startMode, initFlag);
				Callable<List<String>> t = (Callable)new BatchCallable(this,batchTask);
				cs.add(t);
			}
			if (!CollectionUtils.isEmpty(cs)) {
				executor.execute((List)cs);
			}
			//重新整理operationType；
			String[] newOperationType = new String[operateType.length-1];
			// The init operation is removed from the array so the loop below does not run it
			// again.
			System.arraycopy(operateType, 1, newOperationType, 0, operateType.length-1);
			operateType = newOperationType;
		}
		// 此处特殊处理，所有汇总都需要重新执行
		for (Map.Entry<String,List<String>> entry : reportBankList.entrySet()) {
			List<String> bankIdsTemp = entry.getValue();
			if (CollectionUtils.isEmpty(bankIdsTemp)) {
				continue;
			}
			String reportId = entry.getKey();
			for(String operateId:operateType){
				// 检查批任务是否已停止
				BatchInfo newBatchInfo = getBatchInfo(batchInfo.getBatchId());
				if(newBatchInfo.isStop()){
					return batchInfo;
				}
				Operate opObj = operateMap.get(operateId);
				String curOperateType = opObj.getOperType();
				// getLevelBankList was filled by writeBatchInfo when a sum operation was present.
				// Each level becomes its own executor call, limited to this report's banks.
				if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_SUM.equals(curOperateType)){
					//处理层级以及顺序
					Set<String> bankIdSet = new HashSet<String>();
					for (String string : bankIdsTemp) {
						bankIdSet.add(string);
					}
					List<List<ParentChildSummary<String,String>>> sumGroup = batchInfo.getLevelBankList();
					if(!CollectionUtils.isEmpty(sumGroup)){
						for (List<ParentChildSummary<String,String>> list : sumGroup) {
							List<Callable<List<String>>> cs = new ArrayList<Callable<List<String>>>();
							for (ParentChildSummary<String,String> parentChildSummary : list) {
								String str = parentChildSummary.getChild();
								if (bankIdSet.contains(str)) {
									BatchTask batchTask = new BatchTask(context, ssId, batchInfo.getBatchId(), template, reportId, str, dataDate, opObj, startMode, initFlag);
									Callable<List<String>> t = (Callable)new BatchCallable(this,batchTask);
									cs.add(t);
								}
							}
							if (!CollectionUtils.isEmpty(cs)) {
								executor.execute((List)cs);
							}
						}
					}
				} else {
					if (!CollectionUtils.isEmpty(bankIdsTemp)) {
						List<Callable<List<String>>> cs = new ArrayList<Callable<List<String>>>(bankIdsTemp.size());
						for (String bankIdStr : bankIdsTemp) {
							// Non-sum tasks take the start mode stored on the batch record; the
							// other task kinds use the startMode argument.
							BatchTask batchTask = new BatchTask(context, ssId, batchInfo.getBatchId(), template, reportId, bankIdStr, dataDate, opObj, batchInfo.getStartMode(), initFlag);
							Callable<List<String>> t = (Callable)new BatchCallable(this,batchTask);
							cs.add(t);
						}
						if (!CollectionUtils.isEmpty(cs)) {
							executor.execute((List)cs);
						}
					}
				}
			}
		}
		// For initializing runs, each requested report whose INIT_VALUE_MODE is "batch-last" has
		// its current rows copied to the backup table for all requested banks. A failed copy is
		// written as a batch error with the exception's class, message and stack trace, and the
		// run continues.
		if(initFlag){
			//删除历史记录数据
			List<String> sss = new ArrayList<String>(bankIds.length);
			for(String str : bankIds){
				sss.add(str);
			}
			for(String reportId : reportIds){
				Report report = reportService.getReport(reportId, dataDate);
				//复制历史数据
				if(null != report){
					String init_value_mode = JesConfig.getConfigValue(report.getSsId()+".INIT_VALUE_MODE", "batch-last");
					if("batch-last".equals(init_value_mode)){
						try{
							copyInitData(report,sss,dataDate);
						}catch(Exception e){
							logger.error("记录报表"+reportId+"初始化数据失败：",e);
							StringBuilder sb = new StringBuilder("错误信息：");
							sb.append(e.getClass().getName()).append('\n');
							if(null!=e.getMessage()){
								sb.append(e.getMessage()).append('\n');
							}
							StackTraceElement[] stes = e.getStackTrace();
							for(StackTraceElement ste:stes){
								sb.append(ste.toString()).append('\n');
							}
							writeBatchErr(batchInfo.getBatchId(),reportId, "", dataDate,"初始化",sb.toString());
						}
					}
				}
				// History is deleted for every requested report and bank, including reports whose
				// definition was not found.
				for(String bankId:sss){
					reportService.deleteDataHistory(ssId, reportId, dataDate, bankId);
				}
			}
		}
		// Marks the batch with run flag "1" and an end time.
		updateFlag(batchInfo.getBatchId(),"1");
		return batchInfo;
	}

	/**
	 * 获取所有待操作的报表和机构的映射关系
	 * @param ss_id
	 * @param taskTemplateId
	 * @param dataDate
	 * @param reportIds
	 * @param bankIds
	 * @param isOperateTypeAllVerify
	 * @return
	 */
	private Map<String,List<String>> getBanksBasedOnReportId(String ss_id,String taskTemplateId,String dataDate,String[] reportIds,String[] bankIds, boolean isOperateTypeAllVerify){
		// 1.读取状态表 ，获取那些报表未录入及其对应的机构
		List<ReportStatus> status = isOperateTypeAllVerify || reportIds.length == 0 || bankIds.length == 0 ? new LinkedList<ReportStatus>() : reportStatusMapper.getReportStatusNoInput(ss_id,bankIds, reportIds, dataDate, taskTemplateId);
		// Maps each report id to the banks it will run for, in reportIds order. Pairs returned by
		// getReportStatusNoInput are removed, matched through safeJoin of report id and bank id.
		// That query is skipped when every operation is a verify or either array is empty. Reports
		// left with no bank are omitted.
		Set<String> disInputReports = new HashSet<String>();
		for (ReportStatus reportStatus : status) {
			disInputReports.add(StringUtil.safeJoin(reportStatus.getReportId(),reportStatus.getBankId()));
		}
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		for (String reportTemp : reportIds) {
			List<String> reportBankTemp = new ArrayList<String>(bankIds.length);
			for (int i = 0; i<bankIds.length; i++) {
				String bankTemp = bankIds[i];
				if (disInputReports.contains(StringUtil.safeJoin(reportTemp,bankTemp))) {
					continue;
				}
				reportBankTemp.add(bankTemp);
			}
			if(0<reportBankTemp.size()){
				result.put(reportTemp, reportBankTemp);
			}
		}
		return result;
	}

	/**
	 * 批量调度运行
	 * @param taskTemplateId 批处理任务模板ID
	 * @param reportIds 报表id数组
	 * @param bankIds 机构id数组
	 * @param dataDate 数据日期
	 * @param operateType  操作类型(操作ID)
	 * @param initFlag 是否初始化
	 */
	public void batchOperation(String ss_id,String taskTemplateId,String[] reportIds,String[] bankIds,String dataDate,String[] operateType,boolean initFlag){
		this.batchOperation(ss_id,taskTemplateId, reportIds, bankIds, dataDate, operateType, Constant.BATCH_START_MODE.manual.name(),initFlag);
	}

	/**
	 * 调用自动批处理任务;使用模板任务运行
	 * @param taskTemplateId 模板任务ID
	 * @param dataDate 数据日期
	 * @param operateTypes 操作类型列表
	 * @param startMode 启动批方式
	 */
	public BatchInfo batchOperation(String ss_id,String taskTemplateId,String dataDate,String[] operateTypes,String startMode){
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("ssId",ss_id);
		param.put("taskTemplateId", taskTemplateId);
		param.put("dataDate", dataDate);
		//获取有效机构及有效报表
		List<String> validBankIds = taskInstanceBanksMapper.queryBankIdsByTaskInstance((Map)param);
		List<String> validReportIds = taskInstanceReportsMapper.getInstanceReports((Map)param);
		String[] bankIds = (String[])validBankIds.toArray(new String[]{});
		String[] reportIds = (String[])validReportIds.toArray(new String[]{});
		return batchOperation(ss_id,taskTemplateId, reportIds, bankIds, dataDate, operateTypes, startMode,true);
	}
	/**
	 * 获取无效的报表信息
	 * @param reportIds
	 * @param dataDate
	 * @return
	 */
	public String getInvalidReportsMsg(String ss_id,String[] reportIds,String dataDate){
		StringBuilder sb = new StringBuilder();
		for(String reportId:reportIds){
			Report report = reportService.getReport(reportId, dataDate);
			if(null == report || null == report.getReportId()){
				sb.append(",").append(reportId);
			}
		}
		if(0 < sb.length()){
			sb.deleteCharAt(0);
			sb.append(" 报表口径不存在！");
			return sb.toString();
		}
		return null;
	}

	/**
	 * 根据机构任务集合返回嵌套集合，其中list中的每层为同一层次的数据集合，层次优先级呈降序排列
	 * @param summaryTypeId 汇总关系树Id
	 * @param bankIds 机构号列表
	 * @return 机构按组分类列表
	 */
	private List<List<ParentChildSummary<String,String>>> getBankGroupByLevel(String summaryTypeId,String[] bankIds){
		Set<String> banksSet = new HashSet<String>();
		for(String bankId:bankIds){
			banksSet.add(bankId);
		}
		List<List<ParentChildSummary<String,String>>> result = new ArrayList<List<ParentChildSummary<String,String>>>();
		List<ParentChildSummary<String,String>> childSumm = getChildSummary(summaryTypeId);
		Map<String,List<ParentChildSummary<String,String>>> pcs = new HashMap<String,List<ParentChildSummary<String,String>>>();//映射关系
		List<ParentChildSummary<String,String>> roots = new ArrayList<ParentChildSummary<String,String>>(); //根节点
		for(ParentChildSummary<String,String> parentChildSummary : childSumm){
			List<ParentChildSummary<String,String>> children = null;
			if(StringUtil.isBlank(parentChildSummary.getParent()) || "ROOT".equals(parentChildSummary.getParent())){
				children = roots;
			}else{
				if(pcs.containsKey(parentChildSummary.getParent())){
					children = pcs.get(parentChildSummary.getParent());
				}else{
					children = new ArrayList<ParentChildSummary<String,String>>();
					pcs.put(parentChildSummary.getParent(), children);
				}
			}
			children.add(parentChildSummary);
		}
		//逐层遍历
		List<ParentChildSummary<String,String>> printRoots = new ArrayList<ParentChildSummary<String,String>>();
		//排除没有子集的根节点
		for(ParentChildSummary<String,String> rootobj:roots){
			if(banksSet.contains(rootobj.getChild()) && pcs.containsKey(rootobj.getChild()))
				printRoots.add(rootobj);
		}
		while(!roots.isEmpty()){
			List<ParentChildSummary<String,String>> curLevelPrint = new ArrayList<ParentChildSummary<String,String>>();
			List<ParentChildSummary<String,String>> newRoots = new ArrayList<ParentChildSummary<String,String>>();
			for(ParentChildSummary<String,String> parentChildSummary : roots){
				List<ParentChildSummary<String,String>> curObjChildren = pcs.get(parentChildSummary.getChild());
				if(null != curObjChildren){
					for(ParentChildSummary<String,String> childSummary:curObjChildren){
						if(banksSet.contains(childSummary.getChild()) && pcs.containsKey(childSummary.getChild()))
							curLevelPrint.add(childSummary);
					}
					newRoots.addAll(curObjChildren);
				}
			}
			roots.clear();
			roots.addAll(newRoots);
			if(!curLevelPrint.isEmpty())
				result.add(0,curLevelPrint);
		}
		if(!printRoots.isEmpty())
			result.add(printRoots);

		return result;
	}

	public void updateFinishOperate(String batchId){
		updateFinishOperate(batchId,null);
	}

	/**
	 * A null count leaves finishOperates unset on the object passed to the mapper.
	 */
	public void updateFinishOperate(String batchId,Long cnts){
		BatchInfo batchInfo = new BatchInfo();
		batchInfo.setBatchId(batchId);
		if(null != cnts)
			batchInfo.setFinishOperates(cnts);
		batchInfoMapper.updateFinishOperate(batchInfo);
	}


	/**
	 * 更新批处理运行状态
	 * @param batchId 批处理任务Id
	 * @param runFlag 批任务状态
	 */
	public void updateFlag(String batchId,String runFlag){
		BatchInfo batchInfo = new BatchInfo();
		batchInfo.setBatchId(batchId);
		batchInfo.setRunFlag(runFlag);
		batchInfo.setEndTime(DateUtil.getNowTimeMillisecond());
		batchInfoMapper.updateByPrimaryKeySelective(batchInfo);
	}
	public BatchInfo getBatchInfo(String batchId){
		return batchInfoMapper.selectByPrimaryKey(batchId);
	}
	/**
	 * 写入批任务信息表
	 * @param taskTemplate 模板任务对象
	 * @param reportIds 报表ID
	 * @param bankIds 机构号
	 * @param dataDate 数据日期
	 * @param startMode 启动方式
	 * @return 批任务信息
	 */
	public BatchInfo writeBatchInfo(String ss_id,TaskTemplate taskTemplate,
			String[] reportIds,String[] bankIds,String dataDate,
			String[] operateIds,Map<String,Operate> operateMap,Map<String,List<String>> reportBankList
			,String startMode){
		BatchInfo batchInfo = new BatchInfo();
		String batchId = UUID.randomUUID().toString().replace("-", "");
		batchInfo.setBatchId(batchId);
		batchInfo.setSsId(ss_id);
		String userId = null;
		if(null==LoginManager.getLogin()){
			userId = "admin";
		}else{
			userId = LoginManager.getLogin().getUserId();
		}
		batchInfo.setOwner(userId);
		batchInfo.setStartMode(startMode);
		batchInfo.setStartTime(DateUtil.getNowTimeMillisecond());
		batchInfo.setTaskTemplateId(taskTemplate.getTaskTemplateId());
		batchInfo.setDataDate(dataDate);
		batchInfo.setBanks(ArrayToStr(bankIds));
		batchInfo.setReports(ArrayToStr(reportIds));
		batchInfo.setOperates(ArrayToStr(operateIds));
		batchInfo.setRunFlag("0");//批处理任务默认执行
		long totalOperates = 0L;
		for(String operateId:operateIds){
			Operate operate = operateMap.get(operateId);
			String operType = operate.getOperType();
			//需要处理机构
			if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_INIT.equals(operType)){
				totalOperates += reportBankList.size();//初始化
			}else if(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_SUM.equals(operType)){
				//汇总，需要特殊处理分层汇总
				List<List<ParentChildSummary<String,String>>> sumGroup = getBankGroupByLevel(taskTemplate.getSummaryTypeId(),bankIds);
				// Stored so batchOperation submits the sums in these same levels.
				batchInfo.setLevelBankList(sumGroup);
				for (Map.Entry<String,List<String>> entry : reportBankList.entrySet()) {//统计每个报表每一层需要汇总的机构数
					Set<String> orgsOfReport = new HashSet<String>();
					for (String org : entry.getValue()) {
						orgsOfReport.add(org);
					}
					for (List<ParentChildSummary<String,String>> pcs : sumGroup) {
						for (ParentChildSummary<String,String> pc : pcs) {
							if (orgsOfReport.contains((String)pc.getChild())) {//该报表的该机构需要进行汇总
								totalOperates += 1L;
							}
						}
					}
				}
			} else {
				for(List<String> items:reportBankList.values()){
					totalOperates += items.size();
				}
			}
		}
		//任务总数
		batchInfo.setTotalOperates(totalOperates);
		//已完成任务数，初始化为0
		batchInfo.setFinishOperates(new Long(0L));
		// Labels the record with the id of the calling thread.
		batchInfo.setThreadId("批处理主线程-" + Thread.currentThread().getId());//设置线程id
		batchInfoMapper.insertSelective(batchInfo);
		//写入日志
		logger.info(batchInfo.toString());
		return batchInfo;
	}
	/**
	 * The thread label is the operation name, or nothing, plus the current thread id. The message
	 * is cut to 2000 characters by safeCut.
	 */
	public BatchErr writeBatchErr(String batchId,String reportId,String bankId,String dataDate,String oper,String errorMsg){
		BatchErr batchErr = new BatchErr();
		batchErr.setBatchId(batchId);
		batchErr.setErrorTime(DateUtil.getNowTimeMillisecond());
		batchErr.setThreadId((StringUtil.isEmpty(oper)?"":oper) + "子线程-" + Thread.currentThread().getId());
		batchErr.setBankId(bankId);
		batchErr.setReportId(reportId);
		batchErr.setDataDate(dataDate);
		batchErr.setOperate(oper);
		batchErr.setErrorMsg(StringUtil.safeCut(errorMsg, 2000));
		batchErrMapper.insertSelective(batchErr);
		return batchErr;
	}
	/**
	 * 写入错误信息
	 * @param batchId 批任务ID
	 * @param reportId 报表ID
	 * @param bankId 机构号
	 * @param dataDate 数据日期
	 * @param oper 操作
	 * @param errorL 错误信息
	 */
	public void writeBatchErr(final String batchId,final String reportId,final String bankId,final String dataDate,final String oper,final List<String> errorL){
		 mybatisBatchDAO.execute(BatchErrMapper.class, new BatchHandler<BatchErrMapper, String>() {
	            @Override
	            public void doIt(BatchErrMapper mapper, String bean) {
	            	writeBatchErr(batchId,reportId,bankId,dataDate,oper,bean);
	            }
	            @Override
	            public List<String> getDatas() {
	                return errorL;
	            }
	        });
	}
	/**
	 * Joins the values with commas. Once the text passes 2000 characters after an element that is
	 * not the last, "..." is appended and the rest is dropped. Example: {a, b, c} gives "a,b,c";
	 * null or empty gives "".
	 */
	private String ArrayToStr(Object[] objs){
		if(null == objs || 0 == objs.length)return "";
		StringBuilder bankIdsStr = new StringBuilder();
		for(int i=0,len=objs.length-1;i<=len;i++){
			bankIdsStr.append(objs[i]);
			if(i==len)break;
			if(2000<bankIdsStr.length()){
				bankIdsStr.append("...");
				break;
			}
			bankIdsStr.append(",");
		}
		return bankIdsStr.toString();
	}

	public TaskTemplate getTaskTemplate(String ssId,String taskTemplateId){
		TaskTemplateKey key = new TaskTemplateKey();
		key.setSsId(ssId);
		key.setTaskTemplateId(taskTemplateId);
		return taskTemplateMapper.selectByPrimaryKey(key);
	}

	/**
	 * Returns the first template linked to the report for this date, or null.
	 */
	public TaskTemplate getTaskTemplateByReportId(String ssId,String reportId, String dataDate){
		Map<String,String> qryParam = new HashMap<String,String>();
		qryParam.put("ssId", ssId);
		qryParam.put("reportId", reportId);
		qryParam.put("dataDate", dataDate);
		List<TaskTemplate> lt = taskTemplateMapper.selectTaskTemplateByReportId(qryParam);
		if(!CollectionUtils.isEmpty(lt)){
			return lt.iterator().next();
		}
		return null;

	}
	/**
	 * Groups relations into sets by parent, skipping those with a blank parent. Duplicate
	 * detection depends on the equals method of ParentChildSummary.
	 */
	public Map<String,Set<ParentChildSummary<String,String>>> getSumMapSet(List<ParentChildSummary<String,String>> orgSums){
		Map<String,Set<ParentChildSummary<String,String>>> sumCorMap = new HashMap<String,Set<ParentChildSummary<String,String>>>();
		for(ParentChildSummary<String,String> obj:orgSums){
			if(StringUtil.isBlank(obj.getParent()))
				continue;
			if (sumCorMap.containsKey(obj.getParent())) {
				sumCorMap.get(obj.getParent()).add(obj);
			} else {
				Set<ParentChildSummary<String,String>> curSet = new HashSet<ParentChildSummary<String,String>>();
				curSet.add(obj);
				sumCorMap.put(obj.getParent(), curSet);
			}
		}
		return sumCorMap;
	}

	/**
	 * 保存报表行数据
	 * @param rowObjMap
	 * @param report
	 * @param bankIds
	 * @param rid
	 * @param dataDate
	 */
	private void saveRowData(Map<String,Map<String,Object>> rowObjMap,Report report,
			List<String> bankIds,String rid,String dataDate){
		// Inserts, in one batch, one row per bank for row id rid, holding the date, the bank, the
		// row id and every defined column. A column's value is looked up as
		// rowObjMap[colId].get(bankId), and a column with no cell for rid is stored as an empty
		// string. A bank's row is inserted only when at least one CellValue reports needSave; an
		// empty rowObjMap writes nothing.
		if(null==rowObjMap || rowObjMap.isEmpty())return;
		ReportDefine reportDefine = report.getReportDefine();
		Collection<Col> cols = reportDefine.getColValues();
		StringBuffer sql_sb = new StringBuffer("insert into ").append(report.getPhysicalTableName())
				.append("(").append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_DDATE).append(",")
				.append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_BANKID).append(",").append(ReportGlobalConfig.REPORT_PHYSICAL_TABLE_RID);
		StringBuffer values_sb = new StringBuffer(" values (?,?,?");
		for(Col col:cols){
			sql_sb.append(",").append(col.getColId());
			values_sb.append(",?");
		}
		sql_sb.append(")");
		values_sb.append(")");
		sql_sb.append(values_sb);
		String sql = sql_sb.toString();
		List<Object[]> cellValues = new ArrayList<Object[]>();
		// Parameters are built in the same order as the column list: date, bank, row id, then each
		// column.
		for(String bankId:bankIds){
			boolean isSave = false;
			List<String> values = new LinkedList<String>();
			values.add(dataDate);
			values.add(bankId);
			values.add(rid);
			for(Col col:cols){
				String colId = col.getColId();
				Map<String,Object> entry = rowObjMap.get(colId);
				Object value = null;
				if(null != entry)
					value = entry.get(bankId);
				String curValueStr = StringUtil.convertToStr(value);
				if(null==reportDefine.getCell(rid, colId)){
					logger.error("caliberId:" + reportDefine.getCaliber().getCaliberId() + "reportId:" + report.getReportId() + " rowId:" + rid + " colId:"
							+ colId + "单元格未定义！");
					values.add("");
					continue;
				}
				CellValue cp = new CellValue(reportDefine.getCell(rid, colId));
				cp.setValueFromDb(curValueStr);
				if(cp.needSave()){
					isSave = true;
				}
				values.add(cp.getRawValue());
			}
			if(isSave){
				Object[] objs = values.toArray();
				cellValues.add(objs);
			}
		}
		if(!cellValues.isEmpty())
			JdbcSupportDAO.getJdbcTemplate().batchUpdate(sql, cellValues);

	}

	/**
	 * Returns true when jes_inst_authority has at least one row for the subsystem, user and bank.
	 */
	public boolean instAuthority(String ss_id,String user,String bankId){
		String sql = "SELECT count(*) FROM jes_inst_authority WHERE SS_ID=? AND USER_ID=? AND INST_ID=?";
		int count = JdbcSupportDAO.getJdbcTemplate().queryForObject(sql, Integer.class, new Object[]{ss_id,user,bankId});
		if(0<count)
			return true;
		return false;
	}
	
	/**
	 * Evaluates the view formulas for one bank and returns each cell's CellView. The context is
	 * bound to a new TaskContext and to the bank's data. Each result must be a CellView, or the
	 * cast fails. With no view formulas, the map is empty.
	 */
	public Map<CellKey,CellView> getReportCellViewMap(String reportId,String dataDate,String bankId){
		Map<CellKey,CellView> result = new HashMap<CellKey,CellView>();
		Report report = reportService.getReport(reportId, dataDate);
		ReportDefine reportDefine = report.getReportDefine();
		Map<FormulaKey, Formula> vFormula = reportDefine.getFormulasByType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_VIEW);
		if(null==vFormula)return result;
		ReportData rd = reportService.getReportData(reportId, dataDate, bankId);

		TaskContext taskContext = new TaskContext();
		CalcContext calcContext = Engine.getContextInstance(taskContext, rd);
		for(Formula formula:vFormula.values()){
			String rowId = formula.getRowId();
			String colId = formula.getColId();
			Cell cell = reportDefine.getCell(rowId, colId);
			calcContext.setFormula(formula);
			calcContext.setRowNum(cell.getRowNum());
			calcContext.setCell(cell);
			Object obj = ExpressEngine.calc(formula.getContent());
			result.put(new CellKey(rowId,colId), (CellView)obj);
		}
		return result;
	}
	
	/**
	 * Fills the analysis columns from getAlyolColsValues, for fixed-length reports only. Each
	 * column's aly formula is evaluated once for every row that has an in-report cell, with the
	 * vars map exposed to the expressions through BHVariableResolverFactory. One Formula object is
	 * reused, and only its row, column and content change per cell. Values are put into rd, the
	 * data from getReportDataByContext, and returned without saving.
	 */
	public ReportData calcAlyolCols(String reportId,String dataDate,String bankId, Map<String,String> vars){
		Report report = reportService.getReport(reportId, dataDate);
		ReportDefine reportDefine = report.getReportDefine();
		ReportData rd = reportService.getReportDataByContext(reportId, dataDate, bankId);
		if(!report.isFixedLength() || !reportDefine.hasAlyolCol()) return rd;
		CalcContext calcContext = ((CalcContext) MvelContextManager.getContext());
		Formula f = new Formula();
		BHVariableResolverFactory vf = new BHVariableResolverFactory(vars);
		for(Col col:reportDefine.getAlyolColsValues()) {
			f.setColId(col.getColId());
			for(Row row:reportDefine.getRowValues()) {
				Cell cell = reportDefine.getCell(row.getRowId(), col.getColId());
				if(null==cell || !cell.isInReport()) continue;
				f.setContent(col.getAlyFormula());
				f.setRowId(row.getRowId());
				calcContext.setFormula(f);
				calcContext.setRowNum(cell.getRowNum());
				calcContext.setCell(cell);
				Object result = ExpressEngine.calc(f.getContent(),vf);
				CellValue cv = new CellValue(cell);
				cv.setValueFromDb(StringUtil.convertToStr(result));
				rd.put(cv);
			}
		}
		return rd;
	}

}
