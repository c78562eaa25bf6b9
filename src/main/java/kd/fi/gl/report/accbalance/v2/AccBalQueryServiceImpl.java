/*
 * Builds the account-balance report one batch at a time and turns collected balance rows into
 * DataSets. queryByBatch is the entry point and picks one of three paths. A plain batch runs
 * doBatchQuery once. A single batch is split by first-level account and the parts run in parallel.
 * The total batch returns only the accumulated total rows. All paths share one row-limit manager,
 * one row-id generator and one total collector, each keyed by the batch query id; these are cached
 * again after every batch. doMultiOrgAndAssistQuery also carries a DetailBalanceMerger from one
 * batch to the next through a cache keyed by the same id.
 */
package kd.fi.gl.report.accbalance.v2;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoContext;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.logging.LogFactory;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.exception.GLErrorCode;
import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamFactory;
import kd.fi.gl.report.accbalance.v2.collect.AccBalCollectService;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.collect.OrgTreeInfo;
import kd.fi.gl.report.accbalance.v2.collect.TotalCollectService;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.report.batchquery.IQueryService;
import kd.fi.gl.report.subsidiary.v2.core.ResultField;

/**
 * Supplies the account-balance implementation of IQueryService; getAlgo returns the Algo instance
 * behind every DataSet built here.
 */
public class AccBalQueryServiceImpl implements IQueryService<AccBalBatchRow> {

    /**
     * A single named Algo is shared by every call on this instance, including the worker threads
     * started by doSingleBatchQuery.
     */
    private final Algo algo = Algo.create("AccBal#BatchQuery");
    /**
     * Name of the boolean column that flags detail-sum rows; getResultFields adds this column on
     * every path.
     */
    public static final String DETAIL_SUM_ROW = "detailSumRow";
    /**
     * Name of the output column that holds the account mid, kept next to the resolved account id.
     */
    public static final String ACCT_MID = "acctmid";

    @Override
    public Algo getAlgo() {
        return algo;
    }

    @Override
    public DataSet queryByBatch(AccBalBatchRow batchRow, ReportQueryParam queryParam, Object selectObj) {
        ReportBatchQueryInfo batchInfo = (ReportBatchQueryInfo) queryParam.byBatchInfo();
        // The batch dataset cache id is the queryId; every cached piece of state below is keyed by
        // it.
        String queryId = batchInfo.getBatchByDataSetCacheId();
        // Reads the parsed report parameter from the thread cache (or creates it), so repeated
        // batches on a thread reuse one MulOrgQPRpt.
        MulOrgQPRpt param = (MulOrgQPRpt) QueryParamFactory.createOrGetWithThreadCache(queryParam, "gl_rpt_accountbalance", false);
        try (AccBalActionTracer tracer = AccBalActionTracer.get()) {
            // These three objects are built from queryId and are written back by cacheResult or
            // cache near the end of the try block.
            RowLimitManager rowLimit = new RowLimitManager(queryId);
            RowIdGenerator rowIdGenerator = new RowIdGenerator(queryId);
            TotalCollectService totalCollector = TotalCollectService.create(queryId, new StateChart(param));
            DataSet res;
            // Non-total batches return their own rows and add them to the total collector; the
            // total batch returns only the accumulated totals.
            if (!batchRow.isTotalBatch()) {
                if (batchRow.isSingleBatchRow()) {
                    res = doSingleBatchQuery(queryId, param, rowLimit, rowIdGenerator, totalCollector);
                } else {
                    res = doBatchQuery(batchRow, queryId, param, rowLimit, rowIdGenerator, totalCollector, null);
                }
                if (res == null) {
                    // A null result returns before totalCollector.cache and before either
                    // cacheResult call, so nothing is stored for this batch.
                    return null;
                }
                // Saves the totals summed during this batch, so the later total batch can read
                // them through the same queryId.
                totalCollector.cache();
            } else {
                try (AccBalQueryContext context = AccBalQueryContext
                    .open(param, batchRow, rowLimit, rowIdGenerator, totalCollector)) {
                    List<ResultField<BalanceRow>> resultFields = getResultFields(param, context);
                    // An empty iterator yields a zero-row DataSet whose row meta gives the total
                    // rows the same column layout as the detail rows.
                    res = toDataSet(resultFields, Collections.emptyIterator(), context);
                }
                // The total rows are built against res's row meta, so the union on the next line
                // joins DataSets with matching columns.
                DataSet total = totalCollector.getData(param, res.getRowMeta());
                res = res.union(total);
                if (rowLimit.isOutOfRowLimit()) {
                    // Checked only on the total batch, after every data batch has had a chance to
                    // use up the limit.
                    setOutOfLimit(queryId);
                }
            }
            rowIdGenerator.cacheResult();
            rowLimit.cacheResult();
            return res;
        } catch (Throwable e) {
            LogFactory.getLog(AccBalQueryServiceImpl.class).error(e);
            throw new KDBizException(e, GLErrorCode.SYS_ERR);
        }
    }

