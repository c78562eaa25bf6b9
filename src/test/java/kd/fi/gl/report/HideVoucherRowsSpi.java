package kd.fi.gl.report;

import kd.sdk.fi.gl.extpoint.report.IReportRowHideSpi;
import kd.sdk.fi.gl.extpoint.report.ReportParam;
import kd.sdk.fi.gl.extpoint.report.RowType;

/** A row-hiding extension for the tests: hides voucher rows while a test turns it on. */
public class HideVoucherRowsSpi implements IReportRowHideSpi {

    /**
     * This flag is static and volatile so a test can switch it wherever the extension runs. It is
     * off by default.
     */
    public static volatile boolean enabled;

    @Override
    public boolean needHide(ReportParam param, RowType rowType) {
        // Only voucher rows are hidden. Every other row type stays.
        return enabled && rowType == RowType.VOUCHER;
    }
}
