package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The map is static and raw-typed, so all callers share one untyped store.
 */
public abstract class ObjectCache {

    private static Map cache = new HashMap();

    /**
     * 按键查找条目：键存在时返回存储的条目；键不存在时返回 null
     */
    public static CacheEntry lookup(String key) {
        if (cache.containsKey(key)) {
            return (CacheEntry) cache.get(key);
        } else {
            // A key that is not present returns null.
            return null;
        }
    }
}
