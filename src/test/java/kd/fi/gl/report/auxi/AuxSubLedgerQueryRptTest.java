/*
 * Runs the auxiliary subledger report over a fixture, renders each output row as a compact text
 * line and compares the lines with the hand count in ALL. Every test goes through run, which
 * appends its extra filter keys to the shared FILTER text, and lines, which turns the result rows
 * into ALL's format. Tests that set the voucher or batch limit system properties, or the static
 * HideVoucherRowsSpi flag, restore them in finally blocks so that later tests see the defaults.
 */
package kd.fi.gl.report.auxi;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportRunner;
import kd.fi.gl.report.HideVoucherRowsSpi;

public class AuxSubLedgerQueryRptTest {

    private static final String FILTER = "{form:'t_rpt_aux_subledger', org:{bos_org:1}, booktype:{bd_accountbookstype:1},"
            + " accounttable:{bd_accounttable:1}, endperiod:{bd_period:2024003}, currency:'basecurrency', flexFilters:{f0001:[]}, ";

    /** Hand count: assist value, row type, period, debit/credit, direction and balance. */
    private static final List<String> ALL = Arrays.asList(
            "0 1 1 0/0 平0", "0 4 1 0/0 平0", "0 5 1 0/0 平0", "0 2 2 5/0 借5", "0 4 2 5/0 借5", "0 5 2 5/0 借5",
            "0 4 3 0/0 借5", "0 5 3 5/0 借5",
            "501 1 1 0/0 借100", "501 2 1 40/0 借140", "501 4 1 40/0 借140", "501 5 1 40/0 借140",
            "501 2 2 0/30 借110", "501 2 2 10/0 借120", "501 4 2 10/30 借120", "501 5 2 50/30 借120",
            "501 4 3 0/0 借120", "501 5 3 50/30 借120",
            "502 1 1 0/0 借60", "502 4 1 0/0 借60", "502 5 1 0/0 借60", "502 4 2 0/0 借60", "502 5 2 0/0 借60",
            "502 4 3 0/0 借60", "502 5 3 0/0 借60",
            "601 1 1 0/0 平0", "601 4 1 0/0 平0", "601 5 1 0/0 平0", "601 4 2 0/0 平0", "601 5 2 0/0 平0",
            "601 2 3 0/70 贷70", "601 4 3 0/70 贷70", "601 5 3 0/70 贷70");

    private static ReportRunner.Result run(String filter) throws Throwable {
        // Callers pass only key:value pairs: they go after FILTER's trailing comma, and the
        // closing brace is added here.
        return ReportRunner.run(AuxSubLedgerQueryRpt.class.getName(), FILTER + filter + "}", false, "fixtures/aux-subledger.sql");
    }

    private static String amount(Object value) {
        // Stripping trailing zeros prints an amount such as 40.00 as 40, whatever scale the report
        // returns.
        return ((BigDecimal) value).stripTrailingZeros().toPlainString();
    }

    private static List<String> lines(ReportRunner.Result result) {
        // The period keeps only its last three digits, so 2024003 becomes 3. The direction text
        // and the balance are joined with no space, giving lines such as "501 2 1 40/0 借140".
        return result.rows.stream().map(r -> r.get("assval") + " " + r.get("rowtype") + " " + (Long) r.get("period") % 1000 + " "
                + amount(r.get("debitlocal")) + "/" + amount(r.get("creditlocal")) + " " + r.get("dc") + amount(r.get("endlocal")))
                .collect(Collectors.toList());
    }

    @Test
    public void printsEachGroupWithRunningBalancesAndTotals() throws Throwable {
        ReportRunner.Result result = run("startperiod:{bd_period:2024001}");
        assertEquals(ALL, lines(result));
        // Index 9 is the line "501 2 1 40/0 借140", the first voucher row of assist value 501.
        Map<String, Object> voucher = result.rows.get(9);
        assertEquals("Journal-B-201", voucher.get("vouchernumber"));
        assertEquals("Receivables", voucher.get("accountname"));

        // A hidden column gets a trailing "-", so the list below also checks which columns are
        // shown.
        List<String> columns = result.columns.stream().map(c -> {
            ReportColumn column = (ReportColumn) c;
            return column.getFieldKey() + (column.isHide() ? "-" : "");
        }).collect(Collectors.toList());
        assertEquals(Arrays.asList("org", "assval", "period", "bookeddate", "vouchernumber", "description", "accountnumber",
                "accountname", "measureunit-", "debitlocal", "debitrpt-", "creditlocal", "creditrpt-", "dc", "endlocal",
                "endrpt-", "rowtype-", "fentryid-"), columns);
        assertEquals("Partner", ((ReportColumn) result.columns.get(1)).getCaption().toString());
        // One block per account and currency whatever the units (B-203 is in kg).
        assertEquals(ALL, lines(run("startperiod:{bd_period:2024001}, showqty:true")));
    }

