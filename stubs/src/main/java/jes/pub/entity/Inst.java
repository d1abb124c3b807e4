/* Stand-in for the absent in-house framework (jes.pub.entity): an institution (row of jes_inst). */
package jes.pub.entity;

public class Inst {

    private String instId;
    private String instName;
    private String instSmpName;
    private String parentInstId;
    private String legalPersonCode;
    private String legalPersonFlag;
    private String managerFlag;
    private String headquartersFlag;
    private int lpTypeMin;
    private int lpTypeMax;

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

    public String getInstSmpName() {
        return instSmpName;
    }

    public void setInstSmpName(String instSmpName) {
        this.instSmpName = instSmpName;
    }

    public String getParentInstId() {
        return parentInstId;
    }

    public void setParentInstId(String parentInstId) {
        this.parentInstId = parentInstId;
    }

    public String getLegalPersonCode() {
        return legalPersonCode;
    }

    public void setLegalPersonCode(String legalPersonCode) {
        this.legalPersonCode = legalPersonCode;
    }

    public String getLegalPersonFlag() {
        return legalPersonFlag;
    }

    public void setLegalPersonFlag(String legalPersonFlag) {
        this.legalPersonFlag = legalPersonFlag;
    }

    /** "Y" for a management institution. */
    public String getManagerFlag() {
        return managerFlag;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }

    /** "Y" for the head office. */
    public String getHeadquartersFlag() {
        return headquartersFlag;
    }

    public void setHeadquartersFlag(String headquartersFlag) {
        this.headquartersFlag = headquartersFlag;
    }

    /** Lowest institution type (formula group) that applies to this institution; 0 when unset. */
    public int getLpTypeMin() {
        return lpTypeMin;
    }

    public void setLpTypeMin(int lpTypeMin) {
        this.lpTypeMin = lpTypeMin;
    }

    /** Highest institution type (formula group) that applies to this institution; 0 when unset. */
    public int getLpTypeMax() {
        return lpTypeMax;
    }

    public void setLpTypeMax(int lpTypeMax) {
        this.lpTypeMax = lpTypeMax;
    }
}
