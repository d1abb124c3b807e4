/*
 * Recalculates report cells linked to a changed cell, and also offers paged lookups and batch
 * writes of sync cell records through DataSyncMapper. syncData drives the main path.
 * setSyncCellsGroupByReport walks the cell relations recursively and groups the linked cells by
 * report, and checkReportStatus blocks the run unless every such report is in INPUT status.
 * syncCell then writes the start cell and recomputes each grouped cell through calcCell, and
 * verify runs the verify operation on each touched report. getRelyData and getSyncCell build
 * read-only views of a cell and its related cells.
 */
package jes.ioc.s.beehive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.beehive.entity.DataSyncResult;
import jes.beehive.entity.ReportStatus;
import jes.beehive.entity.ReportStatusKey;
import jes.beehive.entity.SyncCell;
import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.model.report.cell.CellValue;
import jes.beehive.model.report.reportdata.ReportData;
import jes.beehive.mvel.context.CalcContext;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.engine.Engine;
import jes.beehive.mvel.function.ExpressEngine;
import jes.ioc.dao.beehive.DataSyncMapper;
import jes.pub.entity.Inst;
import jes.pub.model.MapNodeTreeModel;
import jes.pub.runtime.Login;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.InstMapper;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 数据同步Service
 */
@Service
public class DataSyncService {

    private static final Logger logger = Logger.getLogger(DataSyncService.class);

    @Autowired
    private DataSyncMapper dataSyncMapper;

    /**
     * Runs the batch insert and delete below; each handler supplies the list through getDatas and
     * the per-element mapper call through doIt.
     */
    @Autowired
    private MybatisBatchDAO mybatisBatchDAO;

    @Autowired
    private ReportService reportService;
    @Autowired
    private ReportStatusService reportStatusService;
    @Autowired
    private ReportOperateService reportOperateService;
    @Autowired
    private InstMapper instMapper;

    public int getDataSyncConfigCount(Map<String, String> params) {
        return dataSyncMapper.getDataSyncConfigCount(params);
    }

    /**
     * offset and limit are wrapped in a MyBatis RowBounds, which skips offset rows of the mapper's
     * query and returns at most limit rows.
     */
    public List<SyncCell> getDataSyncConfigList(int offset, int limit, Map<String, String> params) {
        return dataSyncMapper.getDataSyncConfigList(params, new RowBounds(offset, limit));
    }

    @Transactional
    public void insertCellAttentions(final List<SyncCell> datas) {
        mybatisBatchDAO.execute(DataSyncMapper.class, new BatchHandler<DataSyncMapper, SyncCell>() {
            public void doIt(DataSyncMapper dataSyncMapper, SyncCell cellAttention) {
                dataSyncMapper.insertCellAttention(cellAttention);
            }

            public List<SyncCell> getDatas() {
                return datas;
            }
        });
    }

    /**
     * Same batch and transaction handling as insertCellAttentions, with deleteCellAttention called
     * per element.
     */
    @Transactional
    public void deleteCellAttentions(final List<SyncCell> datas) {
        mybatisBatchDAO.execute(DataSyncMapper.class, new BatchHandler<DataSyncMapper, SyncCell>() {
            public void doIt(DataSyncMapper dataSyncMapper, SyncCell cellAttention) {
                dataSyncMapper.deleteCellAttention(cellAttention);
            }

            public List<SyncCell> getDatas() {
                return datas;
            }
        });
    }

    public int getDataSyncCount(Map<String, String> params) {
        return dataSyncMapper.getDataSyncCount(params);
    }

    public List<SyncCell> getDataSyncList(int offset, int limit, Map<String, String> params) {
        return dataSyncMapper.getDataSyncList(params, new RowBounds(offset, limit));
    }

