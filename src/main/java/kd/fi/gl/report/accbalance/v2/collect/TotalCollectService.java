/*
 * Keeps a grand-total row for the balance report in a 31-slot BigDecimal array and turns it into a
 * one-row DataSet. The array is keyed by query id. create loads it from the thread cache or the
 * distributed sessionless cache. sum and sumAll add detail rows into it. cache writes it back;
 * DetailBalCollectService calls cache when a detail iterator runs out. getData emits the TOTAL row
 * and deletes both cache entries, so totals carry over between calls for the same query until
 * getData runs.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.SettableArrayRow;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.util.StringUtils;
import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalActionTracer;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

public class TotalCollectService {


    /**
     * Field initializers run in declaration order, so each slot name below gets the next integer:
     * 0 for yearBeginDebitLocal up to 29 for endCreditRpt.
     */
    private int i = 0;
    private final int yearBeginDebitLocal = i++;
    private final int yearBeginCreditLocal = i++;
    private final int beginDebitLocal = i++;
    private final int beginCreditLocal = i++;
    private final int debitLocal = i++;
    private final int creditLocal = i++;
    private final int yearDebitLocal = i++;
    private final int yearCreditLocal = i++;
    private final int endDebitLocal = i++;
    private final int endCreditLocal = i++;
    private final int yearBeginDebitFor = i++;
    private final int yearBeginCreditFor = i++;
    private final int beginDebitFor = i++;
    private final int beginCreditFor = i++;
    private final int debitFor = i++;
    private final int creditFor = i++;
    private final int yearDebitFor = i++;
    private final int yearCreditFor = i++;
    private final int endDebitFor = i++;
    private final int endCreditFor = i++;
    private final int yearBeginDebitRpt = i++;
    private final int yearBeginCreditRpt = i++;
    private final int beginDebitRpt = i++;
    private final int beginCreditRpt = i++;
    private final int debitRpt = i++;
    private final int creditRpt = i++;
    private final int yearDebitRpt = i++;
    private final int yearCreditRpt = i++;
    private final int endDebitRpt = i++;
    private final int endCreditRpt = i++;
    /**
     * Slot 30 is a flag, not an amount: it becomes ONE once any row or empty row is collected and
     * stays ZERO otherwise, and getData outputs no row while it is zero. Adding a slot moves count
     * and needs a longer array in create.
     */
    private final int count = i++;


    /**
     * The layout is fixed by the index fields: ten local-currency slots, ten foreign, ten
     * report-currency, then the flag.
     */
    private final BigDecimal[] totalData;
    private final String cacheKey;

    private final StateChart stateChart;

    static DistributeSessionlessCache getCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }


    public TotalCollectService(BigDecimal[] totalData, StateChart stateChart, String cacheKey) {
        this.totalData = totalData;
        this.cacheKey = cacheKey;
        this.stateChart = stateChart;
    }


    /**
     * On a ThreadCache miss for this key, the supplier restores the array that cache serialized or
     * starts from zeros; on a hit, ThreadCache returns its stored instance, which the supplier
     * does not rebuild.
     */
    public static TotalCollectService create(String queryId, StateChart stateChart) {
        String cacheKey = queryId + "#TotalSummary";
        return ThreadCache.get(cacheKey, () -> {
            String summaryRowStr = getCache().get(cacheKey);
            // The length of 31 matches the index fields 0 to 30; every slot starts at ZERO so add
            // never meets null.
            BigDecimal[] totalData = new BigDecimal[31];
            Arrays.fill(totalData, BigDecimal.ZERO);
            if (StringUtils.isNotEmpty(summaryRowStr)) {
                totalData = SerializationUtils.deSerializeFromBase64(summaryRowStr);
            }
            return new TotalCollectService(totalData, stateChart, cacheKey);
        }, true);
    }

    /**
     * Only rows flagged as detail sum rows are added, so other rows in the same list, such as
     * summary rows, are not counted twice.
     */
    public synchronized void sumAll(List<BalanceRow> balRows) {
        balRows.stream().filter(BalanceRow::isDetailSumRow).forEach(this::sum);
    }

    public void sum(BalanceRow balRow) {
        sum(totalData, balRow);
    }

    /**
     * Marks the total as present without adding any amount, so getData still outputs a TOTAL row,
     * with all amounts zero.
     */
    public void collectEmptyRow() {
        totalData[count] = BigDecimal.ONE;
    }

    /**
     * Balance columns (year begin, begin and end) are split by CollectUtils.balAdjust, called with
     * true for the debit slot and false for the credit slot, from the row's account direction and
     * the show-by-direction flag; period and year-to-date amounts are added as they are.
     */
    private void sum(BigDecimal[] totalData, BalanceRow row) {
        totalData[count] = BigDecimal.ONE;
        boolean showByDc = stateChart.isShowByDc();
        totalData[yearBeginDebitLocal] = totalData[yearBeginDebitLocal].add(CollectUtils.balAdjust(row.getYearBeginLocal(), row.getAccountDc(), showByDc, true));
        totalData[yearBeginCreditLocal] = totalData[yearBeginCreditLocal].add(CollectUtils.balAdjust(row.getYearBeginLocal(), row.getAccountDc(), showByDc, false));
        totalData[beginDebitLocal] = totalData[beginDebitLocal].add(CollectUtils.balAdjust(row.getBeginLocal(), row.getAccountDc(), showByDc, true));
        totalData[beginCreditLocal] = totalData[beginCreditLocal].add(CollectUtils.balAdjust(row.getBeginLocal(), row.getAccountDc(), showByDc, false));
        totalData[debitLocal] = totalData[debitLocal].add(row.getDebitLocal());
        totalData[creditLocal] = totalData[creditLocal].add(row.getCreditLocal());
        totalData[yearDebitLocal] = totalData[yearDebitLocal].add(row.getYearDebitLocal());
        totalData[yearCreditLocal] = totalData[yearCreditLocal].add(row.getYearCreditLocal());
        totalData[endDebitLocal] = totalData[endDebitLocal].add(CollectUtils.balAdjust(row.getEndLocal(), row.getAccountDc(), showByDc, true));
        totalData[endCreditLocal] = totalData[endCreditLocal].add(CollectUtils.balAdjust(row.getEndLocal(), row.getAccountDc(), showByDc, false));
        // Foreign and report-currency slots are summed only when those columns are shown;
        // otherwise they keep their earlier value, which is zero for a fresh array.
        if (stateChart.isForeignCurr()) {
            totalData[yearBeginDebitFor] = totalData[yearBeginDebitFor].add(CollectUtils.balAdjust(row.getYearBeginFor(), row.getAccountDc(), showByDc, true));
            totalData[yearBeginCreditFor] = totalData[yearBeginCreditFor].add(CollectUtils.balAdjust(row.getYearBeginFor(), row.getAccountDc(), showByDc, false));
            totalData[beginDebitFor] = totalData[beginDebitFor].add(CollectUtils.balAdjust(row.getBeginFor(), row.getAccountDc(), showByDc, true));
            totalData[beginCreditFor] = totalData[beginCreditFor].add(CollectUtils.balAdjust(row.getBeginFor(), row.getAccountDc(), showByDc, false));
            totalData[debitFor] = totalData[debitFor].add(row.getDebitFor());
            totalData[creditFor] = totalData[creditFor].add(row.getCreditFor());
            totalData[yearDebitFor] = totalData[yearDebitFor].add(row.getYearDebitFor());
            totalData[yearCreditFor] = totalData[yearCreditFor].add(row.getYearCreditFor());
            totalData[endDebitFor] = totalData[endDebitFor].add(CollectUtils.balAdjust(row.getEndFor(), row.getAccountDc(), showByDc, true));
            totalData[endCreditFor] = totalData[endCreditFor].add(CollectUtils.balAdjust(row.getEndFor(), row.getAccountDc(), showByDc, false));
        }
        if (stateChart.isShowRptCurr()) {
            totalData[yearBeginDebitRpt] = totalData[yearBeginDebitRpt].add(CollectUtils.balAdjust(row.getYearBeginRpt(), row.getAccountDc(), showByDc, true));
            totalData[yearBeginCreditRpt] = totalData[yearBeginCreditRpt].add(CollectUtils.balAdjust(row.getYearBeginRpt(), row.getAccountDc(), showByDc, false));
            totalData[beginDebitRpt] = totalData[beginDebitRpt].add(CollectUtils.balAdjust(row.getBeginRpt(), row.getAccountDc(), showByDc, true));
            totalData[beginCreditRpt] = totalData[beginCreditRpt].add(CollectUtils.balAdjust(row.getBeginRpt(), row.getAccountDc(), showByDc, false));
            totalData[debitRpt] = totalData[debitRpt].add(row.getDebitRpt());
            totalData[creditRpt] = totalData[creditRpt].add(row.getCreditRpt());
            totalData[yearDebitRpt] = totalData[yearDebitRpt].add(row.getYearDebitRpt());
            totalData[yearCreditRpt] = totalData[yearCreditRpt].add(row.getYearCreditRpt());
            totalData[endDebitRpt] = totalData[endDebitRpt].add(CollectUtils.balAdjust(row.getEndRpt(), row.getAccountDc(), showByDc, true));
            totalData[endCreditRpt] = totalData[endCreditRpt].add(CollectUtils.balAdjust(row.getEndRpt(), row.getAccountDc(), showByDc, false));
        }
    }


    /**
     * Logs the totals and stores them under cacheKey as a Base64 string, which create reads back
     * in a later call.
     */
    public void cache() {
        AccBalActionTracer.get().logTotalData(totalData);
        getCache().put(this.cacheKey, SerializationUtils.serializeToBase64(this.totalData));
    }


    /**
     * Returns an empty DataSet for rowMeta when nothing was collected; otherwise it returns one
     * TOTAL row.
     */
    public DataSet getData(MulOrgQPRpt param, RowMeta rowMeta) {
        AccBalActionTracer.get().logTotalData(totalData);
        // Both cache entries are removed first, so a later create for the same query id starts
        // again from zeros instead of adding to these totals.
        ThreadCache.remove(cacheKey);
        getCache().remove(cacheKey);
        DataSetBuilder builder = Algo.create("TotalCollectService").createDataSetBuilder(rowMeta);
        if (totalData[count].signum() == 0) {
            return builder.build();
        }
        SettableArrayRow data = new SettableArrayRow(rowMeta);
        // The currency column is filled, with the queried currency, only for a foreign-currency
        // query.
        if (param.getCurType() == CurType.FOREIGN) {
            data.setValue(rowMeta.getFieldIndex("currency"), param.getCurrency());
        }
        data.setValue(rowMeta.getFieldIndex("rowtype"), RowType.TOTAL.name());
        // In org-tree mode the total is a non-group node with parent 0 and rowid
        // Integer.MAX_VALUE, the largest int value.
        if (param.isShowOrgTree()) {
            data.setValue(rowMeta.getFieldIndex("isgroupnode"), false);
            data.setValue(rowMeta.getFieldIndex("rowid"), Integer.MAX_VALUE);
            data.setValue(rowMeta.getFieldIndex("pid"), 0);
        }
        // Each block is mapped in this order: debit and credit for year begin, begin, period,
        // year-to-date and end; the foreign and report blocks below use the same pattern.
        data.setValue(rowMeta.getFieldIndex("yearbdebitlocal"), totalData[yearBeginDebitLocal]);
        data.setValue(rowMeta.getFieldIndex("yearbcreditlocal"), totalData[yearBeginCreditLocal]);
        data.setValue(rowMeta.getFieldIndex("begindebitlocal"), totalData[beginDebitLocal]);
        data.setValue(rowMeta.getFieldIndex("begincreditlocal"), totalData[beginCreditLocal]);
        data.setValue(rowMeta.getFieldIndex("debitlocal"), totalData[debitLocal]);
        data.setValue(rowMeta.getFieldIndex("creditlocal"), totalData[creditLocal]);
        data.setValue(rowMeta.getFieldIndex("yeardebitlocal"), totalData[yearDebitLocal]);
        data.setValue(rowMeta.getFieldIndex("yearcreditlocal"), totalData[yearCreditLocal]);
        data.setValue(rowMeta.getFieldIndex("enddebitlocal"), totalData[endDebitLocal]);
        data.setValue(rowMeta.getFieldIndex("endcreditlocal"), totalData[endCreditLocal]);
        if (stateChart.isForeignCurr()) {
            data.setValue(rowMeta.getFieldIndex("yearbdebitfor"), totalData[yearBeginDebitFor]);
            data.setValue(rowMeta.getFieldIndex("yearbcreditfor"), totalData[yearBeginCreditFor]);
            data.setValue(rowMeta.getFieldIndex("begindebitfor"), totalData[beginDebitFor]);
            data.setValue(rowMeta.getFieldIndex("begincreditfor"), totalData[beginCreditFor]);
            data.setValue(rowMeta.getFieldIndex("debitfor"), totalData[debitFor]);
            data.setValue(rowMeta.getFieldIndex("creditfor"), totalData[creditFor]);
            data.setValue(rowMeta.getFieldIndex("yeardebitfor"), totalData[yearDebitFor]);
            data.setValue(rowMeta.getFieldIndex("yearcreditfor"), totalData[yearCreditFor]);
            data.setValue(rowMeta.getFieldIndex("enddebitfor"), totalData[endDebitFor]);
            data.setValue(rowMeta.getFieldIndex("endcreditfor"), totalData[endCreditFor]);
        }
        if (stateChart.isShowRptCurr()) {
            // The report-currency block also carries the report currency id from the query
            // parameters.
            data.setValue(rowMeta.getFieldIndex("currencyrptid"), param.getCurRpt());
            data.setValue(rowMeta.getFieldIndex("yearbdebitrpt"), totalData[yearBeginDebitRpt]);
            data.setValue(rowMeta.getFieldIndex("yearbcreditrpt"), totalData[yearBeginCreditRpt]);
            data.setValue(rowMeta.getFieldIndex("begindebitrpt"), totalData[beginDebitRpt]);
            data.setValue(rowMeta.getFieldIndex("begincreditrpt"), totalData[beginCreditRpt]);
            data.setValue(rowMeta.getFieldIndex("debitrpt"), totalData[debitRpt]);
            data.setValue(rowMeta.getFieldIndex("creditrpt"), totalData[creditRpt]);
            data.setValue(rowMeta.getFieldIndex("yeardebitrpt"), totalData[yearDebitRpt]);
            data.setValue(rowMeta.getFieldIndex("yearcreditrpt"), totalData[yearCreditRpt]);
            data.setValue(rowMeta.getFieldIndex("enddebitrpt"), totalData[endDebitRpt]);
            data.setValue(rowMeta.getFieldIndex("endcreditrpt"), totalData[endCreditRpt]);
        }
        builder.append(data);
        return builder.build();
    }


}
