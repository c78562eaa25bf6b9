// Stand-in for the report platform (per-thread cache): only the members this module calls.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

/** Objects kept for the current thread (the current request). */
public class ThreadCache {

    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    public static void put(String key, Object value) {
        CACHE.get().put(key, value);
    }

    public static Object get(String key) {
        return CACHE.get().get(key);
    }

    /** Loads the value when the key is absent, and keeps it if cacheLoaded is true. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, CacheLoader<T> loader, boolean cacheLoaded) {
        Map<String, Object> map = CACHE.get();
        T value = (T) map.get(key);
        if (value == null) {
            value = loader.load();
            if (cacheLoaded) {
                map.put(key, value);
            }
        }
        return value;
    }

    public static void remove(String key) {
        CACHE.get().remove(key);
    }
}
