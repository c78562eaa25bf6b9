/*
 * Builds the summed report rows for one batch. collectSummaryData feeds the balance, balance log
 * and optional profit-and-loss iterators into a summing tree from AccSumTreeNodeFactory. It then
 * sets account direction, removes or expands assist detail rows, and adds empty rows for accounts
 * that have no data. The profit-and-loss iterator fills the shared plBalMap only as the tree reads
 * it, so the map is complete only after every source is drained. The map then goes to
 * DetailBalCollectService, or it is cached by query id when assist details are not loaded now.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalActionTracer;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.PLBalanceCacheHelper;
import kd.fi.gl.report.accbalance.v2.RowLimitManager;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.AccSumTreeNodeFactory;
import kd.fi.gl.report.accbalance.v2.ds.impl.AccBalanceDs;
import kd.fi.gl.report.accbalance.v2.ds.impl.BalanceLogDS;
import kd.fi.gl.report.accbalance.v2.ds.impl.PLInitBalanceDS;
import kd.fi.gl.report.accbalance.v2.ds.impl.PLProfitInitBalanceDS;
import kd.fi.gl.report.accbalance.v2.ds.impl.PLVoucherDS;
import kd.fi.gl.report.accbalance.v2.model.BalGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 余额表数据收集汇算服务，这里的数据是单个批次内的数据
 */
public class AccBalCollectService {

    private final AccBalActionTracer tracer = AccBalActionTracer.get();

    /**
     * Each call makes a new instance, so no state is shared between batches.
     */
    public static AccBalCollectService getInstance() {
        return new AccBalCollectService();
    }

    public List<BalanceRow> collectSummaryData(AccBalQueryContext context,boolean loadAssist){
        StateChart stateChart = context.getStateChart();
        List<Iterator<IBalanceRow>> dataSources = new ArrayList<>();
        //科目余额数据
        dataSources.add(AccBalanceDs.getInstance().getData());
        //余额日志数据
        dataSources.add(BalanceLogDS.getInstance().getData());

        Map<BalGroup, BalanceRow> plBalMap = new HashMap<>();
        MulOrgQPRpt param = context.getQueryParam();
        if(param.isSubstractPL()){
            //此方法有副作用，会收集损益类科目的期初和凭证数据
            Iterator<IBalanceRow> plData = getPlDataSource(context,plBalMap);
            dataSources.add(plData);
        }
        //只显示末级科目且没有得到任何数据，则直接返回，避免后面继续查询
        if(stateChart.isShowLeafAccount() && dataSources.stream().noneMatch(Iterator::hasNext)){
            return new ArrayList<>();
        }
        // All sources are drained here, so plBalMap is complete from this point on.
        List<BalanceRow> balanceRows = collectSummaryData(dataSources);
        //补全科目方向
        balanceRows.forEach(r -> r.setAccountDc(context.getAcctDcByMid(r.getAccountMid())));
        //如果有辅助项查询明细,明细在后面补充
        if(!stateChart.isQueryAssgrp() && stateChart.isShowAssist()){
            balanceRows = handleDetailRows(balanceRows,loadAssist,plBalMap,context);
            // When assist details are not loaded in this pass, the profit-and-loss groups are kept
            // under the query id for a later detail load.
            if(!loadAssist){
                PLBalanceCacheHelper.cache(context.getQueryId(),plBalMap);
            }
        }
        if (!stateChart.isHideUnused() && !param.isNoZeroYearBal() && !param.isNoZeroBalance() && !param.isNoZeroAmount()) {
            //显示未使用科目，且 非：本年无发生额、期初余额=0、期末余额=0时，才进行未使用科目补0
            balanceRows = fillNotExistedAcctRow(balanceRows,context);
        }
        return balanceRows;
    }

    /**
     * 为没有数据的科目填充空行数据
     */
    public List<BalanceRow> fillNotExistedAcctRow(List<BalanceRow> balanceRows,AccBalQueryContext context){
        //待填充未使用科目
        List<BalanceRow> res = new ArrayList<>(balanceRows.size());
        // Merges the sorted rows with the account map while removing entries from that map with
        // pollFirstEntry. Rows are copied only while their long number equals the current key, so
        // they must follow the map's key order. With keys 1001, 1002, 1003 and rows 1001, 1001,
        // 1003, the output is 1001, 1001, an empty 1002 if needShowAcctNum allows it, then 1003.
        TreeMap<String, Long> longNum2MidTreeMap = context.getLongNum2MidTreeMap();
        tracer.logFillNoUseAction(longNum2MidTreeMap);
        Iterator<BalanceRow> balItr = balanceRows.iterator();
        BalanceRow balRow = balItr.hasNext() ? balItr.next() : null;
        while (!longNum2MidTreeMap.isEmpty()){
            Map.Entry<String, Long> curLongNum2Mid = longNum2MidTreeMap.pollFirstEntry();
            boolean existRow = false;
            while (balRow != null && balRow.getAcctLongNum().equals(curLongNum2Mid.getKey())){
                existRow = true;
                res.add(balRow);
                balRow = balItr.hasNext() ? balItr.next() : null;
            }
            if(!existRow && context.needShowAcctNum(curLongNum2Mid.getKey())){
                //填充的行为空行，增加计数器
                context.getTotalCollectService().collectEmptyRow();
                res.add(createEmptyRow(context,curLongNum2Mid.getValue()));
            }
        }
        return res;
    }

