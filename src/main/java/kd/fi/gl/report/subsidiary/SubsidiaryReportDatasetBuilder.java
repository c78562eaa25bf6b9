package kd.fi.gl.report.subsidiary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.enums.AssistBalBatchQueryType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.util.SubsiDiaryHelper;

/**
 * 辅助账明细账的数据集：初始化用的映射、分组统计、期初余额和凭证
 * <p>
 * Balances hold the account's master id, voucher entries an account version id; both hold an
 * assist group ("assgrp"), whose assist values of a group are read from gl_assist_bd (one row per group and flex field) into
 * the columns assval, assval1, ... in the order of the filter's flex items. A group without a
 * value for a flex field gets 0, the empty assist value. A flex item with chosen values keeps
 * only rows with one of them; with no chosen values it keeps every row.
 */
public class SubsidiaryReportDatasetBuilder {

    /**
     * It is also the prefix of each query's algo key, with "#name" added per query.
     */
    private static final String ALGO_KEY = SubsidiaryReportDatasetBuilder.class.getName();

    /**
     * "orgCurLocal": org id to the base currency of its account book of the filter's book type.
     */
    public static Map<String, Map> initOrgAccountbookMap(Set<Long> orgIds, FilterInfo filterInfo) {
        // An org with no book of the filter's book type has no entry, so a lookup gives null. With
        // two such books, the last one read wins.
        Map<Long, Long> orgCurLocal = new HashMap<>(orgIds.size() * 2);
        QFilter[] filters = {new QFilter("org", "in", orgIds), new QFilter("booktype", "=", filterInfo.getLong("booktype"))};
        QueryServiceHelper.queryDataSet(ALGO_KEY, "gl_accountbook", "org, basecurrency", filters, null)
                .forEach(row -> orgCurLocal.put(row.getLong("org"), row.getLong("basecurrency")));
        // The result is a map of maps with the single key "orgCurLocal".
        Map<String, Map> orgAccountbookMap = new HashMap<>(2);
        orgAccountbookMap.put("orgCurLocal", orgCurLocal);
        return orgAccountbookMap;
    }

    /**
     * 凭证字：(id -> 编码, id -> 名称)
     */
    public static Tuple<Map<Long, String>, Map<Long, String>> initVoucherTypeMap() {
        Map<Long, String> numbers = new HashMap<>(16);
        Map<Long, String> names = new HashMap<>(16);
        // All voucher types are read, with no filter. Both maps hold the same ids.
        QueryServiceHelper.queryDataSet(ALGO_KEY, "bd_vouchertype", "id, number, name", null, null).forEach(row -> {
            numbers.put(row.getLong("id"), row.getString("number"));
            names.put(row.getLong("id"), row.getString("name"));
        });
        return new Tuple<>(numbers, names);
    }

    /**
     * Master id to the account version that holds at the end of the end period.
     */
    public static Map<Long, SubsidiaryAccount> initAcctMID2IDMap(MulOrgQPRpt qpRpt) {
        // A version holds when its start date is on or before the end period's end date and its
        // end date is on or after it. If two versions hold, the last one read wins.
        QFilter filter = new QFilter("masterid", "in", qpRpt.getMasterIdSet())
                .and("startdate", "<=", PeriodService.getEndDate(qpRpt.getEndPeriod()))
                .and("enddate", ">=", PeriodService.getEndDate(qpRpt.getEndPeriod()));
        Map<Long, SubsidiaryAccount> map = new HashMap<>(64);
        queryAccounts(filter).forEach(acct -> map.put(acct.getMasterId(), acct));
        return map;
    }

    /**
     * Every version id of the report's accounts to that version.
     */
    public static Map<Long, SubsidiaryAccount> initAcctID2MIDMap(MulOrgQPRpt qpRpt) {
        Map<Long, SubsidiaryAccount> map = new HashMap<>(64);
        // All versions are read, not only those holding at the end period, so an entry of any
        // version can be resolved to its master id.
        queryAccounts(new QFilter("masterid", "in", qpRpt.getMasterIdSet())).forEach(acct -> map.put(acct.getId(), acct));
        return map;
    }

