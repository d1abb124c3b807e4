/*
 * Holds one report's workflow state for a bank and date as a mutable bean with no logic of its
 * own. The four key parts live in ReportStatusKey and are set by the four-argument constructor.
 * Three groups of fields share the object: the stored columns, the columns a listing query joins
 * in, and the values a page sets. A row read from the table alone leaves the last two groups null,
 * so code that shows or sends such a row must allow for that.
 */
package jes.beehive.entity;

/**
 * A row of beehive_report_status: the workflow state of one report of one bank on one data date.
 * Listings add columns of the report (reportName, lengthFlag, canForceSubmit, needTotalVerify,
 * countDept, deptId), its caliber and the bank name, and the pages fill viewName, submitStatus
 * and info4web. Rows travel to the browser and back as JSON, so every property has a setter.
 */
public class ReportStatus extends ReportStatusKey {

    private String taskTemplateId;
    private String inputStatus;
    private String forceSubmit;
    private String forceDesc;
    private String verifyStatus;
    /**
     * Bound by the property name totalVeriftStatus through its getter and setter. JSON and column
     * mapping by property name depend on that exact name, so a rename must change both accessors
     * and every mapping that uses it.
     */
    private String totalVeriftStatus;
    private String warningStatus;
    private String warningDesc;
    private String submitUser;
    /**
     * All user and time fields are plain strings, stored and returned as given. No format is
     * enforced here, and no order is enforced between the submit, review, audit and back-out
     * times.
     */
    private String submitTime;
    private String reviewUser;
    private String reviewTime;
    private String auditSelfUser;
    private String auditSelfTime;
    private String auditSupUser;
    private String auditSupTime;
    /**
     * Generic spare columns with no meaning assigned in this class; their values pass through
     * unchanged.
     */
    private String status1;
    private String status2;
    /**
     * dept1 to dept9 are nine separate string columns, not a collection. Code that reads them in a
     * loop must call each getter by name, and there is no tenth slot.
     */
    private String dept1;
    private String dept2;
    private String dept3;
    private String dept4;
    private String dept5;
    private String dept6;
    private String dept7;
    private String dept8;
    private String dept9;
    private String lastWfOper;
    private String bankStep;
    private String saveLock;
    /**
     * An Integer wrapper, so a row that never set it holds null rather than 0. Code that counts
     * back-outs must check for null before unboxing, or it throws a NullPointerException.
     */
    private Integer backOutTimes;
    private String backoutUser;
    /**
     * backoutUser and backoutTime are set on their own, separately from backOutTimes; nothing here
     * keeps the count in step with them.
     */
    private String backoutTime;

    // columns joined from beehive_report, beehive_caliber and the bank table
    private String reportName;
    private String lengthFlag;
    private String canForceSubmit;
    private String needTotalVerify;
    /**
     * A Short here, whereas Report.countDept is an Integer. Code that moves the value between the
     * two must convert it, and it is null when the listing did not join the report.
     */
    private Short countDept;
    private String deptId;
    private String caliberId;
    private String instName;

    // page values, no column
    private String viewName;
    private String submitStatus;
    private String info4web;

    /**
     * Used by binding code that creates an empty row and fills it through setters; the key parts
     * and every other field stay null until set.
     */
    public ReportStatus() {
    }

    /**
     * Sets only the four key parts held by ReportStatusKey. Every status, user and time field
     * stays null, so a row built this way describes no workflow state until the setters run.
     */
    public ReportStatus(String ssId, String reportId, String bankId, String dataDate) {
        super(ssId, reportId, bankId, dataDate);
    }

    public String getTaskTemplateId() {
        return taskTemplateId;
    }

    public void setTaskTemplateId(String taskTemplateId) {
        this.taskTemplateId = taskTemplateId;
    }

    public String getInputStatus() {
        return inputStatus;
    }

    public void setInputStatus(String inputStatus) {
        this.inputStatus = inputStatus;
    }

    public String getForceSubmit() {
        return forceSubmit;
    }

    public void setForceSubmit(String forceSubmit) {
        this.forceSubmit = forceSubmit;
    }

    public String getForceDesc() {
        return forceDesc;
    }

