package kd.fi.gl.reciprocal.vo;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 往来核对记录分段查询参数：一组账户主档id与其查询的期间范围
 */
public class AcccuSegParam {

    private final Long startPeriodId;
    private final Date startDate;
    private final Long endPeriodId;
    private final Date endDate;
    private final Set<Long> acctMasterIds = new HashSet<>();

    public AcccuSegParam(Long startPeriodId, Date startDate, Long endPeriodId, Date endDate) {
        this.startPeriodId = startPeriodId;
        this.startDate = startDate;
        this.endPeriodId = endPeriodId;
        this.endDate = endDate;
    }

    public Long getStartPeriodId() {
        return startPeriodId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Long getEndPeriodId() {
        return endPeriodId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Set<Long> getAcctMasterIds() {
        return acctMasterIds;
    }
}