    private static List<SubsidiaryAccount> queryAccounts(QFilter filter) {
        List<SubsidiaryAccount> accounts = new ArrayList<>(64);
        QueryServiceHelper.queryDataSet(ALGO_KEY, "bd_accountview", "id, masterid, number, name, dc", filter.toArray(), null)
                .forEach(row -> accounts.add(new SubsidiaryAccount(row.getLong("id"), row.getLong("masterid"),
                        row.getString("number"), row.getString("name"), row.getString("dc"))));
        return accounts;
    }

    /**
     * The periods from the start period to the end period.
     */
    public static Map<Long, SubsidiaryPeriod> initPeriodMap(FilterInfo filterInfo) {
        QFilter filter = new QFilter("id", ">=", filterInfo.getLong("startperiod")).and("id", "<=", filterInfo.getLong("endperiod"));
        Map<Long, SubsidiaryPeriod> map = new LinkedHashMap<>(16);
        // Periods are filtered and sorted by id, and the LinkedHashMap keeps that order.
        QueryServiceHelper.queryDataSet(ALGO_KEY, "bd_period", "id, enddate", filter.toArray(), "id").forEach(row ->
                map.put(row.getLong("id"), new SubsidiaryPeriod(row.getLong("id"), row.getDate("enddate"))));
        return map;
    }

    /**
     * Voucher entries of the report (book type, period range, the chosen currency, the report's
     * accounts, the gl_voucher filter) and the given filters, in the row layout of the report;
     * the first limit rows by period, booked date, number and entry (none when limit is 0).
     */
    public static DataSet queryOrmVoucher(ReportQueryParam reportQueryParam, List<QFilter> filters, int limit,
                                          Map<String, Set<Object>> flexValueMap) {
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        // entries.account is a version id here, unlike the master id of the group queries.
        // fentryid is the alias that AuxVoucherConverter and SubsidiaryColIndex read.
        StringBuilder select = new StringBuilder("org, period, id voucherid, entries.id fentryid, bizdate, bookeddate,"
                + " entries.edescription description, billno, vouchertype, entries.account account, entries.account.name accountname,"
                + " entries.account.number accountnumber, entries.account.dc accountdc, entries.debitlocal debitlocal,"
                + " entries.creditlocal creditlocal, entries.seq accountseq, entries.assgrp assgrp");
        if (qpRpt.isQueryCurrency()) {
            // The foreign columns are aliased debitfor and creditfor, the names the converters and
            // the balance queries use.
            select.append(", entries.currency currency, entries.debitori debitfor, entries.creditori creditfor");
        }
        if (qpRpt.isShowQty()) {
            select.append(", entries.measureunit measureunit, entries.debitqty debitqty, entries.creditqty creditqty");
        }
        List<QFilter> voucherFilters = voucherFilters(reportQueryParam, filters);
        // This order decides which rows the limit keeps.
        DataSet raw = QueryServiceHelper.queryDataSet(ALGO_KEY + "#queryOrmVoucher", "gl_voucher", select.toString(),
                voucherFilters.toArray(new QFilter[0]), "period, bookeddate, billno, entries.seq");
        // The extra columns start null and give voucher rows the layout of the other row types.
        return joinAssist(reportQueryParam, raw, flexValueMap, limit,
                new Field("bookeddatestr", DataType.StringType), new Field("vouchernumber", DataType.StringType),
                new Field("vtnumber", DataType.StringType), new Field("basecurrency", DataType.LongType),
                new Field("dc", DataType.StringType), new Field("endlocal", DataType.BigDecimalType),
                new Field("endfor", DataType.BigDecimalType), new Field("endqty", DataType.BigDecimalType),
                new Field("rowtype", DataType.StringType));
    }

    private static List<QFilter> voucherFilters(ReportQueryParam reportQueryParam, List<QFilter> filters) {
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        List<QFilter> list = new ArrayList<>(filters);
        list.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        list.add(new QFilter("period", ">=", qpRpt.getStartPeriod()));
        list.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        // Entries hold version ids, so the master ids are matched through getAcctIdByMasterId
        // rather than directly.
        list.add(new QFilter("entries.account", "in", SubsiDiaryHelper.getAcctIdByMasterId(qpRpt.getMasterIdSet())));
        Long currencyId = getCurrencyId(qpRpt.getFilterInfo());
        if (currencyId != null) {
            list.add(new QFilter("entries.currency", "=", currencyId));
        }
        // These are the filter's own conditions on gl_voucher, when it has any.
        QFilter commFilter = qpRpt.getFilterInfo().getCommFilter("gl_voucher");
        if (commFilter != null) {
            list.add(commFilter);
        }
        return list;
    }

