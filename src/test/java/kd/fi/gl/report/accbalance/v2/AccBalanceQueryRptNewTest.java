/*
 * Runs the account balance report through ReportRunner on the accbalance fixture and checks column
 * keys, row sets and amounts. BASE fixes parent org P with orgs A and B, the book type, account
 * table, end period and org view. q adds start period 2024002 and the base currency ahead of each
 * test's options. The two-argument run writes extra SQL to a temp file that is loaded after the
 * fixture. Helpers pick rows by account master id and org, take the last row as the TOTAL row, and
 * compare amounts with compareTo, reading null as zero.
 */
package kd.fi.gl.report.accbalance.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportRunner;
import kd.bos.exception.KDBizException;

/**
 * The account balance report on the fixture accbalance/accbalance.sql: orgs A (5002) and B (5003)
 * under P (5001), periods 2024002-2024003, amounts hand-counted from the fixture's rows.
 */
public class AccBalanceQueryRptNewTest {

    /**
     * BASE ends with ", " and no closing brace, so callers append the options and then "}".
     */
    private static final String BASE = "{form:'gl_rpt_accountbalance', org:{bos_org:5001}, orgs:{bos_org:[5002,5003]},"
            + " booktype:{bd_accountbookstype:5050}, accounttable:{bd_accounttable:5030}, endperiod:{bd_period:2024003},"
            + " orgview:{bos_org_viewschema:5010}, ";

    private static List<Map<String, Object>> run(String options) throws Throwable {
        return ReportRunner.run(AccBalanceQueryRptNew.class.getName(), BASE + options + "}", false,
                "accbalance/accbalance.sql").rows;
    }

    /** Runs the whole filter on the fixture and the given rows. */
    private static List<Map<String, Object>> run(String filter, String sql) throws Throwable {
        // A new temp file per call; its path is passed after the fixture so its statements act on
        // the fixture's rows.
        Path more = Files.createTempFile("accbal", ".sql");
        Files.write(more, sql.getBytes());
        return ReportRunner.run(AccBalanceQueryRptNew.class.getName(), filter, false,
                "accbalance/accbalance.sql", more.toString()).rows;
    }

    private static String q(String options) {
        return "startperiod:{bd_period:2024002}, currency:'basecurrency', " + options;
    }

    /** Rows of the account (master id) and org (null: any), in report order. */
    private static List<Map<String, Object>> rows(List<Map<String, Object>> rows, long acct, Long org) {
        // Objects.equals compares against the boxed acct, so a row matches only when its acctmid
        // is a Long. A null org skips the org check.
        return rows.stream().filter(r -> Objects.equals(r.get("acctmid"), acct)
                && (org == null || Objects.equals(r.get("org"), org))).collect(Collectors.toList());
    }

    private static Map<String, Object> row(List<Map<String, Object>> rows, long acct, Long org) {
        List<Map<String, Object>> res = rows(rows, acct, org);
        // Fails unless exactly one row matches, so row cannot silently pick the wrong one of
        // several.
        assertEquals("rows of " + acct + "/" + org, 1, res.size());
        return res.get(0);
    }

    private static Map<String, Object> total(List<Map<String, Object>> rows) {
        Map<String, Object> last = rows.get(rows.size() - 1);
        // Fails if the report does not end with a TOTAL row.
        assertEquals("TOTAL", last.get("rowtype"));
        return last;
    }

    /** Checks field=amount pairs, e.g. "begindebitlocal=140 endcreditlocal=0". */
    private static void amounts(Map<String, Object> row, String expected) {
        for (String pair : expected.split(" ")) {
            String[] kv = pair.split("=");
            BigDecimal actual = (BigDecimal) row.get(kv[0]);
            // compareTo ignores scale, so 140 matches 140.00. An absent or null field counts as
            // zero, so "x=0" also passes when the column is missing.
            assertEquals(kv[0] + " of " + row, 0, new BigDecimal(kv[1]).compareTo(actual == null ? BigDecimal.ZERO : actual));
        }
    }

