/*
 * Serves the change-history panel for one report cell. initModel prepares the paged list layout;
 * getExpandedDatas returns one page of history records followed by the cell's initial value;
 * getExpandedClickCells collects the cells that have history or initial data and gives them an
 * orange style. Both data methods put the report's initial-value table name into the incoming map
 * under tabname before passing that map to the mapper queries that follow. Modification type codes
 * are replaced by operation names from ReportOperateService.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.entity.Operate;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Row;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.mvel.context.CalcResult;
import jes.ioc.dao.beehive.DataHistoryMapper;
import jes.ioc.s.beehive.ReportOperateService;
import jes.ioc.s.beehive.ReportService;
import jes.pub.entity.Inst;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.tools.EasyMap;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataHistoryService extends DataFillExpandedFactory {

    @Autowired
    public DataHistoryMapper dataHistoryMapper;
    @Autowired
    private ReportService reportService;
    @Autowired
    private ReportOperateService reportOperateService;
    @Autowired
    private InstMapper instMapper;
    /**
     * Layout model built once at startup and rendered by getExpandedPage; getExpandedDatas has a
     * parameter with the same name that hides it.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    @PostConstruct
    private void initModel() {
        register("dataHistory", this);
        this.setText("数据修改历史");
        this.setIconCls("calenda-icon");
        // 列表项
        List<Object> fields = new ArrayList<Object>();
        fields.add("REPORT_ID");
        fields.add("BANK_ID");
        fields.add("DATA_DATE");
        fields.add("COL_ID");
        fields.add("ROW_ID");
        fields.add("USER_ID");
        fields.add("MODIFY_TIME");
        fields.add("COL_VALUE");
        fields.add("REPORT_NAME");
        fields.add("BANK_NAME");
        fields.add("USER_CNAME");
        fields.add("ROW_NAME");
        fields.add("COL_NAME");
        fields.add("MODIFY_TYPE");
        map.put("fields", fields);
        // The paging flag pairs with the start and limit values that getExpandedDatas reads from
        // the request.
        map.put("paging", "Y");// 分页
        map.put("text", this.getText());
        map.put("name", this.getType());

        // 列表项
        List<Object> columns = new ArrayList<Object>();
        columns.add(new EasyMap().putValue("text", "值").putValue("flex", 1).putValue("dataIndex", "COL_VALUE"));
        columns.add(new EasyMap().putValue("text", "修改用户").putValue("flex", 1).putValue("dataIndex", "USER_CNAME"));
        columns.add(new EasyMap().putValue("text", "修改时间").putValue("flex", 1).putValue("dataIndex", "MODIFY_TIME"));
        columns.add(new EasyMap().putValue("text", "修改类型").putValue("flex", 1).putValue("dataIndex", "MODIFY_TYPE"));
        map.put("columns", columns);
    }

    @Override
    public String getExpandedPage() {
        String viewDatas = TextTemplateUtil.mergingByClassPath("jes/beehive/vm/" + this.getDefPage(),
                map);
        return viewDatas;
    }

    @Override
    public Map<String, Object> getExpandedDatas(Map<String, String> map) {

        Map<String, Object> results = new HashMap<String, Object>();

        // 分页获得数据修改历史.
        int count = dataHistoryMapper.selectDataHistoryCount(map);
        // count covers history rows only; the initial row is added to the total further down.
        List records;
        Report report = reportService.getReport(map.get("reportId"), map.get("dataDate"));
        // 获得原始数据
        CellValue cellValue = null;
        String revalue = null;
        String reportId = map.get("reportId");
        // tabname goes into the same request map that is then passed to selectDataInit and
        // selectDataHistory, naming the report's initial-value table.
        map.put("tabname", report.getPhysicalInitTableName());
        List<Map<String, Object>> originDatas = dataHistoryMapper.selectDataInit(map);
        // Only the first initial row is reformatted, and only for numeric cells, where the stored
        // string is turned into the cell's display form through CellValue.
        if (originDatas != null && originDatas.size() != 0) {
            revalue = (String) originDatas.get(0).get("COL_VALUE");
            ReportDefine reportDefine = report.getReportDefine();
            Cell cell = reportDefine.getCell(map.get("rowId"), map.get("colId"));
            if (cell.isNumeric()) {
                cellValue = new CellValue(cell);
                cellValue.setValueFromDb(revalue);
                originDatas.get(0).remove("COL_VALUE");
                originDatas.get(0).put("COL_VALUE", cellValue.getViewValue());
            }
        } else {
            // With no initial row, one is built from the request keys with value 0, user 系统 and
            // type init, so the list still ends with an initial entry.
            originDatas = new ArrayList<Map<String, Object>>();
            Map<String, Object> na = new HashMap<String, Object>();
            na.put("REPORT_ID", reportId);
            na.put("BANK_ID", map.get("bankId"));
            na.put("DATA_DATE", map.get("dataDate"));
            na.put("COL_ID", map.get("colId"));
            na.put("ROW_ID", map.get("rowId"));
            na.put("USER_ID", "admin");
            na.put("MODIFY_TIME", "");
            na.put("COL_VALUE", "0");
            na.put("USER_CNAME", "系统");
            na.put("MODIFY_TYPE", "init");
            originDatas.add(na);
        }

        Map<String, Inst> cachedBank = Login.getCachedBank(instMapper);
        Map<String, Operate> dataHistoryModifyTypeMap = reportOperateService.getDataHistoryModifyTypeMap();
        if (0 < count) {

            // start and limit are turned into strings and parsed, so a missing or non-numeric
            // value throws NumberFormatException; the initial row is appended after every page.
            records = dataHistoryMapper

                    .selectDataHistory(new RowBounds(Integer.valueOf(String.valueOf(map.get("start"))), Integer
                                    .valueOf(String.valueOf(map.get("limit")))),
                            map);
            // 将原始数据添加到集合的最后。
            records.addAll(originDatas);
            // 转换值类型对应
            supplementDatas(cachedBank, map.get("rowId"), map.get("colId"), report, records, false);
        } else {
            records = originDatas;
            // 补全信息
            supplementDatas(cachedBank, map.get("rowId"), map.get("colId"), report, records, false);
        }
        // Codes known to the modify-type map are replaced by their operation names; unknown codes
        // are left as stored.
        for (Map<String, Object> record : (List<Map<String, Object>>) records) {
            if (dataHistoryModifyTypeMap.containsKey(record.get("MODIFY_TYPE"))) {
                record.put("MODIFY_TYPE", dataHistoryModifyTypeMap.get(record.get("MODIFY_TYPE")).getOperName());
            }
        }
        // The total includes the appended initial row, so 25 history rows plus one initial row
        // give the pager 26.
        int totalCount = count + originDatas.size();
        results.put("datas", records);
        results.put("total", totalCount);
        return results;
    }

    /**
     * Collects the cells to highlight, each keyed by row id, separator and column id, with the
     * b_orange class.
     */
    @Override
    public Map<String, Object> getExpandedClickCells(Map<String, Object> map) {
        Map<String, Object> results = new HashMap<String, Object>();
        String reportId = (String) map.get("reportId");
        String dataDate = (String) map.get("dataDate");
        String bankId = (String) map.get("bankId");
        List<Map<String, Object>> _datas = (List)dataHistoryMapper.selectGroupBy(map);
        Report report = reportService.getReport(reportId, dataDate);
        ReportDefine reportDefine = report.getReportDefine();

        // Each grouped history row marks its single cell, and is skipped when its row or column is
        // missing from the report definition.
        for (Map<String, Object> data : _datas) {
            String RID = (String) data.get("ROW_ID");
            String CID = (String) data.get("COL_ID");

            Row row = reportDefine.getRows().get(RID);
            Col col = reportDefine.getCol(CID);
            if (null != row && null != col) {
                CalcResult calcResult = new CalcResult(reportId, bankId, dataDate, row, col, row.getRealRowNum());
                calcResult.setCls(CalcResult.CLS.b_orange.toString());
                results.put(RID + ReportGlobalConfig.CELLID_SEPARATION + CID, calcResult);
            }
        }

        // Rows with initial data mark every column returned by getColValues; a cell already marked
        // from history is replaced under the same key by a result built the same way.
        map.put("tabname", report.getPhysicalInitTableName());
        List<Map<String, Object>> initGroupByDatas = (List)dataHistoryMapper.selectDataInitGroupBy(map);
        for (Map<String, Object> data : initGroupByDatas) {
            String RID = (String) data.get("RID");
            Row row = reportDefine.getRows().get(RID);
            if (null == row) {
                continue;
            }
            for (Col col : reportDefine.getColValues()) {
                CalcResult calcResult = new CalcResult(reportId, bankId, dataDate, row, col, row.getRealRowNum());
                calcResult.setCls(CalcResult.CLS.b_orange.toString());
                results.put(RID + ReportGlobalConfig.CELLID_SEPARATION + col.getColId(), calcResult);
            }

        }
        return results;
    }

}
