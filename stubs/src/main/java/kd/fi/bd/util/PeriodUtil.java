// Stand-in for the finance base-data utilities (periods): only the members this module calls.
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Period ids that a balance row's end period can hold. */
public class PeriodUtil {

    /** The end period of a balance row that is still open. */
    public static final long MAX_END_PERIOD = 99999999L;

    /**
     * The period ids that compare to periodId as compareOp says (e.g. "&gt;"), plus the open end
     * period; one calendar serves all orgs here.
     */
    public static List<Long> getAvailableEndPeriodIds(String compareOp, long periodId, Long[] orgIds) {
        List<Long> ids = new ArrayList<>();
        QueryServiceHelper.queryDataSet(PeriodUtil.class.getName(), "bd_period", "id",
                new QFilter[]{new QFilter("id", compareOp, periodId)}, null)
                .forEach(row -> ids.add(row.getLong("id")));
        ids.add(MAX_END_PERIOD);
        return ids;
    }
}
