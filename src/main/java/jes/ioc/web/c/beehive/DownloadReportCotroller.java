/*
 * Streams report workbooks to the browser. A single report, bank and date is written straight to
 * the response as a spreadsheet. Any other mix of reports, banks and dates is rendered in parallel
 * on the background runner and packed into a zip. Each task converts the requested date to the
 * report's frequency date, builds the workbook, and adds it as a zip entry while holding a lock on
 * the shared zip stream. The request thread waits until as many tasks have finished as were
 * submitted, then rethrows the first zip write error so the user gets the failure page.
 */
package jes.ioc.web.c.beehive;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.beehive.ReportService;
import jes.pub.entity.Inst;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.s.AsynRunner;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.tools.zip.ZipOutputStream4POI;
import jes.utils.DateUtil;
import jes.utils.Poi4ExcelUtil;
import jes.utils.ServletUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.tools.zip.ZipEntry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class DownloadReportCotroller {
	
	private static final Logger logger=Logger.getLogger(DownloadReportCotroller.class);

	@Autowired
	private ReportService reportService;

	@Autowired
	private InstMapper instMapper;
	
	@Autowired
	private AsynRunner asynRunner;
	
	@RequestMapping(value="batchExportReport.do",params={"f=*.R0103"})
	public String export3Report(ModelMap map,HttpServletRequest request,
			HttpServletResponse response,@RequestParam("ssId") String ssId,
			@RequestParam("reportIds") List<String> reportIds,
			@RequestParam("dataDates") List<String> dataDates ,
			@RequestParam("bankIds") List<String> bankIds,
			@RequestParam(value="type",required=false,defaultValue="") String type
			){
		// Stays null on the single-workbook path, so the finally block only flushes and closes a
		// zip when one was opened.
		ZipOutputStream4POI poi=null;
		try{
			//只有一张报表时直接导出xls，否则打包为zip
			if(reportIds.size()==1&&bankIds.size()==1&&dataDates.size()==1){
				FrequenceType typeByString = FrequenceType.getTypeByString(reportService.getReportById(reportIds.get(0)).getReportFreqence());
				// The request date is converted by the report's frequency before the query, but
				// the file name below still uses the raw request date.
				String dataDate=Frequence.getInstance(dataDates.get(0), typeByString).getDataDate();
				Workbook workbook=reportService.reportDataToExcel(ssId, reportIds.get(0),dataDate,bankIds.get(0));
				ServletUtil.setExportName(request, response,reportIds.get(0)+"#"+dataDates.get(0)+"#"+bankIds.get(0)+"."+Poi4ExcelUtil.getWorkbookFileType(workbook));
				workbook.write(response.getOutputStream());
			}else{
				ServletUtil.setExportName(request, response, DateUtil.getTodayYYYYMMDD()+"报表.zip");
				poi=new ZipOutputStream4POI(response.getOutputStream());
				// Entry names are encoded as GBK; they include institution names taken from the
				// bank cache.
				poi.setEncoding("GBK");
				final ZipOutputStream4POI temp=poi;
				// integer counts submitted tasks and finishCount counts tasks that ended; the wait
				// loop below compares the two.
				final AtomicInteger integer=new AtomicInteger();
				final AtomicInteger finishCount=new AtomicInteger();
				// Keeps only the first zip IOException, because compareAndSet ignores later ones.
				final AtomicReference<IOException> zipError=new AtomicReference<IOException>();
				for(final String dataDate:dataDates){
					for(final String reportId:reportIds){
						for(final String bankId:bankIds){
							asynRunner.run(new Runnable() {
								@Override
								public void run() {
									try {
									FrequenceType typeByString = FrequenceType.getTypeByString(reportService.getReportById(reportId).getReportFreqence());
									String exportDate = Frequence.getInstance(dataDate, typeByString).getDataDate();
									Workbook workbook = null;
									try {
										workbook=reportService.reportDataToExcel(ssId, reportId,exportDate,bankId);
									} catch (Exception e) {
										logger.info(String.format("--------数据日期:%s,机构号：%s,报表：%s下载异常-------------", exportDate,bankId,reportId),e);
									}
									// Entry header and workbook body must be written together
									// under the lock, or data from concurrent tasks would
									// interleave inside one entry.
									synchronized (temp) {
										try{
											if(workbook!=null){
												temp.putNextEntry(new ZipEntry(getPrexInfo(type,reportId, exportDate, bankId)+"."+Poi4ExcelUtil.getWorkbookFileType(workbook)));
												workbook.write(temp);
											}
										}catch (IOException e) {
											logger.warn("zip写错误",e);
											zipError.compareAndSet(null, e);
										}
									}
									} finally {
										// Counted in finally so that a task that throws still ends
										// the wait loop.
										finishCount.addAndGet(1);
									}
								}
							});
							// Example: 2 dates × 3 reports × 2 banks submit 12 tasks, and the loop
							// below waits for 12 completions.
							integer.addAndGet(1);
						}
					}
				}
				// Polls every 100 ms instead of joining the tasks, because AsynRunner is only
				// given Runnables.
				while (!(integer.intValue()==finishCount.intValue())) {
					Thread.sleep(100);
				}
				if(zipError.get()!=null){
					throw zipError.get();
				}
			}
			// Null tells Spring to render no view, since the file has already been written to the
			// response.
			return null;
		}catch (Exception e) {
			logger.error("导出报表失败!",e);
			return ServletUtil.result4Download(map, "生成文件失败,请查看日志信息");
		}finally{
			try {
				if(poi!=null){
					try {
						poi.flush();
						poi.close();
					} catch (Exception e) {
						logger.error("zip写错误",e);
					}
					// Runs even when flush or close failed, because their exceptions are caught
					// just above.
					poi.closeStream();
				}
				response.flushBuffer();
			} catch (Exception e) {
				logger.warn(e);
			}
		}
	}
	
	/**
	 * Entry path is "prefix/reportId#date#bankId#instName", where type chooses the prefix: date,
	 * bank id, report id or bank name. An empty type drops the prefix and the slash; for example,
	 * type "bank" with report R1, date D and bank 001 gives "001/R1#D#001#<name>".
	 */
	private String getPrexInfo(String type,String reportId,String dataDate,String bankId){
		Map<String, Inst> cachedBank = Login.getCachedBank(instMapper);
		String result="";
		if(type.equals("date")){
			result=dataDate;
		}else if (type.equals("bank")) {
			result=bankId;
		}else if (type.equals("report")) {
			result=reportId;
		}else if (type.equals("bankCN")) {
			result=cachedBank.get(bankId).getInstName();
		}
		return result+(StringUtil.isEmpty(type)?"":"/")+reportId+"#"+dataDate+"#"+bankId+"#"+cachedBank.get(bankId).getInstName();
	}
}
