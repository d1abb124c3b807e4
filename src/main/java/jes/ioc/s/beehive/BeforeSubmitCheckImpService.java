/*
 * Checks, before a report is submitted, whether the reports it relies on through calc-stage
 * formulas have been filled for the same data date. getCellRels reads the relations of the base
 * report, or of the report itself, from beehive_cell_rel. beforeSubmit and getDependReportStatus
 * both reduce those relations to a set of distinct other report ids. Each id's status is then
 * looked up through ReportStatusMapper. beforeSubmit joins the problems into one message, where
 * empty means none; getDependReportStatus returns one status per dependency instead.
 */
package jes.ioc.s.beehive;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.beehive.entity.BeforeSubmitCheck;
import jes.beehive.entity.ReportStatus;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.ioc.dao.beehive.ReportStatusMapper;
import jes.subsystem.s.JdbcSupportDAO;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

/**
 * 提交检查
 * */
@Service
public class BeforeSubmitCheckImpService implements BeforeSubmitCheck {
	private static final Logger logger = Logger.getLogger(BeforeSubmitCheckImpService.class);
	@Autowired
	private ReportService reportService;
	@Autowired
	private ReportStatusMapper reportStatusMapper;

	@Override
	public String beforeSubmit(String reportId, String dataDate) {
		String errorMsg = "";
		List<Map<String, String>> depRel = new ArrayList<Map<String,String>>();
		Set<String> depReportId = new HashSet<String>();
		// 获得所有关联公式的报表编号和单元格id
		depRel.addAll(getCellRels(reportId, dataDate));
		// 去除重复的依赖报表编号
		for (Map<String, String> map : depRel) {
			// 跳过当前报表自身
			String dId = map.get("reportId");
			// The query filters on the base report id, so a relation pointing back at reportId
			// itself can still appear; it is dropped here. The set removes duplicates.
			if (!dId.equals(reportId)) depReportId.add(map.get("reportId"));
		}
		// 检测依赖的报表状态
		for (String depId : depReportId) {
			// 获得依赖的报表
			Report depReport = reportService.getReport(depId, dataDate);
			// 先判断数据日有无该数据
			List<ReportStatus> statusList = reportStatusMapper.selectReportAndDate(depReport.getSsId(), depId, dataDate);
			// When several status rows exist, only the first is used.
			if (statusList.size()>0) {
				ReportStatus rs = statusList.get(0);
				// 如果未填报完成则给出提示
				if ("INPUT".equals(rs.getInputStatus())) {
					errorMsg = errorMsg + "报表:"+rs.getReportId() + "[" + depReport.getReportName() + "],没有填报完成";
				}
			} else {
				// No status row for the date means filling has not started.
				errorMsg = errorMsg + "报表:"+depId + "[" + depReport.getReportName() + "],还没开始填报";
			}
		}
		return errorMsg;
	}
	public List<ReportStatus> getDependReportStatus(String reportId, String dataDate) {
		List<ReportStatus> statuses = new ArrayList<ReportStatus>();
		List<Map<String, String>> depRel = new ArrayList<Map<String,String>>();
		Set<String> depReportId = new HashSet<String>();
		// 获得所有关联公式的报表编号和单元格id
		depRel.addAll(getCellRels(reportId, dataDate));
		// 去除重复的依赖报表编号
		for (Map<String, String> map : depRel) {
			// 跳过当前报表自身
			String dId = map.get("reportId");
			if (!dId.equals(reportId)) depReportId.add(map.get("reportId"));
		}
		// 检测依赖的报表状态
		for (String depId : depReportId) {
			// 获得依赖的报表
			Report depReport = reportService.getReport(depId, dataDate);
			// 先判断数据日有无该数据
			List<ReportStatus> statusList = reportStatusMapper.selectReportAndDate(depReport.getSsId(), depId, dataDate);
			if (statusList.size()>0) {
				ReportStatus rs = statusList.get(0);
				rs.setReportName(depReport.getReportName());
				statuses.add(rs);
			} else {
				// A placeholder carrying only the id and name stands for a report with no status
				// row on that date.
				ReportStatus rs = new ReportStatus();
				rs.setReportId(depId);
				rs.setReportName(depReport.getReportName());
				statuses.add(rs);
			}
		}
		return statuses;		
	}
	private List<Map<String, String>> getCellRels(String reportId,String dataDate) {
		Report report = reportService.getReport(reportId, dataDate);

		// Only calc-type relations valid on dataDate (START_DATE to END_DATE inclusive) are
		// returned.
		String sql = "SELECT distinct REPORT_REL, CELL_REL FROM beehive_cell_rel WHERE REPORT_ID=? "
				// 计算阶段的关联关系才应该被考虑
				+ " AND CALC_TYPE ='calc' and REPORT_ID <> REPORT_REL AND ? BETWEEN START_DATE AND END_DATE";

		return JdbcSupportDAO.getJdbcTemplate().query(sql,
				new RowMapper<Map<String, String>>() {

					@Override
					public Map<String, String> mapRow(ResultSet rs, int rowNum) throws SQLException {
						Map<String, String> mmap = new HashMap<String, String>();
						// 被依赖的报表 编号
						mmap.put("reportId", rs.getString(1));
						// 公式 逻辑ID
						String[] cellRel = rs.getString(2).split(
								ReportGlobalConfig.CELLID_SEPARATION);
						mmap.put("rowId", cellRel[0]);
						mmap.put("colId", cellRel[1]);
						return mmap;
					}
				}, new Object[] { report.getBaseReportOrReportId(), dataDate });
	}
}
