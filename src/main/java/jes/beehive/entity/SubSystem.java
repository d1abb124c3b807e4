/*
 * Holds one subsystem record as nineteen mutable properties, eighteen Strings plus an Integer
 * ssOrder, each read and written through a plain getter and setter pair. Equality and hashing are
 * value-based over every one of those fields, so two instances are equal only when all nineteen
 * match, with nulls matching only nulls. isGroup derives a yes/no answer from ssSubject alone.
 * Because hashCode reads mutable fields, changing any property after an instance is placed in a
 * HashSet or used as a HashMap key changes its hash, and the collection may no longer find it.
 */
package jes.beehive.entity;

/**
 * No constructor is declared, so the implicit no-argument one leaves every field null until a
 * setter runs. A fresh instance therefore returns false from isGroup and equals any other fresh
 * SubSystem.
 */
public class SubSystem {
	
    /**
     * ssId takes part in equality like every other field, so two records that share an ssId but
     * differ in, say, ssName are not equal.
     */
    private String ssId;

    private String ssName;

    private String ssInnerUrl;

    private String ssOuterUrl;

    private String ssIcon;

    private String ssMenuVisible;

    private String ssRunningState;

    private String ssTestUri;

    private String ssDeafultPage;

    private String ssAdmin1;

    private String ssAdmin2;

    private String ssAdmin3;

    /**
     * isGroup returns true only when this holds exactly "GROUP", matched case-sensitively; "group"
     * or " GROUP" give false.
     */
    private String ssSubject;

    private String ssExt;

    private String ssDesc;

    /**
     * Boxed, so it may be null. hashCode counts null as 0, and equals matches a null ssOrder only
     * against another null.
     */
    private Integer ssOrder;

    private String ssUrlExt;

    private String ssShowType;

    private String ssDatasourceId;

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getSsName() {
        return ssName;
    }

    public void setSsName(String ssName) {
        this.ssName = ssName;
    }

    public String getSsInnerUrl() {
        return ssInnerUrl;
    }

    public void setSsInnerUrl(String ssInnerUrl) {
        this.ssInnerUrl = ssInnerUrl;
    }

    public String getSsOuterUrl() {
        return ssOuterUrl;
    }

    public void setSsOuterUrl(String ssOuterUrl) {
        this.ssOuterUrl = ssOuterUrl;
    }

    public String getSsIcon() {
        return ssIcon;
    }

    public void setSsIcon(String ssIcon) {
        this.ssIcon = ssIcon;
    }

    public String getSsMenuVisible() {
        return ssMenuVisible;
    }

    public void setSsMenuVisible(String ssMenuVisible) {
        this.ssMenuVisible = ssMenuVisible;
    }

    public String getSsRunningState() {
        return ssRunningState;
    }

    public void setSsRunningState(String ssRunningState) {
        this.ssRunningState = ssRunningState;
    }

    public String getSsTestUri() {
        return ssTestUri;
    }

    public void setSsTestUri(String ssTestUri) {
        this.ssTestUri = ssTestUri;
    }

    public String getSsDeafultPage() {
        return ssDeafultPage;
    }

    public void setSsDeafultPage(String ssDeafultPage) {
        this.ssDeafultPage = ssDeafultPage;
    }

    public String getSsAdmin1() {
        return ssAdmin1;
    }

    public void setSsAdmin1(String ssAdmin1) {
        this.ssAdmin1 = ssAdmin1;
    }

    public String getSsAdmin2() {
        return ssAdmin2;
    }

    public void setSsAdmin2(String ssAdmin2) {
        this.ssAdmin2 = ssAdmin2;
    }

    public String getSsAdmin3() {
        return ssAdmin3;
    }

    public void setSsAdmin3(String ssAdmin3) {
        this.ssAdmin3 = ssAdmin3;
    }

    /**
     * isGroup reads the subject through this getter rather than the field, so a subclass that
     * overrides the getter also changes the result of isGroup.
     */
    public String getSsSubject() {
        return ssSubject;
    }

    public void setSsSubject(String ssSubject) {
        this.ssSubject = ssSubject;
    }

    public String getSsExt() {
        return ssExt;
    }

    public void setSsExt(String ssExt) {
        this.ssExt = ssExt;
    }

    public String getSsDesc() {
        return ssDesc;
    }

    public void setSsDesc(String ssDesc) {
        this.ssDesc = ssDesc;
    }

    public Integer getSsOrder() {
        return ssOrder;
    }

    public void setSsOrder(Integer ssOrder) {
        this.ssOrder = ssOrder;
    }

    public String getSsUrlExt() {
        return ssUrlExt;
    }

    public void setSsUrlExt(String ssUrlExt) {
        this.ssUrlExt = ssUrlExt;
    }

    public String getSsShowType() {
        return ssShowType;
    }

    public void setSsShowType(String ssShowType) {
        this.ssShowType = ssShowType;
    }

    public String getSsDatasourceId() {
        return ssDatasourceId;
    }

    public void setSsDatasourceId(String ssDatasourceId) {
        this.ssDatasourceId = ssDatasourceId;
    }

