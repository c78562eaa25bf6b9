/*
 * Builds a detail row from its type, its assist value group and its identifying ids, leaving every
 * amount at the parent's zero default for the caller to fill in later.
 */
package kd.fi.gl.report.subsidiary.v2.core;

import kd.fi.gl.report.subsidiary.v2.core.model.AssistValueGroup;
import kd.fi.gl.report.subsidiary.v2.core.model.RowType;
import kd.fi.gl.report.subsidiary.v2.core.model.SubsidiaryRow;

/**
 * 明细账行工厂
 */
public class SubsidiaryRowFactory {

    /**
     * A row with all amounts zero; periodId 0 for rows of no single period.
     */
    public static SubsidiaryRow createNewRow(RowType rowType, AssistValueGroup assistValueGroup, String accountNumber,
                                             Long currencyId, Long measureUnitId, long periodId, Long accountMid,
                                             Long accountId) {
        // Type and group go to the constructor because those fields are final; the remaining
        // fields are set afterwards.
        SubsidiaryRow row = new SubsidiaryRow(rowType, assistValueGroup);
        row.setAccountNumber(accountNumber);
        row.setCurrencyId(currencyId);
        row.setMeasureUnitId(measureUnitId);
        row.setPeriodId(periodId);
        row.setAccountMasterId(accountMid);
        row.setAccountId(accountId);
        return row;
    }
}
