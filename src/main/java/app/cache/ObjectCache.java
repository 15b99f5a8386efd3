package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The map is static and raw-typed, so all callers share one untyped store.
 */
public abstract class ObjectCache {

    private static Map cache = new HashMap();

    /**
     * 按键查找条目：键存在时先对存储的值调用类型检查辅助方法，随后抛出异常；键不存在时返回 null
     */
    public static CacheEntry lookup(String key) {
        if (cache.containsKey(key)) {
            android.support.v4.media.session.b_2.a(cache.get(key));
            throw null;
        } else {
            // A key that is not present returns null instead of throwing.
            return null;
        }
    }
}
