/*
 * Reads one row of profit-and-loss initial balance data and exposes it as a balance row whose
 * amounts undo the carried-forward part. The constructor reads each field only when the query's
 * StateChart options call for it and leaves the rest at 0. It then uses amounts to turn the two
 * year carry-forward figures of each amount type into a fixed three-slot array. The getters map
 * begin and end to the balance slot, year debit and credit to the first two slots, and period
 * debit and credit to zero.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.algo.Row;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * 损益类科目初始化余额中已结转损益的部分，作为要扣除的余额行：本年借贷方累计减去已结转的借贷方，
 * 期初与期末余额减去其净额。只在初始化所在年度查询时有金额。
 */
public class StreamPLInitBalRow implements IBalanceRow {

    private final long orgId;
    private final long accountMid;
    private final long currencyId;
    private final long measureUnit;
    private final long assgrpId;
    private final long[] comAssistIds;
    /**
     * Each array holds year debit, year credit and balance at indexes 0, 1 and 2, as built by
     * amounts.
     */
    private final BigDecimal[] local;
    private final BigDecimal[] foreign;
    private final BigDecimal[] qty;

    public StreamPLInitBalRow(Row row, AccBalQueryContext context) {
        // The fields read are the ones PLInitBalanceDS selects for the same options.
        StateChart stateChart = context.getStateChart();
        // When orgs are not shown, the id stays 0, so rows of different orgs can share one group
        // key and be summed together.
        orgId = stateChart.isShowOrg() ? longOf(row, "org") : 0L;
        accountMid = longOf(row, "account");
        currencyId = stateChart.isQueryCurrency() ? longOf(row, "currency") : 0L;
        measureUnit = stateChart.isShowQty() ? longOf(row, "measureunit") : 0L;
        assgrpId = stateChart.isShowAssist() ? longOf(row, "assgrp") : 0L;
        List<String> comAssistKeys = context.getCommonAssistKeys();
        // Sized from the context's common assist keys so that the ids line up by index with those
        // keys, with 0 wherever the row value is null.
        comAssistIds = new long[comAssistKeys.size()];
        for (int i = 0; i < comAssistIds.length; i++) {
            comAssistIds[i] = longOf(row, comAssistKeys.get(i));
        }
        // Local amounts are always read; foreign and quantity amounts are read only when their
        // option is on, and otherwise all three slots are zero.
        local = amounts(row, "local", true);
        foreign = amounts(row, "for", stateChart.isQueryCurrency());
        qty = amounts(row, "qty", stateChart.isShowQty());
    }

    /**
     * Year debit, year credit and balance to subtract, in that order; zeros when not read.
     */
    private static BigDecimal[] amounts(Row row, String type, boolean read) {
        if (!read) {
            return new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        }
        BigDecimal profitDebit = amtOf(row, "yearprofitdebit" + type);
        BigDecimal profitCredit = amtOf(row, "yearprofitcredit" + type);
        // E.g. year profit debit 300 and credit 100 give year debit -300, year credit -100 and
        // balance 100 - 300 = -200; end minus year debit plus year credit is then -200 + 300 - 100
        // = 0, so the row shifts the end balance and the year totals but leaves the year-opening
        // balance unchanged.
        return new BigDecimal[]{profitDebit.negate(), profitCredit.negate(), profitCredit.subtract(profitDebit)};
    }

    private static long longOf(Row row, String field) {
        // Null field values read as 0, the same value that is used when an option is off.
        Long value = row.getLong(field);
        return value == null ? 0L : value;
    }

    private static BigDecimal amtOf(Row row, String field) {
        BigDecimal value = row.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }

    @Override
    public long getOrgId() {
        return orgId;
    }

    @Override
    public long getAccountMid() {
        return accountMid;
    }

    @Override
    public long getCurrencyId() {
        return currencyId;
    }

    @Override
    public long getMeasureUnit() {
        return measureUnit;
    }

    @Override
    public long getAssgrpId() {
        return assgrpId;
    }

    @Override
    public long[] getComAssistIds() {
        return comAssistIds;
    }

    @Override
    public long getCount() {
        // Each row counts as one.
        return 1L;
    }

    @Override
    public BigDecimal getBeginLocal() {
        // Begin and end return the same slot because the row carries no period debit or credit, so
        // the deduction applies equally before and after the period.
        return local[2];
    }

    @Override
    public BigDecimal getDebitLocal() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditLocal() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getYearDebitLocal() {
        return local[0];
    }

    @Override
    public BigDecimal getYearCreditLocal() {
        return local[1];
    }

    @Override
    public BigDecimal getEndLocal() {
        return local[2];
    }

    @Override
    public BigDecimal getBeginFor() {
        return foreign[2];
    }

    @Override
    public BigDecimal getDebitFor() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditFor() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getYearDebitFor() {
        return foreign[0];
    }

    @Override
    public BigDecimal getYearCreditFor() {
        return foreign[1];
    }

    @Override
    public BigDecimal getEndFor() {
        return foreign[2];
    }

    @Override
    public BigDecimal getBeginQty() {
        return qty[2];
    }

    @Override
    public BigDecimal getDebitQty() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getCreditQty() {
        return BigDecimal.ZERO;
    }

    @Override
    public BigDecimal getYearDebitQty() {
        return qty[0];
    }

    @Override
    public BigDecimal getYearCreditQty() {
        return qty[1];
    }

    @Override
    public BigDecimal getEndQty() {
        return qty[2];
    }
}
