/*
 * Builds an AuditLog entry for an operation on a report status without saving it; its object key
 * names the system, report, institution and data date.
 */
package jes.beehive.tools;

import jes.beehive.entity.ReportStatus;
import jes.pub.entity.AuditLog;

public class ReportAuditLogUtil {
	
	public static AuditLog addAuditLogs(ReportStatus reportStatus, String operType, String operUser, String operDateTime){
        AuditLog auditLog = new AuditLog();
        auditLog.setSsId(reportStatus.getSsId());
        auditLog.setOperType(operType);
        auditLog.setOperObject("BEEHIVE_REPORT_STATUS");
        auditLog.setOperObjectKey("系统Id："+reportStatus.getSsId()+"；报表Id："+reportStatus.getReportId()+"；机构Id："+reportStatus.getBankId()+"；数据日期："+reportStatus.getDataDate());
        auditLog.setOperUser(operUser);
        auditLog.setOperDateTime(operDateTime);
        return auditLog;
    }
}
