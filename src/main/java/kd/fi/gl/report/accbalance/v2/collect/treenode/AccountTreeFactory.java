/*
 * Factory for the account level tree. Each BalanceRowList carries its account long number as its
 * value. On each call the list moves one account level down from the root, which has level 0 and
 * value "". At each level the list passes through the node of its parent account with that prefix,
 * until it reaches the node whose value is its own long number. The context turns each long number
 * into an account master id for the node.
 */
package kd.fi.gl.report.accbalance.v2.collect.treenode;

import java.util.List;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.AbstractSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;

/**
 * 科目级次树的节点工厂：每一级上级科目一个节点，节点层级即科目级次，行列表的值是其科目长编码
 */
public class AccountTreeFactory implements AbstractSumTreeNode.NodeFactory<BalanceRowList, List<BalanceRow>> {

    private final AccBalQueryContext context;

    public AccountTreeFactory(AccBalQueryContext context) {
        this.context = context;
    }

    public AccountSumTreeNode createRoot() {
        AccountSumTreeNode root = new AccountSumTreeNode("", null, 0, false);
        root.setNodeFactory(this);
        return root;
    }

    @Override
    public Object getChildValue(AbstractSumTreeNode<?, BalanceRowList, List<BalanceRow>> parent, BalanceRowList rows) {
        String longNum = (String) rows.getValue();
        // Rows that have reached their own account's node stay there instead of descending
        // further.
        if (longNum.equals(parent.getValue())) {
            return null;
        }
        // Takes the prefix of the long number at the next level down. Children of the root are at
        // level 1, their children at level 2, and so on.
        return TreeNodeUtil.getSubLongNumByLevel(longNum, parent.getLevel() + 1, TreeNodeUtil.ACCT_LONG_NUM_SPLIT);
    }

    @Override
    public ISumNode<BalanceRowList, List<BalanceRow>> createChild(AbstractSumTreeNode<?, BalanceRowList, List<BalanceRow>> parent,
                                                                  Object childValue, BalanceRowList rows) {
        String longNum = (String) childValue;
        // The last argument is true only when the new node is the rows' own account rather than
        // one of its parent accounts.
        AccountSumTreeNode child = new AccountSumTreeNode(longNum, context.getAcctMidByLongNum(longNum),
                parent.getLevel() + 1, longNum.equals(rows.getValue()));
        child.setNodeFactory(this);
        return child;
    }

    @Override
    public Class<? extends ISumNode> getChildType(AbstractSumTreeNode<?, BalanceRowList, List<BalanceRow>> parent) {
        return AccountSumTreeNode.class;
    }
}
