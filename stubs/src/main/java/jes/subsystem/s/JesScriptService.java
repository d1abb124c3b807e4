/* Stand-in for the absent in-house framework (jes.subsystem.s): stored script and message-template texts (jes_script). */
package jes.subsystem.s;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class JesScriptService {
    private static final Logger logger = Logger.getLogger(JesScriptService.class);

    /** The text of script scriptId in module and group, or null when there is none. */
    public String getScriptContent(String scriptId, String module, String group) {
        List<String> contents = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT SCRIPT_CONTENT FROM jes_script WHERE SCRIPT_ID=? AND MODULE_ID=? AND GROUP_ID=?",
                String.class, scriptId, module, group);
        if (contents.isEmpty()) {
            logger.warn("no script [" + module + "][" + group + "][" + scriptId + "]");
            return null;
        }
        return contents.get(0);
    }
}
