/*
 * Summary node for one detail group, such as a measure unit, assist group or common assist values.
 * It keeps the inherited summing and then marks the resulting sum row as a detail summary of that
 * group.
 */
package kd.fi.gl.report.accbalance.v2.collect.simplenode;

import java.util.List;

import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.RowType;

/**
 * 明细分组节点（计量单位、核算维度、通用辅助），值为明细分组
 */
public class DetailGroupNode extends AbstractAccBalNode {

    private final BalDetailGroup grp;

    public DetailGroupNode(BalDetailGroup grp) {
        super(grp);
        this.grp = grp;
    }

    @Override
    protected BalanceRow enhanceSumData(BalanceRow mySumRow, List<BalanceRow> childRows) {
        // The inherited step may return null, meaning there is no sum row. The group and row type
        // are therefore set only on a real row, and the returned row must be used rather than the
        // argument.
        mySumRow = super.enhanceSumData(mySumRow, childRows);
        if (mySumRow != null) {
            mySumRow.setBalDetailGroup(grp);
            mySumRow.setRowType(RowType.DETAIL_SUMMARY);
        }
        return mySumRow;
    }
}
