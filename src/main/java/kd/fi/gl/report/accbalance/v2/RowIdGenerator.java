/*
 * Hands out row ids for one query that continue across batches. The constructor resumes from the
 * last id cached under the query id, next increments it atomically, and cacheResult stores the
 * latest id for the next batch.
 */
package kd.fi.gl.report.accbalance.v2;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.util.StringUtils;

/**
 * 行标识生成器：行标识从1开始（0表示没有上级行），按查询标识跨批次连续编号
 */
public class RowIdGenerator {

    private final String cacheKey;
    private final AtomicInteger lastId;

    public RowIdGenerator(String queryId) {
        this.cacheKey = queryId + "#RowId";
        String cached = getCache().get(cacheKey);
        // With no cached value the counter starts at 0, so the first id is 1.
        lastId = new AtomicInteger(StringUtils.isNotEmpty(cached) ? Integer.parseInt(cached) : 0);
    }

    private static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    public int next() {
        return lastId.incrementAndGet();
    }

    public void cacheResult() {
        getCache().put(cacheKey, String.valueOf(lastId.get()));
    }
}
