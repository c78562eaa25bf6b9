/*
 * Builds the account level of the report tree, where each node stands for one account long number.
 * Leaf-account nodes keep their detail rows as given, while other nodes fold incoming rows into
 * per-group summary rows held in a TreeMap ordered by BalGroup.COMPARATOR. getAllData walks the
 * children first and sums the rows that sit exactly one account level below into this node. It
 * then puts this node's summary rows ahead of the children's rows and links each summary to a
 * parent row id. The row limit and state chart come from the AccBalQueryContext read at
 * construction.
 */
package kd.fi.gl.report.accbalance.v2.collect.treenode;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.fi.gl.report.accbalance.v2.AccBalActionTracer;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.collect.AbstractSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.CollectUtils;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

import org.apache.commons.lang3.StringUtils;

public class AccountSumTreeNode extends AbstractSumTreeNode<String, BalanceRowList, List<BalanceRow>> {
    /**
     * Summary rows keyed by org, account, currency, unit and common assist ids; the sorted order
     * decides both output order and which parent ids are already known when pids are assigned.
     */
    private final Map<BalGroup, BalanceRow> sumData;
    private final String acctLongNum;
    private final Long acctMid;
    private final boolean isLeafAcct;
    private final AccBalActionTracer tracer;
    private final StateChart stateChart;
    private final AccBalQueryContext context;
    /**
     * Set only for a leaf account, which returns these rows instead of building summaries.
     */
    private BalanceRowList leafAcctData;

    public AccountSumTreeNode(String acctLongNum, Long acctMid, int level, boolean isLeafAcct) {
        context = AccBalQueryContext.getCurrent();
        this.sumData = new TreeMap<>(BalGroup.COMPARATOR);
        this.tracer = AccBalActionTracer.get();
        this.acctLongNum = acctLongNum;
        this.acctMid = acctMid;
        this.isLeafAcct = isLeafAcct;
        stateChart = context.getStateChart();
        tracer.logCreatingNode(this);
        setLevel(level);
    }

    @Override
    public String getValue() {
        return acctLongNum;
    }

    @Override
    protected void setLeafData(BalanceRowList balanceRowList) {
        if (isLeafAcct) {
            leafAcctData = balanceRowList;
            leafAcctData.getSumData().setRowType(RowType.ACCT_SUMMARY); // 明细行合计改成科目合计
        } else {
            balanceRowList.getAllData().forEach(this::addDataRow);
        }
    }

    private void addDataRow(BalanceRow balRow) {
        // The group uses this node's account, not the row's, so rows of different child accounts
        // with the same org, currency, unit and assists merge into one summary row.
        BalGroup balGroup = new BalGroup(context, balRow.getOrgId(), balRow.getOrgLongNum(), acctMid, acctLongNum,
            balRow.getCurrencyId(), balRow.getMeasureUnit(), 0L, balRow.getComAssistIds());

        // Detail summary rows whose detail group equals BalDetailGroup.EMPTY are dropped before
        // any row limit is consumed.
        if (balRow.getRowType() == RowType.DETAIL_SUMMARY && balGroup.getBalDetailGroup().equals(BalDetailGroup.EMPTY)) {
            return;
        }

        BalanceRow sumRow = sumData.get(balGroup);
        if (sumRow == null) {
            // Each new group costs one unit of the context's row limit; once it is spent, rows of
            // unseen groups are dropped while rows of existing groups are still summed.
            if (!context.getRowLimit().tryDecrement()) {
                return;
            }
            sumRow = BalanceRow.create(context);
            // Type and org level come from the first row of the group; later rows only add
            // amounts.
            sumRow.setRowType(balRow.getRowType());
            sumRow.setOrgLevel(balRow.getOrgLevel());
            sumData.put(balGroup, sumRow);
        }
        CollectUtils.sumTo(sumRow, balRow, stateChart);
    }

