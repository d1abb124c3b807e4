/* Stand-in for the absent in-house framework (jes.pub.entity): the signed-in user (row of jes_user with its institution and department names), returned by Login.getUser(). */
package jes.pub.entity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class User {

    private String userId;
    private String userName;
    private String instId;
    private String instName;
    private String departId;
    private String departName;
    private boolean realAdmin;
    private Set<String> busAdminSsIds = Collections.emptySet();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getInstId() {
        return instId;
    }

    public void setInstId(String instId) {
        this.instId = instId;
    }

    public String getInstName() {
        return instName;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    /** Super administrator (jes_user.ADMIN_FLAG = 'Y'). */
    public boolean isRealAdmin() {
        return realAdmin;
    }

    public void setRealAdmin(boolean realAdmin) {
        this.realAdmin = realAdmin;
    }

    /** Business administrator of the subsystem: named in its SS_ADMIN1..3. */
    public boolean isBusAdminSs(String ssId) {
        return busAdminSsIds.contains(ssId);
    }

    public void setBusAdminSsIds(Set<String> busAdminSsIds) {
        this.busAdminSsIds = Collections.unmodifiableSet(new HashSet<String>(busAdminSsIds));
    }
}
