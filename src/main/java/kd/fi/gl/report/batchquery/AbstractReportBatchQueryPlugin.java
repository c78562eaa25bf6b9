/*
 * Splits a report query into batches. queryBatchBy asks the subclass's batch service for the batch
 * objects and stores each one as a JSON string in a one-column dataset. query turns the current
 * batch's rows back into objects, runs the subclass's query service on each and unions the
 * results. The subclass also supplies the batch class used to read the JSON back.
 */
package kd.fi.gl.report.batchquery;

import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.util.GLUtil;

/**
 * 分批查询报表插件基类：批次对象以 JSON 保存在批次数据集的一列中，每次查询取回当前批次的对象逐个查询并合并结果。
 */
public abstract class AbstractReportBatchQueryPlugin<T> extends AbstractReportListDataPlugin {

    /**
     * The single column that both methods use, so writing and reading must agree on this name.
     */
    private static final String BATCH_ROW_FIELD = "batchrow";

    protected abstract Class<T> getBatchRowClazz();

    protected abstract IBatchService<T> getBatchService(ReportQueryParam param);

    protected abstract IQueryService<T> getQueryService(ReportQueryParam param, Object o);

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        // An empty list yields a batch dataset with no rows.
        List<T> batchRows = getBatchService(queryParam).getBatchRows(queryParam);
        RowMeta rowMeta = new RowMeta(new Field[]{new Field(BATCH_ROW_FIELD, DataType.StringType)});
        DataSetBuilder builder = Algo.create(getClass().getName()).createDataSetBuilder(rowMeta);
        for (T batchRow : batchRows) {
            builder.append(new Object[]{SerializationUtils.toJsonString(batchRow)});
        }
        // One batch object per query call.
        queryParam.byBatchInfo().setCountPerBatch(1);
        return builder.build();
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) throws Throwable {
        IQueryService<T> queryService = getQueryService(queryParam, o);
        DataSet res = null;
        for (Row row : queryParam.byBatchInfo().getCurrentBatchRows()) {
            T batchRow = SerializationUtils.fromJsonString(row.getString(BATCH_ROW_FIELD), getBatchRowClazz());
            DataSet batchRes = queryService.queryByBatch(batchRow, queryParam, o);
            if (batchRes != null) {
                // Null results are skipped; the first non-null result starts the union and later
                // ones are joined to it with union.
                res = res == null ? batchRes : res.union(batchRes);
            }
        }
        // When every batch returns null, an empty dataset is returned so that the caller never
        // receives null.
        return res == null ? GLUtil.getEmptyDS(getClass()) : res;
    }
}
