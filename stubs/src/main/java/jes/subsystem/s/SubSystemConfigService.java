/* Stand-in for the absent in-house framework (jes.subsystem.s): the settings page of a subsystem, reading and saving its rows of jes_ss_config. */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SubSystemConfigService {
    private static final Logger logger = Logger.getLogger(SubSystemConfigService.class);

    /** The settings of ssId as {ssId, configKey, configName, configValue}; the form posts configKey=value. */
    public List<Map<String, String>> initSubSystemConfigView(String ssId) {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT SS_ID, CONFIG_KEY, CONFIG_NAME, CONFIG_VALUE FROM jes_ss_config WHERE SS_ID=? ORDER BY CONFIG_KEY", ssId);
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (Map<String, Object> row : rows) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("ssId", (String) row.get("SS_ID"));
            item.put("configKey", (String) row.get("CONFIG_KEY"));
            item.put("configName", row.get("CONFIG_NAME") == null ? (String) row.get("CONFIG_KEY") : (String) row.get("CONFIG_NAME"));
            item.put("configValue", (String) row.get("CONFIG_VALUE"));
            items.add(item);
        }
        return items;
    }

    /** Saves the posted values (configKey=value) of subsystem form.get("ssId"); names that are no setting of it are ignored. */
    @Transactional
    public void saveConfigFrom(Map<String, String> form) {
        String ssId = form.get("ssId");
        if (ssId == null || ssId.isEmpty()) {
            throw new IllegalArgumentException("ssId is missing");
        }
        for (Map.Entry<String, String> field : form.entrySet()) {
            if ("ssId".equals(field.getKey())) {
                continue;
            }
            int updated = JdbcSupportDAO.getJdbcTemplate().update(
                    "UPDATE jes_ss_config SET CONFIG_VALUE=? WHERE SS_ID=? AND CONFIG_KEY=?", field.getValue(), ssId, field.getKey());
            if (updated == 0) {
                logger.debug("not a setting of " + ssId + ": " + field.getKey());
            }
        }
    }
}
