/* Stand-in for the absent in-house framework (jes.pub.model): a tree node with a checkbox ("checked" in the JSON). */
package jes.pub.model;

public class CheckedTreeNodeModel extends TreeNodeModel {

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
