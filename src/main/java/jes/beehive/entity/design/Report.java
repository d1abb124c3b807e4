/*
 * Carries one report definition as plain bean properties and derives from them what the data layer
 * needs: the length kind, the physical table names and the report whose cell relations apply. The
 * derived values come from ReportGlobalConfig constants and StringUtil. Changing the table prefix,
 * the suffix or the LENGTH_FLAG names therefore changes every table name and length test computed
 * here.
 */
package jes.beehive.entity.design;

import java.io.Serializable;

import jes.beehive.model.report.ReportGlobalConfig;
import jes.utils.StringUtil;

/**
 * Report definition, one row of beehive_report. Extended by jes.beehive.model.report.Report, which
 * is built from it with BeanUtils.copyProperties, so every column is a plain bean property.
 */
public class Report implements Serializable {

    /**
     * Fixed, so that serialized instances stay readable after compatible field changes; changing
     * it makes reports serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 4406719546523812734L;

    private String reportId;
    private String reportName;
    private String ssId;
    private String reportFreqence;
    /**
     * reportBatch, baseUnit, tolerance, precisionNum and countDept are wrappers, so an unset
     * column is null. Unboxing any of them without a check throws a NullPointerException.
     */
    private Integer reportBatch;
    private String systemFlag;
    private Integer baseUnit;
    /**
     * Compared case-sensitively by isRowLength and isFixedLength against the LENGTH_FLAG names, so
     * "r", null or any other value makes both false.
     */
    private String lengthFlag;
    private Double tolerance;
    private String analyzeOnline;
    private String auotPages;
    private String saveType;
    /**
     * A blank value, as StringUtil.isBlank decides it, means the report is its own base.
     */
    private String baseReport;
    private String brPara1;
    private String brPara2;
    private String status1;
    private String status2;
    private String status3;
    private String status4;
    private String status5;
    private String status6;
    private String status7;
    private String status8;
    private String createUser;
    private String modifyUser;
    private String modifyTime;
    private String currModifyUser;
    private String needTotalVerify;
    private String canForceSubmit;
    private Integer precisionNum;
    private String usingFlag;
    /**
     * An Integer here while ReportStatus holds countDept as a Short; code that moves the value
     * between the two must convert it.
     */
    private Integer countDept;
    private String oldReportId;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getReportFreqence() {
        return reportFreqence;
    }

    public void setReportFreqence(String reportFreqence) {
        this.reportFreqence = reportFreqence;
    }

    public Integer getReportBatch() {
        return reportBatch;
    }

    public void setReportBatch(Integer reportBatch) {
        this.reportBatch = reportBatch;
    }

