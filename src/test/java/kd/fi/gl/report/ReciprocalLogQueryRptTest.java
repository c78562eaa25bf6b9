/*
 * Runs the reciprocal log report through Probe, a subclass that records where each batch starts
 * and which plug-in ran the last query, so tests can check paging and the currency column
 * afterwards. Rows come from the accounts, reciprocal and log fixtures. A separate page fixture
 * supplies 10001 log rows. Probe's fields are static and shared by every test; run clears STARTS
 * before each query, and last is overwritten on every query.
 */
package kd.fi.gl.report;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.report.ReportRunner;

public class ReciprocalLogQueryRptTest {

    private static final String FILTER = "{form:'gl_reciprocal_log_report',org:{bos_org:1},booktype:{bd_accountbookstype:1},"
            + "accounttable:{bd_accounttable:1},startperiod:{bd_period:2024001},endperiod:{bd_period:2024002},"
            + "account:{bd_accountview:[101,102]},currency:'%s'%s}";

    /** Records the start of each batch the runner hands to query, and the plug-in. */
    public static class Probe extends ReciprocalLogQueryRpt {
        /**
         * Static, because ReportRunner creates its own Probe instance, which the test cannot reach
         * otherwise.
         */
        static final List<Integer> STARTS = new ArrayList<>();
        static Probe last;

        @Override
        public DataSet query(ReportQueryParam param, Object ds) throws Throwable {
            // The fromIndex of the first row of the current batch info is the index at which this
            // batch starts.
            STARTS.add(param.byBatchInfo().getCurrentBatchRows().get(0).getInteger("fromIndex"));
            last = this;
            return super.query(param, ds);
        }
    }

    private static List<Map<String, Object>> run(String currency, String more, String... data) throws Throwable {
        Probe.STARTS.clear();
        // The data arguments are fixture scripts, loaded in the order given.
        return ReportRunner.run(Probe.class.getName(), String.format(FILTER, currency, more), false, data).rows;
    }

    private static List<Map<String, Object>> run(String currency, String more) throws Throwable {
        return run(currency, more, "fixtures/accounts.sql", "fixtures/reciprocal.sql", "fixtures/reciprocal-log.sql");
    }

    private static String col(List<Map<String, Object>> rows, String field) {
        return rows.stream().map(r -> r.get(field) instanceof BigDecimal
                ? ((BigDecimal) r.get(field)).stripTrailingZeros().toPlainString() : String.valueOf(r.get(field)))
                .collect(Collectors.toList()).toString();
    }

    private static boolean currencyHidden() throws Throwable {
        ReportColumn column = new ReportColumn();
        column.setFieldKey("currencyfield");
        // Calls getColumns on the plug-in of the most recent query with a single currencyfield
        // column. The answer depends on that query's currency, so this must follow a run.
        List<AbstractReportColumn> columns = Probe.last.getColumns(new ArrayList<>(Collections.singletonList(column)));
        return ((ReportColumn) columns.get(0)).isHide();
    }

    @Test
    public void queryThroughRunner() throws Throwable {
        List<Map<String, Object>> rows = run("allcurrency", "");
        // The small fixture fits in one batch starting at 0.
        assertEquals("[0]", Probe.STARTS.toString());
        assertEquals("[1, 2, 3]", col(rows, "entryid"));
        // The buyer record's amounts, numbers and vouchers; the log's own write-off amounts.
        assertEquals("[300, 100, -10]", col(rows, "reciprocalfor"));
        assertEquals("[100, 40, -10]", col(rows, "balfor"));
        assertEquals("[100, 40, -70]", col(rows, "ballocal"));
        // For log 3 the foreign write-off is 10 and the local one is 70.
        assertEquals("[50, 60, 10]", col(rows, "writeofffor"));
        assertEquals("[50, 60, 70]", col(rows, "writeofflocal"));
        assertEquals("[1, 0, 3]", col(rows, "buyervoucherid"));
        assertEquals("[2, 1, 2]", col(rows, "writeoffvoucherid"));
        assertEquals("[11, 0, 31]", col(rows, "buyervoucherentryid"));
        assertEquals("[sale A, open A, buy]", col(rows, "edescription"));
        assertEquals("[1, 1, 2]", col(rows, "currencyfield"));
        assertEquals("[Alice, Alice, Alice]", col(rows, "writername"));
        assertEquals("[1, 1, 1]", col(rows, "orderfiled"));
        assertEquals(false, currencyHidden());

        assertEquals("[1, 2]", col(run("1", ""), "entryid"));
        // Probe.last now holds the currency-1 plug-in, and with a single currency the currency
        // column is hidden.
        assertEquals(true, currencyHidden());
    }

    @Test
    public void voucherFilterKeepsRowsMatchedOnEitherSideOnce() throws Throwable {
        // Log 1 passes on its buyer side (V1), log 2 on its write-off side.
        assertEquals("[1, 2]", col(run("allcurrency", ",commFilters:{gl_voucher:\"billno = 'V1'\"}"), "entryid"));
        // Log 1 passes on both sides and is listed once.
        List<Map<String, Object>> rows = run("allcurrency", ",commFilters:{gl_voucher:\"billno in ('V1', 'V2')\"}");
        // The rows are sorted by entryid first, so the check is about which logs appear and how
        // many times, not their order.
        assertEquals("[1, 2, 3]", col(rows.stream().sorted((a, b) -> Long.compare((Long) a.get("entryid"),
                (Long) b.get("entryid"))).collect(Collectors.toList()), "entryid"));
        // The output rows carry no vchid column.
        assertEquals(false, rows.get(0).containsKey("vchid"));
    }

    @Test
    public void assistValuesFilterTheAssistGroup() throws Throwable {
        assertEquals("[3]", col(run("allcurrency", ",flexFilters:{f0001:[502]}"), "entryid"));
    }

    @Test
    public void secondQueryOnTheSamePluginTakesOnlyItsOwnFilter() throws Throwable {
        ReusedPlugin.plugin = new ReciprocalLogQueryRpt();
        // Each case gives an account list that replaces [101,102] in FILTER, the extra filter
        // entries, and the expected ids. The cases run in order on one plug-in, so neither the
        // flex filter nor the wider account list of an earlier case may carry into a later one.
        String[][] cases = {{"[101,102]", ",flexFilters:{f0001:[502]}", "[3]"}, {"[101,102]", "", "[1, 2, 3]"}, {"[101]", "", "[1, 2]"}};
        for (String[] c : cases) {
            List<Map<String, Object>> rows = ReportRunner.run(ReusedPlugin.class.getName(), String.format(
                    FILTER.replace("[101,102]", c[0]), "allcurrency", c[1]), false,
                    "fixtures/accounts.sql", "fixtures/reciprocal.sql", "fixtures/reciprocal-log.sql").rows;
            // The failure message names the account list and filter of the failing case.
            assertEquals(c[0] + c[1], c[2], col(rows, "entryid"));
        }
    }

    @Test
    public void pagesStartAtMultiplesOfTenThousand() throws Throwable {
        List<Map<String, Object>> rows = run("allcurrency", "", "fixtures/accounts.sql", "fixtures/reciprocal.sql",
                "fixtures/reciprocal-log-page.sql");
        // Two batches start at 0 and 10000, so each batch holds 10000 rows.
        assertEquals("[0, 10000]", Probe.STARTS.toString());
        // The row at the page boundary is read, and none twice.
        assertEquals(10001, rows.stream().map(r -> r.get("entryid")).distinct().count());
        // The distinct count equals the row count (10001), so the row at index 10000 is read once
        // and no row repeats across batches.
        assertEquals(10001, rows.size());
    }
}
