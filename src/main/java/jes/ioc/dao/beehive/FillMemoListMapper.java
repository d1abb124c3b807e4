/*
 * Manages memo entries in BEEHIVE_FILL_MEMO_LIST. Each entry is keyed by sub key, timestamp string
 * and user id, and holds memo text, a file name and an optional file BLOB. One sub key groups many
 * entries, and selectByMemoFlagKey reaches that group from a cell by joining
 * beehive_fill_memo_flag on SUB_KEY. Reads that need the file body use ResultMapWithBLOBs, while
 * the join query leaves THE_FILE out of its column list.
 */
package jes.ioc.dao.beehive;

import java.util.List;

import jes.beehive.entity.FillMemoFlagKey;
import jes.beehive.entity.FillMemoList;
import jes.beehive.entity.FillMemoListKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface FillMemoListMapper {

    /**
     * Removes a single entry; the other entries under the same sub key stay.
     */
    @Delete({
        "delete from BEEHIVE_FILL_MEMO_LIST",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}",
          "and THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(FillMemoListKey key);

    @Insert({
        "insert into BEEHIVE_FILL_MEMO_LIST (SUB_KEY, THE_TIME_STAMP, ",
        "USER_ID, THE_MEMO, ",
        "FILE_NAME,THE_FILE)",
        "values (#{subKey,jdbcType=VARCHAR}, #{theTimeStamp,jdbcType=VARCHAR}, ",
        "#{userId,jdbcType=VARCHAR}, #{theMemo,jdbcType=VARCHAR},#{fileName,jdbcType=VARCHAR}, ",
        "#{theFile,jdbcType=BLOB})"
    })
    int insert(FillMemoList record);

    /**
     * Like the other unannotated methods here, it runs only if a mapped statement with its name
     * exists for this interface.
     */
    int insertSelective(FillMemoList record);

    /**
     * Selects THE_FILE along with the other columns and reads the row through ResultMapWithBLOBs.
     * Returns null when no entry has this key.
     */
    @ResultMap("ResultMapWithBLOBs")
    @Select({
        "select",
        "SUB_KEY, THE_TIME_STAMP, USER_ID, THE_MEMO, THE_FILE,FILE_NAME",
        "from BEEHIVE_FILL_MEMO_LIST",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}",
          "and THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    FillMemoList selectByPrimaryKey(FillMemoListKey key);

    int updateByPrimaryKeySelective(FillMemoList record);

    /**
     * Overwrites the memo text, file name and file body together, so a null theFile clears the
     * stored file.
     */
    @Update({
        "update BEEHIVE_FILL_MEMO_LIST",
        "set THE_MEMO = #{theMemo,jdbcType=VARCHAR},",
        	"FILE_NAME = #{fileName,jdbcType=VARCHAR},",
          "THE_FILE = #{theFile,jdbcType=BLOB}",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}",
          "and THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKeyWithBLOBs(FillMemoList record);

    /**
     * Leaves THE_FILE as stored, so changing the memo or the file name does not require loading
     * the file bytes.
     */
    @Update({
        "update BEEHIVE_FILL_MEMO_LIST",
        "set THE_MEMO = #{theMemo,jdbcType=VARCHAR},",
          "FILE_NAME = #{fileName,jdbcType=VARCHAR}",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}",
          "and THE_TIME_STAMP = #{theTimeStamp,jdbcType=VARCHAR}",
          "and USER_ID = #{userId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(FillMemoList record);
    
    /**
     * Returns all entries whose sub key belongs to a flag with this cell key. The list is empty
     * when the cell has no flag or the flag's group has no entries.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "l.SUB_KEY, l.THE_TIME_STAMP, l.USER_ID, l.THE_MEMO,l.FILE_NAME",
        "from beehive_fill_memo_flag f",
        "inner join beehive_fill_memo_list l on l.sub_key=f.sub_key",
        "where f.REPORT_ID = #{reportId,jdbcType=VARCHAR}",
          "and f.BANK_ID = #{bankId,jdbcType=VARCHAR}",
          "and f.DATA_DATE = #{dataDate,jdbcType=VARCHAR}",
          "and f.ROW_ID = #{rowId,jdbcType=VARCHAR}",
          "and f.COL_ID = #{colId,jdbcType=VARCHAR}",
          "and f.FOR_WHAT = #{forWhat,jdbcType=VARCHAR}"
    })
    public List<FillMemoList> selectByMemoFlagKey(FillMemoFlagKey flagKey);
    
    /**
     * Filters on subKey alone, so other fields set on the argument are ignored and every entry in
     * the group comes back.
     */
    @ResultMap("BaseResultMap")
    @Select({
        "select",
        "SUB_KEY, THE_TIME_STAMP, USER_ID, THE_MEMO, THE_FILE,FILE_NAME",
        "from beehive_fill_memo_list",
        "where SUB_KEY = #{subKey,jdbcType=VARCHAR}"
    })
    public List<FillMemoList> selectByMemoListKey(FillMemoList listKey);

    /**
     * Returns 0 when the sub key has no entries left.
     */
    @Select({
        "select count(1)",
        "from beehive_fill_memo_list",
        "where SUB_KEY = #{0,jdbcType=VARCHAR}"
    })
    public int selectCountBySubKey(String subKey);
}
