/*
 * Turns a balance group row into a BalanceGroupRow with its period. toGroupRow fills in the org,
 * account master id, currency and assist dimensions, and the voucher group converter reuses it.
 */
package kd.fi.gl.report.export.convert;

import java.util.Arrays;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.subsidiary.BalanceGroupRow;

/**
 * 余额分组行（org、辅助值、account 主数据id、currency、period）转 BalanceGroupRow
 */
public class BalanceGroupConverter implements IDatasetRowTypeConverter {

    @Override
    public Object convertTo(ReportQueryParam reportQueryParam, Row row) {
        BalanceGroupRow bgRow = toGroupRow(reportQueryParam, row);
        bgRow.setPeriodId(row.getLong("period"));
        return bgRow;
    }

    static BalanceGroupRow toGroupRow(ReportQueryParam reportQueryParam, Row row) {
        BalanceGroupRow bgRow = new BalanceGroupRow();
        bgRow.setOrgId(row.getLong("org"));
        // In group rows the account column already holds the master id, not a version id.
        bgRow.setAccountMasterId(row.getLong("account"));
        bgRow.setCurrencyId(row.getLong("currency"));
        Tuple<String, Object>[] flexTuple = IDatasetRowTypeConverter.getFlexTuple(reportQueryParam, row);
        // Names and values are split into two parallel arrays in flex item order, so index i of
        // one array matches index i of the other.
        bgRow.setFlexNames(Arrays.stream(flexTuple).map(x -> x.item1).toArray(String[]::new));
        bgRow.setFlexValues(Arrays.stream(flexTuple).map(x -> x.item2).toArray());
        return bgRow;
    }
}
