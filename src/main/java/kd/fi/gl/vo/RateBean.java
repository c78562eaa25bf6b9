/*
 * Holds one exchange rate and multiplies amounts by it, reading a null amount as zero.
 */
package kd.fi.gl.vo;

import java.math.BigDecimal;

/**
 * 汇率：本位币金额乘以汇率得到报告币金额
 */
public class RateBean {

    private final BigDecimal rate;

    public RateBean(BigDecimal rate) {
        this.rate = rate;
    }

    public BigDecimal convert(BigDecimal amount) {
        return amount == null ? BigDecimal.ZERO : amount.multiply(rate);
    }
}
