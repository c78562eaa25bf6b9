/*
 * Builds voucher entry rows with VoucherSourceBuilder inside a SubLedgerQueryContext and checks
 * which entries come out and in what order. filter sets up a fixed query, which the tests vary
 * through currency, date search, custom sort or profit-and-loss subtraction. build opens the
 * context with the given order dimensions, runs the builder for org 1 and collects the entry ids.
 */
package kd.fi.gl.report.subledger.export.source;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.report.FilterInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.report.subledger.export.SubLedgerQueryContext;

public class VoucherSourceBuilderTest {

    @BeforeClass
    public static void openDatabase() {
        DB.init("fixtures/accounts.sql", "fixtures/subledger-export.sql");
    }

    /** Org 1, book type 1, periods 2024001-2024002, accounts 1001 (leaves 101, 102) and 1002 (ids 103, 104). */
    private static FilterInfo filter(String currency) {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", 1L);
        filter.addFilterItem("booktype", 1L);
        filter.addFilterItem("accounttable", 1L);
        filter.addFilterItem("periodtype", 1L);
        filter.addFilterItem("startperiod", 2024001L);
        filter.addFilterItem("endperiod", 2024002L);
        filter.addFilterItem("currency", currency);
        DynamicObjectCollection accounts = new DynamicObjectCollection();
        accounts.add(BusinessDataServiceHelper.loadSingleFromCache(100L, "bd_accountview"));
        accounts.add(BusinessDataServiceHelper.loadSingleFromCache(104L, "bd_accountview"));
        filter.addFilterItem("account", accounts);
        // An empty custom sort list by default; only the custom sort test replaces it.
        filter.getOtherEntryFilter().put("customsortentry", new ArrayList<DynamicObject>());
        return filter;
    }

    /** The entry ids of the built rows, in their order; every row has row type "2". */
    private static List<Long> build(FilterInfo filter, String... orderDimensions) {
        List<Long> ids = new ArrayList<>();
        // The context is opened with the filter and order dimensions before the builder runs, and
        // try-with-resources closes it only after every row has been read.
        try (SubLedgerQueryContext ignored = SubLedgerQueryContext.open(filter, Arrays.asList(orderDimensions))) {
            for (Row row : new VoucherSourceBuilder(new Long[]{1L}).build()) {
                assertEquals("2", row.getString("rowtype"));
                ids.add(row.getLong("entryid"));
            }
        }
        return ids;
    }

    @Test
    public void buildGivesEntriesByDimensionsThenDateTypeNumberAndSeq() {
        assertEquals(Arrays.asList(31L, 11L, 41L, 21L, 22L, 12L, 42L), build(filter("allcurrency"), "org", "accountnumber"));
    }

    @Test
    public void dateSearchTakesOverlappingPeriodsAndBookedDatesWithin() throws Exception {
        FilterInfo filter = filter("basecurrency");
        // Search type 2 with a date range from 2024-01-15 to 2024-01-31; entries 31, 41 and 42
        // fall outside it.
        filter.addFilterItem("searchtype", 2L);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        filter.addFilterItem("startdate", day.parse("2024-01-15"));
        filter.addFilterItem("enddate", day.parse("2024-01-31"));
        assertEquals(Arrays.asList(11L, 21L, 22L, 12L), build(filter, "org", "accountnumber"));
    }

    @Test
    public void customSortFollowsDimensionsAndSortsDcDescending() {
        FilterInfo filter = filter("allcurrency");
        List<DynamicObject> sorts = new ArrayList<>();
        // Two custom sort rows, dc then billno, each with its direction in sortcombo.
        for (String[] sort : new String[][]{{"dc", "asc"}, {"billno", "desc"}}) {
            DynamicObject row = new DynamicObject(new DynamicObjectType("customsortentry"));
            row.set("fieldcombo", sort[0]);
            row.set("sortcombo", sort[1]);
            sorts.add(row);
        }
        filter.getOtherEntryFilter().put("customsortentry", sorts);
        assertEquals(Arrays.asList(41L, 31L, 11L, 21L, 42L, 12L, 22L), build(filter, "org"));
    }

    @Test
    public void currencyAndPLSubtraction() {
        assertEquals(Arrays.asList(21L, 22L), build(filter("2"), "org"));
        // Currency 2 keeps entries 21 and 22. Currency 1 with substractpl set leaves 31, 11 and
        // 12, so 41 and 42 drop out as well.
        FilterInfo filter = filter("1");
        filter.addFilterItem("substractpl", true);
        assertEquals(Arrays.asList(31L, 11L, 12L), build(filter, "org"));
    }
}
