/*
 * Reads and writes report status rows in beehive_report_status through MyBatis, where each row is
 * keyed by SS_ID, REPORT_ID, BANK_ID and DATA_DATE. Besides single-row reads, writes and deletes,
 * most queries start from beehive_ti_reports and join the status table, report definitions,
 * calibers and task-instance banks to list reports for a bank or a whole batch. The count queries
 * report how many child banks still hold a status other than 'OVER' for a given report. The last
 * few methods look up users and institutions through jes_user, jes_inst and jes_res_authority. The
 * mapper keeps no state, so calls can be made in any order, and SQL placeholders are the only link
 * between each Java argument and the statement.
 */
package jes.ioc.dao.beehive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.ReportStatusKey;
import jes.beehive.entity.TaskInstanceKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public interface ReportStatusMapper {
	
	/**
	 * Sets only INPUT_STATUS to null and leaves every other column as it was. Rows match when the
	 * report is in the reportIds list and the bank is in the insts list, so every listed report is
	 * paired with every listed bank. Each list is one comma-separated string. For example, " 'R1',
	 * 'R2' " loses its quotes, is trimmed to "R1, R2", and splits into R1 and R2, which gives
	 * REPORT_ID in (?, ?). An empty string splits into one empty item, so the IN list holds a
	 * single empty value.
	 */
	@Update("<script>update beehive_report_status set INPUT_STATUS = null where "
			+ " SS_ID =#{ssId,jdbcType=VARCHAR} and REPORT_ID in "
			+ "<foreach collection=\"reportIds.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach> "
			+ "and BANK_ID in "
			+ "<foreach collection=\"insts.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach> "
			+ " and DATA_DATE =#{dataDate,jdbcType=VARCHAR} </script>")
	void updateReportStatusIsNull(@Param("ssId") String ssId, @Param("dataDate") String dataDate, @Param("insts") String insts,
			@Param("reportIds") String reportIds);
	
	/**
	 * &quot; stands for a double quote because the expression sits inside a double-quoted XML
	 * attribute. The Java text \\\\s* reaches the expression as \\s*, which the expression's
	 * string literal turns into the regex \s*. Only rows whose INPUT_STATUS is 'INPUT' or
	 * zero-length are deleted. A null status passes neither test, so rows cleared by
	 * updateReportStatusIsNull are kept.
	 */
	@Delete("<script>delete from beehive_report_status where "
			+ " SS_ID =#{ssId,jdbcType=VARCHAR} and REPORT_ID in "
			+ "<foreach collection=\"reportIds.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach> "
			+ "and BANK_ID in "
			+ "<foreach collection=\"insts.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach> "
			+ " and DATA_DATE =#{dataDate,jdbcType=VARCHAR} and (INPUT_STATUS='INPUT' OR LENGTH(INPUT_STATUS)=0) </script>")
	void deleteReportStatus(@Param("ssId") String ssId, @Param("dataDate") String dataDate, @Param("insts") String insts,
			@Param("reportIds") String reportIds);
	
	/**
	 * Deletes at most the rows matching all four key columns of the ReportStatusKey and returns
	 * how many were removed, 0 when none matched.
	 */
	@Delete({ "delete from beehive_report_status", "where SS_ID = #{ssId,jdbcType=VARCHAR}",
			"and REPORT_ID = #{reportId,jdbcType=VARCHAR}", "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
			"and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int deleteByPrimaryKey(ReportStatusKey key);

	/**
	 * Removes every status row of one task instance for all of its reports and banks at once. It
	 * matches on SS_ID, TASK_TEMPLATE_ID and DATA_DATE read from the TaskInstanceKey, and returns
	 * the number of rows deleted.
	 */
	@Delete({ "delete from beehive_report_status", "where SS_ID = #{ssId,jdbcType=VARCHAR}",
			"and TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR}",
			"and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int deleteTaskInstanceReportStus(TaskInstanceKey key);
	
	/**
	 * Writes all 33 listed columns in one statement, so a null property is stored as NULL. Giving
	 * jdbcType=VARCHAR on each placeholder lets MyBatis bind those nulls on drivers that reject
	 * untyped nulls. Times are passed as VARCHAR like every other value. BACK_OUT_TIMES and
	 * SAVE_LOCK, which the list queries read, are not written here.
	 */
	@Insert({ "insert into beehive_report_status (SS_ID, REPORT_ID, ",
			"BANK_ID, DATA_DATE, ", "TASK_TEMPLATE_ID, INPUT_STATUS, ",
			"FORCE_SUBMIT, FORCE_DESC, ", "VERIFY_STATUS, TOTAL_VERIFT_STATUS, ",
			"WARNING_STATUS, WARNING_DESC, ", "SUBMIT_USER, SUBMIT_TIME, ",
			"REVIEW_USER, REVIEW_TIME, ", "AUDIT_SELF_USER, AUDIT_SELF_TIME, ",
			"AUDIT_SUP_USER, AUDIT_SUP_TIME, ", "STATUS1, STATUS2, ",
			"DEPT1, DEPT2, DEPT3, ",
			"DEPT4, DEPT5, DEPT6, ", "DEPT7, DEPT8, DEPT9, ",
			"LAST_WF_OPER,BANK_STEP)", "values (#{ssId,jdbcType=VARCHAR}, #{reportId,jdbcType=VARCHAR}, ",
			"#{bankId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
			"#{taskTemplateId,jdbcType=VARCHAR}, #{inputStatus,jdbcType=VARCHAR}, ",
			"#{forceSubmit,jdbcType=VARCHAR}, #{forceDesc,jdbcType=VARCHAR}, ",
			"#{verifyStatus,jdbcType=VARCHAR}, #{totalVeriftStatus,jdbcType=VARCHAR}, ",
			"#{warningStatus,jdbcType=VARCHAR}, #{warningDesc,jdbcType=VARCHAR}, ",
			"#{submitUser,jdbcType=VARCHAR}, #{submitTime,jdbcType=VARCHAR}, ",
			"#{reviewUser,jdbcType=VARCHAR}, #{reviewTime,jdbcType=VARCHAR}, ",
			"#{auditSelfUser,jdbcType=VARCHAR}, #{auditSelfTime,jdbcType=VARCHAR}, ",
			"#{auditSupUser,jdbcType=VARCHAR}, #{auditSupTime,jdbcType=VARCHAR}, ",
			"#{status1,jdbcType=VARCHAR}, #{status2,jdbcType=VARCHAR}, ",
			"#{dept1,jdbcType=VARCHAR}, #{dept2,jdbcType=VARCHAR}, #{dept3,jdbcType=VARCHAR}, ",
			"#{dept4,jdbcType=VARCHAR}, #{dept5,jdbcType=VARCHAR}, #{dept6,jdbcType=VARCHAR}, ",
			"#{dept7,jdbcType=VARCHAR}, #{dept8,jdbcType=VARCHAR}, #{dept9,jdbcType=VARCHAR}, ",
			"#{lastWfOper,jdbcType=VARCHAR},#{bankStep,jdbcType=VARCHAR})" })
	int insert(ReportStatus reportStatus);
	
	/**
	 * Carries no SQL annotation, so MyBatis resolves it by the interface name plus method name
	 * against a registered mapped statement. If none is registered, the call fails with a
	 * BindingException.
	 */
	int insertSelective(ReportStatus reportStatus);
	
	/**
	 * Mapped through the result map registered as BaseResultMap. The four-column key is expected
	 * to select one row: no row returns null, and more than one row makes MyBatis throw
	 * TooManyResultsException.
	 */
	@ResultMap("BaseResultMap")
	@Select({ "select",
			"SS_ID, REPORT_ID, BANK_ID, DATA_DATE, TASK_TEMPLATE_ID, INPUT_STATUS, FORCE_SUBMIT, ",
			"FORCE_DESC, VERIFY_STATUS, TOTAL_VERIFT_STATUS, WARNING_STATUS, WARNING_DESC, ",
			"SUBMIT_USER, SUBMIT_TIME, REVIEW_USER, REVIEW_TIME, AUDIT_SELF_USER, AUDIT_SELF_TIME, ",
			"AUDIT_SUP_USER, AUDIT_SUP_TIME, STATUS1, STATUS2, DEPT1, DEPT2, DEPT3, DEPT4, ",
			"DEPT5, DEPT6, DEPT7, DEPT8, DEPT9, LAST_WF_OPER,BANK_STEP", "from beehive_report_status",
			"where SS_ID = #{ssId,jdbcType=VARCHAR}", "and REPORT_ID = #{reportId,jdbcType=VARCHAR}",
			"and BANK_ID = #{bankId,jdbcType=VARCHAR}",
			"and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	ReportStatus selectByPrimaryKey(ReportStatusKey key);

	/**
	 * Returns the rows of one report and date for every bank. #{0} to #{2} bind by argument
	 * position, so reordering the Java parameters changes which column each value is compared
	 * with. BANK_STEP is not selected, so that property stays unset, unlike in selectByPrimaryKey.
	 */
	@ResultMap("BaseResultMap")
	@Select({ "select",
			"SS_ID, REPORT_ID, BANK_ID, DATA_DATE, TASK_TEMPLATE_ID, INPUT_STATUS, FORCE_SUBMIT, ",
			"FORCE_DESC, VERIFY_STATUS, TOTAL_VERIFT_STATUS, WARNING_STATUS, WARNING_DESC, ",
			"SUBMIT_USER, SUBMIT_TIME, REVIEW_USER, REVIEW_TIME, AUDIT_SELF_USER, AUDIT_SELF_TIME, ",
			"AUDIT_SUP_USER, AUDIT_SUP_TIME, STATUS1, STATUS2, DEPT1, DEPT2, DEPT3, DEPT4, ",
			"DEPT5, DEPT6, DEPT7, DEPT8, DEPT9, LAST_WF_OPER", "from beehive_report_status",
			"where SS_ID = #{0}", "and REPORT_ID = #{1}",
			"and DATA_DATE = #{2}" })
	List<ReportStatus> selectReportAndDate(String ssId, String reportId, String dataDate);
	
	/**
	 * Selects only five columns, so every other property of the returned objects stays unset. Rows
	 * come newest report id first, because REPORT_ID is sorted descending as a string.
	 */
	@ResultMap("BaseResultMap")
	@Select({ "select",
			"SS_ID,REPORT_ID, BANK_ID, INPUT_STATUS, DATA_DATE ", "from beehive_report_status",
			"where SS_ID = #{0}",
			"and TASK_TEMPLATE_ID = #{1}",
			"and DATA_DATE = #{2} order by REPORT_ID desc" })
	List<ReportStatus> selectReportStatusBytaskInstance(String ssId, String taskTemplateId, String dataDate);
	
	/**
	 * Returns one map per status row of the bank and date, keyed by the selected column labels.
	 * The inner join to beehive_report drops status rows whose report has no definition row in the
	 * same SS_ID.
	 */
	@Select("select s.REPORT_ID,r.REPORT_NAME,r.LENGTH_FLAG,s.INPUT_STATUS,s.LAST_WF_OPER from beehive_report_status s inner join beehive_report r on r.ss_id=s.ss_id and r.report_id=s.report_id"
			+ " where s.ss_id=#{0} and s.bank_id=#{1} and s.data_date=#{2}")
    List<Map<String,String>> selectByBankAndDate(String ssId, String bankId, String dataDate);
	
	/**
	 * The date bounds are inclusive at both ends and compare VARCHAR values. They follow calendar
	 * order only when every DATA_DATE uses one fixed-width, year-first format. The result holds
	 * the raw timestamps of each workflow step per task, bank and report.
	 */
	@Select({"select TASK_TEMPLATE_ID,DATA_DATE,BANK_ID,REPORT_ID,SUBMIT_TIME,REVIEW_TIME,AUDIT_SELF_TIME,AUDIT_SUP_TIME from beehive_report_status",
			"where SS_ID = #{ssId,jdbcType=VARCHAR} and #{startDate,jdbcType=VARCHAR}<=data_date AND #{endDate,jdbcType=VARCHAR} >=data_date"})
	List<Map<String,String>> selectReportStatusBySsid(@Param(value="ssId") String ssId,
			                           @Param(value="startDate") String startDate,
			                           @Param(value="endDate") String endDate);

	/**
	 * Has no annotation, so its SQL must be registered under this method's fully qualified name,
	 * like insertSelective.
	 */
	int updateByPrimaryKeySelective(ReportStatus reportStatus);
	
	/**
	 * Overwrites every non-key column from the object, so a property left null clears that column
	 * in the database. The four key columns only choose the row and are never changed. The return
	 * value is 0 when no row has that key.
	 */
	@Update({ "update beehive_report_status", "set TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR},",
			"INPUT_STATUS = #{inputStatus,jdbcType=VARCHAR},", "FORCE_SUBMIT = #{forceSubmit,jdbcType=VARCHAR},",
			"FORCE_DESC = #{forceDesc,jdbcType=VARCHAR},",
			"VERIFY_STATUS = #{verifyStatus,jdbcType=VARCHAR},",
			"TOTAL_VERIFT_STATUS = #{totalVeriftStatus,jdbcType=VARCHAR},",
			"WARNING_STATUS = #{warningStatus,jdbcType=VARCHAR},",
			"WARNING_DESC = #{warningDesc,jdbcType=VARCHAR},",
			"SUBMIT_USER = #{submitUser,jdbcType=VARCHAR},", "SUBMIT_TIME = #{submitTime,jdbcType=VARCHAR},",
			"REVIEW_USER = #{reviewUser,jdbcType=VARCHAR},", "REVIEW_TIME = #{reviewTime,jdbcType=VARCHAR},",
			"AUDIT_SELF_USER = #{auditSelfUser,jdbcType=VARCHAR},",
			"AUDIT_SELF_TIME = #{auditSelfTime,jdbcType=VARCHAR},",
			"AUDIT_SUP_USER = #{auditSupUser,jdbcType=VARCHAR},", "AUDIT_SUP_TIME = #{auditSupTime,jdbcType=VARCHAR},",
			"STATUS1 = #{status1,jdbcType=VARCHAR},", "STATUS2 = #{status2,jdbcType=VARCHAR},",
			"DEPT1 = #{dept1,jdbcType=VARCHAR},", "DEPT2 = #{dept2,jdbcType=VARCHAR},",
			"DEPT3 = #{dept3,jdbcType=VARCHAR},", "DEPT4 = #{dept4,jdbcType=VARCHAR},",
			"DEPT5 = #{dept5,jdbcType=VARCHAR},", "DEPT6 = #{dept6,jdbcType=VARCHAR},",
			"DEPT7 = #{dept7,jdbcType=VARCHAR},", "DEPT8 = #{dept8,jdbcType=VARCHAR},",
			"DEPT9 = #{dept9,jdbcType=VARCHAR},", "LAST_WF_OPER = #{lastWfOper,jdbcType=VARCHAR},",
			"BANK_STEP = #{bankStep,jdbcType=VARCHAR}",
			"where SS_ID = #{ssId,jdbcType=VARCHAR}", "and REPORT_ID = #{reportId,jdbcType=VARCHAR}",
			"and BANK_ID = #{bankId,jdbcType=VARCHAR}",
			"and DATA_DATE = #{dataDate,jdbcType=VARCHAR}" })
	int updateByPrimaryKey(ReportStatus reportStatus);


	/**
	 * Lists the reports of one task instance as one bank sees them. beehive_ti_reports drives the
	 * query, so a report with no status row for the bank still appears, and its s.* columns,
	 * BANK_ID included, come back null. The inner join to beehive_ti_banks returns nothing when
	 * the bank is not part of the instance. A report appears more than once if several calibers,
	 * its own or its base report's, cover the data date. The WHERE keeps rows whose status is
	 * missing, null or 'INPUT'.
	 */
	@ResultMap({"MapWithName"})
	@Select("SELECT i.SS_ID,i.TASK_TEMPLATE_ID,i.DATA_DATE,i.REPORT_ID,r.REPORT_NAME,r.LENGTH_FLAG,r.CAN_FORCE_SUBMIT,r.NEED_TOTAL_VERIFY, r.COUNT_DEPT,r.STATUS1 as DEPT_ID, c.CALIBER_ID,s.BANK_ID,s.INPUT_STATUS,s.FORCE_SUBMIT,s.FORCE_DESC,s.VERIFY_STATUS, s.TOTAL_VERIFT_STATUS,s.WARNING_STATUS,s.WARNING_DESC,s.SUBMIT_USER,s.SUBMIT_TIME,s.REVIEW_USER,s.REVIEW_TIME, s.AUDIT_SELF_USER,s.AUDIT_SELF_TIME,s.AUDIT_SUP_USER,s.AUDIT_SUP_TIME,s.STATUS1,s.STATUS2,s.DEPT1,s.DEPT2,s.DEPT3, s.DEPT4,s.DEPT5,s.DEPT6,s.DEPT7,s.DEPT8,s.DEPT9,s.LAST_WF_OPER,s.BACK_OUT_TIMES,s.SAVE_LOCK FROM beehive_ti_reports i " +
			"left JOIN beehive_report_status s " +
			"ON s.report_id=i.report_id AND s.bank_id=#{bankId,jdbcType=VARCHAR} " +
			" AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
			"INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id and i.task_template_id=b.task_template_id and i.data_date=b.data_date " +
			" and b.bank_id=#{bankId,jdbcType=VARCHAR} "+
			"INNER JOIN beehive_report r " +
			"ON r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' " +
			"INNER JOIN beehive_caliber c " +
			"ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT) " +
			" AND c.start_date<=i.data_date AND c.end_date >=i.data_date " +
			"WHERE (s.input_status is null or s.input_status='INPUT') and i.ss_id=#{ssId,jdbcType=VARCHAR}  and i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and i.data_date=#{dataDate,jdbcType=VARCHAR}  order by i.run_order, i.REPORT_ID")
	List<ReportStatus> listReportsByTaskIntanceBank(Map<String, String> parameters);
	
	/**
	 * Same rows as listReportsByTaskIntanceBank, further limited to reports the user may input.
	 * userId must appear in jes_RES_AUTHORITY with RES_ID 'REPORT_STEP' and RES_IMP_ID built as
	 * 'INPUT' + '@' + report id; for report R01 that is 'INPUT@R01'. The parameter map needs
	 * userId as well as bankId, ssId, taskTemplateId and dataDate.
	 */
	@ResultMap({"MapWithName"})
	@Select("SELECT i.SS_ID,i.TASK_TEMPLATE_ID,i.DATA_DATE,i.REPORT_ID,r.REPORT_NAME,r.LENGTH_FLAG,r.CAN_FORCE_SUBMIT,r.NEED_TOTAL_VERIFY, r.COUNT_DEPT,r.STATUS1 as DEPT_ID, c.CALIBER_ID,s.BANK_ID,s.INPUT_STATUS,s.FORCE_SUBMIT,s.FORCE_DESC,s.VERIFY_STATUS, s.TOTAL_VERIFT_STATUS,s.WARNING_STATUS,s.WARNING_DESC,s.SUBMIT_USER,s.SUBMIT_TIME,s.REVIEW_USER,s.REVIEW_TIME, s.AUDIT_SELF_USER,s.AUDIT_SELF_TIME,s.AUDIT_SUP_USER,s.AUDIT_SUP_TIME,s.STATUS1,s.STATUS2,s.DEPT1,s.DEPT2,s.DEPT3, s.DEPT4,s.DEPT5,s.DEPT6,s.DEPT7,s.DEPT8,s.DEPT9,s.LAST_WF_OPER,s.BACK_OUT_TIMES,s.SAVE_LOCK FROM beehive_ti_reports i " +
			"left JOIN beehive_report_status s " +
			"ON s.report_id=i.report_id AND s.bank_id=#{bankId,jdbcType=VARCHAR} " +
			" AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date " +
			"INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id and i.task_template_id=b.task_template_id and i.data_date=b.data_date " +
			" and b.bank_id=#{bankId,jdbcType=VARCHAR} "+
			"INNER JOIN beehive_report r " +
			"ON r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' " +
			"INNER JOIN beehive_caliber c " +
			"ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT) " +
			" AND c.start_date<=i.data_date AND c.end_date >=i.data_date " +
			"WHERE (s.input_status is null or s.input_status='INPUT') and i.ss_id=#{ssId,jdbcType=VARCHAR}  " +
			"AND i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} and i.data_date=#{dataDate,jdbcType=VARCHAR}  " +
			"AND #{userId,jdbcType=VARCHAR} in (select user_id from jes_RES_AUTHORITY where ss_id= #{ssId,jdbcType=VARCHAR} " +
			" and RES_IMP_ID =CONCAT('INPUT',CONCAT('@', i.REPORT_ID)) " +
			"AND RES_ID='REPORT_STEP') "+
			"order by i.run_order, i.REPORT_ID")
	List<ReportStatus> listReportsByTaskIntanceBankWithRight(Map<String, String> parameters);


	/**
	 * Unlike listReportsByTaskIntanceBank there is no INPUT_STATUS filter, so reports of the bank
	 * are returned at every workflow status, along with those that have no status row yet.
	 */
	@ResultMap({"MapWithName"})
	@Select("SELECT i.SS_ID,i.TASK_TEMPLATE_ID,i.DATA_DATE,i.REPORT_ID,r.REPORT_NAME,r.LENGTH_FLAG,r.CAN_FORCE_SUBMIT,r.NEED_TOTAL_VERIFY, r.COUNT_DEPT,r.STATUS1 as DEPT_ID, c.CALIBER_ID,s.BANK_ID,s.INPUT_STATUS,s.FORCE_SUBMIT,s.FORCE_DESC,s.VERIFY_STATUS, s.TOTAL_VERIFT_STATUS,s.WARNING_STATUS,s.WARNING_DESC,s.SUBMIT_USER,s.SUBMIT_TIME,s.REVIEW_USER,s.REVIEW_TIME,s.AUDIT_SELF_USER, s.AUDIT_SELF_TIME,s.AUDIT_SUP_USER,s.AUDIT_SUP_TIME,s.STATUS1,s.STATUS2,s.DEPT1,s.DEPT2,s.DEPT3,s.DEPT4,s.DEPT5,s.DEPT6,s.DEPT7, s.DEPT8,s.DEPT9,s.LAST_WF_OPER,s.BACK_OUT_TIMES,s.SAVE_LOCK FROM beehive_ti_reports i "+
			"left JOIN beehive_report_status s ON s.report_id=i.report_id AND s.bank_id=#{bankId,jdbcType=VARCHAR}  AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "+
			"INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id and i.task_template_id=b.task_template_id  and i.data_date=b.data_date and b.bank_id=#{bankId,jdbcType=VARCHAR} "+
			"INNER JOIN beehive_report r ON r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' "+
			"INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT)  AND c.start_date<=i.data_date AND c.end_date >=i.data_date "+
			"WHERE i.ss_id=#{ssId,jdbcType=VARCHAR} and i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}  and i.data_date=#{dataDate,jdbcType=VARCHAR} order by i.run_order, i.REPORT_ID")
	List<ReportStatus> listReports(Map<String, String> parameters);
	

	/**
	 * Adds two filters to listReports. The user's DEPART_ID must occur somewhere inside the
	 * report's STATUS1 text, because it is wrapped in '%' on both sides of the LIKE. The user must
	 * also hold the 'INPUT@' + report id authority under RES_ID 'REPORT_STEP'.
	 */
	@ResultMap({"MapWithName"})
	@Select("SELECT i.SS_ID,i.TASK_TEMPLATE_ID,i.DATA_DATE,i.REPORT_ID,r.REPORT_NAME,r.LENGTH_FLAG,r.CAN_FORCE_SUBMIT,r.NEED_TOTAL_VERIFY, r.COUNT_DEPT,r.STATUS1 as DEPT_ID, c.CALIBER_ID,s.BANK_ID,s.INPUT_STATUS,s.FORCE_SUBMIT,s.FORCE_DESC,s.VERIFY_STATUS, s.TOTAL_VERIFT_STATUS,s.WARNING_STATUS,s.WARNING_DESC,s.SUBMIT_USER,s.SUBMIT_TIME,s.REVIEW_USER,s.REVIEW_TIME,s.AUDIT_SELF_USER, s.AUDIT_SELF_TIME,s.AUDIT_SUP_USER,s.AUDIT_SUP_TIME,s.STATUS1,s.STATUS2,s.DEPT1,s.DEPT2,s.DEPT3,s.DEPT4,s.DEPT5,s.DEPT6,s.DEPT7, s.DEPT8,s.DEPT9,s.LAST_WF_OPER,s.BACK_OUT_TIMES,s.SAVE_LOCK FROM beehive_ti_reports i "+
			"left JOIN beehive_report_status s ON s.report_id=i.report_id AND s.bank_id=#{bankId,jdbcType=VARCHAR}  AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "+
			"INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id and i.task_template_id=b.task_template_id  and i.data_date=b.data_date and b.bank_id=#{bankId,jdbcType=VARCHAR} "+
			"INNER JOIN beehive_report r ON r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' "+
			"INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT)  AND c.start_date<=i.data_date AND c.end_date >=i.data_date "+
			"WHERE i.ss_id=#{ssId,jdbcType=VARCHAR} and i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}  and i.data_date=#{dataDate,jdbcType=VARCHAR}  "+
			"AND r.status1 like '%'||(select DEPART_ID from jes_user where USER_ID =#{userId,jdbcType=VARCHAR} )||'%'  "+
			"AND #{userId,jdbcType=VARCHAR} in (select user_id from jes_RES_AUTHORITY where ss_id= #{ssId,jdbcType=VARCHAR} "+
			" and RES_IMP_ID =CONCAT('INPUT',CONCAT('@', i.REPORT_ID)) "+
			"AND RES_ID='REPORT_STEP') "+
			"order by i.run_order, i.REPORT_ID")
	List<ReportStatus> listReportsWithRight(Map<String, String> parameters);
	
	/**
	 * Covers every bank of the task instance instead of one bank, giving one row per report and
	 * bank pair. BANK_ID is taken from beehive_ti_banks, so it is filled even when the left join
	 * finds no status row. Only rows whose status is missing, null or 'INPUT' remain.
	 */
	@ResultMap({"MapWithName"})
	@Select("SELECT i.SS_ID,i.TASK_TEMPLATE_ID,i.DATA_DATE,i.REPORT_ID,r.REPORT_NAME,r.LENGTH_FLAG,r.CAN_FORCE_SUBMIT,r.NEED_TOTAL_VERIFY, r.COUNT_DEPT,r.STATUS1 as DEPT_ID, c.CALIBER_ID,b.BANK_ID,s.INPUT_STATUS,s.FORCE_SUBMIT,s.FORCE_DESC,s.VERIFY_STATUS, s.TOTAL_VERIFT_STATUS,s.WARNING_STATUS,s.WARNING_DESC,s.SUBMIT_USER,s.SUBMIT_TIME,s.REVIEW_USER,s.REVIEW_TIME, s.AUDIT_SELF_USER,s.AUDIT_SELF_TIME,s.AUDIT_SUP_USER,s.AUDIT_SUP_TIME,s.STATUS1,s.STATUS2,s.DEPT1,s.DEPT2,s.DEPT3,s.DEPT4, s.DEPT5,s.DEPT6,s.DEPT7,s.DEPT8,s.DEPT9,s.LAST_WF_OPER,s.BACK_OUT_TIMES,s.SAVE_LOCK  FROM beehive_ti_reports i "+
			" INNER JOIN beehive_ti_banks b ON i.ss_id=b.ss_id and i.task_template_id=b.task_template_id and i.data_date=b.data_date "+
			" INNER JOIN beehive_report r ON r.report_id=i.report_id AND r.ss_id=i.ss_id AND USING_FLAG='Y' "+
			"INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT)  AND c.start_date<=i.data_date AND c.end_date >=i.data_date "+
			"left JOIN beehive_report_status s ON s.report_id=i.report_id AND s.bank_id=b.bank_id AND s.ss_id=i.ss_id  AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "+
			"WHERE (s.input_status is null or s.input_status='INPUT') and i.ss_id=#{ssId,jdbcType=VARCHAR}  and i.task_template_id=#{ttId,jdbcType=VARCHAR} and i.data_date=#{dataDate,jdbcType=VARCHAR}   order by i.run_order, i.REPORT_ID")
	List<ReportStatus> listReportsByTaskIntanceOfBatch(@Param("ssId")String ssId, @Param("ttId")String ttId, @Param("dataDate")String dataDate);
	
	
	/**
	 * The inner join keeps only reports that have a status row for the bank whose INPUT_STATUS
	 * equals selectedInputStatus. s.* returns every status column. Unlike the lists above,
	 * USING_FLAG is not checked, and with no ORDER BY the row order is whatever the database
	 * returns.
	 */
	@ResultMap({"MapWithName"})
	@Select("SELECT s.*,r.REPORT_NAME,c.CALIBER_ID,r.STATUS1 as DEPT_ID  FROM beehive_ti_reports i "+
			"INNER JOIN beehive_report_status s  ON s.input_status=#{selectedInputStatus,jdbcType=VARCHAR} and s.report_id=i.report_id AND s.bank_id=#{bankId,jdbcType=VARCHAR}  AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "+
			"INNER JOIN beehive_report r ON r.report_id=i.report_id AND r.ss_id=i.ss_id "+
			"INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT) AND c.start_date<=i.data_date  AND c.end_date >=i.data_date "+
			"WHERE i.ss_id=#{ssId,jdbcType=VARCHAR} and i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}  AND i.data_date=#{dataDate,jdbcType=VARCHAR} ")
	List<ReportStatus> listReportsByStatus(Map<String, String> parameters);
	
	
	/**
	 * The authority key uses the requested status instead of a fixed 'INPUT'. For
	 * selectedInputStatus 'INPUT' and report R01 the user needs RES_IMP_ID 'INPUT@R01', so each
	 * workflow step is checked against its own authority entries.
	 */
	@ResultMap({"MapWithName"})
	@Select("SELECT s.*,r.REPORT_NAME,c.CALIBER_ID,r.STATUS1 as DEPT_ID  FROM beehive_ti_reports i "+
			"INNER JOIN beehive_report_status s  ON s.input_status=#{selectedInputStatus,jdbcType=VARCHAR} and s.report_id=i.report_id AND s.bank_id=#{bankId,jdbcType=VARCHAR}  AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "+
			"INNER JOIN beehive_report r ON r.report_id=i.report_id AND r.ss_id=i.ss_id "+
			"INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT) AND c.start_date<=i.data_date  AND c.end_date >=i.data_date "+
			"WHERE i.ss_id=#{ssId,jdbcType=VARCHAR} and i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}  AND i.data_date=#{dataDate,jdbcType=VARCHAR}  "+
			"AND #{userId,jdbcType=VARCHAR} in (select user_id from jes_RES_AUTHORITY where ss_id= #{ssId,jdbcType=VARCHAR} " +
			" and RES_IMP_ID =CONCAT( #{selectedInputStatus,jdbcType=VARCHAR},CONCAT('@', r.REPORT_ID)) " +
			"AND RES_ID='REPORT_STEP')")
	List<ReportStatus> listReportsByStatusWithRight(Map<String, String> parameters);
	
	/**
	 * Lists reports at one INPUT_STATUS across all banks of the task instance, since the status
	 * join has no bank condition. It yields one row per matching status row and matching caliber.
	 */
	@ResultMap({"MapWithName"})
	@Select("SELECT s.*,r.REPORT_NAME,c.CALIBER_ID,r.STATUS1 as DEPT_ID FROM beehive_ti_reports i "+
			"INNER JOIN beehive_report_status s  ON s.input_status=#{inputStatus,jdbcType=VARCHAR} and s.report_id=i.report_id AND s.ss_id=i.ss_id  AND s.task_template_id=i.task_template_id AND s.data_date=i.data_date "+
			"INNER JOIN beehive_report r ON r.report_id=i.report_id AND r.ss_id=i.ss_id "+
			"INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT) AND c.start_date<=i.data_date  AND c.end_date >=i.data_date "+
			"WHERE i.ss_id=#{ssId,jdbcType=VARCHAR} and i.task_template_id=#{ttId,jdbcType=VARCHAR}  and i.data_date=#{dataDate,jdbcType=VARCHAR} ")
	List<ReportStatus> getBatchFlowReports(@Param("ssId")String ssId,@Param("ttId")String ttId, @Param("dataDate")String dataDate,@Param("inputStatus")String inputStatus);
	
	/**
	 * Inside <script> the text is parsed as XML, so less-than must be written &lt;. The plain
	 * queries use a bare <= because they are not parsed as XML. INST_NAME falls back to the
	 * institution's full name when no short name is set. The map must carry both bankIds and
	 * inputStatus.
	 */
	@ResultMap({"MapWithName"})
	@Select("<script>SELECT s.*,c.CALIBER_ID,r.REPORT_NAME,case when t.INST_SMP_NAME is null then t.INST_NAME else t.INST_SMP_NAME end as INST_NAME, r.STATUS1 as DEPT_ID FROM beehive_ti_reports i "+
			"INNER JOIN beehive_report_status s ON s.input_status=#{inputStatus,jdbcType=VARCHAR}  and s.report_id=i.report_id AND s.bank_id IN "+
			"<foreach collection=\"bankIds.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach>"+
			" AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id  AND s.data_date=i.data_date "+
	        "INNER JOIN beehive_report r ON r.report_id=i.report_id AND r.ss_id=i.ss_id inner join jes_inst t on t.inst_id=s.bank_id " +
			"INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT)  AND c.start_date&lt;=i.data_date AND c.end_date >=i.data_date "+
			"WHERE i.ss_id=#{ssId,jdbcType=VARCHAR} and i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}  and i.data_date=#{dataDate,jdbcType=VARCHAR}</script>")
	List<ReportStatus> listChildBanksReports(Map<String, String> parameters);
	
	/**
	 * The status join filters on inputStatus, but the authority key is built from
	 * selectedInputStatus. The map must hold both keys, plus bankIds, userId, ssId, taskTemplateId
	 * and dataDate. When the two status values differ, the rights check applies to a different
	 * step than the rows listed.
	 */
	@ResultMap({"MapWithName"})
	@Select("<script>SELECT s.*,c.CALIBER_ID,r.REPORT_NAME,case when t.INST_SMP_NAME is null then t.INST_NAME else t.INST_SMP_NAME end as INST_NAME, r.STATUS1 as DEPT_ID FROM beehive_ti_reports i "+
			"INNER JOIN beehive_report_status s ON s.input_status=#{inputStatus,jdbcType=VARCHAR}  and s.report_id=i.report_id AND s.bank_id IN "+
			"<foreach collection=\"bankIds.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach>"+
			" AND s.ss_id=i.ss_id AND s.task_template_id=i.task_template_id  AND s.data_date=i.data_date "+
			"INNER JOIN beehive_report r ON r.report_id=i.report_id AND r.ss_id=i.ss_id inner join jes_inst t on t.inst_id=s.bank_id " +
			"INNER JOIN beehive_caliber c ON (c.report_id=i.report_id OR c.report_id=r.BASE_REPORT)  AND c.start_date&lt;=i.data_date AND c.end_date >=i.data_date "+
			"WHERE i.ss_id=#{ssId,jdbcType=VARCHAR} and i.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}  "+
			"AND i.data_date=#{dataDate,jdbcType=VARCHAR} "+
			"AND #{userId,jdbcType=VARCHAR} in (select user_id from jes_RES_AUTHORITY where ss_id= #{ssId,jdbcType=VARCHAR} " +
			" and RES_IMP_ID =CONCAT( #{selectedInputStatus,jdbcType=VARCHAR},CONCAT('@', r.REPORT_ID)) " +
			"AND RES_ID='REPORT_STEP')</script>")
	List<ReportStatus> listChildBanksReportsWithRight(Map<String, String> parameters);
	
	/**
	 * Counts the listed banks' status rows for one report that are not 'OVER'. A row whose
	 * INPUT_STATUS is null fails the != test and is not counted, and neither is a bank with no
	 * row. A result of 0 therefore does not prove that every bank has an 'OVER' row.
	 */
	@Select("<script>SELECT count(1) FROM  beehive_report_status s  "+
			"WHERE s.ss_id=#{ssId,jdbcType=VARCHAR} and s.task_template_id=#{taskTemplateId,jdbcType=VARCHAR}  and s.data_date=#{dataDate,jdbcType=VARCHAR}  and  s.report_id=#{reportId,jdbcType=VARCHAR}  AND s.bank_id IN "+
			"<foreach collection=\"bankIds.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach>"+
			" and s.input_status!='OVER'</script>")
	int listNotOverReportsCountOfBanks(Map<String, String> parameters);

	/**
	 * Lists every bank of the task instance whose parent_inst_id in jes_inst is the map's node,
	 * together with that bank's status for one report. The left join keeps banks without a status
	 * row, with null INPUT_STATUS and VERIFY_STATUS. DISTINCT folds identical rows, and the result
	 * is sorted by BANK_ID.
	 */
	@Select("select distinct b.BANK_ID,s.INPUT_STATUS, s.VERIFY_STATUS from"
			+ " beehive_ti_banks b left join beehive_report_status s on s.ss_id=b.ss_id and s.task_template_id=b.task_template_id "
			+ " and s.data_date=b.data_date and s.bank_id=b.bank_id and s.report_id=#{reportId,jdbcType=VARCHAR} "
			+ " where b.ss_id=#{ssId,jdbcType=VARCHAR} and b.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} "
			+ " and b.data_date=#{dataDate,jdbcType=VARCHAR} "
			+ " and EXISTS (select 1 from jes_inst i "
			+ " where parent_inst_id=#{node,jdbcType=VARCHAR} and inst_id = b.bank_id) order by b.bank_id")
	List<Map<String, String>> getSubBanksOfReportStatus(Map<String, String> parameters);
	
	/**
	 * Same result shape as getSubBanksOfReportStatus, but children come from jes_inst_summary_rela
	 * for one summaryTypeId. There SUPERIOR_INST_ID is the node and SUBORDINATE_INST_ID the bank,
	 * so a bank can be a child under one summary type and not under another.
	 */
	@Select("select distinct b.BANK_ID,s.INPUT_STATUS, s.VERIFY_STATUS from"
			+ " beehive_ti_banks b left join beehive_report_status s on s.ss_id=b.ss_id and s.task_template_id=b.task_template_id "
			+ " and s.data_date=b.data_date and s.bank_id=b.bank_id and s.report_id=#{reportId,jdbcType=VARCHAR}"
			+ " where b.ss_id=#{ssId,jdbcType=VARCHAR} and b.task_template_id=#{taskTemplateId,jdbcType=VARCHAR} "
			+ " and b.data_date=#{dataDate,jdbcType=VARCHAR} "
			+ " and EXISTS (select 1 from jes_inst_summary_rela where summary_type_id=#{summaryTypeId,jdbcType=VARCHAR} "
			+ " and SUPERIOR_INST_ID=#{node,jdbcType=VARCHAR} and SUBORDINATE_INST_ID = b.bank_id) "
			+ " order by b.bank_id")
	List<Map<String, String>> getSummarySubBanksOfReportStatus(Map<String, String> parameters);
	
	/**
	 * Counts the direct children of parentInstId in the task instance whose status row for the
	 * report exists and is not 'OVER'. The inner join and the != test both leave out missing rows
	 * and null statuses, so 0 can also mean no child has a row yet.
	 */
	@Select("select count(1) from beehive_ti_banks b inner join beehive_report_status s on"
			+ " s.ss_id=b.ss_id and s.task_template_id=b.task_template_id "
			+ " and s.data_date=b.data_date and s.bank_id=b.bank_id and s.report_id=#{reportId,jdbcType=VARCHAR} and s.input_status!='OVER'"
			+ " where b.ss_id=#{ssId,jdbcType=VARCHAR} and b.task_template_id=#{ttId,jdbcType=VARCHAR} "
			+ " and b.data_date=#{dataDate,jdbcType=VARCHAR} "
			+ " and EXISTS (select 1 from jes_inst i where parent_inst_id=#{parentInstId,jdbcType=VARCHAR}"
			+ " and inst_id = b.bank_id) ")
	int getNotOverReportStatusCountOfSon(@Param("ssId") String ssId, @Param("ttId") String ttId, @Param("dataDate") String dataDate,
			@Param("parentInstId") String parentInstId, @Param("reportId") String reportId);
	
	/**
	 * Counts the same way as getNotOverReportStatusCountOfSon, but takes children from
	 * jes_inst_summary_rela under summaryId instead of from parent_inst_id.
	 */
	@Select("select count(1) from beehive_ti_banks b inner join beehive_report_status s on"
			+ " s.ss_id=b.ss_id and s.task_template_id=b.task_template_id "
			+ " and s.data_date=b.data_date and s.bank_id=b.bank_id  and s.report_id=#{reportId,jdbcType=VARCHAR} AND s.input_status!='OVER'"
			+ " where b.ss_id=#{ssId,jdbcType=VARCHAR} and b.task_template_id=#{ttId,jdbcType=VARCHAR} "
			+ " and b.data_date=#{dataDate,jdbcType=VARCHAR}"
			+ " and EXISTS (select 1 from jes_inst_summary_rela "
			+ " where summary_type_id=#{summaryId,jdbcType=VARCHAR}" 
			+ " and SUPERIOR_INST_ID=#{parentInstId,jdbcType=VARCHAR} "
			+ " and SUBORDINATE_INST_ID = b.bank_id)  ")
	int getNotOverReportStatusCountOfSonBySumamry(@Param("ssId") String ssId, @Param("ttId") String ttId, @Param("dataDate") String dataDate,
			@Param("parentInstId") String parentInstId, @Param("reportId") String reportId, @Param("summaryId")String summaryId);
	
	/**
	 * Returns the status row for the full key, which here includes task_template_id, only when its
	 * INPUT_STATUS differs from the given one. A stored null status never matches, so both a null
	 * status and a missing row give null. More than one matching row raises
	 * TooManyResultsException.
	 */
	@ResultMap({"MapWithName"})
	@Select("select * from beehive_report_status where ss_id=#{ssId,jdbcType=VARCHAR} " +
			"and task_template_id=#{ttId,jdbcType=VARCHAR} "+
			" and data_date=#{dataDate,jdbcType=VARCHAR} and bank_id=#{bankId,jdbcType=VARCHAR}" +
			" and report_id=#{reportId,jdbcType=VARCHAR} " +
			" and input_status!=#{inputStatus,jdbcType=VARCHAR}" )
	ReportStatus selectReportStatusOntherStatus(@Param("ssId")String ssId,@Param("ttId") String ttId,@Param("dataDate") String dataDate,@Param("bankId") String bankId,@Param("reportId") String reportId,@Param("inputStatus")String inputStatus);

	/**
	 * Returns INPUT_STATUS alone, without filtering on task template. A missing row and a stored
	 * NULL both come back as null, so the caller cannot tell them apart from this result.
	 */
	@Select("select INPUT_STATUS from beehive_report_status where ss_id=#{ssId,jdbcType=VARCHAR} "+
			"and data_date=#{dataDate,jdbcType=VARCHAR} and report_id=#{reportId,jdbcType=VARCHAR} "+
			" and bank_id=#{bankId,jdbcType=VARCHAR} " )
	   String selectReportOfStatus(ReportStatusKey key);

	 /**
	  * The statement is bound outside the annotations. MyBatis applies the RowBounds offset and
	  * limit to the rows that statement returns, and the map supplies its other parameters.
	  */
	 List<ReportStatus> listReportsByTaskIntance(RowBounds rowBounds, Map<String, String> parameters);

      /**
       * Also bound outside the annotations. It takes the same kind of parameter map and returns a
       * single count.
       */
      int pageCountFind(Map<String, String> param);
      
      @ResultMap({"MapWithName"})
  	  @Select("<script>select rs.* ,r.CAN_FORCE_SUBMIT,r.NEED_TOTAL_VERIFY,r.REPORT_NAME,r.STATUS1 as DEPT_ID from beehive_report_status rs "
  	  		+ " join beehive_report r on r.report_id=rs.report_id and r.ss_id=rs.ss_id where rs.ss_id=#{0,jdbcType=VARCHAR} and rs.bank_id in "
  	  		+ "<foreach collection=\"bankIds.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach>"
  	  		+ " and rs.report_id in "
  	  		+ "<foreach collection=\"reportIds.replace(&quot;'&quot;, &quot;&quot;).trim().split(&quot;\\\\s*,\\\\s*&quot;)\" item=\"item\" open=\"(\" separator=\",\" close=\")\">#{item,jdbcType=VARCHAR}</foreach>"
  	  		+ " and rs.data_date=#{3,jdbcType=VARCHAR} and rs.task_template_id=#{4,jdbcType=VARCHAR}</script>")
      List<ReportStatus> getReportStatus(String ssId,@Param("bankIds") String bankIds, @Param("reportIds") String reportIds,String dataDate,
 		 String taskTemplateId);
      
      
      List<ReportStatus> getReportStatusNoInput(@Param("ssId") String ssId, @Param("bankIds")  String[] bankIds,
              @Param("reportIds") String[] reportIds,@Param("dataDate")  String data_date,@Param("taskTemplateId") String taskTemplate_id);
      
      /**
       * Lists the distinct users of one institution who hold a 'TASK_TPL' authority for taskId,
       * sorted by USER_ID then USER_CNAME so pages stay stable. RowBounds selects the page, and
       * getcount returns the matching total.
       */
      @Select("select  DISTINCT a.USER_ID as USER_ID,a.USER_CNAME as USER_CNAME from jes_user a,jes_res_authority b where a.INST_ID=#{instId,jdbcType=VARCHAR} " +
      		"and a.USER_ID=b.USER_ID and b.RES_ID='TASK_TPL' and b.RES_IMP_ID=#{taskId,jdbcType=VARCHAR} order by USER_ID,USER_CNAME")
      List<HashMap<String,String>> getUserByPage(RowBounds rowBounds,@Param("instId") String instId,@Param("taskId") String taskId);
      
      /**
       * Counts distinct USER_ID values under the same conditions as getUserByPage. Its WHERE
       * clause must stay identical to that query's, or the page total will not match the rows that
       * can be paged.
       */
      @Select("select  count(DISTINCT a.USER_ID)  from jes_user a,jes_res_authority b where a.INST_ID=#{instId,jdbcType=VARCHAR} " +
      		"and a.USER_ID=b.USER_ID and b.RES_ID='TASK_TPL' and b.RES_IMP_ID=#{taskId,jdbcType=VARCHAR} ")
      int getcount(@Param("instId") String instId,@Param("taskId") String taskId);
      
      /**
       * Runs the same query as getUserByPage without RowBounds, so it returns every matching user
       * at once.
       */
      @Select("select  DISTINCT a.USER_ID as USER_ID,a.USER_CNAME as USER_CNAME from jes_user a,jes_res_authority b where a.INST_ID=#{instId,jdbcType=VARCHAR} " +
      		"and a.USER_ID=b.USER_ID and b.RES_ID='TASK_TPL' and b.RES_IMP_ID=#{taskId,jdbcType=VARCHAR} order by USER_ID,USER_CNAME")
      List<HashMap<String,String>> getUserByInstId(@Param("instId") String instId,@Param("taskId") String taskId);
      
      /**
       * Returns the name of each institution whose INST_ID equals the RES_IMP_ID of any of the
       * user's authority rows. RES_ID is not checked. The single unannotated String binds to
       * #{userId}, because MyBatis accepts any placeholder name for a lone simple parameter.
       */
      @Select("select b.INST_NAME from jes_res_authority a,jes_inst b where a.RES_IMP_ID=b.INST_ID and a.USER_ID=#{userId,jdbcType=VARCHAR}")
      List<Map<String,String>> searchBankName(String userId);
}
