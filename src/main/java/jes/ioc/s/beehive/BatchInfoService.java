/*
 * Pages, counts and deletes batch records and their error sub-records through two MyBatis mappers.
 * Paged queries wrap offset and limit into RowBounds; delete for key1 removes the matching
 * sub-records before the batch record itself.
 */
package jes.ioc.s.beehive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.BatchErr;
import jes.beehive.entity.BatchInfo;
import jes.ioc.dao.beehive.BatchErrMapper;
import jes.ioc.dao.beehive.BatchInfoMapper;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@SuppressWarnings("unchecked")
@Service
public class BatchInfoService {
	@Autowired
	private BatchInfoMapper batchInfoMapper;
	
	@Autowired
	private BatchErrMapper batchErrMapper;
	
	
	//分页查询批量信息
	public List<BatchInfo> getBatchInfos(int offset, int limit,Map<String, String>params){
		// RowBounds hands the offset and limit to MyBatis for this query.
		return batchInfoMapper.getBatchInfos(new RowBounds(offset, limit),params);
	}
	
	//查询批量信息的总条数
	public int getBatchInfoCount(Map<String, String> params) {
		return batchInfoMapper.getBatchInfoCount(params);
	}

	//分页查询批量子信息
	public List<BatchErr> getBatchErrs(int offset, int limit,String batchId){
		return batchErrMapper.getBatchErrsByBatchId(new RowBounds(offset, limit),batchId);
	}
	
	//删除批量信息及批量子信息
	public int delBatchInfo(String key,String ssId,String param){
		// The map always carries ssId. "key1" adds key and param and deletes sub-records first;
		// "key2" adds only key; any other key sends ssId alone. The return value is the
		// delBatchInfo count only, and excludes any sub-records deleted.
		Map<String,String> map = new HashMap<String,String>();
		map.put("ssId", ssId);
		if("key1".equals(key)){//key1 时按参数删除,同时删除批量子信息
			map.put("key", "key1");
			map.put("param", param);
			batchErrMapper.deleteErrorInfos(map.get("ssId"), param);//直接删除批量子信息
		}else if("key2".equals(key)){
			map.put("key", "key2");
		}
		return batchInfoMapper.delBatchInfo(map);
	}
	
	//查询批量信息总条数
	public int getBatchInfoCountByTimeOrErr(String ssId,String startTime){
		// Counts by ssId and start time; the overload below takes only ssId and counts by error
		// number instead.
		return batchInfoMapper.getBatchInfoCountByTime(ssId, startTime);
	}
	//查询无错误信息的批量信息总条数
	public int getBatchInfoCountByTimeOrErr(String ssId){
		return batchInfoMapper.getBatchInfoCountByErrNum(ssId);
	}
	
	//获得批量子信息总条数
	public int getgetBatchErrsCount(String batchId){
		return batchErrMapper.getBatchErrsByBatchIdCount(batchId);
	}
}
