/*
 * Identifies a report within a task template by ssId, taskTemplateId and reportId.
 * TaskInstanceReportsKey's copying constructor reads all three from an instance of this class.
 */
package jes.beehive.entity;

public class TaskTemplateReportKey {
    private String ssId;

    private String taskTemplateId;

    private String reportId;

    public TaskTemplateReportKey() {
    }

    /**
     * Sets only the template pair. reportId stays null until setReportId is called, so a
     * TaskInstanceReportsKey copied before then carries a null reportId.
     */
    public TaskTemplateReportKey(String ssId, String taskTemplateId) {
        this.ssId = ssId;
        this.taskTemplateId = taskTemplateId;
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
}
