/*
 * Provides a south-region grid that traces one summed report cell. initModel registers the service
 * as "totalTrace" and builds the field and column model that getExpandedPage merges into a
 * template. getExpandedDatas reruns each sum formula of the requested cell with recording switched
 * on and lists each CalcResult gathered during the run, with its bank, report, row, column, date
 * and value. getExpandedClickCells marks every cell that carries a sum formula, so the user can
 * pick a cell to trace.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.FormulaKey;
import jes.beehive.entity.design.Row;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.beehive.model.Constant;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.mvel.context.CalcContext;
import jes.beehive.mvel.context.CalcResult;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.engine.Engine;
import jes.beehive.mvel.function.ExpressEngine;
import jes.ioc.s.beehive.ReportOperateService;
import jes.ioc.s.beehive.ReportService;
import jes.pub.entity.Inst;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.tools.EasyMap;
import jes.utils.BeanUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TotalTraceService extends DataFillExpandedFactory{
	
	@Autowired
	private ReportService reportService;
	
	@Autowired
	private ReportOperateService reportOperateService;
	
	@Autowired
	private InstMapper instMapper;
	
	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	
	/**
	 * Template model filled once in initModel; its fields list names the keys the grid expects in
	 * each row of "datas".
	 */
	private Map<String,Object> map = new HashMap<String,Object>();
	
	@PostConstruct
	private void initModel(){
		register("totalTrace",this);
		setText("汇总追溯");
		setIconCls("total-icon");
		setRegion(REGION.south.name());
		
		List<String> fieldList = new ArrayList<String>();
		fieldList.add("BANK_ID");
		fieldList.add("BANK_NAME");
		fieldList.add("ROW_ID");
		fieldList.add("ROW_NAME");
		fieldList.add("COL_ID");
		fieldList.add("COL_NAME");
		fieldList.add("COL_VALUE");
		fieldList.add("REPORT_ID");
		fieldList.add("REPORT_NAME");
		fieldList.add("DATA_DATE");
		
		
		map.put("fields", fieldList);
		map.put("text",this.getText());  
		map.put("name",this.getType());  
		
		List<Object> columnList = new ArrayList<Object>();
		// The grid shows names and the value; BANK_ID, ROW_ID and COL_ID are declared as fields
		// but have no column of their own.
		columnList.add(new EasyMap().putValue("text","机构名称").putValue("flex",2).putValue("dataIndex","BANK_NAME"));
		columnList.add(new EasyMap().putValue("text","报表").putValue("flex",1).putValue("dataIndex","REPORT_ID"));
		columnList.add(new EasyMap().putValue("text","报表名称").putValue("flex",2).putValue("dataIndex","REPORT_NAME"));
		columnList.add(new EasyMap().putValue("text","行").putValue("flex",2).putValue("dataIndex","ROW_NAME"));
		columnList.add(new EasyMap().putValue("text","列").putValue("flex",2).putValue("dataIndex","COL_NAME"));
		columnList.add(new EasyMap().putValue("text","值").putValue("flex",2).putValue("dataIndex","COL_VALUE"));
		map.put("columns", columnList);
		
	}

	@Override
	public String getExpandedPage() {
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/"+this.getDefPage(), map); 
	}

	@Override
	public Map<String,Object> getExpandedDatas(Map<String, String> params) { 
		Map<String,Object> data = new HashMap<String,Object>();
		
		String reportId = params.get("reportId"); 
		String bankId = params.get("bankId");
		String dataDate = params.get("dataDate");
		String rowId = params.get("rowId");
		String colId = params.get("colId");
		String summaryTypeId = params.get("summaryTypeId");
		Report report = this.reportService.getReport(params.get("reportId"), dataDate);
		Cell cell = report.getReportDefine().getCell(rowId, colId);
		// A missing cell, a cell with no sum formula, or an empty summary list each return an
		// empty map that has no "datas" key.
		if(null == cell){
			return data;
		}
		List<Formula> sumFormula = cell.getFormulaByType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_SUM);
		if(null == sumFormula || sumFormula.isEmpty()){ 
			return data;
		}
		
		List summayData = this.reportService.getSummayListByType(bankId, summaryTypeId);
		if(null == summayData || summayData.isEmpty()){
			return data;
		} 
		
		List<Map<String,Object>> table = new ArrayList<Map<String, Object>>();
		// One context is shared by every formula. It wraps the report data of the given bank and
		// date, records calculation results, and carries the summary list under the summarys
		// attribute.
		CalcContext context = Engine.getContextInstance(new TaskContext(),this.reportService.getReportData(reportId, dataDate, bankId)); 
		context.setRecord(true);
		context.putValue(Constant.CALC_CONTEXT_ATTR.summarys.name(), summayData);
		Map<String, Inst> bankData = Login.getCachedBank(this.instMapper);
		for(Formula formula : sumFormula){
			Formula f = new Formula();
			// Row and column ids are filled in on the new Formula f, not on the formula object
			// taken from the cell.
			BeanUtil.copyProperties(formula, f);
			List<CalcResult> results = new ArrayList<CalcResult>();
			// This list is read back after ExpressEngine.calc, so only the entries added while
			// this formula is evaluated are listed for it.
			context.putValue(Constant.CALC_CONTEXT_ATTR.calcResult.name(), results);
			// At most one id is filled. A blank row id takes the requested rowId, and the column
			// id is filled only when the row id was already set. For example, with both ids blank,
			// rowId is set and colId stays blank.
			if(StringUtil.isBlank(f.getRowId())){
				f.setRowId(rowId);
			}else if(StringUtil.isBlank(f.getColId())){
				f.setColId(colId);
			}
			context.setFormula(f);
			context.setRowNum(cell.getRowNum());
			context.setCell(cell);
			
			// calculation errors are ignored; whatever was recorded so far is still listed
			try{
				ExpressEngine.calc(f.getContent());
			}catch(Exception e){
			}
			
			// Each row map holds only ids, date and value. It is then passed to supplementData
			// together with the bank cache and the result's own report, which may differ from the
			// report being traced.
			for(CalcResult result : results){
				Map<String,Object> showData = new HashMap<String,Object>();
				showData.put("REPORT_ID", result.getReportId());
				showData.put("ROW_ID", result.getRow().getRowId());
				showData.put("COL_ID", result.getCol().getColId());
				showData.put("BANK_ID", result.getBankId());
				showData.put("DATA_DATE", result.getDataDate());
				showData.put("COL_VALUE", result.getRealValue());
				table.add(showData);
				Report rep = this.reportService.getReport(result.getReportId(), result.getDataDate());
				supplementData(rep, result.getRow(), result.getCol(), bankData, showData,true);
			}
		}
		
		// Rows from all formulas are joined under "datas" in formula order.
		data.put("datas", table);
		
		return data;
	}

	@Override
	public Map<String, Object> getExpandedClickCells(Map<String, Object> p) { 
		Map<String, Object> map = new HashMap<String,Object>();
		String reportId = (String) p.get("reportId");
		String dataDate = (String) p.get("dataDate");
		String bankId = (String) p.get("bankId");
		Report report = this.reportService.getReport(reportId, dataDate);
		ReportDefine reportDefine = report.getReportDefine();
		// Each key gives the row and column of one cell that carries a sum formula.
		Map<FormulaKey, List<Formula>> sumFormula = (Map)reportDefine.getFormulasByType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_SUM);
		Set<FormulaKey> keys = sumFormula.keySet();
		for(FormulaKey key : keys){ 
			String rowId = key.getRowId();
			String colId = key.getColId();
			Row row = (Row) reportDefine.getRows().get(rowId);
			Col col = reportDefine.getCol(colId);
			// This CalcResult only marks the cell: it is tagged with the b_orange class and stored
			// under the key rowId + CELLID_SEPARATION + colId.
			CalcResult calcResult = new CalcResult(reportId, bankId, dataDate, row, col, row.getRealRowNum());
			calcResult.setCls(CalcResult.CLS.b_orange.toString());
			map.put(rowId + ReportGlobalConfig.CELLID_SEPARATION + colId, calcResult);
		} 
		return map;
	}
	
}
