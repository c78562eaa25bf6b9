/*
 * Account-level node whose value is the account long number. It sums leaf rows and child summaries
 * with its own sumTo, re-tags every child row with this account's mid and long number, and turns
 * its summary row into an account summary row. When the report runs in foreign currency, the
 * summary group uses the query currency; otherwise it uses 0 and child rows keep their own
 * currency. With both the currency column and the org tree shown, the summary is grouped under the
 * query's porg and child summaries lose their parent link.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.List;

import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.collect.TreeDataCollectService;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 作为叶子节点统计科目数据时, 包含如下情况:
 * 1. 按科目层级统计时, 在上卷到科目层级后, 若不继续扩散到多个下级时, 本节点不再是科目层级叶子节点
 * 2. 最底层级统计时, 本节点就是科目层级叶子节点
 */
public class LeafAccountNode extends AbstractAccBalNode {

    private final Long acctMid ;
    private final StateChart stateChart ;
    private final Long foreignCurrency;

    public LeafAccountNode(Long acctMid, String acctLongNum) {
        super(acctLongNum);
        this.acctMid = acctMid;
        MulOrgQPRpt queryParam = context.getQueryParam();
        // 0L means no fixed foreign currency: enhanceChildData then keeps each row's own currency,
        // while summary groups get 0.
        foreignCurrency = queryParam.getCurType() == CurType.FOREIGN ? queryParam.getCurrency() : 0L ;
        stateChart = context.getStateChart();
    }

    @Override
    protected void setLeafData(IBalanceRow balanceRow) {
        // Leaf rows and child summaries go through the same sumTo, which adds the count and only
        // the currency groups the state chart asks for.
        sumTo(mySumRow, balanceRow, stateChart);
    }

    @Override
    protected void enhanceChildData(BalanceRowList childRows) {
        super.enhanceChildData(childRows);
        // super has already set the pid; this early return only skips retagging for a child that
        // returned no rows.
        if(childRows.getAllData().isEmpty()) {
            return ;
        }
        if(stateChart.isShowCurrency() && stateChart.isShowOrgTree()) {
            // Overrides the pid just set by super, detaching the child summary from this account
            // row.
            childRows.getSumData().setPid(0);
        }

        childRows.getAllData().forEach(r -> {
            BalSumGroup oriGrp = r.getBalSumGroup();
            // Example: with a foreign-currency query on currency 7, every child row is regrouped
            // to (its org, acctMid, 7); otherwise the row's own currency id is kept.
            r.setBalSumGroup(BalSumGroup.createGrp(context, oriGrp.getOrgId(), acctMid,
                    foreignCurrency != 0 ? foreignCurrency : oriGrp.getCurrencyId()));
            // 科目末级下的核算维度 明细数据不里面带的账簿记录行会带本位币的长编码, 赋值成科目长编码
            r.setAcctLongNum((String) getValue());
        });
        Class<? extends AbstractAccBalNode> childType = ((AccSumTreeNodeFactory) getNodeFactory()).getNodeType(getLevel() + 1);
        if(childType != null && TreeDataCollectService.showMultiLevelNode(childType, context.getStateChart())) {
            // 只有明细行, 不管同级科目合计是否可以显示, 本层级科目合计肯定可以显示, 合计行的分录类型不是科目汇总
            childRows.getSumData().setLeafAcctRow(true);
        }
    }

    @Override
    protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
        mySumRow = super.enhanceSumData(mySumRow, childRows) ;
        if(mySumRow != null) {
            BalSumGroup grp ;
            // In this case the summary is not flagged as a sum row and is grouped under the
            // query's porg; in the other case org 0 is used.
            if(stateChart.isShowCurrency() && stateChart.isShowOrgTree()) {
                mySumRow.setSumRow(false);
                long pOrg = context.getQueryParam().getPorg();
                // 设置为 币别 + 当前核算组织 的粒度, 主要用于树节点按核算维度上卷时, 查找父节点使用
                grp = BalSumGroup.createGrp(context, pOrg, acctMid, foreignCurrency);
            } else {
                grp = BalSumGroup.createGrp(context, 0L, acctMid, foreignCurrency);
            }
            mySumRow.setBalSumGroup(grp);
            mySumRow.setBalDetailGroup(BalDetailGroup.EMPTY);
            // 科目行自身的合计行, 长编码就是行value
            mySumRow.setAcctLongNum((String) getValue());
            mySumRow.setLeafAcctRow(true);
            mySumRow.setRowType(RowType.ACCT_SUMMARY);
            Class<? extends ISumNode> childType = getChildType();
            // Marked as a detail sum row when nothing sits below it or when its children are
            // detail groups.
            mySumRow.setDetailSumRow(childType == null || childType.equals(DetailGroupNode.class));
        }
        return mySumRow ;
    }

    @Override
    protected void sumChildData(BalanceRow sumData, BalanceRowList singleChildData) {
        sumTo(sumData, singleChildData.getSumData(), stateChart);
    }

    /**
     * The count is always added. Local and foreign amounts are added only when the state chart
     * queries them, and report amounts only when the source is a BalanceRow, since those getters
     * are read through a cast.
     */
    private static void sumTo(BalanceRow sumData, IBalanceRow sourceData, StateChart stateChart) {
        // 因为有两种求和场景, 要么这里的sumRow是明细合计行, 要么是这里的sumRow是本级科目的合计行
        // 计算这一级的合计行时, 要求子级科目的合计行, 但辅助核算树节点上卷时计算子级科目合计行, 用的是明细合计行,  要避免重复统计
        sumData.addCount(sourceData.getCount());
        if(stateChart.isQueryLocalCurrency()) {
            sumData.addBeginLocal(sourceData.getBeginLocal());
            sumData.addCreditLocal(sourceData.getCreditLocal());
            sumData.addDebitLocal(sourceData.getDebitLocal());
            sumData.addYearCreditLocal(sourceData.getYearCreditLocal());
            sumData.addYearDebitLocal(sourceData.getYearDebitLocal());
            sumData.addEndLocal(sourceData.getEndLocal());
        }
        if(stateChart.isForeignCurr()) {
            sumData.addBeginFor(sourceData.getBeginFor());
            sumData.addCreditFor(sourceData.getCreditFor());
            sumData.addDebitFor(sourceData.getDebitFor());
            sumData.addYearCreditFor(sourceData.getYearCreditFor());
            sumData.addYearDebitFor(sourceData.getYearDebitFor());
            sumData.addEndFor(sourceData.getEndFor());
        }
        if(stateChart.isShowRptCurr() && sourceData instanceof BalanceRow) {
            sumData.addBeginRpt(((BalanceRow) sourceData).getBeginRpt());
            sumData.addCreditRpt(((BalanceRow) sourceData).getCreditRpt());
            sumData.addDebitRpt(((BalanceRow) sourceData).getDebitRpt());
            sumData.addYearCreditRpt(((BalanceRow) sourceData).getYearCreditRpt());
            sumData.addYearDebitRpt(((BalanceRow) sourceData).getYearDebitRpt());
            sumData.addEndRpt(((BalanceRow) sourceData).getEndRpt());
        }
    }
}
