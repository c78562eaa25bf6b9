package kd.fi.gl.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.service.ReportAccountServiceImpl;
import kd.fi.gl.report.service.RptAccountServiceHelper;

/**
 * 明细账科目工具
 */
public class SubsiDiaryHelper {

    /**
     * The ids of every version of the accounts with these master ids.
     */
    public static Object[] getAcctIdByMasterId(Set<Long> masterIds) {
        // Top -1 means no limit. No org or date filter applies, so every version of each master
        // comes back.
        return QueryServiceHelper.queryPrimaryKeys("bd_accountview", new QFilter("masterid", "in", masterIds).toArray(), null, -1).toArray();
    }

    /**
     * The ids of every version of the accounts the org uses at the end period that are chosen in
     * the filter or lie under a chosen one; no account chosen means every account of the table.
     */
    public static Set<Long> getAcctIDs(FilterInfo filterInfo, Long orgId) {
        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection accounts = filterInfo.getDynamicObjectCollection("account");
        // A null or empty selection leaves no long numbers, which takes every account of the
        // table.
        if (CollectionUtils.isNotEmpty(accounts)) {
            accounts.forEach(acct -> longNums.add(acct.getString("longnumber")));
        }
        // Only the master id is selected, for the one org at the end period.
        DataSet acctDs = RptAccountServiceHelper.queryAccountData(Collections.singletonList(orgId), filterInfo.getLong("accounttable"),
                filterInfo.getLong("endperiod"), "masterid", longNums, null);
        Set<Long> masterIds = ReportAccountServiceImpl.getLongs(acctDs, "masterid");
        Set<Long> ids = new HashSet<>(masterIds.size() * 2);
        // Going through master ids picks up every version, not just the one valid at the end
        // period.
        for (Object id : getAcctIdByMasterId(masterIds)) {
            // Each key is cast to Long. A key of another type throws ClassCastException.
            ids.add((Long) id);
        }
        return ids;
    }
}
