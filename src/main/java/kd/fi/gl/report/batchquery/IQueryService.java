package kd.fi.gl.report.batchquery;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 分批查询服务：查询一个批次的数据
 */
public interface IQueryService<T> {

    /**
     * The Algo that this service's batch datasets belong to.
     */
    Algo getAlgo();

    /**
     * The rows of one batch; null when the batch has nothing to give.
     */
    DataSet queryByBatch(T batchRow, ReportQueryParam queryParam, Object selectObj);
}
