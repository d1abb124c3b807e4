/*
 * Static entry points for formula evaluation. initReportService wires the report service into
 * TaskContext, getContextInstance builds a CalcContext and makes it the current MVEL context, and
 * calc evaluates one formula's content against that context. Calls must come in that order. calc
 * returns the expression's result, or null after logging the failure and appending a report to the
 * context's errorMsg list.
 */
package jes.beehive.mvel.engine;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import jes.beehive.entity.design.Formula;
import jes.beehive.model.Constant;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.mvel.context.CalcContext;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.function.ExpressEngine;
import jes.ioc.s.beehive.ReportService;
import jes.pub.runtime.JesDebugException;
import jes.pub.runtime.JesMetaDataDefineException;

import org.apache.log4j.Logger;
import org.mvel2.MvelContextManager;

/**
 * mvel计算引擎
 * 
 */
public class Engine {
	
	private static final Logger logger = Logger.getLogger(Engine.class);

	public static void initReportService(ReportService reportService) {
		TaskContext.setReportService(reportService);
	}
	
	public static CalcContext getContextInstance(TaskContext taskConext, ReportData rd) {
		if(rd == null){
			logger.error("", new JesDebugException("不能传入为空null的reportData."));
		}
		CalcContext cc = new CalcContext(taskConext,rd);
		// calc and the variable resolver fetch the context through
		// MvelContextManager.getContext(), so this must happen before any evaluation.
		MvelContextManager.setContext(cc);
		
		return cc;
	}

	public static CalcContext getContextInstance(TaskContext taskConext,  String reportId, String dataDate, String bankId) {
		// Needs initReportService to have run; a missing record is only logged, and the null is
		// then passed on to the other overload.
		ReportData reportData = TaskContext.getReportService().getReportData(reportId, dataDate, bankId);
		if(reportData == null){
			logger.error("", new JesMetaDataDefineException("null==reportData. when reportId=" + reportId + ",dataDate=" + dataDate + ",bankId=" + bankId));
		}
		return getContextInstance(taskConext, reportData);
	}
	
	public static Object calc(Formula formula) {
		
		CalcContext cc = (CalcContext) MvelContextManager.getContext();
		
		try {
			// The formula is set first because the resolver reads its row and column ids. rc and
			// xcz are reset so each formula starts from zero, not from what the previous formula
			// left on the shared context.
			cc.setFormula(formula);
			cc.putValue(Constant.CALC_CONTEXT_ATTR.rc.name(), "0");//初始化为0
			cc.putValue("xcz", BigDecimal.ZERO);//初始化为0
			Object result = ExpressEngine.calc(formula.getContent());
			return result;
		} catch (Exception ex) {
			// When the cause is an InvocationTargetException, the exception thrown inside the
			// invoked function is recorded instead of the wrapper; any other exception is recorded
			// as caught.
			if(ex.getCause() != null){
				Throwable e = ex.getCause();
				if(e instanceof InvocationTargetException){
					InvocationTargetException ite = (InvocationTargetException)e;
					recordError(formula, cc, (Exception)ite.getTargetException());
				}else{
					recordError(formula, cc, ex);
				}
			}else{
				recordError(formula, cc, ex);
			} 
		}
		
		return null;
	}
	
	private static void recordError(Formula formula, CalcContext cc, Exception e){
		logger.error("\n 公式执行失败：\nreportId[" + cc.getReportId() + "] rowId[" + formula.getRowId() + "] colId[" + formula.getColId() + "] dataDate[" + cc.getDataDate() + "] bankId[" + cc.getBankId() + "]" + "\nformula[" + formula.getContent() + "]", e);
		
		StringBuilder sb = new StringBuilder();
		sb.append(e.getClass().getName()).append('\n');
		sb.append(e.getMessage()).append('\n');
		StackTraceElement[] sas = e.getStackTrace();
		for (StackTraceElement stackTraceElement : sas) {
			sb.append(stackTraceElement.toString()).append('\n');
		}

		// The list is created on the first error and kept on the context, so messages accumulate
		// across all formulas evaluated with it.
		@SuppressWarnings("unchecked")
		List<String> errorMsg = (List<String>)cc.get(Constant.CALC_CONTEXT_ATTR.errorMsg.name());
		if(null == errorMsg){
			errorMsg = new LinkedList<String>();
			cc.putValue(Constant.CALC_CONTEXT_ATTR.errorMsg.name(), errorMsg);
		}
		
		errorMsg.add("\n报表：" + cc.getReportId() 
						+"\n行号：" + formula.getRowId() 
						+"\n列号：" + formula.getColId() 
						+ "\n类型：" + formula.getCalcType()
						+ "\n公式：" + formula.getContent()
						+ "\n错误信息：" + sb.toString());
	}

}
