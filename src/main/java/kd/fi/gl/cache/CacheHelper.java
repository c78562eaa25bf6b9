package kd.fi.gl.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * 总账缓存
 */
public class CacheHelper {

    /**
     * The shared (distributed) cache. Every module uses the one sessionless cache, so keys must
     * name their owner.
     */
    public static DistributeSessionlessCache getDistributeCache(CacheModule module) {
        // Every module gets the same cache instance, so callers must prefix their keys with their
        // owner.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }
}
