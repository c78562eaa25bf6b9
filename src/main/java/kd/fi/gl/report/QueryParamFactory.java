package kd.fi.gl.report;

import kd.bos.cache.ThreadCache;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 报表查询参数工厂
 */
public class QueryParamFactory {

    /**
     * The parsed parameters of the report query, made once per query (its batch query id) on the
     * current thread.
     *
     * @param reload 为真时重新解析
     */
    public static QueryParamRpt createOrGetWithThreadCache(ReportQueryParam queryParam, String rptFormId, boolean reload) {
        // Assumes the batch info is a ReportBatchQueryInfo; any other type throws
        // ClassCastException.
        String queryId = ((ReportBatchQueryInfo) queryParam.byBatchInfo()).getBatchByDataSetCacheId();
        // The form id and the query id are both in the key, so two reports or two queries on one
        // thread never share parameters.
        String cacheKey = "QueryParamFactory#" + rptFormId + "#" + queryId;
        if (reload) {
            // Removed first so that the supplier below builds a new instance.
            ThreadCache.remove(cacheKey);
        }
        return ThreadCache.get(cacheKey, () -> {
            MulOrgQPRpt qpRpt = new MulOrgQPRpt(queryParam.getFilter(), rptFormId);
            // Null custom params become an empty map in setCustomParam.
            qpRpt.setCustomParam(queryParam.getCustomParam());
            return qpRpt;
        }, true);
    }
}
