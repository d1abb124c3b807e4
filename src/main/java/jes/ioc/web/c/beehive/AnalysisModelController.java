/*
 * Serves the analysis-model screens: it builds script pages from classpath templates, answers tree
 * and query requests, saves and deletes models, and streams Excel exports. Page builders fill one
 * parameter map step by step, merging smaller templates into it so later templates can embed
 * earlier results, which makes the order of puts significant. Tree, save, delete and query
 * requests are handed to AnalysisModelService, and each query endpoint calls the same
 * advancedQuery method. Each mapping also requires a request parameter f matching the pattern
 * *.AM0001.
 */
package jes.ioc.web.c.beehive;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.beehive.entity.AnalysisModel;
import jes.ioc.s.beehive.AnalysisModelService;
import jes.ioc.s.beehive.SubSystemService2;
import jes.pub.entity.SummaryType;
import jes.pub.model.ButtonModel;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.subsystem.s.ButtonService;
import jes.tools.frequence.Frequence;
import jes.beehive.tools.FrequenceModel;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AnalysisModelController {

	/**
	 * Receives errors from save, delete and the two exports, which catch them instead of letting
	 * them reach the client.
	 */
	private static final Logger logger = Logger.getLogger(AnalysisModelController.class);

	@Autowired
	private AnalysisModelService analysisModelService;

	/**
	 * Gives the summary types for a subsystem, which getSummaryTypeList extends into the
	 * relationList JSON used by the define pages.
	 */
	@Autowired
	private SummaryTypeMapper summaryTypeMapper;

	/**
	 * Supplies the subsystem list that putIndexTree places in the parameters before merging the
	 * index tree template.
	 */
	@Autowired
	private SubSystemService2 subSystemService2;
	
	/**
	 * Looked up by key in analysisModel to decide which model types the entry page offers.
	 */
	@Autowired
	private ButtonService buttonService;

	/**
	 * 异动模型入口
	 * 
	 * @return
	 */
	@RequestMapping(params = { "f=*.AM0001" }, value = { "analysisModel.do" })
	public String analysisModel(ModelMap map, @RequestParam("ssId") final String ssId) {
		// The template receives only showModel and ssId, not the other request parameters.
		Map<String, String> params = new HashMap<String, String>();
		//根据功能权限设默认的模型列表
		ButtonModel jqButton = buttonService.getButtonByKey("BEEHIVE", "analysisModel.jqButton");
		// Each of the four buttons adds its own code (jq, zb, sjxl, gj) unless its deal type is
		// "hidden". The codes are concatenated with no separator, so visible jq and sjxl buttons
		// give "jqsjxl".
		ButtonModel zbButton = buttonService.getButtonByKey("BEEHIVE", "analysisModel.zbButton");
		ButtonModel sjxlButton = buttonService.getButtonByKey("BEEHIVE", "analysisModel.sjxlButton");
		ButtonModel gjButton = buttonService.getButtonByKey("BEEHIVE", "analysisModel.gjButton");
		String showModel = "";
		if(!"hidden".equals(jqButton.getDealType()))
			showModel="jq";
		if(!"hidden".equals(zbButton.getDealType()))
			showModel+="zb";
		if(!"hidden".equals(sjxlButton.getDealType()))
			showModel+="sjxl";
		if(!"hidden".equals(gjButton.getDealType()))
			showModel+="gj";
		// When all four buttons are hidden, the list falls back to every model type, written
		// comma-separated.
		if(showModel.length()==0)
			showModel="jq,zb,sjxl,gj";
		params.put("showModel",showModel);
		params.put("ssId", ssId);
		map.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/analysisModel.js", params));
		return "nojspHighcarts";
	}

	/**
	 * 报表设计界面
	 * 
	 * @param map
	 * @param ssId
	 * @param params
	 * @return
	 */
	@RequestMapping(params = { "f=*.AM0001" }, value = { "analysisModelDefine.do" })
	public String reportDesign(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		// Passes every request parameter, ssId included, straight into the design template.
		map.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/analysisModelDefine.js",
				params));
		return "nojspHighcarts";
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "dynamicDefine.do" })
	public String dynamicDefine(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		// modelType tells the shared defineGrid template which kind of model it is rendering.
		params.put("modelType", "jq");
		// putIndexTree and setFreqs must run before defineGrid is merged, so that template can
		// read sysList, indexTree and freqs.
		putIndexTree(params);
		setFreqs(params, ssId);
		params.put("relationList", StringUtil.jsonFromObject(getSummaryTypeList(ssId)));
		// defineGrid is merged into its own key before the outer template, which embeds it as
		// text.
		params.put("defineGrid", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/defineGrid.js", params));
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/dynamicDefine.js", params);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "timeSeriesDefine.do" })
	public String timeSeriesDefine(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		// Unlike the dynamic and proportion pages, this page gets no freqs and no dateTree.
		params.put("modelType", "sjxl");
		params.put("relationList", StringUtil.jsonFromObject(getSummaryTypeList(ssId)));
		// bankTree is merged before putIndexTree runs, so the bank tree template sees relationList
		// but not sysList or indexTree.
		params.put("bankTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/bankTree.js", params));
		putIndexTree(params);
		params.put("defineGrid", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/defineGrid.js", params));
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/timeSeriesDefine.js", params);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "proportionDefine.do" })
	public String proportionDefine(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		// Builds the same parts as advancedDefine but ends in the proportion template. dateTree is
		// merged after setFreqs, so it can use freqs.
		params.put("modelType", "zb");
		params.put("relationList", StringUtil.jsonFromObject(getSummaryTypeList(ssId)));
		params.put("bankTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/bankTree.js", params));
		putIndexTree(params);
		setFreqs(params, ssId);
		params.put("dateTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/dateTree.js", params));
		params.put("defineGrid", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/defineGrid.js", params));
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/proportionDefine.js", params);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "advancedDefine.do" })
	public String advancedDefine(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		// Same steps and order as proportionDefine; only modelType and the final template differ.
		params.put("modelType", "gj");
		params.put("relationList", StringUtil.jsonFromObject(getSummaryTypeList(ssId)));
		params.put("bankTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/bankTree.js", params));
		putIndexTree(params);
		setFreqs(params, ssId);
		params.put("dateTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/dateTree.js", params));
		params.put("defineGrid", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/defineGrid.js", params));
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/advancedDefine.js", params);
	}

	private void putIndexTree(Map<String, String> params) {
		// sysList is stored before the merge because the indexTree template reads it from the same
		// map.
		params.put("sysList", subSystemService2.getSsIdList());
		params.put("indexTree", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/indexTree.js", params));
	}

	private void setFreqs(Map<String, String> params, String ssId) {
		// Stores the frequencies for ssId as a JSON string so the templates can embed them
		// directly.
		params.put("freqs", StringUtil.jsonFromObject(FrequenceModel.getFreqs(ssId)));
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "getBankTree.ajax" })
	public TreeModel getBankTree(@RequestParam("ssId") final String ssId) {
		// The node tree is returned as the response body and serialised by the framework's
		// converter.
		return analysisModelService.getBankTree(ssId);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "getIndexTree.ajax" })
	public TreeModel getIndexTree(@RequestParam("ssId") final String ssId, @RequestParam("node") final String node,
			@RequestParam(value = "other", required = false) final String other) {
		// node names the tree node being expanded; other is optional and is passed through as
		// given, possibly null.
		return analysisModelService.getIndexTree(ssId, node, other);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "getDateYdTree.ajax" })
	public TreeModel getDateYdTree(@RequestParam("ssId") final String ssId) {
		// Fetches the plain date tree and adds one extra node, whose id and other value are "yd",
		// the same value dynamicQPage uses for ctype on 异动 columns.
		TreeModel dateTree = analysisModelService.getDateTree();
		TreeNodeModel node = new TreeNodeModel();
		node.setId("yd");
		node.setText("异动");
		node.setIconCls("yj_button");
		node.setOther("yd");
		// The node is attached with null as the second argument.
		dateTree.addNode(node, null);
		return dateTree;
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "getDateTree.ajax" })
	public TreeModel getDateTree(@RequestParam("ssId") final String ssId) {
		// ssId is required by the mapping but not used; the date tree is the same for every
		// subsystem.
		return analysisModelService.getDateTree();
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "getAnalysisModelTree.ajax" })
	public TreeModel getAnalysisModelTree(@RequestParam("ssId") final String ssId) {
		return analysisModelService.getAnalysisModelTree(ssId);
	}

	@RequestMapping(params = { "f=*.AM0001" }, value = { "saveAnalysisModel.ajax" })
	@ResponseBody
	public EasyResult4FormSubmit save(@Valid AnalysisModel model) {
		// The result starts as successful and is switched to failure only when the service throws.
		EasyResult4FormSubmit result = new EasyResult4FormSubmit(true);
		try {
			analysisModelService.save(model);
		} catch (Exception e) {
			// Any exception is logged with its stack trace, and the client gets a fixed failure
			// message instead of an error response.
			logger.error("模板保存失败", e);
			result.setSuccess(false);
			result.setMsg("模板保存失败");
		}
		return result;
	}

	@RequestMapping(params = { "f=*.AM0001" }, value = { "deleteAnalysisModel.ajax" })
	@ResponseBody
	public EasyResult4FormSubmit delete(@RequestParam("modelId") final String modelId) {
		// Follows the same pattern as save: assume success, and on any exception log it and return
		// a failure flag with a message.
		EasyResult4FormSubmit result = new EasyResult4FormSubmit(true);
		try {
			analysisModelService.delete(modelId);
		} catch (Exception e) {
			logger.error("模板删除失败", e);
			result.setSuccess(false);
			result.setMsg("模板删除失败");
		}
		return result;
	}

	/*********************************** 异动查询 ************************************/
	/**
	 * 高级查询界面
	 * 
	 * @param map
	 * @param ssId
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "advancedQPage.do" })
	public String advancedQPage(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		// The service adds its page parameters to the map before the template is merged.
		analysisModelService.setPageParam(params);
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/advancedQuery.js", params);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "advancedQuery.ajax" })
	public Object advancedQuery(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		// Advanced, proportion, time-series and dynamic queries all call advancedQuery with the
		// raw request parameters.
		return analysisModelService.advancedQuery(params);
	}

	/**
	 * 比值查询界面
	 * 
	 * @param map
	 * @param ssId
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "proportionQPage.do" })
	public String proportionQPage(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		analysisModelService.setPageParam(params);
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/proportionQuery.js", params);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "proportionQuery.ajax" })
	public Object proportionQuery(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		return analysisModelService.advancedQuery(params);
	}

	/**
	 * 时间序列查询界面
	 * 
	 * @param map
	 * @param ssId
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "timeSeriesQPage.do" })
	public String timeSeriesQPage(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		// Page parameters from the service are set first, so an endDate sent in the request or
		// added by the service is kept.
		analysisModelService.setPageParam(params);
		// With no endDate, it defaults to the data date of the period before the current month.
		if (!params.containsKey("endDate")) {
			params.put("endDate", Frequence.getInstance(DateUtil.getToday(), FrequenceType.month).prev().getDataDate());
		}
		// date is built from the first four characters of endDate plus "-01-01", so an endDate
		// starting with year Y gives "Y-01-01". An endDate shorter than four characters throws
		// here.
		params.put("date", params.get("endDate").substring(0, 4) + "-01-01");
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/timeSeriesQuery.js", params);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "timeSeriesQuery.ajax" })
	public Object timeSeriesQuery(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		return analysisModelService.advancedQuery(params);
	}

	/**
	 * 动态查询界面
	 * 
	 * @param map
	 * @param ssId
	 * @param params
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "dynamicQPage.do" })
	public String dynamicQPage(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, Object> params) {
		// Either a saved model id or an inline cfg must be present. With cfg, the title becomes
		// the text and a new UUID replaces id, so the columns built below refer to that generated
		// id.
		String id = (String) params.get("id");
		String config = (String) params.get("cfg");// 模板标识和配置至少需要一个
		if (StringUtil.isBlank(config)) {
			config = analysisModelService.getAnalysisModel(id).getModelConfig();
		} else {
			params.put("text", params.get("title"));
			params.put("id", StringUtil.getUUID());
			id = (String) params.get("id");
		}
		// The configuration is JSON with a "rows" list, which becomes the store data, and a "cols"
		// list of column definitions.
		Map<String, Object> configMap = (Map<String, Object>) StringUtil.objectFormJson(config, HashMap.class);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) configMap.get("rows");
		List<Map<String, Object>> cols = (List<Map<String, Object>>) configMap.get("cols");
		// fields always begins with id and text, then gains one entry per rendered data column, in
		// column order.
		List<String> fields = new ArrayList<String>();// 客户端store需要用到这些fields
		fields.add("id");
		fields.add("text");
		List<Map<String, Object>> yzs = new ArrayList<Map<String, Object>>();
		List<String> columns = new ArrayList<String>();// 客户端grid的column
		for (Map<String, Object> col : cols) {
			// An 异动 column is changed in place into an action column that carries the model id and
			// uses its dataIndex as yzId. It is also collected in yzs.
			if ("yd".equals(col.get("ctype"))) {// 异动列
				String dataIndex = (String) col.get("dataIndex");
				fields.add(dataIndex);
				col.put("dataIndex", dataIndex);
				yzs.add(col);
				col.put("getClass", true);
				col.put("modelId", id);
				col.put("yzId", dataIndex);
				col.put("xtype", "actioncolumn");
				columns.add(TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/column.js", col));
			} else if ("date".equals(col.get("ctype")) && "multPeriod".equals(String.valueOf(col.get("extInfo")).split("#")[0])) {
				List<String> freqs = analysisModelService.getFreqs("", (String) col.get("extInfo"));
				for (String f : freqs) {
					Map<String, Object> column = new HashMap<String, Object>();
					// Each generated column is a shallow copy, so changing dataIndex and text
					// leaves the shared col map and the other copies unchanged.
					for (Map.Entry<String, Object> e : col.entrySet()) {
						column.put(e.getKey(), e.getValue());
					}
					fields.add(f);
					column.put("dataIndex", f);
					column.put("text", f);
					columns.add(TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/column.js", column));
				}
			} else {
				// Every other column is rendered unchanged, and its dataIndex is added to fields
				// as is.
				fields.add((String) col.get("dataIndex"));
				columns.add(TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/column.js", col));
			}
		}
		// yzs is added only when there is at least one 异动 column, so the template can tell whether
		// the key is present.
		if (0 < yzs.size()) {
			params.put("yzs", yzs);
		}
		// columns is a list of rendered column snippets, while storeData and fields are JSON
		// strings.
		params.put("columns", columns);
		params.put("storeData", StringUtil.jsonFromObject(rows));
		params.put("fields", StringUtil.jsonFromObject(fields));
		// date is always the previous month's data date, whatever the request contained.
		params.put("date", Frequence.getInstance(DateUtil.getToday(), FrequenceType.month).prev().getDataDate());
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/analysis/dynamicQuery.js", params);
	}

	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "dynamicQuery.ajax" })
	public Object dynamicQuery(ModelMap map, @RequestParam("ssId") final String ssId,
			@RequestParam Map<String, String> params) {
		return analysisModelService.advancedQuery(params);
	}

	/**
	 * 根据期间获取频率
	 * 
	 * @param extInfo
	 * @return
	 */
	@ResponseBody
	@RequestMapping(params = { "f=*.AM0001" }, value = { "getFreqsByPeriod.ajax" })
	public List<Map<String, String>> getFreqsByPeriod(@RequestParam("extInfo") final String extInfo) {
		// Turns each frequency string into a column stub whose text and dataIndex are both that
		// string, the same shape dynamicQPage gives multi-period columns.
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		List<String> freqs = analysisModelService.getFreqs("", extInfo);
		for (String freq : freqs) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("text", freq);
			item.put("dataIndex", freq);
			result.add(item);
		}
		return result;
	}

	/************************************************ 导出功能begin ************************************************/
	/**
	 * 导出异动分析查询数据
	 * 
	 * @param request
	 * @param response
	 * @param ssId
	 * @param params
	 */
	@RequestMapping(params = { "f=*.AM0001" }, value = { "exportAnalysisModel.do" })
	public void exportAnalysisModel(HttpServletRequest request, HttpServletResponse response,
			@RequestParam("ssId") final String ssId, @RequestParam final Map<String, String> params) {
		// The output stream is opened before the export is built, so a failure in the service
		// still reaches the finally block that closes it.
		OutputStream os = null;
		try {
			os = response.getOutputStream();// 取得输出流
			// The real filesystem path of the 16-pixel icon folder, ending in a slash, is passed
			// to the service through params.
			String path = request.getSession().getServletContext().getRealPath("/res/img/icon16") + "/";
			params.put("path", path);
			// The service returns a map holding at least "title", used for the file name, and
			// "workbook", the workbook to write.
			Map<String, Object> exportInfo = analysisModelService.export(params);
			response.setContentType("application/excel");// 定义输出类型
			// The title is URL-encoded as UTF-8 with ".xls" appended, so non-ASCII titles survive
			// in the header.
			response.addHeader("Content-Disposition", "attachment;filename="
					+ URLEncoder.encode(exportInfo.get("title") + ".xls", "utf-8"));
			Workbook workbook = (Workbook) exportInfo.get("workbook");
			workbook.write(os);
		} catch (IOException e) {
			// Only IOException is caught and logged; any other exception from the service
			// propagates after the finally block closes the stream.
			logger.error("异动分析导出excel失败：", e);
		} finally {
			if (os != null) {
				try {
					// A failure while closing is deliberately ignored, because the response is
					// already finished at that point.
					os.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * 导出异动分析查询数据（带图）
	 * 
	 * @param request
	 * @param response
	 * @param chartSVG
	 * @param ssId
	 * @param params
	 */
	@RequestMapping(params = { "f=*.AM0001" }, value = { "exportAnalysisModelPic.do" })
	public void exportAnalysisModelPic(HttpServletRequest request, HttpServletResponse response,
			@RequestParam("chartSVG") String chartSVG, @RequestParam("ssId") final String ssId,
			@RequestParam final Map<String, String> params) {
		// Follows the same steps as exportAnalysisModel: open the stream, pass the icon path,
		// export through the service, and write the workbook.
		OutputStream os = null;
		try {
			os = response.getOutputStream();// 取得输出流
			String path = request.getSession().getServletContext().getRealPath("/res/img/icon16") + "/";
			params.put("path", path);
			Map<String, Object> exportInfo = analysisModelService.export(params);
			response.addHeader("Content-Disposition", "attachment;filename="
					+ URLEncoder.encode(exportInfo.get("title") + ".xls", "utf-8"));
			Workbook workbook = (Workbook) exportInfo.get("workbook");
			workbook.write(os);
		} catch (IOException e) {
			// As in the plain export, only IOException is logged here, and the stream is closed in
			// finally.
			logger.error("异动分析导出带图片excel失败：", e);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/************************************************ 导出功能end ************************************************/
	private List<SummaryType> getSummaryTypeList(String ssId) {
		// Adds an entry to the list the mapper returned rather than to a copy.
		List<SummaryType> summaryTypesBySsId = summaryTypeMapper.getSummaryTypesBySsId(ssId);
		// A synthetic "inst" entry named 行政关系, with last-modify date "-1", is placed at index 0,
		// so it always comes first, ahead of the subsystem's own types.
		SummaryType summaryType = new SummaryType();
		summaryType.setLastModifyDate("-1");
		summaryType.setSsId(ssId);
		summaryType.setSummaryTypeId("inst");
		summaryType.setSummaryTypeName("行政关系");
		summaryTypesBySsId.add(0, summaryType);
		return summaryTypesBySsId;
	}
}
