/*
 * Common read view of a balance row's grouping ids and amounts, implemented by the accumulated
 * BalanceRow and by StreamPLInitBalRow for amounts to deduct, so that BalGroup.createGrp can key
 * either kind.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;

/**
 * 余额数据行：分组维度与金额，金额以借方为正
 */
public interface IBalanceRow {

    long getOrgId();

    long getAccountMid();

    long getCurrencyId();

    long getMeasureUnit();

    long getAssgrpId();

    /**
     * One id per common assist key of the query; StreamPLInitBalRow fills them in the context's
     * key order.
     */
    long[] getComAssistIds();

    /**
     * StreamPLInitBalRow reports 1 here, while BalanceRow reports the total added through
     * addCount.
     */
    long getCount();

    BigDecimal getBeginLocal();

    BigDecimal getDebitLocal();

    BigDecimal getCreditLocal();

    BigDecimal getYearDebitLocal();

    BigDecimal getYearCreditLocal();

    BigDecimal getEndLocal();

    BigDecimal getBeginFor();

    BigDecimal getDebitFor();

    BigDecimal getCreditFor();

    BigDecimal getYearDebitFor();

    BigDecimal getYearCreditFor();

    BigDecimal getEndFor();

    BigDecimal getBeginQty();

    BigDecimal getDebitQty();

    BigDecimal getCreditQty();

    BigDecimal getYearDebitQty();

    BigDecimal getYearCreditQty();

    BigDecimal getEndQty();
}
