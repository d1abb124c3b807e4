/*
 * Keys a report within a task instance by four Strings: ssId, taskTemplateId, reportId and
 * dataDate. Either the empty constructor or a copy from a template-report key creates it.
 */
package jes.beehive.entity;

public class TaskInstanceReportsKey {
    private String ssId;
    private String taskTemplateId;
    private String reportId;
    private String dataDate;

    public TaskInstanceReportsKey() {
    }

    /**
     * Copies the three identifiers from key but no date, because TaskTemplateReportKey has none,
     * so dataDate stays null until setDataDate is called. A null key throws NullPointerException
     * at the first getter call.
     */
    public TaskInstanceReportsKey(TaskTemplateReportKey key) {
        ssId = key.getSsId();
        taskTemplateId = key.getTaskTemplateId();
        reportId = key.getReportId();
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getTaskTemplateId() {
        return taskTemplateId;
    }

    public void setTaskTemplateId(String taskTemplateId) {
        this.taskTemplateId = taskTemplateId;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }
}
