/*
 * Static entry points that run account queries through one shared ReportAccountServiceImpl. The
 * EOrg variants take all entity orgs, the account table and the end period from QueryParamRpt, and
 * collect selected long numbers from its "account" filter. The Ids variants select a single column
 * and reduce the rows to a Set of Longs.
 */
package kd.fi.gl.report.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.QueryParamRpt;

public class RptAccountServiceHelper {
    /**
     * One instance is shared by every call; the implementation shown keeps no mutable fields.
     */
    private final static IReportAccountService svc = new ReportAccountServiceImpl();

    /**
     * Condition isleaf = true, which callers can pass as extFilter to keep only leaf accounts.
     */
    public final static QFilter LEAF_FILTER = new QFilter("isleaf", "=", true);

    public static DataSet queryAccountData(List<Long> org, long tableNum, long endPeriod, String selectFields,
                                            Set<String> acctLongNumRange, QFilter extFilter) {
        return svc.queryAccountData(org, tableNum, endPeriod, selectFields, acctLongNumRange, extFilter);
    }

    public static DataSet queryAccountDataByEOrg(QueryParamRpt param, String selectFields, QFilter extFilter) {
        // If no account is selected this set stays empty, and queryAccountData then applies no
        // number restriction.
        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection acctDyos = param.getFilterInfo().getDynamicObjectCollection("account");
        if (CollectionUtils.isNotEmpty(acctDyos))
            acctDyos.forEach(acctDyo -> {
                longNums.add(acctDyo.getString("longnumber"));
            });

        return queryAccountData(param.getAllEntityOrgs(), param.getAccountTable(),
                param.getEndPeriod(), selectFields, longNums, extFilter);
    }

    public static DataSet queryAccountByEOrgAndAssistItems(QueryParamRpt param, String selectFields, QFilter extFilter) {
        // Every flex filter item's property name becomes an assist field, and each one adds a
        // required join on the account's assist items.
        List<String> flexFields = param.getFilterInfo().getFlexFilterItems().stream().map(
                FilterItemInfo::getPropName).collect(Collectors.toList());

        Set<String> longNums = new HashSet<>(16);
        DynamicObjectCollection acctDyos = param.getFilterInfo().getDynamicObjectCollection("account");
        if (CollectionUtils.isNotEmpty(acctDyos))
            acctDyos.forEach(acctDyo -> {
                longNums.add(acctDyo.getString("longnumber"));
            });

        return svc.queryAccountByAssistItems(param.getAllEntityOrgs(), param.getAccountTable(), param.getEndPeriod(),
            selectFields, longNums, flexFields, extFilter);
    }

    public static Set<Long> queryAccountIds(List<Long> org, long tableNum, long endPeriod,
                                            Set<String> acctLongNumRange, QFilter extFilter) {
        DataSet acctDs = queryAccountData(org, tableNum, endPeriod, "id", acctLongNumRange, extFilter);
        // The selected column "id" matches the alias read back here, so the two strings must
        // change together.
        return ReportAccountServiceImpl.getLongs(acctDs, "id");
    }

    public static Set<Long> queryAccountIdsByEOrg(QueryParamRpt param, QFilter extFilter) {
        DataSet acctDs = queryAccountDataByEOrg(param, "id", extFilter);
        return ReportAccountServiceImpl.getLongs(acctDs, "id");
    }

    public static Set<Long> queryAccountMIdsByEOrg(QueryParamRpt param, QFilter extFilter) {
        DataSet acctDs = queryAccountDataByEOrg(param, "masterid", extFilter);
        // Same as queryAccountIdsByEOrg but collects masterid values instead of id.
        return ReportAccountServiceImpl.getLongs(acctDs, "masterid");
    }

    public static Set<Long> queryAcctMIdsByEOrgAndAssistItems(QueryParamRpt param, QFilter extFilter) {
        return ReportAccountServiceImpl.getLongs(queryAccountByEOrgAndAssistItems(param, "masterid", extFilter), "masterid");
    }

    public static Set<Long> queryAcctIdsByEOrgAndAssistItems(QueryParamRpt param, QFilter extFilter) {
        return ReportAccountServiceImpl.getLongs(queryAccountByEOrgAndAssistItems(param, "id", extFilter), "id");
    }
}