    /**
     * The currency id chosen in the filter; null for all currencies or the base currency.
     */
    private static Long getCurrencyId(FilterInfo filterInfo) {
        String currency = filterInfo.getString("currency");
        // currency is text. A number is a currency id, and "allcurrency" and "basecurrency" add no
        // currency filter. Any other non-numeric text throws NumberFormatException.
        if (currency == null || "allcurrency".equals(currency) || "basecurrency".equals(currency)) {
            return null;
        }
        return Long.parseLong(currency);
    }

    /**
     * One row per voucher entry of the entity orgs: org, assist values, account (master id),
     * currency (0 when currencies are not split); at most limit rows.
     */
    public static DataSet queryVoucherGroupDataSet(ReportQueryParam reportQueryParam, int limit) {
        // An empty moreFields means the rows have no period column.
        return groupColumns(reportQueryParam, queryVoucherGroupRows(reportQueryParam, limit, ""), false);
    }

    private static DataSet queryVoucherGroupRows(ReportQueryParam reportQueryParam, int limit, String moreFields) {
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        List<QFilter> filters = voucherFilters(reportQueryParam, Collections.singletonList(new QFilter("org", "in", qpRpt.getAllEntityOrgs())));
        // moreFields is appended as is, so it must start with a comma, e.g. ", period".
        DataSet raw = QueryServiceHelper.queryDataSet(ALGO_KEY + "#queryVoucherGroup", "gl_voucher",
                "org, entries.account.masterid account, entries.currency currency, entries.assgrp assgrp" + moreFields,
                filters.toArray(new QFilter[0]), null);
        return joinAssist(reportQueryParam, raw, initFlexValueMap(reportQueryParam), limit);
    }

    /**
     * Balance groups: org, assist values, account (master id), currency (0 when currencies are
     * not split), period and count, the number of voucher entries in that period. Each balance
     * row that holds in the period range gives a row with count 0, each voucher entry a row with
     * count 1.
     */
    public static DataSet queryBalanceGroupDataSet(ReportQueryParam reportQueryParam, int limit) {
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        List<QFilter> filters = balanceFilters(qpRpt, new QFilter("org", "in", qpRpt.getAllEntityOrgs()), qpRpt.getMasterIdSet());
        DataSet balances = QueryServiceHelper.queryDataSet(ALGO_KEY + "#queryBalanceGroup", "gl_acctbalance",
                "org, account, currency, assgrp, period", filters.toArray(new QFilter[0]), null);
        // count is 0 for a balance row and 1 for a voucher entry, so summing count per group and
        // period gives the number of entries. Each side is limited on its own, so up to twice
        // limit rows can come back.
        balances = groupColumns(reportQueryParam, joinAssist(reportQueryParam, balances, initFlexValueMap(reportQueryParam), limit), true)
                .addField("0", "count");
        DataSet vouchers = groupColumns(reportQueryParam, queryVoucherGroupRows(reportQueryParam, limit, ", period"), true)
                .addField("1", "count");
        // union needs both sides to have the same columns in the same order. groupColumns with a
        // period gives both of them that shape.
        return balances.union(vouchers);
    }

    private static DataSet groupColumns(ReportQueryParam reportQueryParam, DataSet dataSet, boolean withPeriod) {
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        List<String> fields = new ArrayList<>(8);
        fields.add("org");
        // The custom param must hold "flexFieldNames" in the filter's flex item order.
        fields.addAll((List<String>) reportQueryParam.getCustomParam().get("flexFieldNames"));
        fields.add("account");
        // "0 currency" selects the constant 0, so groups are not split by currency.
        fields.add(qpRpt.isQueryCurrency() ? "currency" : "0 currency");
        if (withPeriod) {
            fields.add("period");
        }
        return dataSet.select(fields.toArray(new String[0]));
    }

