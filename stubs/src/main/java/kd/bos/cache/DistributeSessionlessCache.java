// Stand-in for the report platform (shared string cache): only the members this module calls.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The cache shared by all requests: here a process-wide map. */
public class DistributeSessionlessCache {

    private final Map<String, String> map = new ConcurrentHashMap<>();

    public void put(String key, String value) {
        map.put(key, value);
    }

    public String get(String key) {
        return map.get(key);
    }

    public void remove(String key) {
        map.remove(key);
    }
}