    @Test
    public void groupBatchesPastTheLimits() throws Throwable {
        // Five vouchers are over a limit of three: group batches until three vouchers are shown, the
        // empty value's own first.
        System.setProperty("fi.gl.report.newauxsubledger.voucherlimit", "3");
        try {
            List<String> lines = new ArrayList<>(ALL.subList(0, 8));
            lines.addAll(Arrays.asList("501 1 1 0/0 借100", "501 2 1 40/0 借140", "501 4 1 40/0 借140", "501 5 1 40/0 借140",
                    "501 2 2 0/30 借110", "501 4 2 0/30 借110", "501 5 2 40/30 借110", "501 4 3 0/0 借110", "501 5 3 40/30 借110"));
            // With a limit of three, group 0 shows its one voucher and group 501 its first two (40
            // debit, 30 credit). 501's later 10 debit voucher is left out, so its balance ends at
            // 110 instead of 120, and groups 502 and 601 do not appear.
            assertEquals(lines, lines(run("startperiod:{bd_period:2024001}")));
        } finally {
            System.clearProperty("fi.gl.report.newauxsubledger.voucherlimit");
        }
        // Two groups reach the batch limit: one group batch each, complete.
        System.setProperty("fi.gl.report.newauxsubledger.batchlimit", "2");
        try {
            // The first 18 lines of ALL are groups 0 and 501 in full; 502 and 601 are not printed.
            assertEquals(ALL.subList(0, 18), lines(run("startperiod:{bd_period:2024001}")));
        } finally {
            System.clearProperty("fi.gl.report.newauxsubledger.batchlimit");
        }
    }

    @Test
    public void groupsFromVouchersWithNoZeroAmountOrVoucherFilter() throws Throwable {
        // Starting at March with no-zero-amount set, only group 601 is printed, with its own
        // opening row at period 3.
        assertEquals(Arrays.asList("601 1 3 0/0 平0", "601 2 3 0/70 贷70", "601 4 3 0/70 贷70", "601 5 3 0/70 贷70"),
                lines(run("startperiod:{bd_period:2024003}, nozeroamount:true")));
        // Org batches: every group of the org, with the vouchers that pass the filter.
        List<String> lines = lines(run("startperiod:{bd_period:2024001}, commFilters:{gl_voucher:\"billno = 'B-202'\"}"));
        // Only one voucher row (row type 2) remains across all groups.
        assertEquals(1, lines.stream().filter(x -> x.split(" ")[1].equals("2")).count());
        // Group 0 has no matching voucher and fills indexes 0 to 6. In group 501 the 40 debit of
        // period 1 is gone, so the opening 100 stays 100 and B-202's 30 credit brings it to 70.
        assertEquals(Arrays.asList("501 1 1 0/0 借100", "501 4 1 0/0 借100", "501 5 1 0/0 借100", "501 2 2 0/30 借70",
                "501 4 2 0/30 借70", "501 5 2 0/30 借70", "501 4 3 0/0 借70", "501 5 3 0/30 借70"), lines.subList(7, 15));
    }

    @Test
    public void hidesTheRowTypeAnExtensionAsksFor() throws Throwable {
        HideVoucherRowsSpi.enabled = true;
        try {
            // Every line of ALL except the row type 2 lines, with the totals and balances
            // unchanged.
            assertEquals(ALL.stream().filter(x -> !x.split(" ")[1].equals("2")).collect(Collectors.toList()),
                    lines(run("startperiod:{bd_period:2024001}")));
        } finally {
            HideVoucherRowsSpi.enabled = false;
        }
    }
}
