/*
 * Spring MVC controller that serves the report-set page script and the AJAX endpoints that list,
 * create and remove report sets and maintain their resource pairings. The page is built by merging
 * a classpath template with the subsystem id, the legal persons the user is authorised for and the
 * frequency list. Report sets themselves go through ReportSetMapper. The rows pairing a set's
 * first and second resources go through ReportSetsMapper, and removing a set deletes those rows
 * first. Several lookups switch to fitech-range aware ReportMapper queries when ssId ends with
 * "1104", and every mapping except the last requires the request parameter f to match *.R0108.
 */
package jes.ioc.web.c.beehive;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.beehive.entity.design.Report;
import jes.beehive.tools.ComboxResult;
import jes.beehive.tools.FrequenceModel;
import jes.ioc.dao.beehive.ReportMapper;
import jes.pub.entity.Inst;
import jes.pub.entity.ReportSet;
import jes.pub.entity.ReportSets;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.ReportSetMapper;
import jes.subsystem.dao.ReportSetsMapper;
import jes.subsystem.s.InstTreeService;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportSetController {
    /**
     * Used only by the resource-saving and resource-removal endpoints, which log the exception and
     * then return a fixed message or zero.
     */
    private static final Logger logger = Logger.getLogger(ReportSetController.class);

    /**
     * Serves two purposes: it feeds the cached institution map used to resolve names, and it lists
     * a legal person's institutions.
     */
    @Autowired
    private InstMapper instMapper;

    @Autowired
    private ReportSetMapper reSetMapper;

    @Autowired
    private ReportSetsMapper reportSetsMapper;

    @Autowired
    private ReportMapper reportMapper;

    @Autowired
    private InstTreeService instTreeService;

    /**
     * 1104专用报表集
     */
    @RequestMapping(value = "reportSet.do", params = { "f=*.R0108" })
    public String r1104ReportSetMain(ModelMap map, @RequestParam("ssId") String ssId) {
        // The entries of this map are what mergingByClassPath hands to the reportSet.js template
        // when it renders the page content.
        Map<String, Object> params = new HashMap<>();
        params.put("ssId", ssId);
        // Only the legal-person institutions returned for the current user's authority are
        // offered, converted into combobox entries.
        params.put("legalPersons", ComboxResult.legalPerson(instTreeService.getAuthorityLpInstByUserId()));
        params.put("freqList", FrequenceModel.getFreqs(ssId));
        // The merged script is placed in the model under "content" and rendered through the fixed
        // "nojsp" view.
        map.put("content",
                TextTemplateUtil.mergingByClassPath("jes/beehive/vm/reportSet.js", params));
        return "nojsp";
    }

    @ResponseBody
    @RequestMapping(value = "getReportSets.ajax", params = { "f=*.R0108" })
    public List<Map<String, String>> getReportSets(@RequestParam Map<String, String> map) {
        // All request parameters go to the mapper unchanged as query filters, and each resulting
        // ReportSet is flattened into a string map for the client.
        List<ReportSet> reseList = reSetMapper.getReportSets(map);
        List<Map<String, String>> list = new LinkedList<>();
        // The cached institution map is keyed by instId and is used below only to turn each set's
        // instId into a display name.
        Map<String, Inst> instMap = Login.getCachedBank(instMapper);
        for (ReportSet rse : reseList) {
            Map<String, String> instMap2 = new HashMap<>();
            instMap2.put("reportSetIdName", rse.getReportSetName());
            instMap2.put("reportSetId", rse.getReportSetId());
            String reportFreq = rse.getReportFreqence();
            // The frequency string is parsed once per row, and the resulting type supplies the
            // display name and both data-date calculations.
            FrequenceType freqType = FrequenceType.getTypeByString(reportFreq);
            instMap2.put("reportFreqenceName", freqType.getCnName());
            instMap2.put("reportFreqence", reportFreq);
            // prevDataDate is the data date of the period before the one built from today's date,
            // using this set's frequency.
            instMap2.put("prevDataDate",
                    Frequence.getInstance(DateUtil.getToday(), freqType).prev().getDataDate());
            // dataDate is added only when the client sends a non-empty selectDate; it is derived
            // from that date with the same frequency type.
            if (!StringUtil.isEmpty(map.get("selectDate"))) {
                instMap2.put(
                        "dataDate",
                        Frequence.getInstance(map.get("selectDate"), freqType).getDataDate());
            }
            // This requires the set's instId to be present in the cached institution map.
            instMap2.put("instName", instMap.get(rse.getInstId()).getInstName());
            instMap2.put("lpCode", rse.getLpCode());
            instMap2.put("fitechRangeName", rse.getFitechRangeName());
            instMap2.put("v1", rse.getV1());
            instMap2.put("v2", rse.getV2());
            instMap2.put("v3", rse.getV3());
            instMap2.put("v4", rse.getV4());
            instMap2.put("v5", rse.getV5());
            list.add(instMap2);
        }
        return list;
    }

    @ResponseBody
    @RequestMapping(value = "addReportSet.ajax", params = { "f=*.R0108" })
    public EasyResult4FormSubmit addReportSet(ReportSet reportSet) {
        try {
            // The stored key is composed as ssId_lpCode_id, so the same entered id can exist under
            // different subsystems or legal persons; for example, ssId S1, lpCode 001 and id A
            // give S1_001_A.
            String reportSetId =
                    reportSet.getSsId() + "_" + reportSet.getLpCode() + "_"
                            + reportSet.getReportSetId();
            // A non-empty lookup result on the composed key counts as a duplicate, and the method
            // returns without inserting.
            if (!StringUtil.isEmpty(reSetMapper.selectByPrimaryKey(reportSetId))) {
                return new EasyResult4FormSubmit(false, "报表集已经存在");
            } else {
                reportSet.setReportSetId(reportSetId);
                // The owning institution comes from the logged-in user rather than from the
                // submitted form.
                reportSet.setInstId(LoginManager.getLogin().getInstId());

                // Only an insert count of exactly 1 is reported as success.
                if (reSetMapper.insertSelective(reportSet) == 1) {
                    return new EasyResult4FormSubmit(true, "保存成功！");
                } else {
                    return new EasyResult4FormSubmit(false, "保存失败！");
                }
            }
        } catch (Exception e) {
            // Any exception becomes a failed form result carrying the exception's message.
            return new EasyResult4FormSubmit(false, e.getMessage());
        }

    }

    @ResponseBody
    @RequestMapping(value = "removeReportSet.ajax", params = { "f=*.R0108" })
    public String removeReportSet(@RequestParam("reportSetId") String reportSetId) {
        try {
            // Child pairing rows are deleted before the set, so no pairings remain under a removed
            // id; the returned message depends only on the set's delete count.
            reportSetsMapper.deleteByReportSetId(reportSetId);
            if (reSetMapper.deleteByPrimaryKey(reportSetId) == 1) {
                return "删除" + reportSetId + "成功";
            } else {
                return "删除" + reportSetId + "失败";
            }

        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @ResponseBody
    @RequestMapping(value = "getInstsByLpAndFitechRange.ajax", params = { "f=*.R0108" })
    public List<Map<String, String>> getInstsByLpAndFitechRange(@RequestParam Map<String, String> map) {
        // For ssIds ending in 1104, the fitech range narrows the institutions unless it is "all".
        // Other subsystems ignore the range and list every institution of the legal person.
        if (map.get("ssId") != null && map.get("ssId").endsWith("1104")) {
            if ("all".equals(map.get("fitechRangeName"))) {
                return instMapper.selectInstIdAndNameByLpCode(map.get("legalPersonCode"));
            }
            return reportMapper.getInstBylpAndFitchRange(map);
        } else {
            return instMapper.selectInstIdAndNameByLpCode(map.get("legalPersonCode"));
        }
    }

    @ResponseBody
    @RequestMapping(value = "getCheckReportsOfInst.ajax", params = { "f=*.R0108" })
    public List<Map<String, String>> getCheckReportsOfInst(@RequestParam Map<String, String> map) {
        if (StringUtil.isEmpty(map.get("reportFreqence"))) {
            // An empty frequency is replaced by the literal two-quote string '' before querying;
            // getGroupReports does the same.
            map.put("reportFreqence", "''");
        }
        return reportMapper.getCheckReportsOfInst(map);
    }

    @ResponseBody
    @RequestMapping(value = "addReportSetResByResId1.ajax", params = { "f=*.R0108" })
    public String addReportSetResByResId1(@RequestBody List<ReportSets> list) {
        try {
            // All elements are assumed to share the first element's reportSetId and resId1.
            // Existing rows for that pair are deleted and then replaced. An empty list makes
            // get(0) throw, which is caught and reported as failure.
            reportSetsMapper.deleteByReportSetIdandResId1(list.get(0).getReportSetId(), list.get(0)
                    .getResId1());
            // If the first element has no resId2, the request only clears the resource's pairings
            // and inserts nothing.
            if (StringUtil.isEmpty(list.get(0).getResId2())) {
                return "保存报文集信息成功";
            } else {
                for (ReportSets reportSets : list) {
                    reportSetsMapper.insertSelective(reportSets);
                }
            }
        } catch (Exception e) {
            logger.error("保存报文集信息失败", e);
            return "保存报文集信息失败";
        }
        return "保存报文集信息成功";
    }

    @ResponseBody
    @RequestMapping(value = "addReportSetResByResId2.ajax", params = { "f=*.R0108" })
    public String addReportSetResByResId2(@RequestBody List<ReportSets> list) {
        try {
            // This mirrors addReportSetResByResId1 with the roles swapped: rows are cleared by
            // reportSetId and resId2, and inserts are skipped when the first element lacks resId1.
            reportSetsMapper.deleteByReportSetIdandResId2(list.get(0).getReportSetId(), list.get(0)
                    .getResId2());
            if (StringUtil.isEmpty(list.get(0).getResId1())) {
                return "保存报文集信息成功";
            } else {
                for (ReportSets reportSets : list) {
                    reportSetsMapper.insertSelective(reportSets);
                }
            }
        } catch (Exception e) {
            logger.error("保存报文集信息失败", e);
            return "保存报文集信息失败";
        }
        return "保存报文集信息成功";
    }

    /**
     * 将res2s复制粘贴到res1s
     */
    @ResponseBody
    @RequestMapping(value = "copyRes2ToRes1.ajax", params = { "f=*.R0108" })
    public String addReportSetResByResId1(@RequestParam("reportSetId") String reportSetId,
            @RequestParam("res1s") List<String> res1s,
            @RequestParam(value = "res2s", required = false) List<String> res2s) {
        // Every res1s and res2s entry has the form id=name. All existing rows for each res1 id are
        // deleted before any insert, so the copy replaces rather than merges.
        try {
            for (String res1 : res1s) {
                String resId1 = res1.split("=")[0];
                // 先删除res1中的数据，再粘贴
                reportSetsMapper.deleteByReportSetIdandResId1(reportSetId, resId1);
            }
            // Without res2s the call only clears the listed res1 pairings.
            if (res2s == null) {
                return "保存报文集信息成功";
            } else {
                for (String res1 : res1s) {
                    String resId1 = res1.split("=")[0];
                    // An entry without "=" makes index 1 throw, and this is caught and reported as
                    // failure.
                    String resName1 = res1.split("=")[1];
                    // The cross product is inserted, one row per res1 and res2 combination; for
                    // example, 2 res1s and 3 res2s give 6 rows.
                    for (String res2 : res2s) {
                        ReportSets reportSets = new ReportSets();
                        reportSets.setReportSetId(reportSetId);
                        reportSets.setResId1(resId1);
                        reportSets.setResName1(resName1);
                        reportSets.setResId2(res2.split("=")[0]);
                        reportSets.setResName2(res2.split("=")[1]);
                        reportSetsMapper.insertSelective(reportSets);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("保存报文集信息失败", e);
            return "保存报文集信息失败";
        }
        return "保存报文集信息成功";
    }

    /**
     * 根据ssId和频度获取报告,报告分组查报告用
     */
    @ResponseBody
    @RequestMapping(value = "getGroupReports.ajax", params = { "f=*.R0108" })
    public List<Report> getGroupReports(@RequestParam Map<String, String> map) {
        // 频度可空可不空
        return reportMapper.getReportBySsidAndFreqence(map.get("ssId"), StringUtil.isEmpty(map
                .get("freqence")) ? "''" : map.get("freqence"));
    }

    @ResponseBody
    @RequestMapping(value = "getCheckInstsOfReport.ajax", params = { "f=*.R0108" })
    public List<Map<String, String>> getCheckInstsOfReport(@RequestParam Map<String, String> map) {
        // 1104 subsystems use the query that also takes the fitech range into account.
        if (map.get("ssId") != null && map.get("ssId").endsWith("1104")) {
            return reportMapper.getCheckInstsOfReportAndFitechRage(map);
        }
        return reportMapper.getCheckInstsOfReport(map);
    }

    @ResponseBody
    @RequestMapping(value = "getreportSetResByPage.ajax", params = { "f=*.R0108" })
    public Map<String, Object> getreportSetResByPage(@RequestParam("start") int start, @RequestParam("limit") int limit,
            @RequestParam Map<String, String> map) {
        // start is the row offset and limit the page size for MyBatis RowBounds. The same
        // parameter map feeds the count query, so total counts all matching rows rather than just
        // this page.
        List<ReportSets> rsList = reportSetsMapper.getreportSetResByPage(new RowBounds(start, limit),map);
        int total =  reportSetsMapper.getreportSetResCount(map);
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("rsList", rsList);
        m.put("total", total);
        return m;
    }

    @ResponseBody
    @RequestMapping(value = "removeReportSetsRes.ajax", params = { "f=*.R0107" })
    public int removeReportSetsRes(ReportSets reportSets) {
        try {
            // Returns the number of deleted rows, or 0 after logging an exception. Unlike the
            // other mappings, this one requires f to match *.R0107.
            return reportSetsMapper.deleteByPrimaryKey(reportSets);
        } catch (Exception e) {
            logger.error("删除报文集信息失败", e);
            return 0;
        }
    }

}
