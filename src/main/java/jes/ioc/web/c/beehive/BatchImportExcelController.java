/*
 * Handles batch Excel upload for reports in three ways: it serves the upload page, compares a zip
 * of workbooks against stored report data, and imports such a zip into storage. Both zip endpoints
 * walk the entries the same way. Each entry name is split on "#" into report id, data date and
 * organisation id, the report definition and report status are checked, and the entry bytes are
 * parsed into a workbook and then into ReportData through ReportService. compareData streams back
 * a result zip holding one comparison workbook per valid entry, plus an error text file.
 * batchImportReport saves changed data, writes audit logs and reports progress as online log
 * messages under one log id.
 */
package jes.ioc.web.c.beehive;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.ioc.s.beehive.ReportService;
import jes.ioc.s.beehive.ReportStatusService;
import jes.pub.entity.AuditLog;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AuditLogService;
import jes.subsystem.s.OnlineLogService;
import jes.tools.zip.ZipEntry;
import jes.tools.zip.ZipInputStream;
import jes.tools.zip.ZipOutputStream4POI;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.InputStreamUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.ServletUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class BatchImportExcelController {
    private static final Logger logger = Logger.getLogger(BatchImportExcelController.class);
    /**
     * Spring injects these services; ReportService does the lookup, workbook conversion and saving
     * that both zip endpoints share.
     */
    @Autowired
    private ReportService reportService;
    @Autowired
    private ReportStatusService reportStatusService;
    @Autowired
    private OnlineLogService onlineLogService;
    @Autowired
    private AuditLogService auditLogService;

    /**
     * Merges the online log window template first, with ssId in the map, and puts its output into
     * the same map so the batch import template can embed it. The merged script goes to the view
     * under the model key content.
     */
    @RequestMapping(value = "batchImportExcelPage.do", params = "f=*.R0116")
    public String ReportIJUpload(ModelMap map,@RequestParam("ssId")String ssId) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("ssId", ssId);
        data.put("onlineLogWin", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/onlineLogWin.js", data));
        map.put("content", TextTemplateUtil.mergingByClassPath("jes/beehive/vm/batchImportExcel.js", data));
        return "nojspDownload";
    }

    /**
     * 比较Excel导入
     *
     * @param map
     * @param file       压缩文件
     * @param request
     * @param response
     * @param tolerance  容差值
     */
    @RequestMapping(value = "compareData.do", params = "f=*.R0116")
    public void compareData(ModelMap map, @RequestParam("file") MultipartFile file,
                            HttpServletRequest request, HttpServletResponse response,@RequestParam("ssId")String ssId,
                            @RequestParam(value = "tolerance", defaultValue = "0") Double tolerance
    ) {
        // The streams are declared outside the try so the finally block can close whichever ones
        // were opened, even when a step fails midway.
        ZipInputStream zipIn = null;
        ZipOutputStream4POI zipOut = null;
        BufferedWriter writer = null;
        // Messages are gathered in a uniquely named temp file because the response zip is written
        // entry by entry. The file is appended as the last entry only when an error was recorded,
        // and it is deleted in finally.
        File file2 = new File(FileUtil.TEMP_PATH_NAME + File.separator + UUID.randomUUID().toString() + "出错的报表.txt");
        FileInputStream fileIn = null;
        try {
            //获取zip文件的输入流
            zipIn = new ZipInputStream(file.getInputStream());
            // The download name is set before the response stream is wrapped and anything is
            // written to it.
            ServletUtil.setExportName(request, response, "compareData.zip");
            //获取压缩输出流
            zipOut = new ZipOutputStream4POI(response.getOutputStream());
            writer = new BufferedWriter(new FileWriter(file2));
            boolean hasError = false;
            Report report;
            String reportId = null, orgId = null, reportDate = null, fileName = null;
            ZipEntry zipEn = null;
            //取出压缩文件中的某一文件循环读取
            while (StringUtil.isNotEmpty(zipEn = zipIn.getNextEntry())) {
                //获取文件和文件名称
                fileName = zipEn.getName();
                // An entry name such as R01#<date>#ORG1.xlsx gives report id R01, the date part
                // and org ORG1. Parts beyond the third are ignored, and fewer than three rejects
                // the entry without stopping the loop.
                String[] sss = fileName.split("#");
                if (sss.length < 3) {
                    hasError = writeErroInfo(writer, "报表：" + fileName + "的名称不符合规范，此报表无法导入；正确格式(报表编号#日期#机构)!");
                    continue;
                }
                reportId = sss[0];
                reportDate = sss[1];
                // .xlsx is stripped before .xls; in the other order "ORG1.xlsx" would become
                // "ORG1x".
                orgId = sss[2].replace(".xlsx", "").replace(".xls", "");
                // The date must be exactly 10 characters and come back unchanged after parsing and
                // reformatting as yyyy-MM-dd, so a value that does not survive the round trip is
                // rejected.
                if (reportDate == null || reportDate.length() != 10 || !reportDate.equals(DateUtil.convertDate(reportDate, "yyyy-MM-dd", "yyyy-MM-dd"))) {
                    hasError = writeErroInfo(writer, "报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "的格式不正确，不能导入!");
                    continue;
                }
                // The report definition is looked up by id and date; entries with no definition
                // are skipped.
                report = reportService.getReport(reportId, reportDate);
                if (null == report) {
                    hasError = writeErroInfo(writer, "报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "的口径不存在，不能导入!");
                    continue;
                }
                //判断口径状态是否正确
                ReportStatus rs = new ReportStatus(ssId, reportId, orgId, reportDate);
                // An empty status, meaning none recorded, or INPUT lets the entry through; any
                // other status rejects it.
                String sd = reportStatusService.selectReportOfStatus(rs);
                if (StringUtil.isNotEmpty(sd) && !"INPUT".equals(sd)) {
                    hasError = writeErroInfo(writer, "报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "的状态不是初始化并且不是填报状态 ，不能导入!");
                    continue;
                }
                // Buffers the current entry's content so the workbook is parsed from its own byte
                // stream, while zipIn stays positioned for the next getNextEntry call.
                byte[] bs = InputStreamUtil.inputStreamTOByte(zipIn);
                Workbook excelWorkbook = Poi4ExcelUtil.getWorkbook(new ByteArrayInputStream(bs));
                //导入Excel的数据
                ReportData importReportData = reportService.excelToReportData(excelWorkbook, reportId, reportDate, orgId, true);
                // A null ReportData counts as a parse failure for this entry only; the remaining
                // entries are still processed.
                if (importReportData == null) {
                    hasError = writeErroInfo(writer, "报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "导入报表失败里面可能有不符合格式的数据!");
                    continue;
                }
                //获取系统中已有数据
                Workbook reportWorkbook1 = reportService.reportDataToExcel(ssId, reportId, reportDate, orgId);
                ReportData reportData = reportService.getReportData(reportId, reportDate, orgId);
                excelWorkbook.setSheetName(0, "EXCEL导入数据");
                reportWorkbook1.setSheetName(0, "系统中原数据");
                //将数据写到一个Sheet
                Poi4ExcelUtil.copySheet(excelWorkbook, reportWorkbook1);
                //将系统中和导入的数据进行比较,将结果写到新建的Sheet
                compare2ReportData(report, reportData, importReportData, excelWorkbook.cloneSheet(1), tolerance);
                excelWorkbook.setSheetName(2, "对比结果数据");
                // Entry names are encoded as GBK, which the Chinese error file name needs. The
                // extension comes from the workbook type, so an entry uploaded as .xls but parsed
                // as another format gets the matching suffix.
                zipOut.setEncoding("GBK");
                zipOut.putNextEntry(new org.apache.tools.zip.ZipEntry(fileName.replace(".xlsx", "").replace(".xls", "") + "." + Poi4ExcelUtil.getWorkbookFileType(excelWorkbook)));
                excelWorkbook.write(zipOut);
            }
            // hasError is only ever set to true, so one rejected entry is enough to attach the
            // error file.
            if(hasError){
                zipOut.setEncoding("GBK");
                zipOut.putNextEntry(new org.apache.tools.zip.ZipEntry("出错的报表.txt"));
                fileIn = new FileInputStream(file2);
                IOUtil.copy(fileIn, zipOut);
            }
        } catch (Exception e) {
            logger.error("对比文件数据异常!", e);
        } finally {
            //最后关闭各种流
            if (writer != null) {
                try {
                    writer.flush();
                    writer.close();
                } catch (IOException e1) {
                    logger.warn("关闭流失败!", e1);
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e1) {
                    logger.warn("关闭流失败!", e1);
                }
            }
            // The temp file is removed only after writer and fileIn are closed, so no handle is
            // still open on it.
            if(file2.isFile()&&file2.exists()){
                file2.delete();
            }
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (Exception e) {
                    logger.warn("", e);
                }
            }
            if (zipOut != null) {
                try {
                    //关闭输出流
                    zipOut.flush();
                    zipOut.close();
                    zipOut.closeStream();
                } catch (Exception e) {
                    logger.warn("", e);
                }
            }
        }
    }

    /**
     * Writes one CRLF-terminated line and flushes at once, so the temp file already holds every
     * message when it is copied into the zip. It always returns true, which lets callers record
     * the error in the same assignment.
     */
    private boolean writeErroInfo(BufferedWriter writer,String content) throws IOException {
        writer.write(content);
        writer.write("\r\n");
        writer.flush();
        return true;
    }

    /**
     * 比较两个ReportData的数据
     *
     * @param reportData2
     * @param reportData1
     * @param sheet
     * @param tolerance
     */
    private void compare2ReportData(Report report, ReportData reportData2, ReportData reportData1, Sheet sheet, Double tolerance) {
        // Visits every defined row and column of the report on the cloned sheet. Only numeric
        // in-report cells whose values differ beyond the tolerance are rewritten; all other cells
        // keep the copied content.
        ReportDefine reportDefine = report.getReportDefine();
        CellValue cellValue1, cellValue2;
        Cell cell;
        org.apache.poi.ss.usermodel.Row row2;
        org.apache.poi.ss.usermodel.Cell cell2;
        int i;
        Collection<Col> cols = reportDefine.getColValues();
        for (Row row : reportDefine.getRowValues()) {
            String rowId = row.getRowId();
            // Real row and column numbers are 1-based while POI indexes from 0, so real row 5 maps
            // to sheet row 4.
            row2 = sheet.getRow(row.getRealRowNum() - 1);
            for (Col col : cols) {
                String colId = col.getColId();
                String value2, value1;
                cellValue1 = reportData2.get(rowId, colId);
                cellValue2 = reportData1.get(rowId, colId);
                cell = reportDefine.getCell(rowId, colId);
                cell2 = row2.getCell(i = col.getRealColNum() - 1);
                // A position with no POI cell gets one created, so the style and value can always
                // be set.
                if (null == cell2) {
                    cell2 = row2.createCell(i);
                }
                // A fresh style cloned from the cell's own is used so changing the fill does not
                // recolour other cells that share the original style.
                CellStyle cellStyle2 = sheet.getWorkbook().createCellStyle();
                cellStyle2.cloneStyleFrom(cell2.getCellStyle());
                //判读是否和取系统数据中的数相同
                if (cell.isInReport() && cell.isNumeric()) {
                    // A missing value on either side counts as "0". A cell absent from stored data
                    // but 0 in the import therefore matches.
                    value1 = cellValue1 != null ? cellValue1.getExportValue() : "0";
                    value2 = cellValue2 != null ? cellValue2.getExportValue() : "0";
                    // The string check skips parsing when the texts are equal. Texts that differ
                    // are compared numerically: "100" against "100.0" gives r = 0 and stays
                    // unmarked. With tolerance 0.5, 100.5 against 100 gives r = 0.5, which is not
                    // greater, so it is unmarked. An imported 101 against a stored 100 is marked
                    // "101|100".
                    if (!value1.equals(value2)) {
                        double d2 = Double.parseDouble(value1), d1 = Double.parseDouble(value2);
                        double r = Math.abs(d2 - d1);
                        if (r > tolerance) {//判读是否在容差之外
                            // Differences beyond the tolerance are filled with colour index 52,
                            // and the cell text is replaced by both values.
                            cellStyle2.setFillForegroundColor((short) 52);
                            cell2.setCellStyle(cellStyle2);
                            cell2.setCellValue(value2 + "|" + value1);
                        }
                    }
                }
            }
        }

    }
    /**
     * Imports each workbook from the uploaded zip, using the same name, definition and status
     * checks as compareData but without the date format check. Progress and per-entry rejections
     * go to the online log, and the JSON result carries only a success flag and logId.
     */
    @ResponseBody
    @RequestMapping(value = "batchImportReportZip.do", params = "f=*.R0116")
    public Object batchImportReport(@RequestParam("file")MultipartFile file,@RequestParam("ssId") String ssId) {
        ZipInputStream stream = null;
        // A fresh id from the current login groups every message of this run under one log id.
        final String logId = LoginManager.getLogin().reInitThreadUuid();
        final String userId = LoginManager.getUserId();
        try {
            onlineLogService.insertOnlineLog(logId,"开始批量导入Excel文件",userId);
            stream = new ZipInputStream(file.getInputStream());
            ZipEntry zipEntry;
            while (StringUtil.isNotEmpty(zipEntry = stream.getNextEntry())) {
                String fileName = zipEntry.getName();
                String[] sss = fileName.split("#");
                if (sss.length < 3) {
                    onlineLogService.insertOnlineLog(logId,"报表：" + fileName + "的名称不符合规范，此报表无法导入；正确格式(报表编号#日期#机构号)!",userId);
                    continue;
                }
                String reportId = sss[0];
                String reportDate = sss[1];
                String orgId = sss[2].replace(".xlsx", "").replace(".xls", "");
                //判断口径是否存在
                Report report = reportService.getReport(reportId, reportDate);
                if (null == report) {
                    onlineLogService.insertOnlineLog(logId,"报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "的口径不存在，不能导入!",userId);
                    continue;
                }
                //判断口径状态是否正确
                ReportStatus rs = new ReportStatus(ssId, reportId, orgId, reportDate);
                String sd = reportStatusService.selectReportOfStatus(rs);
                if (StringUtil.isNotEmpty(sd) && !"INPUT".equals(sd)) {
                    onlineLogService.insertOnlineLog(logId,"报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "的状态不是初始化并且不是填报状态 ，不能导入!",userId);
                    continue;
                }
                byte[] bs = InputStreamUtil.inputStreamTOByte(stream);
                ByteArrayInputStream inputStream2 = new ByteArrayInputStream(bs);
                Workbook excelWorkbook = Poi4ExcelUtil.getWorkbook(inputStream2);
                ReportData importReportData = reportService.excelToReportData(excelWorkbook, reportId, reportDate, orgId, true);
                if (importReportData == null) {
                    onlineLogService.insertOnlineLog(logId,"报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "导入报表失败里面可能有不符合格式的数据!",userId);
                    continue;
                }
                // When isNeedSave returns false the entry is logged as unchanged and nothing is
                // saved, so the status reset and audit entry happen only for saved data.
                if (reportService.isNeedSave(ssId, importReportData, "batchImport")) {
                    reportService.saveReportData(importReportData);
                    // The report status is reset right after the new data is saved, before the
                    // audit entry is written.
                    reportService.resetReportStatus(reportId, reportDate, orgId, ssId);
                    //添加审计日志
                    AuditLog auditLog = new AuditLog();
                    auditLog.setSsId(ssId);
                    auditLog.setOperType("历史数据导入");
                    auditLog.setOperObject(report.getPhysicalTableName());
                    auditLog.setOperObjectKey("报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate);
                    auditLog.setOperUser(userId);
                    auditLog.setOperDateTime(DateUtil.getNowTime());
                    auditLogService.addAuditLog(auditLog);
                    onlineLogService.insertOnlineLog(logId,"报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "导入成功",userId);
                } else {
                    onlineLogService.insertOnlineLog(logId,"报表：" + reportId + "机构：" + orgId + "数据日期：" + reportDate + "数据无变化，无需保存!",userId);
                }
            }
            onlineLogService.insertOnlineLog(logId,"结束批量导入Excel文件",userId);
        } catch (Exception e) {
            logger.error("量导入Excel文件异常!", e);
            onlineLogService.insertOnlineLog(logId,"批量导入Excel文件异常:"+StringUtil.getErrorDetailMessage(e),userId);
            return new EasyResult4FormSubmit(false,logId).toJson();
        } finally {
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception e) {
                logger.warn(e);
            }
        }
        // Success means the loop finished. Individual entries may still have been rejected, and
        // those rejections appear only in the online log.
        return new EasyResult4FormSubmit(true,logId).toJson();
    }
}
