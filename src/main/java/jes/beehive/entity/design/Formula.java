/*
 * Holds one formula attached to a report cell under a caliber, adding content, description and
 * flags to the row, column, calculation type and group it inherits from FormulaKey. Because equals
 * and hashCode come from FormulaKey, two formulas with the same row, column, calculation type and
 * group are equal even when their caliber or content differ, so sets or maps of formulas keep one
 * per key.
 */
package jes.beehive.entity.design;

import java.io.Serializable;

public class Formula extends FormulaKey implements Serializable{
	
	private static final long serialVersionUID = -200634134948344416L;
	private String caliberId;
    /**
     * needMemo starts as "N" and enabled as "Y"; the no-argument constructor keeps these defaults.
     */
    private String needMemo = "N";
    private String systemFlag;
    private String enabled = "Y";
    private String content;
    private String contentDesc;
    private String type;    
	public Formula() {
	}
	
	/**
	 * Assigns the inherited protected rowId and colId directly; calcType and groupId stay null, so
	 * isVerify, isWarning and isTotal return false until setCalcType is called.
	 */
	public Formula(String caliberId,String rowId,String colId) {
		this.caliberId = caliberId;
		this.rowId = rowId;
		this.colId = colId;
	}
	
	public String getCaliberId() {
        return caliberId;
    }
    public void setCaliberId(String caliberId) {
        this.caliberId = caliberId;
    }
    public String getNeedMemo() {
        return needMemo;
    }
    public void setNeedMemo(String needMemo) {
        this.needMemo = needMemo;
    }
    public String getSystemFlag() {
        return systemFlag;
    }
    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }
    public String getEnabled() {
        return enabled;
    }
    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getContentDesc() {
        return contentDesc;
    }
    public void setContentDesc(String contentDesc) {
        this.contentDesc = contentDesc;
    }
    /**
     * Compares with the constant first, so a null calcType gives false rather than an exception.
     */
    public boolean isVerify() {
    	return "verify".equals(calcType);
    }
    public boolean isWarning() {
    	return "warning".equals(calcType);
    }
    public boolean isTotal() {
    	return "total".equals(calcType);
    }
	@Override
	public String toString() {
		return "Formula [caliberId=" + caliberId + ", needMemo=" + needMemo
				+ ", systemFlag=" + systemFlag + ", enabled=" + enabled
				+ ", content=" + content + ", contentDesc=" + contentDesc
				+ ", type=" + type + ", rowId=" + rowId + ", colId=" + colId
				+ ", calcType=" + calcType + ", groupId=" + groupId + "]";
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
}
