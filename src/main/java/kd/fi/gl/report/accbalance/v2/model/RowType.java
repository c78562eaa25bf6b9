package kd.fi.gl.report.accbalance.v2.model;

/**
 * 余额表行类型
 */
public enum RowType {
    /**
     * 科目汇总行
     */
    ACCT_SUMMARY,
    /**
     * 明细汇总行（核算维度、计量单位、通用辅助）
     */
    DETAIL_SUMMARY,
    /**
     * 组织汇总行
     */
    ORG_SUMMARY,
    /**
     * 合计行
     */
    TOTAL
}
