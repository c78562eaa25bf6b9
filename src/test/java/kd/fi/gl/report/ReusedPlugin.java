package kd.fi.gl.report;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;

/** Hands the runner's calls to one plug-in, as a report list that keeps its plug-in between queries does. */
public class ReusedPlugin extends AbstractReportListDataPlugin {

    /**
     * Set before each run. Every ReusedPlugin the runner creates forwards to this one instance.
     */
    static AbstractReportListDataPlugin plugin;

    @Override
    public DataSet queryBatchBy(ReportQueryParam param) {
        // Forwarding keeps batch and query on the same plug-in, so state left by a previous run
        // shows.
        return plugin.queryBatchBy(param);
    }

    @Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
        return plugin.query(param, obj);
    }
}
