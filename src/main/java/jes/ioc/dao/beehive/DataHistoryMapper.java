/*
 * MyBatis mapper over beehive_data_history, which records changes to single cells identified by
 * report, bank, data date, row and column. It pages one cell's history with a matching count,
 * builds initial-value rows from a data table the caller names, lists distinct rows and cells, and
 * deletes history by task instance. The keys of the params map must match the #{} names.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

/**
 * selectDataHistory returns one cell's changes newest first, exposing TO_VALUE as COL_VALUE, and
 * USER_CNAME is null when the user has no jes_user row. selectDataInit returns the same aliases
 * but reads the value from the column named by colId in table tabname, because ${} pastes those
 * values into the SQL text rather than binding them.
 */
public  interface DataHistoryMapper {
	//查询历史
	@Select({
		"SELECT h.REPORT_ID, h.BANK_ID, h.DATA_DATE, h.COL_ID, h.ROW_ID, h.USER_ID, h.MODIFY_TIME, h.TO_VALUE AS COL_VALUE, u.USER_CNAME ,h.MODIFY_TYPE  FROM beehive_data_history h",
		"LEFT JOIN jes_user u ON u.USER_ID = h.USER_ID",
		"WHERE h.REPORT_ID=#{reportId,jdbcType=VARCHAR} AND h.DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND h.BANK_ID=#{bankId,jdbcType=VARCHAR}",
		"AND ROW_ID=#{rowId,jdbcType=VARCHAR} AND COL_ID=#{colId,jdbcType=VARCHAR}",
		"  order by h.MODIFY_TIME desc"
	})
	public List<Map<String, Object>> selectDataHistory(RowBounds rowBounds, Map<String, String> params);
	// 查询初始历史记录
	@Select("SELECT '${reportId}' as REPORT_ID,BANKID as BANK_ID ,DDATE as DATA_DATE, " + "'${colId}' as COL_ID " +",RID as ROW_ID , 'admin' as USER_ID ,'' as MODIFY_TIME ,"+"${colId} as COL_VALUE,'系统' as USER_CNAME ,'init' as MODIFY_TYPE  FROM "+"${tabname} WHERE DDATE=#{dataDate,jdbcType=VARCHAR} and BANKID=#{bankId,jdbcType=VARCHAR} and RID=#{rowId,jdbcType=VARCHAR}")
    public List<Map<String, Object>> selectDataInit (Map<String, String> params);

	/**
	 * Uses the same join and filter as selectDataHistory, so it gives the total for that method's
	 * RowBounds paging.
	 */
	@Select({"SELECT count(1) FROM beehive_data_history h",
			 "LEFT JOIN jes_user u ON u.USER_ID = h.USER_ID",
			 "WHERE h.REPORT_ID=#{reportId,jdbcType=VARCHAR} AND h.DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND h.BANK_ID=#{bankId,jdbcType=VARCHAR}",
			 "AND ROW_ID=#{rowId,jdbcType=VARCHAR} AND COL_ID=#{colId,jdbcType=VARCHAR}"
			})
	public int selectDataHistoryCount(Map<String, String> params);
	/**
	 * As in selectDataInit, tabname is pasted in as text, and GROUP BY RID returns each row id
	 * once for the date and bank.
	 */
	@Select("SELECT RID FROM "+" ${tabname} WHERE  DDATE=#{dataDate,jdbcType=VARCHAR} AND BANKID=#{bankId,jdbcType=VARCHAR} GROUP BY RID")
    public List<Map<String, String>> selectDataInitGroupBy(Map<String, Object> params);
	
	/**
	 * @param params->REPORT_ID,BANK_ID,DATA_DATE
	 */
	@Select("SELECT ROW_ID, COL_ID FROM beehive_data_history WHERE REPORT_ID=#{reportId,jdbcType=VARCHAR} AND DATA_DATE=#{dataDate,jdbcType=VARCHAR} AND BANK_ID=#{bankId,jdbcType=VARCHAR} GROUP BY ROW_ID, COL_ID")
	public List<Map<String, String>> selectGroupBy(Map<String, Object> params);
	
	@SelectProvider(type=SqlProvider.class, method="getDataHistory")
	List<Map<String, Object>> getDataHistory(RowBounds rowBounds, Map<String, String> params);
	
	@SelectProvider(type=SqlProvider.class, method="getDataHistoryCount")
	int getDataHistoryCount(Map<String, String> params);
	
	/**
	 * Returns null when the subsystem has no history rows, because MAX over no rows is NULL.
	 */
	@Select("SELECT MAX(DATA_DATE) FROM beehive_data_history WHERE SS_ID=#{0,jdbcType=VARCHAR} ")
	String getMaxDateBDataHistory(String ssId);
	
	/**
	 * 根据过滤条件删除历史记录
	 * @param ssId：子系统编号
	 * @param ttId：任务模板编号
	 * @param dataDate：数据日期
	 */
	@Delete({
		"delete from beehive_data_history where ss_id=#{ssId,jdbcType=VARCHAR} and data_date=#{dataDate,jdbcType=VARCHAR}  ",
		" and bank_id in(select bank_id from beehive_ti_banks where ss_id=#{ssId,jdbcType=VARCHAR} and TASK_TEMPLATE_ID=#{ttId,jdbcType=VARCHAR} and DATA_DATE=#{dataDate,jdbcType=VARCHAR}) ",
		" and report_id in(select report_id from beehive_ti_reports where ss_id=#{ssId,jdbcType=VARCHAR} and TASK_TEMPLATE_ID=#{ttId,jdbcType=VARCHAR} and DATA_DATE=#{dataDate,jdbcType=VARCHAR})"
	})
	int deleteByTaskInstance(@Param("ssId")String ssId, @Param("ttId")String ttId, @Param("dataDate")String dataDate);

}
