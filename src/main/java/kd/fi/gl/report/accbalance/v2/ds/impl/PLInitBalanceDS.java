/*
 * Reads gl_initbalance rows for accounts whose pltype is not "0" and streams them as
 * StreamPLInitBalRow objects. getDs first keeps only the orgs whose account book has isIsendinit
 * set and starts in the query year. It then builds the filters and the column list from the query
 * parameters and the state chart, and runs a single query.
 */
package kd.fi.gl.report.accbalance.v2.ds.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;
import kd.fi.gl.report.accbalance.v2.AccBalQueryUtil;
import kd.fi.gl.report.accbalance.v2.ds.IDataSource;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.report.accbalance.v2.model.StreamPLInitBalRow;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.MulCurReportUtil;

public class PLInitBalanceDS implements IDataSource {

    /**
     * Returns a new instance on every call; the class keeps no state.
     */
    public static PLInitBalanceDS getInstance() {
        return new PLInitBalanceDS();
    }

    @Override
    public Iterator<IBalanceRow> getData() {
        AccBalQueryContext context = AccBalQueryContext.getCurrent();
        // The context is read once and handed to both the query and each row wrapper.
        return AccBalQueryUtil.createItr(getDs(context), row -> new StreamPLInitBalRow(row, context));
    }

    protected DataSet getDs(AccBalQueryContext context) {
        final MulOrgQPRpt queryParam = context.getQueryParam();

        // An org whose book starts in a year other than the query year, or lacks isIsendinit, is
        // left out, so none of its rows are read.
        final List<Long> orgIds = AccSysUtil
            .getBookFromAccSys(context.getEntityOrgIdSet(), queryParam.getBookType())
            .stream()
            .filter(AccountBookInfo::isIsendinit)
            .filter(book -> GLUtil.getYear(book.getStartPeriod()) == context.getQueryYear())
            .map(AccountBookInfo::getOrgId)
            .collect(Collectors.toList());

        final List<QFilter> filters = getFilters(queryParam, orgIds, context.getAcctMids());

        // The null order-by leaves row order to the query service.
        return QueryServiceHelper.queryDataSet("PLInitBalanceDS",
            "gl_initbalance",
            String.join(", ", getSelectFields(queryParam, context.getStateChart())),
            filters.toArray(new QFilter[0]), null);
    }

    protected List<QFilter> getFilters(MulOrgQPRpt qpRpt, List<Long> orgIds, List<Long> acctMids) {
        final List<QFilter> filters = new ArrayList<>();
        // The org filter is always added; an empty org list matches no rows.
        filters.add(new QFilter("org", "in", orgIds));
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("accounttable", "=", qpRpt.getAccountTable()));
        // A single chosen currency adds a filter; syncing or all-currency queries read every
        // currency.
        if (!(qpRpt.isSynCurrency() || qpRpt.isAllCurrency())) {
            filters.add(new QFilter("currency", "=", qpRpt.getCurrency()));
        }
        // An empty account list adds no account filter, so all accounts pass.
        if (CollectionUtils.isNotEmpty(acctMids)) {
            filters.add(new QFilter("account.masterid", "in", acctMids));
        }
        filters.add(new QFilter("account.pltype", "!=", "0"));

        filters.addAll(qpRpt.getComAssistFiltersForBill(x -> x));

        return filters;
    }

    protected List<String> getSelectFields(MulOrgQPRpt queryParam, StateChart stateChart) {
        List<String> fields = new ArrayList<>();
        // Org, assist group, foreign currency and quantity columns follow the state chart flags,
        // while the account master id aliased as account, the common assist keys and the local
        // amount fields are always read.
        if (stateChart.isShowOrg()) {
            fields.add("org");
        }
        fields.add("account.masterid account");
        fields.addAll(queryParam.getCommonAssistKeys());
        if (stateChart.isShowAssist()) {
            fields.add("assgrp");
        }

        fields.addAll(MulCurReportUtil.getInitBalanceLocalAmountFields2(queryParam.getLocaleCurType()));

        if (stateChart.isQueryCurrency()) {
            fields.add("currency");
            fields.add("yeardebitfor");
            fields.add("yearcreditfor");
            fields.add("yearprofitdebitfor");
            fields.add("yearprofitcreditfor");
        }

        if (stateChart.isShowQty()) {
            fields.add("measureunit");
            fields.add("yeardebitqty");
            fields.add("yearcreditqty");
            fields.add("yearprofitdebitqty");
            fields.add("yearprofitcreditqty");
        }

        return fields;
    }

}
