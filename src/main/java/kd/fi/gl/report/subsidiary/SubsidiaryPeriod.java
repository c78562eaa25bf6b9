/*
 * Holds a period id and its end date, as read for each period from the start period to the end
 * period.
 */
package kd.fi.gl.report.subsidiary;

import java.util.Date;

/**
 * 明细账期间
 */
public class SubsidiaryPeriod {

    private final Long id;
    private final Date enddate;

    public SubsidiaryPeriod(Long id, Date enddate) {
        this.id = id;
        this.enddate = enddate;
    }

    public Long getId() {
        return id;
    }

    public Date getEnddate() {
        return enddate;
    }
}
