/*
 * Pairs a fixed start and end period id with a mutable set of account master ids. The reciprocal
 * service creates one per period range and adds accounts through getAcctMasterIds, which returns
 * the live set. A bound of 0 means no limit on that side.
 */
package kd.fi.gl.reciprocal.vo;

import java.util.HashSet;
import java.util.Set;

/**
 * 往来核对记录分段查询参数：一组账户主档id与其查询的期间范围
 */
public class AcccuSegParam {

    private final Long startPeriodId;
    private final Long endPeriodId;
    private final Set<Long> acctMasterIds = new HashSet<>();

    public AcccuSegParam(Long startPeriodId, Long endPeriodId) {
        this.startPeriodId = startPeriodId;
        this.endPeriodId = endPeriodId;
    }

    public Long getStartPeriodId() {
        return startPeriodId;
    }

    public Long getEndPeriodId() {
        return endPeriodId;
    }

    public Set<Long> getAcctMasterIds() {
        return acctMasterIds;
    }
}
