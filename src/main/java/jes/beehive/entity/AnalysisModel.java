/*
 * Plain bean carrying one saved analysis model between the database, the controller and the page.
 * It has no behaviour: every property is a field with a getter and setter, and nothing is checked
 * here, so a null or unexpected role or type string passes through unchanged.
 */
package jes.beehive.entity;

/**
 * A row of beehive_analysis_model. modelConfig holds the model as JSON text; modelRole is
 * "self", "dept" or "pub".
 */
public class AnalysisModel {

    private String modelId;
    private String modelName;
    /**
     * Designer type of the model: the tests save "gj" and "sjxl", and the designer pages emit
     * "gj", "zb", "sjxl" and "jq".
     */
    private String modelType;
    private String ssId;
    private String modelConfig;
    private String createUser;
    private String modelRole;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getModelConfig() {
        return modelConfig;
    }

    public void setModelConfig(String modelConfig) {
        this.modelConfig = modelConfig;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getModelRole() {
        return modelRole;
    }

    public void setModelRole(String modelRole) {
        this.modelRole = modelRole;
    }
}
