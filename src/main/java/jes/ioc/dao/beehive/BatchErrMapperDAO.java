/*
 * Batch-level queries on beehive_batch_err: one batch's errors a page at a time, the total count
 * used for that paging, and bulk removal by subsystem and start time.
 */
package jes.ioc.dao.beehive;

import java.util.List;

import jes.beehive.entity.BatchErr;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.RowBounds;

public interface BatchErrMapperDAO {
	@Select({
        "select",
        "BATCH_ID, ERROR_TIME, THREAD_ID, DATA_DATE, BANK_ID, REPORT_ID, OPERATE, ERROR_MSG",
        "from beehive_batch_err",
        "where BATCH_ID = #{batchId,jdbcType=VARCHAR}"
    })
    @ResultMap("BaseResultMap")
    List<BatchErr> getBatchErrsByBatchId(RowBounds rowBounds, String batchId);
	
	/**
	 * START_TIME is compared as text, so <= follows time order only when all values share one
	 * fixed-width format.
	 */
	@Delete("delete from beehive_batch_err WHERE BATCH_ID IN (SELECT BATCH_ID FROM beehive_batch_info WHERE  SS_ID=#{0} AND START_TIME<=#{1}) ")
	int deleteErrorInfos(String ssId, String startTime);//删除该子系统在指定时间及之前启动的批次的错误信息
	
	@Select({
		"select COUNT(1) from beehive_batch_err",
		"where BATCH_ID = #{batchId,jdbcType=VARCHAR}"
	})
	int getBatchErrsByBatchIdCount(String batchId);
}
