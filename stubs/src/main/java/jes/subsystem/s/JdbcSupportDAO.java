/* Stand-in for the absent in-house framework (jes.subsystem.s): JDBC access to the program's data source, also held statically for static callers. */
package jes.subsystem.s;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.stereotype.Repository;

/** The Spring XML defines it before the scanned beans: static initialisers (ReportStatusService) query through it. */
@Repository
public class JdbcSupportDAO {
    private static final Logger logger = Logger.getLogger(JdbcSupportDAO.class);

    private static JdbcTemplate jdbcTemplate;
    private static DBType dbType;

    @Autowired
    public JdbcSupportDAO(DataSource dataSource) {
        dbType = detectDbType(dataSource);
        jdbcTemplate = new JdbcTemplate(dataSource);
        logger.info("main data source is " + dbType);
    }

    /** The Spring JdbcTemplate over the program's data source. */
    public static JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /** The dialect of the program's data source; anything not MySQL or H2 counts as Oracle, the standard dialect. */
    public static DBType getDbType() {
        return dbType;
    }

    /** The first max rows of sql (all rows when max is not positive). */
    public static List<Map<String, Object>> getMaxCountDatas(String sql, int max) {
        return jdbcTemplate.query(limited(sql, max), new ColumnMapRowMapper());
    }

    /** The column labels of the result of sql. */
    public static List<String> getFieldName(String sql) {
        return jdbcTemplate.query(limited(sql, 1), rs -> {
            ResultSetMetaData meta = rs.getMetaData();
            List<String> names = new ArrayList<String>();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                names.add(JdbcUtils.lookupColumnName(meta, i));
            }
            return names;
        });
    }

    public List<Map<String, Object>> queryForList(String sql) {
        return jdbcTemplate.queryForList(sql);
    }

    private static PreparedStatementCreator limited(final String sql, final int max) {
        return con -> {
            PreparedStatement ps = con.prepareStatement(sql);
            if (max > 0) {
                ps.setMaxRows(max);
            }
            return ps;
        };
    }

    private static DBType detectDbType(DataSource dataSource) {
        String product;
        try {
            product = JdbcUtils.extractDatabaseMetaData(dataSource, DatabaseMetaData::getDatabaseProductName);
        } catch (MetaDataAccessException e) {
            logger.error("cannot read the database product name", e);
            return DBType.oracle;
        }
        String name = product == null ? "" : product.toLowerCase();
        if (name.contains("mysql")) {
            return DBType.mysql;
        }
        if (name.contains("h2")) {
            return DBType.h2;
        }
        return DBType.oracle;
    }
}
