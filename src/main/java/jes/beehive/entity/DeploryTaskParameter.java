/*
 * A parameter bean for deploying a task. It holds ssId, template id, data date, three status
 * values stored as strings, the login user, and an otherScheduler flag.
 */
package jes.beehive.entity;

public class DeploryTaskParameter {
	private String ssId;
	private String taskTemplateId;
	private String dataDate;
	/**
	 * isInitAuto, isEtlStaus and selectiveTaskStatus hold strings, not booleans. Their values are
	 * not checked here.
	 */
	private String isInitAuto;
	private String isEtlStaus;
	private String selectiveTaskStatus;
	private String loginUser;
	/**
	 * Starts as false, and neither constructor sets it, so only setOtherScheduler changes it. As a
	 * Boolean it can be set to null, and unboxing a null value throws.
	 */
	private Boolean otherScheduler = false;

	/**
	 * Leaves every string field null so it can be filled through the setters.
	 */
	public DeploryTaskParameter() {
	}

	/**
	 * Sets every field except otherScheduler, which keeps its default of false.
	 */
	public DeploryTaskParameter(String ssId, String taskTemplateId,
			String dataDate, String isInitAuto, String isEtlStaus,
			String selectiveTaskStatus, String loginUser) {
		this.ssId = ssId;
		this.taskTemplateId = taskTemplateId;
		this.dataDate = dataDate;
		this.isInitAuto = isInitAuto;
		this.isEtlStaus = isEtlStaus;
		this.selectiveTaskStatus = selectiveTaskStatus;
		this.loginUser = loginUser;
	}

	public String getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getTaskTemplateId() {
		return taskTemplateId;
	}

	public void setTaskTemplateId(String taskTemplateId) {
		this.taskTemplateId = taskTemplateId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getIsInitAuto() {
		return isInitAuto;
	}

	public void setIsInitAuto(String isInitAuto) {
		this.isInitAuto = isInitAuto;
	}

	public String getIsEtlStaus() {
		return isEtlStaus;
	}

	public void setIsEtlStaus(String isEtlStaus) {
		this.isEtlStaus = isEtlStaus;
	}

	public String getSelectiveTaskStatus() {
		return selectiveTaskStatus;
	}

	public void setSelectiveTaskStatus(String selectiveTaskStatus) {
		this.selectiveTaskStatus = selectiveTaskStatus;
	}

	public Boolean getOtherScheduler() {
		return otherScheduler;
	}

	public void setOtherScheduler(Boolean otherScheduler) {
		this.otherScheduler = otherScheduler;
	}
}
