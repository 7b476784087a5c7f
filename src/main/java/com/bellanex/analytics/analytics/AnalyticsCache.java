package com.bellanex.analytics.analytics;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache. Entries remain until invalidate or clear is called.
 */
public class AnalyticsCache {
    private static final ConcurrentHashMap<String, Object> cacheMap = new ConcurrentHashMap<>();

    public static void invalidate(String worldId) {
        if (worldId == null) {
            cacheMap.clear();
        } else {
            // Entries are stored as "worldId:key". The all-worlds entries ("ALL", and "global" for
            // the null id) include this world, so they are dropped too.
            String prefix = worldId + ":";
            // The trailing colon in the prefix keeps "w1" from also removing entries of "w10".
            cacheMap.keySet().removeIf(k -> k.startsWith(prefix) || k.startsWith("ALL:") || k.startsWith("global:"));
        }
    }

    public static void put(String worldId, String key, Object value) {
        cacheMap.put(worldId + ":" + key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String worldId, String key, Class<T> clazz) {
        Object val = cacheMap.get(worldId + ":" + key);
        // A missing entry and an entry of a different type both return null, so callers treat
        // either as a miss.
        if (clazz.isInstance(val)) {
            return (T) val;
        }
        return null;
    }

    public static void clear() {
        cacheMap.clear();
    }
}
