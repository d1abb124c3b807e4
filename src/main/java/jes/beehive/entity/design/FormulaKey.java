/*
 * Serves as the identity of a formula: row, column, calculation type and group, with value
 * equality over exactly these four fields. Subclasses such as Formula inherit equals and hashCode
 * unchanged, so their extra fields play no part in equality.
 */
package jes.beehive.entity.design;

import java.io.Serializable;

public class FormulaKey implements Serializable{
	private static final long serialVersionUID = -8616247259045147210L;
	/**
	 * Protected so subclass constructors can assign the key fields directly.
	 */
	protected String rowId;
    protected String colId;
    protected String calcType;
    protected String groupId;
    public String getRowId() {
        return rowId;
    }
    public void setRowId(String rowId) {
        this.rowId = rowId;
    }
    public String getColId() {
        return colId;
    }
    public void setColId(String colId) {
        this.colId = colId;
    }
    public String getCalcType() {
        return calcType;
    }
    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
    @Override
    public int hashCode() {
        // Combines the fields in the fixed order calcType, colId, groupId, rowId with multiplier
        // 31, counting a null field as 0; with all four null the result is 31^4 = 923521. The
        // fields are mutable, so changing one while the object sits in a hash-based collection
        // leaves it filed under its old hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((calcType == null) ? 0 : calcType.hashCode());
        result = prime * result + ((colId == null) ? 0 : colId.hashCode());
        result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
        result = prime * result + ((rowId == null) ? 0 : rowId.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than a class comparison, so a plain FormulaKey and a Formula with
        // the same four fields compare equal in both directions.
        if (!(obj instanceof FormulaKey))
            return false;
        FormulaKey other = (FormulaKey) obj;
        // Each field pair matches when both are null or equal by String.equals.
        if (calcType == null) {
            if (other.calcType != null)
                return false;
        } else if (!calcType.equals(other.calcType))
            return false;
        if (colId == null) {
            if (other.colId != null)
                return false;
        } else if (!colId.equals(other.colId))
            return false;
        if (groupId == null) {
            if (other.groupId != null)
                return false;
        } else if (!groupId.equals(other.groupId))
            return false;
        if (rowId == null) {
            if (other.rowId != null)
                return false;
        } else if (!rowId.equals(other.rowId))
            return false;
        return true;
    }  
    
}
