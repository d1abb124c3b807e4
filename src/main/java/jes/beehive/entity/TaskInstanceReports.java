package jes.beehive.entity;

/**
 * A row of beehive_ti_reports: one report of a task instance.
 */
public class TaskInstanceReports extends TaskInstanceReportsKey {

    private Integer runOrder;
    private String status1;
    private String status2;

    public TaskInstanceReports() {
    }

    /**
     * Takes the ids and run order of the template's report; the caller sets dataDate.
     */
    public TaskInstanceReports(TaskTemplateReport r) {
        super(r);
        runOrder = r.getRunOrder();
    }

    public Integer getRunOrder() {
        return runOrder;
    }

    public void setRunOrder(Integer runOrder) {
        this.runOrder = runOrder;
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
}
