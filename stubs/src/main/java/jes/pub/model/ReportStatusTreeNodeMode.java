/* Stand-in for the absent in-house framework (jes.pub.model): a tree node carrying a report's input and verify status labels. */
package jes.pub.model;

public class ReportStatusTreeNodeMode extends TreeNodeModel {

    private String inputStatus;
    private String verifyStatus;

    public String getInputStatus() {
        return inputStatus;
    }

    public void setInputStatus(String inputStatus) {
        this.inputStatus = inputStatus;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
