/*
 * Reads and writes rows of beehive_fill_memo_flag. Each row is identified by report, bank, data
 * date, row, column and a FOR_WHAT value, and carries a SUB_KEY that links it to memo entries in
 * beehive_fill_memo_list. Every by-key statement puts all six key columns in its WHERE clause, so
 * all six must be set on the key object for a row to match.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.FillMemoFlag;
import jes.beehive.entity.FillMemoFlagKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;

public interface FillMemoFlagMapper {
    @Delete({
        "delete from beehive_fill_memo_flag",
        "where REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and ROW_ID = #{rowId,jdbcType=VARCHAR}",
          "and COL_ID = #{colId,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(FillMemoFlagKey key);
    /**
     * Removes every flag row that shares the sub key, which can be more than one. Returns how many
     * rows were removed, or 0 when none match.
     */
    @Delete({
        "delete from beehive_fill_memo_flag",
        "where SUB_KEY = #{0,jdbcType=VARCHAR}"
    })
    int deleteBySubKey(String subKey);

    @Insert({
        "insert into beehive_fill_memo_flag (REPORT_ID, BANK_ID, ",
        "DATA_DATE, ROW_ID, ",
        "COL_ID, FOR_WHAT, ",
        "SUB_KEY)",
        "values (#{reportId,jdbcType=VARCHAR}, #{bankId,jdbcType=VARCHAR}, ",
        "#{dataDate,jdbcType=VARCHAR}, #{rowId,jdbcType=VARCHAR}, ",
        "#{colId,jdbcType=VARCHAR}, #{forWhat,jdbcType=VARCHAR}, ",
        "#{subKey,jdbcType=VARCHAR})"
    })
    int insert(FillMemoFlag record);

    /**
     * Has no SQL annotation, so MyBatis can only run it if a mapped statement with this method's
     * name exists for this interface; otherwise the call fails.
     */
    int insertSelective(FillMemoFlag record);

    /**
     * Returns null when no row matches the six-part key.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "REPORT_ID, BANK_ID, DATA_DATE, ROW_ID, COL_ID, FOR_WHAT, SUB_KEY",
        "from beehive_fill_memo_flag",
        "where REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and ROW_ID = #{rowId,jdbcType=VARCHAR}",
          "and COL_ID = #{colId,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    FillMemoFlag selectByPrimaryKey(FillMemoFlagKey key);

    int updateByPrimaryKeySelective(FillMemoFlag record);

    /**
     * SUB_KEY is the only non-key column, so this only moves a flag to another group of memos.
     * Returns 0 when the key matches nothing.
     */
    @Update({
        "update beehive_fill_memo_flag",
        "set SUB_KEY = #{subKey,jdbcType=VARCHAR}",
        "where REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and ROW_ID = #{rowId,jdbcType=VARCHAR}",
          "and COL_ID = #{colId,jdbcType=VARCHAR}",
          "and FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(FillMemoFlag record);
    
    /**
     * SqlProvider builds the WHERE clause from the entries of the given map, and rows go through
     * the same BaseResultMap as selectByPrimaryKey.
     */
    @SelectProvider(type=SqlProvider.class,method="selectByMemoFlagKey")
    @ResultMap("BaseResultMap")
    public List<FillMemoFlag>  selectByMemoFlagKey(Map<String,String> keyParamMap);
}
