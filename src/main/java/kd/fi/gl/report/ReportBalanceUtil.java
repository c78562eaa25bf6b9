/*
 * Builds subsidiary ledger rows. Data-set rows are converted into SubsidiaryRow objects and can be
 * summed per group key. calculateWithPeriodBegin then walks each group from its opening balance
 * through its vouchers, period by period, emitting running balances, period totals and
 * year-to-date totals. The period range, the parsed query parameters and the row descriptions all
 * come from the report's custom parameters (queryParamRpt, periodMap and the three description
 * texts), so callers must put them there first. Balances are kept as three amounts (local,
 * foreign, quantity) and year totals as six (debit and credit of each). setEnd turns a signed
 * balance into a direction and a shown amount.
 */
package kd.fi.gl.report;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.report.export.convert.IDatasetRowTypeConverter;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.GLUtil;

/**
 * 明细账余额计算：期初行加凭证行，算出逐笔余额、本期合计和本年累计
 */
public class ReportBalanceUtil {

    public static List<SubsidiaryRow> convertDataSetToList(ReportQueryParam reportQueryParam, DataSet dataSet,
                                                           IDatasetRowTypeConverter converter) {
        List<SubsidiaryRow> list = new ArrayList<>(64);
        // Each converted row is cast, so the converter must produce SubsidiaryRow objects.
        dataSet.forEach(row -> list.add((SubsidiaryRow) converter.convertTo(reportQueryParam, row)));
        return list;
    }

