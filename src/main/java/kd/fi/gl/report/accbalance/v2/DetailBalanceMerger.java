/*
 * Walks a cached summary balance data set in pieces. At summary rows marked as detail sums whose
 * account shows assist items, it hands back the matching detail balance rows so both can be
 * interleaved. curSumRowIndex is the position carried across calls. cache(cacheId) saves it,
 * together with the data set's cache id, as JSON in the distributed cache, and create(cacheId,
 * algo) restores it. ThreadCache keeps the live instance under the same "#BalanceMerger" key.
 * Calls run in this order: create from a data set, read with nextSumAndDetailRows or
 * getAllSumRows, cache, restore in a later request, then close.
 */
package kd.fi.gl.report.accbalance.v2;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.accbalance.v2.collect.DetailBalCollectService;
import kd.fi.gl.report.accbalance.v2.model.BalGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.util.GLApp;

/**
 * 汇总余额行与明细余额行的合并
 */
public class DetailBalanceMerger {
    /**
     * Index of the next summary row to read; every row before it has already been returned.
     */
    private int curSumRowIndex;
    private final CachedDataSet summaryBal;
    private final Algo algo;
    private final AccBalActionTracer tracer = AccBalActionTracer.get();

    public DetailBalanceMerger(CachedDataSet summaryBal, int curSumRowIndex, Algo algo) {
        this.summaryBal = summaryBal;
        this.curSumRowIndex = curSumRowIndex;
        this.algo = algo;
    }

    static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    public static DetailBalanceMerger create(DataSet summaryBal, Algo algo) {
        // Caching the summary rows gives access by row index and a cache id that later requests
        // can reopen.
        CachedDataSet summaryBalCache = summaryBal.cache(CacheHint.getDefault());
        // The thread-cache key is built from the new data set's own cache id, and reading starts
        // at row 0.
        String cacheKey = summaryBalCache.getCacheId() + "#BalanceMerger";
        DetailBalanceMerger merger = new DetailBalanceMerger(summaryBalCache, 0, algo);
        ThreadCache.put(cacheKey, merger);
        return merger;
    }

    public static DetailBalanceMerger create(String cacheId, Algo algo) {
        try {
            String cacheKey = cacheId + "#BalanceMerger";
            String mergeInfoStr = getCache().get(cacheKey);
            // No stored position means the merger was never cached or was closed, and null is
            // returned.
            if (mergeInfoStr == null) {
                return null;
            }
            MergerInfo mergerInfo = JSONUtils.cast(mergeInfoStr, MergerInfo.class);
            DetailBalanceMerger merger = (DetailBalanceMerger) ThreadCache.get(cacheKey);
            if (merger == null) {
                CachedDataSet summaryBal = Algo.getCacheDataSet(mergerInfo.getSummaryBalCacheId());
                merger = new DetailBalanceMerger(summaryBal, mergerInfo.getCurIndex(), algo);
                ThreadCache.put(cacheKey, merger);
            } else {
                merger.curSumRowIndex = mergerInfo.getCurIndex();
            }
            return merger;
        } catch (Exception e) {
            LogFactory.getLog(DetailBalanceMerger.class).error(e);
            throw new KDBizException(ResManager.loadKDString("报表缓存已失效，请重新查询。", "DetailBalanceMerger_001", GLApp.instance.reportModule()));
        }
    }

    public boolean hasNext() {
        return curSumRowIndex < summaryBal.getRowCount();
    }

