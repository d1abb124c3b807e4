/*
 * Batch listing and counting for beehive_batch_info: paged and filtered queries, plus a delete,
 * whose SQL SqlProvider builds from a params map, and fixed counts by start time and by error
 * state.
 */
package jes.ioc.dao.beehive;

import java.util.List;
import java.util.Map;

import jes.beehive.entity.BatchInfo;

import org.apache.ibatis.annotations.DeleteProvider;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.session.RowBounds;

public interface BatchInfoMapperDAO {
		/**
		 * Has no SQL annotation, so its statement comes from mapper XML under this id.
		 */
		public int updateFinishOperate(BatchInfo batchInfo);
		
	    @SelectProvider(type=SqlProvider.class, method="getBatchInfos")
		@ResultMap({"MapWithName"})
		List<BatchInfo> getBatchInfos(RowBounds rowBounds, Map<String, String> params
				);
	    @SelectProvider(type=SqlProvider.class, method="getBatchInfoCount")
		int getBatchInfoCount(Map<String, String> params);
	    @DeleteProvider(type=SqlProvider.class, method="delBatchInfo")
		int delBatchInfo(Map<String, String> params);
	    
	    /**
	     * Applies the same SS_ID and text START_TIME filter as the subquery in deleteErrorInfos.
	     */
	    @Select("SELECT COUNT(1) FROM beehive_batch_info  WHERE SS_ID=#{0}  AND START_TIME<=#{1}")
		public int getBatchInfoCountByTime(String ssId, String startTime);
	    /**
	     * Counts the subsystem's batches that have no row in beehive_batch_err. The argument named
	     * sessionId is bound to SS_ID.
	     */
	    @Select("SELECT COUNT(1) FROM beehive_batch_info  WHERE  BATCH_ID NOT IN(SELECT DISTINCT BATCH_ID  FROM beehive_batch_err) AND SS_ID=#{0}")  
	    int getBatchInfoCountByErrNum(String sessionId);
	    @SelectProvider(type=SqlProvider.class, method="getBatchList")
	    public List<Map<String, Object>> getBatchList(Map<String, String> params);
}
