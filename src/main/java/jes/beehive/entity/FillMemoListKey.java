/*
 * A key of three strings: subKey, a timestamp held as text, and a user id. It has getters and
 * setters only, with no equals or hashCode.
 */
package jes.beehive.entity;

public class FillMemoListKey {
	private String subKey;
	private String theTimeStamp;
	private String userId;

	public String getSubKey() {
		return subKey;
	}

	public void setSubKey(String subKey) {
		this.subKey = subKey;
	}

	public String getTheTimeStamp() {
		return theTimeStamp;
	}

	public void setTheTimeStamp(String theTimeStamp) {
		this.theTimeStamp = theTimeStamp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
