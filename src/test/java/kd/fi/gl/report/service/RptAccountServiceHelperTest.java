/*
 * Checks the account lookups of RptAccountServiceHelper against the accounts fixture. param builds
 * a filter for org 1, account table 1 and end period 2024002 with optional picked accounts. The
 * assertions compare sorted id sets, so the order in which the helper returns ids does not matter.
 */
package kd.fi.gl.report.service;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.report.QueryParamRpt;

public class RptAccountServiceHelperTest {

    @BeforeClass
    public static void openDatabase() {
        DB.init("fixtures/accounts.sql");
    }

    private static QueryParamRpt param(Long... accountIds) {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", BusinessDataServiceHelper.loadSingleFromCache(1L, "bos_org"));
        filter.addFilterItem("accounttable", BusinessDataServiceHelper.loadSingleFromCache(1L, "bd_accounttable"));
        filter.addFilterItem("endperiod", BusinessDataServiceHelper.loadSingleFromCache(2024002L, "bd_period"));
        DynamicObjectCollection accounts = new DynamicObjectCollection();
        for (Long id : accountIds) {
            accounts.add(BusinessDataServiceHelper.loadSingleFromCache(id, "bd_accountview"));
        }
        filter.addFilterItem("account", accounts);
        return new QueryParamRpt(filter);
    }

    private static Set<Long> ids(Long... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    @Test
    public void accountsOfOrgAndTableValidAtEndPeriod() {
        // With no account picked, the four accounts valid at the end period come back; 103 is not
        // among them.
        assertEquals(ids(100L, 101L, 102L, 104L), new TreeSet<>(RptAccountServiceHelper.queryAccountIdsByEOrg(param(), null)));
        // A picked parent brings its descendants; master ids instead of ids.
        assertEquals(ids(100L, 101L, 102L), new TreeSet<>(RptAccountServiceHelper.queryAccountMIdsByEOrg(param(100L), null)));
        // An empty first list yields an empty set.
        assertEquals(Collections.emptySet(), RptAccountServiceHelper.queryAccountIds(Collections.emptyList(), 1L, 2024002L, null, null));
        // 100 is no parent of 1001.
        assertEquals(Collections.emptySet(), RptAccountServiceHelper.queryAccountIds(Collections.singletonList(1L), 1L, 2024002L,
            Collections.singleton("100"), null));
    }

    @Test
    public void overThirtyNumbersAreFilteredInMemory() {
        Set<String> range = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            // Thirty numbers, "90" to "929", none of which match; with "1001" added the range has
            // 31 entries.
            range.add("9" + i);
        }
        range.add("1001");
        // "1001" matches account 1001 and brings its children 101 and 102 along with its own id
        // 100.
        assertEquals(ids(100L, 101L, 102L),
            new TreeSet<>(RptAccountServiceHelper.queryAccountIds(Collections.singletonList(1L), 1L, 2024002L, range, null)));
        range.remove("1001");
        range.add("1001_0");
        // "1001_0" matches no account number, so the result is empty.
        assertEquals(Collections.emptySet(), RptAccountServiceHelper.queryAccountIds(Collections.singletonList(1L), 1L, 2024002L, range, null));
    }

    @Test
    public void assistVariantNeedsEverySelectedItem() {
        QueryParamRpt param = param();
        param.getFilterInfo().getFlexFilterItems().add(new FilterItemInfo("f0001", null));
        // Only accounts that carry assist item f0001 are returned.
        assertEquals(ids(101L, 102L), new TreeSet<>(RptAccountServiceHelper.queryAcctIdsByEOrgAndAssistItems(param, null)));
        param.getFilterInfo().getFlexFilterItems().add(new FilterItemInfo("f0002", null));
        // Adding f0002 narrows the result to 101, the one account that has both items.
        assertEquals(ids(101L), new TreeSet<>(RptAccountServiceHelper.queryAcctMIdsByEOrgAndAssistItems(param, null)));
    }
}
