/*
 * Shows and saves a subsystem's parameter settings. The view handler loads the configuration items
 * for the subsystem, serializes them to JSON and merges them into the page script. The save
 * handler writes the submitted form and then reloads the system configuration, reporting any
 * exception's message back to the form.
 */
package jes.ioc.web.c.beehive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.subsystem.s.SubSystemConfigService;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 子系统配置（参数配置）
 */
@Controller
public class ConfigController {
	private static final Logger logger = Logger.getLogger(ConfigController.class);
	
	/**
	 * 子系统配置service
	 */
	@Autowired
	private SubSystemConfigService subSystemConfigService;
	
	/**
	 * 系统参数相关操作
	 */
	@Autowired
	private SystemConfigDAO systemConfigDAO;
	
	/**
	 * 跳转到参数配置界面
	 * @param model 页面参数
	 * @param ssId 子系统id
	 * @return
	 */
	@RequestMapping(value ={"config.do"},params = {"f=*.R0114"})
	public String configView(ModelMap model,@RequestParam("ssId")String ssId){
		
		// Items are loaded per subsystem and passed to the script as a JSON string under
		// "configItems".
		List<Map<String, String>> configItems = subSystemConfigService.initSubSystemConfigView(ssId);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ssId", ssId);
		params.put("configItems", StringUtil.jsonFromObject(configItems));
		model.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/config.js", params));
		
		return "nojsp";
	}
	
	/**
	 * 保存参数配置
	 * @param map 表单数据
	 * @return
	 */
	@RequestMapping(value={"saveConfig.ajax"}, params={"f=*.R0114"})
	@ResponseBody
	public EasyResult4FormSubmit saveConfig(@RequestParam Map<String, String> map){
		// Order matters: the reload runs only after the save succeeds, so the reloaded settings
		// include the new values; if saving throws, the reload is skipped.
		try {
			// 更新子系统参数
			subSystemConfigService.saveConfigFrom(map);
			// 再刷新系统参数
			systemConfigDAO.initJesConfig();
			
			return new EasyResult4FormSubmit();
		} catch (Exception e) {
			// Errors are logged and returned with their message instead of propagating, so the
			// client always gets a form result.
			logger.error("更新参数失败", e);
			return new EasyResult4FormSubmit(false, e.getMessage());
		}
		
	}
}
