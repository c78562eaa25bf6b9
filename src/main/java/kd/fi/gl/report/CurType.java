package kd.fi.gl.report;

/**
 * 查询币别的种类
 */
public enum CurType {
    /**
     * 本位币（综合本位币或账簿本位币）
     */
    LOCAL,
    /**
     * 一种外币
     */
    FOREIGN,
    /**
     * 所有币别
     */
    ALL
}
