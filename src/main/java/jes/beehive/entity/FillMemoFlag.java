/*
 * A FillMemoFlagKey with an extra subKey string, exposed through a getter and setter.
 */
package jes.beehive.entity;

public class FillMemoFlag extends FillMemoFlagKey{
	private String subKey;

	public String getSubKey() {
		return subKey;
	}

	public void setSubKey(String subKey) {
		this.subKey = subKey;
	}
	
}
