/* Stand-in for the absent in-house framework (jes.pub.entity): primary key of a distributed job instance (djob_instance). */
package jes.pub.entity;

public class DjobInstanceKey {

    private String djobId;
    private String dataDate;
    private String ssId;
    private String runningParams;

    public DjobInstanceKey() {
    }

    public DjobInstanceKey(String djobId, String dataDate, String ssId, String runningParams) {
        this.djobId = djobId;
        this.dataDate = dataDate;
        this.ssId = ssId;
        this.runningParams = runningParams;
    }

    public String getDjobId() {
        return djobId;
    }

    public void setDjobId(String djobId) {
        this.djobId = djobId;
    }

    public String getDataDate() {
        return dataDate;
    }

    public void setDataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    /** The job's parameters as JSON text. */
    public String getRunningParams() {
        return runningParams;
    }

    public void setRunningParams(String runningParams) {
        this.runningParams = runningParams;
    }
}
