package kd.fi.gl.report.subledger.export.source;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 明细账引出凭证查询：reads the voucher entries of the export.
 */
public class ExportDimVchQuery {

    /** The filters come with each query; the export's filter is not needed here. */
    public ExportDimVchQuery(FilterInfo filterInfo) {
    }

    /** Voucher entries passing the filters, in the given order; top -1 reads them all. */
    public DataSet query(QFilter[] filters, String selectFields, String orderBy, int top) {
        // The class name is the query's algo key. The filters, orderBy and top go to the query as
        // given.
        return QueryServiceHelper.queryDataSet(ExportDimVchQuery.class.getName(), "gl_voucher", selectFields, filters, orderBy, top);
    }
}
