/*
 * Records "REPORTDOWN" audit-log rows marking reports as submitted. Each one is filled from the
 * report's ReportSet and the logged-in user. The single-report method takes the operation date as
 * given. The list method derives each report's data date from its frequency.
 */
package jes.ioc.s.beehive;

import java.util.List;

import jes.pub.entity.AuditLog;
import jes.pub.entity.ReportSet;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.AuditLogMapper;
import jes.subsystem.dao.ReportSetMapper;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 已报送状态标识
 */
@Service
public class ReportedStatusService {
	@Autowired
	private AuditLogMapper auditLogMapper;

    @Autowired
    private ReportSetMapper reSetMapper;
    
    private final static Logger logger = Logger.getLogger(ReportedStatusService.class);
	
	/**
	 * Returns "YES" when the insert affected at least one row and "NO" otherwise. Any exception,
	 * such as a missing ReportSet, is logged and also gives "NO".
	 */
	public  String insertReportedLog(String reportId, String operDateTime) {
		int result = 0;
		AuditLog recordLog = new AuditLog();
		try {
			  ReportSet rs = reSetMapper.selectByPrimaryKey(reportId);
	          recordLog.setSsId(rs.getSsId());
	          recordLog.setAutitDateTime(DateUtil.getToday());
	          recordLog.setUserCname(LoginManager.getLogin().getUser().getUserName());
	          recordLog.setOperType("REPORTDOWN");
	          recordLog.setOperObject(rs.getLpCode());
	          recordLog.setOperDateTime(operDateTime);
	          recordLog.setOperUser(LoginManager.getUserId());//操作用户为登录用户
	          // The content key joins LP code, frequency, report id and date with no separator.
	          String onlyKey = rs.getLpCode()+rs.getReportFreqence()+reportId+operDateTime;
	          recordLog.setOperContent(onlyKey);
	          result = auditLogMapper.insert(recordLog);
	          
		} catch (Exception e) {
			logger.error("sql执行错误！！",e);
		}
          
		if(result > 0){
			return "YES";
		}else{
			return "NO";
		}
	}
    
	/**
	 * An empty list skips the loop and returns "NO".
	 */
	public String insertReportedListLog(List<String> reportIds,String dataDate) {
		int result = 0;
		try {
		  if(reportIds.size()>0){
			  for (String reportId : reportIds) {
				  ReportSet rs = reSetMapper.selectByPrimaryKey(reportId);
				  // The report's frequency type is parsed from its ReportSet, and Frequence turns
				  // dataDate into that frequency's data date.
				  String reportDate =  Frequence
					    .getInstance(dataDate, FrequenceType.getTypeByString(rs.getReportFreqence()))
					    .getDataDate();
				  AuditLog recordLog = new AuditLog();
				  recordLog.setSsId(rs.getSsId());
				  recordLog.setAutitDateTime(DateUtil.getToday());
				  recordLog.setUserCname(LoginManager.getLogin().getUser().getUserName());
				  recordLog.setOperType("REPORTDOWN");
				  recordLog.setOperObject(rs.getLpCode());
				  recordLog.setOperDateTime(reportDate);
				  recordLog.setOperUser(LoginManager.getUserId());//操作用户为登录用户
				  String onlyKey = rs.getLpCode()+rs.getReportFreqence()+reportId+reportDate;
				  recordLog.setOperContent(onlyKey);
				  // result is overwritten on each pass, so the answer reflects only the last
				  // insert. An exception stops the loop, leaving earlier inserts in place, and the
				  // method returns "NO".
				  result = auditLogMapper.insert(recordLog);
			  }
		  }
		} catch (Exception e) {
			logger.error("sql执行错误！！",e);
		}
		if(result > 0){
			return "YES";
		}else{
			return "NO";
		}
	}
}
