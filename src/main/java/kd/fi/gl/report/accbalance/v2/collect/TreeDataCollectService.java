/*
 * Builds multi-level summary rows from the detail rows, as an org tree or as an account tree,
 * depending on the leaf node class. showMultiLevelNode tells the caller whether a tree is needed.
 * buildMultiLevelData drops empty row lists and passes the rest to the matching builder. Each
 * builder feeds every list into a root node made by a factory and returns the root's rows as a
 * single BalanceRowList. The org builder also stores the org long-number map and the common parent
 * level on the context.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import com.google.common.collect.Table;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.AbstractAccBalNode;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.LeafAccountNode;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.LeafOrgNode;
import kd.fi.gl.report.accbalance.v2.collect.treenode.AccountTreeFactory;
import kd.fi.gl.report.accbalance.v2.collect.treenode.OrgSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.treenode.OrgTreeFactory;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 根据查询选项构建树型结构(汇总树型)
 */
public class TreeDataCollectService {


    /**
     * Returns true for org nodes when the org tree is shown and for account nodes when leaf-only
     * accounts are not requested; any other node class gives false.
     */
    public static boolean showMultiLevelNode(Class<? extends AbstractAccBalNode> accBalNode,
                                             StateChart stateChart) {
        if (accBalNode.equals(LeafOrgNode.class) && stateChart.isShowOrgTree()) {
            return true;
        } else {
            return accBalNode.equals(LeafAccountNode.class) && !stateChart.isShowLeafAccount();
        }
    }


    public static List<BalanceRowList> buildMultiLevelData(Class<? extends AbstractAccBalNode> nodeType,
                                                           List<BalanceRowList> detailData,
                                                           AccBalQueryContext context) {
        // Removes entries from the caller's list, so that list must be modifiable.
        detailData.removeIf(rows -> CollectionUtils.isEmpty(rows.getAllData()));
        if (!detailData.isEmpty()) {
            if (nodeType.equals(LeafOrgNode.class)) {
                return buildOrgTree(detailData, context);
            } else if (nodeType.equals(LeafAccountNode.class)) { //查询选项 显示末级科目-否
                return buildAccountTree(detailData, context);
            }
        }
        // Empty when every list was empty or the node type is neither of the two leaf classes.
        return Collections.emptyList();
    }

    private static List<BalanceRowList> buildAccountTree(List<BalanceRowList> detailData, AccBalQueryContext context) {
        AccountTreeFactory treeFactory = new AccountTreeFactory(context);
        ISumNode<BalanceRowList, List<BalanceRow>> root = treeFactory.createRoot();
        detailData.forEach(root::addData);
        // The rows of all input lists come back combined in one list, taken from the root.
        return Collections.singletonList(new BalanceRowList(root.getAllData()));
    }

    private static List<BalanceRowList> buildOrgTree(List<BalanceRowList> detailData, AccBalQueryContext context) {
        if (detailData.isEmpty()) {
            return Collections.emptyList();
        }
        // Adds the queried orgs to the set from getEntityOrgIdSet, so the superior-level table
        // covers both groups of orgs.
        Set<Long> allOrgs = context.getEntityOrgIdSet();
        allOrgs.addAll(context.getQueryParam().getOrgs());
        final ThreeTuple<Map<Long, String>, Table<String, Integer, String>, Map<String, Long>> tup;
        final int commonParentLevel;
        final OrgTreeInfo orgTreeInfo = context.getOrgTreeInfo();
        // A precomputed OrgTreeInfo is reused; otherwise the superior-level table is read from the
        // query's org view, and the common parent level is derived from the values of tup.item1.
        if (orgTreeInfo != null) {
            tup = orgTreeInfo.getThree();
            commonParentLevel = orgTreeInfo.getCommonParentLevel();
        } else {
            tup = TreeNodeUtil.getAllSuperLevelTable(context.getQueryParam().getOrgViewId(), allOrgs);
            commonParentLevel = TreeNodeUtil.getCommonParentLevel(new HashSet<>(tup.item1.values()));
        }
        // Both values are set on the context before the tree is built; the minimum parent level is
        // what DetailBalCollectService subtracts to get relative org levels.
        context.setOrgLongNum2IdMap(tup.item3);
        context.setMinParentLevel(commonParentLevel);
        OrgSumTreeNode root = new OrgTreeFactory(tup.item1, tup.item2, tup.item3, context).createRoot();
        List<BalanceRow> res = new LinkedList<>();
        detailData.forEach(root::addData);
        // Copies the root's rows into a new LinkedList before wrapping them.
        res.addAll(0, root.getAllData().getAllData());
        return Collections.singletonList(new BalanceRowList(res));
    }

}
