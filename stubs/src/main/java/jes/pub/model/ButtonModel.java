/* Stand-in for the absent in-house framework (jes.pub.model): a configured UI button (its ExtJS snippet and how it is dealt with). */
package jes.pub.model;

/** Filled by ButtonService; dealType "hidden" means the button is not shown. */
public class ButtonModel {

    private String dealType;
    private String extJsSimpleScript;

    public String getDealType() {
        return dealType;
    }

    public void setDealType(String dealType) {
        this.dealType = dealType;
    }

    public String getExtJsSimpleScript() {
        return extJsSimpleScript;
    }

    public void setExtJsSimpleScript(String extJsSimpleScript) {
        this.extJsSimpleScript = extJsSimpleScript;
    }
}
