/*
 * Filters for the opening balances of the profit account that each org's P&L transfer scheme
 * names. Only orgs for which the context reports a profit account are kept. The query is
 * restricted to their profit accounts by master id.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * 损益结转方案中本年利润科目的初始化余额：与损益类科目一样扣除已结转的部分，不限科目的损益类型。
 */
public class PLProfitInitBalanceDS extends PLInitBalanceDS {

    public static PLProfitInitBalanceDS getInstance() {
        return new PLProfitInitBalanceDS();
    }

    @Override
    protected List<QFilter> getFilters(MulOrgQPRpt qpRpt, List<Long> orgIds, List<Long> acctMids) {
        AccBalQueryContext context = AccBalQueryContext.getCurrent();
        // Orgs with no profit account are dropped here. hasProfitAcct and getProfitAcct are
        // therefore only combined for orgs that have one.
        List<Long> profitOrgIds = orgIds.stream().filter(context::hasProfitAcct).collect(Collectors.toList());
        Set<Long> profitAcctMids = new HashSet<>();
        // A set is used because several orgs can share one profit account, which then appears only
        // once in the filter.
        profitOrgIds.forEach(org -> profitAcctMids.add(context.getProfitAcct(org)));

        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("org", "in", profitOrgIds));
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("accounttable", "=", qpRpt.getAccountTable()));
        if (!(qpRpt.isSynCurrency() || qpRpt.isAllCurrency())) {
            filters.add(new QFilter("currency", "=", qpRpt.getCurrency()));
        }
        filters.add(new QFilter("account.masterid", "in", profitAcctMids));
        filters.addAll(qpRpt.getComAssistFiltersForBill(x -> x));
        return filters;
    }
}
