/*
 * Reads the entries of P&L transfer vouchers in the end period's year, up to the end period.
 * Column aliases give them the names that BalanceLogDS reads, and signed negates every amount. The
 * inherited createRow and addMovement then subtract these entries from the period, year and end
 * amounts.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

/**
 * 损益结转凭证（由损益结转方案生成的凭证）在结束期间所在年度、截至结束期间的分录，作为要扣除的发生额：
 * 借贷方取负数计入本期（开始期间及以后）与本年累计，净额的负数计入期末（开始期间以前的也计入期初）。
 */
public class PLVoucherDS extends BalanceLogDS {

    /**
     * 损益结转凭证的来源类型
     */
    private static final String PL_SOURCE_TYPE = "1";

    public static PLVoucherDS getInstance() {
        return new PLVoucherDS();
    }

    @Override
    protected DataSet getDs(AccBalQueryContext context, Set<Long> orgIds, List<Long> acctMids, long currency, boolean withAssgrp) {
        MulOrgQPRpt qpRpt = context.getQueryParam();
        StateChart stateChart = context.getStateChart();
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "in", orgIds));
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("sourcetype", "=", PL_SOURCE_TYPE));
        // The year start bound keeps only this year's transfers. Earlier entries would otherwise
        // also reach the begin and end balances.
        filters.add(new QFilter("period", ">=", getYearStartPeriod(qpRpt)));
        filters.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        if (CollectionUtils.isNotEmpty(acctMids)) {
            filters.add(new QFilter("entries.account.masterid", "in", acctMids));
        }
        if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
            filters.add(new QFilter("entries.currency", "=", qpRpt.getCurrency()));
        }
        filters.addAll(qpRpt.getComAssistFiltersForBill(key -> "entries." + key));

        List<String> fields = new ArrayList<>();
        fields.add("period");
        // Entry columns are aliased to the plain names, such as account and currency, that
        // createGroupedRow and amtOf look up. Without the aliases they would read as 0.
        fields.add("entries.account.masterid account");
        if (stateChart.isShowOrg()) {
            fields.add("org");
        }
        if (stateChart.isQueryCurrency()) {
            fields.add("entries.currency currency");
        }
        if (stateChart.isShowQty()) {
            fields.add("entries.measureunit measureunit");
        }
        // Assist groups are kept so the amounts can be merged into the assist detail rows later.
        if (stateChart.isShowAssist()) {
            fields.add("entries.assgrp assgrp");
        }
        context.getCommonAssistKeys().forEach(key -> fields.add("entries." + key + " " + key));
        fields.add("entries.debitlocal debitlocal");
        fields.add("entries.creditlocal creditlocal");
        // The foreign amounts of the voucher entry are renamed to the for suffix used in
        // AMOUNT_TYPES.
        fields.add("entries.debitori debitfor");
        fields.add("entries.creditori creditfor");
        fields.add("entries.debitqty debitqty");
        fields.add("entries.creditqty creditqty");
        return QueryServiceHelper.queryDataSet(getClass().getName(), "gl_voucher", String.join(",", fields),
                filters.toArray(new QFilter[0]), null);
    }

    @Override
    protected BigDecimal signed(BigDecimal amt) {
        // Example with start 3. An entry in period 4 with debit 50 gives debit -50, year debit -50
        // and end -50. An entry in period 2 gives begin -50 and end -50 instead of debit.
        return amt.negate();
    }
}
