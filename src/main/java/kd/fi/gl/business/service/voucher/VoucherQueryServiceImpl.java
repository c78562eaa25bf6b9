/*
 * Queries gl_voucher rows for a set of voucher ids. It adds an id-in filter to the caller's
 * filters and runs one DataSet query named after this class.
 */
package kd.fi.gl.business.service.voucher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.interfaces.service.voucher.IVoucherQueryService;

/**
 * 凭证查询服务实现
 */
public class VoucherQueryServiceImpl implements IVoucherQueryService {

    @Override
    public DataSet queryByIds(Set<Long> voucherIds, QFilter[] filters, String selectFields, String orderBys) {
        // The array is copied into a new list, so the caller's array is not changed.
        List<QFilter> qFilters = new ArrayList<>(Arrays.asList(filters));
        qFilters.add(new QFilter("id", "in", voucherIds));
        return QueryServiceHelper.queryDataSet(getClass().getName(), "gl_voucher", selectFields,
                qFilters.toArray(new QFilter[0]), orderBys);
    }
}
