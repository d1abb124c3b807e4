/* Stand-in for the absent in-house framework (jes.subsystem.s): configured page buttons (jes_button); a button without configuration is shown normally. */
package jes.subsystem.s;

import java.util.List;
import java.util.Map;

import jes.pub.model.ButtonModel;

import org.springframework.stereotype.Service;

@Service
public class ButtonService {

    public static final String NORMAL = "normal";
    public static final String HIDDEN = "hidden";
    public static final String DISABLED = "disabled";

    /**
     * The button buttonKey of ssId, never null. Its ExtJS snippet is the configured one, else the one its deal
     * type implies: "hidden:true," (hidden), "disabled:true," (disabled) or "" (normal).
     */
    public ButtonModel getButtonByKey(String ssId, String buttonKey) {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT DEAL_TYPE, EXT_JS_SCRIPT FROM jes_button WHERE SS_ID=? AND BUTTON_KEY=?", ssId, buttonKey);
        String dealType = NORMAL;
        String script = null;
        if (!rows.isEmpty()) {
            Map<String, Object> row = rows.get(0);
            if (row.get("DEAL_TYPE") != null) {
                dealType = (String) row.get("DEAL_TYPE");
            }
            script = (String) row.get("EXT_JS_SCRIPT");
        }
        if (script == null) {
            if (HIDDEN.equals(dealType)) {
                script = "hidden:true,";
            } else if (DISABLED.equals(dealType)) {
                script = "disabled:true,";
            } else {
                script = "";
            }
        }
        ButtonModel button = new ButtonModel();
        button.setDealType(dealType);
        button.setExtJsSimpleScript(script);
        return button;
    }
}
