/*
 * Builds the voucher-entry DataSet for a subledger export and tags every row with rowtype 2. It
 * combines three things and passes them to ExportDimVchQuery: the voucher columns from
 * SubLedgerColumnManager, an order string and a QFilter array built from the report filter and the
 * organization IDs given to the constructor. The order string starts with the dimensions from the
 * current SubLedgerQueryContext, then adds either a default voucher order or the user's custom
 * sort rows. The filters cover org, book type, common assistant dimensions, the period or date
 * range, bill status, optional profit-and-loss exclusion, currency, accounts and any common filter
 * for gl_voucher.
 */
package kd.fi.gl.report.subledger.export.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.QFBuilder;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.comassist.service.ComAssistTableService;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.ReportUtils;
import kd.fi.gl.report.subledger.export.SubLedgerQueryContext;
import kd.fi.gl.report.subledger.export.cms.SubLedgerColumnManager;

public class VoucherSourceBuilder extends BaseBuilder {
    public VoucherSourceBuilder(Long[] orgs) {
        super(orgs);
    }

    public DataSet build() {
        SubLedgerQueryContext.getCurrent().timer.time("voucher begin.");
        String selectField = getSelectField(SubLedgerColumnManager::getVoucherSelectors);
        String voucherOrder = getVoucherOrder(this.filterInfo);
        QFilter[] vchFilters = buildVoucherFilter(this.filterInfo, this.orgs);

        DataSet set = new ExportDimVchQuery(context.getFilterInfo()).query(vchFilters, selectField, voucherOrder, -1);

        SubLedgerQueryContext.getCurrent().timer.time("voucher done.");
        // Adds a constant column named rowtype with the expression "2" to every voucher row.
        return set.addField("2", "rowtype");
    }

    /**
     * Maps order-dimension keys to voucher field paths. A key missing here is turned into
     * "entries." plus the key by getVoucherOrder.
     */
    protected static final Map<String, String> orderFieldsMap = new HashMap<>(4);
    /**
     * Maps the field keys of custom sort rows to voucher fields. Keys not found here are used as
     * raw field names.
     */
    protected static final Map<String, String> voucherOrderFieldsMap;

    static {
        orderFieldsMap.put("org", "org");
        orderFieldsMap.put("accountnumber", "entries.account.number");
        orderFieldsMap.put("currency", "entries.currency");
        orderFieldsMap.put("measureunit", "entries.measureunit");
        orderFieldsMap.put("period", "period");

        voucherOrderFieldsMap = new HashMap<>(8);
        voucherOrderFieldsMap.put("bookdate", "bookeddate");
        voucherOrderFieldsMap.put("bizdate", "bizdate");
        voucherOrderFieldsMap.put("typenumber", "vouchertype");
        voucherOrderFieldsMap.put("billno", "billno");
        voucherOrderFieldsMap.put("dc", "entries.entrydc");
    }

    /**
     * Example: with order dimensions [org, accountnumber] and no custom rows, this returns "org,
     * entries.account.number, bookeddate, vouchertype, billno, entries.seq". Adding a custom row
     * (dc, asc) instead appends ", entries.entrydc desc". The debit/credit direction is always
     * descending, whatever direction the user chose.
     */
    private String getVoucherOrder(FilterInfo filter) {
        StringBuilder orderBy = new StringBuilder();//根据基础分录的排序字段生成最基础的排序字段，目的是根据分录数据的排序设置来生成数据。
        String baseDimensionOrderBy =
                SubLedgerQueryContext.getCurrent().getOrderDimensions().stream().map(key -> orderFieldsMap.getOrDefault(key, "entries." + key)).collect(Collectors.joining(", "));
        orderBy.append(baseDimensionOrderBy);

        // The filter must hold a customsortentry list of DynamicObject. Each row becomes a pair of
        // field key (fieldcombo) and direction (sortcombo).
        List<Tuple<String, String>> customOrders = ((List<DynamicObject>) filter.getOtherEntryFilter().get("customsortentry")).stream().map(sortRow -> new Tuple<>(sortRow.getString("fieldcombo"), sortRow.getString("sortcombo"))).collect(Collectors.toList());//根据设置自定义排序。

        if (customOrders.isEmpty()) {
            orderBy.append(", bookeddate, vouchertype, billno, entries.seq");
        } else {
            customOrders.forEach(customOrder -> {
                // A field is skipped when its path already occurs anywhere in the order string.
                // This check matches substrings, so a path contained in an existing one is also
                // treated as present.
                if (voucherOrderFieldsMap.get(customOrder.item1) != null && orderBy.indexOf(voucherOrderFieldsMap.get(customOrder.item1)) == -1) {
                    orderBy.append(", ").append(voucherOrderFieldsMap.get(customOrder.item1)).append(" ");
                    if ("dc".equals(customOrder.item1)) {
                        orderBy.append("desc");
                    } else
                        orderBy.append(customOrder.item2);
                } else if (orderBy.indexOf(customOrder.item1) == -1) {
                    // Unknown keys are appended as given, with the chosen direction. The exception
                    // is entries.entrydc, which is forced to descending.
                    orderBy.append(", ").append(customOrder.item1).append(" ");
                    if ("entries.entrydc".equals(customOrder.item1)) {
                        orderBy.append("desc");
                    } else
                        orderBy.append(customOrder.item2);
                }
            });
        }

        return orderBy.toString();
    }

