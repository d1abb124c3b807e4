/*
 * Describes a task template as plain mutable properties. It has the inherited ssId and
 * taskTemplateId plus scheduling settings: frequency, batch, several deadlines, start mode, offset
 * days and start time. It also has a summary type id and name, a set of need-prefixed strings,
 * status strings, creator and modifier details, and an ETL job id. All are Strings except
 * offsetDays, which is a Short. getFrequenceTypeDefine is a static helper that needs no instance
 * and returns a freshly built code table on each call.
 */
package jes.beehive.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Neither this class nor TaskTemplateKey declares equals or hashCode, so identity equality
 * applies. Two templates with the same ssId and taskTemplateId are different map keys.
 */
public class TaskTemplate extends TaskTemplateKey {
	
	private String workDayId; 

	/**
	 * Like the other deadline and time fields here, held as an unchecked String.
	 */
	private String systemAudDeadline; 

	public String getWorkDayId() {
		return workDayId;
	}

	public void setWorkDayId(String workDayId) {
		this.workDayId = workDayId;
	}

	public String getSystemAudDeadline() {
		return systemAudDeadline;
	}

	public void setSystemAudDeadline(String systemAudDeadline) {
		this.systemAudDeadline = systemAudDeadline;
	}
	
    /**
     * The remaining fields are declared after the first two accessors. Declaration order has no
     * effect on behaviour.
     */
    private String taskTemplateName;

    private String taskFrequence;

    private String taskBatch;

    private String systemDeadline;

    private String innerDeadline;

    private String startMode;

    /**
     * Boxed Short, so it may be null, and unboxing a null throws NullPointerException. Values
     * outside -32768 to 32767 cannot be stored.
     */
    private Short offsetDays;

    private String startTime;

    private String summaryTypeId;

    /**
     * Set independently of summaryTypeId. Nothing here keeps the id and the name consistent with
     * each other.
     */
    private String summaryTypeName;

    private String taskDesc;

    private String fileDescRef;

    private String status1;

    private String status2;

    private String createUser;

    private String modifyUser;

    private String modifyTime;

    /**
     * The need-prefixed fields are Strings, not booleans, so callers compare them against whatever
     * values they store.
     */
    private String needReday;

    private String needReview;

    private String needAuditSelf;

    private String needFourEyes;

    private String needAuditSup;

    private String auditSupMode;

    private String needSubmitCheck;

    private String bankBySumType;

    private String initOpers;

    private String initAuto;

    private String consultant;

    private String etlJobId;

    public String getTaskTemplateName() {
        return taskTemplateName;
    }

    public void setTaskTemplateName(String taskTemplateName) {
        this.taskTemplateName = taskTemplateName;
    }

    public String getTaskFrequence() {
        return taskFrequence;
    }

    public void setTaskFrequence(String taskFrequence) {
        this.taskFrequence = taskFrequence;
    }

    public String getTaskBatch() {
        return taskBatch;
    }

    public void setTaskBatch(String taskBatch) {
        this.taskBatch = taskBatch;
    }

    public String getSystemDeadline() {
        return systemDeadline;
    }

    public void setSystemDeadline(String systemDeadline) {
        this.systemDeadline = systemDeadline;
    }

    public String getInnerDeadline() {
        return innerDeadline;
    }

    public void setInnerDeadline(String innerDeadline) {
        this.innerDeadline = innerDeadline;
    }

    public String getStartMode() {
        return startMode;
    }

    public void setStartMode(String startMode) {
        this.startMode = startMode;
    }

    public Short getOffsetDays() {
        return offsetDays;
    }

    public void setOffsetDays(Short offsetDays) {
        this.offsetDays = offsetDays;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSummaryTypeId() {
        return summaryTypeId;
    }

    public void setSummaryTypeId(String summaryTypeId) {
        this.summaryTypeId = summaryTypeId;
    }

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    public String getFileDescRef() {
        return fileDescRef;
    }

    public void setFileDescRef(String fileDescRef) {
        this.fileDescRef = fileDescRef;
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

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getModifyUser() {
        return modifyUser;
    }

    public void setModifyUser(String modifyUser) {
        this.modifyUser = modifyUser;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getNeedReday() {
        return needReday;
    }

    public void setNeedReday(String needReday) {
        this.needReday = needReday;
    }

    public String getNeedReview() {
        return needReview;
    }

    public void setNeedReview(String needReview) {
        this.needReview = needReview;
    }

    public String getNeedAuditSelf() {
        return needAuditSelf;
    }

    public void setNeedAuditSelf(String needAuditSelf) {
        this.needAuditSelf = needAuditSelf;
    }

    public String getNeedFourEyes() {
        return needFourEyes;
    }

    public void setNeedFourEyes(String needFourEyes) {
        this.needFourEyes = needFourEyes;
    }

    public String getNeedAuditSup() {
        return needAuditSup;
    }

    public void setNeedAuditSup(String needAuditSup) {
        this.needAuditSup = needAuditSup;
    }

    public String getAuditSupMode() {
        return auditSupMode;
    }

    public void setAuditSupMode(String auditSupMode) {
        this.auditSupMode = auditSupMode;
    }

    public String getNeedSubmitCheck() {
        return needSubmitCheck;
    }

    public void setNeedSubmitCheck(String needSubmitCheck) {
        this.needSubmitCheck = needSubmitCheck;
    }

    public String getBankBySumType() {
        return bankBySumType;
    }

    public void setBankBySumType(String bankBySumType) {
        this.bankBySumType = bankBySumType;
    }

    public String getInitOpers() {
        return initOpers;
    }

    public void setInitOpers(String initOpers) {
        this.initOpers = initOpers;
    }

    public String getInitAuto() {
        return initAuto;
    }

    public void setInitAuto(String initAuto) {
        this.initAuto = initAuto;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
    }

    public String getEtlJobId() {
        return etlJobId;
    }

    public void setEtlJobId(String etlJobId) {
        this.etlJobId = etlJobId;
    }

    public String getSummaryTypeName() {
        return summaryTypeName;
    }

    public void setSummaryTypeName(String summaryTypeName) {
        this.summaryTypeName = summaryTypeName;
    }

    /**
     * Builds a new HashMap on every call, so a caller may change the returned map without
     * affecting later calls. The cost is one allocation and eight puts per call.
     */
    public static Map<String, String> getFrequenceTypeDefine() {
        // The raw Map and HashMap compile with an unchecked-conversion warning. Every key and
        // value put below is a String, so the declared Map<String, String> return type holds.
        Map r = new HashMap();
        // All eight codes map to distinct values. For example, get("RHQ") returns "3", while any
        // unlisted code returns null. Because the values are distinct, an inverted map would lose
        // no entries.
        r.put("RHY", "0");
        r.put("RHH", "1");
        r.put("RHQ", "3");
        r.put("RHM", "4");
        r.put("RHT", "5");
        r.put("RHZ", "6");
        r.put("RHD", "7");
        r.put("RHW", "8");
        return r;
    }
}
