package kd.fi.gl.report.subsidiary.v2.core.model;

import java.math.BigDecimal;

/**
 * 明细账行：一个科目、核算维度值、币别和计量单位的金额（本币、原币、数量）；金额初始为0
 */
public class SubsidiaryRow {

    private final RowType rowType;
    private final AssistValueGroup assistValueGroup;
    private final String accountNumber;
    private final Long currencyId;
    private final Long measureUnitId;
    private final long periodId;
    private final Long accountMid;
    private final Long accountId;
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    private BigDecimal endLocal = BigDecimal.ZERO;
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal endFor = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;
    private BigDecimal endQty = BigDecimal.ZERO;

    public SubsidiaryRow(RowType rowType, AssistValueGroup assistValueGroup, String accountNumber, Long currencyId,
                         Long measureUnitId, long periodId, Long accountMid, Long accountId) {
        this.rowType = rowType;
        this.assistValueGroup = assistValueGroup;
        this.accountNumber = accountNumber;
        this.currencyId = currencyId;
        this.measureUnitId = measureUnitId;
        this.periodId = periodId;
        this.accountMid = accountMid;
        this.accountId = accountId;
    }

    public RowType getRowType() {
        return rowType;
    }

    public AssistValueGroup getAssistValueGroup() {
        return assistValueGroup;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public Long getMeasureUnitId() {
        return measureUnitId;
    }

    public BigDecimal getDebitLocal() {
        return debitLocal;
    }

    public void setDebitLocal(BigDecimal debitLocal) {
        this.debitLocal = debitLocal;
    }

    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void setCreditLocal(BigDecimal creditLocal) {
        this.creditLocal = creditLocal;
    }

    public BigDecimal getEndLocal() {
        return endLocal;
    }

    public void setEndLocal(BigDecimal endLocal) {
        this.endLocal = endLocal;
    }

    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void setDebitFor(BigDecimal debitFor) {
        this.debitFor = debitFor;
    }

    public void setCreditFor(BigDecimal creditFor) {
        this.creditFor = creditFor;
    }

    public BigDecimal getEndFor() {
        return endFor;
    }

    public void setEndFor(BigDecimal endFor) {
        this.endFor = endFor;
    }

    public void setDebitQty(BigDecimal debitQty) {
        this.debitQty = debitQty;
    }

    public void setCreditQty(BigDecimal creditQty) {
        this.creditQty = creditQty;
    }

    public BigDecimal getEndQty() {
        return endQty;
    }

    public void setEndQty(BigDecimal endQty) {
        this.endQty = endQty;
    }
}
