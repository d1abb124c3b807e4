/*
 * Adds per-bank settings to a TaskTemplateBanksKey: the owner strings inputOwner, reviewOwner,
 * auditSelfOwner and auditSupOwner, an innerLastOffset, and two status strings. No equals or
 * hashCode is declared here or in the key, so comparison is by identity.
 */
package jes.beehive.entity;

public class TaskTemplateBanks extends TaskTemplateBanksKey {
	
    private String inputOwner;

    /**
     * Stored as a String, unlike the Short offsetDays on TaskTemplate, so any numeric use requires
     * the caller to parse it.
     */
    private String innerLastOffset;

    private String reviewOwner;

    private String auditSelfOwner;

    private String auditSupOwner;

    /**
     * status1 and status2 are separate free strings with no values enforced here.
     */
    private String status1;

    private String status2;

    public String getInputOwner() {
        return inputOwner;
    }

    public void setInputOwner(String inputOwner) {
        this.inputOwner = inputOwner;
    }

    public String getInnerLastOffset() {
        return innerLastOffset;
    }

    public void setInnerLastOffset(String innerLastOffset) {
        this.innerLastOffset = innerLastOffset;
    }

    public String getReviewOwner() {
        return reviewOwner;
    }

    public void setReviewOwner(String reviewOwner) {
        this.reviewOwner = reviewOwner;
    }

    public String getAuditSelfOwner() {
        return auditSelfOwner;
    }

    public void setAuditSelfOwner(String auditSelfOwner) {
        this.auditSelfOwner = auditSelfOwner;
    }

    public String getAuditSupOwner() {
        return auditSupOwner;
    }

    public void setAuditSupOwner(String auditSupOwner) {
        this.auditSupOwner = auditSupOwner;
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