    public String getSystemFlag() {
        return systemFlag;
    }

    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }

    public Integer getBaseUnit() {
        return baseUnit;
    }

    public void setBaseUnit(Integer baseUnit) {
        this.baseUnit = baseUnit;
    }

    public String getLengthFlag() {
        return lengthFlag;
    }

    public void setLengthFlag(String lengthFlag) {
        this.lengthFlag = lengthFlag;
    }

    public Double getTolerance() {
        return tolerance;
    }

    public void setTolerance(Double tolerance) {
        this.tolerance = tolerance;
    }

    public String getAnalyzeOnline() {
        return analyzeOnline;
    }

    public void setAnalyzeOnline(String analyzeOnline) {
        this.analyzeOnline = analyzeOnline;
    }

    public String getAuotPages() {
        return auotPages;
    }

    public void setAuotPages(String auotPages) {
        this.auotPages = auotPages;
    }

    public String getSaveType() {
        return saveType;
    }

    public void setSaveType(String saveType) {
        this.saveType = saveType;
    }

    public String getBaseReport() {
        return baseReport;
    }

    public void setBaseReport(String baseReport) {
        this.baseReport = baseReport;
    }

    public String getBrPara1() {
        return brPara1;
    }

    public void setBrPara1(String brPara1) {
        this.brPara1 = brPara1;
    }

    public String getBrPara2() {
        return brPara2;
    }

    public void setBrPara2(String brPara2) {
        this.brPara2 = brPara2;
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

    public String getStatus3() {
        return status3;
    }

    public void setStatus3(String status3) {
        this.status3 = status3;
    }

    public String getStatus4() {
        return status4;
    }

    public void setStatus4(String status4) {
        this.status4 = status4;
    }

    public String getStatus5() {
        return status5;
    }

    public void setStatus5(String status5) {
        this.status5 = status5;
    }

    public String getStatus6() {
        return status6;
    }

    public void setStatus6(String status6) {
        this.status6 = status6;
    }

    public String getStatus7() {
        return status7;
    }

    public void setStatus7(String status7) {
        this.status7 = status7;
    }

    public String getStatus8() {
        return status8;
    }

    public void setStatus8(String status8) {
        this.status8 = status8;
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

    public String getCurrModifyUser() {
        return currModifyUser;
    }

    public void setCurrModifyUser(String currModifyUser) {
        this.currModifyUser = currModifyUser;
    }

    public String getNeedTotalVerify() {
        return needTotalVerify;
    }

    public void setNeedTotalVerify(String needTotalVerify) {
        this.needTotalVerify = needTotalVerify;
    }

    public String getCanForceSubmit() {
        return canForceSubmit;
    }

    public void setCanForceSubmit(String canForceSubmit) {
        this.canForceSubmit = canForceSubmit;
    }

    public Integer getPrecisionNum() {
        return precisionNum;
    }

    public void setPrecisionNum(Integer precisionNum) {
        this.precisionNum = precisionNum;
    }

    public String getUsingFlag() {
        return usingFlag;
    }

    public void setUsingFlag(String usingFlag) {
        this.usingFlag = usingFlag;
    }

    public Integer getCountDept() {
        return countDept;
    }

    public void setCountDept(Integer countDept) {
        this.countDept = countDept;
    }

    public String getOldReportId() {
        return oldReportId;
    }

    public void setOldReportId(String oldReportId) {
        this.oldReportId = oldReportId;
    }

    /**
     * Row-expanding report (lengthFlag "R"); its data rows are read ordered by RRID.
     */
    public boolean isRowLength() {
        // The constant comes first, so a null lengthFlag gives false instead of a
        // NullPointerException.
        return ReportGlobalConfig.LENGTH_FLAG.R.name().equals(lengthFlag);
    }

    /**
     * Fixed-length report (lengthFlag "N").
     */
    public boolean isFixedLength() {
        // This uses the same null-safe comparison, so a report whose lengthFlag holds another
        // value is neither fixed nor row-expanding.
        return ReportGlobalConfig.LENGTH_FLAG.N.name().equals(lengthFlag);
    }

    /**
     * Data table of the report, e.g. "rd_r01" for report R01.
     */
    public String getPhysicalTableName() {
        // Prefix and id are joined before lowercasing, so R01 and r01 map to the same table. A
        // null reportId yields the prefix followed by "null".
        return (ReportGlobalConfig.REPORT_PHYSICAL_TABLE_PRE + reportId).toLowerCase();
    }

    /**
     * Initial-data table of the report, e.g. "rd_r01_init".
     */
    public String getPhysicalInitTableName() {
        // The suffix is appended after getPhysicalTableName has lowercased the base name, so the
        // suffix keeps its own case.
        return getPhysicalTableName() + ReportGlobalConfig.REPORT_PHYSICAL_TABLE_SUF;
    }

    /**
     * A derived report shares cell relations with its base report: returns baseReport when set,
     * otherwise reportId.
     */
    public String getBaseReportOrReportId() {
        // Example: baseReport "R01" on report R01A gives R01, while a null or blank baseReport
        // gives R01A itself.
        return StringUtil.isBlank(baseReport) ? reportId : baseReport;
    }

    /**
     * Tree node text: id and name.
     */
    public String getDisplay() {
        // The layout of id and name is left to StringUtil.idNameText, so the tree text changes
        // whenever that method does.
        return StringUtil.idNameText(reportId, reportName);
    }

    @Override
    public String toString() {
        // Shows six fields only, leaving out the status, user and numeric columns, so two reports
        // that print alike may still differ.
        return "Report [reportId=" + reportId + ", reportName=" + reportName + ", ssId=" + ssId
                + ", reportFreqence=" + reportFreqence + ", lengthFlag=" + lengthFlag
                + ", baseReport=" + baseReport + "]";
    }
}
