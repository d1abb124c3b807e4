/*
 * Clears the application's caches on this node and then asks every other running cluster node to
 * do the same over HTTP. refreshBanksCashe first refreshes locally through beehiveRefreshCache. It
 * then requests beehiveRefreshCache.html on each registered node that has an inner IP, is RUNNING
 * and is not this node, and treats any body other than SUCCESS as a failure. The caller receives
 * SUCCESS or a list of the nodes that failed.
 */
package jes.ioc.web.c.beehive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import jes.ioc.s.beehive.ReportService;
import jes.pub.entity.ClusterNode;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.SystemConfigDAO;
import jes.subsystem.dao.ClusterRegMapper;
import jes.subsystem.s.ClusterService;
import jes.utils.TextTemplateUtil;
import jes.utils.UrlHelper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
/**
 * 刷新缓存
 * 
 */
public class RefreshCacheController {
	private static final Logger logger = Logger.getLogger(RefreshCacheController.class);

	@Autowired
	private ReportService reportService;// 报表树service

	@Autowired
	private ClusterService clusterService;
	@Autowired
	private SystemConfigDAO systemConfigDAO;

	/**
	 * This text is both returned by the refresh endpoint and compared with each remote node's
	 * response, so all nodes must return exactly this string for a refresh to count as successful.
	 */
	private String SUCCESS = "刷新成功";

	@Autowired
	private ClusterRegMapper clusterRegMapper;

	/**
	 * 打开刷新缓存页面
	 * 
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "refreshCache.do", params = "f=*.R0113")
	public String refreshCache(ModelMap model
			, @RequestParam("ssId") String ssId) {
		// 获取参数
		Map params = new HashMap();
		params.put("ssId", ssId);

		// 参数传递
		String content = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/refreshCache.js", params);

		// 返回
		model.put("content", content);

		return "nojsp";
	}

	@ResponseBody
	@RequestMapping(value = "refreshCashe.ajax", params = "f=*.R0113")
	public String refreshBanksCashe(@RequestParam("types") List<String> types,
			HttpServletRequest request,
			@RequestParam(value = "ssId", required = false, defaultValue = "") String ssId) {
		beehiveRefreshCache();
		StringBuffer buffer = new StringBuffer();
		List<ClusterNode> nodeList = clusterRegMapper.getAll();
		ClusterNode localNode = clusterService.whoAmI();
		for (ClusterNode node : nodeList) {
			if (node.getInnerIp() != null && "RUNNING".equals(node.getStatus()) && !clusterService.isMe(localNode, node)) {
				// The remote URL reuses this request's scheme and combines it with the node's
				// inner IP, port and web app name.
				String urlPrefix = request.getScheme() + "://" + node.getInnerIp() + ":" + node.getPort() + node.getWebAppName() + "/beehiveRefreshCache.html";
				if (!SUCCESS.equals(UrlHelper.getUrlContent(urlPrefix))) {
					buffer.append(node.getServerName() + "[" + node.getInnerIp() + "]没有刷新成功!\n");
					logger.error(node.getServerName() + "[" + node.getInnerIp() + "]没有刷新成功!", null);
				}
			}
		}
		// An empty buffer means that no contacted node failed, which includes the case where no
		// other node qualified.
		if (buffer.length() == 0) {
			return SUCCESS;
		} else {
			return buffer.toString();
		}

	}

	@RequestMapping("beehiveRefreshCache.html")
	@ResponseBody
	public String beehiveRefreshCache() {
		bhfreshCashe();
		return SUCCESS;
	}

	/**
	 * Clears the current login's INST_AUTHORITY attributes, the report cache and Login's cache,
	 * then reloads the system configuration from systemConfigDAO.
	 */
	private void bhfreshCashe() {
		// 删除登陆人的权限缓存
		LoginManager.getLogin().clearAttributes("INST_AUTHORITY");
		// 清空报表的缓存
		reportService.clearRaportCache();
		Login.clearBCache(); // 清除Login的缓存信息
		systemConfigDAO.initJesConfig();
	}
}
