package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;

/**
 * 科目余额表的列：按查询选项从表单视图的列中去掉不显示的列
 */
public class AccBalanceHelper {

    private final MulOrgQPRpt qpRpt;

    public AccBalanceHelper(MulOrgQPRpt qpRpt) {
        this.qpRpt = qpRpt;
    }

    /**
     * A new list of the view's columns without the foreign (when only local currency is
     * queried), quantity and report-currency columns that the options leave out; the org column
     * is hidden unless orgs are shown.
     */
    public List<AbstractReportColumn> getReportColumn(List<AbstractReportColumn> columns) {
        List<AbstractReportColumn> res = new ArrayList<>(columns.size());
        // Foreign columns are kept for FOREIGN and ALL, and dropped only when local currency alone
        // is queried.
        boolean queryCurrency = qpRpt.getCurType() != CurType.LOCAL;
        for (AbstractReportColumn column : columns) {
            // Columns that are not ReportColumn are passed through unchanged.
            if (column instanceof ReportColumn) {
                ReportColumn reportColumn = (ReportColumn) column;
                String key = reportColumn.getFieldKey();
                // && binds tighter than ||, so these are three independent drop rules. For
                // example, "endqty" is dropped whenever quantity is not shown.
                if (!queryCurrency && key.endsWith("for")
                        || !qpRpt.isShowQty() && (key.endsWith("qty") || "measureunit".equals(key))
                        || !qpRpt.isShowRpt() && (key.endsWith("rpt") || "currencyrptid".equals(key))) {
                    continue;
                }
                if ("org".equals(key) || "orgid".equals(key)) {
                    // This changes the caller's column object, not a copy, so the input list sees
                    // the hide flag too.
                    reportColumn.setHide(!qpRpt.isShowOrg());
                }
            }
            res.add(column);
        }
        return res;
    }
}
