/*
 * A mutable bean that describes one batch run. It records who started the run and how, the
 * template, the data date, and the banks, reports and operations it covers. It also holds progress
 * counters, host and port, and a run flag. toString prints some of these fields as a multi-line
 * block for logging, and isStop reads the run flag.
 */
package jes.beehive.entity;

import java.util.List;

import jes.tools.ParentChildSummary;

public class BatchInfo {
	private String batchId;
	private String ssId;
	private String owner;
	private String startMode;
	private String startTime;
	private String taskTemplateId;
	private String dataDate;
	/**
	 * Banks, reports and operates are each a single string here, unlike the bank array in
	 * BatchTask. Whatever code fills them decides their format.
	 */
	private String banks;
	private String reports;
	private String operates;
	/**
	 * totalOperates and finishOperates are boxed Longs, so they are null until set. Unboxing a
	 * null one throws NullPointerException.
	 */
	private Long totalOperates;
	private Long finishOperates;
	private String host;
	private String port;
	private String threadId;
	/**
	 * finishPercent is stored as text; nothing in this class computes it from the two counters.
	 */
	private String finishPercent;
	private String errorOperates;
	private String taskTemplateName;
	private String runFlag;
	/**
	 * A nested list of parent-child string pairs. This class only stores it and never builds or
	 * reads it.
	 */
	private List<List<ParentChildSummary<String, String>>> levelBankList;

	@Override
	public String toString() {
		// Prints only some fields: finishOperates, host, port, finishPercent, errorOperates,
		// taskTemplateName, runFlag and levelBankList are left out. Null fields print as "null"
		// through string concatenation.
		return "\n================================================== batch info =======================================================\n"
				+ " batchId:" + batchId + "\n"
				+ " ssId:" + ssId + "\n"
				+ " owner:" + owner + "\n"
				+ " startMode:" + startMode + "\n"
				+ " startTime:" + startTime + "\n"
				+ " endTime:" + endTime + "\n"
				+ " taskTemplateId:" + taskTemplateId + "\n"
				+ " dataDate:" + dataDate + "\n"
				+ " banks:" + banks + "\n"
				+ " reports:" + reports + "\n"
				+ " operates:" + operates + "\n"
				+ " totalOperates:" + totalOperates + "\n"
				+ " threadId:" + threadId + "\n"
				+ "=====================================================================================================================\n";
	}

	public String getErrorOperates() {
		return errorOperates;
	}

	public void setErrorOperates(String errorOperates) {
		this.errorOperates = errorOperates;
	}

	public String getTaskTemplateName() {
		return taskTemplateName;
	}

	public void setTaskTemplateName(String taskTemplateName) {
		this.taskTemplateName = taskTemplateName;
	}

	public String getFinishPercent() {
		return finishPercent;
	}

	public void setFinishPercent(String finishPercent) {
		this.finishPercent = finishPercent;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getStartMode() {
		return startMode;
	}

	public void setStartMode(String startMode) {
		this.startMode = startMode;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getTaskTemplateId() {
		return taskTemplateId;
	}

	public void setTaskTemplateId(String taskTemplateId) {
		this.taskTemplateId = taskTemplateId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getBanks() {
		return banks;
	}

	public void setBanks(String banks) {
		this.banks = banks;
	}

	public String getReports() {
		return reports;
	}

	public void setReports(String reports) {
		this.reports = reports;
	}

	public String getOperates() {
		return operates;
	}

	public void setOperates(String operates) {
		this.operates = operates;
	}

	public Long getTotalOperates() {
		return totalOperates;
	}

	public void setTotalOperates(Long totalOperates) {
		this.totalOperates = totalOperates;
	}

	public Long getFinishOperates() {
		return finishOperates;
	}

	public void setFinishOperates(Long finishOperates) {
		this.finishOperates = finishOperates;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public List<List<ParentChildSummary<String, String>>> getLevelBankList() {
		return levelBankList;
	}

	public void setLevelBankList(
			List<List<ParentChildSummary<String, String>>> levelBankList) {
		this.levelBankList = levelBankList;
	}

	public String getRunFlag() {
		return runFlag;
	}

	public void setRunFlag(String runFlag) {
		this.runFlag = runFlag;
	}

	/**
	 * True only when runFlag is exactly "2". Null or any other value, for example "1", reads as
	 * not stopped.
	 */
	public boolean isStop() {
		return "2".equals(runFlag);
	}

	/**
	 * Declared after the accessors, but toString reads it like the other fields.
	 */
	private String endTime;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
