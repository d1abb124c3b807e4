/*
 * Serves the task-instance screen: one handler renders its page script with the subsystem ID and
 * its frequency list serialized to JSON, the other returns the instance list built by
 * BatchRunService from the request parameters.
 */
package jes.ioc.web.c.beehive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.ioc.s.beehive.BatchRunService;
import jes.beehive.tools.FrequenceModel;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 任务实例模块
 */
@Controller
public class BatchRunController {
	
	/**
	 * 任务实例相关操作的service
	 */
	@Autowired
	private BatchRunService batchRunService;
	
	
	/**
	 * 跳转到任务实例界面
	 * @param model 页面参数
	 * @param ssId 子系统ID
	 * @return
	 */
	@RequestMapping(value = { "batchRun.do" }, params = { "f=*.R0107" })
	public String batchRun(ModelMap model, @RequestParam("ssId") String ssId) {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("ssId", ssId);
		// Frequencies are serialized to a JSON string so the script template can embed them
		// directly as a literal.
		p.put("freqs", StringUtil.jsonFromObject(FrequenceModel.getFreqs(ssId)));
		model.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/batchRun.js", p));
		return "nojsp";
	}
	
	/**
	 * 获取任务实例列表
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = { "getBatchList.ajax" }, params = { "f=*.R0107" })
	public List<Map<String, Object>> getBatchList(@RequestParam("start") int start,
			@RequestParam("limit") int limit, @RequestParam Map<String, String> map) {
		// The whole request parameter map, including start and limit, is handed to the service,
		// which applies whatever filtering it reads from it.
		return batchRunService.getBatchList(map);
	}
	
}
