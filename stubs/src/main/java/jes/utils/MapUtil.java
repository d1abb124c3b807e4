/* Stand-in for the absent in-house framework (jes.utils): builds a map from alternating keys and values. */
package jes.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapUtil {

    /** mapAnything(k1, v1, k2, v2, ...) gives a mutable map in argument order; values may be null. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Map mapAnything(Object... keyValues) {
        if (keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("mapAnything needs key/value pairs, got " + keyValues.length + " arguments");
        }
        Map map = new LinkedHashMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
