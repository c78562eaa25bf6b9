/*
 * Reads BEGIN and YEAR rows from SubsidiaryBalanceDS for one org and period and checks them as
 * text. rows reloads both fixture scripts on every call and opens a SubsidiaryQueryContext for org
 * 5002. It collects each data row under a key of row type, account, assist values, currency and
 * unit, so the tests compare whole maps or single entries.
 */
package kd.fi.gl.report.subsidiary;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.subsidiary.v2.core.SubsidiaryQueryContext;
import kd.fi.gl.report.subsidiary.v2.core.ds.impl.SubsidiaryBalanceDS;
import kd.fi.gl.report.subsidiary.v2.core.model.SubsidiaryRow;

import org.junit.Test;

/** Opening rows of org A for 2024.03 (fixtures/subsidiary.sql). */
public class SubsidiaryBalanceDSTest {

    /** Key "BEGIN 1002.01 {} 0 0" (type, account, assist values, currency, unit) to "end debit credit" local[/for/qty]. */
    private static Map<String, String> rows(long bookType, String currency, boolean qty) {
        DB.init("accbalance/accbalance.sql", "fixtures/subsidiary.sql");
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", 5002L);
        filter.addFilterItem("booktype", bookType);
        filter.addFilterItem("accounttable", 5030L);
        filter.addFilterItem("startperiod", 2024003L);
        filter.addFilterItem("endperiod", 2024003L);
        filter.addFilterItem("currency", currency);
        filter.addFilterItem("showqty", qty);
        filter.getFlexFilterItems().add(new FilterItemInfo("f0001", Collections.emptySet()));
        Map<String, String> res = new LinkedHashMap<>();
        // getData takes no arguments and is called while this context is open; the context closes
        // when the loop ends.
        try (SubsidiaryQueryContext ctx = SubsidiaryQueryContext.open(new QueryParamRpt(filter), 5002L)) {
            for (SubsidiaryRow r : new SubsidiaryBalanceDS().getData()) {
                // intValue drops any fraction. Foreign end and debit amounts are appended only for
                // a currency other than basecurrency, and the end quantity only with showqty,
                // giving for example "700 0 0/100 0/0".
                String amounts = r.getEndLocal().intValue() + " " + r.getDebitLocal().intValue() + " " + r.getCreditLocal().intValue()
                        + (!"basecurrency".equals(currency) ? "/" + r.getEndFor().intValue() + " " + r.getDebitFor().intValue() : "")
                        + (qty ? "/" + r.getEndQty().intValue() : "");
                // A repeated key overwrites the earlier row in the LinkedHashMap, which otherwise
                // keeps the data source's order.
                res.put(r.getRowType() + " " + r.getAccountNumber() + " " + r.getAssistValueGroup().getValues() + " "
                        + r.getCurrencyId() + " " + r.getMeasureUnitId(), amounts);
            }
        }
        return res;
    }

    @Test
    public void openingAndYearRowsPerAccountAndAssistValue() {
        Map<String, String> rows = rows(5050L, "basecurrency", false);
        // Base currency rows carry currency 0 and unit 0 in their keys, as the lookups below show.
        assertEquals(18, rows.size());
        // Written in 2024.03: year amounts less March's.
        assertEquals("130 0 0", rows.get("BEGIN 1001 {} 0 0"));
        assertEquals("0 50 20", rows.get("YEAR 1001 {} 0 0"));
        // Carried from 2024.02 (begin = its end, no March amounts), CNY and USD together.
        assertEquals("1300 0 0", rows.get("BEGIN 1002.01 {} 0 0"));
        assertEquals("0 200 100", rows.get("YEAR 1002.01 {} 0 0"));
        assertEquals("300 0 0", rows.get("BEGIN 1122 {f0001=5401} 0 0"));
        assertEquals("0 0 50", rows.get("YEAR 1122 {f0001=5402} 0 0"));
    }

    @Test
    public void currencyAndQuantity() {
        Map<String, String> rows = rows(5050L, "allcurrency", true);
        // With all currencies and quantity, 1002.01 splits into rows for currencies 5041 and 5042,
        // giving 20 keys.
        assertEquals(20, rows.size());
        assertEquals("600 0 0/0 0/0", rows.get("BEGIN 1002.01 {} 5041 0"));
        assertEquals("700 0 0/100 0/0", rows.get("BEGIN 1002.01 {} 5042 0"));
        assertEquals("0 0 0/0 0/0", rows.get("YEAR 1002.01 {} 5042 0"));
        assertEquals("80 0 0/0 0/8", rows.get("BEGIN 1403 {} 5041 5060"));
        rows = rows(5050L, "5042", false);
        // Currency 5042 alone leaves only its BEGIN and YEAR rows for 1002.01.
        assertEquals("[BEGIN 1002.01 {} 5042 0, YEAR 1002.01 {} 5042 0]", rows.keySet().toString());
    }

    @Test
    public void defaultBookWithoutBookType() {
        // Book type 0 gives the same rows as 5050, so in this fixture the default book is 5050.
        assertEquals(rows(5050L, "basecurrency", false), rows(0L, "basecurrency", false));
    }
}
