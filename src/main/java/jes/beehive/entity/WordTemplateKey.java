/*
 * Carries the template id and ssId that identify a WordTemplate; the no-argument constructor
 * leaves both null for later filling by the setters.
 */
package jes.beehive.entity;

public class WordTemplateKey {

	private String templateId;
	private String ssId;

	public WordTemplateKey() {

	}

	public WordTemplateKey(String templateId, String ssId) {
		this.templateId = templateId;
		this.ssId = ssId;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

}