    /**
     * Builds a flat tree model with one node for each cell that getCellRels relates to the given
     * cell under the calc operate type; isRecursive is passed straight to getCellRels. Each node
     * carries the related cell's view value for dataDate and bankId plus the keys needed to locate
     * it, and every node is added with a null parent.
     */
    public MapNodeTreeModel getRelyData(String ssId, String reportId, String rowId, String colId, String dataDate, String bankId, boolean isRecursive) {


        MapNodeTreeModel model = new MapNodeTreeModel("id");

        List<Map<String, Object>> relyCells = (List)reportService.getCellRels(reportId, rowId, colId, dataDate, ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC, isRecursive);
        for (Map<String, Object> relyCell : relyCells) {
            String relyReport = (String) relyCell.get("reportId");

            String relyRow = (String) relyCell.get("rowId");
            String relyCol = (String) relyCell.get("colId");

            Map<String, Object> node = new HashMap<String, Object>();

            ReportData relyReportData = reportService.getReportDataByContext(relyReport, dataDate, bankId);

            ReportDefine relyReportDefine = relyReportData.getReport().getReportDefine();

            Row row = relyReportDefine.getRow(relyRow);

            Col col = relyReportDefine.getCol(relyCol);

            // The node id joins report, row, column and ssId with '#', for example R1#r2#c3#S1,
            // and is the key the model was created to index on.
            node.put("id", relyReport + "#" + relyRow + "#" + relyCol + "#" + ssId);

            node.put("text", StringUtil.idNameText(relyReport, row.getRowName() + "." + col.getColName()));

            // A cell with no stored value shows as "0", and value and calcValue start out equal.
            String cellValue = "0";
            CellValue celValue = relyReportData.get(relyRow, relyCol);
            if (null != celValue) {
                cellValue = celValue.getViewValue();
            }

            node.put("value", cellValue);
            node.put("calcValue", cellValue);
            node.put("iconCls", "index-icon");
            node.put("bankId", bankId);
            node.put("dataDate", dataDate);
            node.put("reportId", relyReport);
            node.put("rowId", relyRow);
            node.put("colId", relyCol);

            model.addNode(node, null);
        }

        return model;

    }

    /**
     * Returns a flat description of one cell: its ids, the bank name from the cached bank map, the
     * view value ("0" when nothing is stored) and an indexName. The indexName is the row name
     * followed by the column name, combined with reportId by idNameText; for example, row Loans
     * and column Total give LoansTotal.
     */
    public Map<String, String> getSyncCell(String ssId, String reportId, String rowId, String colId, String dataDate, String bankId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ssId", ssId);
        map.put("reportId", reportId);
        map.put("rowId", rowId);
        map.put("colId", colId);
        map.put("dataDate", dataDate);
        map.put("bankId", bankId);
        Map<String, Inst> bankMap = Login.getCachedBank(instMapper);
        map.put("bankName", bankMap.get(bankId).getInstName());
        String cellValue = "0";
        ReportData reportData = reportService.getReportData(reportId, dataDate, bankId);
        CellValue celValue = reportData.get(rowId, colId);
        if (null != celValue) {
            cellValue = celValue.getViewValue();
        }
        map.put("indexValue", cellValue);
        ReportDefine relyReportDefine = reportData.getReport().getReportDefine();

        Row row = relyReportDefine.getRow(rowId);

        Col col = relyReportDefine.getCol(colId);
        // Row and column are looked up separately; a missing one only drops its part of the name,
        // so an unknown cell yields an empty name.
        String indexName = "";
        if (null != row) {
            indexName += row.getRowName();
        }
        if (null != col) {
            indexName += col.getColName();
        }
        map.put("indexName", StringUtil.idNameText(reportId, indexName));
        return map;
    }

    /**
     * Collects the related cells first so their reports can be status-checked before anything is
     * written. If any report is not in INPUT status, nothing is saved and only a message listing
     * those reports is returned. Otherwise the start cell is written (indexValue when
     * isUpdateCell, else its formula result) and the related cells are recomputed. Reports failing
     * verification are then named in a message, while the recomputed values stay in syncCellMap.
     */
    public DataSyncResult syncData(String ssId, String reportId, String rowId, String colId, String dataDate, String bankId,
                                   String indexValue, boolean isUpdateCell) {
        DataSyncResult result = new DataSyncResult();

        // LinkedHashMap keeps reports in the order they are first reached, which is also the order
        // in which syncCell recomputes them.
        Map<String, Set<String>> syncCellsGroupByReport = new LinkedHashMap<String, Set<String>>();

        setSyncCellsGroupByReport(syncCellsGroupByReport, ssId, reportId, rowId, colId, dataDate);

        // The map holds only related cells, so the start report is checked only when one of its
        // cells also appears there; an empty map gives an empty list and the sync goes ahead.
        List<String> reportIdsNotInputting = checkReportStatus(syncCellsGroupByReport, ssId, dataDate, bankId);

        if (0 == reportIdsNotInputting.size()) {


            result.setSyncCellMap(syncCell(reportId, rowId, colId, syncCellsGroupByReport, dataDate, bankId, indexValue, isUpdateCell));

            List<String> verifyFailedReports = verify(syncCellsGroupByReport.keySet(), dataDate, bankId);

            if (0 < verifyFailedReports.size()) {
                result.addMsg("以下报表校验不通过：</BR>" + StringUtils.join(verifyFailedReports, ","));
            }
        } else {
            result.addMsg("无法进行同步，以下报表不在填报状态：</BR>" + StringUtils.join(reportIdsNotInputting, ","));
        }

        return result;

    }

