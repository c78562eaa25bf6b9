/*
 * Carries one line of the detail ledger report as a mutable bean: ids for organisation, account,
 * voucher, period, unit and currency, local, foreign and quantity debit/credit/end amounts, their
 * year counterparts, a row type code, a count, and the assist dimension values in flexTuple. No
 * field is derived from another; every value comes in through a setter. getGroupKey is the only
 * computed member. It joins organisation, assist values, account master id and currency into a
 * pipe-separated key, and it needs flexTuple to be set first.
 */
package kd.fi.gl.report.subsidiary;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.gl.common.Tuple;

/**
 * 辅助账明细行：期初（rowtype 1）、凭证（2）、本期合计（4）、本年累计（5）。
 * <p>
 * Amounts start at zero and are signed debit-positive until the running balance is worked out;
 * the year amounts of an opening row are those of the start period's year before that period.
 */
public class SubsidiaryRow {
    private Long orgId;
    private Long accountId;
    /**
     * Kept apart from accountId because getGroupKey uses this one, so rows posted to different
     * account ids that share a master id land in one group.
     */
    private Long accountMasterId;
    private String accountName;
    private String accountNumber;
    private String accountDc;
    /**
     * Date is mutable and the getters hand back the stored instance, so changing a returned date
     * changes the row.
     */
    private Date bizDate;
    private Date bookedDate;
    /**
     * Kept apart from bookedDate; setting either one leaves the other unchanged.
     */
    private String bookedDateStr;
    private String voucherDesc;
    private Long voucherId;
    private Long voucherEntryId;
    /**
     * voucherNum, vtNum and voucherNo are three independent strings; none is built from the others
     * here.
     */
    private String voucherNum;
    private String vtNum;
    private String voucherNo;
    private Long periodId;
    private Long measureUnitId;
    private Long currencyId;
    /**
     * Only currencyId enters the group key, so two rows with equal keys may still hold different
     * values here.
     */
    private Long baseCurrency;
    private String endDC;
    /**
     * Every amount starts at BigDecimal.ZERO so a fresh row can be added to at once; the setters
     * store whatever they are given, null included.
     */
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    /**
     * End amounts are not computed from debit and credit in this class; whoever works out the
     * running balance must set them.
     */
    private BigDecimal endLocal = BigDecimal.ZERO;
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal endFor = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;
    private BigDecimal endQty = BigDecimal.ZERO;
    /**
     * Year amounts are kept alongside the period amounts and are never folded into them here.
     */
    private BigDecimal yearDebitLocal = BigDecimal.ZERO;
    private BigDecimal yearCreditLocal = BigDecimal.ZERO;
    private BigDecimal yearDebitFor = BigDecimal.ZERO;
    private BigDecimal yearCreditFor = BigDecimal.ZERO;
    private BigDecimal yearDebitQty = BigDecimal.ZERO;
    private BigDecimal yearCreditQty = BigDecimal.ZERO;
    /**
     * Held as a string code and not checked against any set of values.
     */
    private String rowtype;
    /**
     * Starts at 0 and changes only through setCount.
     */
    private int count;
    /**
     * Each tuple's item2 is appended to the group key in array order, so two rows group together
     * only if their tuples list the same values in the same order.
     */
    private Tuple<String, Object>[] flexTuple;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAccountMasterId() {
        return accountMasterId;
    }

