// Stand-in for the finance SDK (report row kinds): only the members this module calls.
package kd.sdk.fi.gl.extpoint.report;

/** Kinds of report rows an extension may hide; each report maps them to its own row values. */
public enum RowType {
    /** 期初余额 */
    BEGIN_BALANCE,
    /** 凭证明细行 */
    VOUCHER,
    /** 本期合计 */
    PERIOD_TOTAL,
    /** 本年累计 */
    YEAR_TOTAL,
    /** 合计 */
    TOTAL
}