    @Override
    public List<BalanceRow> getAllData() {
        LinkedList<BalanceRow> res = new LinkedList<>();
        int curAcctLevel = getLevel();
        boolean isRoot = curAcctLevel == 0;
        getChildren().forEach((longNum, child) -> {
            if (isRoot) {
                res.addAll(child.getAllData()); // 根节点不汇总
            } else {
                // Every child row is passed up, but only rows one account level below are summed
                // here, so deeper rows already summed by an intermediate account are not counted
                // twice; sumData is filled as a side effect of this walk.
                child.getAllData().forEach(childRow -> {
                    // 科目级次比自己大1级的明细行的科目汇总都汇总到自己的汇总数据里
                    if (childRow.getAccountLevel() - 1 == curAcctLevel) {
                        addDataRow(childRow);
                    }
                    res.add(childRow);
                });
            }
        });
        // A leaf with stored rows returns them stamped with its own level and builds no summaries;
        // a leaf without stored rows falls through to the summary branch.
        if (isLeafAcct && leafAcctData != null) {
            leafAcctData.getAllData().forEach(row -> {
                row.setAccountLevel(curAcctLevel);
                res.add(row);
            });
        } else {
            // 增加汇总
            if (!isRoot) {
                // grp2RowId is filled as the TreeMap is walked, so a parent's id is found only
                // when BalGroup.COMPARATOR orders the parent group before the child.
                Map<BalGroup, Integer> grp2RowId = new HashMap<>(sumData.size());
                Deque<BalanceRow> sumRows = new LinkedList<>();
                sumData.forEach((balGrp, sumRow) -> {
                    sumRow.setBalSumGroup(balGrp.getBalSumGroup());
                    sumRow.setBalDetailGroup(balGrp.getBalDetailGroup());
                    sumRow.setOrgLongNum(balGrp.getOrgLongNum());
                    sumRow.setAcctLongNum(acctLongNum);
                    grp2RowId.put(balGrp, sumRow.getRowId());
                    BalGroup parentGrp = null;
                    // A detail summary's parent is the group with the same org, account and
                    // currency, zero unit and no common assists; other rows point to the group of
                    // the parent org.
                    if (sumRow.getRowType() == RowType.DETAIL_SUMMARY) {
                        parentGrp = new BalGroup(context, balGrp.getOrgId(), balGrp.getOrgLongNum(), balGrp.getAccountId(),
                            balGrp.getAcctLongNum(), balGrp.getCurrencyId(), 0L, 0L, BalDetailGroup.NO_COM_ASSIST);
                    } else {
                        String parentLongNum = TreeNodeUtil.getParentOrgLongNum(balGrp.getOrgLongNum());
                        if (parentLongNum != null) {
                            int parentLevel = StringUtils.countMatches(parentLongNum, TreeNodeUtil.ORG_LONG_NUM_SPLIT);
                            Long parentOrgId = context.getOrgIdByLongNum(parentLongNum);
                            // The parent org is used only when its level, counted as separators in
                            // its long number, reaches the context's minimum parent level and its
                            // id resolves.
                            if (parentLevel >= context.getMinParentLevel() && parentOrgId != null) {
                                parentGrp = new BalGroup(context, parentOrgId, parentLongNum,
                                    balGrp.getAccountId(), balGrp.getAcctLongNum(), balGrp.getCurrencyId(), 0L, 0L, BalDetailGroup.NO_COM_ASSIST);
                            }
                        }
                    }
                    if (parentGrp != null) {
                        // The parent group may be missing from sumData, when the row limit ran out
                        // or the parent org has no row of this currency; pid then stays -1.
                        BalanceRow parentRow = sumData.get(parentGrp);
                        if (parentRow != null) {
                            parentRow.setSumRow(true);
                        }
                        Integer pid = grp2RowId.getOrDefault(parentGrp, -1);
                        sumRow.setPid(pid);
                    }
                    sumRow.setAccountLevel(curAcctLevel);
                    sumRows.add(sumRow);
                });
                // Moving rows from the tail of sumRows to the head of res keeps map order and puts
                // all summaries first: sums A, B with res [c1] become [B, c1], then [A, B, c1].
                while (!sumRows.isEmpty()) {
                    res.addFirst(sumRows.pollLast());
                }
            }
        }
        tracer.logReturnData(this, res);
        return res;
    }

    /**
     * Drops the leaf rows and the summaries so the node holds no data after use.
     */
    @Override
    public void close() {
        super.close();
        leafAcctData = null;
        sumData.clear();
    }

    public Long getAcctMid() {
        return acctMid;
    }

    public boolean isLeafAcct() {
        return isLeafAcct;
    }


}
