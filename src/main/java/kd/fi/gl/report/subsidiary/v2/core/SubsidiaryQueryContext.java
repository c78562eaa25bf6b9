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
 * 明细账查询上下文：一次查询一个组织所用的参数、核算维度和科目，按线程保存
 */
public class SubsidiaryQueryContext implements AutoCloseable {

    private static final ThreadLocal<SubsidiaryQueryContext> CURRENT = new ThreadLocal<>();

    private final QueryParamRpt queryParam;
    private final long orgId;
    /** 核算维度：弹性域字段 -> 所选值（空为全部） */
    private final Map<String, Set<Object>> assistEntries = new LinkedHashMap<>();
    private final Map<Long, Long> acctMidById = new HashMap<>();
    private final Map<Long, String> acctNumberByMid = new HashMap<>();

    @SuppressWarnings("unchecked")
    private SubsidiaryQueryContext(QueryParamRpt queryParam, long orgId) {
        this.queryParam = queryParam;
        this.orgId = orgId;
        for (FilterItemInfo item : queryParam.getFilterInfo().getFlexFilterItems()) {
            assistEntries.put(item.getPropName(), (Set<Object>) item.getValue());
        }
        // The chosen accounts and those under them (all when none is chosen), valid at the end
        // period. Balances keep the master id, which is also the first version's id.
        for (Row acct : RptAccountServiceHelper.queryAccountDataByEOrg(queryParam, "id, masterid, number", null)) {
            Long mid = acct.getLong("masterid");
            acctMidById.put(acct.getLong("id"), mid);
            acctMidById.put(mid, mid);
            acctNumberByMid.put(mid, acct.getString("number"));
        }
    }

    /**
     * Opens the context of a query for one org on this thread; close it when done.
     */
    public static SubsidiaryQueryContext open(QueryParamRpt queryParam, long orgId) {
        SubsidiaryQueryContext context = new SubsidiaryQueryContext(queryParam, orgId);
        CURRENT.set(context);
        return context;
    }

    public static SubsidiaryQueryContext getCurrent() {
        return CURRENT.get();
    }

    @Override
    public void close() {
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
