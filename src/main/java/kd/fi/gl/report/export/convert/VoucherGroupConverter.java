/*
 * Converts a voucher group row into a BalanceGroupRow whose period stays null.
 */
package kd.fi.gl.report.export.convert;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 凭证分组行（org、辅助值、account 主数据id、currency）转 BalanceGroupRow；没有期间
 */
public class VoucherGroupConverter implements IDatasetRowTypeConverter {

    @Override
    public Object convertTo(ReportQueryParam reportQueryParam, Row row) {
        return BalanceGroupConverter.toGroupRow(reportQueryParam, row);
    }
}
