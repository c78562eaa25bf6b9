package kd.fi.gl.report.subledger.export.source;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 明细账引出凭证查询：reads the voucher entries of the export.
 */
public class ExportDimVchQuery {

    /** The export's filter. */
    private final FilterInfo filterInfo;

    public ExportDimVchQuery(FilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    /** Voucher entries passing the filters, in the given order; top -1 reads them all. */
    public DataSet query(QFilter[] filters, String selectFields, String orderBy, int top) {
        return QueryServiceHelper.queryDataSet(ExportDimVchQuery.class.getName(), "gl_voucher", selectFields, filters, orderBy, top);
    }
}