    /**
     * Converts, then sums the rows of one group (org, assist values, account master, currency) into
     * the first of them, in the order the groups first appear.
     */
    public static List<SubsidiaryRow> convertAndSumDataSetToList(ReportQueryParam reportQueryParam, DataSet dataSet,
                                                                 IDatasetRowTypeConverter converter) {
        Map<String, SubsidiaryRow> groups = new LinkedHashMap<>(64);
        for (SubsidiaryRow row : convertDataSetToList(reportQueryParam, dataSet, converter)) {
            // putIfAbsent returns the group's earlier row, which becomes the accumulator. Only end
            // balances, year amounts and count are added into it, and its other fields keep the
            // first row's values. Example: two rows of one group with end local 100 and -30 leave
            // one row with 70.
            SubsidiaryRow sum = groups.putIfAbsent(row.getGroupKey(), row);
            if (sum != null) {
                sum.setEndLocal(sum.getEndLocal().add(row.getEndLocal()));
                sum.setEndFor(sum.getEndFor().add(row.getEndFor()));
                sum.setEndQty(sum.getEndQty().add(row.getEndQty()));
                sum.setYearDebitLocal(sum.getYearDebitLocal().add(row.getYearDebitLocal()));
                sum.setYearCreditLocal(sum.getYearCreditLocal().add(row.getYearCreditLocal()));
                sum.setYearDebitFor(sum.getYearDebitFor().add(row.getYearDebitFor()));
                sum.setYearCreditFor(sum.getYearCreditFor().add(row.getYearCreditFor()));
                sum.setYearDebitQty(sum.getYearDebitQty().add(row.getYearDebitQty()));
                sum.setYearCreditQty(sum.getYearCreditQty().add(row.getYearCreditQty()));
                sum.setCount(sum.getCount() + row.getCount());
            }
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * Per group: the opening row, then for each period of the range its voucher rows (in period,
     * booked date, voucher type and number order, each with the balance after it), the period
     * total row and the year-to-date row. Year amounts start again in a new year. A group with
     * vouchers but no opening row opens at zero. Balances are shown on their side: the direction
     * is debit, credit or flat by the sign of the local balance (then foreign, then quantity).
     */
    @SuppressWarnings("unchecked")
    public static List<SubsidiaryRow> calculateWithPeriodBegin(ReportQueryParam reportQueryParam, List<SubsidiaryRow> beginList,
                                                               List<SubsidiaryRow> voucherList) {
        Map<String, Object> customParam = reportQueryParam.getCustomParam();
        QueryParamRpt qpRpt = (QueryParamRpt) customParam.get("queryParamRpt");
        Map<Long, SubsidiaryPeriod> periodMap = (Map<Long, SubsidiaryPeriod>) customParam.get("periodMap");
        // Keeps the periods whose id lies between the query's start and end period ids, sorted by
        // id, so the walk below goes in id order.
        List<SubsidiaryPeriod> periods = periodMap.values().stream()
                .filter(p -> p.getId() >= qpRpt.getStartPeriod() && p.getId() <= qpRpt.getEndPeriod())
                .sorted(Comparator.comparing(SubsidiaryPeriod::getId)).collect(Collectors.toList());

        // One opening row per group key. If a key repeats, the later row replaces the earlier one
        // but keeps its position in the map.
        Map<String, SubsidiaryRow> begins = new LinkedHashMap<>(beginList.size() * 2);
        beginList.forEach(x -> begins.put(x.getGroupKey(), x));
        Map<String, List<SubsidiaryRow>> vouchers = new LinkedHashMap<>(begins.size() * 2);
        for (SubsidiaryRow voucher : voucherList) {
            // A group with vouchers but no opening row gets a row built from its first voucher's
            // group fields. It is placed after the groups from beginList.
            begins.computeIfAbsent(voucher.getGroupKey(), key -> openAtZero(voucher, qpRpt.getStartPeriod()));
            vouchers.computeIfAbsent(voucher.getGroupKey(), key -> new ArrayList<>()).add(voucher);
        }

        // Capacity is one opening row plus two total rows per period for each group, plus every
        // voucher. Example: 3 groups, 4 periods and 50 vouchers give 3 × 9 + 50 = 77.
        List<SubsidiaryRow> result = new ArrayList<>(begins.size() * (periods.size() * 2 + 1) + voucherList.size());
        for (SubsidiaryRow begin : begins.values()) {
            // The running balance is read before setEnd below changes the opening row's end
            // amounts, because setEnd may negate them for display.
            BigDecimal[] balance = {begin.getEndLocal(), begin.getEndFor(), begin.getEndQty()};
            // Year totals continue from the opening row's accumulated year amounts.
            BigDecimal[] year = {begin.getYearDebitLocal(), begin.getYearCreditLocal(), begin.getYearDebitFor(),
                    begin.getYearCreditFor(), begin.getYearDebitQty(), begin.getYearCreditQty()};
            begin.setVoucherDesc((String) customParam.get("beginVoucherDesc"));
            setEnd(begin, balance);
            result.add(begin);

            // A group without vouchers still gets both total rows for every period, with zero
            // period sums and its opening balance.
            List<SubsidiaryRow> groupVouchers = vouchers.getOrDefault(begin.getGroupKey(), new ArrayList<>());
            // The running balance follows this order: period, then booked date text, then type
            // number, then voucher number, with nulls first at each step.
            groupVouchers.sort(Comparator.comparing(SubsidiaryRow::getPeriodId)
                    .thenComparing(SubsidiaryRow::getBookedDateStr, Comparator.nullsFirst(Comparator.naturalOrder()))
                    .thenComparing(SubsidiaryRow::getVtNum, Comparator.nullsFirst(Comparator.naturalOrder()))
                    .thenComparing(SubsidiaryRow::getVoucherNo, Comparator.nullsFirst(Comparator.naturalOrder())));
            // next only moves forward through the sorted vouchers, so each voucher is emitted at
            // most once across all the periods.
            int next = 0;
            // The year of the start period, used to notice when the loop enters a new year.
            long lastYear = GLUtil.getYear(qpRpt.getStartPeriod());
            for (SubsidiaryPeriod period : periods) {
                // Example: if the range crosses from year Y into year Y+1, the year totals restart
                // from zero at the first period of Y+1 rather than carrying the opening row's
                // values.
                if (lastYear != GLUtil.getYear(period.getId())) {
                    year = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
                    lastYear = GLUtil.getYear(period.getId());
                }
                BigDecimal[] sum = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
                // Uses <=, so a voucher whose period id is below the first listed period is
                // emitted under that first period.
                while (next < groupVouchers.size() && groupVouchers.get(next).getPeriodId() <= period.getId()) {
                    SubsidiaryRow voucher = groupVouchers.get(next++);
                    BigDecimal[] amounts = {voucher.getDebitLocal(), voucher.getCreditLocal(), voucher.getDebitFor(),
                            voucher.getCreditFor(), voucher.getDebitQty(), voucher.getCreditQty()};
                    for (int i = 0; i < 6; i++) {
                        sum[i] = sum[i].add(amounts[i]);
                    }
                    for (int i = 0; i < 3; i++) {
                        // Each measure becomes balance + debit − credit. Example: local 100 with
                        // debit 30 and credit 50 gives 80.
                        balance[i] = balance[i].add(amounts[i * 2]).subtract(amounts[i * 2 + 1]);
                    }
                    // Each voucher row shows the balance after that voucher.
                    setEnd(voucher, balance);
                    result.add(voucher);
                }
                for (int i = 0; i < 6; i++) {
                    // The period's sums are added into the year totals before the year-to-date row
                    // is built.
                    year[i] = year[i].add(sum[i]);
                }
                // Year-month-day text sorts in date order.
                String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(period.getEnddate());
                // Row type 4 is the period total. It carries that period's sums and the balance at
                // period end.
                result.add(totalRow(begin, "4", (String) customParam.get("periodVoucherDesc"), period.getId(), dateStr, sum, balance));
                // Row type 5 is the year-to-date total. It carries the accumulated year amounts
                // and the same closing balance.
                result.add(totalRow(begin, "5", (String) customParam.get("yearVoucherDesc"), period.getId(), dateStr, year, balance));
            }
        }
        return result;
    }

    /**
     * The opening row is type 1 in the start period and carries only the voucher's group fields.
     */
    private static SubsidiaryRow openAtZero(SubsidiaryRow voucher, long startPeriod) {
        SubsidiaryRow begin = copyGroup(voucher);
        begin.setRowtype("1");
        begin.setPeriodId(startPeriod);
        return begin;
    }

    /**
     * Copies the fields that identify a group and describe its account. Amounts, dates,
     * description and row type are left for the caller to set.
     */
    private static SubsidiaryRow copyGroup(SubsidiaryRow from) {
        SubsidiaryRow row = new SubsidiaryRow();
        row.setOrgId(from.getOrgId());
        row.setBaseCurrency(from.getBaseCurrency());
        row.setAccountMasterId(from.getAccountMasterId());
        row.setAccountId(from.getAccountId());
        row.setAccountNumber(from.getAccountNumber());
        row.setAccountName(from.getAccountName());
        row.setAccountDc(from.getAccountDc());
        row.setCurrencyId(from.getCurrencyId());
        row.setMeasureUnitId(from.getMeasureUnitId());
        row.setFlexTuple(from.getFlexTuple());
        return row;
    }

    /**
     * The period total (4) and year-to-date (5) rows carry the period's end date as their booked
     * date text, so they sort after the period's vouchers.
     */
    private static SubsidiaryRow totalRow(SubsidiaryRow begin, String rowType, String desc, Long periodId, String dateStr,
                                          BigDecimal[] amounts, BigDecimal[] balance) {
        SubsidiaryRow row = copyGroup(begin);
        row.setRowtype(rowType);
        row.setVoucherDesc(desc);
        row.setPeriodId(periodId);
        row.setBookedDateStr(dateStr);
        row.setDebitLocal(amounts[0]);
        row.setCreditLocal(amounts[1]);
        row.setDebitFor(amounts[2]);
        row.setCreditFor(amounts[3]);
        row.setDebitQty(amounts[4]);
        row.setCreditQty(amounts[5]);
        setEnd(row, balance);
        return row;
    }

    private static void setEnd(SubsidiaryRow row, BigDecimal[] balance) {
        // The sign comes from the local balance, falling back to foreign and then quantity when
        // the earlier ones are zero. Example: local 0 and foreign -20 give a credit direction.
        int sign = balance[0].signum() != 0 ? balance[0].signum() : balance[1].signum() != 0 ? balance[1].signum() : balance[2].signum();
        if (sign > 0) {
            row.setEndDC(ResManager.loadKDString("借", "ReportBalanceUtil_0", "fi-gl-report"));
        } else if (sign < 0) {
            row.setEndDC(ResManager.loadKDString("贷", "ReportBalanceUtil_1", "fi-gl-report"));
        } else {
            row.setEndDC(ResManager.loadKDString("平", "ReportBalanceUtil_2", "fi-gl-report"));
        }
        // On credit, all three amounts are negated. Example: local -80 shows as 80 on the credit
        // side. A non-leading measure of the opposite sign keeps its sign.
        BigDecimal factor = sign < 0 ? BigDecimal.ONE.negate() : BigDecimal.ONE;
        row.setEndLocal(balance[0].multiply(factor));
        row.setEndFor(balance[1].multiply(factor));
        row.setEndQty(balance[2].multiply(factor));
    }
}
