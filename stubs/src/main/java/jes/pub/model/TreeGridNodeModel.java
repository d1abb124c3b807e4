/* Stand-in for the absent in-house framework (jes.pub.model): a tree-grid node with grid columns c1..c5. */
package jes.pub.model;

public class TreeGridNodeModel extends TreeNodeModel {

    private String c1;
    private String c2;
    private String c3;
    private String c4;
    private String c5;

    public String getC1() {
        return c1;
    }

    public void setC1(String c1) {
        this.c1 = c1;
    }

    public String getC2() {
        return c2;
    }

    public void setC2(String c2) {
        this.c2 = c2;
    }

    public String getC3() {
        return c3;
    }

    public void setC3(String c3) {
        this.c3 = c3;
    }

    public String getC4() {
        return c4;
    }

    public void setC4(String c4) {
        this.c4 = c4;
    }

    public String getC5() {
        return c5;
    }

    public void setC5(String c5) {
        this.c5 = c5;
    }
}
