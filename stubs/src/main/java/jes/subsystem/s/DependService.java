/* Stand-in for the absent in-house framework (jes.subsystem.s): dependency rows of a business object (vine_depend_info) checked against the readiness flags other systems set (jes_depend_flag). */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class DependService {
    private static final Logger logger = Logger.getLogger(DependService.class);

    /** The dependency types one can choose from, as {id, name}. */
    public List<Map<String, String>> getDependList() {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT DEPEND_TYPE, DEPEND_NAME FROM jes_depend_type ORDER BY DEPEND_TYPE");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, Object> row : rows) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("id", (String) row.get("DEPEND_TYPE"));
            item.put("name", (String) row.get("DEPEND_NAME"));
            list.add(item);
        }
        return list;
    }

    /** The dependency rows of one business object, e.g. (taskTemplateId, ssId, "TASK_TEMPLATE"). */
    public List<Map<String, Object>> getDependInfoList(String busId, String ssId, String forWhat) {
        return JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT SS_ID, BUS_TYPE, BUS_ID, FOR_WHAT, DEPEND_TYPE, FLAG_ID, PARAM FROM vine_depend_info"
                        + " WHERE SS_ID=? AND BUS_ID=? AND FOR_WHAT=? ORDER BY DEPEND_TYPE, FLAG_ID",
                ssId, busId, forWhat);
    }

    /** Removes every dependency row of the business object. */
    public void deleteDependInfo(String busId, String ssId) {
        JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM vine_depend_info WHERE SS_ID=? AND BUS_ID=?", ssId, busId);
    }

    /** True when every dependency of the business object has its flag set ('Y') for dataDate; no dependencies means true. */
    public boolean checkDepend(String busId, String dataDate, String ssId, String forWhat) {
        List<Map<String, Object>> missing = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT d.DEPEND_TYPE, d.FLAG_ID FROM vine_depend_info d WHERE d.SS_ID=? AND d.BUS_ID=? AND d.FOR_WHAT=?"
                        + " AND NOT EXISTS (SELECT 1 FROM jes_depend_flag f WHERE f.DEPEND_TYPE=d.DEPEND_TYPE"
                        + " AND f.FLAG_ID=d.FLAG_ID AND f.DATA_DATE=? AND f.FLAG_STATUS='Y')",
                ssId, busId, forWhat, dataDate);
        for (Map<String, Object> row : missing) {
            logger.debug("dependency of [" + busId + "][" + dataDate + "] not ready: " + row);
        }
        return missing.isEmpty();
    }
}
