/*
 * Gives the detail rows behind one summary group. It reads both balances and balance logs, for one
 * org or all orgs of the batch, for every account under the group's account, and with assist
 * groups selected. All rows are collected into memory and then sorted. Rows with equal org,
 * currency and detail group therefore follow one another.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.ds.IDataSource;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;

/**
 * 一个汇总分组（组织、科目、币别）下的明细余额：余额与余额日志按核算维度组合等明细分组取数，
 * 按分组排序，使同一分组的行相邻。
 */
public class DetailBalanceDS implements IDataSource {

    /**
     * The account is not compared, so rows of different sub-accounts with the same detail group
     * end up next to each other. The cast holds because createRow returns BalanceRow. List.sort is
     * stable, so within a group the balance rows keep their place ahead of the log rows.
     */
    private static final Comparator<IBalanceRow> GROUP_ORDER = Comparator
            .comparingLong(IBalanceRow::getOrgId)
            .thenComparingLong(IBalanceRow::getCurrencyId)
            .thenComparing(r -> ((BalanceRow) r).getBalDetailGroup());

    private final long orgId;
    private final long acctMid;
    private final long currencyId;
    private final AccBalQueryContext context;

    public DetailBalanceDS(BalSumGroup balSumGroup, AccBalQueryContext context) {
        this.orgId = balSumGroup.getOrgId();
        this.acctMid = balSumGroup.getAccountId();
        this.currencyId = balSumGroup.getCurrencyId();
        this.context = context;
    }

    @Override
    public Iterator<IBalanceRow> getData() {
        // An org of 0 means rows are not split by org, so all orgs of the batch are read.
        Set<Long> orgIds = orgId == 0L ? context.getEntityOrgIdSet() : Collections.singleton(orgId);
        // The group's account is the shown account; the details come from all accounts under it.
        List<Long> acctMids = context.getEOrgAcctMidsByLongNum(context.getLongNumByMid(acctMid));
        List<IBalanceRow> rows = new ArrayList<>();
        for (AccBalanceDs source : new AccBalanceDs[]{AccBalanceDs.getInstance(), BalanceLogDS.getInstance()}) {
            // A currency of 0 falls back to the query's currency condition. Passing true always
            // selects the assist group column.
            DataSet ds = source.getDs(context, orgIds, acctMids, currencyId, true);
            RowMeta rowMeta = ds.getRowMeta();
            for (Row row : ds) {
                BalanceRow balRow = source.createRow(context, row, rowMeta);
                rows.add(balRow);
            }
        }
        rows.sort(GROUP_ORDER);
        return rows.iterator();
    }
}
