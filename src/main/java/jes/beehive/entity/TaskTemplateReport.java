/*
 * Adds an Integer runOrder, which may be null, to the template-report key.
 */
package jes.beehive.entity;

public class TaskTemplateReport extends TaskTemplateReportKey {
	
    private Integer runOrder;

    public Integer getRunOrder() {
        return runOrder;
    }

    public void setRunOrder(Integer runOrder) {
        this.runOrder = runOrder;
    }
}
