/*
 * Keeps the P&L balance rows of a query, keyed by balance group, in the distributed sessionless
 * cache under a key built from the query id. One batch stores the whole map with cache, and later
 * batches read back only the rows of their own summary group. getPlBalFromCache deserializes the
 * full entry on every call and then filters it; clear removes the entry.
 */
package kd.fi.gl.report.accbalance.v2;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.fi.gl.report.accbalance.v2.model.BalGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;

/**
 * 损益数据（损益期初、结转凭证）按余额分组的汇总，在汇总批次缓存，供后续明细批次合并到明细行
 */
public class PLBalanceCacheHelper {

    private static String getCacheKey(String queryId) {
        return queryId + "#PLBalance";
    }

    private static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    public static void cache(String queryId, Map<BalGroup, BalanceRow> plBalMap) {
        // A HashMap copy is serialized, so the stored value does not depend on the map type the
        // caller passes in.
        getCache().put(getCacheKey(queryId), SerializationUtils.serializeToBase64(new HashMap<>(plBalMap)));
    }

    public static void clear(String queryId) {
        getCache().remove(getCacheKey(queryId));
    }

    /**
     * The cached P&L rows of one summary group, as a new map; null when nothing was cached for the
     * query.
     */
    public static Map<BalGroup, BalanceRow> getPlBalFromCache(AccBalQueryContext context, BalSumGroup sumGroup) {
        String cached = getCache().get(getCacheKey(context.getQueryId()));
        if (cached == null) {
            return null;
        }
        Map<BalGroup, BalanceRow> all = SerializationUtils.deSerializeFromBase64(cached);
        Map<BalGroup, BalanceRow> res = new HashMap<>();
        all.forEach((grp, row) -> {
            // Matching relies on BalSumGroup.equals. An empty result, not null, means rows were
            // cached for the query but none belong to this group.
            if (grp.getBalSumGroup().equals(sumGroup)) {
                res.put(grp, row);
            }
        });
        return res;
    }
}
