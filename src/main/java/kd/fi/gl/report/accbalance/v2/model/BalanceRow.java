/*
 * Mutable result row that is filled by adding amounts into it. create takes the next row id from
 * the query context, and setters attach the grouping keys and display attributes. Each add method
 * sums one figure into the local, foreign, quantity or report-currency set. Grouping ids are read
 * back through the IBalanceRow getters from the attached sum and detail groups. The getYearBegin
 * methods derive the year-opening balance from the end balance and the year totals. Amounts never
 * become null, because every field starts at zero and every add ignores a null argument.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * 余额表结果行：分组、展示属性与各币种金额。余额金额以借方为正。
 */
public class BalanceRow implements IBalanceRow, Serializable {

    /**
     * Assigned only by create; a row built with the constructor keeps 0.
     */
    private int rowId;
    /**
     * Set by the caller through setPid and printed by toString; nothing else in this class reads
     * it.
     */
    private int pid;
    /**
     * Rows start as account summaries; any other kind must be set with setRowType.
     */
    private RowType rowType = RowType.ACCT_SUMMARY;
    private boolean sumRow;
    /**
     * Starts true, unlike the other flags, so a caller must clear it explicitly with
     * setLink(false).
     */
    private boolean link = true;
    private boolean detailSumRow;
    private boolean leafAcctRow;
    private int orgLevel;
    private int accountLevel;
    /**
     * Unlike orgLongNum, this may be null until set, and setAcctLongNum keeps a null as given.
     */
    private String acctLongNum;
    /**
     * Starts empty and setOrgLongNum maps null to empty, so this is never null.
     */
    private String orgLongNum = "";
    private String accountDc;
    /**
     * Null until set; the org, account and currency getters then return 0 instead of throwing.
     */
    private BalSumGroup balSumGroup;
    /**
     * Starts as EMPTY so the detail getters work before a detail group is attached;
     * setBalDetailGroup must not be given null, since those getters call it without a check.
     */
    private BalDetailGroup balDetailGroup = BalDetailGroup.EMPTY;
    /**
     * Sum of the counts passed to addCount; 0 until the first add.
     */
    private long count;
    /**
     * Each amount starts at BigDecimal.ZERO with scale 0, so a sum keeps the largest scale among
     * the amounts added, e.g. 0 + 1.50 + 2 gives 3.50.
     */
    private BigDecimal beginLocal = BigDecimal.ZERO;
    private BigDecimal debitLocal = BigDecimal.ZERO;
    private BigDecimal creditLocal = BigDecimal.ZERO;
    private BigDecimal yearDebitLocal = BigDecimal.ZERO;
    private BigDecimal yearCreditLocal = BigDecimal.ZERO;
    private BigDecimal endLocal = BigDecimal.ZERO;
    private BigDecimal beginFor = BigDecimal.ZERO;
    private BigDecimal debitFor = BigDecimal.ZERO;
    private BigDecimal creditFor = BigDecimal.ZERO;
    private BigDecimal yearDebitFor = BigDecimal.ZERO;
    private BigDecimal yearCreditFor = BigDecimal.ZERO;
    private BigDecimal endFor = BigDecimal.ZERO;
    private BigDecimal beginQty = BigDecimal.ZERO;
    private BigDecimal debitQty = BigDecimal.ZERO;
    private BigDecimal creditQty = BigDecimal.ZERO;
    private BigDecimal yearDebitQty = BigDecimal.ZERO;
    private BigDecimal yearCreditQty = BigDecimal.ZERO;
    private BigDecimal endQty = BigDecimal.ZERO;
    /**
     * The report-currency set has no counterpart in IBalanceRow, so its getters are not overrides
     * and only code holding a BalanceRow can read them.
     */
    private BigDecimal beginRpt = BigDecimal.ZERO;
    private BigDecimal debitRpt = BigDecimal.ZERO;
    private BigDecimal creditRpt = BigDecimal.ZERO;
    private BigDecimal yearDebitRpt = BigDecimal.ZERO;
    private BigDecimal yearCreditRpt = BigDecimal.ZERO;
    private BigDecimal endRpt = BigDecimal.ZERO;

    /**
     * A row with the next row id of the query.
     */
    public static BalanceRow create(AccBalQueryContext context) {
        // The id is taken from the query context when the row is made; every other field keeps its
        // default.
        BalanceRow row = new BalanceRow();
        row.rowId = context.nextRowId();
        return row;
    }

