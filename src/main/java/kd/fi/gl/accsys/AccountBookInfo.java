/*
 * Copies six fields of a gl_accountbook record into final fields at construction. After that, the
 * holder no longer depends on the DynamicObject and cannot change. AccSysUtil builds it both from
 * cached records and from query rows, and both must supply every property the constructor reads.
 */
package kd.fi.gl.accsys;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 核算组织的账簿信息
 */
public class AccountBookInfo {

    private final long periodTypeId;
    private final long orgId;
    private final long baseCurrencyId;
    private final long startPeriod;
    private final boolean isendinit;
    private final long bookTypeId;

    /**
     * Takes either a loaded record or a query row. startperiod is kept as a period id, not as a
     * date.
     */
    public AccountBookInfo(DynamicObject book) {
        this.periodTypeId = book.getLong("periodtype");
        this.orgId = book.getLong("org");
        this.baseCurrencyId = book.getLong("basecurrency");
        this.startPeriod = book.getLong("startperiod");
        this.isendinit = book.getBoolean("isendinit");
        this.bookTypeId = book.getLong("booktype");
    }

    public long getOrgId() {
        return orgId;
    }

    /**
     * 本位币
     */
    public long getBaseCurrencyId() {
        return baseCurrencyId;
    }

    /**
     * 启用期间
     */
    public long getStartPeriod() {
        return startPeriod;
    }

    /**
     * 是否已结束初始化
     */
    public boolean isIsendinit() {
        return isendinit;
    }

    public long getPeriodTypeId() {
        return periodTypeId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }
}
