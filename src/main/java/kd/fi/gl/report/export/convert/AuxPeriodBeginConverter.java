package kd.fi.gl.report.export.convert;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.GLUtil;

/**
 * 余额行转辅助账期初行（rowtype 1）
 * <p>
 * A balance row holds from its period to its end period. The one that holds at the start period
 * gives the opening (its begin amounts if it is the start period's own row, else its end amounts)
 * and the year's debit and credit before the start period; rows of later periods in the range
 * give no amounts but still make the group known. count is 1 when the row is of a period in the
 * range and has a debit or credit there.
 */
public class AuxPeriodBeginConverter implements IDatasetRowTypeConverter {

    /**
     * These are the suffixes of the balance columns, e.g. "debit" + "for" reads "debitfor". Each
     * kind writes only its own fields, so their order does not matter.
     */
    private static final String[] KINDS = {"local", "for", "qty"};

    @Override
    public Object convertTo(ReportQueryParam reportQueryParam, Row row) {
        // The custom param must hold the report's parameters under "queryParamRpt". Without them,
        // fillGroup fails on first use.
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        SubsidiaryRow subRow = new SubsidiaryRow();
        subRow.setRowtype("1");
        fillGroup(reportQueryParam, row, subRow);
        long startPeriod = qpRpt.getStartPeriod();
        long period = row.getLong("period");
        // The opening row is dated at the start period, whatever period the balance row is of.
        subRow.setPeriodId(startPeriod);
        // Year totals carry over only from a row in the start period's own year. A row from an
        // earlier year gives its end amount as opening, with zero year debit and credit.
        boolean sameYear = GLUtil.getYear(period) == GLUtil.getYear(startPeriod);
        boolean moved = false;
        for (String kind : KINDS) {
            // Foreign amounts are read only when currencies are split, quantities only when shown.
            if ("for".equals(kind) && !qpRpt.isQueryCurrency() || "qty".equals(kind) && !qpRpt.isShowQty()) {
                continue;
            }
            BigDecimal debit = amount(row, "debit" + kind);
            BigDecimal credit = amount(row, "credit" + kind);
            // A row of a period after the start period keeps all three at zero. It only makes its
            // group known.
            BigDecimal opening = BigDecimal.ZERO;
            BigDecimal yearDebit = BigDecimal.ZERO;
            BigDecimal yearCredit = BigDecimal.ZERO;
            if (period == startPeriod) {
                opening = amount(row, "begin" + kind);
                // The row's year totals include its own period, so subtracting its debit leaves
                // the year's debit before the start period. Example: yeardebit 500 and debit 120
                // give 380.
                yearDebit = amount(row, "yeardebit" + kind).subtract(debit);
                yearCredit = amount(row, "yearcredit" + kind).subtract(credit);
            } else if (period < startPeriod) {
                // This row's period ended before the start period, so its end amount is the
                // opening.
                opening = amount(row, "end" + kind);
                if (sameYear) {
                    yearDebit = amount(row, "yeardebit" + kind);
                    yearCredit = amount(row, "yearcredit" + kind);
                }
            }
            // Any one kind with a debit or credit inside the range marks the row as moved. A later
            // kind never clears what an earlier one set.
            moved |= period >= startPeriod && period <= qpRpt.getEndPeriod() && (debit.signum() != 0 || credit.signum() != 0);
            if ("local".equals(kind)) {
                subRow.setEndLocal(opening);
                subRow.setYearDebitLocal(yearDebit);
                subRow.setYearCreditLocal(yearCredit);
            } else if ("for".equals(kind)) {
                subRow.setEndFor(opening);
                subRow.setYearDebitFor(yearDebit);
                subRow.setYearCreditFor(yearCredit);
            } else {
                subRow.setEndQty(opening);
                subRow.setYearDebitQty(yearDebit);
                subRow.setYearCreditQty(yearCredit);
            }
        }
        subRow.setCount(moved ? 1 : 0);
        return subRow;
    }

    /**
     * A null column reads as zero, so sums and subtractions never meet null.
     */
    static BigDecimal amount(Row row, String field) {
        BigDecimal value = row.getBigDecimal(field);
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * Org, account (a balance holds the master id, a voucher entry a version id; shown as the
     * version of the master id that holds at the end period),
     * currency and unit (0 when the report does not split by them), base currency and assist
     * values.
     */
    @SuppressWarnings("unchecked")
    static void fillGroup(ReportQueryParam reportQueryParam, Row row, SubsidiaryRow subRow) {
        Map<String, Object> customParam = reportQueryParam.getCustomParam();
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) customParam.get("queryParamRpt");
        Map<Long, SubsidiaryAccount> acctID2MIDMap = (Map<Long, SubsidiaryAccount>) customParam.get("acctID2MIDMap");
        Map<Long, SubsidiaryAccount> acctMID2IDMap = (Map<Long, SubsidiaryAccount>) customParam.get("acctMID2IDMap");
        Map<Long, Long> orgCurLocalMap = (Map<Long, Long>) customParam.get("orgCurLocalMap");

        Long orgId = row.getLong("org");
        subRow.setOrgId(orgId);
        subRow.setBaseCurrency(orgCurLocalMap.get(orgId));
        SubsidiaryAccount version = acctID2MIDMap.get(row.getLong("account"));
        SubsidiaryAccount account = acctMID2IDMap.getOrDefault(version.getMasterId(), version);
        subRow.setAccountMasterId(version.getMasterId());
        subRow.setAccountId(account.getId());
        subRow.setAccountNumber(account.getNumber());
        subRow.setAccountName(account.getName());
        subRow.setAccountDc(account.getDc());
        subRow.setCurrencyId(qpRpt.isQueryCurrency() ? row.getLong("currency") : 0L);
        subRow.setMeasureUnitId(qpRpt.isShowQty() ? row.getLong("measureunit") : 0L);
        subRow.setFlexTuple(IDatasetRowTypeConverter.getFlexTuple(reportQueryParam, row));
    }
}
