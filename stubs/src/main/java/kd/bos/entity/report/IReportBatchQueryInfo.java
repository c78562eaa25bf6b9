// Stand-in for the report platform (batch query state): only the members this module calls.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

/**
 * Batch state of a report query: the plug-in sets how many rows of its batch data set make one
 * query call; the platform hands each call its rows.
 */
public interface IReportBatchQueryInfo {

    void setCountPerBatch(int countPerBatch);

    int getCountPerBatch();

    void setMaxExcelRowCountPerSheet(int maxExcelRowCountPerSheet);

    void setMaxRowCountCached(int maxRowCountCached);

    List<Row> getCurrentBatchRows();

    void setCurrentBatchRows(List<Row> currentBatchRows);
}