    public void setForceDesc(String forceDesc) {
        this.forceDesc = forceDesc;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getTotalVeriftStatus() {
        return totalVeriftStatus;
    }

    public void setTotalVeriftStatus(String totalVeriftStatus) {
        this.totalVeriftStatus = totalVeriftStatus;
    }

    public String getWarningStatus() {
        return warningStatus;
    }

    public void setWarningStatus(String warningStatus) {
        this.warningStatus = warningStatus;
    }

    public String getWarningDesc() {
        return warningDesc;
    }

    public void setWarningDesc(String warningDesc) {
        this.warningDesc = warningDesc;
    }

    public String getSubmitUser() {
        return submitUser;
    }

    public void setSubmitUser(String submitUser) {
        this.submitUser = submitUser;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getReviewUser() {
        return reviewUser;
    }

    public void setReviewUser(String reviewUser) {
        this.reviewUser = reviewUser;
    }

    public String getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(String reviewTime) {
        this.reviewTime = reviewTime;
    }

    public String getAuditSelfUser() {
        return auditSelfUser;
    }

    public void setAuditSelfUser(String auditSelfUser) {
        this.auditSelfUser = auditSelfUser;
    }

    public String getAuditSelfTime() {
        return auditSelfTime;
    }

    public void setAuditSelfTime(String auditSelfTime) {
        this.auditSelfTime = auditSelfTime;
    }

    public String getAuditSupUser() {
        return auditSupUser;
    }

    public void setAuditSupUser(String auditSupUser) {
        this.auditSupUser = auditSupUser;
    }

    public String getAuditSupTime() {
        return auditSupTime;
    }

    public void setAuditSupTime(String auditSupTime) {
        this.auditSupTime = auditSupTime;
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

    public String getDept1() {
        return dept1;
    }

    public void setDept1(String dept1) {
        this.dept1 = dept1;
    }

    public String getDept2() {
        return dept2;
    }

    public void setDept2(String dept2) {
        this.dept2 = dept2;
    }

    public String getDept3() {
        return dept3;
    }

    public void setDept3(String dept3) {
        this.dept3 = dept3;
    }

    public String getDept4() {
        return dept4;
    }

    public void setDept4(String dept4) {
        this.dept4 = dept4;
    }

    public String getDept5() {
        return dept5;
    }

    public void setDept5(String dept5) {
        this.dept5 = dept5;
    }

    public String getDept6() {
        return dept6;
    }

    public void setDept6(String dept6) {
        this.dept6 = dept6;
    }

    public String getDept7() {
        return dept7;
    }

    public void setDept7(String dept7) {
        this.dept7 = dept7;
    }

    public String getDept8() {
        return dept8;
    }

    public void setDept8(String dept8) {
        this.dept8 = dept8;
    }

    public String getDept9() {
        return dept9;
    }

    public void setDept9(String dept9) {
        this.dept9 = dept9;
    }

    public String getLastWfOper() {
        return lastWfOper;
    }

    public void setLastWfOper(String lastWfOper) {
        this.lastWfOper = lastWfOper;
    }

    public String getBankStep() {
        return bankStep;
    }

    public void setBankStep(String bankStep) {
        this.bankStep = bankStep;
    }

    public String getSaveLock() {
        return saveLock;
    }

    public void setSaveLock(String saveLock) {
        this.saveLock = saveLock;
    }

    public Integer getBackOutTimes() {
        return backOutTimes;
    }

    public void setBackOutTimes(Integer backOutTimes) {
        this.backOutTimes = backOutTimes;
    }

    public String getBackoutUser() {
        return backoutUser;
    }

    public void setBackoutUser(String backoutUser) {
        this.backoutUser = backoutUser;
    }

    public String getBackoutTime() {
        return backoutTime;
    }

    public void setBackoutTime(String backoutTime) {
        this.backoutTime = backoutTime;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getLengthFlag() {
        return lengthFlag;
    }

    public void setLengthFlag(String lengthFlag) {
        this.lengthFlag = lengthFlag;
    }

    public String getCanForceSubmit() {
        return canForceSubmit;
    }

    public void setCanForceSubmit(String canForceSubmit) {
        this.canForceSubmit = canForceSubmit;
    }

    public String getNeedTotalVerify() {
        return needTotalVerify;
    }

    public void setNeedTotalVerify(String needTotalVerify) {
        this.needTotalVerify = needTotalVerify;
    }

    public Short getCountDept() {
        return countDept;
    }

    public void setCountDept(Short countDept) {
        this.countDept = countDept;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getCaliberId() {
        return caliberId;
    }

    public void setCaliberId(String caliberId) {
        this.caliberId = caliberId;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getSubmitStatus() {
        return submitStatus;
    }

    public void setSubmitStatus(String submitStatus) {
        this.submitStatus = submitStatus;
    }

    public String getInfo4web() {
        return info4web;
    }

    public void setInfo4web(String info4web) {
        this.info4web = info4web;
    }
}