    /**
     * Marks the query as truncated in the distributed sessionless cache under the key queryId plus
     * "#outoflimit", with the value "true".
     */
    private void setOutOfLimit(String queryId) {
        CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache()
            .put(queryId + "#outoflimit", "true");
    }

    /**
     * Runs one sub-batch per first-level account in parallel. All tasks share the row limit,
     * row-id generator and total collector passed in.
     */
    private DataSet doSingleBatchQuery(String queryId, MulOrgQPRpt param, RowLimitManager rowLimit,
        RowIdGenerator rowIdGenerator, TotalCollectService totalCollector) {
        List<AccBalBatchRow> batchRows = getSplitBatches(param);
        List<Future<DataSet>> batchResults = new ArrayList<>(batchRows.size());
        // The org tree info is built once, only when the org tree is shown, and every task
        // receives the same instance.
        OrgTreeInfo orgTreeInfo = (param.isShowOrgTree() ? new OrgTreeInfo(param.getOrgViewId(), new HashSet<>(param.getAllEntityOrgs())) : null);
        // The caller's RequestContext is captured here and passed to every submitted task.
        RequestContext context = RequestContext.getOrCreate();
        batchRows.forEach(batchRow -> {
            Future<DataSet> oneBatchDs = ThreadService.submit(
                () -> doBatchQuery(batchRow, queryId, param, rowLimit, rowIdGenerator, totalCollector, orgTreeInfo),
                TaskType.GL_ACCOUNT_BALANCE_QUERY_DATA, context);
            batchResults.add(oneBatchDs);
        });
        // Futures are joined in submission order, which is ascending account-number order, so the
        // union keeps that order. With no batches, the loop never runs and null is returned.
        DataSet res = null;
        try {
            for (Future<DataSet> batchResult : batchResults) {
                DataSet ds = batchResult.get();
                // The first result becomes the base DataSet, and each later result is unioned onto
                // it.
                res = (res == null ? ds : res.union(ds));
            }
        } catch (Exception e) {
            // If any future fails or is interrupted, the error is wrapped and the results already
            // joined are dropped.
            throw new IllegalStateException(e);
        }
        return res;
    }

    private List<AccBalBatchRow> getSplitBatches(MulOrgQPRpt param) {
        // 按一级科目拆分批次，每个一级科目及其下级科目为一批
        List<Map.Entry<String, Set<Long>>> firstLevelNum2ChildrenMid = new ArrayList<>(
            AcctLevelTree.create(param).getFirstLevelNum2ChildrenMid().entrySet());
        // Batches are ordered by first-level account number as a string. Keys "1001" and "1002"
        // therefore give two batches in that order.
        firstLevelNum2ChildrenMid.sort(Map.Entry.comparingByKey());

        List<AccBalBatchRow> batchRows = new ArrayList<>();
        // A partition size of 1 means each batch holds exactly one first-level number plus all the
        // child mids mapped to it.
        Lists.partition(firstLevelNum2ChildrenMid, 1).forEach(x -> {
            AccBalBatchRow batchRow = new AccBalBatchRow();
            List<String> nums = new ArrayList<>(5);
            List<Long> mids = new ArrayList<>(5);
            x.forEach(num2Mids -> {
                nums.add(num2Mids.getKey());
                mids.addAll(num2Mids.getValue());
            });
            batchRow.setAcctNums(nums);
            batchRow.setAcctMids(mids);
            batchRows.add(batchRow);
        });
        AccBalActionTracer.get().logSplitSingleBatch(batchRows);
        return batchRows;

    }

