/*
 * Tree node holding the data-trace values of one cell for one bank and date. The node structure
 * comes from TreeNodeModel, and this class adds only the row and column ids and names and the
 * cell's values. Every value is a string, so numbers are kept in whatever text form the builder
 * supplies, and nothing here computes modifyValue from colValue and originalValue.
 */
package jes.beehive.model;

import jes.pub.model.TreeNodeModel;

/**
 * Tree node of the data trace: one bank's value of a cell, with its initial, previous-period
 * (sq) and previous-year-end (snm) values and the change against the original value.
 */
public class DataTraceTreeNodeMode extends TreeNodeModel {

    private String rowId;
    private String rowName;
    private String colId;
    private String colName;
    /**
     * A plain string; no date format is enforced.
     */
    private String dataDate;
    private String colValue;
    private String initValue;
    private String sqValue;
    private String snmValue;
    /**
     * Set separately from originalValue and colValue; this bean does not keep the three
     * consistent.
     */
    private String modifyValue;
    private String originalValue;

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

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getColValue() {
        return colValue;
    }

    public void setColValue(String colValue) {
        this.colValue = colValue;
    }

    public String getInitValue() {
        return initValue;
    }

    public void setInitValue(String initValue) {
        this.initValue = initValue;
    }

    public String getSqValue() {
        return sqValue;
    }

    public void setSqValue(String sqValue) {
        this.sqValue = sqValue;
    }

    public String getSnmValue() {
        return snmValue;
    }

    public void setSnmValue(String snmValue) {
        this.snmValue = snmValue;
    }

    public String getModifyValue() {
        return modifyValue;
    }

    public void setModifyValue(String modifyValue) {
        this.modifyValue = modifyValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public void setOriginalValue(String originalValue) {
        this.originalValue = originalValue;
    }
}