    @Test
    public void reportThroughRunner() throws Throwable {
        ReportRunner.Result res = ReportRunner.run(AccBalanceQueryRptNew.class.getName(), BASE + q("accountlevel:1") + "}",
                false, "accbalance/accbalance.sql");
        List<String> keys = res.columns.stream().map(c -> ((ReportColumn) c).getFieldKey()).collect(Collectors.toList());
        // With the base currency and no showqty, only local columns are built: no foreign-currency
        // or quantity columns.
        assertTrue(keys.contains("begindebitlocal"));
        assertFalse(keys.contains("begindebitfor"));
        assertFalse(keys.contains("debitqty"));
        // Level-1 accounts in long number order, then one total row.
        assertEquals(9, res.rows.size());
        // The end balance is begin + debit - credit: 140 + 36 - 10 = 166.
        amounts(row(res.rows, 5101, null), "yearbdebitlocal=110 begindebitlocal=140 debitlocal=36 creditlocal=10 enddebitlocal=166 yeardebitlocal=86 yearcreditlocal=30");
        // 1200 + 270 - 100 = 1370.
        amounts(row(res.rows, 5102, null), "begindebitlocal=1200 debitlocal=270 creditlocal=100 enddebitlocal=1370");
        // namectrldate is the last day of end period 2024003.
        assertEquals("2024-03-31", new java.text.SimpleDateFormat("yyyy-MM-dd").format(res.rows.get(0).get("namectrldate")));
    }

    @Test
    public void accountLevels() throws Throwable {
        List<Map<String, Object>> rows = run(q("accountlevel:2"));
        // The parent sums its children; the unused child shows zeros.
        Map<String, Object> parent = row(rows, 5102, null);
        assertEquals(false, parent.get("detailSumRow"));
        amounts(parent, "begindebitlocal=1200 debitlocal=270 creditlocal=100 enddebitlocal=1370");
        // The child 5103 carries all of its parent's amounts.
        amounts(row(rows, 5103, null), "begindebitlocal=1200 enddebitlocal=1370");
        amounts(row(rows, 5104, null), "begindebitlocal=0 enddebitlocal=0");
        // The parent row comes before its child rows.
        assertTrue(rows.indexOf(parent) < rows.indexOf(row(rows, 5103, null)));

        rows = run(q("showleafaccount:true"));
        // With leaf accounts only, the parent 5102 has no row of its own.
        assertTrue(rows(rows, 5102, null).isEmpty());
        amounts(row(rows, 5103, null), "enddebitlocal=1370");
    }

    @Test
    public void directionSplit() throws Throwable {
        // Payable (credit account) goes from a credit 400 to a debit 100 balance.
        Map<String, Object> payable = row(run(q("showleafaccount:true")), 5106, null);
        // Without showbydc the credit side keeps a signed balance: 400 credit less 500 debit gives
        // -100.
        amounts(payable, "begindebitlocal=0 begincreditlocal=400 enddebitlocal=0 endcreditlocal=-100 debitlocal=500");
        payable = row(run(q("showleafaccount:true, showbydc:true")), 5106, null);
        // With showbydc the negative credit balance moves to the debit side as 100.
        amounts(payable, "begindebitlocal=0 begincreditlocal=400 enddebitlocal=100 endcreditlocal=0");
    }

    /**
     * The timeout fails the test if the query runs past 30 seconds instead of throwing.
     */
    @Test(expected = KDBizException.class, timeout = 30000)
    public void accountMissingFromTheMainOrgsChartEndsTheQuery() throws Throwable {
        // A first-level account of org A alone: no account of the main org stands for it at any level.
        run(BASE + q("showleafaccount:true") + "}", account("1901", 5002));
    }

    /** Account 5120 with the number, of the org, and an amount of org A on it in period 3. */
    private static String account(String num, long useOrg) {
        // Adds account 5120, with the given number as both number and long number, used by the
        // given org, and puts a period-3 balance of 5 for org A on it.
        return "INSERT INTO bd_accountview (fid, fmasterid, fnumber, flongnumber, faccounttableid, fuseorgid) VALUES (5120, 5120, '"
                + num + "', '" + num + "', 5030, " + useOrg + "); INSERT INTO gl_acctbalance (fid, forgid, fbooktypeid, faccounttableid,"
                + " faccountid, fcurrencyid, fperiodid, fdebitlocal, fendlocal) VALUES (5291, 5002, 5050, 5030, 5120, 5041, 2024003, 5, 5);";
    }

    @Test
    public void selectedAccountTakesNoLongerSiblingNumber() throws Throwable {
        // Account 10010 has a longer number but no separator, so choosing 5101 must leave 5120
        // out.
        List<Map<String, Object>> rows = run(BASE + q("account:{bd_accountview:[5101]}, showleafaccount:true") + "}",
                account("10010", 5001));
        assertTrue(rows(rows, 5120, null).isEmpty());
        // The total year debit stays at cash's 86 from the first test, so only 5101 contributes.
        amounts(total(rows), "yeardebitlocal=86");
    }