    /**
     * Runs one batch inside its own AccBalQueryContext, which is closed on return. When
     * sub-batching is enabled, the work goes to the merger-based path.
     */
    DataSet doBatchQuery(AccBalBatchRow batchRow, String queryId, MulOrgQPRpt qpRpt, RowLimitManager rowLimit,
        RowIdGenerator rowIdGenerator, TotalCollectService totalCollector, OrgTreeInfo orgTreeInfo) {
        try (AccBalQueryContext context = AccBalQueryContext
            .open(qpRpt, batchRow, rowLimit, rowIdGenerator, totalCollector)) {
            // Both values are set before getResultFields and collection run, so the context
            // carries them at that point.
            context.setOrgTreeInfo(orgTreeInfo);
            context.setQueryId(queryId);
            List<ResultField<BalanceRow>> resultFields = getResultFields(qpRpt, context);
            StateChart stateChart = context.getStateChart();
            DataSet res;
            if (batchRow.isEnableSubBatch()) {
                res = doMultiOrgAndAssistQuery(batchRow, resultFields, queryId, context);
            } else {
                if (context.getRowLimit().isOutOfRowLimit()) {
                    // Once the shared row limit is exceeded, the batch returns a zero-row DataSet
                    // with the full column layout, so unions with other batches still line up.
                    return toDataSet(resultFields, new ArrayList<>(), context);
                }
                List<BalanceRow> balanceRows;
                // Summary collection runs inside a fresh Algo context, which closes before the
                // rows are summed and converted.
                try (AlgoContext algoContext = Algo.newContext()) {
                    balanceRows = AccBalCollectService.getInstance()
                        .collectSummaryData(context, stateChart.isShowAssist());
                }
                // Rows are added to the shared totals before conversion. The total batch later
                // reads these totals from the collector's cache.
                context.getTotalCollectService().sumAll(balanceRows);
                res = toDataSet(resultFields, balanceRows, context);
            }
            return res;
        }
    }

    /**
     * Converts rows to a DataSet with the given columns. The lambda sets each row's balance
     * direction from its account mid, and the balAdjust columns read that direction.
     */
    DataSet toDataSet(List<ResultField<BalanceRow>> resultFields, Iterator<BalanceRow> resultRows,
        AccBalQueryContext context) {
        return ResultField.toDataSet(resultFields, resultRows,
            row -> row.setAccountDc(context.getAcctDcByMid(row.getAccountMid())), getAlgo());
    }

    /**
     * List overload that delegates to the iterator version.
     */
    DataSet toDataSet(List<ResultField<BalanceRow>> resultFields, List<BalanceRow> resultRows,
        AccBalQueryContext context) {
        return toDataSet(resultFields, resultRows.iterator(), context);
    }

