/*
 * Factory for the org tree. For each BalanceRowList it picks the child org node that the list
 * descends into, moving one org level per call. The choice uses three lookups: org id to long
 * number, long number and level to the long number at that level, and long number back to org id.
 * It also uses the set of long numbers that are parents of some org, built once in the
 * constructor. The root has value "", org 0 and a level one above the top level, so its children
 * start at the top level. Rows of orgs with no long number stay at the root. Rows of a parent org
 * stop at that org's own node, where their long number gets an extra empty segment.
 */
package kd.fi.gl.report.accbalance.v2.collect.treenode;

import com.google.common.collect.Table;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.AbstractSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;

/**
 * 组织树的节点工厂：从最深公共上级开始，每一级上级组织一个节点；行列表按其合计行的组织落到直接上级组织的节点，
 * 作为该节点合计行下一级的行；组织本身是其他组织的上级时，落到它自己的节点，其行的长编码后加一个空的下级段。不在组织视图中的组织的行留在根节点。
 */
public class OrgTreeFactory implements AbstractSumTreeNode.NodeFactory<BalanceRowList, BalanceRowList> {

    private final Map<Long, String> orgId2LongNum;
    private final Table<String, Integer, String> longNum2Level2Num;
    private final Map<String, Long> longNum2OrgId;
    private final AccBalQueryContext context;

    public OrgTreeFactory(Map<Long, String> orgId2LongNum, Table<String, Integer, String> longNum2Level2Num,
                          Map<String, Long> longNum2OrgId, AccBalQueryContext context) {
        this.orgId2LongNum = orgId2LongNum;
        this.longNum2Level2Num = longNum2Level2Num;
        this.longNum2OrgId = longNum2OrgId;
        this.context = context;
        // Long numbers that are a proper ancestor of some org.
        longNum2Level2Num.rowMap().forEach((longNum, level2Num) -> level2Num.forEach((level, num) -> {
            if (!num.equals(longNum)) {
                parentLongNums.add(num);
            }
        }));
    }

    /**
     * Field initializers run before the constructor body, so this set already exists, empty, when
     * the constructor fills it, even though it is declared below the constructor.
     */
    private final Set<String> parentLongNums = new HashSet<>();

    public OrgSumTreeNode createRoot() {
        // One level above the top level, so that root children created at getTopLevel() sit
        // exactly one level below the root.
        OrgSumTreeNode root = new OrgSumTreeNode("", 0L, getTopLevel() - 1);
        root.setNodeFactory(this);
        return root;
    }

    private int getTopLevel() {
        // The context's minimum parent level, clamped so that it is never negative.
        return Math.max(context.getMinParentLevel(), 0);
    }

    @Override
    public Object getChildValue(AbstractSumTreeNode<?, BalanceRowList, BalanceRowList> parent, BalanceRowList rows) {
        String longNum = orgId2LongNum.get(rows.getSumData().getOrgId());
        // Children of the root start at the top level. Any deeper node is one level below its
        // parent.
        int level = "".equals(parent.getValue()) ? getTopLevel() : parent.getLevel() + 1;
        if (longNum == null) {
            return null;
        }
        if (longNum.equals(parent.getValue())) {
            // A parent org's own rows sit under its org summary row, which has its long number:
            // an empty last segment keeps them apart from that row and points them at it.
            rows.getAllData().forEach(r -> r.setOrgLongNum(longNum + TreeNodeUtil.ORG_LONG_NUM_SPLIT));
            return null;
        }
        // Rows of an org that is no org's parent stay at the node of the level above it.
        int ownLevel = TreeNodeUtil.getLongNumLevel(longNum, TreeNodeUtil.ORG_LONG_NUM_SPLIT) - 1;
        // Example: take an org whose ownLevel is 2 and a top level of 0. Its rows go to the level
        // 0 node, then to the level 1 node. At the level 1 node, level becomes 2. If the org is no
        // parent, it stops there, under its direct parent org. If it is a parent, a level 2 node
        // with its own long number is created, and the equality check above then holds its rows at
        // that node.
        if (level > ownLevel || level == ownLevel && !parentLongNums.contains(longNum)) {
            return null;
        }
        // This is the long number recorded for this level in the org's row of the table.
        // createChild uses it as the node value and looks up the node's org id from it.
        return longNum2Level2Num.get(longNum, level);
    }

    @Override
    public ISumNode<BalanceRowList, BalanceRowList> createChild(AbstractSumTreeNode<?, BalanceRowList, BalanceRowList> parent,
                                                               Object childValue, BalanceRowList rows) {
        String longNum = (String) childValue;
        int level = "".equals(parent.getValue()) ? getTopLevel() : parent.getLevel() + 1;
        OrgSumTreeNode child = new OrgSumTreeNode(longNum, longNum2OrgId.get(longNum), level);
        child.setNodeFactory(this);
        return child;
    }

    @Override
    public Class<? extends ISumNode> getChildType(AbstractSumTreeNode<?, BalanceRowList, BalanceRowList> parent) {
        return OrgSumTreeNode.class;
    }
}
