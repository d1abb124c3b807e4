/*
 * MyBatis mapper that reads a reporting workflow: task instances, the reports and banks
 * (institutions) attached to them, each report's input and verification status per bank, and which
 * users may see which task templates. Most methods take a parameter map whose keys feed the SQL
 * placeholders, and return each row as a map keyed by the selected upper-case column names, such
 * as REPORT_ID. A task instance is keyed by SS_ID, TASK_TEMPLATE_ID and DATA_DATE, and
 * beehive_report_status rows hang off that key plus REPORT_ID and a bank column. Many queries
 * check the user's rights in SQL through jes_res_authority rows with RES_ID 'TASK_TPL'.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.TaskInstance;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * #{key} placeholders are bound as JDBC parameters, but ${key} text is pasted into the SQL as is.
 * So the map values for instId, field, DataDates, dates, status and inputRes must already be valid
 * SQL fragments, for example instId as a comma-separated list of quoted bank ids, or the statement
 * fails to parse.
 */
public interface TaskInstanceMapperDao {

	/**
	 * Pairs every report of one task instance with every listed bank for the same template and
	 * date, then left-joins the status. A bank that has no status row for a report still appears,
	 * with null status columns. Example: 3 reports and 2 banks in instId give 6 rows, ordered by
	 * BANK_ID.
	 */
	@Select({
			"SELECT r.REPORT_ID,b.BANK_ID,t.INPUT_STATUS,t.LAST_WF_OPER,t.VERIFY_STATUS,t.TOTAL_VERIFT_STATUS,t.WARNING_STATUS",
			"FROM beehive_ti_reports r JOIN beehive_ti_banks b",
			"	ON b.TASK_TEMPLATE_ID = r.TASK_TEMPLATE_ID and b.DATA_DATE = r.DATA_DATE",
			"		AND b.BANK_ID IN (${instId})",
			"	LEFT JOIN beehive_report_status t",
			"		ON t.TASK_TEMPLATE_ID = r.TASK_TEMPLATE_ID",
			"			AND t.REPORT_ID = r.REPORT_ID",
			"			AND t.DATA_DATE = r.DATA_DATE",
			"      AND t.BANK_ID = b.BANK_ID",
			"WHERE r.ss_id=#{ssId,jdbcType=VARCHAR} and r.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND r.DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
			"order by b.BANK_ID" })
	List<Map<String, String>> selectReportListByTask(Map<String, String> params);
	
	/**
	 * Same report-by-bank base as selectReportListByTask, but the inner join on the memo subquery
	 * keeps only combinations that have a memo flag joined to memo list entries. It returns one
	 * row per memo list entry, so a combination with two entries appears twice and one with none
	 * is dropped.
	 */
	@Select({
		"SELECT  b.BANK_ID,b.DATA_DATE,t.INPUT_STATUS ,m.REPORT_ID ,m.SUB_KEY, m.THE_TIME_STAMP, m.USER_ID, m.THE_MEMO,m.FILE_NAME  ",
		"FROM beehive_ti_reports r JOIN beehive_ti_banks b",
		"	ON b.TASK_TEMPLATE_ID = r.TASK_TEMPLATE_ID and b.DATA_DATE = r.DATA_DATE",
		"		AND b.BANK_ID IN (${instId})",
		"	LEFT JOIN beehive_report_status t",
		"		ON t.TASK_TEMPLATE_ID = r.TASK_TEMPLATE_ID",
		"			AND t.REPORT_ID = r.REPORT_ID",
		"			AND t.DATA_DATE = r.DATA_DATE",
		"      AND t.BANK_ID = b.BANK_ID",
		" inner join (SELECT f.REPORT_ID,f.DATA_DATE,f.BANK_ID ,l.SUB_KEY, l.THE_TIME_STAMP, l.USER_ID, l.THE_MEMO,l.FILE_NAME  ",
		" from beehive_fill_memo_flag f ",
		" inner join beehive_fill_memo_list l on l.sub_key=f.sub_key ",
		" )  m on  r.REPORT_ID=m.REPORT_ID and b.BANK_ID=m.BANK_ID and b.DATA_DATE =m.DATA_DATE  ",
		"WHERE r.ss_id=#{ssId,jdbcType=VARCHAR} and r.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND r.DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
		"order by b.BANK_ID" })
	List<Map<String, String>> selectMemoFlagListByTask(Map<String, String> params);

