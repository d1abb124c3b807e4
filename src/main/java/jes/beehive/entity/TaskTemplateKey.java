/*
 * Holds ssId and taskTemplateId, the pair that TaskTemplate extends and that the other key classes
 * here repeat as separate fields of their own.
 */
package jes.beehive.entity;

public class TaskTemplateKey {
	
    private String ssId;

    private String taskTemplateId;

    public TaskTemplateKey() {
    }

    /**
     * Stores both arguments as given, nulls included.
     */
    public TaskTemplateKey(String ssId, String taskTemplateId) {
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
}
