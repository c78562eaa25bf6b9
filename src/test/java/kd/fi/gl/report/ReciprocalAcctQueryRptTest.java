/*
 * Runs the reciprocal account report through ReportRunner on the accounts and reciprocal fixtures,
 * and compares single columns printed as lists. FILTER takes the org, the currency and extra
 * filter entries. The tests vary the voucher, assist, direction and currency filters, use org 2's
 * versioned account table, and check the Qing output. The assist test also sends two queries to
 * one plug-in instance through ReusedPlugin.
 */
package kd.fi.gl.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportRunner;

public class ReciprocalAcctQueryRptTest {

    /**
     * The %d is the org, the first %s is a currency id or 'allcurrency', and the last %s holds
     * extra entries, which must begin with a comma because they follow the currency entry
     * directly.
     */
    private static final String FILTER = "{form:'gl_reciprocal_acct_report',org:{bos_org:%d},booktype:{bd_accountbookstype:1},"
            + "accounttable:{bd_accounttable:1},periodtype:{bd_periodtype:1},startperiod:{bd_period:2024001},"
            + "endperiod:{bd_period:2024002},currency:'%s'%s}";

    private static ReportRunner.Result run(int org, String currency, String more, boolean qing) throws Throwable {
        return ReportRunner.run(ReciprocalAcctQueryRpt.class.getName(), String.format(FILTER, org, currency, more), qing,
                "fixtures/accounts.sql", "fixtures/reciprocal.sql");
    }

    /** The entryid of each row (null on total rows). */
    private static String ids(String more) throws Throwable {
        // Runs org 1 in all currencies without Qing and prints only the entryid column.
        return col(run(1, "allcurrency", more, false).rows, "entryid");
    }

    private static String col(List<Map<String, Object>> rows, String field) {
        // BigDecimals are stripped of trailing zeros and printed plain, so 100.00 prints as 100.
        // Other values go through String.valueOf, so null prints as null and an empty string
        // prints as nothing between the commas.
        return rows.stream().map(r -> r.get(field) instanceof BigDecimal
                ? ((BigDecimal) r.get(field)).stripTrailingZeros().toPlainString() : String.valueOf(r.get(field)))
                .collect(Collectors.toList()).toString();
    }

    @Test
    public void queryThroughRunner() throws Throwable {
        ReportRunner.Result result = run(1, "allcurrency", "", false);
        List<Map<String, Object>> rows = result.rows;
        // Per currency pair, the detail rows by business date, then their total row.
        assertEquals("[1, 2, 3, null, 4, null]", col(rows, "entryid"));
        assertEquals("[1, 1, 1, 1, 2, 2]", col(rows, "currencyfield"));
        // Each total row adds up its detail rows: 100 + 300 - 50 = 350 for currency 1.
        assertEquals("[100, 300, -50, 350, -10, -10]", col(rows, "amountfor"));
        assertEquals("[60, 200, 0, 260, 0, 0]", col(rows, "reciprocalamount"));
        // For currency 1 the balance is amountfor minus reciprocalamount: 100 - 60 = 40, 300 - 200
        // = 100, and 350 - 260 = 90 on the total.
        assertEquals("[40, 100, -50, 90, -70, -70]", col(rows, "amountbal"));
        assertEquals("[60, 200, 0, 260, 0, 0]", col(rows, "writeoffamount"));
        assertEquals("[, , , 合计, , 合计]", col(rows, "accountname"));
        assertEquals("[1, 1, 1, null, 1, null]", col(rows, "flexorgid"));
        // The last column is the org column, which is hidden.
        ReportColumn orgColumn = (ReportColumn) result.columns.get(result.columns.size() - 1);
        assertEquals("flexorgid", orgColumn.getFieldKey());
        assertTrue(orgColumn.isHide());
    }

    @Test
    public void voucherFilter() throws Throwable {
        // Maps onto the records' description: opening record 1 stays.
        assertEquals("[1, 2, null]", ids(",commFilters:{gl_voucher:\"entries.edescription like '%A%'\"}"));
        // Does not map: only records whose voucher entry passes.
        assertEquals("[3, null]", ids(",commFilters:{gl_voucher:\"billno = 'V2'\"}"));
    }

    @Test
    public void assistFilter() throws Throwable {
        assertEquals("[1, 2, null]", ids(",flexFilters:{f0001:[501]}"));
        // No values: records that carry the dimension.
        assertEquals("[1, 2, 3, null]", ids(",flexFilters:{f0001:[]}"));
        // A second query on the same plug-in takes only its own assist values.
        ReusedPlugin.plugin = new ReciprocalAcctQueryRpt();
        // The 502 pass must return only record 3. If the 501 values from the first pass stayed on
        // the shared plug-in, record 3 would drop out.
        for (String values : new String[]{"501", "502"}) {
            List<Map<String, Object>> rows = ReportRunner.run(ReusedPlugin.class.getName(), String.format(FILTER, 1,
                    "allcurrency", ",flexFilters:{f0001:[" + values + "]}"), false, "fixtures/accounts.sql", "fixtures/reciprocal.sql").rows;
            assertEquals(values.equals("501") ? "[1, 2, null]" : "[3, null]", col(rows, "entryid"));
        }
    }

    @Test
    public void directionFlags() throws Throwable {
        assertEquals("[1, 2, null]", ids(",acctvouch:true"));
        // Record 3 and record 4 each come with their own total row.
        assertEquals("[3, null, 4, null]", ids(",reciprovouch:true"));
        assertEquals("[1, 2, 3, null, 4, null]", ids(",acctvouch:true,reciprovouch:true"));
    }

    @Test
    public void currencies() throws Throwable {
        List<Map<String, Object>> rows = run(1, "2", "", false).rows;
        // With currency 2 only record 4 and its total remain.
        assertEquals("[4, null]", col(rows, "entryid"));
        assertEquals("[-70, -70]", col(rows, "amount"));
    }

    @Test
    public void versionedTableTakesLatestRecordId() throws Throwable {
        // Org 2 reads the versioned account table and returns only record 8.
        assertEquals("[8, null]", col(run(2, "allcurrency", "", false).rows, "entryid"));
    }

    @Test
    public void queryQing() throws Throwable {
        List<Map<String, Object>> rows = run(1, "allcurrency", "", true).rows;
        // The voucher number is null on record 1, which has no voucher, and on the total rows.
        assertEquals("[null, V1, V2, null, V3, null]", col(rows, "voucherno"));
        assertEquals("[null, 1, 1, null, 1, null]", col(rows, "vouchertype"));
        // The entry's account, or the record's own when there is no voucher.
        assertEquals("[101, 101, 101, null, 104, null]", col(rows, "accountno"));
        assertEquals("[, A1001.01, A1001.01, 合计, A1002, 合计]", col(rows, "accountname"));
        // A voucher filter that maps onto the records' description keeps opening record 1.
        rows = run(1, "allcurrency", ",commFilters:{gl_voucher:\"entries.edescription like '%A%'\"}", true).rows;
        // Only record 1 and the V1 entry pass, followed by one total row.
        assertEquals("[null, V1, null]", col(rows, "voucherno"));
    }
}