	/**
	 * Groups by report and counts over the institutions that beehive_task_inst assigns to userId
	 * for this instance. A missing status row counts in NOT_INIT. Each not-PASS column uses ELSE
	 * 1, so null counts as not passed and VP + VNP equals the number of institutions: statuses
	 * PASS, null and FAIL give VP=1 and VNP=2. Values come back as Object because they are numeric
	 * sums.
	 */
	@Select({
			"SELECT r.REPORT_ID,",
			"       re.REPORT_NAME,",
			"       SUM(CASE WHEN t1.INPUT_STATUS IS NULL THEN 1 ELSE 0 END) AS NOT_INIT,",
			"       SUM(CASE WHEN t1.INPUT_STATUS='INPUT' THEN 1 ELSE 0 END) AS FILL,",
			"       SUM(CASE WHEN t1.INPUT_STATUS ='OVER' THEN 1 ELSE 0 END) AS FINSH,",
			"       SUM(CASE WHEN t1.INPUT_STATUS IN('SUBMITED', 'REVIEWED', 'AUDIT_SELF_ED', 'NOTHING' ) THEN 1 ELSE 0 END) AS AUDITING,",
			"       SUM(CASE WHEN t1.VERIFY_STATUS='PASS' THEN 1 ELSE 0 END) AS VP,",
			"       SUM(CASE WHEN t1.VERIFY_STATUS='PASS' THEN 0 ELSE 1 END) AS VNP,",
			"       SUM(CASE WHEN t1.TOTAL_VERIFT_STATUS='PASS' THEN 1 ELSE 0 END) AS TVP,",
			"       SUM(CASE WHEN t1.TOTAL_VERIFT_STATUS='PASS' THEN 0 ELSE 1 END) AS TVNP,",
			"       SUM(CASE WHEN t1.WARNING_STATUS='PASS' THEN 1 ELSE 0 END) AS WP,",
			"       SUM(CASE WHEN t1.WARNING_STATUS='PASS' THEN 0 ELSE 1 END) AS WNP",
			" FROM beehive_ti_reports r",
			" JOIN  beehive_task_inst i",
			"   ON  i.SS_ID=r.SS_ID AND",
			" i.TASK_TEMPLATE_ID=r.TASK_TEMPLATE_ID AND",
			" i.DATA_DATE=r.DATA_DATE ",
			" LEFT JOIN beehive_report re ON re.REPORT_ID=r.REPORT_ID",
			" LEFT JOIN beehive_report_status t1",
			"   ON t1.SS_ID=r.SS_ID AND",
			" t1.TASK_TEMPLATE_ID=r.TASK_TEMPLATE_ID AND",
			" t1.DATA_DATE=r.DATA_DATE AND",
			" t1.REPORT_ID=r.REPORT_ID AND",
			" t1.BANK_ID=i.INST_ID",
			" WHERE r.SS_ID=#{ssId,jdbcType=VARCHAR}",
			" AND r.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR}",
			" AND r.DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
			" AND i.USER_ID=#{userId,jdbcType=VARCHAR} ",
			" GROUP BY  r.REPORT_ID,  ",
			" re.REPORT_NAME" })
	List<Map<String, Object>> selectReportStatusCountByTask(Map<String, String> params);

	/**
	 * Same counters as selectReportStatusCountByTask, but grouped per institution over all of the
	 * instance's reports. The name comes from jes_inst through a left join, so INST_NAME is null
	 * for an id missing there. Example: an institution with 4 reports, one still without a status
	 * row, has NOT_INIT=1.
	 */
	@Select({
			"SELECT i.INST_ID,",
			"       re.INST_NAME,",
			"       SUM(CASE WHEN t1.INPUT_STATUS IS NULL THEN 1 ELSE 0 END) AS NOT_INIT,",
			"       SUM( CASE WHEN t1.INPUT_STATUS='INPUT' THEN 1 ELSE 0 END) AS FILL,",
			"       SUM( CASE  WHEN t1.INPUT_STATUS ='OVER' THEN 1  ELSE 0  END) AS FINSH,",
			"       SUM(CASE  WHEN t1.INPUT_STATUS IN('SUBMITED', 'REVIEWED', 'AUDIT_SELF_ED', 'NOTHING' ) THEN 1 ELSE 0 END) AS AUDITING,",
			"       SUM(CASE WHEN t1.VERIFY_STATUS='PASS' THEN 1 ELSE 0 END) AS VP,",
			"       SUM( CASE WHEN t1.VERIFY_STATUS='PASS' THEN 0 ELSE 1 END) AS VNP,",
			"       SUM( CASE WHEN t1.TOTAL_VERIFT_STATUS='PASS' THEN 1 ELSE 0 END) AS TVP,",
			"       SUM( CASE WHEN t1.TOTAL_VERIFT_STATUS='PASS' THEN 0 ELSE 1 END) AS TVNP,",
			"       SUM(CASE WHEN t1.WARNING_STATUS='PASS' THEN 1 ELSE 0 END) AS WP,",
			"       SUM( CASE WHEN t1.WARNING_STATUS='PASS' THEN 0    ELSE 1 END) AS WNP",
			"FROM  beehive_ti_reports r",
			"JOIN  beehive_task_inst i",
			"  ON  i.SS_ID=r.SS_ID  AND i.TASK_TEMPLATE_ID=r.TASK_TEMPLATE_ID   AND i.DATA_DATE=r.DATA_DATE ",
			"LEFT JOIN jes_inst re ON re.INST_ID=i.INST_ID",
			"LEFT JOIN beehive_report_status t1  ON t1.SS_ID=r.SS_ID   AND t1.TASK_TEMPLATE_ID=r.TASK_TEMPLATE_ID  AND t1.DATA_DATE=r.DATA_DATE   AND t1.REPORT_ID=r.REPORT_ID  AND t1.BANK_ID=i.INST_ID",
			"WHERE r.SS_ID=#{ssId,jdbcType=VARCHAR}  AND r.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR}  AND r.DATA_DATE=#{dataDate,jdbcType=VARCHAR}  AND i.USER_ID=#{userId,jdbcType=VARCHAR}  ",
			"GROUP BY i.INST_ID,  re.INST_NAME" })
	List<Map<String, Object>> selectReportStatusCountByInst(Map<String, String> params);