    /**
     * Handles sub-batched queries with a DetailBalanceMerger kept between calls under queryId. The
     * summary batch creates the merger, and each later batch takes its next group of sum and
     * detail rows from it.
     */
    DataSet doMultiOrgAndAssistQuery(AccBalBatchRow batchRow, List<ResultField<BalanceRow>> resultFields,
        String queryId, AccBalQueryContext context) {
        if (context.getRowLimit().isOutOfRowLimit()) {
            return toDataSet(resultFields, new LinkedList<>(), context);
        }
        DetailBalanceMerger merger = null;
        DataSet res = null;
        // A summary batch starts a new run, so it closes any merger and clears any PL balance
        // cache left under this queryId.
        if (batchRow.isSummaryBatch()) {
            DetailBalanceMerger.close(queryId);
            PLBalanceCacheHelper.clear(queryId);

            AccBalCollectService collectService = AccBalCollectService.getInstance();
            if (batchRow.isNoDataBatch()) {
                List<BalanceRow> balRows = new ArrayList<>();
                MulOrgQPRpt param = context.getQueryParam();
                StateChart stateChart = context.getStateChart();
                // Rows for accounts without data are filled in only when none of these filters is
                // on: hide unused, no zero year balance, no zero balance, no zero amount.
                if (!stateChart.isHideUnused() && !param.isNoZeroYearBal()
                    && !param.isNoZeroBalance() && !param.isNoZeroAmount()) {
                    balRows = collectService.fillNotExistedAcctRow(balRows, context);
                }
                res = toDataSet(resultFields, balRows, context);
            } else {
                // Assist dimensions are excluded here (false); the merger returns the detail rows
                // in later batches.
                List<BalanceRow> balRows = collectService.collectSummaryData(context, false);
                context.getTotalCollectService().sumAll(balRows);
                DataSet summaryBal = toDataSet(resultFields, balRows, context);
                if (context.getRowLimit().isOutOfRowLimit()) {
                    // If the limit is already exceeded, the summary rows are returned directly and
                    // no merger is created or cached.
                    return summaryBal;
                }
                merger = DetailBalanceMerger.create(summaryBal, getAlgo());
                // The summary batch itself emits no rows; its summary rows go into the merger and
                // are handed out by later batches.
                res = getAlgo().createDataSetBuilder(merger.getRowMeta()).build();
            }
        } else {
            // 从缓存中恢复上一批次的合并器
            merger = DetailBalanceMerger.create(queryId, getAlgo());
            if (merger != null) {
                // A null tuple means the merger has no more groups, so an empty DataSet with the
                // merger's layout is returned.
                Tuple<DataSet, Iterator<BalanceRow>> sumAndDetailRows = merger.nextSumAndDetailRows(context);
                if (sumAndDetailRows != null) {
                    DataSet detailBal = toDataSet(resultFields, sumAndDetailRows.item2, context);
                    // Each group's sum rows come first, followed by its detail rows converted with
                    // the current columns.
                    res = sumAndDetailRows.item1.union(detailBal);
                } else {
                    res = getAlgo().createDataSetBuilder(merger.getRowMeta()).build();
                }
                // 行数超行限制时，追加全部合计行
                if (context.getRowLimit().isOutOfRowLimit()) {
                    // The merger's sum rows are appended to this batch's output.
                    res = res.union(merger.getAllSumRows());
                }
            }
        }
        if (merger != null) {
            // The merger is written back under queryId so the next batch can restore it and
            // continue.
            merger.cache(queryId);
        }
        if (res == null) {
            // This covers non-summary batches where no merger could be restored; they return an
            // empty DataSet with the standard columns.
            res = toDataSet(resultFields, new LinkedList<>(), context);
        }

        return res;
    }