    /**
     * Depth-first collection of related cells, limited to reports that exist for dataDate and
     * share ssId. All direct relations are added before any of them is expanded, so nearer cells
     * come first in each report's set. Repeated cells are merged by the set in addSyncCell.
     */
    private void setSyncCellsGroupByReport(Map<String, Set<String>> syncCellsGroupByReport, String ssId, String reportId, String rowId, String colId, String dataDate) {
        Report report = reportService.getReport(reportId, dataDate);
        if (null != report && report.getSsId().equals(ssId)) {
            // isRecursive is false because this method recurses itself, applying the ssId filter
            // at each level.
            List<Map<String, Object>> relyCells = (List)reportService.getCellRels(reportId, rowId, colId, dataDate, ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC, false);

            for (Map<String, Object> relyCell : relyCells) {
                String relyReport = (String) relyCell.get("reportId");
                Report relyReportObj = reportService.getReport(relyReport, dataDate);

                if (null != relyReportObj && relyReportObj.getSsId().equals(ssId)) {
                    addSyncCell(syncCellsGroupByReport, relyReport, (String) relyCell.get("rowId"), (String) relyCell.get("colId"));
                }
            }

            // Every related cell is expanded, including ones outside ssId; those return at once
            // from the report check on entry.
            for (Map<String, Object> relyCell : relyCells) {
                setSyncCellsGroupByReport(syncCellsGroupByReport, ssId, (String) relyCell.get("reportId"), (String) relyCell.get("rowId"),
                        (String) relyCell.get("colId"), dataDate);
            }
        }
    }

    /**
     * Returns the ids of reports whose status row for ssId, bankId and dataDate is missing or
     * whose input status is not INPUT.
     */
    private List<String> checkReportStatus(Map<String, Set<String>> syncCellsGroupByReport, String ssId, String dataDate, String bankId) {
        List<String> reportIds = new ArrayList<String>();
        for (String reportId : syncCellsGroupByReport.keySet()) {
            ReportStatusKey key = new ReportStatusKey(ssId, reportId, bankId, dataDate);
            ReportStatus status = reportStatusService.selectByPrimaryKey(key);
            if (null == status || !"INPUT".equals(status.getInputStatus())) {//不在填报状态
                reportIds.add(reportId);
            }
        }
        return reportIds;
    }

    private void addSyncCell(Map<String, Set<String>> syncCellsGroupByReport, String reportId, String rowId, String colId) {
        Set<String> set = null;
        if (syncCellsGroupByReport.containsKey(reportId)) {
            set = syncCellsGroupByReport.get(reportId);
        } else {
            set = new LinkedHashSet<String>();
            syncCellsGroupByReport.put(reportId, set);
        }
        // Row and column are stored as one string via safeJoin and split back with safeSplit in
        // syncCell, where only a split into exactly two parts is processed.
        set.add(StringUtil.safeJoin(rowId, colId));
    }