	/**
	 * The inner query reduces each status to a few labels: INIT for null, OVER, INPUT, AUDITING
	 * for any other non-null value, and PASS or NOTPASS for the three checks. The outer WHERE uses
	 * ${field} as a column name, so field must be one of those four column names. Example:
	 * field=INPUT_STATUS and fieldValue=AUDITING lists the distinct institutions whose report
	 * reportId is in any status other than INPUT or OVER.
	 */
	@Select({
			"select  distinct  t.INST_ID,t.INST_NAME",
			" from ",
			" (SELECT i.INST_ID,",
			"       re.INST_NAME, r.REPORT_ID,case when t1.INPUT_STATUS is null then 'INIT'",
			"	   when t1.INPUT_STATUS='OVER' then 'OVER' when t1.INPUT_STATUS='INPUT' then 'INPUT' else  'AUDITING' end as INPUT_STATUS , case when t1.VERIFY_STATUS ='PASS'",
			"       then 'PASS'else 'NOTPASS' end as VERIFY_STATUS,  case when t1.TOTAL_VERIFT_STATUS ='PASS'  then 'PASS' else 'NOTPASS' end as TOTAL_VERIFT_STATUS,",
			"       case when t1.WARNING_STATUS ='PASS' then 'PASS' else'NOTPASS' end as WARNING_STATUS",
			" FROM beehive_ti_reports r JOIN beehive_task_inst i ON i.SS_ID=r.SS_ID AND i.TASK_TEMPLATE_ID=r.TASK_TEMPLATE_ID AND i.DATA_DATE=r.DATA_DATE ",
			" LEFT JOIN jes_inst re ON re.INST_ID=i.INST_ID LEFT JOIN beehive_report_status t1  ON t1.SS_ID=r.SS_ID AND t1.TASK_TEMPLATE_ID=r.TASK_TEMPLATE_ID",
			" AND t1.DATA_DATE=r.DATA_DATE AND t1.REPORT_ID=r.REPORT_ID AND t1.BANK_ID=i.INST_ID WHERE r.SS_ID=#{ssId,jdbcType=VARCHAR} ",
			"      AND r.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND r.DATA_DATE=#{dataDate,jdbcType=VARCHAR}",
			"      AND i.USER_ID=#{userId,jdbcType=VARCHAR} AND r.REPORT_ID=#{reportId,jdbcType=VARCHAR}) t ",
			"WHERE ${field}=#{fieldValue,jdbcType=VARCHAR}" })
	List<Map<String, Object>> selectBanksByCount(Map<String, String> params);

	/**
	 * The inner join drops institutions that have no status row for reportId, so the result can
	 * hold fewer rows than the ids in instId. Only institutions that beehive_task_inst assigns to
	 * userId for this instance are returned.
	 */
	@Select({
		"SELECT i.INST_ID,rs.INPUT_STATUS,rs.LAST_WF_OPER ", 
		"FROM beehive_task_inst i INNER JOIN beehive_report_status rs", 
		"ON rs.SS_ID=i.SS_ID AND rs.TASK_TEMPLATE_ID=i.TASK_TEMPLATE_ID AND rs.DATA_DATE=i.DATA_DATE AND rs.BANK_ID=i.INST_ID",
		"WHERE i.SS_ID=#{ssId,jdbcType=VARCHAR}", 
		"AND i.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR}",
		"AND i.DATA_DATE=#{dataDate,jdbcType=VARCHAR}", 
		"AND i.USER_ID=#{userId,jdbcType=VARCHAR}", 
		"AND i.INST_ID IN (${instId})",
		" AND rs.REPORT_ID = #{reportId,jdbcType=VARCHAR}" })
	List<Map<String, String>> selectReportStatusByReportId(Map<String, String> params);

