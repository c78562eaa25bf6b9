package kd.fi.gl.report.subledger.export;

import java.util.Date;
import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamRpt;

/**
 * 明细账引出查询上下文：one subledger export run, kept for the thread that runs it. It holds the
 * export's filter, the orgs of the export, the dimensions the rows are ordered by, the common
 * assist table and the date range of a date search.
 * <p>
 * Open it with {@link #open} before the row builders run and close it when the export is done:
 * <pre>
 * try (SubLedgerQueryContext ctx = SubLedgerQueryContext.open(filter, orderDimensions)) {
 *     DataSet vouchers = new VoucherSourceBuilder(orgs).build();
 * }
 * </pre>
 */
public class SubLedgerQueryContext implements AutoCloseable {

    /**
     * There is one context per thread. A nested open replaces the outer one, and close clears it
     * rather than restoring it.
     */
    private static final ThreadLocal<SubLedgerQueryContext> CURRENT = new ThreadLocal<>();

    /**
     * The timer starts when the context is created, so the first step is timed from open.
     */
    public final Timer timer = new Timer();

    private final FilterInfo filterInfo;
    private final Long[] orgIDs;
    private final List<String> orderDimensions;

    private SubLedgerQueryContext(FilterInfo filterInfo, List<String> orderDimensions) {
        this.filterInfo = filterInfo;
        // The orgs are read once, at open.
        this.orgIDs = new QueryParamRpt(filterInfo).getAllEntityOrgs().toArray(new Long[0]);
        this.orderDimensions = orderDimensions;
    }

    /**
     * Opens the context of an export for this thread. The orgs are the entity orgs of the filter;
     * orderDimensions are the keys the rows are grouped by, in order ("org", "accountnumber",
     * "currency", "measureunit", "period", or an entry field such as a common assist key).
     */
    public static SubLedgerQueryContext open(FilterInfo filterInfo, List<String> orderDimensions) {
        SubLedgerQueryContext context = new SubLedgerQueryContext(filterInfo, orderDimensions);
        // Builders find the context through this thread-local, so open must run on the thread that
        // builds the rows.
        CURRENT.set(context);
        return context;
    }

    public static SubLedgerQueryContext getCurrent() {
        return CURRENT.get();
    }

    @Override
    public void close() {
        // The entry is removed, not set to null, so a pooled thread keeps nothing of a finished
        // export.
        CURRENT.remove();
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public Long[] getOrgIDs() {
        return orgIDs;
    }

    public List<String> getOrderDimensions() {
        return orderDimensions;
    }

    /** The common assist fields of the export (the filter's "comassist" keys). */
    public List<String> getComAssistTable() {
        // This is worked out from the filter on every call, not kept.
        return new MulOrgQPRpt(filterInfo, null).getCommonAssistKeys();
    }

    /** First day of a date search ("startdate"). */
    public Date getStartDate() {
        return filterInfo.getDate("startdate");
    }

    /** Last day of a date search ("enddate"). */
    public Date getEndDate() {
        return filterInfo.getDate("enddate");
    }

    /** Logs each step of the export with the time since the previous one. */
    public static class Timer {

        private static final Log log = LogFactory.getLog(SubLedgerQueryContext.class);

        private long last = System.currentTimeMillis();

        /**
         * The step's time runs from the previous step, or from the timer's creation for the first
         * one.
         */
        public void time(String step) {
            long now = System.currentTimeMillis();
            log.info("subledger export: {} {}ms", step, now - last);
            last = now;
        }
    }
}
