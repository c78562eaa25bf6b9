package kd.fi.gl.interfaces.service.reciprocal;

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
     * 查询截至期间期末的核对记录（期末数据即下期期初）
     */
    DataSet queryCurEndInitDataSet(String algoKey, long orgId, long bookTypeId, Long accountTableId, long periodId,
                                   QFilter otherFilter, String selectFields, String orderBys);
}