	@Select({
			"SELECT DISTINCT t1.SS_ID,t1.TASK_TEMPLATE_ID,t2.TASK_TEMPLATE_NAME,t1.DATA_DATE,t2.AUDIT_SUP_MODE,t2.SUMMARY_TYPE_ID,t2.NEED_FOUR_EYES,",
			"		t2.NEED_REVIEW,t2.NEED_AUDIT_SELF,t2.NEED_AUDIT_SUP,t2.NEED_SUBMIT_CHECK,t2.TASK_DESC,t2.FILE_DESC_REF,",
			"	t3.REPORT_ID,t4.REPORT_NAME",
			" FROM beehive_task_instance t1",
			" INNER JOIN beehive_task_template t2 ON t1.SS_ID=t2.SS_ID AND t1.TASK_TEMPLATE_ID=t2.TASK_TEMPLATE_ID",
			" INNER JOIN beehive_ti_reports t3 ON t1.SS_ID=t3.SS_ID AND t1.TASK_TEMPLATE_ID=t3.TASK_TEMPLATE_ID AND t1.DATA_DATE=t3.DATA_DATE",
			" INNER JOIN beehive_report t4 ON t3.REPORT_ID=t4.REPORT_ID",
			" WHERE t1.TASK_STATUS = 'INPUT' AND t1.SS_ID=#{ssId,jdbcType=VARCHAR} ",
			" AND t1.TASK_TEMPLATE_ID IN ( SELECT r.RES_IMP_ID FROM jes_res_authority r WHERE r.SS_ID = #{ssId,jdbcType=VARCHAR} AND r.RES_ID= 'TASK_TPL'  AND r.USER_ID=#{userId,jdbcType=VARCHAR})" })
	List<Map<String, String>> selectTaskInstanceList(@Param("ssId") String ssId, @Param("userId") String userId);

	/**
	 * The explicit IS NULL test is needed because NULL != 'FINISH' is not true in SQL and would
	 * drop instances with no status yet. Those instances are shown with TASK_STATUS 'ETL'.
	 * DISTINCT removes duplicates when a user holds several matching authority rows.
	 */
	@Select({
			"SELECT DISTINCT t2.TASK_TEMPLATE_ID,t3.TASK_TEMPLATE_NAME,t2.DATA_DATE,t3.TASK_FREQUENCE,t3.TASK_BATCH,t3.INNER_DEADLINE,",
			
			"	CASE WHEN t2.TASK_STATUS IS NULL THEN 'ETL' ELSE t2.TASK_STATUS END AS TASK_STATUS",
			
			" FROM jes_res_authority t1",
			" INNER JOIN beehive_task_instance t2 ON t1.SS_ID=t2.SS_ID and t1.RES_IMP_ID=t2.TASK_TEMPLATE_ID",
			" INNER JOIN beehive_task_template t3 ON t2.SS_ID=t3.SS_ID AND t2.TASK_TEMPLATE_ID=t3.TASK_TEMPLATE_ID",
			" WHERE t1.RES_ID='TASK_TPL' AND (t2.TASK_STATUS IS NULL OR t2.TASK_STATUS != 'FINISH')",
			" AND t1.SS_ID=#{ssId,jdbcType=VARCHAR}  AND t1.USER_ID=#{userId,jdbcType=VARCHAR}" })
	List<Map<String, String>> selectMyTasksList(Map<String, String> params);

	/**
	 * The t4 subquery reduces status rows to one per bank and distinct in-flow status, leaving out
	 * OVER and other values. A row is kept when the bank is instId or when userId owns the current
	 * step: INPUT goes to INPUT_OWNER, SUBMITED to REVIEW_OWNER, REVIEWED to AUDIT_SELF_OWNER and
	 * AUDIT_SELF_ED to AUDIT_SUP_OWNER. Example: a bank with reports in INPUT and SUBMITED gives
	 * the review owner only the SUBMITED row.
	 */
	@Select({ 
		"SELECT DISTINCT ",
		"t2.TASK_TEMPLATE_ID, ",
		"t3.TASK_TEMPLATE_NAME, ",
		"t2.DATA_DATE, ",
		"t5.BANK_ID, ",
		"t5.INPUT_OWNER, ",
		"t5.REVIEW_OWNER, ",
		"t5.AUDIT_SELF_OWNER, ",
		"t5.AUDIT_SUP_OWNER, ",
		"t4.INPUT_STATUS ",
		"FROM jes_res_authority t1 ",
		"INNER JOIN beehive_task_instance t2 ",
		"ON t1.SS_ID = t2.SS_ID AND t1.RES_IMP_ID = t2.TASK_TEMPLATE_ID  ",
		"INNER JOIN beehive_task_template t3  ",
		"ON t2.SS_ID = t3.SS_ID AND t2.TASK_TEMPLATE_ID = t3.TASK_TEMPLATE_ID  ",
		"INNER JOIN ( ",
		"SELECT  " ,
		"SS_ID, " ,
		"TASK_TEMPLATE_ID, " ,
		"DATA_DATE, " ,
		"BANK_ID, " ,
		"INPUT_STATUS " ,
		"FROM beehive_report_status WHERE SS_ID = #{ssId,jdbcType=VARCHAR} AND INPUT_STATUS IN ('INPUT', 'SUBMITED', 'REVIEWED', 'AUDIT_SELF_ED')  ",
		"GROUP BY SS_ID, TASK_TEMPLATE_ID, DATA_DATE, BANK_ID, INPUT_STATUS ",
		") t4  ",
		"ON t2.SS_ID = t4.SS_ID  ",
		"AND t2.TASK_TEMPLATE_ID = t4.TASK_TEMPLATE_ID  ",
		"AND t2.DATA_DATE = t4.DATA_DATE ",
		"INNER JOIN beehive_ti_banks t5  ",
		"ON t4.SS_ID = t5.SS_ID AND t4.TASK_TEMPLATE_ID = t5.TASK_TEMPLATE_ID AND t4.DATA_DATE = t5.DATA_DATE AND t4.BANK_ID = t5.BANK_ID ",
		"WHERE t1.RES_ID = 'TASK_TPL'  AND (t2.TASK_STATUS IS NULL OR t2.TASK_STATUS != 'FINISH') ",
		"AND t1.SS_ID = #{ssId,jdbcType=VARCHAR} ",
		"AND t1.USER_ID = #{userId,jdbcType=VARCHAR} ",
		"AND ( ",
		"t5.BANK_ID = #{instId, jdbcType = VARCHAR} ",
		"OR (t4.INPUT_STATUS = 'INPUT' AND t5.INPUT_OWNER = #{userId, jdbcType = VARCHAR}) ",
		"OR (t4.INPUT_STATUS = 'SUBMITED' AND t5.REVIEW_OWNER = #{userId, jdbcType = VARCHAR}) ",
		"OR (t4.INPUT_STATUS = 'REVIEWED' AND t5.AUDIT_SELF_OWNER = #{userId, jdbcType = VARCHAR}) ",
		"OR (t4.INPUT_STATUS = 'AUDIT_SELF_ED' AND t5.AUDIT_SUP_OWNER = #{userId, jdbcType = VARCHAR}) ",
		") " })
	List<Map<String, String>> selectMyTasksListByStatus(Map<String, String> params);