    @Test
    public void hideUnusedAndNonZero() throws Throwable {
        assertTrue(rows(run(q("showleafaccount:true, hideunused:true")), 5104, null).isEmpty());
        // Only period 3: the receivable has no amount then, but still a balance.
        String p3 = "startperiod:{bd_period:2024003}, currency:'basecurrency', showleafaccount:true, ";
        List<Map<String, Object>> rows = run(p3 + "nozeroamount:true");
        assertTrue(rows(rows, 5105, null).isEmpty());
        assertTrue(rows(rows, 5104, null).isEmpty());
        // 145 + 31 - 10 = 166.
        amounts(row(rows, 5101, null), "begindebitlocal=145 debitlocal=31 enddebitlocal=166");
        amounts(total(rows), "begindebitlocal=2125 enddebitlocal=1636");
        rows = run(p3 + "nozerobalance:true");
        // With nozerobalance the receivable stays because of its 300 balance, even though it has
        // no amounts in period 3.
        amounts(row(rows, 5105, null), "begindebitlocal=300 enddebitlocal=300");
        assertTrue(rows(rows, 5104, null).isEmpty());
    }

    @Test
    public void orgTreeSums() throws Throwable {
        List<Map<String, Object>> rows = run(q("showorgtree:true, showleafaccount:true"));
        Map<String, Object> group = row(rows, 5101, 5001L);
        Map<String, Object> a = row(rows, 5101, 5002L);
        Map<String, Object> b = row(rows, 5101, 5003L);
        // The group row sums A and B: 130 + 10 = 140, 30 + 6 = 36, and 150 + 16 = 166.
        amounts(group, "begindebitlocal=140 debitlocal=36 creditlocal=10 enddebitlocal=166");
        amounts(a, "begindebitlocal=130 debitlocal=30 creditlocal=10 enddebitlocal=150");
        amounts(b, "begindebitlocal=10 debitlocal=6 enddebitlocal=16");
        // The top row has pid 0 and org level 0; the org rows point to its rowid at level 1.
        assertEquals(0, group.get("pid"));
        assertEquals(0, group.get("orglevel"));
        assertEquals(1, a.get("orglevel"));
        assertEquals(group.get("rowid"), a.get("pid"));
        assertEquals(group.get("rowid"), b.get("pid"));
        assertEquals(true, group.get("isgroupnode"));
        // The total counts the org rows only, not their group row.
        amounts(total(rows), "begindebitlocal=2070 begincreditlocal=1400 debitlocal=2826");
    }

    @Test
    public void orgTreeParentAccountsAndDetailRpt() throws Throwable {
        // The main org's own row sits under its org summary row beside A's and B's, at every account
        // level; the parent account's child rows add up to its group row.
        // A P&L opening row alone in its unit group makes a detail row too; B's (books from 2023) is not taken.
        List<Map<String, Object>> rows = run(BASE.replace("5002,5003", "5001,5002,5003")
                + q("showorgtree:true, accountlevel:2, showqty:true, substractpl:true") + "}",
                "INSERT INTO gl_acctbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fcurrencyid,"
                + " fperiodid, fdebitlocal, fendlocal) VALUES (5290, 5001, 5050, 5030, 5103, 5041, 2024003, 5, 5);"
                + " INSERT INTO gl_initbalance (fid, forgid, fbooktypeid, faccounttableid, faccountid, fcurrencyid, fmeasureunitid,"
                + " fyearprofitcreditlocal) VALUES (5233, 5002, 5050, 5030, 5109, 5041, 5060, 10), (5234, 5003, 5050, 5030, 5109,"
                + " 5041, 0, 7); UPDATE gl_accountbook SET fstartperiodid = 2023001 WHERE fid = 5073;");
        List<Map<String, Object>> bank = rows(rows, 5102, null);
        // Four rows: the group row, then P, A and B.
        assertEquals(4, bank.size());
        Map<String, Object> group = bank.get(0);
        // The debit is 275 = 270 + P's inserted 5.
        amounts(group, "begindebitlocal=1200 debitlocal=275 creditlocal=100 enddebitlocal=1375");
        assertEquals(5001L, group.get("org"));
        assertEquals(5001L, bank.get(1).get("org"));
        amounts(bank.get(1), "begindebitlocal=0 debitlocal=5 enddebitlocal=5");
        for (String amount : new String[]{"begindebitlocal", "debitlocal", "creditlocal", "enddebitlocal"}) {
            // For each amount, the three org rows add up exactly to the group row.
            assertEquals(amount, 0, bank.subList(1, 4).stream().map(r -> (BigDecimal) r.get(amount))
                    .reduce(BigDecimal.ZERO, BigDecimal::add).compareTo((BigDecimal) group.get(amount)));
        }
        assertTrue(bank.subList(1, 4).stream().allMatch(r -> group.get("rowid").equals(r.get("pid"))
                && Integer.valueOf(1).equals(r.get("orglevel"))));
        // A's inserted yearprofitcredit of 10 appears as yearcreditlocal -10.
        amounts(rows(rows, 5109, 5002L).get(2), "begindebitlocal=10 yearcreditlocal=-10");
        assertTrue(rows(rows, 5109, 5003L).isEmpty());
        // All currencies: B's USD row of the parent account finds no USD group row of the main org and stays unlinked.
        rows = run(q("currency:'allcurrency', showorgtree:true, accountlevel:2"));
        amounts(rows(rows, 5102, 5001L).get(0), "begindebitlocal=1200 enddebitlocal=1370");
        // A pid of -1 marks a row without a parent row.
        assertEquals(-1, row(rows, 5102, 5003L).get("pid"));
        // Assist detail rows get report-currency amounts too.
        rows = run(q("showassist:true, showleafaccount:true, showrpt:true, rptrate:'0.5'"));
        List<Map<String, Object>> recv = rows(rows, 5105, null);
        // The report-currency debit is the local 300 times rate 0.5, giving 150.
        amounts(recv.get(recv.size() - 2), "debitrpt=150 enddebitrpt=150");
    }

