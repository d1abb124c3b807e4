/*
 * MyBatis mapper for beehive_batch_info rows keyed by BATCH_ID. It adds insert, select and update
 * by key to the listing and counting queries of BatchInfoMapperDAO, binding TOTAL_OPERATES and
 * FINISH_OPERATES as DECIMAL and the other columns as VARCHAR.
 */
package jes.ioc.dao.beehive;

import jes.beehive.entity.BatchInfo;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public  interface BatchInfoMapper extends BatchInfoMapperDAO{
	    /**
	     * Has no SQL annotation, so MyBatis resolves it, insertSelective and
	     * updateByPrimaryKeySelective by statement id from mapper XML.
	     */
	    int deleteByPrimaryKey(String batchId);

	    /**
	     * Writes fifteen columns, and RUN_FLAG is not one of them.
	     */
	    @Insert({
	        "insert into beehive_batch_info (BATCH_ID, SS_ID, ",
	        "OWNER, START_MODE, ",
	        "START_TIME, TASK_TEMPLATE_ID, ",
	        "DATA_DATE, BANKS, ",
	        "REPORTS, OPERATES, ",
	        "TOTAL_OPERATES, FINISH_OPERATES, ",
	        "HOST, PORT, THREAD_ID)",
	        "values (#{batchId,jdbcType=VARCHAR}, #{ssId,jdbcType=VARCHAR}, ",
	        "#{owner,jdbcType=VARCHAR}, #{startMode,jdbcType=VARCHAR}, ",
	        "#{startTime,jdbcType=VARCHAR}, #{taskTemplateId,jdbcType=VARCHAR}, ",
	        "#{dataDate,jdbcType=VARCHAR}, #{banks,jdbcType=VARCHAR}, ",
	        "#{reports,jdbcType=VARCHAR}, #{operates,jdbcType=VARCHAR}, ",
	        "#{totalOperates,jdbcType=DECIMAL}, #{finishOperates,jdbcType=DECIMAL}, ",
	        "#{host,jdbcType=VARCHAR}, #{port,jdbcType=VARCHAR}, #{threadId,jdbcType=VARCHAR})"
	        })
	    int insert(BatchInfo record);

	    int insertSelective(BatchInfo record);

	    /**
	     * Also reads RUN_FLAG, the one selected column that neither insert nor updateByPrimaryKey
	     * sets.
	     */
	    @Select({
	        "select",
	        "BATCH_ID, SS_ID, OWNER, START_MODE, START_TIME, TASK_TEMPLATE_ID, DATA_DATE, ",
	        "BANKS, REPORTS, OPERATES, TOTAL_OPERATES, FINISH_OPERATES, HOST, PORT, THREAD_ID, RUN_FLAG",
	        "from beehive_batch_info",
	        "where BATCH_ID = #{batchId,jdbcType=VARCHAR}"
	        })
	    @ResultMap("BaseResultMap")
	    BatchInfo selectByPrimaryKey(String batchId);

	    int updateByPrimaryKeySelective(BatchInfo record);

	    /**
	     * Overwrites all fourteen non-key columns, so null fields in record clear them, while
	     * RUN_FLAG keeps its stored value.
	     */
	    @Update({
	        "update beehive_batch_info",
	        "set SS_ID = #{ssId,jdbcType=VARCHAR},",
	          "OWNER = #{owner,jdbcType=VARCHAR},",
	          "START_MODE = #{startMode,jdbcType=VARCHAR},",
	          "START_TIME = #{startTime,jdbcType=VARCHAR},",
	          "TASK_TEMPLATE_ID = #{taskTemplateId,jdbcType=VARCHAR},",
	          "DATA_DATE = #{dataDate,jdbcType=VARCHAR},",
	          "BANKS = #{banks,jdbcType=VARCHAR},",
	          "REPORTS = #{reports,jdbcType=VARCHAR},",
	          "OPERATES = #{operates,jdbcType=VARCHAR},",
	          "TOTAL_OPERATES = #{totalOperates,jdbcType=DECIMAL},",
	          "FINISH_OPERATES = #{finishOperates,jdbcType=DECIMAL},",
	          "HOST = #{host,jdbcType=VARCHAR},",
	          "PORT = #{port,jdbcType=VARCHAR},",
	          "THREAD_ID = #{threadId,jdbcType=VARCHAR}",
	        "where BATCH_ID = #{batchId,jdbcType=VARCHAR}"
	    })
	    int updateByPrimaryKey(BatchInfo record);

}
