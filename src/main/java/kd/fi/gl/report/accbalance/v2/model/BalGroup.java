/*
 * Builds the key that balance rows are grouped and sorted by: an org long number plus a
 * BalSumGroup for org, account and currency and a BalDetailGroup for the detail dimensions.
 * Equality, hashing and COMPARATOR all use the org long number and both sub-groups. Two groups
 * that differ only in account long number are therefore the same key. Groups made from raw rows
 * through createGrp get empty long numbers and the shown account's id in place of the row's own
 * account id.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * 余额分组：汇总分组（组织、科目、币别）加明细分组（计量单位、核算维度、通用辅助）。
 * 组织长编码参与排序和相等比较（组织树中上级组织的合计行与其本组织行以长编码区分），科目长编码不参与。
 */
public class BalGroup implements Serializable {

    /**
     * Orders by org long number first, so a parent org comes before its children, then by the
     * ids; a group with a zero measure unit and no assist values comes before its detail groups.
     */
    public static final Comparator<BalGroup> COMPARATOR = Comparator
            .comparing((BalGroup g) -> g.orgLongNum)
            .thenComparing(g -> g.balSumGroup)
            .thenComparing(g -> g.balDetailGroup);

    /**
     * Never null, because a null argument becomes an empty string, so equals, hashCode and
     * COMPARATOR can use it without a check.
     */
    private final String orgLongNum;
    /**
     * Kept for display only; it takes no part in equals, hashCode or ordering.
     */
    private final String acctLongNum;
    private final BalSumGroup balSumGroup;
    private final BalDetailGroup balDetailGroup;

    public BalGroup(AccBalQueryContext context, Long orgId, String orgLongNum, Long accountId, String acctLongNum,
                    Long currencyId, Long measureUnit, Long assgrpId, long[] comAssistIds) {
        this.orgLongNum = orgLongNum == null ? "" : orgLongNum;
        this.acctLongNum = acctLongNum == null ? "" : acctLongNum;
        // Both sub-groups come from the context-aware factories rather than constructors;
        // BalSumGroup.createGrp returns the context's cached instance for an equal group.
        this.balSumGroup = BalSumGroup.createGrp(context, orgId, accountId, currencyId);
        this.balDetailGroup = BalDetailGroup.createGrp(context, measureUnit, assgrpId, comAssistIds);
    }

    /**
     * The group of a raw balance row, keyed on the account shown for the row's account.
     */
    public static BalGroup createGrp(AccBalQueryContext context, IBalanceRow row) {
        // item1 is the shown account id for the row's account; keying on it instead of
        // getAccountMid merges rows whose accounts map to the same shown account.
        Long showMid = context.getShowAcctMidAndLongNum(row.getAccountMid()).item1;
        return new BalGroup(context, row.getOrgId(), "", showMid, "", row.getCurrencyId(),
                row.getMeasureUnit(), row.getAssgrpId(), row.getComAssistIds());
    }

    public BalSumGroup getBalSumGroup() {
        return balSumGroup;
    }

    public BalDetailGroup getBalDetailGroup() {
        return balDetailGroup;
    }

    public long getOrgId() {
        return balSumGroup.getOrgId();
    }

    public String getOrgLongNum() {
        return orgLongNum;
    }

    public long getAccountId() {
        return balSumGroup.getAccountId();
    }

    public String getAcctLongNum() {
        return acctLongNum;
    }

    public long getCurrencyId() {
        return balSumGroup.getCurrencyId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BalGroup)) {
            return false;
        }
        BalGroup that = (BalGroup) o;
        // acctLongNum is not compared, matching hashCode, so equal org long numbers, sum groups
        // and detail groups make one key whatever account long number each carries.
        return orgLongNum.equals(that.orgLongNum) && balSumGroup.equals(that.balSumGroup)
                && balDetailGroup.equals(that.balDetailGroup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgLongNum, balSumGroup, balDetailGroup);
    }
}
