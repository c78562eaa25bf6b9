package kd.fi.gl.report.accbalance.v2.collect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.vo.RateBean;

/**
 * 余额行的求和、借贷方拆分与非零检查
 */
public class CollectUtils {

    /**
     * Splits a debit-positive balance into the debit or the credit column. By default the side is
     * the account's direction (a credit account shows the negated balance on the credit side); with
     * showByDc the side follows the sign of the balance, shown as a positive amount.
     */
    public static BigDecimal balAdjust(BigDecimal amt, String accountDc, boolean showByDc, boolean debitSide) {
        // A null amount shows zero on both sides.
        if (amt == null) {
            return BigDecimal.ZERO;
        }
        // Any accountDc other than "-1", null included, counts as a debit account. With showByDc a
        // zero balance goes to the debit side.
        boolean onDebit = showByDc ? amt.signum() >= 0 : !"-1".equals(accountDc);
        // Example: a credit account (-1) with balance -100, not by dc, gives 0 on the debit side
        // and 100 on the credit side. With showByDc, -50 gives 50 on the credit side whatever the
        // account direction.
        if (onDebit != debitSide) {
            return BigDecimal.ZERO;
        }
        return debitSide ? amt : amt.negate();
    }

    /**
     * Adds the row count and the amounts the report reads: local always, foreign when queried,
     * quantity when shown, report currency when shown and the source is a result row.
     */
    public static void sumTo(BalanceRow target, IBalanceRow source, StateChart stateChart) {
        // Only this method adds the count; sumAmtTo leaves it alone.
        target.addCount(source.getCount());
        sumAmtTo(target, source, stateChart);
    }

    /**
     * Adds the amounts of source to target; a target without a group takes the source's.
     */
    public static void sumAmtTo(BalanceRow target, IBalanceRow source, StateChart stateChart) {
        if (target == null || source == null) {
            return;
        }
        if (target.getBalSumGroup() == null) {
            // The group is set from the first source only. A BalanceRow passes its own group;
            // other rows get one from org, account mid and currency.
            target.setBalSumGroup(source instanceof BalanceRow ? ((BalanceRow) source).getBalSumGroup()
                    : new BalSumGroup(source.getOrgId(), source.getAccountMid(), source.getCurrencyId()));
        }
        target.addBeginLocal(source.getBeginLocal());
        target.addDebitLocal(source.getDebitLocal());
        target.addCreditLocal(source.getCreditLocal());
        target.addYearDebitLocal(source.getYearDebitLocal());
        target.addYearCreditLocal(source.getYearCreditLocal());
        target.addEndLocal(source.getEndLocal());
        // Without the currency query the target's foreign amounts stay as they were.
        if (stateChart.isQueryCurrency()) {
            target.addBeginFor(source.getBeginFor());
            target.addDebitFor(source.getDebitFor());
            target.addCreditFor(source.getCreditFor());
            target.addYearDebitFor(source.getYearDebitFor());
            target.addYearCreditFor(source.getYearCreditFor());
            target.addEndFor(source.getEndFor());
        }
        if (stateChart.isShowQty()) {
            target.addBeginQty(source.getBeginQty());
            target.addDebitQty(source.getDebitQty());
            target.addCreditQty(source.getCreditQty());
            target.addYearDebitQty(source.getYearDebitQty());
            target.addYearCreditQty(source.getYearCreditQty());
            target.addEndQty(source.getEndQty());
        }
        // Report-currency amounts are read only from BalanceRow sources.
        if (stateChart.isShowRptCurr() && source instanceof BalanceRow) {
            BalanceRow src = (BalanceRow) source;
            target.addBeginRpt(src.getBeginRpt());
            target.addDebitRpt(src.getDebitRpt());
            target.addCreditRpt(src.getCreditRpt());
            target.addYearDebitRpt(src.getYearDebitRpt());
            target.addYearCreditRpt(src.getYearCreditRpt());
            target.addEndRpt(src.getEndRpt());
        }
    }

    /**
     * One getter per non-zero option that is on: year amount (this year's debit and credit),
     * balance (begin and end), amount (the period's debit and credit). Each getter gives the
     * absolute sum of its amounts in local and, when queried, foreign currency.
     */
    public static List<Function<BalanceRow, BigDecimal>> getCheckAmtGetters(MulOrgQPRpt queryParam) {
        // Capacity 3, one for each option.
        List<Function<BalanceRow, BigDecimal>> getters = new ArrayList<>(3);
        if (queryParam.isNoZeroYearBal()) {
            // Absolute values, so amounts of opposite sign cannot cancel. Year debit 100 and year
            // credit -100 sum to 200, and the row is kept.
            getters.add(r -> absSum(r.getYearDebitLocal(), r.getYearCreditLocal(), r.getYearDebitFor(), r.getYearCreditFor()));
        }
        if (queryParam.isNoZeroBalance()) {
            getters.add(r -> absSum(r.getBeginLocal(), r.getEndLocal(), r.getBeginFor(), r.getEndFor()));
        }
        if (queryParam.isNoZeroAmount()) {
            getters.add(r -> absSum(r.getDebitLocal(), r.getCreditLocal(), r.getDebitFor(), r.getCreditFor()));
        }
        return getters;
    }

    private static BigDecimal absSum(BigDecimal... amts) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal amt : amts) {
            sum = sum.add(amt == null ? BigDecimal.ZERO : amt.abs());
        }
        return sum;
    }

    /**
     * True when the row passes every getter, i.e. none of them gives zero.
     */
    public static boolean checkAmt(BalanceRow row, List<Function<BalanceRow, BigDecimal>> amtGetters) {
        for (Function<BalanceRow, BigDecimal> getter : amtGetters) {
            BigDecimal amt = getter.apply(row);
            // A row fails as soon as one getter gives zero. With no option on, every row passes.
            if (amt == null || amt.signum() == 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkAmt(BalanceRow row, MulOrgQPRpt queryParam) {
        // The getter list is rebuilt on every call.
        return checkAmt(row, getCheckAmtGetters(queryParam));
    }

    /**
     * Report-currency amounts are the local amounts converted at the rate; no rate leaves them
     * unchanged.
     */
    public static void setRptAmt(BalanceRow row, RateBean rate) {
        // A null rate leaves the report-currency amounts unchanged.
        if (rate == null) {
            return;
        }
        // Converted amounts are added to what the row already holds. Only local amounts are
        // converted; foreign and quantity are not.
        row.addBeginRpt(rate.convert(row.getBeginLocal()));
        row.addDebitRpt(rate.convert(row.getDebitLocal()));
        row.addCreditRpt(rate.convert(row.getCreditLocal()));
        row.addYearDebitRpt(rate.convert(row.getYearDebitLocal()));
        row.addYearCreditRpt(rate.convert(row.getYearCreditLocal()));
        row.addEndRpt(rate.convert(row.getEndLocal()));
    }
}
