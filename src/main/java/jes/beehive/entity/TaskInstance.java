/*
 * Bean of one task instance: the key comes from TaskInstanceKey, and the remaining fields are the
 * instance's status, start, deadline and cancel columns, all held as strings. taskTemplateName is
 * filled only by listings that join the template. Times and deadlines are neither parsed nor
 * compared here, so any ordering among startTime, startInputTime, innerDeadline and the two system
 * deadlines is up to the code that sets them.
 */
package jes.beehive.entity;

/**
 * A row of beehive_task_instance. taskTemplateName is joined from the task template by listings.
 */
public class TaskInstance extends TaskInstanceKey {

    private String taskStatus;
    private String startUser;
    private String startTime;
    private String startInputTime;
    /**
     * One of three deadlines, beside sysRepDeadline and sysAudDeadline; this class keeps them
     * independent and checks none against the others.
     */
    private String innerDeadline;
    private String consultant;
    private String status1;
    private String status2;
    /**
     * Nothing here ties cancelTime to taskStatus; each is set on its own.
     */
    private String cancelTime;
    private String sysRepDeadline;
    private String sysAudDeadline;
    /**
     * Has no column of its own, so a row read without the template join leaves it null.
     */
    private String taskTemplateName;

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getStartUser() {
        return startUser;
    }

    public void setStartUser(String startUser) {
        this.startUser = startUser;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartInputTime() {
        return startInputTime;
    }

    public void setStartInputTime(String startInputTime) {
        this.startInputTime = startInputTime;
    }

    public String getInnerDeadline() {
        return innerDeadline;
    }

    public void setInnerDeadline(String innerDeadline) {
        this.innerDeadline = innerDeadline;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public String getStatus1() {
        return status1;
    }

    public void setStatus1(String status1) {
        this.status1 = status1;
    }

    public String getStatus2() {
        return status2;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getSysRepDeadline() {
        return sysRepDeadline;
    }

    public void setSysRepDeadline(String sysRepDeadline) {
        this.sysRepDeadline = sysRepDeadline;
    }

    public String getSysAudDeadline() {
        return sysAudDeadline;
    }

    public void setSysAudDeadline(String sysAudDeadline) {
        this.sysAudDeadline = sysAudDeadline;
    }

    public String getTaskTemplateName() {
        return taskTemplateName;
    }

    public void setTaskTemplateName(String taskTemplateName) {
        this.taskTemplateName = taskTemplateName;
    }
}
