// Stand-in for the report platform (report query parameter): only the members this module calls.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

/** The filter of one report query, the plug-in's own parameters and the batch state. */
public class ReportQueryParam {

    private FilterInfo filter;
    private final Map<String, Object> customParam = new HashMap<>();
    private String sortInfo;
    private ReportBatchQueryInfo batchInfo;

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public String getSortInfo() {
        return sortInfo;
    }

    public IReportBatchQueryInfo byBatchInfo() {
        if (batchInfo == null) {
            batchInfo = new ReportBatchQueryInfo();
        }
        return batchInfo;
    }
}
