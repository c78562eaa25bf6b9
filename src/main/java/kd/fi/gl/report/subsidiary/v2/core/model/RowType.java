package kd.fi.gl.report.subsidiary.v2.core.model;

/**
 * 明细账行类型
 */
public enum RowType {
    /** 期初余额：开始期间的期初 */
    BEGIN,
    /** 本年累计：开始期间之前的本年发生额 */
    YEAR
}
