/*
 * Exposes MyBatis queries that page through synchronised report cells, and statements that add or
 * remove a user's attention mark on a cell. Each read comes as a pair: one SqlProvider method
 * builds a count and another builds a list, both from the same kind of string map, and RowBounds
 * chooses the page of the list. List rows are mapped column by column onto SyncCell, every field
 * as a string. The attention methods use a SyncCell to carry the report, row, column, user and
 * caliber ids.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.SyncCell;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.type.JdbcType;

public interface DataSyncMapper {

	/**
	 * Returns the number of config rows that the provider's filter matches. This total only agrees
	 * with the page from getDataSyncConfigList when both calls get the same parameters map.
	 */
	@SelectProvider(type=SqlProvider.class, method="getDataSyncConfigCount")
	int getDataSyncConfigCount(Map<String,String> parameters);

	/**
	 * Maps the upper-case result columns to SyncCell properties and reads each one as a VARCHAR
	 * string, the data date included.
	 */
	@Results({
	@Result(property="reportId",column="REPORT_ID",javaType=String.class,jdbcType=JdbcType.VARCHAR),
	@Result(property="reportName",column="REPORT_NAME",javaType=String.class,jdbcType=JdbcType.VARCHAR),
	@Result(property="rowId",column="ROW_ID",javaType=String.class, jdbcType=JdbcType.VARCHAR),
	@Result(property="rowName",column="ROW_NAME", javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="colId",column= "COL_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="colName",column="COL_NAME",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="colName",column="COL_NAME",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="bankId",column="BANK_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="dataDate",column="DATA_DATE",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="caliberId",column="CALIBER_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="cellRowId",column="CELL_ROW_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	})
	@SelectProvider(type=SqlProvider.class, method="getDataSyncConfigList")
	List<SyncCell> getDataSyncConfigList(Map<String,String> parameters, RowBounds rowBounds);

	/**
	 * Count half of the getDataSyncList pair. As with the config pair, separate provider methods
	 * build the total and the page, so pass both the same map.
	 */
	@SelectProvider(type=SqlProvider.class, method="getDataSyncCount")
	int getDataSyncCount(Map<String,String> parameters);

	@Results({
	@Result(property="reportId",column="REPORT_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="reportName",column="REPORT_NAME",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="rowId",column="ROW_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="rowName",column="ROW_NAME",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="colId",column="COL_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="colName",column="COL_NAME",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="colName",column="COL_NAME",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="bankId",column="BANK_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="dataDate",column="DATA_DATE",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="caliberId",column="CALIBER_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	@Result(property="cellRowId",column="CELL_ROW_ID",javaType = String.class,jdbcType = JdbcType.VARCHAR),
	})
	@SelectProvider(type=SqlProvider.class, method="getDataSyncList")
	List<SyncCell> getDataSyncList(Map<String,String> parameters, RowBounds rowBounds);

	/**
	 * SqlProvider builds the DELETE statement at call time from the fields of the given SyncCell.
	 */
	@DeleteProvider(type=SqlProvider.class, method="deleteCellAttention")
	void deleteCellAttention(SyncCell cell);

	/**
	 * Stores only the report, row, column, user and caliber ids. The bankId, dataDate and the
	 * names on the SyncCell are not written, and the SQL itself does nothing to stop a second
	 * identical row.
	 */
	@Insert("INSERT INTO beehive_cell_attention(REPORT_ID,ROW_ID,COL_ID,USER_ID,CALIBER_ID) \tVALUES(#{reportId, jdbcType=VARCHAR}, #{rowId,jdbcType=VARCHAR}, #{colId,jdbcType=VARCHAR}, \t#{userId,jdbcType=VARCHAR},#{caliberId,jdbcType=VARCHAR})")
	void insertCellAttention(SyncCell cell);
}
