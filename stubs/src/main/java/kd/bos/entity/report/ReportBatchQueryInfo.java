// Stand-in for the report platform (batch query state): only the members this module calls.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.algo.Row;

/** One per report query; its cache id stays the same for every batch of the query. */
public class ReportBatchQueryInfo implements IReportBatchQueryInfo {

    private final String batchByDataSetCacheId = UUID.randomUUID().toString();
    private int countPerBatch = 1;
    private List<Row> currentBatchRows = new ArrayList<>();

    public String getBatchByDataSetCacheId() {
        return batchByDataSetCacheId;
    }

    @Override
    public void setCountPerBatch(int countPerBatch) {
        this.countPerBatch = countPerBatch;
    }

    @Override
    public int getCountPerBatch() {
        return countPerBatch;
    }

    /**
     * This setter and the next ignore their value here; the platform keeps both limits.
     */
    @Override
    public void setMaxExcelRowCountPerSheet(int maxExcelRowCountPerSheet) {
    }

    @Override
    public void setMaxRowCountCached(int maxRowCountCached) {
    }

    @Override
    public List<Row> getCurrentBatchRows() {
        return currentBatchRows;
    }

    @Override
    public void setCurrentBatchRows(List<Row> currentBatchRows) {
        this.currentBatchRows = currentBatchRows;
    }
}
