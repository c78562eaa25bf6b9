/*
 * Fixes the shape of the balance summation tree. The constructor sets a node type for each level
 * from the query's state chart. Root and account levels are always present. The org-currency level
 * is added only when org or currency is shown, and the detail group level only when assist groups,
 * quantity or common assist keys are queried. getChildValue and createChild both look up the type
 * one level below the parent, so a row goes down through the levels and is kept as a leaf at the
 * last one. Each child that is created takes one unit from the query's row limit.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.ArrayList;
import java.util.List;

import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.AbstractSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 余额汇总树的节点工厂。层级：根 - 科目（显示级次）- 组织及币别（显示组织或全部币别时）
 * - 明细分组（取核算维度、数量或通用辅助维度时）。
 */
public class AccSumTreeNodeFactory implements AbstractSumTreeNode.NodeFactory<IBalanceRow, List<BalanceRow>> {

    private final AccBalQueryContext context;
    /**
     * The list index is the tree level: 0 is root, 1 is account, then the optional levels follow
     * in a fixed order, at most four entries.
     */
    private final List<Class<? extends AbstractAccBalNode>> nodeTypes = new ArrayList<>(4);

    public AccSumTreeNodeFactory(AccBalQueryContext context) {
        this.context = context;
        StateChart stateChart = context.getStateChart();
        nodeTypes.add(RootNode.class);
        nodeTypes.add(LeafAccountNode.class);
        if (stateChart.isShowOrg() || stateChart.isShowCurrency()) {
            nodeTypes.add(LeafOrgNode.class);
        }
        if (stateChart.isQueryAssgrp() || stateChart.isShowQty() || !context.getCommonAssistKeys().isEmpty()) {
            nodeTypes.add(DetailGroupNode.class);
        }
    }

    public RootNode createRoot() {
        RootNode root = new RootNode();
        root.setNodeFactory(this);
        root.setLevel(0);
        return root;
    }

    /**
     * The node type at the level, or null below the last level.
     */
    public Class<? extends AbstractAccBalNode> getNodeType(int level) {
        // For example, with only org shown the list is root, account, org. Level 3 then gives
        // null, so a node at level 2 receives its rows as a leaf.
        return level < nodeTypes.size() ? nodeTypes.get(level) : null;
    }

    @Override
    public Object getChildValue(AbstractSumTreeNode<?, IBalanceRow, List<BalanceRow>> parent, IBalanceRow row) {
        Class<? extends AbstractAccBalNode> childType = getNodeType(parent.getLevel() + 1);
        if (childType == null) {
            return null;
        }
        if (childType.equals(LeafAccountNode.class)) {
            // Rows whose accounts map to the same shown long number merge into one account node,
            // and siblings sort by that string.
            return context.getShowAcctMidAndLongNum(row.getAccountMid()).item2;
        }
        if (childType.equals(LeafOrgNode.class)) {
            Long showMid = context.getShowAcctMidAndLongNum(row.getAccountMid()).item1;
            // The group uses the shown account mid, not the row's own mid, so it matches the
            // account node above it.
            return BalSumGroup.createGrp(context, row.getOrgId(), showMid, row.getCurrencyId());
        }
        // This is reached only for DetailGroupNode, the last type the list can hold.
        return BalDetailGroup.createGrp(context, row.getMeasureUnit(), row.getAssgrpId(), row.getComAssistIds());
    }

    @Override
    public ISumNode<IBalanceRow, List<BalanceRow>> createChild(AbstractSumTreeNode<?, IBalanceRow, List<BalanceRow>> parent,
                                                               Object childValue, IBalanceRow row) {
        Class<? extends AbstractAccBalNode> childType = getNodeType(parent.getLevel() + 1);
        AbstractAccBalNode child;
        // childType is not null here, because addData calls createChild only after getChildValue
        // gave a value, and that needs a type at this level.
        if (childType.equals(LeafAccountNode.class)) {
            Tuple<Long, String> showAcct = context.getShowAcctMidAndLongNum(row.getAccountMid());
            child = new LeafAccountNode(showAcct.item1, showAcct.item2);
        } else if (childType.equals(LeafOrgNode.class)) {
            // The group built in getChildValue is reused as the node's own value, so the map key
            // and the node value are the same object.
            child = new LeafOrgNode((BalSumGroup) childValue);
        } else {
            child = new DetailGroupNode((BalDetailGroup) childValue);
        }
        child.setNodeFactory(this);
        child.setLevel(parent.getLevel() + 1);
        // Every node gives one row; a node whose row is dropped later gives the count back.
        context.getRowLimit().tryDecrement();
        return child;
    }

    @Override
    public Class<? extends ISumNode> getChildType(AbstractSumTreeNode<?, IBalanceRow, List<BalanceRow>> parent) {
        return getNodeType(parent.getLevel() + 1);
    }
}
