/*
 * The key part of a batch error record: batch id, error time and thread id, all held as strings.
 * It has getters and setters only, with no equals or hashCode.
 */
package jes.beehive.entity;

public class BatchErrKey {
	private String batchId;
	private String errorTime;
	private String threadId;
	public String getBatchId() {
		return batchId;
	}
	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}
	public String getErrorTime() {
		return errorTime;
	}
	public void setErrorTime(String errorTime) {
		this.errorTime = errorTime;
	}
	public String getThreadId() {
		return threadId;
	}
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	
}
