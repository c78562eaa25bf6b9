/*
 * Builds the org level of the report tree, where each node keeps one running summary row fed by
 * its leaf row lists and its child org nodes. getAllData returns the summary row first, then the
 * leaf rows, then the children's rows, after pointing each child summary's pid at this node's
 * summary. An empty long number marks the root, which only concatenates. Each call ends by closing
 * the node, so the leaf rows and running sum are gone after one read.
 */
package kd.fi.gl.report.accbalance.v2.collect.treenode;

import java.util.LinkedList;
import java.util.List;

import kd.fi.gl.report.accbalance.v2.AccBalActionTracer;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.AbstractSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;

/**
 * 核算维度结果收集，所有的下级核算维度都汇总到当前的核算维度
 */
public class OrgSumTreeNode extends AbstractSumTreeNode<String, BalanceRowList, BalanceRowList> {
    private final String orgLongNum;
    private final Long orgId;
    private final AccBalQueryContext context;
    private final AccBalActionTracer tracer;
    private final List<BalanceRowList> leafRowLists;
    /**
     * close assigns a new row here instead of resetting this one, so a summary row already
     * returned keeps its values.
     */
    private BalanceRow sumData;

    public OrgSumTreeNode(String orgLongNum, Long orgId, int level) {
        context = AccBalQueryContext.getCurrent();
        tracer = AccBalActionTracer.get();
        this.leafRowLists = new LinkedList<>();
        this.orgLongNum = orgLongNum;
        this.orgId = orgId;
        sumData = BalanceRow.create(context);
        sumData.setOrgLevel(level - context.getMinParentLevel());
        tracer.logCreatingNode(this);
        setLevel(level);
    }

    @Override
    public String getValue() {
        return orgLongNum;
    }

    @Override
    public BalanceRowList getAllData() {
        List<BalanceRow> res = new LinkedList<>();
        if (!"".equals(orgLongNum)) {
            getChildren().forEach((k, child) -> {
                BalanceRowList childData = child.getAllData();
                // Only child summary amounts are added, so totals come from child sums rather than
                // from every child row.
                childData.getSumData().setPid(sumData.getRowId());
                res.addAll(childData.getAllData());
                CollectUtils.sumAmtTo(sumData, childData.getSumData(), context.getStateChart());
            });
            sumData.setOrgLongNum(orgLongNum);
            sumData.setSumRow(true);
            sumData.setBalSumGroup(BalSumGroup.createGrp(context, orgId, sumData.getAccountMid(), sumData.getCurrencyId()));
            sumData.setRowType(RowType.ORG_SUMMARY);

            // Each list is inserted at index 0, so lists L1 then L2 give L2 rows, L1 rows, child
            // rows; the summary row then goes before all of them.
            leafRowLists.forEach(leafRowList -> res.addAll(0, leafRowList.getAllData()));
            res.add(0, sumData);
        } else { // 根节点仅合并
            getChildren().values().stream().map(ISumNode::getAllData).map(BalanceRowList::getAllData).forEach(res::addAll);
            leafRowLists.forEach(leafRowList -> {
                List<BalanceRow> allData = leafRowList.getAllData();
                for (BalanceRow row : allData) {
                    // Every row of a root leaf list, not only its summary, gets pid 0.
                    row.setPid(0);
                }
                res.addAll(0, allData);
            });
        }
        tracer.logReturnData(this, res);
        close();
        return new BalanceRowList(orgLongNum, res);
    }

    @Override
    public void close() {
        super.close();
        sumData = BalanceRow.create(context);
        leafRowLists.clear();
    }

    @Override
    protected void setLeafData(BalanceRowList sources) {
        // Leaf rows sit one org level below this node; their summary is linked to this node's
        // summary and added to the running total before the list is kept.
        sources.getAllData().forEach(r -> r.setOrgLevel(sumData.getOrgLevel() + 1));
        sources.getSumData().setPid(sumData.getRowId());
        CollectUtils.sumAmtTo(sumData, sources.getSumData(), context.getStateChart());
        leafRowLists.add(sources);
    }

}
