/*
 * Supplies the opening rows of a subsidiary ledger. It reads gl_balance for the context's single
 * organization and the report's start period only, and turns each balance row into a BEGIN row and
 * a YEAR row. The BEGIN row carries the opening balance. The YEAR row carries debit and credit
 * accumulated earlier in the year, found by subtracting the period's own amounts from the year
 * totals. Local amounts are always read. Foreign-currency and quantity columns are read only when
 * the report asks for them, and FlexUtils adds assistant-dimension columns and filters. Every row
 * also carries the account ID plus the master ID and number looked up from the context caches.
 */
package kd.fi.gl.report.subsidiary.v2.core.ds.impl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.service.balance.BalanceQueryExecutor;
import kd.fi.bd.service.balance.QueryParam;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.subsidiary.v2.core.SubsidiaryQueryContext;
import kd.fi.gl.report.subsidiary.v2.core.SubsidiaryRowFactory;
import kd.fi.gl.report.subsidiary.v2.core.ds.IDataSource;
import kd.fi.gl.report.subsidiary.v2.core.model.AssistValueGroup;
import kd.fi.gl.report.subsidiary.v2.core.model.RowType;
import kd.fi.gl.report.subsidiary.v2.core.model.SubsidiaryRow;
import kd.fi.gl.util.FlexUtils;
import kd.fi.gl.util.MulCurReportUtil;

import org.apache.commons.lang3.tuple.Triple;

public class SubsidiaryBalanceDS implements IDataSource<SubsidiaryRow> {

    @Override
    public Iterable<SubsidiaryRow> getData() {
        SubsidiaryQueryContext context = SubsidiaryQueryContext.getCurrent();
        String balSelectField = getBalSelectField(context);
        long beginPeriodId = context.getQueryParam().getStartPeriod();

        // Start and end period are the same, so only the first period's balances are fetched.
        DataSet balance = getBalance(balSelectField, beginPeriodId, beginPeriodId);
        return createRows(balance, context);
    }

    /**
     * Adds the rows in pairs, BEGIN then YEAR, for each balance row. Example: yeardebitlocal 500
     * and debitlocal 120 give a YEAR debitlocal of 380, the amount accumulated before the start
     * period.
     */
    static List<SubsidiaryRow> createRows(DataSet beginBalance, SubsidiaryQueryContext context) {
        List<SubsidiaryRow> result = new LinkedList<>();
        for (Row row : beginBalance) {
            AssistValueGroup assistValueGroup
                    = AssistValueGroup.create(context.getAssistEntries(), row, context.isExportAll());
            QueryParamRpt queryParam = context.getQueryParam();
            // The currency and measure-unit columns are selected only when currency or quantity is
            // shown, so 0 is used instead of reading a column that is not there.
            Long currencyId = queryParam.isQueryCurrency() ? row.getLong("currency") : 0L;
            Long unitId =  queryParam.isShowQty() ? row.getLong("measureunit") : 0L;
            Long acctId = row.getLong("account");
            Long acctMid = context.getAccountMidFromCache(acctId);
            String acctNumber = context.getAccountNumberFromCache(acctMid);

            SubsidiaryRow beginRow = SubsidiaryRowFactory.createNewRow(
                    RowType.BEGIN,
                    assistValueGroup, acctNumber, currencyId, unitId, 0L, acctMid, acctId);

            SubsidiaryRow beginYearRow = SubsidiaryRowFactory.createNewRow(
                    RowType.YEAR,
                    assistValueGroup, acctNumber, currencyId, unitId, 0L, acctMid, acctId);

            //本币
            beginRow.setEndLocal(row.getBigDecimal("beginlocal"));
            // Year totals include the start period's own movement, so it is subtracted to leave
            // only the amounts before that period.
            beginYearRow.setDebitLocal(row.getBigDecimal("yeardebitlocal").subtract(row.getBigDecimal("debitlocal")));
            beginYearRow.setCreditLocal(row.getBigDecimal("yearcreditlocal").subtract(row.getBigDecimal("creditlocal")));

            //原币
            if (queryParam.isQueryCurrency()) {
                beginRow.setEndFor(row.getBigDecimal("beginfor"));
                beginYearRow.setDebitFor(row.getBigDecimal("yeardebitfor").subtract(row.getBigDecimal("debitfor")));
                beginYearRow.setCreditFor(row.getBigDecimal("yearcreditfor").subtract(row.getBigDecimal("creditfor")));
            }
            //数量
            if (queryParam.isShowQty()) {
                beginRow.setEndQty(row.getBigDecimal("beginqty"));
                beginYearRow.setDebitQty(row.getBigDecimal("yeardebitqty").subtract(row.getBigDecimal("debitqty")));
                beginYearRow.setCreditQty(row.getBigDecimal("yearcreditqty").subtract(row.getBigDecimal("creditqty")));
            }

            result.add(beginRow);
            result.add(beginYearRow);
        }
        return result;
    }

