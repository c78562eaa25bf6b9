package kd.fi.gl.interfaces.service.reciprocal;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;

/**
 * 往来核算服务
 */
public interface IReciprocalService {

    /**
     * 按账户分段取核对记录的查询期间：账户在起止期间内有效的部分，期间范围相同的账户为一段
     */
    Set<AcccuSegParam> getAcccuQueryParams(AccountBookInfo bookInfo, Long accountTableId, Set<Long> acctMasterIds,
                                           DynamicObject startPeriod, DynamicObject endPeriod);

    /**
     * 按账户分段取核销记录的查询期间：组织使用的账户在结束期间及以前的有效期，期间范围相同的账户为一段；
     * 期间为0表示该段不限制对应边界
     */
    List<AcccuSegParam> getAcccuQueryParams(long orgId, Long accountTableId, Set<Long> acctMasterIds, Long endPeriodId);

    /**
     * 按账户分段查询核销记录（gl_reciprocal_log）
     */
    DataSet queryReciLogDataSet(String algoKey, List<QFilter> filters, List<AcccuSegParam> segParams, String selectFields,
                                String orderBys);

    /**
     * 查询截至期间期末的核对记录（期末数据即下期期初）
     */
    DataSet queryCurEndInitDataSet(String algoKey, long orgId, long bookTypeId, Long accountTableId, long periodId,
                                   QFilter otherFilter, String selectFields, String orderBys);
}