    public void setAccountMasterId(Long accountMasterId) {
        this.accountMasterId = accountMasterId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountDc() {
        return accountDc;
    }

    public void setAccountDc(String accountDc) {
        this.accountDc = accountDc;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public void setBookedDate(Date bookedDate) {
        this.bookedDate = bookedDate;
    }

    public String getBookedDateStr() {
        return bookedDateStr;
    }

    public void setBookedDateStr(String bookedDateStr) {
        this.bookedDateStr = bookedDateStr;
    }

    public String getVoucherDesc() {
        return voucherDesc;
    }

    public void setVoucherDesc(String voucherDesc) {
        this.voucherDesc = voucherDesc;
    }

    public Long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(Long voucherId) {
        this.voucherId = voucherId;
    }

    public Long getVoucherEntryId() {
        return voucherEntryId;
    }

    public void setVoucherEntryId(Long voucherEntryId) {
        this.voucherEntryId = voucherEntryId;
    }

    public String getVoucherNum() {
        return voucherNum;
    }

    public void setVoucherNum(String voucherNum) {
        this.voucherNum = voucherNum;
    }

    public String getVtNum() {
        return vtNum;
    }

    public void setVtNum(String vtNum) {
        this.vtNum = vtNum;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Long getMeasureUnitId() {
        return measureUnitId;
    }

    public void setMeasureUnitId(Long measureUnitId) {
        this.measureUnitId = measureUnitId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getBaseCurrency() {
        return baseCurrency;
    }

    public void setBaseCurrency(Long baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getEndDC() {
        return endDC;
    }

    public void setEndDC(String endDC) {
        this.endDC = endDC;
    }

    /**
     * BigDecimal is immutable, so handing out the stored instance lets no caller alter the row's
     * amount.
     */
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

    /**
     * Stored as given; the debit and credit amounts are not consulted.
     */
    public void setEndLocal(BigDecimal endLocal) {
        this.endLocal = endLocal;
    }

    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void setDebitFor(BigDecimal debitFor) {
        this.debitFor = debitFor;
    }

    public BigDecimal getCreditFor() {
        return creditFor;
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

    public BigDecimal getDebitQty() {
        return debitQty;
    }

    public void setDebitQty(BigDecimal debitQty) {
        this.debitQty = debitQty;
    }

    public BigDecimal getCreditQty() {
        return creditQty;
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

    public BigDecimal getYearDebitLocal() {
        return yearDebitLocal;
    }

    public void setYearDebitLocal(BigDecimal yearDebitLocal) {
        this.yearDebitLocal = yearDebitLocal;
    }

    public BigDecimal getYearCreditLocal() {
        return yearCreditLocal;
    }

    public void setYearCreditLocal(BigDecimal yearCreditLocal) {
        this.yearCreditLocal = yearCreditLocal;
    }

    public BigDecimal getYearDebitFor() {
        return yearDebitFor;
    }

    public void setYearDebitFor(BigDecimal yearDebitFor) {
        this.yearDebitFor = yearDebitFor;
    }

    public BigDecimal getYearCreditFor() {
        return yearCreditFor;
    }

    public void setYearCreditFor(BigDecimal yearCreditFor) {
        this.yearCreditFor = yearCreditFor;
    }

    public BigDecimal getYearDebitQty() {
        return yearDebitQty;
    }

    public void setYearDebitQty(BigDecimal yearDebitQty) {
        this.yearDebitQty = yearDebitQty;
    }

    public BigDecimal getYearCreditQty() {
        return yearCreditQty;
    }

    public void setYearCreditQty(BigDecimal yearCreditQty) {
        this.yearCreditQty = yearCreditQty;
    }

    public String getRowtype() {
        return rowtype;
    }

    /**
     * No check is made that the code is one of the row types listed in the class comment.
     */
    public void setRowtype(String rowtype) {
        this.rowtype = rowtype;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Tuple<String, Object>[] getFlexTuple() {
        return flexTuple;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array change what
     * getGroupKey returns.
     */
    public void setFlexTuple(Tuple<String, Object>[] flexTuple) {
        this.flexTuple = flexTuple;
    }

    /**
     * 组织|辅助值...|科目主数据id|币别
     */
    public String getGroupKey() {
        // StringBuilder writes a null Long as the text null, so a missing org id still yields a
        // key, and that key differs from the one for 0.
        StringBuilder key = new StringBuilder().append(orgId);
        // A null flexTuple throws NullPointerException here, and an empty array gives just
        // org|mid|currency. Example: org 100, flex values 7 and 0, master id 55, currency 1 gives
        // 100|7|0|55|1.
        for (Tuple<String, Object> flex : flexTuple) {
            key.append('|').append(flex.item2);
        }
        return key.append('|').append(accountMasterId).append('|').append(currencyId).toString();
    }
}
