/* Stand-in for the absent in-house framework (jes.subsystem.s): the data sources formula SQL names: Spring DataSource beans by name, rows of jes_datasource, and "default" for the program's own. */
package jes.subsystem.s;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Service;

@Service
public class MuliDatasourceService implements ApplicationContextAware {
    private static final Logger logger = Logger.getLogger(MuliDatasourceService.class);

    public static final String DEFAULT_NAME = "default";

    private final Map<String, JdbcTemplate> templates = new ConcurrentHashMap<String, JdbcTemplate>();

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** The JdbcTemplate of data source name, or null when no data source has that name. */
    public JdbcTemplate getJdbcTemplate(String name) {
        if (name == null || name.isEmpty() || DEFAULT_NAME.equals(name)) {
            return JdbcSupportDAO.getJdbcTemplate();
        }
        JdbcTemplate template = templates.get(name);
        if (template == null) {
            DataSource dataSource = lookup(name);
            if (dataSource == null) {
                return null;
            }
            template = new JdbcTemplate(dataSource);
            templates.put(name, template);
        }
        return template;
    }

    private DataSource lookup(String name) {
        if (applicationContext.containsBean(name) && applicationContext.isTypeMatch(name, DataSource.class)) {
            return applicationContext.getBean(name, DataSource.class);
        }
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT DRIVER_CLASS, JDBC_URL, USER_NAME, PASSWORD FROM jes_datasource WHERE DS_NAME=?", name);
        if (rows.isEmpty()) {
            logger.warn("no data source named " + name);
            return null;
        }
        Map<String, Object> row = rows.get(0);
        DriverManagerDataSource dataSource = new DriverManagerDataSource();
        if (row.get("DRIVER_CLASS") != null) {
            dataSource.setDriverClassName((String) row.get("DRIVER_CLASS"));
        }
        dataSource.setUrl((String) row.get("JDBC_URL"));
        dataSource.setUsername((String) row.get("USER_NAME"));
        dataSource.setPassword((String) row.get("PASSWORD"));
        return dataSource;
    }
}
