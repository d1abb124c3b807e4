/* Stand-in for the absent in-house framework (jes.pub.entity): an error found in a metadata definition (module, object key, message). */
package jes.pub.entity;

public class MetaDefineEx {

    private String module;
    private String objId;
    private String errorMsg;

    public MetaDefineEx() {
    }

    public MetaDefineEx(String module, String objId, String errorMsg) {
        this.module = module;
        this.objId = objId;
        this.errorMsg = errorMsg;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
