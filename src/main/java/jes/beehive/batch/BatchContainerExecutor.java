package jes.beehive.batch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class BatchContainerExecutor {
	private static final Logger logger = Logger
			.getLogger(BatchContainerExecutor.class);

	/**
	 * There is one pool of twice the processor count, shared by every instance and every call.
	 * Nothing here shuts it down.
	 */
	private static int threadNum = Runtime.getRuntime().availableProcessors() * 2;
	private static ExecutorService pool = Executors
			.newFixedThreadPool(threadNum);

	@SuppressWarnings("unchecked")
	public List<Object> execute(List<Callable<Object>> callables) {
		int size = callables.size();
		List<Object> resultList = new ArrayList<Object>(size);
		
		ExecutorCompletionService cs = new ExecutorCompletionService(pool);
		for (int i = 0; i < size; i++) {
			cs.submit(callables.get(i));
		}

		// Results come back in completion order, not list order. A failed task is logged and skipped;
		// an interrupted wait is logged, keeps the interrupt status and stops collecting, so the list
		// can be shorter than the input.
		for (int i = 0; i < size; i++) {
			try {
				Object result = cs.take().get();
				resultList.add(result);
			} catch (InterruptedException e) {
				logger.error("", e);
				Thread.currentThread().interrupt();
				break;
			} catch (ExecutionException e) {
				logger.error("", e);
			}
		}
		return resultList;
	}
}
