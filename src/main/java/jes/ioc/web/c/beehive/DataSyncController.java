/*
 * Drives the screens that synchronize report cells between institutions. Two page handlers put the
 * data date, the logged-in user's institution and the subsystem into the model and merge them into
 * their scripts. The list handlers add a subsystem filter and the current user to the query map,
 * count first, and fetch rows only when the count is positive. Attention handlers insert or delete
 * SyncCell lists, and dataSync hands one cell's value to the service. Every mutating call catches
 * exceptions into an EasyResult4FormSubmit.
 */
package jes.ioc.web.c.beehive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.DataSyncResult;
import jes.beehive.entity.SyncCell;
import jes.ioc.s.beehive.DataSyncService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.MapNodeTreeModel;
import jes.pub.runtime.LoginManager;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据同步（机构间同步数据）
 */
@Controller
public class DataSyncController {
	
	private static final Logger logger = Logger.getLogger(DataSyncController.class);
	
	/**
	 * 数据同步service
	 */
	@Autowired
	private DataSyncService dataSyncService;
	
	/**
	 * 数据同步配置列表
	 * @param model 页面参数
	 * @param ssId 子系统id
	 * @return
	 */
	@RequestMapping(value = { "dataSyncConfigList.do" }, params = { "f=*.DS0101" })
	public String dataSyncConfigList(ModelMap model, @RequestParam("ssId") String ssId) {
		// The model holds the template parameters, so every value must be put before the merge
		// below; the data date is the monthly period containing today.
		model.put("dataDate", Frequence.getInstance(DateUtil.getToday(), FrequenceType.month).getDataDate());
		model.put("bankId", LoginManager.getLogin().getInstId());
		model.put("ssId", ssId);
		
		model.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataSync/dataSyncConfigList.js", model));
		
		return "nojsp";
	}
	
	/***
	 * 获取指标列表并且处理是否已配置
	 * @param start 开始
	 * @param limit 每页条数
	 * @param map 查询参数
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = { "getDataSyncConfigList.ajax" }, params = { "f=*.DS0101" })
	public Map<String, Object> getDataSyncConfigList(@RequestParam("start") int start, 
			@RequestParam("limit") int limit, 
			@RequestParam Map<String, String> map) {
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Copies ssId into the filter key the service reads; this overwrites any client-sent value
		// under that key.
		map.put("f.SS_ID:eq", map.get("ssId"));
		map.put("userId", LoginManager.getUserId());

		// 先查出个数，大于0时再查询列表
		int total = dataSyncService.getDataSyncConfigCount(map);
		// When total is zero the response has no "datas" key, only "total", so the client must
		// handle a missing list.
		if (0 < total)
			result.put("datas", dataSyncService.getDataSyncConfigList(start, limit, map));
		
		result.put("total", total);
		return result;
	}
	
	/**
	 * 指标关注配置
	 * @param syncCells 
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "insertCellAttentionConfig.ajax", params = "f=*.DS0101")
	public Object insertCellAttentionConfig(@RequestBody List<SyncCell> syncCells) {
		// Unlike insertCellAttention, this keeps whatever user IDs the client sent in each
		// SyncCell.
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		
		try {
			dataSyncService.insertCellAttentions(syncCells);
			result.setSuccess(true);
			result.setMsg("指标配置成功！");
		} catch (Exception e) {
			logger.error("指标配置失败：", e);
			result.setSuccess(false);
			result.setMsg("指标配置失败：" + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 删除指标关注配置
	 * @param syncCells
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "deleteCellAttentionConfig.ajax", params = "f=*.DS0101")
	public Object deleteCellAttentionConfig(@RequestBody List<SyncCell> syncCells) {
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		
		try {
			dataSyncService.deleteCellAttentions(syncCells);
			result.setSuccess(true);
			result.setMsg("指标删除配置成功！");
		} catch (Exception e) {
			logger.error("指标配置失败：", e);
			result.setSuccess(false);
			result.setMsg("指标配置失败：" + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 同步指标界面
	 * @param model 前台参数
	 * @param ssId 子系统id
	 * @return
	 */
	@RequestMapping(value = { "dataSyncList.do" }, params = { "f=*.DS0101" })
	public String dataSyncList(ModelMap model, @RequestParam("ssId") String ssId) {
		// Uses the month before the current one, unlike the config list page, and renders through
		// a different view name.
		model.put("dataDate", Frequence.getInstance(DateUtil.getToday(), FrequenceType.month).prev().getDataDate());
		model.put("bankId", LoginManager.getLogin().getInstId());
		model.put("ssId", ssId);
		model.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataSync/dataSyncList.js", model));
		
		return "nojspHighcarts";
	}
	
