/*
 * Records where each column of a subsidiary result sits, so rows can be read by position. ofAux
 * looks every position up once from the row meta. It gives -1 for a column the result lacks and
 * adds the assist value columns in the order of the given flex field names. The getters only read
 * these positions back.
 */
package kd.fi.gl.report.subsidiary;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.RowMeta;

/**
 * 明细账结果列的位置；-1 表示本次查询的结果没有该列
 */
public class SubsidiaryColIndex {
    /**
     * Each int field is a column position in the row meta, or -1 when that column is absent.
     */
    private int accountId;
    private int accountName;
    private int accountDc;
    private int accountNumber;
    private int orgId;
    private int bizDate;
    private int dateField;
    private int bookedDateStr;
    private int voucherDesc;
    private int voucherId;
    private int fentryId;
    private int voucherNumber;
    private int vtNumber;
    private int billNo;
    private int period;
    private int measureUnit;
    private int currencyColumn;
    private int baseCurrency;
    private int dc;
    private int endFor;
    private int endLocal;
    private int endQty;
    private int creditFor;
    private int creditQty;
    private int debitFor;
    private int debitQty;
    private int creditLocal;
    private int debitLocal;
    private int rowType;
    private int nameCtrlDate;
    /**
     * Positions of the assist value columns, in the same order as flexFieldNames.
     */
    private final List<Integer> flexIndexes = new ArrayList<>(4);

    /**
     * 辅助账：列名按结果的列，辅助值列按 flexFieldNames 的顺序
     */
    public static SubsidiaryColIndex ofAux(RowMeta rowMeta, List<String> flexFieldNames) {
        // All positions are set below before the index is returned. A bare instance would read 0
        // everywhere, which is the first column.
        SubsidiaryColIndex index = new SubsidiaryColIndex();
        // The false argument makes a missing column yield -1, matching the class rule, so one
        // index serves both balance and voucher results.
        index.accountId = rowMeta.getFieldIndex("account", false);
        index.accountName = rowMeta.getFieldIndex("accountname", false);
        index.accountDc = rowMeta.getFieldIndex("accountdc", false);
        index.accountNumber = rowMeta.getFieldIndex("accountnumber", false);
        index.orgId = rowMeta.getFieldIndex("org", false);
        index.bizDate = rowMeta.getFieldIndex("bizdate", false);
        // The bookeddate column fills dateField.
        index.dateField = rowMeta.getFieldIndex("bookeddate", false);
        index.bookedDateStr = rowMeta.getFieldIndex("bookeddatestr", false);
        index.voucherDesc = rowMeta.getFieldIndex("description", false);
        index.voucherId = rowMeta.getFieldIndex("voucherid", false);
        // fentryid is the voucher entry id column.
        index.fentryId = rowMeta.getFieldIndex("fentryid", false);
        index.voucherNumber = rowMeta.getFieldIndex("vouchernumber", false);
        index.vtNumber = rowMeta.getFieldIndex("vtnumber", false);
        index.billNo = rowMeta.getFieldIndex("billno", false);
        index.period = rowMeta.getFieldIndex("period", false);
        index.measureUnit = rowMeta.getFieldIndex("measureunit", false);
        // The currency id column fills currencyColumn.
        index.currencyColumn = rowMeta.getFieldIndex("currency", false);
        index.baseCurrency = rowMeta.getFieldIndex("basecurrency", false);
        index.dc = rowMeta.getFieldIndex("dc", false);
        index.endFor = rowMeta.getFieldIndex("endfor", false);
        index.endLocal = rowMeta.getFieldIndex("endlocal", false);
        index.endQty = rowMeta.getFieldIndex("endqty", false);
        index.creditFor = rowMeta.getFieldIndex("creditfor", false);
        index.creditQty = rowMeta.getFieldIndex("creditqty", false);
        index.debitFor = rowMeta.getFieldIndex("debitfor", false);
        index.debitQty = rowMeta.getFieldIndex("debitqty", false);
        index.creditLocal = rowMeta.getFieldIndex("creditlocal", false);
        index.debitLocal = rowMeta.getFieldIndex("debitlocal", false);
        // rowtype holds the values listed by RptRowTypeValue, such as 1 for opening rows and 2 for
        // voucher rows.
        index.rowType = rowMeta.getFieldIndex("rowtype", false);
        index.nameCtrlDate = rowMeta.getFieldIndex("namectrldate", false);
        for (String flexFieldName : flexFieldNames) {
            // Assist columns use the one-argument lookup, not the -1 form, so each flex field name
            // is expected to be in the result.
            index.flexIndexes.add(rowMeta.getFieldIndex(flexFieldName));
        }
        return index;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getAccountName() {
        return accountName;
    }

    public int getAccountDc() {
        return accountDc;
    }

    public int getAccountNumber() {
        return accountNumber;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getBizDate() {
        return bizDate;
    }

    public int getDateField() {
        return dateField;
    }

    public int getBookedDateStr() {
        return bookedDateStr;
    }

    public int getVoucherDesc() {
        return voucherDesc;
    }

    public int getVoucherId() {
        return voucherId;
    }

    public int getFentryId() {
        return fentryId;
    }

    public int getVoucherNumber() {
        return voucherNumber;
    }

    public int getVtNumber() {
        return vtNumber;
    }

    public int getBillNo() {
        return billNo;
    }

    public int getPeriod() {
        return period;
    }

    public int getMeasureUnit() {
        return measureUnit;
    }

    public int getCurrencyColumn() {
        return currencyColumn;
    }

    public int getBaseCurrency() {
        return baseCurrency;
    }

    public int getDc() {
        return dc;
    }

    public int getEndFor() {
        return endFor;
    }

    public int getEndLocal() {
        return endLocal;
    }

    public int getEndQty() {
        return endQty;
    }

    public int getCreditFor() {
        return creditFor;
    }

    public int getCreditQty() {
        return creditQty;
    }

    public int getDebitFor() {
        return debitFor;
    }

    public int getDebitQty() {
        return debitQty;
    }

    public int getCreditLocal() {
        return creditLocal;
    }

    public int getDebitLocal() {
        return debitLocal;
    }

    public int getRowType() {
        return rowType;
    }

    public int getNameCtrlDate() {
        return nameCtrlDate;
    }

    /**
     * The list itself is returned, so a caller that changes it changes this index.
     */
    public List<Integer> getFlexIndexes() {
        return flexIndexes;
    }
}
