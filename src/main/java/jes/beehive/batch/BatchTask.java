/*
 * Holds the inputs for one report operation within a batch: context, ids, template, data date,
 * operation, start mode and init flag. Only ssId and init have setters. The two constructors
 * differ only in whether they take one bank id or an array of banks.
 */
package jes.beehive.batch;

import jes.beehive.entity.Operate;
import jes.beehive.entity.TaskTemplate;
import jes.beehive.mvel.context.TaskContext;

public class BatchTask {
    private TaskContext taskContext;
    private String ssId;
    private String batchId;
    private TaskTemplate taskTemplate;
    private String reportId;
    private String bankId;
    private String dataDate;
    private Operate operate;
    private String startMode;
    /**
     * Set only by the array constructor; it stays null when the single-bank constructor is used.
     */
    private String[] banks;
    private boolean init;

    public BatchTask(TaskContext taskContext, String ssId, String batchId,
                     TaskTemplate taskTemplate, String reportId, String bankId,
                     String dataDate, Operate operate, String startMode, boolean init) {
        this.taskContext = taskContext;
        this.ssId = ssId;
        this.batchId = batchId;
        this.taskTemplate = taskTemplate;
        this.reportId = reportId;
        this.bankId = bankId;
        this.dataDate = dataDate;
        this.operate = operate;
        this.startMode = startMode;
        this.init = init;
    }

    /**
     * Stores the whole array and also copies its first element into bankId, so getBankId works for
     * both forms. For example, banks {"A","B"} gives bankId "A". An empty array throws
     * ArrayIndexOutOfBoundsException and a null array throws NullPointerException.
     */
    public BatchTask(TaskContext taskContext, String ssId, String batchId,
                     TaskTemplate taskTemplate, String reportId, String[] banks,
                     String dataDate, Operate operate, String startMode, boolean init) {
        this.taskContext = taskContext;
        this.ssId = ssId;
        this.batchId = batchId;
        this.taskTemplate = taskTemplate;
        this.reportId = reportId;
        this.banks = banks;
        this.bankId = banks[0];
        this.dataDate = dataDate;
        this.operate = operate;
        this.startMode = startMode;
        this.init = init;
    }

    public TaskContext getTaskContext() {
        return taskContext;
    }

    public String getBatchId() {
        return batchId;
    }

    public TaskTemplate getTaskTemplate() {
        return taskTemplate;
    }

    public String getReportId() {
        return reportId;
    }

    public String getBankId() {
        return bankId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public Operate getOperate() {
        return operate;
    }

    public String getStartMode() {
        return startMode;
    }

    /**
     * Returns the stored array itself, so changes made through it reach this task. It is null for
     * single-bank tasks.
     */
    public String[] getBanks() {
        return banks;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

}
