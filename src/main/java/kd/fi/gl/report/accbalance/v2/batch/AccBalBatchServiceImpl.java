/*
 * Builds the batch list for the account balance report. The query parameters come from a
 * per-thread cache, and the strategy chosen by account table supplies the batches. A batch flagged
 * as the total batch is then added, so it always comes after every strategy batch.
 */
package kd.fi.gl.report.accbalance.v2.batch;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamFactory;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.batchquery.IBatchService;

/**
 * 余额表分批：策略给出的批次，最后加一个合计批次
 */
public class AccBalBatchServiceImpl implements IBatchService<AccBalBatchRow> {

    @Override
    public List<AccBalBatchRow> getBatchRows(ReportQueryParam queryParam) {
        MulOrgQPRpt param = (MulOrgQPRpt) QueryParamFactory.createOrGetWithThreadCache(queryParam, "gl_rpt_accountbalance", false);
        // The batches are copied into an ArrayList so the extra batch can be added whatever kind
        // of list the strategy returns.
        List<AccBalBatchRow> batchRows = new ArrayList<>(AccBalBatchStrategyFactory.getStrategyByAccountTable(param).getBatches(param));
        AccBalBatchRow totalBatch = new AccBalBatchRow();
        totalBatch.setTotalBatch(true);
        batchRows.add(totalBatch);
        return batchRows;
    }
}
