/*
 * Pairs a frId with a bank id, both strings, with plain getters and setters.
 */
package jes.beehive.entity;

public class FitechRange { 
	private String frId; 
	private String bankId;
	public String getFrId() {
		return frId;
	}
	public void setFrId(String frId) {
		this.frId = frId;
	}
	public String getBankId() {
		return bankId;
	}
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}  
	
}
