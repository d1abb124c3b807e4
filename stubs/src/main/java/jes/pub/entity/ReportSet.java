/* Stand-in for the absent in-house framework (jes.pub.entity): a report-set definition. */
package jes.pub.entity;

public class ReportSet {

    private String reportSetId;
    private String reportSetName;
    private String ssId;
    private String lpCode;
    private String instId;
    private String reportFreqence;
    private String fitechRangeName;
    private String v1;
    private String v2;
    private String v3;
    private String v4;
    private String v5;

    public String getReportSetId() {
        return reportSetId;
    }

    public void setReportSetId(String reportSetId) {
        this.reportSetId = reportSetId;
    }

    public String getReportSetName() {
        return reportSetName;
    }

    public void setReportSetName(String reportSetName) {
        this.reportSetName = reportSetName;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getLpCode() {
        return lpCode;
    }

    public void setLpCode(String lpCode) {
        this.lpCode = lpCode;
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getReportFreqence() {
        return reportFreqence;
    }

    public void setReportFreqence(String reportFreqence) {
        this.reportFreqence = reportFreqence;
    }

    public String getFitechRangeName() {
        return fitechRangeName;
    }

    public void setFitechRangeName(String fitechRangeName) {
        this.fitechRangeName = fitechRangeName;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    public String getV4() {
        return v4;
    }

    public void setV4(String v4) {
        this.v4 = v4;
    }

    public String getV5() {
        return v5;
    }

    public void setV5(String v5) {
        this.v5 = v5;
    }
}