    @Test
    public void assistDetailRows() throws Throwable {
        // The assist rows must come out the same with and without showorg.
        for (String options : new String[]{"showassist:true, showleafaccount:true",
                "showassist:true, showorg:true, showleafaccount:true"}) {
            List<Map<String, Object>> rows = run(q(options));
            List<Map<String, Object>> recv = rows(rows, 5105, null);
            // The receivable's last three rows are its sum row and then one row per assist group.
            Map<String, Object> sum = recv.get(recv.size() - 3);
            Map<String, Object> x = recv.get(recv.size() - 2);
            Map<String, Object> y = recv.get(recv.size() - 1);
            // The sum row adds x and y: begin 0 + 50, debit 300, credit 50, end 300 + 0.
            amounts(sum, "begindebitlocal=50 debitlocal=300 creditlocal=50 enddebitlocal=300");
            assertEquals(5301L, x.get("assgrp"));
            assertEquals("DETAIL_SUMMARY", x.get("rowtype"));
            amounts(x, "begindebitlocal=0 debitlocal=300 enddebitlocal=300");
            assertEquals(5302L, y.get("assgrp"));
            amounts(y, "begindebitlocal=50 creditlocal=50 enddebitlocal=0");
            // Cash carries no assist items; the details do not add to the total.
            assertTrue(rows(rows, 5101, null).stream().noneMatch(r -> "DETAIL_SUMMARY".equals(r.get("rowtype"))));
            // The same 2070 and 2826 as without assist rows.
            amounts(total(rows), "begindebitlocal=2070 debitlocal=2826");
        }
    }

    @Test
    public void plSubtraction() throws Throwable {
        List<Map<String, Object>> rows = run(q("showleafaccount:true, substractpl:true"));
        // Carry-over voucher: revenue Dr 1500, expense Cr 800, profit Cr 700, taken out; the
        // opening carry-over parts (expense Cr 50, profit Dr 50) too.
        amounts(row(rows, 5108, null), "begincreditlocal=1000 debitlocal=0 creditlocal=500 endcreditlocal=1500 yeardebitlocal=0 yearcreditlocal=1500");
        // Expense: 650 + 200 = 850. The opening carry-over credit of 50 shows as year credit -50.
        amounts(row(rows, 5109, null), "begindebitlocal=650 debitlocal=200 creditlocal=0 enddebitlocal=850 yeardebitlocal=800 yearcreditlocal=-50");
        amounts(row(rows, 5107, null), "begincreditlocal=50 creditlocal=0 endcreditlocal=50 yeardebitlocal=-50 yearcreditlocal=0");
        amounts(row(rows, 5101, null), "enddebitlocal=166");
    }

    @Test
    public void currenciesAndTotals() throws Throwable {
        List<Map<String, Object>> rows = run(q("currency:'allcurrency', showleafaccount:true, hideunused:true, showqty:true"));
        List<Map<String, Object>> bank = rows(rows, 5103, null);
        // The account row, then one row per currency.
        assertEquals(3, bank.size());
        amounts(bank.get(0), "enddebitlocal=1370");
        assertEquals(5042L, bank.get(2).get("currency"));
        // Foreign 100 + 10 = 110, carried at 770 local.
        amounts(bank.get(2), "begindebitfor=100 debitfor=10 enddebitfor=110 enddebitlocal=770");
        // Quantity 8 + 2 = 10.
        amounts(rows(rows, 5110, null).get(1), "begindebitqty=8 debitqty=2 enddebitqty=10");
        Map<String, Object> total = total(rows);
        // The total adds local amounts, while its foreign debit reads 0.
        amounts(total, "begindebitlocal=2070 begincreditlocal=1400 enddebitlocal=1936 endcreditlocal=600 begindebitfor=0");
    }
}
