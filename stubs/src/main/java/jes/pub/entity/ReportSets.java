/* Stand-in for the absent in-house framework (jes.pub.entity): one resource pair of a report set (row of jes_report_sets). */
package jes.pub.entity;

public class ReportSets {

    private String reportSetId;
    private String resId1;
    private String resName1;
    private String resId2;
    private String resName2;

    public String getReportSetId() {
        return reportSetId;
    }

    public void setReportSetId(String reportSetId) {
        this.reportSetId = reportSetId;
    }

    public String getResId1() {
        return resId1;
    }

    public void setResId1(String resId1) {
        this.resId1 = resId1;
    }

    public String getResName1() {
        return resName1;
    }

    public void setResName1(String resName1) {
        this.resName1 = resName1;
    }

    public String getResId2() {
        return resId2;
    }

    public void setResId2(String resId2) {
        this.resId2 = resId2;
    }

    public String getResName2() {
        return resName2;
    }

    public void setResName2(String resName2) {
        this.resName2 = resName2;
    }
}
