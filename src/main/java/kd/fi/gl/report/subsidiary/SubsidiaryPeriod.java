package kd.fi.gl.report.subsidiary;

import java.util.Date;

/**
 * 明细账期间
 */
public class SubsidiaryPeriod {

    private final Long id;
    private final int year;
    private final Date enddate;

    public SubsidiaryPeriod(Long id, int year, Date enddate) {
        this.id = id;
        this.year = year;
        this.enddate = enddate;
    }

    public Long getId() {
        return id;
    }

    public int getYear() {
        return year;
    }

    public Date getEnddate() {
        return enddate;
    }
}
