/*
 * Turns a stream of raw detail balances into one summed BalanceRow for each run of consecutive
 * rows that share a BalGroup, and adds the matching profit-and-loss carry-forward row when one
 * exists. getData connects DetailBalanceDS to the grouping iterator from get. Only when a
 * profit-and-loss map is given does it also wrap the result with filterEmptyRow. The grouping
 * iterator decrements the context's RowLimitManager for each emitted row and, at the end, caches
 * the row limit and the TotalCollectService totals. It also removes each matched group from
 * plBalMap, so the groups left over are emitted afterwards as standalone rows.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.RowLimitManager;
import kd.fi.gl.report.accbalance.v2.ds.impl.DetailBalanceDS;
import kd.fi.gl.report.accbalance.v2.model.BalGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 明细余额按分组相邻聚合，并合并损益结转日志数据
 */
public class DetailBalCollectService {

    /**
     * @param balSumGroup 聚合分组
     * @param plBalMap    损益结转日志聚合结果，按余额分组映射，可为空
     */
    public static Iterator<BalanceRow> getData(final BalSumGroup balSumGroup, Map<BalGroup, BalanceRow> plBalMap, AccBalQueryContext context) {

        // The source is only read forward, and rows are grouped by adjacency, so rows of one group
        // must arrive consecutively to come out as a single row.
        Iterator<IBalanceRow> detailBalItr = new DetailBalanceDS(balSumGroup, context).getData();

        Iterator<BalanceRow> detailItr = get(balSumGroup, detailBalItr, plBalMap, context);

        // Rows are filtered only when profit-and-loss data takes part; rows for which
        // CollectUtils.checkAmt fails on the query parameters are dropped.
        if (plBalMap != null) {
            detailItr = filterEmptyRow(detailItr, context);
        }

        return detailItr;

    }

    /**
     * hasNext reads source rows until one passes checkAmt and holds it in curRow; next returns
     * that row and clears it, so next returns null unless a true hasNext came first.
     */
    private static Iterator<BalanceRow> filterEmptyRow(Iterator<BalanceRow> detailItr, AccBalQueryContext context) {
        return new Iterator<BalanceRow>() {
            private BalanceRow curRow;

            @Override
            public boolean hasNext() {
                while (curRow == null) {
                    if (!detailItr.hasNext()) {
                        return false;
                    } else {
                        curRow = detailItr.next();
                        if (!CollectUtils.checkAmt(curRow, context.getQueryParam())) {
                            curRow = null;
                        }
                    }
                }
                return true;
            }

            @Override
            public BalanceRow next() {
                BalanceRow res = curRow;
                curRow = null;
                return res;
            }
        };
    }

