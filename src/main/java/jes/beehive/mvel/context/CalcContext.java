/*
 * Holds the state one formula evaluation reads: the report data being computed, its frequency, the
 * current formula, and the current cell and detail row number. The two-argument constructor stores
 * the report data in the session TaskContext cache and derives the frequency. Engine installs the
 * instance as the current MVEL context. Engine.calc and the variable resolver read it back with
 * MvelContextManager.getContext() and a cast, and Engine.calc calls setFormula before each
 * evaluation.
 */
package jes.beehive.mvel.context;

import jes.beehive.entity.design.Formula;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.model.report.reportdata.ReportDataKey;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;

import org.apache.log4j.Logger;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;

/**
 * 计算表达式上下文对象
 * 
 */
public class CalcContext extends MvelContext<String, Object> {

	private static final Logger logger = Logger.getLogger(CalcContext.class);
	
	private static final long serialVersionUID = 7082204826491790008L;

	/**
	 * Shared by every CalcContext of one session; the two-argument constructor writes into its
	 * report-data cache.
	 */
	private TaskContext taskContext;
	
	private ReportData reportData;
	
	private Formula formula;
	private Frequence frequence;
	private int rowNum;
	
	private Cell cell;

	private boolean isBatch = false;
	
	private boolean isRecord = false;
	
	/**
	 * Leaves reportData and frequence null, so getReportId, getBankId, getDataDate and getReport
	 * throw on this instance; only the two-argument constructor sets them.
	 */
	public CalcContext(TaskContext taskContext){
		this.taskContext = taskContext;
	}

	public CalcContext(TaskContext taskContext, ReportData reportData) {
		this.taskContext = taskContext;
		this.reportData = reportData;
		
		// reportData must be non-null, since it is dereferenced here to build the cache key from
		// its report id, data date and bank id.
		this.taskContext.getReportDataCache().put(new ReportDataKey(reportData.getReportId(), reportData.getDataDate(), reportData.getBankId()),  reportData);
		
		FrequenceType ft = FrequenceType.getTypeByString(this.getReport().getReportFreqence());
		// When the report's frequency string maps to no FrequenceType, monthly is used, so
		// Frequence.getInstance is always given a type.
		if (ft == null) ft = FrequenceType.month;
		frequence = Frequence.getInstance(this.getDataDate(), ft);
	}
	
	public Formula getFormula() {
		return formula;
	}

	public void setFormula(Formula formula) {
		this.formula = formula;
	}

	public String getReportId() {
		return reportData.getReportId();
	}
	
	public String getBankId() {
		return reportData.getBankId();
	}

	public String getDataDate() {
		return reportData.getDataDate();
	}
	
	public ReportData getReportData(){ 
		return reportData; 
	}
	
	public Report getReport() {
		return reportData.getReport(); 
	}

	public Frequence getFrequence() {
		return frequence;
	}
	
	public boolean isBatch(){
		return isBatch;
	}

	public void setBatch(boolean isBatch){
		this.isBatch = isBatch;
	}
	
	public boolean isRecord(){
		return isRecord;
	}

	public void setRecord(boolean isRecord){
		this.isRecord = isRecord;
	}

	public TaskContext getTaskContext() {
		return taskContext;
	}
	
	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public Cell getCell() {
		return cell;
	}

	public void setCell(Cell cell) {
		this.cell = cell;
	}
	
	/**
	 * Logs a warning with the context's text only when a CalcContext is current and has a formula
	 * set; otherwise it does nothing.
	 */
	public static void debugInfo4ErrorExpress() {
		CalcContext cc = (CalcContext) MvelContextManager.getContext();
		if (null != cc && null != cc.getFormula()) {
			logger.warn("公式包含元数据定义错误的对象:" + cc.toString());
		}
	}

}
