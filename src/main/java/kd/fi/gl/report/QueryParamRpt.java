package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;

/**
 * 报表查询参数：把报表过滤条件解析成查询用的值。
 * <p>
 * "org" is the main accounting org; "orgs" the entity orgs picked under it (none picked means the
 * main org alone). Base-data filter values give their pk.
 */
public class QueryParamRpt {

    protected final FilterInfo filterInfo;

    private long porg;
    private List<Long> allEntityOrgs;
    private long bookType;
    private long accountTable;
    private long startPeriod;
    private long endPeriod;

    public QueryParamRpt(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
        porg = filterInfo.getLong("org");
        allEntityOrgs = new ArrayList<>();
        DynamicObjectCollection orgs = filterInfo.containProp("orgs") ? filterInfo.getDynamicObjectCollection("orgs") : null;
        if (orgs != null && !orgs.isEmpty()) {
            orgs.forEach(org -> allEntityOrgs.add(org.getLong("id")));
        } else if (porg != 0L) {
            allEntityOrgs.add(porg);
        }
        bookType = filterInfo.getLong("booktype");
        accountTable = filterInfo.getLong("accounttable");
        startPeriod = filterInfo.getLong("startperiod");
        endPeriod = filterInfo.getLong("endperiod");
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public long getPorg() {
        return porg;
    }

    public List<Long> getAllEntityOrgs() {
        return allEntityOrgs;
    }

    public long getBookType() {
        return bookType;
    }

    public long getAccountTable() {
        return accountTable;
    }

    public long getStartPeriod() {
        return startPeriod;
    }

    public long getEndPeriod() {
        return endPeriod;
    }
}
