// Stand-in for the finance base-data services (account queries): only the members this module calls.
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Accounts of an account table used by the given orgs (bd_accountview.useorg). */
public class AccountUtils {

    public static DataSet queryAccountDataSet(Set<Long> orgIds, long accountTableId, String selectFields,
                                              List<QFilter> filters, String orderBys) {
        List<QFilter> all = new ArrayList<>(filters);
        all.add(new QFilter("useorg", "in", orgIds));
        all.add(new QFilter("accounttable", "=", accountTableId));
        return QueryServiceHelper.queryDataSet(AccountUtils.class.getName(), "bd_accountview", selectFields,
                all.toArray(new QFilter[0]), orderBys);
    }
}