    private static BalanceRow createEmptyRow(AccBalQueryContext context, Long acctMid){
        BalanceRow emptyRow = BalanceRow.create(context);
        // An empty row carries the parent org only when the org tree is shown, and 0 otherwise;
        // its currency is always 0.
        long org = context.getStateChart().isShowOrgTree() ? context.getQueryParam().getPorg() : 0L;
        emptyRow.setBalSumGroup(new BalSumGroup(org,acctMid,0L));
        emptyRow.setRowType(RowType.ACCT_SUMMARY);
        emptyRow.setSumRow(false);
        return emptyRow;
    }
    /**
     * 对有辅助但是没有查询到明细行的，后面单独查询补全
     */
    private List<BalanceRow> handleDetailRows(List<BalanceRow> balanceRows, boolean loadAssist,Map<BalGroup, BalanceRow> plBalMap,AccBalQueryContext context){
        // Once the row limit is exceeded, rows are neither removed nor expanded.
        if(context.getRowLimit().isOutOfRowLimit()){
            return balanceRows;
        }
        // Detail-summary rows are dropped for accounts whose assist is shown, because their
        // details are loaded separately.
        balanceRows.removeIf(row -> {
            boolean showAssist = context.needShowAssist(row.getAcctLongNum());
            return RowType.DETAIL_SUMMARY == row.getRowType() && showAssist;
        });
        if(!balanceRows.isEmpty() && loadAssist){
            balanceRows = insertDetailRows(balanceRows,plBalMap,context);
        }
        return balanceRows;
    }

    private List<BalanceRow> insertDetailRows(List<BalanceRow> balanceRows, Map<BalGroup, BalanceRow> plBalMap, AccBalQueryContext context){
        RowLimitManager rowLimit = context.getRowLimit();
        List<BalanceRow> res = new LinkedList<>();
        for (BalanceRow balRow : balanceRows) {
            res.add(balRow);
            // The limit is checked before each expansion only, so one expansion can still exceed
            // it.
            if (!rowLimit.isOutOfRowLimit() && balRow.isDetailSumRow() && context.needShowAssist(balRow.getAcctLongNum())) {
                Iterator<BalanceRow> data = DetailBalCollectService.getData(balRow.getBalSumGroup(),plBalMap,context);
                //当前行作为明细行的汇总行，明细行挂在其下
                balRow.setSumRow(true);
                balRow.setLink(false);
                data.forEachRemaining(row -> {
                    // Detail rows point to the summary row through pid, which nests them under it.
                    row.setPid(balRow.getRowId());
                    res.add(row);
                });
            }
        }
        return res;
    }

    private Iterator<IBalanceRow> getPlDataSource(AccBalQueryContext context,Map<BalGroup,BalanceRow> plBalMap){
        Iterator<IBalanceRow> initBal = PLInitBalanceDS.getInstance().getData();
        Iterator<IBalanceRow> plVch = PLVoucherDS.getInstance().getData();
        if(context.isQueryProfitAcct()){
            //本年利润、利润分配
            Iterator<IBalanceRow> profitInitBal =  PLProfitInitBalanceDS.getInstance().getData();
            initBal = Iterators.concat(initBal,profitInitBal);
        }

        // Caps the number of distinct groups in plBalMap. Rows for groups beyond the cap are still
        // returned but are not summed into the map.
        int plGroupLimit = ReportConfiguration.ACCBAL_PL_GROUP_LIMIT.getInt();
        Iterator<IBalanceRow> finalInitBal = initBal;
        return new Iterator<IBalanceRow>() {
            @Override
            public boolean hasNext() {
                // Initial balances are read out completely before any voucher row.
                return finalInitBal.hasNext() || plVch.hasNext();
            }

            @Override
            public IBalanceRow next() {
                IBalanceRow balRow = null;
                if(finalInitBal.hasNext()){
                    balRow = finalInitBal.next();
                }else if(plVch.hasNext()){
                    balRow = plVch.next();
                }
                if(balRow != null){
                    BalGroup grp = BalGroup.createGrp(context,balRow);
                    BalanceRow plSumRow = plBalMap.get(grp);
                    if(plSumRow == null && plBalMap.size() < plGroupLimit){
                        plSumRow = new BalanceRow();
                        plSumRow.setBalSumGroup(grp.getBalSumGroup());
                        plSumRow.setBalDetailGroup(grp.getBalDetailGroup());
                        plBalMap.put(grp,plSumRow);
                    }
                    if(plSumRow != null){
                        // Every row passed on to the tree is also added into its group's total.
                        // This side effect is how plBalMap is built.
                        CollectUtils.sumTo(plSumRow, balRow, context.getStateChart());
                    }
                }
                return balRow;
            }
        };
    }

    private List<BalanceRow> collectSummaryData(List<Iterator<IBalanceRow>> balRowItrs) {
        // The tree is built from the thread's current context rather than from the context passed
        // to the public method.
        ISumNode<IBalanceRow, List<BalanceRow>> root = new AccSumTreeNodeFactory(AccBalQueryContext.getCurrent()).createRoot();
        for (Iterator<IBalanceRow> balRowItr : balRowItrs) {
            balRowItr.forEachRemaining(root::addData);
        }
        return root.getAllData();
    }

}