    /**
     * Kept consistent with equals: both cover the same nineteen fields, so equal objects always
     * produce equal hashes. Adding a field to one of the two methods without the other would break
     * that.
     */
    @Override
    public int hashCode() {
        // Each step computes result = 31 * result + fieldHash, so a field's position in the
        // sequence affects its weight in the final value.
        final int prime = 31;
        // Starting at 1 rather than 0 makes a leading run of null fields still change the result.
        // For example, if only ssAdmin1 is set, the first step gives 31 + ssAdmin1.hashCode().
        // Each of the 18 later steps then multiplies by 31, with int overflow wrapping silently.
        int result = 1;
        // A null field contributes 0 instead of calling hashCode on it, which would throw
        // NullPointerException.
        result = prime * result + ((ssAdmin1 == null) ? 0 : ssAdmin1.hashCode());
        result = prime * result + ((ssAdmin2 == null) ? 0 : ssAdmin2.hashCode());
        result = prime * result + ((ssAdmin3 == null) ? 0 : ssAdmin3.hashCode());
        result = prime * result + ((ssDatasourceId == null) ? 0 : ssDatasourceId.hashCode());
        result = prime * result + ((ssDeafultPage == null) ? 0 : ssDeafultPage.hashCode());
        result = prime * result + ((ssDesc == null) ? 0 : ssDesc.hashCode());
        result = prime * result + ((ssExt == null) ? 0 : ssExt.hashCode());
        result = prime * result + ((ssIcon == null) ? 0 : ssIcon.hashCode());
        result = prime * result + ((ssId == null) ? 0 : ssId.hashCode());
        result = prime * result + ((ssInnerUrl == null) ? 0 : ssInnerUrl.hashCode());
        result = prime * result + ((ssMenuVisible == null) ? 0 : ssMenuVisible.hashCode());
        result = prime * result + ((ssName == null) ? 0 : ssName.hashCode());
        // Integer.hashCode is the int value itself, so an ssOrder of 5 adds 5 at this step.
        result = prime * result + ((ssOrder == null) ? 0 : ssOrder.hashCode());
        result = prime * result + ((ssOuterUrl == null) ? 0 : ssOuterUrl.hashCode());
        result = prime * result + ((ssRunningState == null) ? 0 : ssRunningState.hashCode());
        result = prime * result + ((ssShowType == null) ? 0 : ssShowType.hashCode());
        result = prime * result + ((ssSubject == null) ? 0 : ssSubject.hashCode());
        result = prime * result + ((ssTestUri == null) ? 0 : ssTestUri.hashCode());
        result = prime * result + ((ssUrlExt == null) ? 0 : ssUrlExt.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Same reference: equal without checking any field.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain SubSystem, even with identical fields. This keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        SubSystem other = (SubSystem) obj;
        // Each block below follows one pattern. Two nulls count as equal, null against non-null as
        // unequal, and otherwise String.equals decides. The first mismatch returns false and skips
        // the remaining fields.
        if (ssAdmin1 == null) {
            if (other.ssAdmin1 != null)
                return false;
        } else if (!ssAdmin1.equals(other.ssAdmin1))
            return false;
        if (ssAdmin2 == null) {
            if (other.ssAdmin2 != null)
                return false;
        } else if (!ssAdmin2.equals(other.ssAdmin2))
            return false;
        if (ssAdmin3 == null) {
            if (other.ssAdmin3 != null)
                return false;
        } else if (!ssAdmin3.equals(other.ssAdmin3))
            return false;
        if (ssDatasourceId == null) {
            if (other.ssDatasourceId != null)
                return false;
        } else if (!ssDatasourceId.equals(other.ssDatasourceId))
            return false;
        if (ssDeafultPage == null) {
            if (other.ssDeafultPage != null)
                return false;
        } else if (!ssDeafultPage.equals(other.ssDeafultPage))
            return false;
        if (ssDesc == null) {
            if (other.ssDesc != null)
                return false;
        } else if (!ssDesc.equals(other.ssDesc))
            return false;
        if (ssExt == null) {
            if (other.ssExt != null)
                return false;
        } else if (!ssExt.equals(other.ssExt))
            return false;
        if (ssIcon == null) {
            if (other.ssIcon != null)
                return false;
        } else if (!ssIcon.equals(other.ssIcon))
            return false;
        if (ssId == null) {
            if (other.ssId != null)
                return false;
        } else if (!ssId.equals(other.ssId))
            return false;
        if (ssInnerUrl == null) {
            if (other.ssInnerUrl != null)
                return false;
        } else if (!ssInnerUrl.equals(other.ssInnerUrl))
            return false;
        if (ssMenuVisible == null) {
            if (other.ssMenuVisible != null)
                return false;
        } else if (!ssMenuVisible.equals(other.ssMenuVisible))
            return false;
        if (ssName == null) {
            if (other.ssName != null)
                return false;
        } else if (!ssName.equals(other.ssName))
            return false;
        // ssOrder is an Integer compared with equals, so two separately boxed values of 200 match
        // by value even when they are different objects.
        if (ssOrder == null) {
            if (other.ssOrder != null)
                return false;
        } else if (!ssOrder.equals(other.ssOrder))
            return false;
        if (ssOuterUrl == null) {
            if (other.ssOuterUrl != null)
                return false;
        } else if (!ssOuterUrl.equals(other.ssOuterUrl))
            return false;
        if (ssRunningState == null) {
            if (other.ssRunningState != null)
                return false;
        } else if (!ssRunningState.equals(other.ssRunningState))
            return false;
        if (ssShowType == null) {
            if (other.ssShowType != null)
                return false;
        } else if (!ssShowType.equals(other.ssShowType))
            return false;
        if (ssSubject == null) {
            if (other.ssSubject != null)
                return false;
        } else if (!ssSubject.equals(other.ssSubject))
            return false;
        if (ssTestUri == null) {
            if (other.ssTestUri != null)
                return false;
        } else if (!ssTestUri.equals(other.ssTestUri))
            return false;
        if (ssUrlExt == null) {
            if (other.ssUrlExt != null)
                return false;
        } else if (!ssUrlExt.equals(other.ssUrlExt))
            return false;
        // Reached only when all nineteen fields matched.
        return true;
    }

    /**
     * Returns false for a null subject instead of throwing, because the constant is on the left of
     * equals.
     */
    public boolean isGroup(){
        return "GROUP".equals(getSsSubject());
    }
}
