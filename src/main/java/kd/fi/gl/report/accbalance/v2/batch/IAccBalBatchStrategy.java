package kd.fi.gl.report.accbalance.v2.batch;

import java.util.List;

import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;

/**
 * 余额表分批策略
 */
public interface IAccBalBatchStrategy {

    /**
     * The batches to run for the query; the caller appends the total batch.
     */
    List<AccBalBatchRow> getBatches(MulOrgQPRpt param);

    /**
     * Whether the strategy applies to the query options.
     */
    boolean enable(MulOrgQPRpt param);
}
