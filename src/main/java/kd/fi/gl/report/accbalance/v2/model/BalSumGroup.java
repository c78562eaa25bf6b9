/*
 * Immutable key of org id, account id and currency id, with null ids stored as 0. createGrp routes
 * creation through the query context's cache. compareTo orders by the same three fields that
 * equals compares, so sorting and hashing agree.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.io.Serializable;
import java.util.Objects;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * 汇总分组：组织 + 科目 + 币别
 */
public class BalSumGroup implements Comparable<BalSumGroup>, Serializable {

    private final long orgId;
    private final long accountId;
    private final long currencyId;

    /**
     * A null id maps to 0, so a group built without an org equals every other org-less group of
     * the same account and currency.
     */
    public BalSumGroup(Long orgId, Long accountId, Long currencyId) {
        this.orgId = orgId == null ? 0L : orgId;
        this.accountId = accountId == null ? 0L : accountId;
        this.currencyId = currencyId == null ? 0L : currencyId;
    }

    /**
     * Equal groups share one instance within a query context.
     */
    public static BalSumGroup createGrp(AccBalQueryContext context, Long orgId, Long accountId, Long currencyId) {
        // The new instance serves as the cache lookup key, and the supplier returns that same
        // instance when the cache holds none.
        BalSumGroup grp = new BalSumGroup(orgId, accountId, currencyId);
        return context.getFromCache(grp, () -> grp);
    }

    public long getOrgId() {
        return orgId;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    @Override
    public int compareTo(BalSumGroup o) {
        // Org first, then account, then currency; e.g. (1, 5, 2) against (1, 3, 9) ties on org and
        // returns a positive value on account, so currency is never compared.
        int c = Long.compare(orgId, o.orgId);
        if (c == 0) {
            c = Long.compare(accountId, o.accountId);
        }
        return c == 0 ? Long.compare(currencyId, o.currencyId) : c;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BalSumGroup)) {
            return false;
        }
        BalSumGroup that = (BalSumGroup) o;
        return orgId == that.orgId && accountId == that.accountId && currencyId == that.currencyId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(orgId, accountId, currencyId);
    }

    @Override
    public String toString() {
        return "BalSumGroup{org=" + orgId + ", account=" + accountId + ", currency=" + currencyId + '}';
    }
}
