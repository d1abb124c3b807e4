/*
 * Lists batch runs for a data date. First, getFreqByDate writes into params the frequency ids due
 * on dataDate. Then the mapper query runs, and rows with an empty BATCH_STATUS are dropped.
 */
package jes.ioc.s.beehive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.beehive.BatchInfoMapper;
import jes.tools.frequence.Frequence;
import jes.beehive.tools.FrequenceModel;
import jes.tools.frequence.FrequenceType;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchRunService {
	@Autowired
	private BatchInfoMapper batchInfoMapper;
	public List<Map<String,Object>> getBatchList(Map<String,String> params){
		getFreqByDate(params);
		List<Map<String,Object>> list = batchInfoMapper.getBatchList(params);
		List<Map<String,Object>> removeList = new ArrayList<Map<String,Object>>();
		for(Map<String,Object> map:list) {
			if(StringUtil.isEmpty(map.get("BATCH_STATUS"))) {
				removeList.add(map);
			}
		}
		// Rows are gathered first and removed after the loop, since removing inside a for-each
		// would throw ConcurrentModificationException.
		list.removeAll(removeList);
		return list;
	}
	@SuppressWarnings("unchecked")
	private void getFreqByDate(Map<String,String> params) {
		StringBuffer freqStr = new StringBuffer();
		List<Map<String,String>> freqList = (List<Map<String,String>>) (List) FrequenceModel.getFreqs(params.get("f.tt.ssId:eq"));
		String dataDate = params.get("dataDate");
		for (Map<String,String> f : freqList){
			FrequenceType type = FrequenceType.getTypeByString(f.get("id"));
			Frequence frequence = Frequence.getInstance(dataDate, type);
			// A frequency is kept only when Frequence maps dataDate back to the same date, meaning
			// dataDate is a due date for that type.
			if (dataDate.equals(frequence.getDataDate())){
				freqStr.append(","+f.get("id"));
			}
		}
		// substring(1) strips the leading comma, so ids X and Y become "X,Y". With no match, an
		// empty string is stored.
		params.put("f.tt.TASK_FREQUENCE:in", freqStr.length() > 0 ? freqStr.substring(1) : "");
	}
}
