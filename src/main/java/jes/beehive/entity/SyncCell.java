/*
 * Flat bean naming one report cell, by report, row and column ids with their names, for a bank,
 * date and caliber, together with a user and an attention flag. It serves both as a row of a sync
 * listing and as a cell-attention record, so in either use the fields only the other use needs
 * stay null. There is no logic: every field is set and read exactly as given.
 */
package jes.beehive.entity;

/**
 * A cell of a sync list or a cell-attention row (beehive_cell_attention). attention is the Y/N
 * flag of the listings.
 */
public class SyncCell {

    private String reportId;
    private String reportName;
    private String rowId;
    private String rowName;
    private String colId;
    private String colName;
    private String bankId;
    private String dataDate;
    private String caliberId;
    /**
     * Held apart from rowId; this class does not derive either one from the other.
     */
    private String cellRowId;
    private String userId;
    /**
     * Kept as a plain string: nothing here limits it to Y or N, and null is allowed.
     */
    private String attention;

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

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public String getRowName() {
        return rowName;
    }

    public void setRowName(String rowName) {
        this.rowName = rowName;
    }

    public String getColId() {
        return colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }

    public String getColName() {
        return colName;
    }

    public void setColName(String colName) {
        this.colName = colName;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getCaliberId() {
        return caliberId;
    }

    public void setCaliberId(String caliberId) {
        this.caliberId = caliberId;
    }

    public String getCellRowId() {
        return cellRowId;
    }

    public void setCellRowId(String cellRowId) {
        this.cellRowId = cellRowId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }
}
