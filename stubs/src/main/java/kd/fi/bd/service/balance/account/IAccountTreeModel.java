// Stand-in for the finance base data service (account tree): only the members this module calls.
package kd.fi.bd.service.balance.account;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.service.balance.QueryParam;

/** The accounts of an account table that the orgs use at the end of a period. */
@FunctionalInterface
public interface IAccountTreeModel {

    /** Master ids of the accounts that match the query param's account filter (leaf ones only if it asks). */
    Set<Long> getFilterAccountIds();

    /**
     * Account versions of the table valid on the period's end date, used by one of the orgs,
     * matching the account filter, and leaves when only leaf balances are asked for.
     * Special accounts are not modelled.
     */
    static IAccountTreeModel getInstance(Long[] orgIds, long accountTableId, long periodId, QueryParam queryParam) {
        Date endDate = QueryServiceHelper.query("bd_period", "enddate", new QFilter("id", "=", periodId).toArray())
                .get(0).getDate("enddate");
        QFilter filter = new QFilter("accounttable", "=", accountTableId).and("useorg", "in", orgIds)
                .and("startdate", "<=", endDate).and("enddate", ">=", endDate).and(queryParam.getAccountFilter());
        if (queryParam.isOnlyLeafAcctBal()) {
            filter.and("isleaf", "=", true);
        }
        Set<Long> masterIds = new HashSet<>();
        QueryServiceHelper.query("bd_accountview", "masterid", filter.toArray()).forEach(row -> masterIds.add(row.getLong("masterid")));
        return () -> masterIds;
    }
}
