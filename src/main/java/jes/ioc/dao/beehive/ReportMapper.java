/*
 * Maps beehive_report rows, which define reports, to Report by REPORT_ID: delete, full insert,
 * full read and full overwrite. MyBatis joins the string pieces of each annotation array with
 * spaces to form the SQL. The three column lists differ: the select reads NEED_TOTAL_VERIFY,
 * USING_FLAG and COUNT_DEPT, the update also writes COUNT_DEPT, and the insert writes none of the
 * three.
 */
package jes.ioc.dao.beehive;

import jes.beehive.entity.design.Report;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface ReportMapper extends ReportMapperDAO {
	/**
	 * Removes only the beehive_report row and returns the number of rows removed, 0 for an unknown
	 * id.
	 */
	@Delete({ "delete from beehive_report",
			"where REPORT_ID = #{reportId,jdbcType=VARCHAR}" })
	int deleteByPrimaryKey(String reportId);

	/**
	 * Writes every listed property as it is, so null fields become NULL columns. reportBatch,
	 * tolerance and precisionNum are bound as DECIMAL, the rest as VARCHAR.
	 */
	@Insert({"insert into beehive_report (REPORT_ID, REPORT_NAME, ",
					"SS_ID, REPORT_FREQENCE, ",
					"REPORT_BATCH, SYSTEM_FLAG, ",
					"BASE_UNIT, LENGTH_FLAG, ",
					"TOLERANCE, ANALYZE_ONLINE, ",
					"AUOT_PAGES, SAVE_TYPE, ",
					"BASE_REPORT, BR_PARA1, ",
					"BR_PARA2, STATUS1, ",
					"STATUS2, STATUS3, ",
					"STATUS4, STATUS5, ",
					"STATUS6, STATUS7, ",
					"STATUS8, CREATE_USER, ",
					"MODIFY_USER, MODIFY_TIME, ",
					"CURR_MODIFY_USER, CAN_FORCE_SUBMIT,PRECISION_NUM)",
					"values (#{reportId,jdbcType=VARCHAR}, #{reportName,jdbcType=VARCHAR}, ",
					"#{ssId,jdbcType=VARCHAR}, #{reportFreqence,jdbcType=VARCHAR}, ",
					"#{reportBatch,jdbcType=DECIMAL}, #{systemFlag,jdbcType=VARCHAR}, ",
					"#{baseUnit,jdbcType=VARCHAR}, #{lengthFlag,jdbcType=VARCHAR}, ",
					"#{tolerance,jdbcType=DECIMAL}, #{analyzeOnline,jdbcType=VARCHAR}, ",
					"#{auotPages,jdbcType=VARCHAR}, #{saveType,jdbcType=VARCHAR}, ",
					"#{baseReport,jdbcType=VARCHAR}, #{brPara1,jdbcType=VARCHAR}, ",
					"#{brPara2,jdbcType=VARCHAR}, #{status1,jdbcType=VARCHAR}, ",
					"#{status2,jdbcType=VARCHAR}, #{status3,jdbcType=VARCHAR}, ",
					"#{status4,jdbcType=VARCHAR}, #{status5,jdbcType=VARCHAR}, ",
					"#{status6,jdbcType=VARCHAR}, #{status7,jdbcType=VARCHAR}, ",
					"#{status8,jdbcType=VARCHAR}, #{createUser,jdbcType=VARCHAR}, ",
					"#{modifyUser,jdbcType=VARCHAR}, #{modifyTime,jdbcType=VARCHAR}, ",
					"#{currModifyUser,jdbcType=VARCHAR}, #{canForceSubmit,jdbcType=VARCHAR}, ",
					"#{precisionNum,jdbcType=DECIMAL})" })
	int insert(Report record);

	/**
	 * Has no SQL annotation, like updateByPrimaryKeySelective below, so MyBatis needs a mapped
	 * statement named after it for this interface.
	 */
	int insertSelective(Report record);

	/**
	 * The select is one Java string joined with +, not an array of pieces, so MyBatis adds no
	 * spaces between the parts. The trailing spaces, such as the one before from, keep the tokens
	 * apart. Returns null for an unknown id.
	 */
	@ResultMap("BaseResultMap")
	@Select({"select REPORT_ID, REPORT_NAME, SS_ID, REPORT_FREQENCE, REPORT_BATCH, SYSTEM_FLAG, BASE_UNIT, " +
					"LENGTH_FLAG, TOLERANCE, ANALYZE_ONLINE, AUOT_PAGES, SAVE_TYPE, BASE_REPORT, BR_PARA1, BR_PARA2, STATUS1, STATUS2, STATUS3, STATUS4, STATUS5, STATUS6, STATUS7, STATUS8, " +
					"CREATE_USER, MODIFY_USER, MODIFY_TIME, CURR_MODIFY_USER,NEED_TOTAL_VERIFY, CAN_FORCE_SUBMIT,PRECISION_NUM,USING_FLAG,COUNT_DEPT "  +
					"from beehive_report  where REPORT_ID = #{reportId,jdbcType=VARCHAR}"
	})
	Report selectByPrimaryKey(String reportId);

	int updateByPrimaryKeySelective(Report record);

	/**
	 * Overwrites every listed column. A Report loaded through selectByPrimaryKey and changed in
	 * one field keeps its other values, but a new Report with only reportId and reportName set
	 * would blank all the other listed columns. NEED_TOTAL_VERIFY and USING_FLAG are not touched.
	 */
	@Update({ "update beehive_report",
			"set REPORT_NAME = #{reportName,jdbcType=VARCHAR},",
			"SS_ID = #{ssId,jdbcType=VARCHAR},",
			"REPORT_FREQENCE = #{reportFreqence,jdbcType=VARCHAR},",
			"REPORT_BATCH = #{reportBatch,jdbcType=DECIMAL},",
			"SYSTEM_FLAG = #{systemFlag,jdbcType=VARCHAR},",
			"BASE_UNIT = #{baseUnit,jdbcType=VARCHAR},",
			"LENGTH_FLAG = #{lengthFlag,jdbcType=VARCHAR},",
			"TOLERANCE = #{tolerance,jdbcType=DECIMAL},",
			"ANALYZE_ONLINE = #{analyzeOnline,jdbcType=VARCHAR},",
			"AUOT_PAGES = #{auotPages,jdbcType=VARCHAR},",
			"SAVE_TYPE = #{saveType,jdbcType=VARCHAR},",
			"BASE_REPORT = #{baseReport,jdbcType=VARCHAR},",
			"BR_PARA1 = #{brPara1,jdbcType=VARCHAR},",
			"BR_PARA2 = #{brPara2,jdbcType=VARCHAR},",
			"STATUS1 = #{status1,jdbcType=VARCHAR},",
			"STATUS2 = #{status2,jdbcType=VARCHAR},",
			"STATUS3 = #{status3,jdbcType=VARCHAR},",
			"STATUS4 = #{status4,jdbcType=VARCHAR},",
			"STATUS5 = #{status5,jdbcType=VARCHAR},",
			"STATUS6 = #{status6,jdbcType=VARCHAR},",
			"STATUS7 = #{status7,jdbcType=VARCHAR},",
			"STATUS8 = #{status8,jdbcType=VARCHAR},",
			"CREATE_USER = #{createUser,jdbcType=VARCHAR},",
			"MODIFY_USER = #{modifyUser,jdbcType=VARCHAR},",
			"MODIFY_TIME = #{modifyTime,jdbcType=VARCHAR},",
			"CURR_MODIFY_USER = #{currModifyUser,jdbcType=VARCHAR},",
			"CAN_FORCE_SUBMIT = #{canForceSubmit,jdbcType=VARCHAR},",
			"PRECISION_NUM=#{precisionNum,jdbcType=DECIMAL},",
			"COUNT_DEPT=#{countDept,jdbcType=DECIMAL}",
			"where REPORT_ID = #{reportId,jdbcType=VARCHAR}" })
	int updateByPrimaryKey(Report record);
}
