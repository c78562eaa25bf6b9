package kd.fi.gl.interfaces.service.voucher;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

/**
 * 凭证查询服务
 */
public interface IVoucherQueryService {

    /**
     * 按凭证id查询满足过滤条件的凭证（分录）
     */
    DataSet queryByIds(Set<Long> voucherIds, QFilter[] filters, String selectFields, String orderBys);
}