	/**
	 * RowBounds passes the offset and limit that MyBatis applies to the result list for paging.
	 */
	List<Map<String, String>> selectMyReportsByStatus(RowBounds ro, Map<String, String> params);
	
	/**
	 * Row count for the same criteria as selectMyReportsByStatus, used to size the pages.
	 */
	int selectMyReportsByStatusCount(RowBounds ro, Map<String, String> params);

	/**
	 * The SQL is built at call time by SqlProvider's method named selectMyReportsByInputStatus,
	 * which is not the name of this mapper method. RowBounds supplies the paging.
	 */
	@SelectProvider(type = SqlProvider.class, method = "selectMyReportsByInputStatus")
	List<Map<String, String>> selectEndReportsByInputStatus(RowBounds ro, Map<String, String> params);

	/**
	 * The count SQL comes from SqlProvider.selectMyEndReportsByInputStatusCount.
	 */
	@SelectProvider(type = SqlProvider.class, method = "selectMyEndReportsByInputStatusCount")
	int selectEndReportsByInputStatusCount(RowBounds ro, Map<String, String> params);

	/**
	 * The status row is matched on BANK_STEP = instId, and the bank row on BANK_ID = instId.
	 * Because the status join is LEFT and the WHERE accepts a null INPUT_STATUS, reports with no
	 * status row yet are kept. OVER is not in the list, so finished reports drop out. The caliber
	 * join accepts the report's own caliber or its BASE_REPORT's caliber when the date range
	 * covers DATA_DATE, so a report can appear once per matching CALIBER_ID.
	 */
	@Select({ 
		"select  DISTINCT  i.SS_ID,  ",
		" i.TASK_TEMPLATE_ID,  ",
		" i.DATA_DATE,  ",
		" i.REPORT_ID,  ",
		"r.REPORT_NAME,  ",
		"r.LENGTH_FLAG,  ",
		" r.CAN_FORCE_SUBMIT,  ",
		" r.NEED_TOTAL_VERIFY,  ",
		"r.COUNT_DEPT,  ",
		" r.STATUS1 AS DEPT_ID,  ",
		"c.CALIBER_ID,  ",
		" s.BANK_ID,   " ,
		" s.INPUT_STATUS,  ",
		" s.FORCE_SUBMIT,  ",
		"s.FORCE_DESC,  ",
		" s.VERIFY_STATUS,  ",
		"s.TOTAL_VERIFT_STATUS,  ",
		" s.WARNING_STATUS,  ",
		"s.WARNING_DESC,  ",
		" s.SUBMIT_USER,   ",
		" s.SUBMIT_TIME,  ",
		" s.REVIEW_USER,  ",
		" s.REVIEW_TIME,  ",
		"s.AUDIT_SELF_USER,  ",
		"s.AUDIT_SELF_TIME,  ",
		"s.AUDIT_SUP_USER,  ",
		"s.AUDIT_SUP_TIME,  ",
		" s.STATUS1,  " ,
		" s.STATUS2,   " ,
		"s.DEPT1,  " ,
		" s.DEPT2,  " ,
		" s.DEPT3,  " ,
		" s.DEPT4,   " ,
		"s.DEPT5,   " ,
		"s.DEPT6,  " ,
		" s.DEPT7,  " ,
		" s.DEPT8,  " ,
		" s.DEPT9,  " ,
		" s.LAST_WF_OPER, " ,
		"s.BACK_OUT_TIMES, " ,
		" s.SAVE_LOCK , " ,
		"t2.SYS_AUD_DEADLINE , " ,
		"t2.SYS_REP_DEADLINE," ,
		"t5.INNER_LAST_DATE  ", 
		"from beehive_ti_reports i  ", 
		" INNER JOIN   jes_res_authority t1  " ,
		"on   i.SS_ID = t1.SS_ID  ",
		" AND i.TASK_TEMPLATE_ID = t1.RES_IMP_ID  ",
		" AND t1.RES_ID = 'TASK_TPL'  ",
		" INNER JOIN  beehive_task_instance  t2  ", 
		" ON i.SS_ID = t2.SS_ID  ",
		" AND i.TASK_TEMPLATE_ID = t2.TASK_TEMPLATE_ID  ", 
		"and  i.DATA_DATE=t2.DATA_DATE LEFT JOIN  beehive_report_status s  " ,
		"ON  s.report_id=i.report_id  ",
		"AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date  ",
		"AND s.BANK_STEP =#{instId, jdbcType = VARCHAR} INNER JOIN  beehive_ti_banks t5 " ,
		" ON  i.SS_ID = t5.SS_ID  " ,
		"AND i.TASK_TEMPLATE_ID = t5.TASK_TEMPLATE_ID  ",
		"AND i.DATA_DATE = t5.DATA_DATE  " , 
		" AND  t5.BANK_ID=#{instId, jdbcType = VARCHAR}  " ,
		"INNER JOIN  beehive_report r " ,
		"ON  r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' INNER JOIN   beehive_caliber c " ,
		"ON  (  c.report_id=i.report_id OR  c.report_id=r.BASE_REPORT) AND c.start_date<=i.data_date AND c.end_date >=i.data_date  ",
		"where   i.ss_id= #{ssId,jdbcType=VARCHAR}  AND  t1.USER_ID= #{userId,jdbcType=VARCHAR} AND ",
		"( t2.TASK_STATUS IS NULL  OR  t2.TASK_STATUS != 'FINISH')  AND ( ",
		"( s.INPUT_STATUS = 'INPUT')   OR  (   s.INPUT_STATUS = 'SUBMITED'  )  ",
		"OR  ( s.INPUT_STATUS = 'REVIEWED'  )  OR  (  s.INPUT_STATUS = 'AUDIT_SELF_ED'  ) OR ",
		"( s.INPUT_STATUS is null     )  )   ORDER BY i.DATA_DATE, i.REPORT_ID"})
	List<Map<String, String>> selectMyReportsAll(Map<String, String> params);
	
	
	/**
	 * Differs from selectMyReportsAll in three ways: the status row may match on BANK_ID or
	 * BANK_STEP, OVER reports are kept, and DATA_DATE is limited to the raw ${DataDates} list.
	 * BANK_STEP is also returned. If both status matches hit different rows, a report yields one
	 * row per status row.
	 */
	@Select({ 
		"select  DISTINCT  i.SS_ID,  ",
		" i.TASK_TEMPLATE_ID,  ",
		" i.DATA_DATE,  ",
		" i.REPORT_ID,  ",
		"r.REPORT_NAME,  ",
		"r.LENGTH_FLAG,  ",
		" r.CAN_FORCE_SUBMIT,  ",
		" r.NEED_TOTAL_VERIFY,  ",
		"r.COUNT_DEPT,  ",
		" r.STATUS1 AS DEPT_ID,  ",
		"c.CALIBER_ID,  ",
		" s.BANK_ID,   " ,
		" s.BANK_STEP,    " ,
		" s.INPUT_STATUS,  ",
		" s.FORCE_SUBMIT,  ",
		"s.FORCE_DESC,  ",
		" s.VERIFY_STATUS,  ",
		"s.TOTAL_VERIFT_STATUS,  ",
		" s.WARNING_STATUS,  ",
		"s.WARNING_DESC,  ",
		" s.SUBMIT_USER,   ",
		" s.SUBMIT_TIME,  ",
		" s.REVIEW_USER,  ",
		" s.REVIEW_TIME,  ",
		"s.AUDIT_SELF_USER,  ",
		"s.AUDIT_SELF_TIME,  ",
		"s.AUDIT_SUP_USER,  ",
		"s.AUDIT_SUP_TIME,  ",
		" s.STATUS1,  " ,
		" s.STATUS2,   " ,
		"s.DEPT1,  " ,
		" s.DEPT2,  " ,
		" s.DEPT3,  " ,
		" s.DEPT4,   " ,
		"s.DEPT5,   " ,
		"s.DEPT6,  " ,
		" s.DEPT7,  " ,
		" s.DEPT8,  " ,
		" s.DEPT9,  " ,
		" s.LAST_WF_OPER, " ,
		"s.BACK_OUT_TIMES, " ,
		" s.SAVE_LOCK , " ,
		"t2.SYS_AUD_DEADLINE , " ,
		"t2.SYS_REP_DEADLINE," ,
		"t5.INNER_LAST_DATE  ", 
		"from beehive_ti_reports i  ", 
		" INNER JOIN   jes_res_authority t1  " ,
		"on   i.SS_ID = t1.SS_ID  ",
		" AND i.TASK_TEMPLATE_ID = t1.RES_IMP_ID  ",
		" AND t1.RES_ID = 'TASK_TPL'  ",
		" INNER JOIN  beehive_task_instance  t2  ", 
		" ON i.SS_ID = t2.SS_ID  ",
		" AND i.TASK_TEMPLATE_ID = t2.TASK_TEMPLATE_ID  ", 
		"and  i.DATA_DATE=t2.DATA_DATE LEFT JOIN  beehive_report_status s  " ,
		"ON  s.report_id=i.report_id  ",
		"AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date  ",
		"AND ( s.BANK_ID=#{instId, jdbcType = VARCHAR} or s.BANK_STEP =#{instId, jdbcType = VARCHAR} )" ,
		"INNER JOIN  beehive_ti_banks t5 " ,
		" ON  i.SS_ID = t5.SS_ID  " ,
		"AND i.TASK_TEMPLATE_ID = t5.TASK_TEMPLATE_ID " +
		" AND i.DATA_DATE = t5.DATA_DATE  " , 
		" AND  t5.BANK_ID=#{instId, jdbcType = VARCHAR}  " ,
		"INNER JOIN  beehive_report r " ,
		"ON  r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' INNER JOIN   beehive_caliber c " ,
		"ON  (  c.report_id=i.report_id OR  c.report_id=r.BASE_REPORT) AND c.start_date<=i.data_date AND c.end_date >=i.data_date  ",
		"where   i.ss_id= #{ssId,jdbcType=VARCHAR} AND i.DATA_DATE in (${DataDates}) AND  t1.USER_ID= #{userId,jdbcType=VARCHAR} AND ",
		"( t2.TASK_STATUS IS NULL  OR  t2.TASK_STATUS != 'FINISH')  AND ( ",
		"( s.INPUT_STATUS = 'INPUT')   OR  (   s.INPUT_STATUS = 'SUBMITED'  )  ",
		"OR  ( s.INPUT_STATUS = 'REVIEWED'  )" +
		"OR ( s.INPUT_STATUS = 'OVER' ) OR  (  s.INPUT_STATUS = 'AUDIT_SELF_ED'  ) OR ",
		"( s.INPUT_STATUS is null     )  )   ORDER BY i.DATA_DATE, i.REPORT_ID"})
	List<Map<String, String>> selectMyReportsByDataDate(Map<String, String> params);
	
