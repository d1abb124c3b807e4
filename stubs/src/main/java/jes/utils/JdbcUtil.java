/* Stand-in for the absent in-house framework (jes.utils): dialect paging SQL and "f.<alias>.<column>:<op>" search conditions for MyBatis providers. */
package jes.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jes.pub.runtime.DBType;

import org.apache.log4j.Logger;

public class JdbcUtil {

    private static final Logger logger = Logger.getLogger(JdbcUtil.class);

    private static final String CONDITION = "${condition}";

    /** Prefix of the parameter names makeSqlCondition adds to the map. */
    private static final String PARAM_PREFIX = "jesCond";

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private static final Map<String, String> OPERATORS = new LinkedHashMap<String, String>();

    static {
        OPERATORS.put("eq", "=");
        OPERATORS.put("ne", "<>");
        OPERATORS.put("gt", ">");
        OPERATORS.put("ge", ">=");
        OPERATORS.put("lt", "<");
        OPERATORS.put("le", "<=");
        OPERATORS.put("like", "LIKE");
        OPERATORS.put("in", "IN");
    }

    /** Rows offset+1 .. offset+limit of sql in the dialect of the database (standard OFFSET/FETCH for h2 and others). */
    public static String getPagingSQL(DBType dbType, String sql, int offset, int limit) {
        String body = sql.trim();
        if (body.endsWith(";")) {
            body = body.substring(0, body.length() - 1);
        }
        if (dbType == DBType.mysql) {
            return body + " LIMIT " + offset + ", " + limit;
        }
        if (dbType == DBType.oracle) {
            return "SELECT * FROM (SELECT paging_t.*, ROWNUM paging_rn FROM (" + body + ") paging_t WHERE ROWNUM <= "
                    + (offset + limit) + ") WHERE paging_rn > " + offset;
        }
        return body + " OFFSET " + offset + " ROWS FETCH NEXT " + limit + " ROWS ONLY";
    }

    /**
     * Turns the map entries keyed "f.[alias.]column:op" (op: eq, ne, gt, ge, lt, le, like, in) with a non-blank value into
     * " AND alias.column op #{param}" conditions and puts them in place of "${condition}" in sql, or appends them when sql
     * has no such placeholder. The values are bound as MyBatis parameters: each one is put into the same map under a
     * plain name (jesCond0, jesCond1, ...), because MyBatis cannot read keys containing dots. "in" takes a comma-separated
     * list whose items may be quoted ('A','B'); "like" matches anywhere in the text. A camel-case column name is turned
     * into its upper-case underscore form (ssId gives SS_ID).
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static String makeSqlCondition(Map<String, String> params, String sql) {
        Map raw = params;
        for (Iterator it = raw.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            if (key instanceof String && ((String) key).startsWith(PARAM_PREFIX)) {
                it.remove();
            }
        }
        List<Object[]> entries = new ArrayList<Object[]>();
        for (Object o : raw.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (e.getKey() instanceof String && ((String) e.getKey()).startsWith("f.") && e.getValue() != null
                    && e.getValue().toString().trim().length() > 0) {
                entries.add(new Object[] { e.getKey(), e.getValue().toString().trim() });
            }
        }
        StringBuilder condition = new StringBuilder();
        int n = 0;
        for (Object[] entry : entries) {
            String key = (String) entry[0];
            String value = (String) entry[1];
            int colon = key.lastIndexOf(':');
            String op = colon < 0 ? "eq" : key.substring(colon + 1).toLowerCase();
            String column = toColumn(key.substring(2, colon < 0 ? key.length() : colon));
            String operator = OPERATORS.get(op);
            if (column == null || operator == null) {
                logger.warn("search condition ignored: " + key);
                continue;
            }
            if ("in".equals(op)) {
                StringBuilder items = new StringBuilder();
                for (String item : value.split(",")) {
                    item = unquote(item.trim());
                    if (item.length() == 0) {
                        continue;
                    }
                    String name = PARAM_PREFIX + n++;
                    raw.put(name, item);
                    items.append(items.length() == 0 ? "" : ",").append("#{").append(name).append("}");
                }
                if (items.length() > 0) {
                    condition.append(" AND ").append(column).append(" IN (").append(items).append(")");
                }
            } else {
                String name = PARAM_PREFIX + n++;
                raw.put(name, "like".equals(op) ? "%" + value + "%" : value);
                condition.append(" AND ").append(column).append(' ').append(operator).append(" #{").append(name).append("}");
            }
        }
        if (sql.contains(CONDITION)) {
            return sql.replace(CONDITION, condition.toString());
        }
        return sql + condition;
    }

    /** "alias.column" or "column", checked to be plain identifiers; null when not. */
    private static String toColumn(String path) {
        String[] parts = path.split("\\.", -1);
        if (parts.length > 2) {
            return null;
        }
        for (String part : parts) {
            if (!IDENTIFIER.matcher(part).matches()) {
                return null;
            }
        }
        String column = parts[parts.length - 1];
        if (column.matches(".*[a-z][A-Z].*")) {
            column = column.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
        }
        return parts.length == 2 ? parts[0] + "." + column : column;
    }

    private static String unquote(String item) {
        if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
            return item.substring(1, item.length() - 1);
        }
        return item;
    }
}
