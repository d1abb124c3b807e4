/* Stand-in for the absent in-house framework (jes.subsystem.s): a user's authority, granted directly (jes_user_res_authority, jes_inst_authority) or through enabled roles (jes_role_member, jes_role_resource): the view jes_res_authority joins the two. */
package jes.subsystem.s;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jes.tools.Entry;

import org.springframework.stereotype.Service;

@Service
public class AuthorityService {

    /** Ids (RES_IMP_ID) of the resources of type resType (e.g. "MENU") the user holds in subsystem ssId. */
    public Set<String> getAllResImpIdByUserId(String ssId, String resType, String userId) {
        List<String> ids = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT a.RES_IMP_ID FROM jes_res_authority a WHERE a.SS_ID=? AND a.RES_ID=? AND a.USER_ID=?",
                String.class, ssId, resType, userId);
        return new LinkedHashSet<String>(ids);
    }

    /** The subsystems the user holds any authority in (all of them for an administrator), as Entry(ssId, ssName). */
    public List<Entry<String, String>> getAllSsidByUserId(String userId) {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT s.SS_ID, s.SS_NAME FROM jes_sub_system s WHERE"
                        + " EXISTS (SELECT 1 FROM jes_user u WHERE u.USER_ID=? AND u.ADMIN_FLAG='Y')"
                        + " OR ? IN (s.SS_ADMIN1, s.SS_ADMIN2, s.SS_ADMIN3)"
                        + " OR EXISTS (SELECT 1 FROM jes_res_authority a WHERE a.SS_ID=s.SS_ID AND a.USER_ID=?)"
                        + " OR EXISTS (SELECT 1 FROM jes_inst_authority a WHERE a.SS_ID=s.SS_ID AND a.USER_ID=?)"
                        + " OR EXISTS (SELECT 1 FROM jes_role_member m WHERE m.SS_ID=s.SS_ID AND ((m.MEMBER_TYPE='P' AND m.ROLE_MEMBER=?)"
                        + " OR (m.MEMBER_TYPE='D' AND m.ROLE_MEMBER IN (SELECT u.DEPART_ID FROM jes_user u WHERE u.USER_ID=?))))"
                        + " ORDER BY s.SS_ORDER, s.SS_ID",
                userId, userId, userId, userId, userId, userId);
        List<Entry<String, String>> subsystems = new ArrayList<Entry<String, String>>();
        for (Map<String, Object> row : rows) {
            subsystems.add(new Entry<String, String>((String) row.get("SS_ID"), (String) row.get("SS_NAME")));
        }
        return subsystems;
    }
}
