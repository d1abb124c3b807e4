/*
 * Computes a per-row access rate, as a percentage, from cell counts that the mapper returns keyed
 * by "ID". When type is "runTime", the rate is formula cells over formula cells plus manually
 * modified cells. Otherwise it is init-stage formula cells over the row's count after calc-stage
 * formula cells are removed. Each row of the base list is updated in place with RATE, ZD and SD
 * and then returned. The params map is also changed: formulaType and filterModify are written into
 * it before the formula queries.
 */
package jes.ioc.s.beehive;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.SubSystem;
import jes.ioc.dao.beehive.AccessRateMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccessRateService {
	@Autowired
	private AccessRateMapper accessRateMapper;
	public List<SubSystem> getSubSystemList() {
		return accessRateMapper.getSubSystemList();
	}
	public SubSystem getSubSystemBySsId(String ssId) {
		return accessRateMapper.getSubSystemBySsId(ssId);
	}
	public List<Map<String,Object>> getAccessRate(Map<String, String> params) {
		// Used both to scale a four-decimal ratio to a percentage and as the fixed rate of 100.
		BigDecimal divstant = new BigDecimal(100);
		List<Map<String,Object>> list = accessRateMapper.getCellCount(params);
		Map<String,Map<String,Object>> formulaMap = new HashMap<String, Map<String,Object>>();
		if("runTime".equals(params.get("type"))){
			//采集公式、运行公式
			Map<String, Map<String, Object>> modifyMap = new HashMap<String, Map<String, Object>>();
			List<Map<String, Object>> modifyList = accessRateMapper.getModifyCellCount(params);
			// With no modified cells at all, every row gets rate 100, ZD equal to its own CT and
			// SD of zero, and no formula query runs.
			if(0==modifyList.size()){
				for (Map<String, Object> l:list) {
					BigDecimal SD = BigDecimal.ZERO;
					BigDecimal ZD = new BigDecimal(l.get("CT").toString());
					l.put("RATE", divstant);
					l.put("ZD", ZD);
					l.put("SD", SD);
				}
			}else{
				// 计算手动修改的单元格
				params.put("formulaType", "init");
				params.put("filterModify", "Y");
				List<Map<String, Object>> formulaList = accessRateMapper.getFormulaCellCount(params);
				for (Map<String, Object> l:formulaList) {
					formulaMap.put((String)l.get("ID"), l);
				}
				for (Map<String, Object> l:modifyList) {
					modifyMap.put((String)l.get("ID"),l);
				}
				for (Map<String, Object> l:list) {
					Map<String, Object> modifyCell = modifyMap.get(l.get("ID"));
					Map<String, Object> formulaCell = formulaMap.get(l.get("ID"));
					BigDecimal modifyCount = BigDecimal.ZERO,formulaCount = BigDecimal.ZERO;
					if(null!=modifyCell)
						modifyCount = new BigDecimal(modifyCell.get("CT").toString());
					if(null!=formulaCell)
						formulaCount = new BigDecimal(formulaCell.get("CT").toString());
					BigDecimal sum = modifyCount.add(formulaCount);
					// 如果单元格没有进行手动修改,则访问率为100
					l.put("RATE", 0==modifyCount.compareTo(BigDecimal.ZERO)?divstant:formulaCount.divide(sum,4,4).multiply(divstant));
					l.put("ZD", formulaCount);
					// This is the modified count, since sum minus formulaCount leaves modifyCount.
					l.put("SD", sum.subtract(formulaCount));
				}
			}
		}else{
			// 初始阶段公式
			params.put("formulaType", "init");
			List<Map<String, Object>> initList = accessRateMapper.getFormulaCellCount(params);
			for (Map<String, Object> l:initList) {
				formulaMap.put((String)l.get("ID"), l);
			}
			// 计算阶段公式
			Map<String, Map<String, Object>> calcMap = new HashMap<String, Map<String, Object>>();
			// formulaType is overwritten here, so the init query above must run before this line.
			params.put("formulaType", "calc");
			List<Map<String, Object>> calcList = accessRateMapper.getFormulaCellCount(params);
			for (Map<String, Object> l:calcList) {
				calcMap.put((String)l.get("ID"),l);
			}
			
			for (Map<String, Object> l:list) {
				Map<String, Object> formulaCell = formulaMap.get(l.get("ID"));
				Map<String, Object> calcCell = calcMap.get(l.get("ID"));
				BigDecimal formulaCount = BigDecimal.ZERO;
				if(null!=formulaCell)	formulaCount = new BigDecimal(formulaCell.get("CT").toString());
				BigDecimal sdValue = new BigDecimal(l.get("CT").toString());
				// 计算阶段公式单元格不参与计算访问率
				if(null!=calcCell){
					sdValue = sdValue.subtract(new BigDecimal(calcCell.get("CT").toString()));
					l.put("CT", sdValue);
				}
				BigDecimal number = new BigDecimal(l.get("CT").toString());
				// 单元格数为0时访问率记为0
				l.put("RATE", 0==number.compareTo(BigDecimal.ZERO)?0:formulaCount.divide(number,4,4).multiply(divstant));
				l.put("ZD", formulaCount);
				l.put("SD", sdValue.subtract(formulaCount));
			}
		}
		return list;
	}
}
