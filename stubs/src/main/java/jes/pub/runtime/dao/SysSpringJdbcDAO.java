/* Stand-in for the absent in-house framework (jes.pub.runtime.dao): JDBC on the system data source, and download of stored files (jes_file_store) as a zip. */
package jes.pub.runtime.dao;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class SysSpringJdbcDAO {

    private JdbcTemplate jdbcTemplate;

    @Autowired
    public void setDataSource(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * Sends the files stored under the key (jes_file_store) as one zip, named "<fileKey>.zip";
     * 404 when none is stored.
     */
    public void downloadFileToZip(String ssId, String fileKey, HttpServletResponse response) {
        List<Map<String, Object>> files = jdbcTemplate.queryForList(
                "SELECT FILE_NAME, THE_FILE FROM jes_file_store WHERE SS_ID = ? AND FILE_KEY = ? ORDER BY FILE_NAME",
                ssId, fileKey);
        try {
            if (files.isEmpty()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "no file stored for " + fileKey);
                return;
            }
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(fileKey + ".zip", "UTF-8").replace("+", "%20"));
            ZipOutputStream zip = new ZipOutputStream(response.getOutputStream(), StandardCharsets.UTF_8);
            Set<String> names = new HashSet<String>();
            for (Map<String, Object> file : files) {
                String name = String.valueOf(file.get("FILE_NAME"));
                for (int i = 2; !names.add(name); i++) {
                    name = "(" + i + ")" + file.get("FILE_NAME");
                }
                zip.putNextEntry(new ZipEntry(name));
                byte[] content = (byte[]) file.get("THE_FILE");
                if (content != null) {
                    zip.write(content);
                }
                zip.closeEntry();
            }
            zip.finish();
            response.flushBuffer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
