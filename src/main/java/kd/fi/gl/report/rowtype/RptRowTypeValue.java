/*
 * Maps each extension-point row type to the value its report stores in the row type field. Only
 * the auxiliary subledger report is supported, and any row type it does not define reads as -1.
 */
package kd.fi.gl.report.rowtype;

import java.util.EnumMap;
import java.util.Map;

import kd.sdk.fi.gl.extpoint.report.ReportParam;
import kd.sdk.fi.gl.extpoint.report.RowType;

/**
 * 报表行类型取值：扩展点的行类型在各报表中的行类型字段及其取值
 */
public class RptRowTypeValue {

    /**
     * The value of a row type the report does not have.
     */
    private static final String NONE = "-1";

    private final String rowTypeField;

    /**
     * The EnumMap holds at most one value per row type. A type never put here falls back to NONE.
     */
    private final Map<RowType, String> values = new EnumMap<>(RowType.class);

    private RptRowTypeValue(String rowTypeField) {
        this.rowTypeField = rowTypeField;
    }

    public static RptRowTypeValue getInstance(ReportParam.ReportType reportType) {
        // Any other report type throws, so an instance exists only for the auxiliary subledger.
        if (reportType != ReportParam.ReportType.AUX_SUBLEDGER) {
            throw new IllegalArgumentException(String.valueOf(reportType));
        }
        // 辅助账明细账: 1 期初, 2 凭证, 4 本期合计, 5 本年累计
        RptRowTypeValue auxSubLedger = new RptRowTypeValue("rowtype");
        auxSubLedger.values.put(RowType.BEGIN_BALANCE, "1");
        auxSubLedger.values.put(RowType.VOUCHER, "2");
        auxSubLedger.values.put(RowType.PERIOD_TOTAL, "4");
        auxSubLedger.values.put(RowType.YEAR_TOTAL, "5");
        return auxSubLedger;
    }

    public String getValueOfType(RowType rowType) {
        return values.getOrDefault(rowType, NONE);
    }

    public String getRowTypeField() {
        return rowTypeField;
    }
}
