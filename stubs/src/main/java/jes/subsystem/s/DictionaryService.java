/* Stand-in for the absent in-house framework (jes.subsystem.s): dictionary entries (jes_dictionary) by dictionary type, cached in memory. */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
public class DictionaryService {

    private static DictionaryService instance;

    private final Map<String, Map<String, Map<String, String>>> cache =
            new ConcurrentHashMap<String, Map<String, Map<String, String>>>();

    public DictionaryService() {
        instance = this;
    }

    /** The Spring bean, for callers that are not injected. */
    public static DictionaryService getInstance() {
        return instance;
    }

    /**
     * The entries of dictionary type dictType, keyed by entry key. Each entry holds every column by its name
     * (SS_ID, DICT_KEY, ...) and in camel case (keyDesc, valueEx, stepId, ...), plus "key" and "value".
     * The caller gets its own copy.
     */
    public Map<String, Map<String, String>> getDictMapFromCache(String dictType) {
        Map<String, Map<String, String>> entries = cache.get(dictType);
        if (entries == null) {
            entries = load(dictType);
            cache.put(dictType, entries);
        }
        Map<String, Map<String, String>> copy = new LinkedHashMap<String, Map<String, String>>();
        for (Map.Entry<String, Map<String, String>> entry : entries.entrySet()) {
            copy.put(entry.getKey(), new HashMap<String, String>(entry.getValue()));
        }
        return copy;
    }

    private Map<String, Map<String, String>> load(String dictType) {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT * FROM jes_dictionary WHERE DICT_TYPE=? ORDER BY DICT_ORDER, DICT_KEY", dictType);
        Map<String, Map<String, String>> entries = new LinkedHashMap<String, Map<String, String>>();
        for (Map<String, Object> row : rows) {
            Map<String, String> attrs = new HashMap<String, String>();
            for (Map.Entry<String, Object> column : row.entrySet()) {
                String value = column.getValue() == null ? null : String.valueOf(column.getValue());
                String name = column.getKey().toUpperCase();
                attrs.put(name, value);
                attrs.put(camelCase(name), value);
            }
            String key = firstNotNull(attrs.get("DICT_KEY"), attrs.get("KEY"));
            attrs.put("key", key);
            attrs.put("value", firstNotNull(attrs.get("DICT_VALUE"), attrs.get("VALUE")));
            entries.put(key, attrs);
        }
        return entries;
    }

    private static String firstNotNull(String first, String second) {
        return first != null ? first : second;
    }

    private static String camelCase(String column) {
        StringBuilder name = new StringBuilder();
        boolean upper = false;
        for (char c : column.toLowerCase().toCharArray()) {
            if (c == '_') {
                upper = name.length() > 0;
            } else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return name.toString();
    }
}