    /**
     * Writes the start cell, then recomputes every grouped cell and returns their view values
     * keyed report#row#col. A grouped cell for which calcCell gives null is neither saved nor
     * listed. All contexts built here share one TaskContext, and the start report's context is
     * reused when that report also appears in the group.
     */
    private Map<String, String> syncCell(String reportId, String rowId, String colId, Map<String, Set<String>> syncCellsGroupByReport, String dataDate, String bankId,
                                         String indexValue, boolean isUpdateCell) {
        TaskContext taskContext = new TaskContext();

        CalcContext context = Engine.getContextInstance(taskContext, reportId, dataDate, bankId);

        ReportData reportData = context.getReportData();

        String calcValue = null;
        // With isUpdateCell, the web input goes through CellValue's parsing and its raw form is
        // saved rather than the typed text; otherwise the cell's formula supplies the value.
        if (isUpdateCell) {
            CellValue cellValue = new CellValue(reportData.getReport().getReportDefine().getCell(rowId, colId));
            cellValue.setValueFromWeb(indexValue);

            calcValue = cellValue.getRawValue();
        } else {
            calcValue = calcCell(context, rowId, colId);
        }

        // A null value leaves the stored cell untouched; calcCell returns null when the cell has
        // no usable formula.
        if (null != calcValue) {
            reportService.saveCellData(reportData, rowId, colId, calcValue);
        }

        Map<String, String> resultMap = new HashMap<String, String>();

        CellValue cellValue = reportData.get(rowId, colId);

        String cellViewValue = "0";
        if (null != cellValue) {
            cellViewValue = cellValue.getViewValue();
        }

        // The start cell is always in the result, with "0" when no value is stored.
        resultMap.put(reportId + "#" + rowId + "#" + colId, cellViewValue);

        for (Map.Entry<String, Set<String>> entry : syncCellsGroupByReport.entrySet()) {
            String relyReportId = entry.getKey();

            // Reports missing for dataDate are skipped, matching the existence check used while
            // collecting.
            if (null == reportService.getReport(relyReportId, dataDate)) {
                continue;
            }

            CalcContext relyContext = null;
            if (relyReportId.equals(reportId)) {
                relyContext = context;
            } else {
                relyContext = Engine.getContextInstance(taskContext, relyReportId, dataDate, bankId);
            }

            ReportData relyReportData = relyContext.getReportData();

            Set<String> define = entry.getValue();
            for (String cellDefine : define) {

                String[] cd = StringUtil.safeSplit(cellDefine);
                // Entries that do not split into exactly a row and a column are ignored.
                if (2 == cd.length) {
                    String relyRowId = cd[0];
                    String relyColId = cd[1];

                    String value = calcCell(relyContext, relyRowId, relyColId);

                    if (null != value) {
                        // Saved by ids here, whereas the start cell is saved through its
                        // ReportData.
                        reportService.saveCellData(relyReportId, relyRowId, relyColId, dataDate, bankId, value);
                        CellValue celValue = relyReportData.get(relyRowId, relyColId);
                        if (null == celValue) {
                            resultMap.put(relyReportId + "#" + relyRowId + "#" + relyColId, "0");
                        } else {
                            resultMap.put(relyReportId + "#" + relyRowId + "#" + relyColId, celValue.getViewValue());
                        }
                    }
                }
            }
        }

        return resultMap;
    }

    /**
     * Evaluates the first formula of the calc operate type, falling back to the calc-reports
     * formula type when that list is empty. It returns null if the cell is not in the definition
     * or has neither kind of formula. For example, a cell with two calc formulas uses only the
     * first one returned.
     */
    private String calcCell(CalcContext context, String rowId, String colId) {
        Cell cell = context.getReport().getReportDefine().getCell(rowId, colId);
        if (null != cell) {
            List<Formula> formulas = cell.getFormulaByType(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_CALC);
            if (CollectionUtils.isEmpty(formulas)) {
                formulas = cell.getFormulaByType(ReportGlobalConfig.REPORT_FORMULA_TYPE_CALC_REPORTS);
            }

            if (!CollectionUtils.isEmpty(formulas)) {

                Formula formula = formulas.iterator().next();

                // ExpressEngine.calc receives only the formula text, so the formula, row number
                // and cell are placed on the context just before the call.
                context.setFormula(formula);
                context.setRowNum(cell.getRowNum());
                context.setCell(cell);

                return StringUtil.convertToStr(ExpressEngine.calc(formula.getContent()));
            }
        }

        return null;
    }

    /**
     * Returns, in the iteration order of reportIds, the ids whose verify call reports at least one
     * item.
     */
    public List<String> verify(Set<String> reportIds, String dataDate, String bankId) {
        List<String> reportIdsFailed = new ArrayList<String>();
        for (String reportId : reportIds) {
            // A new context with its own TaskContext is created for each report right before its
            // verify call.
            Engine.getContextInstance(new TaskContext(), reportId, dataDate, bankId);
            if (0 < reportOperateService.verify(ReportGlobalConfig.REPORT_BATCH_OPERATE_TYPE_VERIFY, reportId, dataDate, bankId).size()) {
                reportIdsFailed.add(reportId);
            }
        }
        return reportIdsFailed;
    }
}