    /**
     * Local columns are always selected, while foreign-currency and quantity columns are added
     * only when requested. With neither, the list before the multi-currency alias step is
     * "account,beginlocal,debitlocal,creditlocal,yeardebitlocal,yearcreditlocal".
     */
    static String getBalSelectField(SubsidiaryQueryContext context) {
        QueryParamRpt qpRpt = context.getQueryParam();
        List<String> queryFields = new ArrayList<>(16);
        queryFields.add("account");
        queryFields.add("beginlocal");
        queryFields.add("debitlocal");
        queryFields.add("creditlocal");
        queryFields.add("yeardebitlocal");
        queryFields.add("yearcreditlocal");
        if (qpRpt.isQueryCurrency()) {
            queryFields.add("currency");
            queryFields.add("beginfor");
            queryFields.add("debitfor");
            queryFields.add("creditfor");
            queryFields.add("yeardebitfor");
            queryFields.add("yearcreditfor");
        }
        if (qpRpt.isShowQty()) {
            queryFields.add("measureunit");
            queryFields.add("beginqty");
            queryFields.add("debitqty");
            queryFields.add("creditqty");
            queryFields.add("yeardebitqty");
            queryFields.add("yearcreditqty");
        }
        // The list is passed through MulCurReportUtil with the report's multi-currency setting
        // before the fields are joined with commas.
        queryFields = MulCurReportUtil.mulCurBalAmountToLocalAlias(queryFields, qpRpt.getMulCur());
        return String.join(",", queryFields);
    }

    /**
     * Runs the balance query for the context's one organization, with the balance entity type,
     * custom filters and extra columns for assistant dimensions taken from FlexUtils.
     */
    private DataSet getBalance(String balanceSel, Long startPeriod, Long endPeriod) {
        SubsidiaryQueryContext context = SubsidiaryQueryContext.getCurrent();
        QueryParamRpt queryParam = context.getQueryParam();
        QueryParam balanceQueryParam = getBalanceQueryParam(context);

        //添加辅助数据。
        Triple<MainEntityType, List<QFilter>, List<String>> triple = FlexUtils.buildDynamicORMAssistOnBalanceWithZero(context.getAssistEntries(), "gl_balance", true);
        balanceQueryParam.setBalEntityType(triple.getLeft());
        balanceQueryParam.setCustomFilter(triple.getMiddle());
        // Appends the assistant-dimension field names from FlexUtils to the comma-separated select
        // list.
        balanceSel += ',' + String.join(",", triple.getRight());

        //账簿id
        long bookTypeId = queryParam.getBookType();
        // A book type of 0 falls back to the default book of the organization's accounting system.
        // If there is no default book, 0 is passed on.
        if(bookTypeId == 0L){
            AccountBookInfo defaultBook = AccSysUtil.getDefaultBookFromAccSys(context.getOrgId());
            if(defaultBook != null){
                bookTypeId = defaultBook.getBookTypeId();
            }
        }

        //查询余额数据
        return BalanceQueryExecutor.getInstance()
                .getBalance(balanceSel,
                        new Long[] { context.getOrgId() },
                        bookTypeId,
                        queryParam.getAccountTable(),
                        startPeriod,
                        endPeriod,
                        balanceQueryParam);
    }

    /**
     * Uses the report's end period for the account version, limits accounts to the master IDs held
     * in the context, and asks for leaf-account balances only.
     */
    static QueryParam getBalanceQueryParam(SubsidiaryQueryContext context) {
        QueryParam param = new QueryParam();
        QueryParamRpt queryParam = context.getQueryParam();

        param.setSubstractPL(queryParam.isSubstractPL());
        param.setAccountVersionPeriodId(queryParam.getEndPeriod());
        param.getCustomFilter().addAll(queryParam.getComAssistFiltersForBal());

        FilterInfo filterInfo = queryParam.getFilterInfo();
        param.setAccountFilter(new QFilter("masterid", "in", context.getAcctMids()));

        param.setOnlyLeafAcctBal(true);

        // 计量单位
        if (filterInfo.getDynamicObjectCollection("measureunits") != null) {
            DynamicObjectCollection unitsDynColl = filterInfo.getDynamicObjectCollection("measureunits");
            List<Long> unitIds = new ArrayList<>(unitsDynColl.size());
            for (DynamicObject dyn : unitsDynColl) {
                unitIds.add(dyn.getLong("id"));
            }
            param.setMeasureUnitIds(unitIds.toArray(new Long[0]));
        }

        // 币种
        String currencyVal = filterInfo.getString("currency");
        // Any other currency value must be a numeric ID; for example "7" gives currency IDs [7],
        // and a non-numeric value makes Long.parseLong throw. "allcurrency" leaves both settings
        // at their defaults.
        if (!"basecurrency".equals(currencyVal) && !"allcurrency".equals(currencyVal)) {
            param.setCurrencyIds(new Long[]{Long.parseLong(currencyVal)});
        } else if ("basecurrency".equals(currencyVal)) {
            // 仅查询本位币时，不追加金额过滤条件
            param.setAddAmountFilter(false);
        }

        return param;
    }
}
