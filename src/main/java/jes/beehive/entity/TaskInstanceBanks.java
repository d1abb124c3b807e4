/*
 * Extends the four-part bank instance key with per-bank owner names, an inner last date and two
 * status strings, all set and read through plain accessors. Neither this class nor its key
 * superclass declares equals or hashCode, so two instances compare by identity even when every
 * field matches.
 */
package jes.beehive.entity;

/**
 * ssId, taskTemplateId, bankId and dataDate come from the superclass. This class adds only the
 * columns outside the key.
 */
public class TaskInstanceBanks extends TaskInstanceBanksKey {
	
    /**
     * Held as a String with no format check.
     */
    private String innerLastDate;

    private String inputOwner;

    private String reviewOwner;

    private String auditSelfOwner;

    private String auditSupOwner;

    /**
     * status1 and status2 are independent free strings. Nothing here limits their values or links
     * one to the other.
     */
    private String status1;

    private String status2;

    public String getInnerLastDate() {
        return innerLastDate;
    }

    public void setInnerLastDate(String innerLastDate) {
        this.innerLastDate = innerLastDate;
    }

    public String getInputOwner() {
        return inputOwner;
    }

    public void setInputOwner(String inputOwner) {
        this.inputOwner = inputOwner;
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
