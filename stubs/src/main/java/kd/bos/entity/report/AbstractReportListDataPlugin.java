// Stand-in for the report platform (report list data plug-in base): only the members this module calls.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

/**
 * Base of a report's data plug-in. The platform (here the runner) sets the query parameter, then
 * calls getColumns, queryBatchBy and query for each batch of the batch data set (query once when
 * queryBatchBy returns null).
 */
public abstract class AbstractReportListDataPlugin {

    private ReportQueryParam queryParam;

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;

    /** Columns from the report's form view; the default keeps them as they are. */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    /** One row per batch; null means the report is not queried by batches. */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return null;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
