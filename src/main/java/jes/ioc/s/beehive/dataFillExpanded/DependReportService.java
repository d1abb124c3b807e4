/*
 * Provides the "dependent reports" panel, which lists the reports the current report depends on
 * with their input and verification status as display text. It registers itself under
 * "dependReport" at startup and builds a template model of fields and grid columns.
 * getExpandedDatas fetches the dependent report statuses and translates their status codes through
 * the status lookup maps.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.entity.ReportStatus;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.ioc.s.beehive.BeforeSubmitCheckImpService;
import jes.ioc.s.beehive.ReportStatusService;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DependReportService extends DataFillExpandedFactory {

	@Autowired
	private BeforeSubmitCheckImpService beforeSubmitCheckImp;

	private Map<String, Object> map = new HashMap<String, Object>();

	@PostConstruct
	private void initModel() {
		// The factory looks up this service by the key "dependReport".
		DataFillExpandedFactory.register("dependReport", this);

		this.setText("依赖报表");
		this.setIconCls("sitemap-color-icon");
		List<String> fields = new ArrayList<String>();
		this.setRegion(REGION.south.name());
		// expButton ties this expansion to a button instead of to cell clicks.
		this.setEventType(EVENT_TYPE.expButton.name());
		fields.add("reportId");
		fields.add("reportName");
		fields.add("dataDate");
		fields.add("status1");
		fields.add("inputStatus");
		fields.add("verifyStatus");

		map.put("fields", fields);
		map.put("text", getText());
		map.put("name", getType());

		// inputStatus is sent as a field but not shown as a column; its translated text appears in
		// status1.
		List<EasyMap<String, Object>> columns = new ArrayList<EasyMap<String, Object>>();
		columns.add(new EasyMap<String, Object>().putValue("text", "报表编号").putValue("flex", 1).putValue("dataIndex", "reportId"));
		columns.add(new EasyMap<String, Object>().putValue("text", "报表名称").putValue("flex", 1).putValue("dataIndex", "reportName"));
		columns.add(new EasyMap<String, Object>().putValue("text", "报表状态").putValue("flex", 1).putValue("dataIndex", "status1"));
		columns.add(new EasyMap<String, Object>().putValue("text", "校验状态").putValue("flex", 1).putValue("dataIndex", "verifyStatus"));
		map.put("columns", columns);

	}

	@Override
	public String getExpandedPage() {
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/" + getDefPage(), map);
	}

	@Override
	public Object getExpandedDatas(Map<String, String> params) {
		Map<String, Object> datas = new HashMap<String, Object>();
		String reportId = params.get("reportId");
		String dataDate = params.get("dataDate");
		List<ReportStatus> status = beforeSubmitCheckImp.getDependReportStatus(reportId, dataDate);
		for (ReportStatus report : status) {
			// The raw input status code becomes the label in status1, while verifyStatus is
			// overwritten in place with its own label, so the code is gone after this loop.
			report.setStatus1(ReportStatusService.statusContext.get(report.getInputStatus()));
			report.setVerifyStatus(ReportStatusService.verifyStatusContext.get(report.getVerifyStatus()));
		}
		// The list is wrapped under "datas" for the page script.
		datas.put("datas", status);
		return datas;
	}

	@Override
	public Map<String, Object> getExpandedClickCells(Map<String, Object> param) {
		return null;
	}

}
