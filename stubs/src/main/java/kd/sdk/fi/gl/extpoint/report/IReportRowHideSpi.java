// Stand-in for the finance SDK (report row-hiding extension point): only the members this module calls.
package kd.sdk.fi.gl.extpoint.report;

/**
 * Extension point: hides rows of a kind in a report. Implementations are registered in
 * META-INF/services/kd.sdk.fi.gl.extpoint.report.IReportRowHideSpi.
 */
public interface IReportRowHideSpi {

    /** True hides every row of rowType in the report that reportParam describes. */
    boolean needHide(ReportParam reportParam, RowType rowType);
}
