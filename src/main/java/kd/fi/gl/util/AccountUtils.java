package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * 科目工具
 */
public class AccountUtils {

    /**
     * The accounts of the table that the org may use, in the version valid on the date, ordered by
     * long number.
     *
     * @param onlyLeaf 只取明细科目
     * @param extFilter 附加条件，可为空
     */
    public static DataSet getAccountDataSet(long orgId, long acctTableId, Date date, boolean onlyLeaf, QFilter extFilter,
                                            String... selectFields) {
        // The org filter is added only in this overload; the overload below leaves it out and so
        // spans every org.
        List<QFilter> filters = getFilters(acctTableId, date, onlyLeaf, extFilter);
        filters.add(BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId));
        return query(filters, selectFields);
    }

    /**
     * The accounts of the table in the version valid on the date, of every org, ordered by long
     * number.
     */
    public static DataSet getAccountDataSet(long acctTableId, Date date, boolean onlyLeaf, QFilter extFilter,
                                            String... selectFields) {
        return query(getFilters(acctTableId, date, onlyLeaf, extFilter), selectFields);
    }

    private static List<QFilter> getFilters(long acctTableId, Date date, boolean onlyLeaf, QFilter extFilter) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("accounttable", "=", acctTableId));
        // Versions are taken as valid from startdate up to, but not including, enddate. A version
        // ending on the date is left out, and one starting on it is kept. With no date, every
        // version is kept.
        if (date != null) {
            filters.add(new QFilter("startdate", "<=", date));
            filters.add(new QFilter("enddate", ">", date));
        }
        if (onlyLeaf) {
            filters.add(new QFilter("isleaf", "=", true));
        }
        // A null extra condition adds nothing.
        if (extFilter != null) {
            filters.add(extFilter);
        }
        return filters;
    }

    private static DataSet query(List<QFilter> filters, String... selectFields) {
        // The select fields are joined with commas, so each entry may carry its own alias.
        return QueryServiceHelper.queryDataSet(AccountUtils.class.getName(), "bd_accountview",
                String.join(",", selectFields), filters.toArray(new QFilter[0]), "longnumber");
    }
}
