/*
 * Identifies one bank within a task template by ssId, taskTemplateId and bankId. The key can be
 * built empty or with only the template pair.
 */
package jes.beehive.entity;

public class TaskTemplateBanksKey {
    private String ssId;

    private String taskTemplateId;

    private String bankId;

    public TaskTemplateBanksKey() {
    }

    /**
     * Fills only the template pair; bankId stays null until setBankId is called.
     */
    public TaskTemplateBanksKey(String ssId, String taskTemplateId) {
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

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }
}
