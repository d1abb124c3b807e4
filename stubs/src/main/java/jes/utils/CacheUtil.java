/* Stand-in for the absent in-house framework (jes.utils): named in-memory application caches filled on demand. */
package jes.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.tools.ObjectBuilder;

import org.apache.log4j.Logger;

public class CacheUtil {

    private static final Logger logger = Logger.getLogger(CacheUtil.class);

    private static final Map<String, Map<String, Object>> CACHES = new ConcurrentHashMap<String, Map<String, Object>>();

    private static final Map<String, String> DESCRIPTIONS = new ConcurrentHashMap<String, String>();

    /** Declares a cache; registering it again keeps its entries. */
    public static void registerCache(String cacheName, String description) {
        cache(cacheName);
        if (description != null) {
            DESCRIPTIONS.put(cacheName, description);
        }
    }

    /** The cached value of key, built by the builder on a miss. A null result is returned but not cached. */
    public static Object getCacheValue(String cacheName, String key, ObjectBuilder<?> builder) {
        Map<String, Object> cache = cache(cacheName);
        Object value = cache.get(key);
        if (value == null) {
            value = builder.getObject();
            if (value != null) {
                Object previous = cache.putIfAbsent(key, value);
                if (previous != null) {
                    value = previous;
                }
            }
        }
        return value;
    }

    public static void clearCache(String cacheName) {
        Map<String, Object> cache = CACHES.get(cacheName);
        if (cache != null) {
            cache.clear();
            logger.info("cache cleared: " + cacheName + (DESCRIPTIONS.containsKey(cacheName) ? " (" + DESCRIPTIONS.get(cacheName) + ")" : ""));
        }
    }

    private static Map<String, Object> cache(String cacheName) {
        Map<String, Object> cache = CACHES.get(cacheName);
        if (cache == null) {
            CACHES.putIfAbsent(cacheName, new ConcurrentHashMap<String, Object>());
            cache = CACHES.get(cacheName);
        }
        return cache;
    }
}
