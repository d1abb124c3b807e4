/*
 * Runs one batch operation through the report service and records how it went. When it returns, it
 * returns null. If operate throws, the exception is logged and turned into error text: the class
 * name, the message when there is one, and each stack frame on its own line. That text is then
 * stored as a batch error. After that, the batch's finished count is updated, and any error list
 * the operation returned is written. Failures while recording are only logged, so these steps do
 * not make call throw.
 */
package jes.beehive.batch;

import java.util.List;
import java.util.concurrent.Callable;

import jes.ioc.s.beehive.ReportOperateService;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class BatchCallable implements Callable<Object> {
	private static final Logger logger = Logger.getLogger(BatchCallable.class);
	private ReportOperateService reportOperateService;
	private BatchTask batchTask;

	public BatchCallable(ReportOperateService reportOperateService,
			BatchTask batchTask) {
		this.reportOperateService = reportOperateService;
		this.batchTask = batchTask;
	}

	@Override
	public Object call() throws Exception {
		String operName = batchTask.getOperate().getOperName();

		List errList = null;
		try {
			// errList stays null when operate throws, so the isEmpty check below skips the second
			// write and only the stack-trace text is stored.
			errList = reportOperateService.operate(batchTask);
		} catch (Exception e) {
			logger.error("计算失败：", e);

			StringBuilder errStr = new StringBuilder("错误信息：");
			errStr.append(e.getClass().getName()).append('\n');
			if (null != e.getMessage()) {
				errStr.append(e.getMessage()).append('\n');
			}
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			for (StackTraceElement stackTraceElement : stackTraceElements) {
				errStr.append(stackTraceElement.toString()).append('\n');
			}

			// This has its own try so that a failure while storing the error is logged and does
			// not stop updateFinishOperate below.
			try {
				reportOperateService
						.writeBatchErr(batchTask.getBatchId(),
								batchTask.getReportId(), batchTask.getBankId(),
								batchTask.getDataDate(), operName, errStr
										.toString());
			} catch (Exception ex) {
				logger.error("批处理日志失败：", ex);
			}
		}

		try {
			// Runs whether operate succeeded or threw, so the batch counts this task as finished
			// in both cases.
			reportOperateService.updateFinishOperate(batchTask.getBatchId());
			if (!CollectionUtils.isEmpty(errList)) {
				reportOperateService
						.writeBatchErr(batchTask.getBatchId(), batchTask
								.getReportId(), batchTask.getBankId(),
								batchTask.getDataDate(), operName, errList);
			}
		} catch (Exception e) {
			logger.error("批处理日志失败：", e);
		}

		return null;
	}
}
