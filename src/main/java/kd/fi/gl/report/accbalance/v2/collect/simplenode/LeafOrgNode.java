/*
 * Summary node for one org, account and currency group. It stamps the org long number onto its
 * child rows and onto its own sum row, so that those rows can be linked into the org tree. Its sum
 * row carries the sum group with an empty detail group. That row is flagged as a detail-level
 * summary when nothing, or only detail groups, sit below it.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.List;

import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;

/**
 * 科目下按核算组织（及币别）汇总的节点，值为汇总分组
 */
public class LeafOrgNode extends AbstractAccBalNode {

    private final BalSumGroup grp;

    public LeafOrgNode(BalSumGroup grp) {
        super(grp);
        this.grp = grp;
    }

    private String getOrgLongNum() {
        // Org long numbers are needed only to link the rows into the org tree.
        return context.getStateChart().isShowOrgTree() ? context.getEntityOrgLongNum(grp.getOrgId()) : "";
    }

    @Override
    protected void enhanceChildData(BalanceRowList childRows) {
        // The inherited enhancement runs first. The org long number is then applied to every row
        // in the child list, including any rows that the base step produced.
        super.enhanceChildData(childRows);
        String orgLongNum = getOrgLongNum();
        childRows.getAllData().forEach(r -> r.setOrgLongNum(orgLongNum));
    }

    @Override
    protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
        mySumRow = super.enhanceSumData(mySumRow, childRows);
        if (mySumRow != null) {
            mySumRow.setBalSumGroup(grp);
            // The sum row stands for the whole org, account and currency group. Any detail group
            // that the inherited summing left on it is therefore replaced with EMPTY.
            mySumRow.setBalDetailGroup(BalDetailGroup.EMPTY);
            mySumRow.setOrgLongNum(getOrgLongNum());
            mySumRow.setRowType(RowType.ACCT_SUMMARY);
            Class<?> childType = getChildType();
            // Org rows are the lowest summary level unless detail groups hang below them.
            mySumRow.setDetailSumRow(childType == null || childType.equals(DetailGroupNode.class));
        }
        return mySumRow;
    }
}
