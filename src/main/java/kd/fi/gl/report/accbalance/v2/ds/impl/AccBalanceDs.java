/*
 * Reads account balance records and turns each record into a BalanceRow. Each row carries its sum
 * group and detail group, a count of 1, and local, foreign and quantity amounts. The amounts are
 * aligned to the query's start and end periods, so rows of the same group can simply be added
 * together. Subclasses override the entity, the filters, the amount fields and createRow, but
 * reuse getDs and the row helpers. DetailBalanceDS calls getDs and createRow directly, with a
 * single currency and assist groups switched on.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.AccBalQueryUtil;
import kd.fi.gl.report.accbalance.v2.ds.IDataSource;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.util.GLUtil;

/**
 * 科目余额数据源。一条余额记录从其期间起有效，到结束期间（不含）为止；金额以借方为正，本年累计截至其期间。
 * 每条记录按查询期间折算成可相加的金额：期末余额与本年累计取自在结束期间有效的记录，本期发生取自开始期间及以后的记录，
 * 期初余额 = 期末余额 - 本期借方 + 本期贷方。
 */
public class AccBalanceDs implements IDataSource {

    protected static final String[] AMOUNT_TYPES = {"local", "for", "qty"};

    public static AccBalanceDs getInstance() {
        return new AccBalanceDs();
    }

    @Override
    public Iterator<IBalanceRow> getData() {
        AccBalQueryContext context = AccBalQueryContext.getCurrent();
        StateChart stateChart = context.getStateChart();
        // A currency of 0 keeps whatever currency condition getFilters sets. Assist groups are
        // selected only when the state chart queries them.
        DataSet ds = getDs(context, context.getEntityOrgIdSet(), context.getAcctMids(), 0L, stateChart.isQueryAssgrp());
        RowMeta rowMeta = ds.getRowMeta();
        return AccBalQueryUtil.createItr(ds, row -> createRow(context, row, rowMeta));
    }

    /**
     * @param currency 只取该币别，0 表示按查询条件
     * @param withAssgrp 是否取核算维度组合
     */
    protected DataSet getDs(AccBalQueryContext context, Set<Long> orgIds, List<Long> acctMids, long currency, boolean withAssgrp) {
        MulOrgQPRpt qpRpt = context.getQueryParam();
        List<QFilter> filters = getFilters(qpRpt, orgIds, acctMids);
        // The list returned by getFilters is added to here. Every override must therefore return a
        // modifiable list.
        if (currency != 0L) {
            filters.add(new QFilter("currency", "=", currency));
        }
        List<String> fields = getSelectFields(context, withAssgrp);
        return QueryServiceHelper.queryDataSet(getClass().getName(), getEntityName(),
                String.join(",", fields), filters.toArray(new QFilter[0]), null);
    }

    protected String getEntityName() {
        return "gl_acctbalance";
    }

    protected List<QFilter> getFilters(MulOrgQPRpt qpRpt, Set<Long> orgIds, List<Long> acctMids) {
        return AccBalQueryUtil.getBalBaseFilters(qpRpt, orgIds, acctMids);
    }

    protected List<String> getAmountFields() {
        List<String> fields = new ArrayList<>();
        fields.add("period");
        fields.add("endperiod");
        // Produces 18 amount columns, each amount name followed by local, for or qty, for example
        // debitlocal, debitfor and debitqty.
        for (String amt : new String[]{"begin", "debit", "credit", "yeardebit", "yearcredit", "end"}) {
            for (String type : AMOUNT_TYPES) {
                fields.add(amt + type);
            }
        }
        return fields;
    }

    private List<String> getSelectFields(AccBalQueryContext context, boolean withAssgrp) {
        StateChart stateChart = context.getStateChart();
        List<String> fields = new ArrayList<>();
        fields.add("account");
        // Grouping columns are selected only when the state chart shows them. Columns that are not
        // selected read as 0 through longOf, so rows then merge across those values.
        if (stateChart.isShowOrg()) {
            fields.add("org");
        }
        if (stateChart.isQueryCurrency()) {
            fields.add("currency");
        }
        if (stateChart.isShowQty()) {
            fields.add("measureunit");
        }
        if (withAssgrp) {
            fields.add("assgrp");
        }
        fields.addAll(context.getCommonAssistKeys());
        fields.addAll(getAmountFields());
        return fields;
    }

