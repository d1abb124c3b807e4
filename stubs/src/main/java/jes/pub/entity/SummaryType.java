/* Stand-in for the absent in-house framework (jes.pub.entity): a summary (aggregation) type of a subsystem (row of jes_inst_summary_types). */
package jes.pub.entity;

public class SummaryType {

    private String ssId;
    private String summaryTypeId;
    private String summaryTypeName;
    private String lastModifyDate;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getSummaryTypeId() {
        return summaryTypeId;
    }

    public void setSummaryTypeId(String summaryTypeId) {
        this.summaryTypeId = summaryTypeId;
    }

    public String getSummaryTypeName() {
        return summaryTypeName;
    }

    public void setSummaryTypeName(String summaryTypeName) {
        this.summaryTypeName = summaryTypeName;
    }

    public String getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(String lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }
}
