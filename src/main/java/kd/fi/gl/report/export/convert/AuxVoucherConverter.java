/*
 * Turns one voucher entry row into a voucher row (rowtype 2) of the assist subledger. The group
 * columns come from the period-begin converter's shared fill. Then come the voucher and entry ids,
 * the dates, and a number built from the voucher type name and the bill number. Last come the
 * debit and credit amounts, with foreign and quantity amounts only when the report splits
 * currencies or shows quantities.
 */
package kd.fi.gl.report.export.convert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;

/**
 * 凭证分录行转辅助账凭证行（rowtype 2）；凭证号为“凭证字-凭证编号”
 */
public class AuxVoucherConverter implements IDatasetRowTypeConverter {

    @Override
    @SuppressWarnings("unchecked")
    public Object convertTo(ReportQueryParam reportQueryParam, Row row) {
        // Both the report parameters and the voucher type maps must already be in the custom
        // params under these keys.
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        Tuple<Map<Long, String>, Map<Long, String>> vouchertypeMap =
                (Tuple<Map<Long, String>, Map<Long, String>>) reportQueryParam.getCustomParam().get("vouchertypeMap");
        SubsidiaryRow subRow = new SubsidiaryRow();
        subRow.setRowtype("2");
        AuxPeriodBeginConverter.fillGroup(reportQueryParam, row, subRow);
        subRow.setPeriodId(row.getLong("period"));
        subRow.setVoucherId(row.getLong("voucherid"));
        subRow.setVoucherEntryId(row.getLong("fentryid"));
        subRow.setBizDate(row.getDate("bizdate"));
        Date bookedDate = row.getDate("bookeddate");
        subRow.setBookedDate(bookedDate);
        // A new SimpleDateFormat is made per call because that class is not thread safe and must
        // not be shared.
        subRow.setBookedDateStr(bookedDate == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(bookedDate));
        subRow.setVoucherDesc(row.getString("description"));
        String billNo = row.getString("billno");
        Long vouchertype = row.getLong("vouchertype");
        subRow.setVoucherNo(billNo);
        // item1 maps a voucher type id to its number and item2 maps it to its name.
        subRow.setVtNum(vouchertypeMap.item1.get(vouchertype));
        String vtName = vouchertypeMap.item2.get(vouchertype);
        // A type name of Rec and a bill number of 0012 give Rec-0012. A type id missing from the
        // name map leaves just the bill number.
        subRow.setVoucherNum(vtName == null ? billNo : vtName + "-" + billNo);
        // amount() turns a null amount into zero, so the row never carries a null debit or credit.
        subRow.setDebitLocal(AuxPeriodBeginConverter.amount(row, "debitlocal"));
        subRow.setCreditLocal(AuxPeriodBeginConverter.amount(row, "creditlocal"));
        // Foreign and quantity amounts stay unset unless the report selected those columns.
        if (qpRpt.isQueryCurrency()) {
            subRow.setDebitFor(AuxPeriodBeginConverter.amount(row, "debitfor"));
            subRow.setCreditFor(AuxPeriodBeginConverter.amount(row, "creditfor"));
        }
        if (qpRpt.isShowQty()) {
            subRow.setDebitQty(AuxPeriodBeginConverter.amount(row, "debitqty"));
            subRow.setCreditQty(AuxPeriodBeginConverter.amount(row, "creditqty"));
        }
        return subRow;
    }
}