    protected BalanceRow createRow(AccBalQueryContext context, Row row, RowMeta rowMeta) {
        MulOrgQPRpt qpRpt = context.getQueryParam();
        long period = longOf(row, rowMeta, "period");
        // endperiod is exclusive. A record is therefore valid at the query's end period only when
        // its endperiod lies after that end period. inRange marks records that start at or after
        // the start period.
        boolean validAtEnd = longOf(row, rowMeta, "endperiod") > qpRpt.getEndPeriod();
        boolean inRange = period >= qpRpt.getStartPeriod();
        BalanceRow balRow = createGroupedRow(context, row, rowMeta);
        balRow.addCount(1L);
        for (String type : AMOUNT_TYPES) {
            BigDecimal debit = inRange ? amtOf(row, rowMeta, "debit" + type) : BigDecimal.ZERO;
            BigDecimal credit = inRange ? amtOf(row, rowMeta, "credit" + type) : BigDecimal.ZERO;
            BigDecimal end = validAtEnd ? amtOf(row, rowMeta, "end" + type) : BigDecimal.ZERO;
            BigDecimal yearDebit = validAtEnd ? amtOf(row, rowMeta, "yeardebit" + type) : BigDecimal.ZERO;
            BigDecimal yearCredit = validAtEnd ? amtOf(row, rowMeta, "yearcredit" + type) : BigDecimal.ZERO;
            // Example with start 3 and end 5. Record A has periods 3 to 5, debit 30, credit 10 and
            // end 100. It is in range but not valid at the end, so it gives begin -20, debit 30,
            // credit 10 and end 0. Record B runs from period 5 onward with debit 5 and end 105. It
            // gives begin 100, debit 5 and end 105. The sum is begin 80, debit 35, credit 10 and
            // end 105, and 80 + 35 - 10 = 105.
            addAmounts(balRow, type, end.subtract(debit).add(credit), debit, credit, yearDebit, yearCredit, end);
        }
        return balRow;
    }

    /**
     * A row carrying the group values the data set has (missing ones are 0), without amounts.
     */
    protected static BalanceRow createGroupedRow(AccBalQueryContext context, Row row, RowMeta rowMeta) {
        BalanceRow balRow = new BalanceRow();
        // Org, account or currency columns that were not selected arrive as 0.
        balRow.setBalSumGroup(BalSumGroup.createGrp(context, longOf(row, rowMeta, "org"),
                longOf(row, rowMeta, "account"), longOf(row, rowMeta, "currency")));
        List<String> comAssistKeys = context.getCommonAssistKeys();
        long[] comAssistIds = new long[comAssistKeys.size()];
        // The values follow the order of getCommonAssistKeys. Detail groups from every source
        // therefore compare position by position.
        for (int i = 0; i < comAssistIds.length; i++) {
            comAssistIds[i] = longOf(row, rowMeta, comAssistKeys.get(i));
        }
        balRow.setBalDetailGroup(BalDetailGroup.createGrp(context, longOf(row, rowMeta, "measureunit"),
                longOf(row, rowMeta, "assgrp"), comAssistIds));
        return balRow;
    }

    protected static void addAmounts(BalanceRow row, String type, BigDecimal begin, BigDecimal debit, BigDecimal credit,
                                     BigDecimal yearDebit, BigDecimal yearCredit, BigDecimal end) {
        if ("local".equals(type)) {
            row.addBeginLocal(begin);
            row.addDebitLocal(debit);
            row.addCreditLocal(credit);
            row.addYearDebitLocal(yearDebit);
            row.addYearCreditLocal(yearCredit);
            row.addEndLocal(end);
        } else if ("for".equals(type)) {
            row.addBeginFor(begin);
            row.addDebitFor(debit);
            row.addCreditFor(credit);
            row.addYearDebitFor(yearDebit);
            row.addYearCreditFor(yearCredit);
            row.addEndFor(end);
        } else {
            row.addBeginQty(begin);
            row.addDebitQty(debit);
            row.addCreditQty(credit);
            row.addYearDebitQty(yearDebit);
            row.addYearCreditQty(yearCredit);
            row.addEndQty(end);
        }
    }

    protected static long longOf(Row row, RowMeta rowMeta, String field) {
        // A negative index is taken to mean the column is absent from the row meta. An absent
        // column and a null value both give 0.
        int index = rowMeta.getFieldIndex(field, false);
        Long value = index < 0 ? null : row.getLong(index);
        return value == null ? 0L : value;
    }

    protected static BigDecimal amtOf(Row row, RowMeta rowMeta, String field) {
        int index = rowMeta.getFieldIndex(field, false);
        BigDecimal value = index < 0 ? null : row.getBigDecimal(index);
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * The first period of the end period's year.
     */
    protected static long getYearStartPeriod(MulOrgQPRpt qpRpt) {
        // Integer division drops the remainder, which rounds the end period down to a multiple of
        // GLUtil.TYPE_PERIOD_L.
        return qpRpt.getEndPeriod() / GLUtil.TYPE_PERIOD_L * GLUtil.TYPE_PERIOD_L;
    }
}
