/* Stand-in for the absent in-house framework (jes.pub.ext.spring): applies the stand-in's seed scripts, only to an empty database (no jes_user rows). */
package jes.pub.ext.spring;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.init.DatabasePopulator;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

public class SeedDataPopulator implements DatabasePopulator {

    private final Resource[] scripts;

    public SeedDataPopulator(Resource... scripts) {
        this.scripts = scripts;
    }

    @Override
    public void populate(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM jes_user")) {
            rs.next();
            if (rs.getLong(1) > 0) {
                return;
            }
        }
        ResourceDatabasePopulator populator = new ResourceDatabasePopulator(scripts);
        populator.setSqlScriptEncoding("UTF-8");
        populator.populate(connection);
    }
}