    public int getRowId() {
        return rowId;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public RowType getRowType() {
        return rowType;
    }

    public void setRowType(RowType rowType) {
        this.rowType = rowType;
    }

    public boolean isSumRow() {
        return sumRow;
    }

    public void setSumRow(boolean sumRow) {
        this.sumRow = sumRow;
    }

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public boolean isDetailSumRow() {
        return detailSumRow;
    }

    public void setDetailSumRow(boolean detailSumRow) {
        this.detailSumRow = detailSumRow;
    }

    public void setLeafAcctRow(boolean leafAcctRow) {
        this.leafAcctRow = leafAcctRow;
    }

    public int getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(int orgLevel) {
        this.orgLevel = orgLevel;
    }

    public int getAccountLevel() {
        return accountLevel;
    }

    public void setAccountLevel(int accountLevel) {
        this.accountLevel = accountLevel;
    }

    public String getAcctLongNum() {
        return acctLongNum;
    }

    public void setAcctLongNum(String acctLongNum) {
        this.acctLongNum = acctLongNum;
    }

    public String getOrgLongNum() {
        return orgLongNum;
    }

    public void setOrgLongNum(String orgLongNum) {
        // Mapping null to empty keeps the never-null rule set by the field's initial value.
        this.orgLongNum = orgLongNum == null ? "" : orgLongNum;
    }

    public String getAccountDc() {
        return accountDc;
    }

    public void setAccountDc(String accountDc) {
        this.accountDc = accountDc;
    }

    public BalSumGroup getBalSumGroup() {
        return balSumGroup;
    }

    public void setBalSumGroup(BalSumGroup balSumGroup) {
        this.balSumGroup = balSumGroup;
    }

    public BalDetailGroup getBalDetailGroup() {
        return balDetailGroup;
    }

    public void setBalDetailGroup(BalDetailGroup balDetailGroup) {
        this.balDetailGroup = balDetailGroup;
    }

    @Override
    public long getOrgId() {
        // Reads through the sum group, so replacing the group with setBalSumGroup changes the
        // reported org, account and currency together.
        return balSumGroup == null ? 0L : balSumGroup.getOrgId();
    }

    @Override
    public long getAccountMid() {
        return balSumGroup == null ? 0L : balSumGroup.getAccountId();
    }

    @Override
    public long getCurrencyId() {
        return balSumGroup == null ? 0L : balSumGroup.getCurrencyId();
    }

    @Override
    public long getMeasureUnit() {
        return balDetailGroup.getMeasureUnit();
    }

    @Override
    public long getAssgrpId() {
        return balDetailGroup.getAssgrpId();
    }

    @Override
    public long[] getComAssistIds() {
        return balDetailGroup.getComAssistIds();
    }

    @Override
    public long getCount() {
        return count;
    }

    public void addCount(long count) {
        // Adds rather than replaces, so merging rows sums their counts, e.g. 2 then 3 gives 5.
        this.count += count;
    }

    @Override
    public BigDecimal getBeginLocal() {
        return beginLocal;
    }

    public void addBeginLocal(BigDecimal amt) {
        // A null amount is skipped instead of being treated as zero or raising an error; every add
        // method in this class follows the same rule.
        if (amt != null) {
            beginLocal = beginLocal.add(amt);
        }
    }

    @Override
    public BigDecimal getDebitLocal() {
        return debitLocal;
    }

    public void addDebitLocal(BigDecimal amt) {
        if (amt != null) {
            debitLocal = debitLocal.add(amt);
        }
    }

    @Override
    public BigDecimal getCreditLocal() {
        return creditLocal;
    }

    public void addCreditLocal(BigDecimal amt) {
        if (amt != null) {
            creditLocal = creditLocal.add(amt);
        }
    }

    @Override
    public BigDecimal getYearDebitLocal() {
        return yearDebitLocal;
    }

    public void addYearDebitLocal(BigDecimal amt) {
        if (amt != null) {
            yearDebitLocal = yearDebitLocal.add(amt);
        }
    }

    @Override
    public BigDecimal getYearCreditLocal() {
        return yearCreditLocal;
    }

    public void addYearCreditLocal(BigDecimal amt) {
        if (amt != null) {
            yearCreditLocal = yearCreditLocal.add(amt);
        }
    }

    @Override
    public BigDecimal getEndLocal() {
        return endLocal;
    }

    public void addEndLocal(BigDecimal amt) {
        if (amt != null) {
            endLocal = endLocal.add(amt);
        }
    }

    /**
     * The balance at the start of the end period's year: end less this year's debit plus this
     * year's credit.
     */
    public BigDecimal getYearBeginLocal() {
        // E.g. end 100, year debit 30 and year credit 50 give 100 - 30 + 50 = 120: debits raised
        // the balance this year and credits lowered it, so undoing both restores the opening
        // value.
        return endLocal.subtract(yearDebitLocal).add(yearCreditLocal);
    }

    @Override
    public BigDecimal getBeginFor() {
        return beginFor;
    }

    public void addBeginFor(BigDecimal amt) {
        if (amt != null) {
            beginFor = beginFor.add(amt);
        }
    }

    @Override
    public BigDecimal getDebitFor() {
        return debitFor;
    }

    public void addDebitFor(BigDecimal amt) {
        if (amt != null) {
            debitFor = debitFor.add(amt);
        }
    }

    @Override
    public BigDecimal getCreditFor() {
        return creditFor;
    }

    public void addCreditFor(BigDecimal amt) {
        if (amt != null) {
            creditFor = creditFor.add(amt);
        }
    }

    @Override
    public BigDecimal getYearDebitFor() {
        return yearDebitFor;
    }

    public void addYearDebitFor(BigDecimal amt) {
        if (amt != null) {
            yearDebitFor = yearDebitFor.add(amt);
        }
    }

    @Override
    public BigDecimal getYearCreditFor() {
        return yearCreditFor;
    }

    public void addYearCreditFor(BigDecimal amt) {
        if (amt != null) {
            yearCreditFor = yearCreditFor.add(amt);
        }
    }

    @Override
    public BigDecimal getEndFor() {
        return endFor;
    }

    public void addEndFor(BigDecimal amt) {
        if (amt != null) {
            endFor = endFor.add(amt);
        }
    }

    /**
     * The balance at the start of the end period's year: end less this year's debit plus this
     * year's credit.
     */
    public BigDecimal getYearBeginFor() {
        // Same derivation on the foreign amounts; e.g. end -20, year debit 0 and year credit 20
        // give -20 - 0 + 20 = 0, a zero balance at the start of the year.
        return endFor.subtract(yearDebitFor).add(yearCreditFor);
    }

    @Override
    public BigDecimal getBeginQty() {
        return beginQty;
    }

    public void addBeginQty(BigDecimal amt) {
        if (amt != null) {
            beginQty = beginQty.add(amt);
        }
    }

    @Override
    public BigDecimal getDebitQty() {
        return debitQty;
    }

    public void addDebitQty(BigDecimal amt) {
        if (amt != null) {
            debitQty = debitQty.add(amt);
        }
    }

    @Override
    public BigDecimal getCreditQty() {
        return creditQty;
    }

    public void addCreditQty(BigDecimal amt) {
        if (amt != null) {
            creditQty = creditQty.add(amt);
        }
    }

    @Override
    public BigDecimal getYearDebitQty() {
        return yearDebitQty;
    }

    public void addYearDebitQty(BigDecimal amt) {
        if (amt != null) {
            yearDebitQty = yearDebitQty.add(amt);
        }
    }

    @Override
    public BigDecimal getYearCreditQty() {
        return yearCreditQty;
    }

    public void addYearCreditQty(BigDecimal amt) {
        if (amt != null) {
            yearCreditQty = yearCreditQty.add(amt);
        }
    }

    @Override
    public BigDecimal getEndQty() {
        return endQty;
    }

    public void addEndQty(BigDecimal amt) {
        if (amt != null) {
            endQty = endQty.add(amt);
        }
    }

    /**
     * The balance at the start of the end period's year: end less this year's debit plus this
     * year's credit.
     */
    public BigDecimal getYearBeginQty() {
        // Quantities use the same derivation; e.g. end 8, year debit 10 and year credit 2 give 8 -
        // 10 + 2 = 0.
        return endQty.subtract(yearDebitQty).add(yearCreditQty);
    }

    public BigDecimal getBeginRpt() {
        return beginRpt;
    }

    public void addBeginRpt(BigDecimal amt) {
        if (amt != null) {
            beginRpt = beginRpt.add(amt);
        }
    }

    public BigDecimal getDebitRpt() {
        return debitRpt;
    }

    public void addDebitRpt(BigDecimal amt) {
        if (amt != null) {
            debitRpt = debitRpt.add(amt);
        }
    }

    public BigDecimal getCreditRpt() {
        return creditRpt;
    }

    public void addCreditRpt(BigDecimal amt) {
        if (amt != null) {
            creditRpt = creditRpt.add(amt);
        }
    }

    public BigDecimal getYearDebitRpt() {
        return yearDebitRpt;
    }

    public void addYearDebitRpt(BigDecimal amt) {
        if (amt != null) {
            yearDebitRpt = yearDebitRpt.add(amt);
        }
    }

    public BigDecimal getYearCreditRpt() {
        return yearCreditRpt;
    }

    public void addYearCreditRpt(BigDecimal amt) {
        if (amt != null) {
            yearCreditRpt = yearCreditRpt.add(amt);
        }
    }

    public BigDecimal getEndRpt() {
        return endRpt;
    }

    public void addEndRpt(BigDecimal amt) {
        if (amt != null) {
            endRpt = endRpt.add(amt);
        }
    }

    /**
     * The balance at the start of the end period's year: end less this year's debit plus this
     * year's credit.
     */
    public BigDecimal getYearBeginRpt() {
        // Report-currency counterpart, computed the same way from the Rpt fields.
        return endRpt.subtract(yearDebitRpt).add(yearCreditRpt);
    }

    @Override
    public String toString() {
        // Of all the figures, only the local end amount is printed, alongside the two groups' own
        // toString output.
        return "BalanceRow{rowId=" + rowId + ", pid=" + pid + ", rowType=" + rowType + ", acct=" + acctLongNum
                + ", org=" + orgLongNum + ", " + balSumGroup + ", " + balDetailGroup + ", end=" + endLocal + '}';
    }
}
