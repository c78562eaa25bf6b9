package kd.fi.gl.report.subledger.export.cms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.fi.gl.report.subledger.export.SubLedgerQueryContext;

/**
 * 明细账引出列管理：the columns each row source of the subledger export selects.
 */
public class SubLedgerColumnManager {

    /**
     * The voucher entry columns of the export, with the aliases the rows carry. Order dimensions
     * that are not among them (entry fields such as a common assist key) are selected as
     * "entries.key key".
     */
    private static final List<String> VOUCHER_SELECTORS = Arrays.asList(
            "id voucherid", "entries.id entryid", "org", "period",
            "entries.account.masterid account", "entries.account.number accountnumber",
            "entries.currency currency", "entries.measureunit measureunit",
            "bookeddate", "bizdate", "vouchertype", "billno", "entries.seq seq",
            "entries.edescription description", "entries.entrydc entrydc",
            "entries.debitlocal debitlocal", "entries.creditlocal creditlocal",
            "entries.debitori debitori", "entries.creditori creditori",
            "entries.debitqty debitqty", "entries.creditqty creditqty");

    /**
     * Order dimensions with these names are already selected by VOUCHER_SELECTORS under these
     * aliases.
     */
    private static final List<String> BASE_DIMENSIONS = Arrays.asList("org", "accountnumber", "currency", "measureunit", "period");

    public static List<String> getVoucherSelectors(SubLedgerQueryContext context) {
        // The shared list is copied, so it is never changed.
        List<String> selectors = new ArrayList<>(VOUCHER_SELECTORS);
        for (String dimension : context.getOrderDimensions()) {
            if (!BASE_DIMENSIONS.contains(dimension)) {
                // Example: dimension "key" adds "entries.key key". Each dimension outside
                // BASE_DIMENSIONS adds one column.
                selectors.add("entries." + dimension + " " + dimension);
            }
        }
        return selectors;
    }
}
