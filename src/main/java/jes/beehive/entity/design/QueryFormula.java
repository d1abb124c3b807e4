package jes.beehive.entity.design;

/**
 * A formula row of the formula query (ReportMapperDAO.listQueryFormula), with the report, row and
 * column names and the label of its calculation type (infoValue) added.
 */
public class QueryFormula extends Formula {

    private static final long serialVersionUID = 3198275480231648530L;

    private String reportName;
    private String colName;
    private String rowName;
    private String infoValue;

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getRowName() {
        return rowName;
    }

    public void setRowName(String rowName) {
        this.rowName = rowName;
    }

    public String getInfoValue() {
        return infoValue;
    }

    public void setInfoValue(String infoValue) {
        this.infoValue = infoValue;
    }
}