    /**
     * Builds the ordered column list. Each ResultField pairs a column name and type with an
     * extractor run on every BalanceRow, and the list order is the column order.
     */
    private static List<ResultField<BalanceRow>> getResultFields(MulOrgQPRpt qpRpt, AccBalQueryContext context) {
        boolean isForeignCur = (qpRpt.getCurType() == CurType.FOREIGN);
        long currency = qpRpt.getCurrency();
        boolean showByDc = qpRpt.isShowDataByDC();
        long pOrg = qpRpt.getPorg();
        // A new StateChart is built from qpRpt here, so column visibility follows the query
        // parameters.
        StateChart stateChart = new StateChart(qpRpt);

        List<ResultField<BalanceRow>> res = new LinkedList<>();
        res.add(new ResultField<>("rowtype", DataType.StringType, r -> r.getRowType().name()));
        // The tree columns (row id, parent id, group node, org level, link) are added only when
        // the org tree is shown.
        if (stateChart.isShowOrgTree()) {
            res.add(new ResultField<>("rowid", DataType.IntegerType, BalanceRow::getRowId));
            res.add(new ResultField<>("pid", DataType.IntegerType, BalanceRow::getPid));
            res.add(new ResultField<>("isgroupnode", DataType.BooleanType, BalanceRow::isSumRow));
            res.add(new ResultField<>("orglevel", DataType.IntegerType, BalanceRow::getOrgLevel));
            res.add(new ResultField<>("islink", DataType.BooleanType, BalanceRow::isLink));
        }

        res.add(new ResultField<>(DETAIL_SUM_ROW, DataType.BooleanType, BalanceRow::isDetailSumRow));

        if (stateChart.isShowOrg()) {
            res.add(new ResultField<>("org", DataType.LongType, BalanceRow::getOrgId));
        }

        res.add(new ResultField<>("flexorgid", DataType.LongType, r -> {
            // 不显示组织或组织为空时取主组织
            return stateChart.isShowOrg() ? (r.getOrgId() == 0L ? pOrg : r.getOrgId()) : pOrg;
        }));
        // The account id is looked up in the context from the row's mid, so this column needs the
        // context that collected the row.
        res.add(new ResultField<>("account", DataType.LongType, r -> context.getAcctIdByMid(r.getAccountMid())));
        res.add(new ResultField<>(ACCT_MID, DataType.LongType, BalanceRow::getAccountMid));
        // Any assist group id of 0 or below is written as 0.
        res.add(new ResultField<>("assgrp", DataType.LongType, r -> r.getAssgrpId() <= 0L ? 0L : r.getAssgrpId()));
        List<String> comAssist = qpRpt.getCommonAssistKeys();
        // 通用辅助维度按位置取值，缺失时为0
        for (int i = 0; i < comAssist.size(); i++) {
            int finalI = i;
            res.add(new ResultField<>(comAssist.get(i) + "id", DataType.LongType, r -> {
                long[] comAssistValues = r.getComAssistIds();
                // Values are read by position. With common assist keys [a, b] and a row id array
                // of length 1, the "bid" column gets 0.
                return finalI < comAssistValues.length ? comAssistValues[finalI] : 0L;
            }));
        }

        // Each balance is split into a debit column (true) and a credit column (false) by
        // balAdjust, using the row's account direction and the showByDc setting.
        res.add(new ResultField<>("yearbdebitlocal", DataType.BigDecimalType,
            row -> CollectUtils.balAdjust(row.getYearBeginLocal(), row.getAccountDc(), showByDc, true)));
        res.add(new ResultField<>("yearbcreditlocal", DataType.BigDecimalType,
            row -> CollectUtils.balAdjust(row.getYearBeginLocal(), row.getAccountDc(), showByDc, false)));
        res.add(new ResultField<>("begindebitlocal", DataType.BigDecimalType,
            row -> CollectUtils.balAdjust(row.getBeginLocal(), row.getAccountDc(), showByDc, true)));
        res.add(new ResultField<>("begincreditlocal", DataType.BigDecimalType,
            row -> CollectUtils.balAdjust(row.getBeginLocal(), row.getAccountDc(), showByDc, false)));
        // Period debit and credit amounts are written as stored, with no direction adjustment.
        res.add(new ResultField<>("debitlocal", DataType.BigDecimalType, BalanceRow::getDebitLocal));
        res.add(new ResultField<>("creditlocal", DataType.BigDecimalType, BalanceRow::getCreditLocal));
        res.add(new ResultField<>("enddebitlocal", DataType.BigDecimalType,
            row -> CollectUtils.balAdjust(row.getEndLocal(), row.getAccountDc(), showByDc, true)));
        res.add(new ResultField<>("endcreditlocal", DataType.BigDecimalType,
            row -> CollectUtils.balAdjust(row.getEndLocal(), row.getAccountDc(), showByDc, false)));
        res.add(new ResultField<>("yeardebitlocal", DataType.BigDecimalType, BalanceRow::getYearDebitLocal));
        res.add(new ResultField<>("yearcreditlocal", DataType.BigDecimalType, BalanceRow::getYearCreditLocal));
        // 本位币也要输出一遍币别
        res.add(new ResultField<>("currency", DataType.LongType, r -> isForeignCur ? currency : r.getCurrencyId()));

        // Foreign-currency columns are added only when the state chart asks for currency; they use
        // the same debit/credit split as the local amounts.
        if (stateChart.isQueryCurrency()) {
            res.add(new ResultField<>("yearbdebitfor", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getYearBeginFor(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("yearbcreditfor", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getYearBeginFor(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("begindebitfor", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getBeginFor(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("begincreditfor", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getBeginFor(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("debitfor", DataType.BigDecimalType, BalanceRow::getDebitFor));
            res.add(new ResultField<>("creditfor", DataType.BigDecimalType, BalanceRow::getCreditFor));
            res.add(new ResultField<>("enddebitfor", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getEndFor(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("endcreditfor", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getEndFor(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("yeardebitfor", DataType.BigDecimalType, BalanceRow::getYearDebitFor));
            res.add(new ResultField<>("yearcreditfor", DataType.BigDecimalType, BalanceRow::getYearCreditFor));
        }

        // Quantity columns and the measure unit are added only when quantities are shown.
        if (stateChart.isShowQty()) {
            res.add(new ResultField<>("measureunit", DataType.LongType, BalanceRow::getMeasureUnit));
            res.add(new ResultField<>("yearbdebitqty", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getYearBeginQty(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("yearbcreditqty", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getYearBeginQty(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("begindebitqty", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getBeginQty(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("begincreditqty", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getBeginQty(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("debitqty", DataType.BigDecimalType, BalanceRow::getDebitQty));
            res.add(new ResultField<>("creditqty", DataType.BigDecimalType, BalanceRow::getCreditQty));
            res.add(new ResultField<>("enddebitqty", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getEndQty(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("endcreditqty", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getEndQty(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("yeardebitqty", DataType.BigDecimalType, BalanceRow::getYearDebitQty));
            res.add(new ResultField<>("yearcreditqty", DataType.BigDecimalType, BalanceRow::getYearCreditQty));
        }

        // Report-currency columns are added only when qpRpt.isShowRpt() is true, and every row
        // gets the same currencyrptid from qpRpt.getCurRpt().
        if (qpRpt.isShowRpt()) {
            res.add(new ResultField<>("currencyrptid", DataType.LongType, r -> qpRpt.getCurRpt()));
            res.add(new ResultField<>("yearbdebitrpt", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getYearBeginRpt(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("yearbcreditrpt", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getYearBeginRpt(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("begindebitrpt", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getBeginRpt(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("begincreditrpt", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getBeginRpt(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("debitrpt", DataType.BigDecimalType, BalanceRow::getDebitRpt));
            res.add(new ResultField<>("creditrpt", DataType.BigDecimalType, BalanceRow::getCreditRpt));
            res.add(new ResultField<>("enddebitrpt", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getEndRpt(), row.getAccountDc(), showByDc, true)));
            res.add(new ResultField<>("endcreditrpt", DataType.BigDecimalType,
                row -> CollectUtils.balAdjust(row.getEndRpt(), row.getAccountDc(), showByDc, false)));
            res.add(new ResultField<>("yeardebitrpt", DataType.BigDecimalType, BalanceRow::getYearDebitRpt));
            res.add(new ResultField<>("yearcreditrpt", DataType.BigDecimalType, BalanceRow::getYearCreditRpt));
        }

        return res;
    }

}
