/*
 * Base tree node for the account balance report. Each node keeps one summary row, folds leaf rows
 * and each child's summary into it, and in getAllData returns its own rows with the summary first.
 * Children are read recursively through their own getAllData, and their summary rows are pointed
 * at this node's row id. Subclasses change the summing and tagging by overriding enhanceChildData,
 * sumChildData, enhanceSumData and setLeafData. When the next-level node type is shown as
 * multi-level, the node drops its own summary and hands the child rows to
 * TreeDataCollectService.buildMultiLevelData instead. The root never emits a summary row.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalActionTracer;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.AbstractSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.collect.TreeDataCollectService;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

public abstract class AbstractAccBalNode extends AbstractSumTreeNode<Object, IBalanceRow, List<BalanceRow>> {

    protected final AccBalQueryContext context = AccBalQueryContext.getCurrent();
    private final AccBalActionTracer tracer = AccBalActionTracer.get();
    private final Object value ;
    protected BalanceRow mySumRow;

    public AbstractAccBalNode(Object value) {
        this.value = value;
        mySumRow = BalanceRow.create(context) ;
        tracer.logCreatingNode(this);
    }

    /**
     * Links a non-empty child's summary row to this node through pid; once mySumRow has been
     * cleared for multi-level data, children keep their own pid.
     */
    protected void enhanceChildData(BalanceRowList childRows) {
        if(mySumRow != null && !childRows.getAllData().isEmpty()) {
            childRows.getSumData().setPid(mySumRow.getRowId());
        }
    }

    /**
     * Returns the final summary row, or null to drop it. A row with children is flagged as a sum
     * row, and a row without children is kept only when CollectUtils.checkAmt accepts its amounts.
     */
    protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
        if(mySumRow != null) {
            StateChart stateChart = context.getStateChart();
            if (!childRows.isEmpty()) {
                mySumRow.setSumRow(true);
            } else {
                MulOrgQPRpt queryParam = context.getQueryParam();
                List<Function<BalanceRow, BigDecimal>> amtGetters =
                        CollectUtils.getCheckAmtGetters(queryParam);
                // 检查余额是否都为0
                if (!CollectUtils.checkAmt(mySumRow, amtGetters)) {
                    // Each dropped summary row bumps the context row-limit counter, as the
                    // multi-level branch in getAllData also does for non-root nodes.
                    mySumRow = null ;
                    context.getRowLimit().increment();
                } else if(stateChart.isShowRptCurr()) {
                    // 只有明细行时, 计算一下报告币, 有子行的合计行通过子行求和后, 再算报告币
                    CollectUtils.setRptAmt(mySumRow, context.getRptRate());
                }
            }

            if(mySumRow != null) {
                Class<? extends ISumNode> childType = getChildType();
                // 科目 + 辅助核算 + 明细行 的场景, 明细行合计行时不加链接
                if(DetailGroupNode.class.equals(childType) && CollectionUtils.isNotEmpty(childRows)) {
                    mySumRow.setLink(false);
                }
            }
        }
        return mySumRow ;
    }

    protected void sumChildData(BalanceRow mySumRow, BalanceRowList singleChildData) {
        CollectUtils.sumAmtTo(mySumRow, singleChildData.getSumData(), context.getStateChart());
    }

    @Override
    protected void setLeafData(IBalanceRow balanceRow) {
        // 默认情况下, 从明细行汇总到合计行
        CollectUtils.sumAmtTo(mySumRow, balanceRow, context.getStateChart());
    }

    @Override
    public List<BalanceRow> getAllData() {
        List<BalanceRow> res = new LinkedList<>() ;

        Map<Object, ISumNode<IBalanceRow, List<BalanceRow>>> children = getChildren();
        // The child type comes from the factory's type for the next level, not from the children
        // themselves; a null type always takes the plain summing branch.
        Class<? extends AbstractAccBalNode> childType = ((AccSumTreeNodeFactory) getNodeFactory()).getNodeType(getLevel() + 1) ;
        StateChart stateChart = context.getStateChart();
        boolean isNotRoot = !(this instanceof RootNode);
        // 当前节点的合计行, 要往小数据扩散的场景, 只能把明细数据收集完毕, 再统一处理
        if(childType != null && TreeDataCollectService.showMultiLevelNode(childType, stateChart)) {
            List<BalanceRowList> data =  new LinkedList<>() ;
            children.forEach((childValue , childNode) -> data.add(new BalanceRowList(childValue, childNode.getAllData())));
            // 如果原始value对应的balanceRow行, 变成了小数据版本各节点的pid依赖的版本,
            // 原来的sumRow就没必要了, 本质上也无法对多层级值进行求和, 这种情况下, 各叶子节点求出的和, 只会是那个唯一的第一行明细行
            mySumRow = null;
            if(isNotRoot) {
                context.getRowLimit().increment();
            }
            tracer.logBuildingMultiLevelData(this, data);
            List<BalanceRowList> multiLevelData =
                    TreeDataCollectService.buildMultiLevelData(childType, data, context);
            multiLevelData.forEach(rowList -> {
                enhanceChildData(rowList);
                res.addAll(rowList.getAllData());
            });
        } else {
            children.forEach((value, childNode) -> {
                BalanceRowList childRows = new BalanceRowList(value, childNode.getAllData());
                // 树节点至少会有一个明细行数据, 行数为0时才不必继续
                if (CollectionUtils.isNotEmpty(childRows.getAllData())) {
                    enhanceChildData(childRows);
                    // Only non-empty children add into the running summary, and sumChildData adds
                    // the child list's sum data rather than each of its rows.
                    sumChildData(mySumRow, childRows);
                }
                res.addAll(childRows.getAllData());
            });
        }
        // 根节点不用加空合计
        if(isNotRoot) {
            // In the multi-level branch mySumRow is already null here, so enhanceSumData returns
            // null (subclass overrides call the base first) and no summary row is prepended.
            mySumRow = enhanceSumData(mySumRow, res);
            if(mySumRow != null) {
                if (DetailGroupNode.class.equals(childType)
                        && res.size() == 1
                        && res.get(0).getBalDetailGroup().equals(BalDetailGroup.EMPTY)) {
                    // 科目行本身的合计行, 不会做名字连接, 在科目+精度+一级一级往下遍历时,
                    // 可能走到最后一级时, 没有精度和核算了, 只有一条明细数据, 但它不是科目行本身该提供的数据, 应丢弃掉
                    res.clear(); // 这里实际只有一行数据
                    mySumRow.setSumRow(false);
                }
                // The summary goes first so it precedes the rows it totals; res is a LinkedList,
                // so inserting at the head is cheap.
                res.add(0, mySumRow);
            }
        }
        tracer.logReturnData(this, res);
        // 关闭子节点占用的资源, 比如关闭查询的结果集
        close();
        return res ;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