    /**
     * The returned iterator keeps the open group in curGrp and curRow between calls; it yields the
     * detail groups first, then this balSumGroup's profit-and-loss rows that no detail group used.
     */
    private static Iterator<BalanceRow> get(final BalSumGroup balSumGroup, final Iterator<IBalanceRow> rawDetailBal, final Map<BalGroup, BalanceRow> plBalMap, AccBalQueryContext context) {

        final StateChart stateChart = context.getStateChart();
        final RowLimitManager rowLimit = context.getRowLimit();
        final TotalCollectService totalCollectService = context.getTotalCollectService();
        return new Iterator<BalanceRow>() {
            private BalGroup curGrp = null;
            private BalanceRow curRow = null;
            private Iterator<BalanceRow> remainedPlProfitRowItr;

            @Override
            public boolean hasNext() {
                // Detail output remains while the row limit is not reached and either raw rows
                // remain or a finished group is still held in curRow.
                boolean hasNext = !rowLimit.isOutOfRowLimit()
                        && (rawDetailBal.hasNext() || curRow != null);
                if (!hasNext) {
                    if (remainedPlProfitRowItr == null) {
                        // Built only when the detail side first reports no more output, so it
                        // reads the map after next has removed the matched groups; it keeps only
                        // entries whose key belongs to this balSumGroup.
                        remainedPlProfitRowItr = plBalMap == null ? Collections.emptyIterator()
                                : plBalMap.entrySet().stream().filter(e -> e.getKey().getBalSumGroup()
                                .equals(balSumGroup)).map(Map.Entry::getValue).iterator();
                    }
                    hasNext = remainedPlProfitRowItr.hasNext();
                }
                if (!hasNext) {
                    // Each hasNext call that ends with no more rows saves the row-limit state and
                    // the running totals for the query.
                    rowLimit.cacheResult();
                    totalCollectService.cache();
                }
                return hasNext;
            }

            @Override
            public BalanceRow next() {
                BalanceRow res = null;
                BalGroup resGrp = null;
                // The detail path runs while no leftover profit-and-loss row is pending; once the
                // remainder iterator has rows, each call returns one of them.
                if (remainedPlProfitRowItr == null || !remainedPlProfitRowItr.hasNext()) { //没有损益行
                    while (rawDetailBal.hasNext()) {
                        if (curRow == null) {
                            curRow = BalanceRow.create(context);
                        }
                        IBalanceRow nextRow = rawDetailBal.next();
                        // A raw row joins the current sum only when this key, built from org, the
                        // account display number (item1), currency, measure unit, assist group and
                        // common assist ids, equals curGrp.
                        BalGroup nextGrp = new BalGroup(context, nextRow.getOrgId(), "",
                                context.getShowAcctMidAndLongNum(nextRow.getAccountMid()).item1, "",
                                nextRow.getCurrencyId(), nextRow.getMeasureUnit(), nextRow.getAssgrpId(), nextRow.getComAssistIds());
                        if (curGrp == null) {
                            curGrp = nextGrp;
                        }
                        // Example with raw groups A, A, B: the first call sums both A rows, reads
                        // B, emits the A sum and opens a new curRow that already holds B; the
                        // second call finds the source empty, skips the loop, and the block below
                        // emits B.
                        if (nextGrp.equals(curGrp)) {
                            CollectUtils.sumTo(curRow, nextRow, stateChart);
                        } else {
                            res = curRow;
                            resGrp = curGrp;
                            res.setBalSumGroup(curGrp.getBalSumGroup());
                            res.setBalDetailGroup(curGrp.getBalDetailGroup());
                            // The profit-and-loss row is added only when the group closes, after
                            // all of its detail rows have been summed.
                            if (plBalMap != null && plBalMap.containsKey(curGrp)) { //合并损益结转日志数据
                                CollectUtils.sumTo(curRow, plBalMap.get(curGrp), stateChart);
                            }
                            curRow = BalanceRow.create(context);
                            curGrp = nextGrp;
                            CollectUtils.sumTo(curRow, nextRow, stateChart);
                            break;
                        }
                    }
                    // Reached when the source ran out while a group was still open; the group is
                    // emitted and curRow is cleared so that hasNext can report the end.
                    if (res == null && curRow != null) {
                        res = curRow;
                        resGrp = curGrp;
                        res.setBalSumGroup(curGrp.getBalSumGroup());
                        res.setBalDetailGroup(curGrp.getBalDetailGroup());
                        if (plBalMap != null && plBalMap.containsKey(curGrp)) { //合并损益结转日志数据
                            CollectUtils.sumTo(curRow, plBalMap.get(curGrp), stateChart);
                        }
                        curRow = null;
                    }
                } else {
                    // 输出未匹配到明细余额的剩余损益结转行
                    res = remainedPlProfitRowItr.next();
                }
                if (res != null) {
                    rowLimit.tryDecrement();
                    res.setRowType(RowType.DETAIL_SUMMARY);
                    res.setAcctLongNum(context.getAcctLongNumByEntityOrgMid(res.getAccountMid()));
                    if (stateChart.isShowOrgTree()) {
                        // Org level is made relative to the context's minimum parent level, the
                        // value that TreeDataCollectService stores when it builds the org tree.
                        res.setOrgLevel(context.getOrgLevelById(res.getOrgId()) - context.getMinParentLevel());
                    }
                    res.setAccountDc(context.getAcctDcByMid(res.getAccountMid()));
                    if (stateChart.isShowRptCurr()) {
                        CollectUtils.setRptAmt(res, context.getRptRate());
                    }
                    // Removing the emitted group keeps the remainder iterator from returning a row
                    // that was already merged, and a group that shows up again later finds no
                    // entry to merge a second time; leftover rows have a null resGrp and are not
                    // removed.
                    if (plBalMap != null) {
                        if (resGrp != null) {
                            plBalMap.remove(resGrp);
                        }
                    }
                }
                return res;
            }
        };
    }

}
