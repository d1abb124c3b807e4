/*
 * MyBatis mapper for report design data: report definitions, calibers (dated layout versions of a
 * report, chosen by START_DATE and END_DATE), and each caliber's rows, columns, cells, department
 * cells and formulas. Almost every statement below CALIBER_ID is keyed by caliber id, so a layout
 * is read with getRows, getCols, getCells and getFormulas, and replaced by a delete followed by
 * inserts. A new caliber can be filled from an old one in two ways. The copy methods insert rows,
 * columns, cells and formulas under the target id, and the update methods then pull READ_ONLY and
 * PRECISION_NUM across where ids match. Alternatively, getOldFormulas selects only the user
 * formulas that still fit the new layout. When a row or column id is renamed, updateFormulaByRowId
 * and updateFormulaByColId move the attached formulas, and several queries get their SQL from
 * SqlProvider.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.design.Caliber;
import jes.beehive.entity.design.Cell;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.DeptCell;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.QueryFormula;
import jes.beehive.entity.design.Report;
import jes.beehive.entity.design.Row;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

public  interface ReportMapperDAO {
	
	/**
	 * 根据报表的填报频度、报表集ID、RES_ID1和ssId查询报表集中的报表，并标出已选中的报表
	 * @param m reportSetId, resId1, reportFreqence, ssId
	 * @return List<Map<String, String>> 
	 */
	@Select("<script>SELECT R.REPORT_ID,R.REPORT_NAME,R.REPORT_FREQENCE,CASE WHEN T.RES_ID2 IS NULL THEN 'N' ELSE 'Y' END AS CHECKED FROM beehive_report R LEFT JOIN jes_report_sets T ON T.REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR} AND T.RES_ID1=#{resId1,jdbcType=VARCHAR} AND T.RES_ID2=R.REPORT_ID WHERE R.REPORT_FREQENCE in <foreach item=\"f\" collection=\"reportFreqence.replaceAll(&quot;[&apos;\\\\s]&quot;, &quot;&quot;).split(&quot;,&quot;)\" open=\"(\" separator=\",\" close=\")\">#{f,jdbcType=VARCHAR}</foreach> AND R.SS_ID=#{ssId,jdbcType=VARCHAR} AND R.SYSTEM_FLAG='Y' AND R.USING_FLAG='Y' ORDER BY R.REPORT_FREQENCE</script>")
	public List<Map<String, String>> getCheckReportsOfInst(Map<String,String> m);
	
	/**
	 * 按基础报表id更新所有映射该基础报表的报表
	 * @param report
	 * @return
	 */
	@Update({"update beehive_report ", " set SS_ID = #{ssId,jdbcType=VARCHAR} ,",
			"REPORT_FREQENCE = #{reportFreqence,jdbcType=VARCHAR},", "REPORT_BATCH = #{reportBatch,jdbcType=DECIMAL},",
			"SYSTEM_FLAG =#{systemFlag,jdbcType=VARCHAR},", "BASE_UNIT = #{baseUnit,jdbcType=VARCHAR},",
			"LENGTH_FLAG = #{lengthFlag,jdbcType=VARCHAR},", "TOLERANCE = #{tolerance,jdbcType=DECIMAL},",
			"ANALYZE_ONLINE = #{analyzeOnline,jdbcType=VARCHAR},", "AUOT_PAGES = #{auotPages,jdbcType=VARCHAR},",
			"SAVE_TYPE = #{saveType,jdbcType=VARCHAR},", "STATUS1 = #{status1,jdbcType=VARCHAR},",
			"STATUS2 = #{status2,jdbcType=VARCHAR},", "STATUS3 = #{status3,jdbcType=VARCHAR},",
			"STATUS4 = #{status4,jdbcType=VARCHAR},", "STATUS5 = #{status5,jdbcType=VARCHAR},",
			"STATUS6 = #{status6,jdbcType=VARCHAR},", "STATUS7 = #{status7,jdbcType=VARCHAR},",
			"STATUS8 = #{status8,jdbcType=VARCHAR},", "CREATE_USER = #{createUser,jdbcType=VARCHAR},",
			"MODIFY_USER = #{modifyUser,jdbcType=VARCHAR},", "MODIFY_TIME = #{modifyTime,jdbcType=VARCHAR},",
			"CURR_MODIFY_USER = #{currModifyUser,jdbcType=VARCHAR},",
			"CAN_FORCE_SUBMIT = #{canForceSubmit,jdbcType=VARCHAR},",
			"NEED_TOTAL_VERIFY = #{needTotalVerify,jdbcType=VARCHAR},",
			"PRECISION_NUM=#{precisionNum,jdbcType=DECIMAL},", "COUNT_DEPT=#{countDept,jdbcType=DECIMAL}",
			"where BASE_REPORT= #{reportId,jdbcType=VARCHAR}"})
	public int updateBaseReportByReportId(Report report);
	
	/**
	 * 根据报表的RES_ID2、报表集ID和证券机构资质查询法人下的机构，并标出已选中的机构
	 * @param map legalPersonCode, fitechRangeName, reportSetId, resId2
	 * @return List<Map<String, String>> 
	 */
	@Select("SELECT A.*,CASE WHEN T.RES_ID1 IS NULL THEN 'N' ELSE 'Y' END AS CHECKED FROM(SELECT I.INST_ID,I.INST_NAME FROM jes_inst I,jes_inst_path P ,r1104_fitech_range F WHERE F.LP_CODE=#{legalPersonCode,jdbcType=VARCHAR} and F.FITECH_RANGE_NAME=#{fitechRangeName,jdbcType=VARCHAR} AND I.INST_ID =P.INST_ID  AND I.INST_ID = F.INST_ID AND P.INST_PATH LIKE (SELECT CONCAT(INST_PATH,'%') FROM jes_inst_path WHERE INST_ID =(SELECT T.INST_ID FROM jes_inst T WHERE T.LEGAL_PERSON_CODE =#{legalPersonCode,jdbcType=VARCHAR}  AND T.LEGAL_PERSON_FLAG='Y'))) A LEFT JOIN jes_report_sets T ON T.REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR} AND T.RES_ID2=#{resId2,jdbcType=VARCHAR}  AND T.RES_ID1=A.INST_ID ")
	public List<Map<String, String>> getCheckInstsOfReportAndFitechRage(Map<String,String> map);

	/**
	 * 根据报表的RES_ID2和报表集ID查询法人下的机构，并标出已选中的机构
	 * @param map legalPersonCode, reportSetId, resId2
	 * @return List<Map<String, String>> 
	 */
	@Select("SELECT A.*,CASE WHEN T.RES_ID1 IS NULL THEN 'N' ELSE 'Y' END AS CHECKED FROM(SELECT I.INST_ID,I.INST_NAME FROM jes_inst I,jes_inst_path P WHERE I.INST_ID =P.INST_ID AND P.INST_PATH LIKE (SELECT CONCAT(INST_PATH,'%') FROM jes_inst_path WHERE INST_ID =(SELECT T.INST_ID FROM jes_inst T WHERE T.LEGAL_PERSON_CODE =#{legalPersonCode,jdbcType=VARCHAR}  AND T.LEGAL_PERSON_FLAG='Y'))) A LEFT JOIN jes_report_sets T ON T.REPORT_SET_ID=#{reportSetId,jdbcType=VARCHAR} AND T.RES_ID2=#{resId2,jdbcType=VARCHAR}  AND T.RES_ID1=A.INST_ID ")
	public List<Map<String, String>> getCheckInstsOfReport(Map<String,String> map);
	
	/**
	 * 根据ssId取得报表集
	* @MethodName: getReportBySsid
	* @param ssid
	* @return
	 */
	@ResultMap("BaseResultMap")
	@Select("select * from beehive_report  where ss_id=#{ssId,jdbcType=VARCHAR} order by report_id ")
	public List<Report> getReportBySsid(String ssid);
	
	
	/**
	 * 取得beehive体系报表集
	* @MethodName: getReportBySsidBeehive
	* @param map
	* @return
	 */
	@ResultMap("BaseResultMap")
	@SelectProvider(type = SqlProvider.class, method = "getReportBySsidBeehive")
	public List<Report> getReportBySsidBeehive(Map<String, String> map);
	
	/**
	 * 根据ssId和报表分析频度取得报表集
	* @MethodName: getReportBySsidAndFreqence
	* @param ssId
	* @param freqence 逗号分隔的频度列表
	* @return
	 */
	@ResultMap("BaseResultMap")
	@Select("<script>select * from beehive_report  where ss_id=#{ssId,jdbcType=VARCHAR} and REPORT_FREQENCE in <foreach item=\"f\" collection=\"freqence.replaceAll(&quot;[&apos;\\\\s]&quot;, &quot;&quot;).split(&quot;,&quot;)\" open=\"(\" separator=\",\" close=\")\">#{f,jdbcType=VARCHAR}</foreach> and SYSTEM_FLAG='Y' and USING_FLAG='Y' order by REPORT_FREQENCE </script>")
	public List<Report> getReportBySsidAndFreqence(	@Param("ssId") String ssId,
													@Param("freqence") String freqence);
	
	/**
	 * 根据法人代码和证券机构资质返回证券机构记录
	 * @param params{"fitechRangeName":"","legalPersonCode":""}
	 * @return List<Map<String, String>>
	 */
	@Select("SELECT I.INST_ID,I.INST_NAME FROM jes_inst I,jes_inst_path P ,r1104_fitech_range F  WHERE F.FITECH_RANGE_NAME=#{fitechRangeName,jdbcType=VARCHAR} AND I.INST_ID =P.INST_ID  AND I.INST_ID = F.INST_ID AND P.INST_PATH LIKE (SELECT CONCAT(INST_PATH,'%') FROM jes_inst_path WHERE INST_ID =(SELECT T.INST_ID FROM jes_inst T WHERE T.LEGAL_PERSON_CODE =#{legalPersonCode,jdbcType=VARCHAR}  AND T.LEGAL_PERSON_FLAG='Y')) ")
	public List<Map<String,String>> getInstBylpAndFitchRange(Map<String,String> params);
	/**
	 * 分页获取报表
	  * @param map
	 * @param rowBounds
	 * @return List<Report>
	 */ 
	@ResultMap("BaseResultMap")
	@SelectProvider(type = SqlProvider.class, method = "getReportByPage")
	public List<Report> getReportByPage(Map<String,String> map,  RowBounds rowBounds);
	
	/**
	 * 分页获取总表计数
	 * @param rowBounds
	 * @param map reportId 等字段作为条件
	 * @return
	 */
	@SelectProvider(type = SqlProvider.class, method = "getReportCount")
	public int getReportCount(RowBounds rowBounds,Map<String,String> map);
	
	/**
	 * 检查报表Id 是否已经存在了.
	 * @param reportId
	 * @return int 已存在的记录数
	 */
	@Select("select count(*) from beehive_report where REPORT_ID=#{0} ")
	public int checkRepeatReportId(String reportId);
	
	
	/**
	 * 根据基础报表id得到所有映射相应baseReport的报表。
	  * @param baseReport
	  * @return List<Report>
	 */
	@ResultMap("BaseResultMap")
	@Select("select * from beehive_report where BASE_REPORT=#{0} ")
	public List<Report> getReportsByBaseReport(String baseReport);

	/**
	 * 删除校准记录
	 * @param caliber
	 */
	@Delete({
    "delete from beehive_caliber",
    "where CALIBER_ID = #{caliberId,jdbcType=VARCHAR}"
	})
	public int deleteExcelTemplate(Caliber caliber);
	
	
	/**
	 * Takes a whole Caliber, template included, unlike getCaliberByIdNoTemplate, which reads only
	 * the layout columns. The int result is the affected-row count that MyBatis reports for the
	 * statement bound to this method name.
	 */
	public int insertCaliber(Caliber caliber);
	
	
	/**
	 * Its statement is bound by the method name, the same way as insertCaliber. The int result is
	 * the number of rows the update touched, so 0 means no caliber matched.
	 */
	public int updateCaliber(Caliber caliber);
	
	
	/**
	 * 根据id取得caliber信息，含模板文件
	 * @param caliberId
	 * @return
	 */
	@ResultMap("CaliberResultMap")
	@Select("select * from beehive_caliber where CALIBER_ID=#{0}")
	public Caliber getCaliberById(String caliberId);
	
	
	
	
	/**
	 * Returns the distinct END_DATE values across all calibers of the reports that belong to one
	 * ssId. The join goes through beehive_report because beehive_caliber holds REPORT_ID but not
	 * SS_ID. GROUP BY collapses duplicates, so two calibers that both end on the same date give
	 * one entry. The date is returned twice, under the keys ID and TEXT, which suits an id/text
	 * option list.
	 */
	@Select({"SELECT c.END_DATE as ID , c.END_DATE as TEXT ",
		"FROM beehive_caliber c ,beehive_report r " ,
		" where   c.REPORT_ID=r.REPORT_ID and r.SS_ID=#{0}" ,
		" group by c.END_DATE" 
	})
	public List<Map<String, String>>  getCaliberEndDate(String ssId) ;

	
	/**
	 * 取得所有校准信息，含模板文件
	 * @return
	 */
	@ResultMap("CaliberResultMap")
	@Select("select * from beehive_caliber")
	public List<Caliber> getCaliberAll();

	
	/**
	 * 根据校准Id取得校准，不含模板文件
	* @MethodName: getCaliberByIdNoTemplate
	* @param caliberId
	* @return
	 */
	@ResultMap("CaliberResultMapSimple")
	@Select({
	"select CALIBER_ID,REPORT_ID,START_DATE,END_DATE,FIX_COLS,FIX_ROWS,MAX_COLS,MAX_ROWS",
	"from beehive_caliber where CALIBER_ID=#{0}"
	})
	public Caliber getCaliberByIdNoTemplate(String caliberId);
	
	/**
	 * 根据日期取得对象和日期相关的caliber
	 * @param reportId
	 * @param date
	 * @return
	 */
	@ResultMap("CaliberResultMap")
	@Select("select * from beehive_caliber where REPORT_ID=#{0} and START_DATE<=#{1} and END_DATE>=#{1}")
	public Caliber getCaliber(String reportId,String date);
	
	
	/**
	 * 获取某个报表编号的所有校准，含模板文件
	* @MethodName: getCalibers
	* @param reportId
	* @return
	 */
	@ResultMap("CaliberResultMap")
	@Select("select * from beehive_caliber where REPORT_ID=#{0} order by START_DATE desc")
	public List<Caliber> getCalibers(String reportId);
	
	// 获取END_DATE小于等于endDate的校准
	@ResultMap("CaliberResultMap")
	@Select("select * from beehive_caliber where REPORT_ID=#{0} and END_DATE <=#{1} order by START_DATE desc")
	public List<Caliber> getCalibersByEndDate(String reportId,String endDate);
	
	
	/**
	 * 获取startDate小于date的校准
	 * @param reportId
	 * @param date
	 * @return
	 */
	@ResultMap("CaliberResultMap")
	@Select("select * from beehive_caliber where REPORT_ID=#{0} and START_DATE<#{1}  order by START_DATE desc")
	public List<Caliber> getBeforeCalibersByStartDate(String reportId,String date);
	
	
	/**
	 * 获取startDate大于date的校准
	 * @param reportId
	 * @param date
	 * @return
	 */
	@ResultMap("CaliberResultMap")
	@Select("select * from beehive_caliber where REPORT_ID=#{0} and START_DATE>#{1}  order by START_DATE ")
	public List<Caliber> getAfterCalibersByStartDate(String reportId,String date);
	
	
	
	
	/**
	 * 获取某个报表编号的所有校准,不含模板文件
	* @MethodName: getCalibersNoTemplate
	* @param reportId
	* @return
	 */
	@ResultMap("CaliberResultMapSimple")
	@Select({
		"select CALIBER_ID,REPORT_ID,START_DATE,END_DATE,FIX_COLS,FIX_ROWS,MAX_COLS,MAX_ROWS",
		"from beehive_caliber where REPORT_ID=#{0} order by START_DATE desc"
	})
	public List<Caliber> getCalibersNoTemplate(String reportId);
	
	
	/**
	 * 删除caliber
	 * @param caliberId
	 */
	@Delete("delete from beehive_caliber where CALIBER_ID=#{0}")
	public int deleteCaliber(String caliberId);
	
	/**
	 * 获得某校准的所有行，按真实行号排列
	* @MethodName: getRows
	* @param caliberId
	* @return
	 */
	@ResultMap("RowResultMap")
	@Select("select * from beehive_row where CALIBER_ID=#{0} order by REAL_ROW_NUM ")
	public List<Row> getRows(String caliberId);

	/**
	 * 根据报表校准id and 行id取得行
	* @MethodName: getRow
	* @param caliberId
	* @param rowId
	* @return
	 */
	@ResultMap("RowResultMap")
	@Select("select * from beehive_row where CALIBER_ID=#{0} and ROW_ID=#{1} order by REAL_ROW_NUM ")
	public Row getRow(String caliberId, String rowId);
	
	/**
	 * 根据报表校准id and 行真实编号 取得行
	 * @param caliberId
	 * @param realRowNum
	 * @return
	 */
	@ResultMap("RowResultMap")
	@Select("select * from beehive_row where CALIBER_ID=#{0} and REAL_ROW_NUM=#{1} order by REAL_ROW_NUM ")
	public Row getRowByReal(String caliberId, int realRowNum);


	
	/**
	 * 根据校准id得到此校准下所有的cell
	 * @param caliberId
	 * @return List<Cell>
	 */
	@ResultMap("CellResultMap")
	@Select("select * from beehive_cell where CALIBER_ID=#{0} ")
	public List<Cell> getCells(String caliberId);
	
	/**
	 * Reads every department assignment of a caliber, mapped through DeptCellResultMap. A single
	 * cell can appear here several times, once per department row.
	 */
	@ResultMap("DeptCellResultMap")
	@Select("select * from beehive_dept_cell where CALIBER_ID=#{0} ")
	public List<DeptCell> getDeptCells(String caliberId);
	
	/**
	 * 根据报表校准 Id 删除校准下的所有行
	 * @param caliberId
	 */
	@Delete("delete from beehive_row where CALIBER_ID=#{0}")
	public int deleteRows(String caliberId);
	
	/**
	 * 增加表行
	 * @param row
	 */
	@Insert({
	    "insert into beehive_row(CALIBER_ID,ROW_ID,REAL_ROW_NUM,ROW_NAME,EXPEND_FLAG,UNIT,PRECISION_NUM,VIEW_FORMAT,READ_ONLY,DATA_TYPE)",
	    "values(#{caliberId},#{rowId},#{realRowNum,jdbcType=NUMERIC},",
	    "#{rowName:VARCHAR},#{expendFlag:VARCHAR},#{unit,jdbcType=NUMERIC},#{precisionNum,jdbcType=NUMERIC},#{viewFormat:VARCHAR},#{readOnly:VARCHAR},#{dataType:VARCHAR})"
	})
	public int insertRow(Row row);
	
	/**
	 * Changes only EXPEND_FLAG and ROW_NAME for the row matched by caliberId and rowId; position,
	 * unit, precision and the other columns keep their stored values. It does not rename rowId,
	 * which is the job of updateFormulaByRowId together with a row rewrite. A return of 0 means no
	 * row had that key.
	 */
	@Update({
    "update beehive_row",
    "set EXPEND_FLAG = #{expendFlag,jdbcType=VARCHAR},",
      "ROW_NAME = #{rowName,jdbcType=VARCHAR}",
    "where CALIBER_ID = #{caliberId,jdbcType=VARCHAR}",
      "and ROW_ID = #{rowId,jdbcType=VARCHAR}"
	})
	public int updateRowStyle(Row row);
	
	
	
	
	/**
	 * 获得某校准的所有列，按真实列号排列
	* @MethodName: getCols
	* @param caliberId
	* @return
	 */
	@ResultMap("ColResultMap")
	@Select("select * from beehive_column where CALIBER_ID=#{0} order by REAL_COL_NUM ")
	public List<Col> getCols(String caliberId);
	
	/**
	 * 获得某校准的某逻辑列的信息
	* @MethodName: getCol
	* @param caliberId
	* @param colId
	* @return
	 */
	@ResultMap("ColResultMap")
	@Select("select * from beehive_column where CALIBER_ID=#{0} and COL_ID=#{1} order by REAL_COL_NUM ")
	public Col getCol(String caliberId, String colId);
	
	
	/**
	 * 获得某校准的某真实列的信息
	 * @param caliberId
	 * @param realColNum
	 * @return
	 */
	@ResultMap("ColResultMap")
	@Select("select * from beehive_column where CALIBER_ID=#{0} and REAL_COL_NUM=#{1} order by REAL_COL_NUM ")
	public Col getColByReal(String caliberId, int realColNum);
	
	
	/**
	 * 根据校准 Id 删除所有列
	 * @param caliberId
	 */
	@Delete("delete from beehive_column where CALIBER_ID=#{0}")
	public int deleteCols(String caliberId);
	
	
	
	/**
	 * 增加一列
	 * @param col
	 * @return
	 */
	@Insert({
	    "insert into beehive_column(CALIBER_ID, COL_ID, REAL_COL_NUM, COL_NAME, COL_TYPE, DATA_TYPE,ALY_FORMULA, EXPEND_FLAG,COL_WIDTH,UNIT,PRECISION_NUM,READ_ONLY,VIEW_FORMAT)",
	    "values  (#{caliberId}, #{colId}, #{realColNum,jdbcType=NUMERIC}, #{colName:VARCHAR}, #{colType:VARCHAR},",
	    " #{dataType:VARCHAR},#{alyFormula:VARCHAR}, #{expendFlag:VARCHAR},#{colWidth},#{unit,jdbcType=NUMERIC},#{precisionNum,jdbcType=NUMERIC},#{readOnly:VARCHAR},#{viewFormat:VARCHAR})"
	})
	public int insertCol(Col col);
	
	/**
	 * 修改列风格
	 * @param col
	 * @return
	 */
	@Update({
	    "update beehive_column",
	    "set COL_TYPE = #{colType,jdbcType=VARCHAR},",
	      "DATA_TYPE = #{dataType,jdbcType=VARCHAR},",
	      "COL_NAME = #{colName,jdbcType=VARCHAR},",
	      "ALY_FORMULA = #{alyFormula,jdbcType=VARCHAR},",
	      "EXPEND_FLAG = #{expendFlag,jdbcType=VARCHAR},",
	      "COL_WIDTH = #{colWidth,jdbcType=DECIMAL}",
	    "where CALIBER_ID = #{caliberId,jdbcType=VARCHAR}",
	      "and COL_ID = #{colId,jdbcType=VARCHAR}"
	  })
	public int updateColStyle(Col col);
	

	/**
	 * 取出旧校准中可复制到新校准的用户公式（SYSTEM_FLAG='N'），
	 * 其行列须在新校准中存在、新校准中尚无同类公式且对应单元格未被排除
	 * @param caliberId 新校准id
	 * @param oldCaliberId 旧校准id
	 * @return
	 */
	@ResultMap("FormulaResultMap")
	@Select("select #{0} as  CALIBER_ID , "+
			 "a.ROW_ID, a.COL_ID, a.CALC_TYPE, a.GROUP_ID,"+
			 " a.NEED_MEMO, a.SYSTEM_FLAG, a.ENABLED, a.CONTENT, a.CONTENT_DESC "+
			 "    FROM beehive_formula  a "+
			 "where a.CALIBER_ID=#{1} "+
			 "and a.SYSTEM_FLAG='N' "+
			 "   and  (  "+
			 " (  a.COL_ID in(SELECT COL_ID FROM beehive_column where CALIBER_ID=#{0})  "+
			 "         and  a.ROW_ID in(SELECT ROW_ID FROM beehive_row where CALIBER_ID=#{0}) ) "+
			 "           or  "+
			 " (  a.COL_ID is null "+
			 "           and  a.ROW_ID in(SELECT ROW_ID FROM beehive_row where CALIBER_ID=#{0})  ) "+
			 "           or  "+
			 " (  a.COL_ID in(SELECT COL_ID FROM beehive_column where CALIBER_ID=#{0}) "+
			 "           and  a.ROW_ID is null  ) "+
			 "        ) "+
			 " and not exists (SELECT * FROM beehive_formula b where " +
			 " b.CALIBER_ID=#{0} "+
			 "          and  ((a.ROW_ID=b.ROW_ID and a.COL_ID=b.COL_ID ) "+
			 "            or (a.COL_ID is null and  b.COL_ID is null and b.ROW_ID =  a.ROW_ID) "+ 
			 " 	            or (a.ROW_ID is null and b.ROW_ID is null and b.COL_ID =  a.COL_ID )) "+ 
			 "         and a.CALC_TYPE=b.CALC_TYPE and a.GROUP_ID=b.GROUP_ID) "+
			 "  and not exists (SELECT * FROM beehive_cell c where "+
			 " c.CALIBER_ID= #{0}   "+
			 "    and a.ROW_ID=c.ROW_ID and a.COL_ID=c.COL_ID  and c.IN_REPORT='N')  "
			) 
	public List<Formula> getOldFormulas(String caliberId, String oldCaliberId);
	
	/**
	 * 获取某个校准的公式
	* @MethodName: getFormulas
	* @param caliberId
	* @return  
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0}  order by GROUP_ID, CALC_TYPE ")
	public List<Formula> getFormulas(String caliberId);
	
	
	/**
	 * Restricted to calc_type 'init'. Unlike the other per-type queries, it sorts by row_id before
	 * CALC_TYPE, so callers receive init formulas in row order rather than in GROUP_ID order.
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0} and calc_type='init' order by row_id, CALC_TYPE ")
	public List<Formula> getInitFormulas(String caliberId);
	
	
	/**
	 * Same pattern as getFormulas but limited to calc_type 'total'. Ordering by GROUP_ID keeps
	 * formulas of one group together, and both system and user formulas (SYSTEM_FLAG Y and N) are
	 * included.
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0} and calc_type='total' order by GROUP_ID, CALC_TYPE ")
	public List<Formula> getTotalFormulas(String caliberId);

	/**
	 * Restricted to calc_type 'verify' and ordered by GROUP_ID. The SYSTEM_FLAG filter that
	 * getSystemFlagFormula applies is absent here, so system and user verification formulas come
	 * back together.
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0} and calc_type='verify' order by GROUP_ID, CALC_TYPE ")
	public List<Formula> getVerifyFormulas(String caliberId);

	
	/**
	 * Restricted to calc_type 'calc' and ordered by GROUP_ID, returning both system and user rows.
	 * Use getSystemFlagFormula with 'calc' when only one flag is wanted.
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0} and calc_type='calc' order by GROUP_ID, CALC_TYPE ")
	public List<Formula> getCalcFormulas(String caliberId);
	
	/**
	 * 获取某单元格的所有的公式
	* @MethodName: getFormula
	* @param caliberId
	* @param rowId
	* @param colId
	* @return
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0} and ROW_ID=#{1} and COL_ID=#{2} order by GROUP_ID, CALC_TYPE ")
	public List<Formula> getFormula(String caliberId,String rowId,String colId);
	/**
	 * 查询某单元格的所有公式
	 * @param caliberId 	模板id
	 * @param rowId		行（根据条件可为空）
	 * @param colId		列（根据条件可为空）
	 * @return List<Formula>	公式
	 */
	@ResultMap("FormulaResultMap")
	@Select({"select * from beehive_formula where CALIBER_ID=#{0} ",
			"and ((row_id=#{1} or row_id is null) and (col_id=#{2} or col_id is null))",
			"order by row_id,col_id,calc_type,group_id"})
	public List<Formula> getAllFormula(String caliberId,String rowId,String colId);
	/**
	 * 按公式类型和系统标识查询公式
	 * @param caliberId 	模板id
	 * @param calc_type		公式类型
	 * @param SystemFlag	Y:区分系统计算公式N:区分用户计算公式
	 * @return List<Formula>	公式
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0} and calc_type=#{1}  and SYSTEM_FLAG=#{2}   order by row_id,col_id,group_id")
	public List<Formula> getSystemFlagFormula(String caliberId,String calc_type,String SystemFlag);
	/**
	 * 按公式类型查询公式
	 * @param caliberId 	模板id
	 * @param calc_type		公式类型
	 * @return List<Formula>	公式
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0} and calc_type=#{1} order by row_id,col_id,group_id")
	public List<Formula> getFormulaByType(String caliberId,String calc_type);
	
	/**
	 * Covers every calc type for one SYSTEM_FLAG value. It is the read counterpart of
	 * deleteSystemFlagFormula and copyFormulaBySystemFlag, which act on the same caliber and flag
	 * pair.
	 */
	@ResultMap("FormulaResultMap")
	@Select("select * from beehive_formula where CALIBER_ID=#{0}  and SYSTEM_FLAG=#{1}  order by row_id,col_id,group_id")
	public List<Formula> getAllTypeFormulas(String caliberId,String SystemFlag);
	

	/**
	 * 删除一个单元格的公式
	* @MethodName: deleteFormula
	* @param caliberId
	* @param rowId
	* @param colId
	 */
	@Delete("delete from beehive_formula where CALIBER_ID=#{0} and ROW_ID=#{1} and COL_ID=#{2}")
	public int deleteFormula(String caliberId, String rowId, String colId);
	/**
	 * 删除一个单元格的公式
	 * @param caliberId 	模板id
	 * @param rowId		行（根据条件可为空）
	 * @param colId		列（根据条件可为空）
	 */
	@Delete({"delete from beehive_formula where CALIBER_ID=#{0} ",
			"and ((row_id=#{1} or row_id is null) and (col_id=#{2} or col_id is null))"})
	public int deleteAllFormula(String caliberId, String rowId, String colId);
	/**
	 * 删除公式
	 */

	@DeleteProvider(type = SqlProvider.class, method = "deleteFormulaByKey")
	public void deleteFormulaByKey(Formula formula);
	
	
	/**
	 * Removes formulas of one calc type whatever their SYSTEM_FLAG, so user formulas of that type
	 * go as well. Use deleteFormulaBySystemFlag to keep one side. The method is void, so callers
	 * cannot learn how many rows were deleted.
	 */
	@Delete("delete from beehive_formula where CALIBER_ID=#{0} and CALC_TYPE=#{1}  ")
	public void deleteFormulaByType(String caliberId, String calcType);
	
	/**
	 * 按公式类型和系统标识删除公式
	 */

	@Delete("delete from beehive_formula where CALIBER_ID=#{0} and CALC_TYPE=#{1}   and SYSTEM_FLAG=#{2}")
	public void deleteFormulaBySystemFlag(String caliberId, String calcType,String systemFlag);
	
	
	/**
	 * 根据校准id 删除所有公式
	 * @param caliberId
	 */
	@Delete("delete from beehive_formula where CALIBER_ID=#{0}")
	public void deleteFormulaByCaliberId(String caliberId);
	
	/**
	 * 根据校准id 和系统标识删除所有公式
	 * @param caliberId
	 */
	@Delete("delete from beehive_formula where CALIBER_ID=#{0} and  SYSTEM_FLAG=#{1} ")
	public void deleteSystemFlagFormula(String caliberId,String SystemFlag);

	
	/**
	 * 执行单条插入
	 * @param formula
	 * @return
	 */
	@Insert({
	    "insert into beehive_formula(CALIBER_ID,ROW_ID,COL_ID,CALC_TYPE,GROUP_ID,NEED_MEMO,SYSTEM_FLAG,ENABLED,CONTENT,CONTENT_DESC)",
	    "values(#{caliberId},#{rowId:VARCHAR},#{colId:VARCHAR},#{calcType},#{groupId},#{needMemo},#{systemFlag},#{enabled},#{content:CLOB},#{contentDesc:CLOB})"
	})
	public int insertFormula(Formula formula);
	
	/**
	 * 更新"need_memo,system_flag,enabled,content,content_desc"
	 * @param formula
	 * @return
	 */
	@Update({
	    "update beehive_formula ",
	    "  set NEED_MEMO = #{needMemo,jdbcType=VARCHAR} ,",
	      "SYSTEM_FLAG = #{systemFlag,jdbcType=VARCHAR},",
	      "ENABLED = #{enabled,jdbcType=VARCHAR},",
	      "CONTENT = #{content,jdbcType=CLOB},",
	      "CONTENT_DESC = #{contentDesc,jdbcType=CLOB}",
	    "where CALIBER_ID= #{caliberId,jdbcType=VARCHAR} and ROW_ID= #{rowId,jdbcType=VARCHAR} and COL_ID= #{colId,jdbcType=VARCHAR}  and "+ 
	    		" CALC_TYPE= #{calcType,jdbcType=VARCHAR}  and "+
	    		" GROUP_ID= #{groupId,jdbcType=VARCHAR}"
	})
	public int updateFormula(Formula formula);
	
	
	/**
	 * 行编号改变同步改变formula表
	 * @param row 
	 * @return
	 */
	@Update({
	    "update beehive_formula ",
	    "  set ROW_ID = #{rowId,jdbcType=VARCHAR}  ",
	    "where CALIBER_ID= #{caliberId,jdbcType=VARCHAR} and ROW_ID= #{oldRowId,jdbcType=VARCHAR} " 
	})
	public int updateFormulaByRowId(Row row);
	

	/**
	 * 列编号改变同步改变formula表
	 * @return
	 */
	@Update({
	    "update beehive_formula ",
	    "  set COL_ID = #{colId,jdbcType=VARCHAR}  ",
	    "where CALIBER_ID= #{caliberId,jdbcType=VARCHAR} and COL_ID= #{oldColId,jdbcType=VARCHAR} " 
	})
	public int updateFormulaByColId(Col col); 
	
	/**
	 * 删除cell，谨慎使用！
	 * @param caliberId
	 * @param rowId
	 * @param colId
	 */
	@Delete("delete from beehive_cell where CALIBER_ID=#{0} and ROW_ID=#{1} and COL_ID=#{2}")
	public int deleteCell(String caliberId, String rowId, String colId);
	
	/**
	 * Clears all department rows for one cell in a single statement. A cell may be linked to
	 * several departments (getDeptCell returns a list), so re-saving its departments means calling
	 * this and then insertDeptCell once per department.
	 */
	@Delete("delete from beehive_dept_cell where CALIBER_ID=#{0} and ROW_ID=#{1} and COL_ID=#{2}")
	public int deleteDeptCell(String caliberId,String rowId,String colId);
	
	/**
	 * Selects only DEPT_ID and groups on it, so the list holds one DeptCell per distinct
	 * department used in the caliber. Any other property mapped by DeptCellResultMap has no column
	 * here and stays unset.
	 */
	@ResultMap("DeptCellResultMap")
	@Select("SELECT DEPT_ID FROM beehive_dept_cell where CALIBER_ID=#{0}  group by DEPT_ID  ")
	public List<DeptCell> deptCellGroup(String caliberId);
	
	/**
	 * 根据校准 Id 删除所有单元
	 * @param caliberId
	 */
	@Delete("delete from beehive_cell where CALIBER_ID=#{0}")
	public int deleteCells(String caliberId);
	

	/**
	 * 取得一个单元的信息。
	* @MethodName: getCell
	* @param caliberId
	* @param rowId
	* @param colId
	* @return
	 */
	@ResultMap("CellResultMap")
	@Select("select * from beehive_cell where CALIBER_ID=#{0} and ROW_ID=#{1} and COL_ID=#{2}")
	public Cell getCell(String caliberId, String rowId, String colId);
	
	/**
	 * Returns a list rather than one object because a cell can carry several department rows. An
	 * empty list means the cell has no department assignment in this caliber.
	 */
	@ResultMap("DeptCellResultMap")
	@Select("select * from beehive_dept_cell where CALIBER_ID=#{0} and ROW_ID=#{1} and COL_ID=#{2}")
	public List<DeptCell> getDeptCell(String caliberId, String rowId, String colId);
	
	
	/**
	 * 增加cell
	 * @param cell
	 * @return
	 */
	@Insert({
	    "insert into beehive_cell(CALIBER_ID,ROW_ID,COL_ID,VIEW_FORMAT,READ_ONLY,IN_REPORT,DATA_TYPE,UNIT,PRECISION_NUM)",
	    "values(#{caliberId}, #{rowId}, #{colId}, #{viewFormat:VARCHAR}, #{readOnly:VARCHAR}, #{inReport:VARCHAR}, #{dataType:VARCHAR},#{unit:DECIMAL},#{precisionNum:DECIMAL})"
	})
	public int insertCell(Cell cell);
	
	
	/**
	 * Links one cell to one department. REPORT_ID is stored alongside the caliber key, so rows in
	 * this table can be found by report without joining beehive_caliber.
	 */
	@Insert({
	    "insert into beehive_dept_cell(CALIBER_ID,ROW_ID,COL_ID,DEPT_ID,REPORT_ID)",
	    "values(#{caliberId}, #{rowId}, #{colId}, #{deptId},#{reportId})"
	})
	public int insertDeptCell(DeptCell deptCell);
	
	// 复制功能：首先根据主键取得一个report
	
	@ResultMap("BaseResultMap")
	@Select("select t.*, report_id as old_report_id from beehive_report t where report_id=#{0}")
	public Report getReportById(String reportId);
	
	
	// copy formula ，cell ；row,col规则和旧校准完全一样，只是替换掉caliber id
	
	
	@Insert({
	    "insert into beehive_cell (CALIBER_ID,ROW_ID,COL_ID,VIEW_FORMAT,READ_ONLY,IN_REPORT,DATA_TYPE,UNIT,PRECISION_NUM )",
	    "select #{target},ROW_ID,COL_ID,VIEW_FORMAT,READ_ONLY,IN_REPORT,DATA_TYPE,UNIT,PRECISION_NUM",
	    "from beehive_cell where caliber_id=#{source}"
	})
	
	public void copyCells(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);
	/**
	 * Runs as one INSERT ... SELECT, duplicating every row of the source caliber with the same
	 * ROW_ID and REAL_ROW_NUM and only the caliber id replaced. The source is left unchanged. If
	 * the target already holds rows, the copies are added next to them, so deleteRows(target) is
	 * what gives a clean copy.
	 */
	@Insert({
	    "insert into beehive_row (CALIBER_ID,ROW_ID,REAL_ROW_NUM,ROW_NAME,VIEW_FORMAT,READ_ONLY,EXPEND_FLAG,UNIT,PRECISION_NUM,DATA_TYPE)",
	    "select #{target},ROW_ID,REAL_ROW_NUM,ROW_NAME,VIEW_FORMAT,READ_ONLY,EXPEND_FLAG,UNIT,PRECISION_NUM,DATA_TYPE",
	    "from beehive_row where caliber_id=#{source}"
	})
	public void copyRows(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);
	
	/**
	 * Column counterpart of copyRows: COL_ID, REAL_COL_NUM, width and the formatting columns all
	 * carry over unchanged under the target caliber id. Formulas refer to columns by COL_ID, so
	 * keeping the ids is what lets copyFormula's output still point at real columns.
	 */
	@Insert({
	    "insert into beehive_column (CALIBER_ID,COL_ID, REAL_COL_NUM, COL_NAME, COL_TYPE, DATA_TYPE, VIEW_FORMAT, READ_ONLY, ALY_FORMULA, EXPEND_FLAG,COL_WIDTH,UNIT,PRECISION_NUM)",
	    "select #{target},COL_ID, REAL_COL_NUM, COL_NAME, COL_TYPE, DATA_TYPE, VIEW_FORMAT, READ_ONLY, ALY_FORMULA, EXPEND_FLAG,COL_WIDTH,UNIT,PRECISION_NUM",
	    "from beehive_column where caliber_id=#{source}"
	})
	public void copyCols(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);
	
	/**
	 * Copies every formula of the source, both system and user, with ROW_ID, COL_ID, CALC_TYPE and
	 * GROUP_ID unchanged. Nothing checks that those rows and columns exist in the target, so it
	 * fits a target built by copyRows and copyCols from the same source; getOldFormulas is the
	 * filtered alternative.
	 */
	@Insert({
	    "insert into beehive_formula (CALIBER_ID,ROW_ID,COL_ID,CALC_TYPE,GROUP_ID,NEED_MEMO,SYSTEM_FLAG,ENABLED,CONTENT,CONTENT_DESC)",
	    "select #{target},ROW_ID,COL_ID,CALC_TYPE,GROUP_ID,NEED_MEMO,SYSTEM_FLAG,ENABLED,CONTENT,CONTENT_DESC",
	    "from beehive_formula where caliber_id=#{source}"
	})
	public void copyFormula(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);
	
	// 根据银行机构id取得资质名称
	@Select("select d.VALUE from beehive_fitech_range r inner join jes_dictionary d on d.KEY=r.FR_ID where r.BANK_ID=#{0}")
	public String getFitechRangeName(String bankId);
	
	/**
	 * Same INSERT ... SELECT as copyFormula, but only for rows whose SYSTEM_FLAG equals
	 * systemFlag. Passing 'N' copies user formulas and leaves the target's system formulas to be
	 * produced separately.
	 */
	@Insert({
	    "insert into beehive_formula (CALIBER_ID,ROW_ID,COL_ID,CALC_TYPE,GROUP_ID,NEED_MEMO,SYSTEM_FLAG,ENABLED,CONTENT,CONTENT_DESC)",
	    "select #{target},ROW_ID,COL_ID,CALC_TYPE,GROUP_ID,NEED_MEMO,SYSTEM_FLAG,ENABLED,CONTENT,CONTENT_DESC",
	    "from beehive_formula where caliber_id=#{source}  and SYSTEM_FLAG=#{systemFlag} "
	})
	public void copyFormulaBySystemFlag(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId,@Param("systemFlag") String systemFlag);
	
	
	
	
	/**
	 * Uses the multi-table UPDATE form, joining target and source columns on COL_ID. For example,
	 * if column C1 is read-only 'Y' in the source and 'N' in the target, the target becomes 'Y'.
	 * Target columns with no COL_ID match in the source keep their value, and the int result
	 * counts the rows MySQL-style syntax reports as changed.
	 */
	@Update({
		"update beehive_column t ,beehive_column s ",
		" set t.READ_ONLY=s.READ_ONLY  ",
		" where  s.CALIBER_ID=#{source}  and  t.CALIBER_ID=#{target} ",
		" and t.COL_ID = s.COL_ID"
	})
	public int updateColReadOnly(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);
	
	
	/**
	 * Same COL_ID join as updateColReadOnly, copying PRECISION_NUM instead. This lets a caliber
	 * that was built fresh inherit the precision settings of the previous caliber for the columns
	 * both share.
	 */
	@Update({
		"update beehive_column t ,beehive_column s ",
		" set t.PRECISION_NUM=s.PRECISION_NUM  ",
		" where  s.CALIBER_ID=#{source}  and  t.CALIBER_ID=#{target} ",
		" and t.COL_ID = s.COL_ID"
	})
	public int updateColPrecisionNum(@Param("source") String sourceCaliberId,
				@Param("target") String targetCaliberId);
	
	/**
	 * Copies PRECISION_NUM from source rows to target rows that have the same ROW_ID. Rows added
	 * only in the target caliber are untouched, and rows present only in the source are ignored.
	 */
	@Update({
		"update beehive_row  t ,beehive_row s ",
		" set t.PRECISION_NUM=s.PRECISION_NUM  ",
		"  where   s.CALIBER_ID=#{source}  and  t.CALIBER_ID=#{target}  ",
		" and  t.ROW_ID=s.ROW_ID"
			
	})
	public int updateRowPrecisionNum(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);

	/**
	 * Row version of updateColReadOnly, joining on ROW_ID. For example, a row R5 that is read-only
	 * 'Y' in the source makes the target's R5 read-only 'Y' too.
	 */
	@Update({
		"update beehive_row  t ,beehive_row s ",
		" set t.READ_ONLY=s.READ_ONLY  ",
		"  where   s.CALIBER_ID=#{source}  and  t.CALIBER_ID=#{target}  ",
		" and  t.ROW_ID=s.ROW_ID"
			
	})
	public int updateRowReadOnly(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);
	

	/**
	 * Cells are matched on both ROW_ID and COL_ID, so a source cell is applied only where the
	 * target has a cell at exactly the same coordinates. Cells present in just one caliber are not
	 * affected.
	 */
	@Update({
		"update beehive_cell  t ,beehive_cell s ",
		" set t.READ_ONLY=s.READ_ONLY  ",
		"  where   s.CALIBER_ID=#{source}  and  t.CALIBER_ID=#{target}  ",
		" and  t.ROW_ID=s.ROW_ID  and t.COL_ID = s.COL_ID"
			
	})
	public int updateCellReadOnly(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);

	
	/**
	 * Carries PRECISION_NUM from source cells to target cells that share both ROW_ID and COL_ID.
	 * Run it alongside updateRowPrecisionNum and updateColPrecisionNum when all three levels of
	 * precision must follow the old caliber.
	 */
	@Update({
		"update beehive_cell  t ,beehive_cell s ",
		" set t.PRECISION_NUM=s.PRECISION_NUM  ",
		"  where   s.CALIBER_ID=#{source}  and  t.CALIBER_ID=#{target}  ",
		" and  t.ROW_ID=s.ROW_ID  and t.COL_ID = s.COL_ID"
			
	})
	public int updateCellPrecisionNum(@Param("source") String sourceCaliberId,
			@Param("target") String targetCaliberId);
	
	@Results(
			{
				// Maps the DEPART_ID column to the key deptId, so callers read departments with
				// the same key name that DeptCell uses for its department property.
				@Result(property = "deptId", column = "DEPART_ID"),
				@Result(property = "deptName", column = "DEPART_NAME")
			})
	@Select("select DEPART_ID, DEPART_NAME from jes_department")
	public List<Map<String,String>> selectDepartId();
	
	
	
	/**
	 * Its SQL comes from SqlProvider.listQueryFormula built with params, and BaseResultMap is not
	 * used here; rows map through QueryFormulaResultMap. The RowBounds offset and limit decide
	 * which slice of the result is returned.
	 */
	@ResultMap("QueryFormulaResultMap")
	@SelectProvider(type = SqlProvider.class, method = "listQueryFormula")
	public List<QueryFormula> listQueryFormula(RowBounds rowbounds,Map<String,String> params);
	
	/**
	 * Provides the total that goes with listQueryFormula, taking the same argument shapes. Its SQL
	 * is built by SqlProvider.countQueryFormula, and the single numeric column it returns becomes
	 * the int result.
	 */
	@SelectProvider(type = SqlProvider.class, method = "countQueryFormula")
	public int countQueryFormula(RowBounds rowbounds,Map<String,String> params);
	
	/**
	 * SQL is produced by SqlProvider.getReportListBySsId from params. There is no result map, so
	 * each report comes back as a Map keyed by the selected column labels rather than as a Report.
	 */
	@SelectProvider(type = SqlProvider.class, method = "getReportListBySsId")
	public List<Map<String,String>> getReportListBySsId(Map<String,String> params);

}
