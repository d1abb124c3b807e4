/*
 * Serves a subsystem's automatic-retrieval-rate page, the frequency options and rate rows it loads
 * as JSON, and an .xls export of those rows. When ssId is "HGYJ", three things change: the page
 * gets a leading subsystem entry labelled "全部", the frequency list comes from
 * FrequenceModel.getAllFreqs, and the rate query carries no ssId filter. The export calls the JSON
 * rate method twice, once with pielevel and once with collevel. Both passes therefore follow the
 * same filter rules and differ only in level. The rows are written into one sheet: a title row, a
 * header row, the pie rows, then the column rows.
 */
package jes.ioc.web.c.beehive;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.beehive.entity.SubSystem;
import jes.beehive.tools.FrequenceModel;
import jes.ioc.s.beehive.AccessRateService;
import jes.subsystem.s.MessagesSupport;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.ServletUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class AccessRateController {
    private static final Logger logger = Logger.getLogger(AccessRateController.class);
    @Autowired
    private AccessRateService accessRateService;

    /**
     * Page entry: fills the model, then renders the script template into "content" for the shared
     * "nojspHighcarts" view.
     */
    @RequestMapping(value = "accessRate.do", params = "f=*.AR0101")
    public String accessRate(ModelMap m, @RequestParam("ssId") String ssId) {
        // Only the "HGYJ" case gets a subsystem selector, so the template must cope with
        // "subSystem" being absent for other ids.
        if ("HGYJ".equals(ssId)) {
            List<SubSystem> subSystems = accessRateService.getSubSystemList();
            SubSystem subs = new SubSystem();
            subs.setSsId("HGYJ");
            subs.setSsName(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.qb", null, "全部", null));
            // Inserting at index 0 changes the list the service returned, so that list must be
            // modifiable. It also makes the added "HGYJ" entry the first option, and choosing it
            // sends requests back through the "HGYJ" branches.
            subSystems.add(0, subs);
            m.put("subSystem", subSystems);
        }
        // The default data date is the period before the monthly period that holds today, taken
        // from Frequence.prev().
        Frequence frequence = Frequence.getInstance(DateUtil.getToday(), FrequenceType.month);
        m.put("dataDate", frequence.prev().getDataDate());
        m.put("ssId", ssId);
        // The template is merged with m itself, so every value it reads must be put into m before
        // this line.
        m.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/accessRate/accessRate.js", m));
        return "nojspHighcarts";
    }

    @ResponseBody
    @RequestMapping(value = "getFreqs.ajax", params = "f=*.AR0101")
    public Object getAccessRateData(@RequestParam("ssId") String ssId) {
        // Either branch's list gets an extra first entry, so it must be modifiable.
        List<Map<String, String>> freqs = null;
        if ("HGYJ".equals(ssId)) {
            freqs = FrequenceModel.getAllFreqs();
        } else {
            freqs = FrequenceModel.getFreqs(ssId);
        }
        // The leading option has an empty id. That pairs with freq being optional in
        // getAccessRateData.
        freqs.add(0, new EasyMap().putValue("id", "").putValue("name", "全部"));
        return freqs;
    }

    @ResponseBody
    @RequestMapping(value = "getAccessRateData.ajax", params = "f=*.AR0101")
    public List<Map<String, Object>> getAccessRateData(@RequestParam("ssId") String ssId, @RequestParam("dataDate") String dataDate, @RequestParam(value = "freq", required = false) String freq, @RequestParam("type") String type, @RequestParam(value = "level", required = false) String level) {
        // freq and level may be null because their request parameters are optional. They are still
        // put into the map as keys with null values.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("dataDate", dataDate);
        param.put("freq", freq);
        param.put("level", level);
        param.put("type", type);
        // Leaving ssId out of the map is how "HGYJ" asks the service for rates across all
        // subsystems.
        if (!"HGYJ".equals(ssId)) {
            param.put("ssId", ssId);
        }
        // The raw cast only adapts the typed map to the service's parameter type; the contents are
        // unchanged.
        return accessRateService.getAccessRate((Map)param);
    }

    /**
     * On success this writes the workbook straight to the response and returns null, so no view is
     * rendered. On any exception it returns the download-result view with a localized error
     * message instead.
     */
    @RequestMapping(value = "exportAccessRate.do", params = "f=*.AR0101")
    public String exportAccessRate(ModelMap modelMap, HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam("dataDate") String dataDate, @RequestParam(value = "freq", required = false) String freq, @RequestParam("type") String type, @RequestParam(value = "pielevel", required = false) String pielevel, @RequestParam(value = "collevel", required = false) String collevel) {
        try {
            // The subsystem name is used for both the title cell and the file name. A null result
            // would throw here, and the catch below would turn that into the error view.
            SubSystem subSystem = accessRateService.getSubSystemBySsId(ssId);
            // Both queries share ssId, dataDate, freq and type and differ only in level: pielevel
            // for the summary rows, collevel for the detail rows.
            List<Map<String, Object>> pieDatas = getAccessRateData(ssId, dataDate, freq, type, pielevel);
            List<Map<String, Object>> colDatas = getAccessRateData(ssId, dataDate, freq, type, collevel);
            Workbook xlsWb = new HSSFWorkbook(); //创建excel文件
            CellStyle titleStyle = xlsWb.createCellStyle(); //表头单元格格式
            titleStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);//水平居中
            titleStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//垂直居中
            Font titleFont = xlsWb.createFont(); //字体
            titleFont.setFontName("黑体");
            titleFont.setFontHeightInPoints((short) 16);//字号
            titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);//加粗
            titleStyle.setFont(titleFont);

            CellStyle headStyle = xlsWb.createCellStyle(); //列头单元格格式
            headStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);//水平居中
            headStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);//垂直居中
            headStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);//下边框
            headStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);//左边框
            headStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);//上边框
            headStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);//右边框
            Font font2 = xlsWb.createFont(); //字体
            font2.setFontName("黑体");
            font2.setBoldweight(Font.BOLDWEIGHT_BOLD);//加粗
            headStyle.setFont(font2);

            CellStyle contentStyle = xlsWb.createCellStyle(); //内容行单元格格式
            contentStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);//下边框
            contentStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);//左边框
            contentStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);//上边框
            contentStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);//右边框

            Sheet sheet = xlsWb.createSheet();
            // POI column widths are in 1/256 of a character. So 10000 is about 39 characters for
            // the name column, and 5000 is about 19 for each number column.
            sheet.setColumnWidth((short) 0, (short) 10000);
            sheet.setColumnWidth((short) 1, (short) 5000);
            sheet.setColumnWidth((short) 2, (short) 5000);
            sheet.setColumnWidth((short) 3, (short) 5000);
            sheet.setColumnWidth((short) 4, (short) 5000);
            // i is the next free row index. Row 0 is the title, row 1 the column headers, and data
            // starts at row 2 and grows by one per record.
            int i = 0;
            Row row = sheet.createRow(i);
            Cell cell = row.createCell((short) 0);
            cell.setCellValue(subSystem.getSsName() + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.zdqsl", null, "自动取数率", null));
            cell.setCellStyle(titleStyle);
            row.setHeight((short) 500);
            // Merges columns 0 to 4 of row 0, so the title spans the same five columns as the
            // headers.
            sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, 4));
            i++;//列头行

            row = sheet.createRow(i);//创建列头行


            cell = row.createCell((short) 0);
            cell.setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.mc", null, "名称", null));
            cell.setCellStyle(headStyle);

            cell = row.createCell((short) 1);
            cell.setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.zdl", null, "自动(率)", null));
            cell.setCellStyle(headStyle);

            cell = row.createCell((short) 2);
            cell.setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.sdl", null, "手动(率)", null));
            cell.setCellStyle(headStyle);

            cell = row.createCell((short) 3);
            cell.setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.zds", null, "自动(数)", null));
            cell.setCellStyle(headStyle);

            cell = row.createCell((short) 4);
            cell.setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.sds", null, "手动(数)", null));
            cell.setCellStyle(headStyle);
            i++;//数据行

            // The manual rate is derived as 100 minus the automatic rate. For example, RATE 87.456
            // gives 12.544, which rounds half-up to 12.54.
            BigDecimal bigDecimal = new BigDecimal(100);
            // Every pie record is labelled "合计" rather than with a name from the data.
            for (Map<String, Object> object : pieDatas) {
                // The casts require the service to return BigDecimal for RATE, ZD and SD. A
                // missing value fails at doubleValue, and the catch turns that into the error
                // view.
                BigDecimal rate = (BigDecimal) object.get("RATE");//自动取数率
                BigDecimal zd = (BigDecimal) object.get("ZD");//自动取数
                BigDecimal sd = (BigDecimal) object.get("SD");//手动取数

                row = sheet.createRow(i);
                cell = row.createCell((short) 0);
                cell.setCellValue(MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.hj", null, "合计", null));
                cell.setCellStyle(contentStyle);

                cell = row.createCell((short) 1);
                cell.setCellValue(rate.doubleValue());
                cell.setCellStyle(contentStyle);

                //手动取数率
                cell = row.createCell((short) 2);
                // Only the derived manual rate is rounded to two places; the automatic rate and
                // both counts are written as returned.
                cell.setCellValue(bigDecimal.subtract(rate).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                cell.setCellStyle(contentStyle);

                cell = row.createCell((short) 3);
                cell.setCellValue(zd.doubleValue());
                cell.setCellStyle(contentStyle);

                cell = row.createCell((short) 4);
                cell.setCellValue(sd.doubleValue());
                cell.setCellStyle(contentStyle);
                i++;
            }

            for (Map<String, Object> object : colDatas) {
                BigDecimal rate = (BigDecimal) object.get("RATE");//自动取数率
                BigDecimal zd = (BigDecimal) object.get("ZD");//自动取数
                BigDecimal sd = (BigDecimal) object.get("SD");//手动取数
                row = sheet.createRow(i);
                cell = row.createCell((short) 0);
                // At the "report" level the name cell combines NAME and CNAME through
                // StringUtil.idNameText. Other levels show NAME alone.
                if ("report".equals(collevel)) {
                    cell.setCellValue(StringUtil.idNameText((String) object.get("NAME"), (String) object.get("CNAME")));
                } else {
                    cell.setCellValue((String) object.get("NAME"));
                }
                cell.setCellStyle(contentStyle);

                cell = row.createCell((short) 1);
                cell.setCellValue(rate.doubleValue());
                cell.setCellStyle(contentStyle);

                cell = row.createCell((short) 2);
                cell.setCellValue(bigDecimal.subtract(rate).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                cell.setCellStyle(contentStyle);

                cell = row.createCell((short) 3);
                cell.setCellValue(zd.doubleValue());
                cell.setCellStyle(contentStyle);

                cell = row.createCell((short) 4);
                cell.setCellValue(sd.doubleValue());
                cell.setCellStyle(contentStyle);

                i++;
            }
            //导出
            response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(subSystem.getSsName() + MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.zdqsl", null, "自动取数率", null) + ".xls", "utf-8"));
            xlsWb.write(response.getOutputStream());
        } catch (Exception e) {
            logger.error("导出报表失败!", e);
            return ServletUtil.result4Download(modelMap, MessagesSupport.getMessage("beehive.src.jes.ioc.web.c.beehive.AccessRateController.wjsb", null, "生成文件失败,请查看日志信息", null));
        }
        return null;
    }
}
