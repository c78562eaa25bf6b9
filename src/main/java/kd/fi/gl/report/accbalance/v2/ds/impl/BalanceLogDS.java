/*
 * Reads balance log entries up to the end period, each holding one period's debit and credit. It
 * turns them into rows that add onto the balance rows of AccBalanceDs. Each entry goes through
 * signed and then addMovement, and the split between begin and period amounts depends on the start
 * period. Subclasses change the source query or the sign, but keep this split.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;

/**
 * 余额日志数据源：尚未并入余额的发生额（每条一个期间的借贷方），截至结束期间。
 * 期末余额加全部净额，期初余额加开始期间以前的净额，本期发生取开始期间及以后的，本年累计取结束期间所在年度的。
 */
public class BalanceLogDS extends AccBalanceDs {

    public static BalanceLogDS getInstance() {
        return new BalanceLogDS();
    }

    @Override
    protected String getEntityName() {
        return "gl_balancelog";
    }

    @Override
    protected List<QFilter> getFilters(MulOrgQPRpt qpRpt, Set<Long> orgIds, List<Long> acctMids) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "in", orgIds));
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("accounttable", "=", qpRpt.getAccountTable()));
        // Only the upper bound is filtered. Earlier entries are still needed, because they feed
        // the begin and end balances.
        filters.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        if (CollectionUtils.isNotEmpty(acctMids)) {
            filters.add(new QFilter("account", "in", acctMids));
        }
        // The currency is restricted only when the query is neither in synthetic currency nor
        // across all currencies.
        if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
            filters.add(new QFilter("currency", "=", qpRpt.getCurrency()));
        }
        filters.addAll(qpRpt.getComAssistFiltersForBal());
        return filters;
    }

    @Override
    protected List<String> getAmountFields() {
        List<String> fields = new ArrayList<>();
        fields.add("period");
        for (String type : AMOUNT_TYPES) {
            fields.add("debit" + type);
            fields.add("credit" + type);
        }
        return fields;
    }

    @Override
    protected BalanceRow createRow(AccBalQueryContext context, Row row, RowMeta rowMeta) {
        BalanceRow balRow = createGroupedRow(context, row, rowMeta);
        balRow.addCount(1L);
        long period = longOf(row, rowMeta, "period");
        for (String type : AMOUNT_TYPES) {
            // Both amounts go through signed first. A subclass can therefore flip their sign and
            // still reuse the same split.
            addMovement(balRow, type, context.getQueryParam(), period,
                    signed(amtOf(row, rowMeta, "debit" + type)), signed(amtOf(row, rowMeta, "credit" + type)));
        }
        return balRow;
    }

    /**
     * The amount as the row adds it.
     */
    protected BigDecimal signed(BigDecimal amt) {
        return amt;
    }

    /**
     * Adds a debit and credit of the period to the row: the net to the end balance, and to the
     * begin balance before the start period; the amounts to the period's amounts from the start
     * period on, and to the year's amounts within the end period's year.
     */
    protected static void addMovement(BalanceRow balRow, String type, MulOrgQPRpt qpRpt, long period,
                                      BigDecimal debit, BigDecimal credit) {
        boolean beforeStart = period < qpRpt.getStartPeriod();
        boolean inYear = period >= getYearStartPeriod(qpRpt);
        BigDecimal net = debit.subtract(credit);
        // Example with start 3. An entry in period 2 with debit 10 and credit 4 adds 6 to both
        // begin and end, and leaves the period amounts at 0. The same entry in period 4 adds debit
        // 10, credit 4 and end 6. Year amounts are added only from the end period's year start
        // onward.
        addAmounts(balRow, type, beforeStart ? net : BigDecimal.ZERO,
                beforeStart ? BigDecimal.ZERO : debit, beforeStart ? BigDecimal.ZERO : credit,
                inYear ? debit : BigDecimal.ZERO, inYear ? credit : BigDecimal.ZERO, net);
    }
}
