/* Stand-in for the absent in-house framework (jes.pub.runtime): the signed-in user with a per-session cache, plus the global "B cache" of institutions and summary relations. */
package jes.pub.runtime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import jes.pub.entity.Inst;
import jes.pub.entity.User;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.ObjectBuilder;
import jes.tools.ParentChildSummary;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class Login {

    /** Parent of the top institutions in a summary relation. */
    private static final String ROOT = "ROOT";

    private static final String INST_AUTHORITY = "INST_AUTHORITY";
    private static final String BANK_CACHE_KEY = "JES_INST_MAP";
    private static final String SUMMARY_CACHE_KEY = "JES_SUMMARY_LIST\t";

    /** Global cache shared by all users, emptied by clearBCache(). */
    private static final Map<String, Object> B_CACHE = new ConcurrentHashMap<String, Object>();

    private final User user;

    /** Per-session cache (this Login lives in the HTTP session). */
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    public Login(User user) {
        this.user = user;
    }

    /** Builds the Login of a user from jes_user (with jes_inst/jes_department names); null when there is no such user. */
    public static Login forUser(String userId) {
        JdbcTemplate jdbc = jdbc();
        List<User> users = jdbc.query("SELECT u.USER_ID, u.USER_CNAME, u.INST_ID, u.DEPART_ID, u.ADMIN_FLAG, "
                + "i.INST_NAME, d.DEPART_NAME FROM jes_user u "
                + "LEFT JOIN jes_inst i ON i.INST_ID = u.INST_ID "
                + "LEFT JOIN jes_department d ON d.DEPART_ID = u.DEPART_ID WHERE u.USER_ID = ?",
                new RowMapper<User>() {
                    @Override
                    public User mapRow(ResultSet rs, int rowNum) throws SQLException {
                        User u = new User();
                        u.setUserId(rs.getString("USER_ID"));
                        u.setUserName(rs.getString("USER_CNAME"));
                        u.setInstId(rs.getString("INST_ID"));
                        u.setDepartId(rs.getString("DEPART_ID"));
                        u.setRealAdmin("Y".equals(rs.getString("ADMIN_FLAG")));
                        u.setInstName(rs.getString("INST_NAME"));
                        u.setDepartName(rs.getString("DEPART_NAME"));
                        return u;
                    }
                }, userId);
        if (users.isEmpty()) {
            return null;
        }
        User user = users.get(0);
        user.setBusAdminSsIds(new HashSet<String>(jdbc.queryForList(
                "SELECT SS_ID FROM jes_sub_system WHERE SS_ADMIN1 = ? OR SS_ADMIN2 = ? OR SS_ADMIN3 = ?",
                String.class, userId, userId, userId)));
        return new Login(user);
    }

    public User getUser() {
        return user;
    }

    public String getUserId() {
        return user.getUserId();
    }

    public String getInstId() {
        return user.getInstId();
    }

    /** A new id for the log lines of one operation. */
    public String reInitThreadUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The session attribute, or null. */
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** The session attribute; when absent it is built, and kept unless the builder gives null. */
    public Object getAttribute(String key, ObjectBuilder<?> builder) {
        return cached(attributes, key, builder::getObject);
    }

    /** Stores a session attribute; null removes it. */
    public void setAttribute(String key, Object value) {
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    /** Removes the session attributes whose key starts with the prefix. */
    public void clearAttributes(String prefix) {
        attributes.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /** Ids of the institutions the user holds authority for in the subsystem (jes_inst_authority), cached in the session. */
    @SuppressWarnings("unchecked")
    public Set<String> getInstAuthority(AuthorityService authorityService, final String ssId) {
        return (Set<String>) cached(attributes, INST_AUTHORITY + "\t" + ssId, () -> Collections.unmodifiableSet(
                new LinkedHashSet<String>(jdbc().queryForList(
                        "SELECT DISTINCT INST_ID FROM jes_inst_authority WHERE SS_ID = ? AND USER_ID = ?",
                        String.class, ssId, getUserId()))));
    }

    /** Empties the global cache. */
    public static void clearBCache() {
        B_CACHE.clear();
    }

    /** The global cache entry; when absent it is built, and kept unless the builder gives null. */
    public static Object getBCacheValue(String key, ObjectBuilder<?> builder) {
        return cached(B_CACHE, key, builder::getObject);
    }

    /** All institutions (jes_inst) by INST_ID, parents before children (by jes_inst_path). */
    @SuppressWarnings("unchecked")
    public static Map<String, Inst> getCachedBank(InstMapper instMapper) {
        return (Map<String, Inst>) cached(B_CACHE, BANK_CACHE_KEY, Login::loadBanks);
    }

    /** Direct children of an institution by jes_inst.PARENT_INST_ID, as ParentChildSummary. */
    @SuppressWarnings("rawtypes")
    public static List getCachedChildSummaryList(InstMapper instMapper, String parentId) {
        List<ParentChildSummary<String, String>> result = new ArrayList<ParentChildSummary<String, String>>();
        for (Inst inst : getCachedBank(instMapper).values()) {
            if (parentId != null && parentId.equals(inst.getParentInstId())) {
                result.add(summary(parentId, inst.getInstId(), "Y", "+"));
            }
        }
        return result;
    }

    /** Direct children of an institution in a summary relation (jes_inst_summary_rela). */
    @SuppressWarnings("rawtypes")
    public static List getCachedChildSummaryList(SummaryRelaMapper summaryRelaMapper, String summaryTypeId,
            String parentId) {
        List<ParentChildSummary<String, String>> result = new ArrayList<ParentChildSummary<String, String>>();
        for (ParentChildSummary<String, String> edge : summaryList(summaryTypeId)) {
            if (parentId != null && parentId.equals(edge.getParent())) {
                result.add(edge);
            }
        }
        return result;
    }

    /**
     * All edges of a summary relation (jes_inst_summary_rela), parents before children. The top
     * institutions appear as children of "ROOT".
     */
    @SuppressWarnings("rawtypes")
    public static List getCachedSummaryList(SummaryRelaMapper summaryRelaMapper, String summaryTypeId) {
        return new ArrayList<ParentChildSummary<String, String>>(summaryList(summaryTypeId));
    }

    @SuppressWarnings("unchecked")
    private static List<ParentChildSummary<String, String>> summaryList(final String summaryTypeId) {
        return (List<ParentChildSummary<String, String>>) cached(B_CACHE, SUMMARY_CACHE_KEY + summaryTypeId,
                () -> loadSummaryList(summaryTypeId));
    }

    private static Object cached(Map<String, Object> cache, String key, Supplier<?> builder) {
        Object value = cache.get(key);
        if (value == null) {
            value = builder.get();
            if (value != null) {
                Object earlier = cache.putIfAbsent(key, value);
                if (earlier != null) {
                    value = earlier;
                }
            }
        }
        return value;
    }

    private static Map<String, Inst> loadBanks() {
        List<Inst> insts = jdbc().query("SELECT i.INST_ID, i.INST_NAME, i.INST_SMP_NAME, i.PARENT_INST_ID, "
                + "i.LEGAL_PERSON_CODE, i.LEGAL_PERSON_FLAG, i.MANAGER_FLAG, i.HEADQUARTERS_FLAG, i.LP_TYPE_MIN, "
                + "i.LP_TYPE_MAX FROM jes_inst i LEFT JOIN jes_inst_path p ON p.INST_ID = i.INST_ID "
                + "ORDER BY CASE WHEN p.INST_PATH IS NULL THEN 1 ELSE 0 END, p.INST_PATH, i.INST_ID",
                new RowMapper<Inst>() {
                    @Override
                    public Inst mapRow(ResultSet rs, int rowNum) throws SQLException {
                        Inst inst = new Inst();
                        inst.setInstId(rs.getString("INST_ID"));
                        inst.setInstName(rs.getString("INST_NAME"));
                        inst.setInstSmpName(rs.getString("INST_SMP_NAME"));
                        inst.setParentInstId(rs.getString("PARENT_INST_ID"));
                        inst.setLegalPersonCode(rs.getString("LEGAL_PERSON_CODE"));
                        inst.setLegalPersonFlag(rs.getString("LEGAL_PERSON_FLAG"));
                        inst.setManagerFlag(rs.getString("MANAGER_FLAG"));
                        inst.setHeadquartersFlag(rs.getString("HEADQUARTERS_FLAG"));
                        inst.setLpTypeMin(rs.getInt("LP_TYPE_MIN"));
                        inst.setLpTypeMax(rs.getInt("LP_TYPE_MAX"));
                        return inst;
                    }
                });
        Map<String, Inst> banks = new LinkedHashMap<String, Inst>();
        for (Inst inst : insts) {
            banks.put(inst.getInstId(), inst);
        }
        return Collections.unmodifiableMap(banks);
    }

    /** Reads the edges of one summary type and orders them from the top ("ROOT") down. */
    private static List<ParentChildSummary<String, String>> loadSummaryList(String summaryTypeId) {
        List<Map<String, Object>> rows = jdbc().queryForList("SELECT SUPERIOR_INST_ID, SUBORDINATE_INST_ID, "
                + "CALC_FLAG, OPERATOR_FLAG FROM jes_inst_summary_rela WHERE SUMMARY_TYPE_ID = ? "
                + "ORDER BY SUPERIOR_INST_ID, SUBORDINATE_INST_ID", summaryTypeId);
        Map<String, List<ParentChildSummary<String, String>>> byParent =
                new LinkedHashMap<String, List<ParentChildSummary<String, String>>>();
        Set<String> children = new HashSet<String>();
        for (Map<String, Object> row : rows) {
            String parent = text(row.get("SUPERIOR_INST_ID"));
            String child = text(row.get("SUBORDINATE_INST_ID"));
            if (child == null) {
                continue;
            }
            String calcFlag = text(row.get("CALC_FLAG"));
            String operatorFlag = text(row.get("OPERATOR_FLAG"));
            addEdge(byParent, summary(parent == null ? ROOT : parent, child,
                    calcFlag == null ? "Y" : calcFlag, operatorFlag == null ? "+" : operatorFlag));
            children.add(child);
        }
        for (String parent : new ArrayList<String>(byParent.keySet())) {
            if (!ROOT.equals(parent) && !children.contains(parent)) {
                addEdge(byParent, summary(ROOT, parent, "Y", "+"));
            }
        }
        List<ParentChildSummary<String, String>> ordered = new ArrayList<ParentChildSummary<String, String>>();
        Set<String> seen = new HashSet<String>();
        Deque<String> queue = new ArrayDeque<String>();
        queue.add(ROOT);
        seen.add(ROOT);
        while (!queue.isEmpty()) {
            List<ParentChildSummary<String, String>> edges = byParent.remove(queue.poll());
            if (edges == null) {
                continue;
            }
            for (ParentChildSummary<String, String> edge : edges) {
                ordered.add(edge);
                if (seen.add(edge.getChild())) {
                    queue.add(edge.getChild());
                }
            }
        }
        for (List<ParentChildSummary<String, String>> unreached : byParent.values()) {
            ordered.addAll(unreached);
        }
        return Collections.unmodifiableList(ordered);
    }

    private static void addEdge(Map<String, List<ParentChildSummary<String, String>>> byParent,
            ParentChildSummary<String, String> edge) {
        List<ParentChildSummary<String, String>> edges = byParent.get(edge.getParent());
        if (edges == null) {
            edges = new ArrayList<ParentChildSummary<String, String>>();
            byParent.put(edge.getParent(), edges);
        }
        edges.add(edge);
    }

    private static ParentChildSummary<String, String> summary(String parent, String child, String calcFlag,
            String operatorFlag) {
        ParentChildSummary<String, String> edge = new ParentChildSummary<String, String>();
        edge.setParent(parent);
        edge.setChild(child);
        edge.setCalcFlag(calcFlag);
        edge.setOperatorFlag(operatorFlag);
        return edge;
    }

    private static String text(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : text;
    }

    private static JdbcTemplate jdbc() {
        return JdbcSupportDAO.getJdbcTemplate();
    }
}
