/*
 * Holds the three-part key ssId, taskTemplateId and dataDate for a task instance. The parts can be
 * set all at once through the constructor or one by one through setters.
 */
package jes.beehive.entity;

public class TaskInstanceKey {
    private String ssId;

    private String taskTemplateId;

    private String dataDate;

    /**
     * Leaves all three parts null; the setters fill them in afterwards.
     */
    public TaskInstanceKey() {
    }

    /**
     * Stores the arguments exactly as given, nulls included, without any checks.
     */
    public TaskInstanceKey(String ssId, String taskTemplateId, String dataDate) {
        this.ssId = ssId;
        this.taskTemplateId = taskTemplateId;
        this.dataDate = dataDate;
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

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }
}