	/**
	 * Counts instance × report × bank combinations per SS_ID for unfinished instances in the raw
	 * ${dates} list. ${status} must be a quoted list for the IN clause. ${inputRes} is pasted just
	 * after the first EXISTS, inside the same parentheses, so it can extend that test with an
	 * extra clause or be left empty. Both the template right and an institution right in
	 * jes_inst_authority are required. Each row holds SS_ID and CT.
	 */
	@Select({ 
		"SELECT",
		"  i.SS_ID,",
		"  count(1) as CT" ,
		"FROM beehive_task_instance i",
		"  JOIN beehive_ti_reports tr",
		"    ON i.SS_ID = tr.SS_ID AND i.TASK_TEMPLATE_ID = tr.TASK_TEMPLATE_ID AND i.DATA_DATE = tr.DATA_DATE",
		"  JOIN beehive_ti_banks tb",
		"    ON i.SS_ID = tb.SS_ID AND i.TASK_TEMPLATE_ID = tb.TASK_TEMPLATE_ID AND i.DATA_DATE = tb.DATA_DATE",
		"  JOIN beehive_report r ON r.SS_ID = i.SS_ID AND r.REPORT_ID = tr.REPORT_ID AND r.USING_FLAG = 'Y'",
		"WHERE (i.TASK_STATUS IS NULL OR i.TASK_STATUS <> 'FINISH') AND i.DATA_DATE in (${dates})" +
		"      AND (exists(",
		"               SELECT 1",
		"               FROM beehive_report_status s",
		"               WHERE i.DATA_DATE = s.DATA_DATE AND tr.REPORT_ID = s.REPORT_ID",
		"                     AND tb.BANK_ID = s.BANK_STEP AND s.BANK_STEP = #{instId, jdbcType = VARCHAR}",
		"                     AND s.INPUT_STATUS IN (${status})",
		"           ) ${inputRes})",
		"      AND exists(SELECT 1",
		"                 FROM jes_res_authority ra",
		"                 WHERE i.SS_ID = ra.SS_ID AND i.TASK_TEMPLATE_ID = ra.RES_IMP_ID AND ra.RES_ID = 'TASK_TPL' AND",
		"                       ra.USER_ID = #{userId, jdbcType = VARCHAR})",
		"      AND exists(SELECT 1",
		"                 FROM jes_inst_authority ia",
		"                 WHERE i.SS_ID = ia.SS_ID AND ia.INST_ID = tb.BANK_ID AND ia.USER_ID = #{userId, jdbcType = VARCHAR})",
		"GROUP BY i.SS_ID"})
	List<Map<String, Object>> selectMyReportCountByDataDate(Map<String, String> params);
	
