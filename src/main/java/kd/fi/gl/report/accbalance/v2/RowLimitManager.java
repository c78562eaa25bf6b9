package kd.fi.gl.report.accbalance.v2;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.util.StringUtils;
import kd.fi.gl.configuration.ReportConfiguration;

/**
 * 余额表的行数限制：记录本次查询还可输出的行数，按查询标识跨批次保存
 */
public class RowLimitManager {

    private final String cacheKey;
    private final AtomicInteger remained;
    private volatile boolean outOfRowLimit;

    public RowLimitManager(String queryId) {
        this.cacheKey = queryId + "#RowLimit";
        String cached = getCache().get(cacheKey);
        // The configured limit applies only to the first batch. Later batches continue from the
        // cached remainder.
        int limit = ReportConfiguration.ACCBAL_ROW_LIMIT.getInt();
        if (StringUtils.isNotEmpty(cached)) {
            limit = Integer.parseInt(cached);
            // A cached negative value means an earlier batch ran out, and the query stays out of
            // limit.
            outOfRowLimit = limit < 0;
        }
        remained = new AtomicInteger(limit);
    }

    private static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    /**
     * Takes one row; false, and out of limit from then on, when none is left.
     */
    public boolean tryDecrement() {
        // The counter keeps falling below zero after it runs out. With a limit of 2, the third
        // call sees 0, returns false and leaves -1.
        if (remained.getAndDecrement() <= 0) {
            outOfRowLimit = true;
            return false;
        }
        return true;
    }

    /**
     * Gives one row back, for a row that was counted and then not shown.
     */
    public void increment() {
        remained.incrementAndGet();
    }

    public boolean isOutOfRowLimit() {
        return outOfRowLimit;
    }

    public void cacheResult() {
        // Stored as -1 once out of limit, else the remainder is clamped at 0.
        getCache().put(cacheKey, String.valueOf(outOfRowLimit ? -1 : Math.max(remained.get(), 0)));
    }
}
