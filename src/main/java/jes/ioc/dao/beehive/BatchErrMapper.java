/*
 * MyBatis mapper for beehive_batch_err rows keyed by BATCH_ID, ERROR_TIME and THREAD_ID, the three
 * fields BatchErrKey carries. It adds delete, insert, select and update by that key to the
 * batch-level queries it inherits from BatchErrMapperDAO, and each int result is the count of
 * affected rows.
 */
package jes.ioc.dao.beehive;

import jes.beehive.entity.BatchErr;
import jes.beehive.entity.BatchErrKey;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface BatchErrMapper extends BatchErrMapperDAO{
    @Delete({
        "delete from beehive_batch_err",
        "where BATCH_ID = #{batchId,jdbcType=VARCHAR}",
          "and ERROR_TIME = #{errorTime,jdbcType=VARCHAR}",
          "and THREAD_ID = #{threadId,jdbcType=VARCHAR}"
    })
    int deleteByPrimaryKey(BatchErrKey key);

    /**
     * Writes all eight columns, null fields included.
     */
    @Insert({
        "insert into beehive_batch_err (BATCH_ID, ERROR_TIME, ",
        "THREAD_ID, DATA_DATE, ",
        "BANK_ID, REPORT_ID, ",
        "OPERATE, ERROR_MSG)",
        "values (#{batchId,jdbcType=VARCHAR}, #{errorTime,jdbcType=VARCHAR}, ",
        "#{threadId,jdbcType=VARCHAR}, #{dataDate,jdbcType=VARCHAR}, ",
        "#{bankId,jdbcType=VARCHAR}, #{reportId,jdbcType=VARCHAR}, ",
        "#{operate,jdbcType=VARCHAR}, #{errorMsg,jdbcType=VARCHAR})"
    })
    int insert(BatchErr record);

    /**
     * Carries no SQL annotation, so MyBatis takes its statement from mapper XML under this
     * method's id, as it does for updateByPrimaryKeySelective.
     */
    int insertSelective(BatchErr record);

    @Select({
        "select",
        "BATCH_ID, ERROR_TIME, THREAD_ID, DATA_DATE, BANK_ID, REPORT_ID, OPERATE, ERROR_MSG",
        "from beehive_batch_err",
        "where BATCH_ID = #{batchId,jdbcType=VARCHAR}",
          "and ERROR_TIME = #{errorTime,jdbcType=VARCHAR}",
          "and THREAD_ID = #{threadId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    BatchErr selectByPrimaryKey(BatchErrKey key);

    int updateByPrimaryKeySelective(BatchErr record);

    /**
     * Overwrites every non-key column, so a null field in record clears that column; the three key
     * fields only pick the row.
     */
    @Update({
        "update beehive_batch_err",
        "set DATA_DATE = #{dataDate,jdbcType=VARCHAR},",
          "BANK_ID = #{bankId,jdbcType=VARCHAR},",
          "REPORT_ID = #{reportId,jdbcType=VARCHAR},",
          "OPERATE = #{operate,jdbcType=VARCHAR},",
          "ERROR_MSG = #{errorMsg,jdbcType=VARCHAR}",
        "where BATCH_ID = #{batchId,jdbcType=VARCHAR}",
          "and ERROR_TIME = #{errorTime,jdbcType=VARCHAR}",
          "and THREAD_ID = #{threadId,jdbcType=VARCHAR}"
    })
    int updateByPrimaryKey(BatchErr record);
}