    public Tuple<DataSet, Iterator<BalanceRow>> nextSumAndDetailRows(AccBalQueryContext context) {
        RowMeta rowMeta = summaryBal.getRowMeta();
        DataSetBuilder resBuilder = algo.createDataSetBuilder(rowMeta);
        Iterator<Row> summaryBalItr = summaryBal.iterator(curSumRowIndex, summaryBal.getRowCount());
        // Returns null when no summary rows remain from the current index.
        if (!summaryBalItr.hasNext()) {
            return null;
        }
        while (summaryBalItr.hasNext()) {
            // The index moves past each row before any return, so the row that triggers a detail
            // return is not read again on the next call.
            curSumRowIndex++;
            Row nextSummaryRow = summaryBalItr.next();
            resBuilder.append(nextSummaryRow);

            BalSumGroup nextGrp = createGrp(context, rowMeta, nextSummaryRow);
            tracer.fetchDetailGrpRow(nextGrp);

            // Reading stops at the first detail-sum row whose account shows assist items and
            // yields at least one detail row, and the returned set ends with that row. For
            // example, with five rows of which only row 2 qualifies, a call from index 0 returns
            // rows 0 to 2 plus the details and leaves the index at 3.
            if (nextSummaryRow.getBoolean("detailSumRow")) {
                boolean showAssist = context.needShowAssist(context.getLongNumByMid(nextSummaryRow.getLong("acctmid")));
                if (showAssist) {
                    // Profit and loss balances cached for this group are passed into the detail
                    // collection.
                    Map<BalGroup, BalanceRow> plBalMap = PLBalanceCacheHelper.getPlBalFromCache(context, nextGrp);
                    Iterator<BalanceRow> detailBalItr = DetailBalCollectService.getData(nextGrp, plBalMap, context);
                    if (detailBalItr.hasNext()) {
                        return new Tuple<>(resBuilder.build(), detailBalItr);
                    }
                }
            }
        }
        // Without a qualifying row, all remaining rows are returned with an empty iterator and
        // hasNext becomes false.
        return new Tuple<>(resBuilder.build(), Collections.emptyIterator());
    }

    public DataSet getAllSumRows() {
        RowMeta rowMeta = summaryBal.getRowMeta();
        DataSetBuilder resBuilder = algo.createDataSetBuilder(rowMeta);
        // Copies every remaining row and moves the index to the end, with no detail lookup.
        summaryBal.iterator(curSumRowIndex, summaryBal.getRowCount()).forEachRemaining(resBuilder::append);
        curSumRowIndex = summaryBal.getRowCount();
        return resBuilder.build();
    }

    public RowMeta getRowMeta() {
        return summaryBal.getRowMeta();
    }

    private static BalSumGroup createGrp(AccBalQueryContext context, RowMeta rowMeta, Row balRow) {
        // A field missing from the row meta gives a negative index, and the group then uses 0 for
        // that dimension.
        int index = rowMeta.getFieldIndex("org", false);
        long org = index >= 0 ? balRow.getLong(index) : 0;
        index = rowMeta.getFieldIndex("acctmid", false);
        long acct = index >= 0 ? balRow.getLong(index) : 0;
        index = rowMeta.getFieldIndex("currency", false);
        long currency = index >= 0 ? balRow.getLong(index) : 0;
        return BalSumGroup.createGrp(context, org, acct, currency);
    }

    public static void close(String cacheId) {
        String cacheKey = cacheId + "#BalanceMerger";
        // Removes both the thread-local instance and the stored position, so a later
        // create(cacheId, algo) returns null.
        ThreadCache.remove(cacheKey);
        getCache().remove(cacheKey);
    }

    public void cache(String cacheId) {
        String cacheKey = cacheId + "#BalanceMerger";
        // Only the position and the summary data set's cache id are stored; the rows themselves
        // stay in the data set cache.
        MergerInfo mergerInfo = new MergerInfo();
        mergerInfo.setCurIndex(curSumRowIndex);
        mergerInfo.setSummaryBalCacheId(summaryBal.getCacheId());
        try {
            getCache().put(cacheKey, JSONUtils.toString(mergerInfo));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JSON form of the merger's position, written by cache and read back by create(cacheId, algo).
     */
    static class MergerInfo {
        private String summaryBalCacheId;
        private int curIndex;

        public String getSummaryBalCacheId() {
            return summaryBalCacheId;
        }

        public void setSummaryBalCacheId(String summaryBalCacheId) {
            this.summaryBalCacheId = summaryBalCacheId;
        }

        public int getCurIndex() {
            return curIndex;
        }

        public void setCurIndex(int curIndex) {
            this.curIndex = curIndex;
        }
    }
}
