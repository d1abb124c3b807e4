/*
 * Describes one operation: its id, name, type, group settings and flag strings. The is* methods
 * turn the flags into booleans, the group getters fill in a default, and getSimpleName returns the
 * first character of the name.
 */
package jes.beehive.entity;

import jes.utils.StringUtil;
import jes.utils.StringUtils;

public class Operate {
	private String operId;
	private String operName;
	private String operType;
	private String maxGroup;
	private String startGroup;
	private String systemFlag;
	private String btnFlag;
	private String batchFlag;
	private String saveVerifyFlag;
	private String simpleFlag;

	/**
	 * Each is* check is true only for exactly "Y", so null, "y" or "N" all give false.
	 */
	public boolean isBtn() {
		return "Y".equals(btnFlag);
	}

	public boolean isSystem() {
		return "Y".equals(systemFlag);
	}
	
	public boolean isBatch() {
		return "Y".equals(batchFlag);
	}
	
	public boolean isSaveVerify() {
		return "Y".equals(saveVerifyFlag);
	}

	public String getOperId() {
		return operId;
	}

	public void setOperId(String operId) {
		this.operId = operId;
	}

	public String getOperName() {
		return operName;
	}

	public void setOperName(String operName) {
		this.operName = operName;
	}
	
	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	/**
	 * When StringUtil.isEmpty reports maxGroup empty, the getter writes "1" into the field, so
	 * this read changes the object and later reads also see "1".
	 */
	public String getMaxGroup() {
		if (StringUtil.isEmpty(maxGroup)) {
			maxGroup = "1";
		}
		return maxGroup;
	}

	public void setMaxGroup(String maxGroup) {
		this.maxGroup = maxGroup;
	}

	/**
	 * Same as getMaxGroup: an empty startGroup becomes "1" and stays stored.
	 */
	public String getStartGroup() {
		if (StringUtil.isEmpty(startGroup)) {
			startGroup = "1";
		}
		return startGroup;
	}

	public void setStartGroup(String startGroup) {
		this.startGroup = startGroup;
	}

	public String getSystemFlag() {
		return systemFlag;
	}

	public void setSystemFlag(String systemFlag) {
		this.systemFlag = systemFlag;
	}

	public String getBtnFlag() {
		return btnFlag;
	}

	public void setBtnFlag(String btnFlag) {
		this.btnFlag = btnFlag;
	}

	public String getBatchFlag() {
		return batchFlag;
	}

	public void setBatchFlag(String batchFlag) {
		this.batchFlag = batchFlag;
	}

	public String getSaveVerifyFlag() {
		return saveVerifyFlag;
	}

	public void setSaveVerifyFlag(String saveVerifyFlag) {
		this.saveVerifyFlag = saveVerifyFlag;
	}

	
	/**
	 * Returns the first character of operName, for example "Calculate" gives "C". When
	 * StringUtils.isNotEmpty is false, the name is returned unchanged.
	 */
	public String getSimpleName() {
		if(StringUtils.isNotEmpty(this.operName)) {
			return this.operName.substring(0, 1);
		}
		return this.operName;
		
	}

	public String getSimpleFlag() {
		return simpleFlag;
	}

	public void setSimpleFlag(String simpleFlag) {
		this.simpleFlag = simpleFlag;
	}
}
