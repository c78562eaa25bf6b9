/*
 * Parses a report FilterInfo once in the constructor into the main org, the entity-org list, book
 * type, account table and start and end period. It keeps the FilterInfo for the other getters,
 * which read it on every call. The single "currency" property holds either marker text or a
 * currency id, so isSynCurrency, isAllCurrency, isQueryCurrency and getCurrency must agree on how
 * they read it. Common-assist filters are built by splitting the comassist key list and handing it
 * to ComAssistTableService together with a field mapper.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.comassist.service.ComAssistTableService;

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
        // 0 when no main org is set.
        porg = filterInfo.getLong("org");
        allEntityOrgs = new ArrayList<>();
        // containProp is checked first because the property may be absent from the filter.
        DynamicObjectCollection orgs = filterInfo.containProp("orgs") ? filterInfo.getDynamicObjectCollection("orgs") : null;
        // Picked orgs replace the main org rather than adding to it. With none picked and porg 0,
        // the list stays empty.
        if (orgs != null && !orgs.isEmpty()) {
            orgs.forEach(org -> allEntityOrgs.add(org.getLong("id")));
        } else if (porg != 0L) {
            allEntityOrgs.add(porg);
        }
        bookType = filterInfo.getLong("booktype");
        accountTable = filterInfo.getLong("accounttable");
        startPeriod = filterInfo.getLong("startperiod");
        // Only the two period fields can be overwritten later, through their setters. The other
        // parsed fields keep their constructor values.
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

    /** 显示核算维度，由报表设置（此处无人读取，不保存） */
    public void setShowAssist(boolean showAssist) {
    }

    /** 按币别分列（"currency" 不是综合本位币 "basecurrency"） */
    public boolean isQueryCurrency() {
        // Also true when currency is allcurrency or holds an id.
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
        // Narrowed from long. Any value other than 2 means the query is by period.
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
        // The two marker texts are checked before getLong, because for those choices the property
        // holds text rather than an id.
        return isSynCurrency() || isAllCurrency() ? 0L : filterInfo.getLong("currency");
    }

    /** 显示数量（"showqty"） */
    public boolean isShowQty() {
        return filterInfo.getBoolean("showqty");
    }

    /** 金额取哪种本位币：账簿本位币（余额只有一种本位币） */
    public String getMulCur() {
        return "local";
    }

    /** 通用辅助维度的字段（"comassist"，逗号分隔，如 comassist1,comassist2） */
    public List<String> getCommonAssistKeys() {
        String keys = filterInfo.getString("comassist");
        List<String> res = new ArrayList<>();
        if (keys != null) {
            // Example: " comassist1, ,comassist2" gives [comassist1, comassist2]. Blank pieces are
            // dropped, each key is trimmed, and a null setting gives an empty list.
            for (String key : keys.split(",")) {
                if (!key.trim().isEmpty()) {
                    res.add(key.trim());
                }
            }
        }
        return res;
    }

    /**
     * 余额的通用辅助维度过滤：过滤条件中某个通用辅助维度字段有所选值时，只取这些值
     */
    public List<QFilter> getComAssistFiltersForBal() {
        // Identity mapping: balance rows carry the common assist fields under the same keys as the
        // filter.
        return getComAssistFiltersForBill(key -> key);
    }

    /**
     * @param fieldMapper 通用辅助维度字段到单据字段的映射
     */
    public List<QFilter> getComAssistFiltersForBill(Function<String, String> fieldMapper) {
        // Picked values are matched by their id property.
        return ComAssistTableService.getComAssistFilters(getCommonAssistKeys(), allEntityOrgs, filterInfo, fieldMapper, "id");
    }
}
