/*
 * Holds one organisation's query state: the report parameters, the flex filter selections, and
 * caches of account id to master id and master id to number. It is published in a ThreadLocal so
 * deeper code can reach it through getCurrent. open builds and registers the context and close
 * removes it, so use it in try-with-resources. A thread holds one context at a time: a second open
 * replaces the first, and closing either one clears the slot.
 */
package kd.fi.gl.report.subsidiary.v2.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.entity.report.FilterItemInfo;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.service.RptAccountServiceHelper;

/**
 * 明细账查询上下文：一个组织一次查询的参数、核算维度和科目，按线程保存
 */
public class SubsidiaryQueryContext implements AutoCloseable {

    private static final ThreadLocal<SubsidiaryQueryContext> CURRENT = new ThreadLocal<>();

    private QueryParamRpt queryParam;
    private long orgId;
    /** 弹性域字段 -> 所选值（空为全部） */
    private final Map<String, Set<Object>> assistEntries = new LinkedHashMap<>();
    private final Map<Long, Long> acctMidById = new HashMap<>();
    private final Map<Long, String> acctNumberByMid = new HashMap<>();

    /**
     * Opens the context on this thread (close it when done) with the filter's flex items and
     * accounts (chosen and under them, or all) at the end period.
     */
    @SuppressWarnings("unchecked")
    public static SubsidiaryQueryContext open(QueryParamRpt queryParam, long orgId) {
        SubsidiaryQueryContext context = new SubsidiaryQueryContext();
        context.queryParam = queryParam;
        context.orgId = orgId;
        // The raw cast fails with ClassCastException on a non-Set value; a null value is stored as
        // is.
        for (FilterItemInfo item : queryParam.getFilterInfo().getFlexFilterItems()) {
            context.assistEntries.put(item.getPropName(), (Set<Object>) item.getValue());
        }
        // Each account row maps both its own id and its master id to the master id, so later
        // lookups work with either.
        for (Row acct : RptAccountServiceHelper.queryAccountDataByEOrg(queryParam, "id, masterid, number", null)) {
            Long mid = acct.getLong("masterid");
            // Balances keep the master id, the first version's id.
            context.acctMidById.put(mid, mid);
            context.acctMidById.put(acct.getLong("id"), mid);
            // Keyed by master id, so when several versions share one, the last row read sets the
            // number.
            context.acctNumberByMid.put(mid, acct.getString("number"));
        }
        // Registered only after loading succeeds, so an exception above leaves nothing on the
        // thread.
        CURRENT.set(context);
        return context;
    }

    public static SubsidiaryQueryContext getCurrent() {
        return CURRENT.get();
    }

    @Override
    public void close() {
        // Removes the slot so that a pooled thread does not carry this context into a later
        // request.
        CURRENT.remove();
    }

    public QueryParamRpt getQueryParam() {
        return queryParam;
    }

    public long getOrgId() {
        return orgId;
    }

    public Map<String, Set<Object>> getAssistEntries() {
        return assistEntries;
    }

    /** 导出全部（"exportall"） */
    public boolean isExportAll() {
        return queryParam.getFilterInfo().getBoolean("exportall");
    }

    public Set<Long> getAcctMids() {
        return acctNumberByMid.keySet();
    }

    public Long getAccountMidFromCache(Long acctId) {
        return acctMidById.get(acctId);
    }

    public String getAccountNumberFromCache(Long acctMid) {
        return acctNumberByMid.get(acctMid);
    }
}