	/**
	 * Unlike selectMyTasksListByStatus, userId matches any of the four owner columns whatever the
	 * report's current status. A status row is therefore returned to every owner of the bank, as
	 * well as for instId itself. DISTINCT merges duplicates caused by several matching bank rows.
	 */
	@Select({"SELECT DISTINCT t1.REPORT_ID,t3.REPORT_NAME,t1.INPUT_STATUS,t1.VERIFY_STATUS,t1.TOTAL_VERIFT_STATUS,",
		" t1.WARNING_STATUS,t1.LAST_WF_OPER FROM beehive_report_status t1 ",
		" INNER JOIN beehive_ti_banks t2 ON t1.SS_ID=t2.SS_ID",
		" AND t1.TASK_TEMPLATE_ID=t2.TASK_TEMPLATE_ID AND t1.DATA_DATE=t2.DATA_DATE AND t1.BANK_ID=t2.BANK_ID",
		" INNER JOIN beehive_report t3 ON t1.SS_ID=t3.SS_ID AND t1.REPORT_ID=t3.REPORT_ID",
		" WHERE t1.SS_ID=#{ssId,jdbcType=VARCHAR} AND t1.TASK_TEMPLATE_ID=#{taskTemplateId,jdbcType=VARCHAR} AND ",
		" t1.DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND (t2.BANK_ID=#{instId,jdbcType=VARCHAR} OR t2.INPUT_OWNER=#{userId,jdbcType=VARCHAR}",
		" OR t2.REVIEW_OWNER=#{userId,jdbcType=VARCHAR} OR t2.AUDIT_SELF_OWNER=#{userId,jdbcType=VARCHAR}",
		" OR t2.AUDIT_SUP_OWNER=#{userId,jdbcType=VARCHAR})" })
	List<Map<String, String>> selectReportStatusListByTask(Map<String, String> params);