    /**
     * The whole array is used as one query condition. Organization and book type are always
     * included, and the range is chosen by search type: type 2 filters by both overlapping periods
     * and booked date, while any other type uses the start and end periods stored in the report
     * parameters.
     */
    protected QFilter[] buildVoucherFilter(FilterInfo filter, Long[] orgs) {
        QueryParamRpt qpRpt = new QueryParamRpt(filter);
        qpRpt.setShowAssist(true);
        List<QFilter> list = new ArrayList<>(8);
        list.add(new QFilter("org", "in", orgs));
        list.add(new QFilter("booktype", "=", qpRpt.getBookType()));

        list.addAll(ComAssistTableService.getComAssistFilters(
                context.getComAssistTable(),
                Arrays.asList(SubLedgerQueryContext.getCurrent().getOrgIDs()),
                this.filterInfo,
                key -> "entries." + key,
                "id"));

        int searchType = qpRpt.getSearchType();
        Date endDate = this.context.getEndDate();
        // Example: with a search range from the 10th of one month to the 5th of the next, both
        // monthly periods overlap it. The query then keeps both period IDs and also limits
        // bookeddate to the exact range.
        if (searchType == 2) {
            Date startDate = this.context.getStartDate();
            QFBuilder periodFilterBuilder = new QFBuilder("periodtype", "=", qpRpt.getPeriodType());
            periodFilterBuilder.add("begindate", "<=", endDate);
            periodFilterBuilder.add("enddate", ">=", startDate);
            List<Long> periodPkValueList = QueryServiceHelper.queryPrimaryKeys("bd_period", periodFilterBuilder.toArray(), null, -1).stream().map(x -> (Long) x).collect(Collectors.toList());

            // If no period overlaps the dates, only the bookeddate bounds below restrict the
            // range.
            if (!periodPkValueList.isEmpty()) {
                list.add(new QFilter("period", "in", periodPkValueList));
                // These overwrite the report's start and end periods with the smallest and largest
                // matched primary keys. The account filter built further down reads the end
                // period, so it depends on these values.
                qpRpt.setStartPeriod(Collections.min(periodPkValueList));
                qpRpt.setEndPeriod(Collections.max(periodPkValueList));
            }
            list.add(new QFilter("bookeddate", "<=", endDate));
            list.add(new QFilter("bookeddate", ">=", startDate));
        } else {
            list.add(new QFilter("period", ">=", qpRpt.getStartPeriod()));
            list.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        }

        // Only vouchers whose billstatus is B or C are kept.
        list.add(new QFilter("billstatus", "in", new String[]{"B", "C"}));
        if (qpRpt.isSubstractPL()) {
            list.add(new QFilter("sourcetype", "!=", "1"));
        }

        // Entries are narrowed to one currency only when the report is neither synthetic-currency
        // nor all-currency.
        if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
            list.add(new QFilter("entries.currency", "=", qpRpt.getCurrency()));
        }

        QFilter acctF = getAcctF(filter, qpRpt, PeriodService.getEndDate(qpRpt.getEndPeriod()));
        if (acctF != null) list.add(acctF);

        // The common filter for gl_voucher is appended only when the report filter supplies one.
        Optional.ofNullable(filter.getCommFilter("gl_voucher")).ifPresent(list::add);

        return list.toArray(new QFilter[0]);
    }

    /**
     * Resolves the selected leaf account master IDs, valid for the given orgs and account table as
     * of endDate, into bd_accountview primary keys, then restricts voucher entries to those
     * accounts. If nothing resolves, the "in" list is empty.
     */
    QFilter getAcctF(FilterInfo filter, QueryParamRpt qpRpt, Date endDate) {
        Set<Long> selectedChildMids = ReportUtils.getSelectedLeafChildMids(filter, Arrays.asList(this.orgs), qpRpt.getAccountTable(), endDate);
        List<Object> acctIds = QueryServiceHelper.queryPrimaryKeys("bd_accountview", new QFilter("masterid", "in", selectedChildMids).toArray(), null, -1);
        return new QFilter("entries.account", "in", acctIds);
    }
}
