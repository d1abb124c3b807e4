/*
 * Provides the fill-instructions side panel of the data fill page, registered under cellFillInfo
 * with its base DataFillExpandedFactory. initModel sets the panel's text, icon, east region and
 * page after injection and fills the map that getExpandedPage merges into that page.
 * getExpandedDatas returns the instructions for one clicked cell, and getExpandedClickCells marks
 * every cell that has instructions.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.FormulaKey;
import jes.beehive.entity.design.Row;
import jes.beehive.factory.DataFillExpandedFactory;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.model.report.ReportGlobalConfig;
import jes.beehive.model.report.cell.Cell;
import jes.beehive.mvel.context.CalcResult;
import jes.ioc.s.beehive.ReportService;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CellFillInfoService extends DataFillExpandedFactory {

    /**
     * Template values for getExpandedPage. They are filled by initModel after injection and read
     * on each getExpandedPage call.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    @Autowired
    private ReportService reportService;

    @PostConstruct
    private void initModel() {
        register("cellFillInfo", this);
        setText("填报说明");
        setIconCls("male-user-edit-icon");
        setRegion(REGION.east.name());
        setDefPage("accordionPanelExpanded.js");

        map.put("expanded", false);
        map.put("text", getText());
        map.put("name", getType());
    }

    @Override
    public String getExpandedPage() {
        return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/" + getDefPage(), map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getExpandedDatas(Map<String, String> params) {
        // This local map shadows the field. It is returned empty when the cell is not in the
        // definition.
        Map<String, String> map = new HashMap<String, String>();

        String dataDate = params.get("dataDate");
        String rowId = params.get("rowId");
        String colId = params.get("colId");

        Report report = reportService.getReport(params.get("reportId"), dataDate);

        Cell cell = report.getReportDefine().getCell(rowId, colId);
        if (null != cell) {
            // Each instruction type wraps every formula's content in 【】 and joins them, e.g.
            // contents x and y give 【x】【y】. A type with no formulas adds no key.
            List<Formula> formulas = cell.getFormulaByType("jgtbsm");
            if ((null != formulas) && (0 < formulas.size())) {
                String jgtbsm = "";
                for (Formula formula : formulas) {
                    jgtbsm += "【" + formula.getContent() + "】";
                }
                map.put("jgtbsm", jgtbsm);
            }

            formulas = cell.getFormulaByType("hntbsm");
            if ((null != formulas) && (0 < formulas.size())) {
                String hntbsm = "";
                for (Formula formula : formulas) {
                    hntbsm += "【" + formula.getContent() + "】";
                }
                map.put("hntbsm", hntbsm);
            }

            // indexName joins the row name and the column name with a dot, e.g. Loans.Balance.
            map.put("indexName", report.getReportDefine().getRow(rowId).getRowName() + "." + report.getReportDefine().getCol(colId).getColName());
        }

        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> getExpandedClickCells(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<String, Object>();

        String reportId = (String) params.get("reportId");
        String dataDate = (String) params.get("dataDate");
        String bankId = (String) params.get("bankId");

        Report report = reportService.getReport(reportId, dataDate);
        ReportDefine reportDefine = report.getReportDefine();
        // Both instruction types are merged into one map. A key present in both keeps the hntbsm
        // formula because it is added last. Only the key's row and column are used below.
        Map<FormulaKey, Formula> jgtbsmFormulas = report.getReportDefine().getFormulasByType("jgtbsm");
        Map<FormulaKey, Formula> hntbsmFormulas = report.getReportDefine().getFormulasByType("hntbsm");

        Map<FormulaKey, Formula> formulas = new HashMap<FormulaKey, Formula>();
        if (null != jgtbsmFormulas) {
            formulas.putAll(jgtbsmFormulas);
        }

        if (null != hntbsmFormulas) {
            formulas.putAll(hntbsmFormulas);
        }

        // Returns null, not an empty map, when the report has no instructions of either type.
        if (0 == formulas.size()) {
            return null;
        }

        for (FormulaKey key : formulas.keySet()) {
            String rowId = key.getRowId();
            String colId = key.getColId();

            Row row = (Row) reportDefine.getRows().get(rowId);
            Col col = reportDefine.getCol(colId);

            // Each instructed cell gets a CalcResult with the b_orange class, keyed by rowId, the
            // separator and colId.
            CalcResult calcResult = new CalcResult(reportId, bankId, dataDate, row, col, row.getRealRowNum());
            calcResult.setCls(CalcResult.CLS.b_orange.toString());

            result.put(rowId + ReportGlobalConfig.CELLID_SEPARATION + colId, calcResult);
        }

        return result;
    }
}
