package jes.beehive.model.report.reportdata;

import java.io.Serializable;

/**
 * ClassName		: ReportDataKey
 * Description		: 报表数据Key
 */
public class ReportDataKey implements Serializable {

    private static final long serialVersionUID = -3226776645107265763L;

    /**
     * 报表ID
     */
    private String reportId;

    /**
     * 数据日期
     */
    private String dataDate;

    /**
     * 机构ID
     */
    private String bankId;
    
    /**
     * ReportDataKey 构造函数
     * @param reportId
     * @param dataDate
     * @param bankId
     */
    public ReportDataKey(String reportId, String dataDate, String bankId) {
        this.reportId = reportId;
        this.dataDate = dataDate;
        this.bankId = bankId;
    }
    
    @Override
    public boolean equals(Object o) {
        if(o == null) return false;

		// A null bankId equals only another null bankId. reportId
		// and dataDate must not be null.
        if (o instanceof ReportDataKey) {
            ReportDataKey other = (ReportDataKey) o;
            return this.reportId.equals(other.getReportId())
            		&& this.dataDate.equals(other.getDataDate())
            		&& (this.bankId == null ? other.getBankId() == null : this.bankId.equals(other.getBankId()));
        }else{
            return false;
        }

    }

    @Override
    public int hashCode() {
        // The tab separator keeps ("a","bc") and ("ab","c") apart. A null field hashes as the text
        // "null". Calling a setter changes the hash, so a key must not be modified while it is
        // held in a hash map.
        return (this.reportId + "\t"
                + this.dataDate + "\t"
                + this.bankId).hashCode();
    }

	/**
	 * @return reportId
	 */
	public String getReportId() {
		return reportId;
	}

	/**
	 * @param reportId 要设置的 reportId
	 */
	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	/**
	 * @return dataDate
	 */
	public String getDataDate() {
		return dataDate;
	}

	/**
	 * @param dataDate 要设置的 dataDate
	 */
	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	/**
	 * @return bankId
	 */
	public String getBankId() {
		return bankId;
	}

	/**
	 * @param bankId 要设置的 bankId
	 */
	public void setBankId(String bankId) {
		this.bankId = bankId;
	}
    
    
}