    /**
     * Balance rows of the batch that hold at some period of the range: the org (ORG) or the
     * group's org, account and currency (GROUP), with the batch's assist values.
     */
    public static DataSet queryPeriodBeginByBatch(ReportQueryParam reportQueryParam, BalanceGroupRow balanceGroupRow,
                                                  AssistBalBatchQueryType batchType, Map<String, Set<Object>> flexValueMap) {
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        // ORG reads every account of the report for the org. GROUP reads only the group's account.
        Set<Long> masterIds = batchType == AssistBalBatchQueryType.GROUP
                ? Collections.singleton(balanceGroupRow.getAccountMasterId()) : qpRpt.getMasterIdSet();
        List<QFilter> filters = balanceFilters(qpRpt, new QFilter("org", "=", balanceGroupRow.getOrgId()), masterIds);
        if (batchType == AssistBalBatchQueryType.GROUP && qpRpt.isQueryCurrency()) {
            filters.add(new QFilter("currency", "=", balanceGroupRow.getCurrencyId()));
        }
        StringBuilder select = new StringBuilder("org, account, period, assgrp");
        for (String kind : qpRpt.isQueryCurrency() ? new String[]{"local", "for"} : new String[]{"local"}) {
            for (String amount : new String[]{"begin", "debit", "credit", "yeardebit", "yearcredit", "end"}) {
                // Example: "yeardebit" + "for" gives "yeardebitfor", the name
                // AuxPeriodBeginConverter reads.
                select.append(", ").append(amount).append(kind);
            }
        }
        if (qpRpt.isQueryCurrency()) {
            // Currency is selected only when split, which is also when fillGroup reads it.
            select.append(", currency");
        }
        if (qpRpt.isShowQty()) {
            select.append(", measureunit, beginqty, debitqty, creditqty, yeardebitqty, yearcreditqty, endqty");
        }
        DataSet raw = QueryServiceHelper.queryDataSet(ALGO_KEY + "#queryPeriodBegin", "gl_acctbalance", select.toString(),
                filters.toArray(new QFilter[0]), null);
        // A limit of -1 keeps every row.
        return joinAssist(reportQueryParam, raw, flexValueMap, -1);
    }

