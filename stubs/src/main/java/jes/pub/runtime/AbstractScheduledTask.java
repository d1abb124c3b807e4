/* Stand-in for the absent in-house framework (jes.pub.runtime): a task the scheduler runs once per data date; it reads the schedule and calls the hooks. */
package jes.pub.runtime;

import java.util.Map;

import jes.tools.frequence.FrequenceType;

public abstract class AbstractScheduledTask {

    private String taskId;
    private FrequenceType frequenceType;
    private short offsetDay;
    private String startTime;

    /** True when the task has already run for the data date (the scheduler then skips it). */
    public abstract boolean checkRunned(String dataDate) throws Throwable;

    /** Problems that stop the task for the data date, keyed by kind; empty or null when none. */
    public abstract Map<String, String> checkErrorInfo(String dataDate) throws Throwable;

    public abstract ScheduledTaskResult runTask(String dataDate) throws Throwable;

    /** Records the outcome of runTask (sic: "wirte", as the callers spell it). */
    public abstract void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /** The frequency of the data dates; null when the task's frequency code is unknown. */
    public FrequenceType getFrequenceType() {
        return frequenceType;
    }

    public void setFrequenceType(FrequenceType frequenceType) {
        this.frequenceType = frequenceType;
    }

    /** Days between the data date and the day the task runs. */
    public short getOffsetDay() {
        return offsetDay;
    }

    public void setOffsetDay(short offsetDay) {
        this.offsetDay = offsetDay;
    }

    /** Time of day the task may start, as the task template holds it (e.g. "HH:mm"). */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
