/* Stand-in for the absent in-house framework (jes.pub.entity): an audit-trail record; a Map keyed by its property names, with typed accessors. */
package jes.pub.entity;

import java.util.HashMap;

public class AuditLog extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private String text(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public String getSsId() {
        return text("ssId");
    }

    public void setSsId(String ssId) {
        put("ssId", ssId);
    }

    public String getOperType() {
        return text("operType");
    }

    public void setOperType(String operType) {
        put("operType", operType);
    }

    public String getOperObject() {
        return text("operObject");
    }

    public void setOperObject(String operObject) {
        put("operObject", operObject);
    }

    public String getOperObjectKey() {
        return text("operObjectKey");
    }

    public void setOperObjectKey(String operObjectKey) {
        put("operObjectKey", operObjectKey);
    }

    public String getOperContent() {
        return text("operContent");
    }

    public void setOperContent(String operContent) {
        put("operContent", operContent);
    }

    public String getOperUser() {
        return text("operUser");
    }

    public void setOperUser(String operUser) {
        put("operUser", operUser);
    }

    public String getUserCname() {
        return text("userCname");
    }

    public void setUserCname(String userCname) {
        put("userCname", userCname);
    }

    public String getOperDateTime() {
        return text("operDateTime");
    }

    public void setOperDateTime(String operDateTime) {
        put("operDateTime", operDateTime);
    }

    /** The day of the audit (sic: "autit", as the callers spell it). */
    public String getAutitDateTime() {
        return text("autitDateTime");
    }

    public void setAutitDateTime(String autitDateTime) {
        put("autitDateTime", autitDateTime);
    }
}