    /**
     * Balance rows of the book type and accounts (master ids) that hold at some period of the
     * range (from their period until their end period, which is the next row's period), in the
     * chosen currency.
     */
    private static List<QFilter> balanceFilters(MulOrgQPRpt qpRpt, QFilter orgFilter, Set<Long> accountIds) {
        List<QFilter> filters = new ArrayList<>(8);
        filters.add(orgFilter);
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("account", "in", accountIds));
        // A row holds from its period up to but not including endperiod. With these two
        // conditions, a kept row overlaps the range.
        filters.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        // Example: for a range of periods 5 to 7, a row of period 3 with endperiod 6 holds at 5
        // and is kept. One with endperiod 5 holds only at 3 and 4 and is left out.
        filters.add(new QFilter("endperiod", ">", qpRpt.getStartPeriod()));
        Long currencyId = getCurrencyId(qpRpt.getFilterInfo());
        if (currencyId != null) {
            filters.add(new QFilter("currency", "=", currencyId));
        }
        return filters;
    }

    /**
     * Vouchers of the batch: the org (ORG) or the group's org, currency and assist values
     * (GROUP), the accounts of accountQF; at most limit rows.
     */
    public static DataSet queryVoucherByBatch(ReportQueryParam reportQueryParam, BalanceGroupRow balanceGroupRow, int limit,
                                              AssistBalBatchQueryType batchType, Map<String, Set<Object>> flexValueMap,
                                              QFilter accountQF) {
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("org", "=", balanceGroupRow.getOrgId()));
        filters.add(accountQF);
        if (batchType == AssistBalBatchQueryType.GROUP && qpRpt.isQueryCurrency()) {
            // Currency is matched only when currencies are split.
            filters.add(new QFilter("entries.currency", "=", balanceGroupRow.getCurrencyId()));
        }
        if (batchType == AssistBalBatchQueryType.GROUP) {
            // The group's own values, the empty one (0) too, so that the limit counts only its vouchers.
            flexValueMap = new HashMap<>(flexValueMap);
            for (Tuple<String, Object> flex : balanceGroupRow.getFlexTuple()) {
                flexValueMap.put(flex.item1, Collections.singleton(flex.item2));
            }
        }
        return queryOrmVoucher(reportQueryParam, filters, limit, flexValueMap);
    }

    private static Map<String, Set<Object>> initFlexValueMap(ReportQueryParam reportQueryParam) {
        Map<String, Set<Object>> map = new LinkedHashMap<>(4);
        // A flex item's value must be a Set. An item without a value gives null, which joinAssist
        // treats as no choice.
        reportQueryParam.getFilter().getFlexFilterItems().forEach(x -> map.put(x.getPropName(), (Set<Object>) x.getValue()));
        return map;
    }

    /**
     * The rows of raw without its assgrp column, then the extra (null) columns, then one assist
     * value column per flex item; rows whose values are not chosen are left out, and at most
     * limit rows are kept (all when limit is negative).
     */
    private static DataSet joinAssist(ReportQueryParam reportQueryParam, DataSet raw, Map<String, Set<Object>> flexValueMap,
                                      int limit, Field... extraFields) {
        List<FilterItemInfo> flexItems = reportQueryParam.getFilter().getFlexFilterItems();
        List<String> flexFieldNames = (List<String>) reportQueryParam.getCustomParam().get("flexFieldNames");
        Field[] rawFields = raw.getRowMeta().getFields();
        // raw must have an assgrp column.
        int assgrpIndex = raw.getRowMeta().getFieldIndex("assgrp");
        List<Field> fields = new ArrayList<>(Arrays.asList(rawFields));
        // An int argument removes by position, not by value.
        fields.remove(assgrpIndex);
        fields.addAll(Arrays.asList(extraFields));
        flexFieldNames.forEach(name -> fields.add(new Field(name, DataType.LongType)));

        List<Object[]> rows = new ArrayList<>(64);
        List<Long> rowGroupIds = new ArrayList<>(64);
        // All rows are read before the limit applies, because the assist values of all groups are
        // fetched in one query.
        for (Row row : raw) {
            Object[] values = new Object[rawFields.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            rows.add(values);
            rowGroupIds.add(row.getLong(assgrpIndex));
        }
        Set<Long> groupIds = new HashSet<>(rowGroupIds);
        Map<Long, Map<String, Long>> assistValues = new HashMap<>(groupIds.size() * 2);
        // An empty result or no flex items means no assist query. Every value then becomes 0.
        if (!flexItems.isEmpty() && !rows.isEmpty()) {
            // If a group has two values for one property, the last one read wins.
            QueryServiceHelper.queryDataSet(ALGO_KEY + "#assist", "gl_assist_bd", "hg, propertyid, assval",
                    new QFilter("hg", "in", groupIds).toArray(), null).forEach(row ->
                    assistValues.computeIfAbsent(row.getLong("hg"), k -> new HashMap<>(4)).put(row.getString("propertyid"), row.getLong("assval")));
        }

        DataSetBuilder builder = Algo.create(ALGO_KEY + "#joinAssist").createDataSetBuilder(new RowMeta(fields.toArray(new Field[0])));
        int count = 0;
        for (int r = 0; r < rows.size(); r++) {
            // The limit counts only kept rows, and a negative limit keeps all. A limit of 0 gives
            // an empty dataset that still has the columns.
            if (limit >= 0 && count >= limit) {
                break;
            }
            Object[] values = rows.get(r);
            Map<String, Long> groupValues = assistValues.getOrDefault(rowGroupIds.get(r), Collections.emptyMap());
            Object[] out = new Object[fields.size()];
            int pos = 0;
            for (int i = 0; i < values.length; i++) {
                if (i != assgrpIndex) {
                    out[pos++] = values[i];
                }
            }
            // The extra columns are left null.
            pos += extraFields.length;
            boolean chosen = true;
            for (FilterItemInfo flexItem : flexItems) {
                Long value = groupValues.get(flexItem.getPropName());
                // A missing value becomes 0, the empty assist value, and 0 is checked against the
                // chosen values like any other.
                value = value == null ? 0L : value;
                out[pos++] = value;
                Set<Object> chosenValues = flexValueMap.get(flexItem.getPropName());
                // A row is kept only if it passes every flex item that has chosen values.
                if (chosenValues != null && !chosenValues.isEmpty() && !containsId(chosenValues, value)) {
                    chosen = false;
                }
            }
            if (chosen) {
                builder.append(out);
                count++;
            }
        }
        return builder.build();
    }

    private static boolean containsId(Set<Object> ids, long id) {
        for (Object value : ids) {
            // Chosen values may be Long, Integer or text, so they are compared through their text.
            // A non-numeric value throws NumberFormatException.
            if (value != null && Long.parseLong(value.toString()) == id) {
                return true;
            }
        }
        return false;
    }
}