	/**
	 * The provider builds the SQL, and the rows are mapped into TaskInstance objects through the
	 * result map named MapWithName. RowBounds applies paging.
	 */
	@SelectProvider(type = SqlProvider.class, method = "getTaskInstances")
	@ResultMap("MapWithName")
	List<TaskInstance> getTaskInstances(RowBounds rb, Map<String, String> params);

	/**
	 * Total count from SqlProvider.getInstancesCountByTemplateKey, used alongside getTaskInstances
	 * for paging.
	 */
	@SelectProvider(type = SqlProvider.class, method = "getInstancesCountByTemplateKey")
	int getInstancesCountByTemplateKey(Map<String, String> params);
	
	/**
	 * The date range is inclusive and compares VARCHAR values, so startDate, endDate and DATA_DATE
	 * must share one fixed-width format in which text order matches time order. Each instance
	 * yields one row per bank × report pair: 2 banks and 3 reports give 6 rows.
	 */
	@Select({"SELECT DISTINCT t1.SS_ID,t1.TASK_TEMPLATE_ID,tt.TASK_TEMPLATE_NAME,t1.DATA_DATE,tb.BANK_ID,tb.INNER_LAST_DATE,tr.REPORT_ID,r.REPORT_NAME FROM beehive_task_instance t1 ",
		" inner join beehive_ti_banks tb on tb.SS_ID=t1.SS_ID and tb.TASK_TEMPLATE_ID=t1.TASK_TEMPLATE_ID and tb.DATA_DATE=t1.DATA_DATE ",
		" inner join beehive_ti_reports tr on tr.SS_ID=t1.SS_ID and tr.TASK_TEMPLATE_ID=t1.TASK_TEMPLATE_ID and tr.DATA_DATE=t1.DATA_DATE ",
		" inner join beehive_task_template tt on tt.SS_ID=t1.SS_ID and tt.TASK_TEMPLATE_ID=t1.TASK_TEMPLATE_ID ",
		" inner join beehive_report r on r.REPORT_ID=tr.REPORT_ID ",
		"where t1.SS_ID = #{ssId,jdbcType=VARCHAR} and #{startDate,jdbcType=VARCHAR}<=t1.data_date ",
		" AND #{endDate,jdbcType=VARCHAR} >=t1.data_date",
		" AND t1.TASK_TEMPLATE_ID IN ( SELECT r.RES_IMP_ID FROM jes_res_authority r WHERE r.SS_ID = #{ssId,jdbcType=VARCHAR} AND r.RES_ID= 'TASK_TPL'  AND r.USER_ID=#{userId,jdbcType=VARCHAR})"})
	List<Map<String, String>> selectTaskInstanceBanksReportsByDateRage(@Param("ssId") String ssId, @Param("userId") String userId, @Param("startDate") String startDate, @Param("endDate") String endDate);
}
