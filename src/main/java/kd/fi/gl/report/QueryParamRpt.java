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

    private boolean showAssist;

    /** 显示核算维度，由报表设置 */
    public void setShowAssist(boolean showAssist) {
        this.showAssist = showAssist;
    }

    /** 按币别分列（"currency" 不是综合本位币 "basecurrency"） */
    public boolean isQueryCurrency() {
        return !"basecurrency".equals(filterInfo.getString("currency"));
    }

    public void setStartPeriod(long startPeriod) {
        this.startPeriod = startPeriod;
    }

    public void setEndPeriod(long endPeriod) {
        this.endPeriod = endPeriod;
    }

    /** 查询方式（"searchtype"）：2 按日期（"startdate"~"enddate"），其他按期间 */
    public int getSearchType() {
        return (int) filterInfo.getLong("searchtype");
    }

    /** 期间类型（"periodtype"） */
    public long getPeriodType() {
        return filterInfo.getLong("periodtype");
    }

    /** 扣除损益结转（"substractpl"） */
    public boolean isSubstractPL() {
        return filterInfo.getBoolean("substractpl");
    }

    /** 综合本位币（"currency" 为 "basecurrency"） */
    public boolean isSynCurrency() {
        return "basecurrency".equals(filterInfo.getString("currency"));
    }

    /** 所有币别（"currency" 为 "allcurrency"） */
    public boolean isAllCurrency() {
        return "allcurrency".equals(filterInfo.getString("currency"));
    }

    /** 所选币别，综合本位币与所有币别为 0 */
    public long getCurrency() {
        return isSynCurrency() || isAllCurrency() ? 0L : filterInfo.getLong("currency");
    }
}