	/***
	 * 获取指标列表并且处理是否已配置
	 * @param start
	 * @param limit
	 * @param map
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = { "getDataSyncList.ajax" }, params = { "f=*.DS0101" })
	public Map<String, Object> getDataSyncList(@RequestParam("start") int start, 
			@RequestParam("limit") int limit, 
			@RequestParam Map<String, String> map) {
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		// Only an exact "Y" narrows the list to cells the current user follows; any other value or
		// none lists all cells.
		if ("Y".equals(map.get("attention")))
			map.put("f.a.USER_ID:eq", LoginManager.getUserId());
		
		map.put("f.SS_ID:eq", map.get("ssId"));
		map.put("userId", LoginManager.getUserId());

		// 先查出个数，大于0时再查询列表
		int total = dataSyncService.getDataSyncCount(map);
		if (0 < total)
			result.put("datas", dataSyncService.getDataSyncList(start, limit, map));
		
		result.put("total", total);
		return result;
	}
	
	/**
	 * 得到前置指标页面
	 * @param ssId 子系统id
	 * @param reportId 报表id
	 * @param rowId 行id
	 * @param colId 列id
	 * @param dataDate 数据时间
	 * @param bankId 机构id
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = { "getSyncCellPage.do" }, params = { "f=*.DS0101" })
	public String getSyncCellPage(@RequestParam("ssId") String ssId, 
			@RequestParam("reportId") String reportId, 
			@RequestParam("rowId") String rowId, 
			@RequestParam("colId") String colId, 
			@RequestParam("dataDate") String dataDate, 
			@RequestParam("bankId") String bankId) {
		
		// The merged script text itself is the response body, with the cell data returned by the
		// service as its template parameters.
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/dataSync/dataSync.js", dataSyncService.getSyncCell(ssId, reportId, rowId, colId, dataDate, bankId));
	}
	
	/**
	 * 获取前置指标相对数据
	 * @param ssId 子系统id
	 * @param node 节点编号
	 * @param reportId 报表id
	 * @param rowId 行id
	 * @param colId 列id
	 * @param dataDate 数据时间
	 * @param bankId 机构id
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = { "getRelyData.ajax" }, params = { "f=*.DS0101" })
	public MapNodeTreeModel getRelyData(@RequestParam("ssId") String ssId, 
			@RequestParam("node") String node, 
			@RequestParam("reportId") String reportId, 
			@RequestParam("rowId") String rowId, 
			@RequestParam("colId") String colId, 
			@RequestParam("dataDate") String dataDate, 
			@RequestParam("bankId") String bankId, 
			@RequestParam("flag") boolean flag) {
		// The node parameter is required but not passed on; the flag is forwarded unchanged to the
		// service.
		return dataSyncService.getRelyData(ssId, reportId, rowId, colId, dataDate, bankId, flag);
	}
	
	/**
	 * 指标关注
	 * @param syncCells
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "insertCellAttention.ajax", params = "f=*.DS0101")
	public Object insertCellAttention(@RequestBody List<SyncCell> syncCells) {
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		
		// Every cell is stamped with the logged-in user before insertion, overriding any user ID
		// sent by the client.
		for (SyncCell syncCell: syncCells) {
			syncCell.setUserId(LoginManager.getUserId());
		}
		
		try {
			dataSyncService.insertCellAttentions(syncCells);
			result.setSuccess(true);
			result.setMsg("指标关注成功！");
		} catch (Exception e) {
			logger.error("指标关注失败：", e);
			result.setSuccess(false);
			result.setMsg("指标关注失败：" + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 删除指标关注
	 * @param syncCells
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "deleteCellAttention.ajax", params = "f=*.DS0101")
	public Object deleteCellAttention(@RequestBody List<SyncCell> syncCells) {
		EasyResult4FormSubmit result = new EasyResult4FormSubmit();
		
		// Cells are stamped with the current user so only that user's attention records match for
		// deletion.
		for (SyncCell syncCell: syncCells) {
			syncCell.setUserId(LoginManager.getUserId());
		}
		
		try {
			dataSyncService.deleteCellAttentions(syncCells);
			result.setSuccess(true);
			result.setMsg("指标删除关注成功！");
		} catch (Exception e) {
			logger.error("指标删除关注失败：", e);
			result.setSuccess(false);
			result.setMsg("指标删除关注失败：" + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * 指标同步
	 * @param ssId 子系统id
	 * @param reportId 报表id
	 * @param rowId 行codeid
	 * @param colId 列codeid
	 * @param dataDate 数据时间
	 * @param bankId 机构
	 * @param calcValue 指标值
	 * @param manualFlag 是否手工
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "dataSync.ajax", params = "f=*.DS0101")
	public DataSyncResult dataSync(@RequestParam("ssId") String ssId, 
			@RequestParam("reportId") String reportId,
			@RequestParam("rowId") String rowId,
			@RequestParam("colId") String colId,
			@RequestParam("dataDate") String dataDate,
			@RequestParam("bankId") String bankId,
			@RequestParam("calcValue") String calcValue,
			@RequestParam("manualFlag") boolean manualFlag) {
		
		// calcValue is passed as the raw string from the request, together with the manual flag;
		// the service's result object is returned directly.
		return dataSyncService.syncData(ssId, reportId, rowId, colId, dataDate, bankId, calcValue, manualFlag);
	}
	
}
