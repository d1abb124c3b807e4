/* Stand-in for the absent in-house framework (jes.pub.runtime): the outcome of one run of a scheduled task. */
package jes.pub.runtime;

public class ScheduledTaskResult {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    /** Sets the outcome and returns this result. */
    public ScheduledTaskResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
