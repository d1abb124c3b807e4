/*
 * Spring MVC controller that keeps Word (.docx) templates as byte blobs keyed by template id and
 * system id (ssId), and turns them into filled reports. Save, upload, delete and list endpoints go
 * through templateMapper. The download, check and generate endpoints load each requested template
 * by a WordTemplateKey built from the template id and the ssId. For checking and generating,
 * Engine.getContextInstance is called first for each template with its base report, data date and
 * inst id, and its result is discarded. The Poi4WordUtil and ExpressEngine calls that follow
 * therefore run under whatever context that call sets up. A request for one template gets the
 * document itself; a request for several gets a zip, written straight to the response.
 */
package jes.ioc.web.c.beehive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.beehive.entity.WordTemplate;
import jes.beehive.entity.WordTemplateKey;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.engine.Engine;
import jes.beehive.mvel.function.ExpressEngine;
import jes.beehive.tools.FrequenceModel;
import jes.beehive.tools.Poi4WordUtil;
import jes.ioc.dao.beehive.WordTemplateMapper;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.DictionaryService;
import jes.utils.DateUtil;
import jes.utils.InputStreamUtil;
import jes.utils.ListUtil;
import jes.utils.MapUtil;
import jes.utils.ServletUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class QuickWordReportController {

	private static final Logger logger = Logger.getLogger(QuickWordReportController.class);

	@Autowired
	private WordTemplateMapper templateMapper;

	@Autowired
	private DictionaryService dictionaryService;

	/**
	 * System ids listed here take the non-beehive branch: they use the plain template query, and
	 * the page receives the marker string "notbeehiveSystems" in place of a frequency list.
	 */
	private List<String> notbeehiveSystems = ListUtil.makeList("QC0201");

	// 打开快速生成报表页面
	@RequestMapping(value = "quickWordReportPage.do", params = "f=*.R0115")
	public String quickWordReportPage(ModelMap model, @RequestParam("ssId") String ssId) {
		// These values feed the quickWordReport.js template; "functions" is serialized to JSON so
		// the script can offer the expression functions known to ExpressEngine.
		Map params = new HashMap();
		params.put("ssId", ssId);
		if (notbeehiveSystems.contains(ssId)) {
			params.put("freqList", "notbeehiveSystems");
		} else {
			params.put("freqList", FrequenceModel.getFreqs(ssId));
		}

		params.put("functions", StringUtil.jsonFromObject(ExpressEngine.getFunctionList()));

		String content = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/quickWordReport.js", params);
		model.put("content", content);
		return "nojspDownload";
	}

	// 通过被评估系统id，获取Word清单
	@ResponseBody
	@RequestMapping(value = "getWordTmplates.ajax", params = "f=*.R0115")
	public List<WordTemplate> getWordTmplatesBySsId(@RequestParam("ssId") String ssId) {
		// 非beehive的系统走这里
		if (notbeehiveSystems.contains(ssId))
			return templateMapper.getWordTmplatesBySsId(ssId);
		else
			return templateMapper.getWordTmplatesByBeehiveSsId(ssId);

	}

	/**
	 * isInsert selects the path. An insert first rejects a key that already exists, then fills the
	 * name, blob, date and creator from the upload. An update sets only lastModifyDate before a
	 * selective update and does not read the uploaded file; updateWordTmplateWithBLOBs is the
	 * endpoint that writes new content.
	 */
	@ResponseBody
	@RequestMapping(value = "saveWordTmplate.do", params = "f=*.R0115")
	public String saveWordTmplate(WordTemplate template, @RequestParam("template_file") MultipartFile file,
			@RequestParam("isInsert") Boolean isInsert) {
		try {
			if (isInsert) {
				if (!StringUtil.isEmpty(templateMapper.selectByPrimaryKey(template))) {
					return new EasyResult4FormSubmit(false, "该word模板已经存在").toJson();
				}
				template.setTemplateName(file.getOriginalFilename());
				template.setTemplateBlob(InputStreamUtil.inputStreamTOByte(file.getInputStream()));
				template.setLastModifyDate(DateUtil.getNowTime());
				template.setCreateUser(LoginManager.getUserId());

				// Success is reported only when exactly one row was affected; zero rows produce a
				// failure message, not an exception.
				if (templateMapper.insertSelective(template) == 1) {
					return new EasyResult4FormSubmit(true, "该word模板保存成功").toJson();
				} else {
					return new EasyResult4FormSubmit(false, "该word模板保存失败").toJson();
				}
			} else {
				template.setLastModifyDate(DateUtil.getNowTime());
				if (templateMapper.updateByPrimaryKeySelective(template) == 1) {
					return new EasyResult4FormSubmit(true, "该word模板修改成功").toJson();
				} else {
					return new EasyResult4FormSubmit(false, "该word模板修改失败").toJson();
				}
			}
		} catch (Exception e) {
			logger.error("word模板保存出现异常", e);
			return new EasyResult4FormSubmit(false, "word模板保存出现异常,请查看日志信息").toJson();
		}
	}

	/**
	 * Replaces the name, modification date, creator and blob from the uploaded file in a single
	 * update by primary key.
	 */
	@ResponseBody
	@RequestMapping(value = "updateWordTmplateWithBLOBs.do", params = "f=*.R0115")
	public String updateWordTmplateWithBLOBs(WordTemplate template, @RequestParam("template_file") MultipartFile file) {
		try {
			template.setTemplateName(file.getOriginalFilename());
			template.setLastModifyDate(DateUtil.getNowTime());
			template.setCreateUser(LoginManager.getUserId());
			template.setTemplateBlob(InputStreamUtil.inputStreamTOByte(file.getInputStream()));

			if (templateMapper.updateByPrimaryKeyWithBLOBs(template) == 1) {
				return new EasyResult4FormSubmit(true, "该word模板修改成功").toJson();
			} else {
				return new EasyResult4FormSubmit(false, "该word模板修改失败").toJson();
			}
		} catch (Exception e) {
			logger.error("word模板保存出现异常", e);
			return new EasyResult4FormSubmit(false, "word模板保存出现异常,请查看日志信息").toJson();
		}
	}

	/**
	 * Returns plain message strings, not the EasyResult4FormSubmit JSON used by the save
	 * endpoints.
	 */
	@ResponseBody
	@RequestMapping(value = "deleteWordTmplate.ajax", params = "f=*.R0115")
	public String deleteWordTmplate(WordTemplateKey key) {
		try {
			if (templateMapper.deleteByPrimaryKey(key) == 1) {
				return "该word模板删除成功";
			} else {
				return "该word模板删除失败";
			}
		} catch (Exception e) {
			logger.error("该word模板删除出现异常", e);
			return "word模板删除出现异常,请查看日志信息";
		}
	}

	@RequestMapping(value = "downloadWordFile.ajax", params = "f=*.R0115")
	public String downloadWordFile(ModelMap model, HttpServletRequest request, HttpServletResponse response,
			@RequestParam("ssId") String ssId, @RequestParam("templateIds") List<String> templateIds) {

		ZipOutputStream zipStream = null;
		try {
			// A single id streams the stored bytes unchanged as a Word document. If the key is not
			// found, template is null, and the resulting exception is caught below and answered
			// with the error view.
			if (templateIds.size() == 1) {
				WordTemplate template = templateMapper.selectByPrimaryKey(new WordTemplateKey(templateIds.get(0), ssId));
				response.setContentType("application/msword");
				ServletUtil.setExportName(request, response, template.getTemplateName());
				response.getOutputStream().write(template.getTemplateBlob());
			} else {
				zipStream = new ZipOutputStream(response.getOutputStream());
				// Entry names are written in GBK, so template names with non-ASCII characters keep
				// their names inside the zip.
				zipStream.setEncoding("GBK");

				response.setContentType("application/bin");
				ServletUtil.setExportName(request, response, "word模板.zip");
				for (String templateId : templateIds) {
					// An IOException on one entry is logged and the loop moves on, so the zip
					// still holds the other templates.
					try {
						WordTemplate template = templateMapper.selectByPrimaryKey(new WordTemplateKey(templateId, ssId));
						zipStream.putNextEntry(new ZipEntry(template.getTemplateName()));
						zipStream.write(template.getTemplateBlob());
					} catch (IOException e) {
						logger.warn("downloadWordFile", e);
					}
				}
			}
		} catch (Exception e) {
			logger.error("导出word模板异常!", e);
			return ServletUtil.result4Download(model, "导出word模板异常,请查看日志信息");
		} finally {
			try {
				if (zipStream != null) {
					zipStream.flush();
					zipStream.close();
				}
				// Runs on every path, including the single-file one, so the written bytes are
				// pushed to the client before returning.
				response.flushBuffer();
			} catch (Exception e) {
				logger.warn(e);
			}
		}
		// Returning null tells Spring that the response has already been written, so no view is
		// rendered.
		return null;
	}

	// 检验公式的正确性
	@ResponseBody
	@RequestMapping(value = "checkQuickWordFormulas.ajax", params = "f=*.R0115")
	public Object checkQuickWordFormulas(@RequestParam("instId") String instId, @RequestParam("dataDate") String dataDate,
			@RequestParam("ssId") String ssId, @RequestParam("templateIds") List<String> templateIds) {
		try {

			List results = new LinkedList();
			for (String templateId : templateIds) {
				WordTemplate template = templateMapper.selectByPrimaryKey(new WordTemplateKey(templateId, ssId));
				if (StringUtil.isEmpty(template.getTemplateBlob())) {
					return MapUtil.mapAnything("success", false, "resultInfo", template.getTemplateName() + "模板为空，不能下载");
				}

				XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(template.getTemplateBlob()));
				// Must run before the check calls for this template; each template gets a fresh
				// TaskContext built from its own base report.
				Engine.getContextInstance(new TaskContext(), template.getBaseReport(), dataDate, instId);
				List paraErrors = Poi4WordUtil.checkInPara(document, templateId);
				List tableErrors = Poi4WordUtil.checkInTable(document, templateId);

				results.addAll(paraErrors);
				results.addAll(tableErrors);
			}
			return MapUtil.mapAnything("success", true, "message", results);
		} catch (Exception e) {
			logger.error("检验word模板异常!", e);
			return MapUtil.mapAnything("success", false, "resultInfo", "校验word模板中的公式出现异常,请查看日志信息");
		}
	}

	@RequestMapping(value = "generateQuickWordReport.do", params = "f=*.R0115")
	public String generateQuickWordReport(ModelMap model, HttpServletRequest request, HttpServletResponse response,
			@RequestParam("instId") String instId, @RequestParam("dataDate") String dataDate, @RequestParam("ssId") String ssId,
			@RequestParam("templateIds") List<String> templateIds) {

		ZipOutputStream zipStream = null;
		try {
			if (templateIds.size() == 1) {
				WordTemplate template = templateMapper.selectByPrimaryKey(new WordTemplateKey(templateIds.get(0), ssId));
				// Same order as the check: the context is set up, then paragraphs and tables are
				// replaced in place, then the document is written out.
				XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(template.getTemplateBlob()));
				Engine.getContextInstance(new TaskContext(), template.getBaseReport(), dataDate, instId);
				Poi4WordUtil.replaceInPara(document);
				Poi4WordUtil.replaceInTable(document);
				response.setContentType("application/msword");
				ServletUtil.setExportName(request, response, template.getTemplateName());
				document.write(response.getOutputStream());
			} else { // zip方式
				response.setContentType("application/bin");
				ServletUtil.setExportName(request, response, "word模板.zip");
				zipStream = new ZipOutputStream(response.getOutputStream());
				zipStream.setEncoding("GBK");

				for (String templateId : templateIds) {
					try {
						WordTemplate template = templateMapper.selectByPrimaryKey(new WordTemplateKey(templateId, ssId));
						// The entry is opened before the document is built, and the filled
						// document is written into memory first, because the zip needs the
						// complete bytes of each entry.
						zipStream.putNextEntry(new ZipEntry(template.getTemplateName()));
						XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(template.getTemplateBlob()));
						Engine.getContextInstance(new TaskContext(), template.getBaseReport(), dataDate, instId);
						Poi4WordUtil.replaceInPara(document);
						Poi4WordUtil.replaceInTable(document);
						// 添加到zip文件
						ByteArrayOutputStream docStream = new ByteArrayOutputStream();
						document.write(docStream);
						zipStream.write(docStream.toByteArray());
					} catch (IOException e) {
						logger.warn("downloadWordFile", e);
						// Unlike downloadWordFile, a failure here is rethrown, so one bad template
						// aborts the whole zip and yields the error view.
						throw e;
					}
				}

			}
			response.flushBuffer();
		} catch (Exception e) {
			logger.error("导出word模板异常!", e);
			return ServletUtil.result4Download(model, "导出word模板异常,请查看日志信息");
		} finally {
			try {
				if (zipStream != null) {
					zipStream.flush();
					zipStream.close();
				}
			} catch (Exception e) {
				logger.warn(e);
			}
		}
		return null;
	}

	/**
	 * 公式验证
	 * 
	 * @param template
	 * @param formulaDesc
	 * @param instId
	 * @param dataDate
	 * @param ssId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "formulaCheck.ajax", params = "f=*.R0115")
	public EasyResult4FormSubmit formulaCheck(WordTemplate template, @RequestParam("formulaDesc") String formulaDesc,
			@RequestParam("instId") String instId, @RequestParam("dataDate") String dataDate, @RequestParam("ssId") String ssId) {
		try {
			template = templateMapper.selectByPrimaryKey(template);
			if (StringUtil.isEmpty(template)) {
				return new EasyResult4FormSubmit(false, "该word模板已经不存在");
			} else {
				Engine.getContextInstance(new TaskContext(), template.getBaseReport(), dataDate, instId);
				String result = ExpressEngine.calc(formulaDesc).toString();
				return new EasyResult4FormSubmit(true, result);
			}
		} catch (Exception e) {
			logger.error("公式验证出现异常", e);
			return new EasyResult4FormSubmit(false, "公式验证出现异常:" + e);
		}
	}

	/**
	 * Standalone run of the paragraph and table replacement on a local .docx file, outside Spring.
	 */
	public static void main(String[] args) {
		InputStream input = null;
		OutputStream output = null;
		try {
			Map params = new HashMap();
			params.put("reportDate", "2014-02-28");
			params.put("rrrrr", "100.00");
			params.put("bananaAmt", "200.00");
			params.put("totalAmt", "300.00");

			input = new FileInputStream("D:\\new.docx");
			output = new FileOutputStream("D:\\new22.docx");
			XWPFDocument document = new XWPFDocument(input);
			Poi4WordUtil.replaceInPara(document);
			Poi4WordUtil.replaceInTable(document);
			document.write(output);
			output.close();
		} catch (Exception e) {

		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
			}

		}
	}

}
