/*
 * Groups the four identifiers ssId, taskTemplateId, bankId and dataDate that make up the key
 * TaskInstanceBanks extends. Only the implicit no-argument constructor exists, so each part stays
 * null until its setter is called.
 */
package jes.beehive.entity;

public class TaskInstanceBanksKey {
    private String ssId;

    private String taskTemplateId;

    private String bankId;

    /**
     * Stored as a String; no date format is checked here.
     */
    private String dataDate;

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

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }
}
