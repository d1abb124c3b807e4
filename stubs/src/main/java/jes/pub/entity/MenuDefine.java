/* Stand-in for the absent in-house framework (jes.pub.entity): a menu definition. */
package jes.pub.entity;

public class MenuDefine {

    private String menuId;
    private String menuName;

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
