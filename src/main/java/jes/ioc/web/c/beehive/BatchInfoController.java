/*
 * Serves the batch-run pages: it renders the batch page script, lists batch records for display,
 * pages a batch's error entries, deletes batch records and requests that a running batch stop.
 * getBatchInfos joins each batch with the full operation list from ReportOperateService so stored
 * operation IDs become readable names. It also turns raw counts into a completion percentage
 * before the list goes back as JSON. delBatchInfo counts the matching rows first and only deletes
 * when the count is non-zero, reporting failure otherwise.
 */
package jes.ioc.web.c.beehive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.BatchInfo;
import jes.beehive.entity.Operate;
import jes.ioc.s.beehive.BatchInfoService;
import jes.ioc.s.beehive.ReportOperateService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.utils.DateUtil;
import jes.utils.MapUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 批次操作信息
 */
@Controller
public class BatchInfoController {
	private static final Logger logger = Logger.getLogger(BatchInfoController.class);
	
	/**
	 * 批次操作信息service
	 */
	@Autowired
	private BatchInfoService batchInfoService;
	
	/**
	 * 批次操作业务service
	 */
	@Autowired
	private ReportOperateService reportOperateService;
	
	/**
	 * 批处理启动模式
	 */
	private static final Map<String, String> startMode = MapUtil.mapAnything(
			"auto", "自动", 
			"manual", "手动"
	);
	
	/**
	 * 加载批次定义界面
	 * @param model 页面参数
	 * @param ssId 子系统ID
	 * @return
	 */
	@RequestMapping(value = { "batchInfo.do" }, params = { "f=*.R0111" })
	public String batchInfo(ModelMap model, @RequestParam("ssId") String ssId,
			@RequestParam(value = "taskId", defaultValue = "") String taskId, 
			@RequestParam(value = "dataDate", defaultValue = "") String dataDate) {
		// Request values go into the template as-is; taskId and dataDate default to empty strings,
		// so the script always receives all three keys.
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("ssId", ssId);
		p.put("taskId", taskId);
		p.put("dataDate", dataDate);
		model.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/batchInfo.js", p));
		return "nojsp";
	}
	

	/**
	 * 获取批次信息
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
	@RequestMapping(value = { "getBatchInfos.ajax" }, params = { "f=*.R0111.getBatchInfos" })
	@ResponseBody
	public HashMap<String, Object> getBatchInfos(@RequestParam("start") int start, 
			@RequestParam("limit") int limit,@RequestParam Map<String, String> map) {
		// Builds an ID-to-operation lookup once per request so each batch's comma-separated
		// operation IDs can be resolved without another service call.
		List<Operate> allOperateList = reportOperateService.getAllOperateList();
		Map<String,Operate> operateMap = new HashMap<String,Operate>();
		for(Operate operate : allOperateList){
			operateMap.put(operate.getOperId(), operate);
		}
		List<BatchInfo> batchInfos =  batchInfoService.getBatchInfos(start, limit, map);
		for(BatchInfo batchInfo : batchInfos){
			// Guards against a zero total; e.g. 3 finished of 4 gives 0.75 × 100 = 75.0, later
			// shown as "75.0%".
			float percent = 0 == batchInfo.getTotalOperates() ? 0 : (batchInfo.getFinishOperates()*1.0f/batchInfo.getTotalOperates())*100;
			String [] operId = batchInfo.getOperates().split(",");
			StringBuilder operName = new StringBuilder("");
			for(String key : operId){
				// IDs are trimmed so "a, b" still matches keys "a" and "b"; IDs with no known
				// operation are skipped silently.
				Operate operate = operateMap.get(key.trim());
				if(null != operate){
					String name = operate.getOperName();
					operName.append("，").append(name);
				}
			}
			
			batchInfo.setErrorOperates("<font style='color:red'>"+batchInfo.getErrorOperates()+"</font>");
			// Drops the leading full-width comma added by the loop; if no ID matched, the original
			// ID string is kept unchanged.
			if(0 < operName.length()) {
				batchInfo.setOperates(operName.substring(1));
			}
			batchInfo.setFinishPercent(percent+"%");
			batchInfo.setStartMode(startMode.get(batchInfo.getStartMode()));
		}
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("batchInfos", batchInfos);
		// The total comes from a separate count query with the same filter map, so it covers all
		// matching rows, not only this page.
		map1.put("total", batchInfoService.getBatchInfoCount(map));
		return map1;
	}
	
	/**
	 * 获取批处理操作错误信息
	 * @param start
	 * @param limit
	 * @param batchId
	 * @return
	 */
	@RequestMapping(value ={ "getBatchErrs.ajax"},params ={"f=*.R0111.getBatchErrs" })
	@ResponseBody
	public Map<String, Object> getBatchErrs(@RequestParam("start") int start,
			@RequestParam("limit") int limit,
			@RequestParam(value = "batchId", required = false,defaultValue = "") String batchId) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<?> batchErrList = batchInfoService.getBatchErrs(start, limit, batchId);
		// batchId defaults to empty when absent, and the same value drives both the page query and
		// the count.
		int total = batchInfoService.getgetBatchErrsCount(batchId);
		map.put("batchErrList", batchErrList);
		map.put("total", total);
		return map;
	}
	
	/**
	 * 删除批次记录
	 * @param delKey key1按照大于等于两天前删除 key2删除错误数为0的数据
	 * @param ssId
	 * @return
	 */
	@RequestMapping(value ={"delBatchInfo.ajax"},params = {"f=*.R0111.delete"})
	@ResponseBody
	public EasyResult4FormSubmit delBatchInfo(@RequestParam("delKey")String delKey,
			@RequestParam("ssId")String ssId){
		
		// date stays empty unless delKey is "key1"; any other key skips both existence checks and
		// goes straight to the delete call.
		String date = "";
		int result = 0;
		
		if(delKey.equals("key1")){
			date = DateUtil.getOffsetDay30(2);
			int count = batchInfoService.getBatchInfoCountByTimeOrErr(ssId, date);
			if(count == 0){
				return new EasyResult4FormSubmit(false, "没有两天前的数据!");
			}
		}
		if(delKey.equals("key2")){
			int count = batchInfoService.getBatchInfoCountByTimeOrErr(ssId);
			if(count == 0){
				return new EasyResult4FormSubmit(false, "没有出错数为0的数据!");
			}
		}
		// A result of zero affected rows is reported as a failure even though the pre-check found
		// matching rows.
		result = batchInfoService.delBatchInfo(delKey, ssId, date);
		if(result == 0){
			return new EasyResult4FormSubmit(false, "删除失败,请稍后重试!");
		}
		return new EasyResult4FormSubmit(true, "删除成功!");
	}
	
	/**
	 * 停止批执行
	 * @param batchId
	 * @return
	 */
	@RequestMapping(value ={"stopBatch.ajax"},params = {"f=*.R0111.stopBatch"})
	@ResponseBody
	public EasyResult4FormSubmit stopBatch(@RequestParam("batchId")String batchId){
	  EasyResult4FormSubmit r = new EasyResult4FormSubmit();

	  try {
	    // Only records a stop request and returns at once; success here means the command was
	    // issued, not that the batch has stopped.
	    reportOperateService.updateFlag(batchId, "2");//发出停止批处理命令
	    r.setSuccess(true);
	    r.setMsg("已成功发出停止命令， 请稍后...");
	  } catch (Exception e) {
	    r.setSuccess(false);
	    r.setMsg("操作失败："+ e.getMessage());
	    logger.error("停止批处理【"+batchId+"】失败",e);
	  }
	  return r;
	}
}
