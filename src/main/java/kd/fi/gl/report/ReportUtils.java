package kd.fi.gl.report;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.util.AccountUtils;
import kd.fi.gl.report.service.ReportAccountServiceImpl;
import kd.fi.gl.report.service.RptAccountServiceHelper;
import kd.fi.gl.util.GLUtil;

/**
 * 报表工具
 */
public class ReportUtils {

    /**
     * Ids of the accounts the entity orgs use at the end period, chosen in the filter or under a
     * chosen one (all when none is chosen), that carry every assist type of the flex filter items.
     */
    public static Set<Long> getAccIdSetByFlexFields(QueryParamRpt qpRpt, ReportQueryParam reportQueryParam) {
        // Only the "id" field is selected, and it is read back as Long values.
        return ReportAccountServiceImpl.getLongs(RptAccountServiceHelper.queryAccountByEOrgAndAssistItems(qpRpt, "id", null), "id");
    }

    /**
     * 数据集的字段名
     */
    public static List<String> getDataSetCols(DataSet dataSet) {
        return GLUtil.getDataSetCols(dataSet);
    }

    /**
     * Master ids of the leaf accounts that the orgs use in the account table on endDate and that
     * are picked in the "account" filter or sit under a picked one; empty when none is picked.
     */
    public static Set<Long> getSelectedLeafChildMids(FilterInfo filter, List<Long> orgs, long accountTable, Date endDate) {
        Set<String> longNums = new HashSet<>(16);
        // A filter with no "account" collection is treated as having none picked.
        DynamicObjectCollection acctDyos = filter.getDynamicObjectCollection("account");
        if (acctDyos != null) {
            acctDyos.forEach(acctDyo -> longNums.add(acctDyo.getString("longnumber")));
        }
        Set<Long> mids = new HashSet<>(16);
        // With no pick the result is empty, not every account.
        if (longNums.isEmpty()) {
            return mids;
        }
        // A leaf counts only if it is in force on endDate, i.e. startdate <= endDate <= enddate.
        QFilter leafF = new QFilter("isleaf", "=", true).and(new QFilter("startdate", "<=", endDate))
                .and(new QFilter("enddate", ">=", endDate));
        // The orgs are copied into a set, so duplicate org ids are queried once.
        DataSet acctDs = AccountUtils.queryAccountDataSet(new HashSet<>(orgs), accountTable, "masterid, longnumber",
                Collections.singletonList(leafF), null);
        for (Row row : acctDs) {
            // A leaf matches when any long number from its own up through its parents, split on
            // '_', was picked. A leaf 1001_01_02 matches a pick of 1001 or 1001_01.
            if (ReportAccountServiceImpl.getAllSuperLongNum(row.getString("longnumber"), '_').stream().anyMatch(longNums::contains)) {
                mids.add(row.getLong("masterid"));
            }
        }
        return mids;
    }
}
