/* Stand-in for the absent in-house framework (jes.pub.runtime.dao): loads the system settings (jes_ss_config) into JesConfig. */
package jes.pub.runtime.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import jes.pub.runtime.JesConfig;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SystemConfigDAO {

    private static final Logger logger = Logger.getLogger(SystemConfigDAO.class);

    private JdbcTemplate jdbcTemplate;

    @Autowired
    public void setDataSource(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    @PostConstruct
    void loadAtStart() {
        initJesConfig();
        logger.info("system settings loaded from jes_ss_config");
    }

    /**
     * (Re)loads all settings. A row's key is "<SS_ID>.<CONFIG_KEY>", or CONFIG_KEY alone when
     * SS_ID is blank.
     */
    public void initJesConfig() {
        List<Map<String, Object>> rows =
                jdbcTemplate.queryForList("SELECT SS_ID, CONFIG_KEY, CONFIG_VALUE FROM jes_ss_config");
        Map<String, String> settings = new HashMap<String, String>();
        for (Map<String, Object> row : rows) {
            Object ssId = row.get("SS_ID");
            Object key = row.get("CONFIG_KEY");
            Object value = row.get("CONFIG_VALUE");
            if (key == null || value == null) {
                continue;
            }
            String fullKey = ssId == null || ssId.toString().trim().isEmpty()
                    ? key.toString().trim() : ssId.toString().trim() + "." + key.toString().trim();
            settings.put(fullKey, value.toString());
        }
        JesConfig.setValues(settings);
    }
}
