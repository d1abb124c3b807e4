/* Stand-in for the absent in-house framework (jes.tools): one summary-relation edge (parent, child and summing flags). */
package jes.tools;

/**
 * calcFlag "Y" (or "U") marks a child that takes part in the sum; operatorFlag "-" subtracts it.
 * The parent of a top node is the literal "ROOT".
 */
public class ParentChildSummary<P extends String, C extends String> extends ParentChild<P, C> {

    private String calcFlag;
    private String operatorFlag;

    public String getCalcFlag() {
        return calcFlag;
    }

    public void setCalcFlag(String calcFlag) {
        this.calcFlag = calcFlag;
    }

    public String getOperatorFlag() {
        return operatorFlag;
    }

    public void setOperatorFlag(String operatorFlag) {
        this.operatorFlag = operatorFlag;
    }
}
