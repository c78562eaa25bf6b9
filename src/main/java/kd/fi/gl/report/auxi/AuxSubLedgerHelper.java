/*
 * Adjusts the column list of the assist ledger view to the query options. It first drops the
 * currency, foreign-amount and quantity columns that the options leave out, then inserts one
 * column per assist type after the org column. The drop works recursively through column groups,
 * while the insert position is found among top-level columns only.
 */
package kd.fi.gl.report.auxi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.util.StringUtils;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.MulOrgQPRpt;

/**
 * 辅助账明细账的列
 */
public class AuxSubLedgerHelper {

    /**
     * These keys are removed together when foreign amounts are not queried, matched against each
     * column's field key.
     */
    private static final List<String> FOR_KEYS = Arrays.asList("currency", "debitfor", "creditfor", "endfor");
    private static final List<String> QTY_KEYS = Arrays.asList("debitqty", "creditqty", "endqty");

    private final MulOrgQPRpt qpRpt;
    private final List<Tuple<String, String>> assTypenameList;

    public AuxSubLedgerHelper(MulOrgQPRpt qpRpt, List<Tuple<String, String>> assTypenameList) {
        this.qpRpt = qpRpt;
        this.assTypenameList = assTypenameList;
    }

    /**
     * The view's columns without the currency and foreign amount columns when currencies are not
     * split, and without the quantity columns when quantities are not shown; one assist column
     * per assist type (assval, assval1, ...) follows the org column (or leads when there is none),
     * a base-data column of its value source or a text column.
     */
    public List<AbstractReportColumn> getReportColumn(List<AbstractReportColumn> columns) {
        Set<String> dropKeys = new HashSet<>(8);
        if (!qpRpt.isQueryCurrency()) {
            dropKeys.addAll(FOR_KEYS);
        }
        if (!qpRpt.isShowQty()) {
            dropKeys.addAll(QTY_KEYS);
        }
        // Only the top-level list is copied; column groups stay the same objects as in the input,
        // so removals inside them also show in the list that was passed in.
        List<AbstractReportColumn> result = new ArrayList<>(columns.size() + assTypenameList.size() + 2);
        result.addAll(columns);
        drop(result, dropKeys);

        // The insert position is one past the last top-level org column, or 0 when there is none;
        // e.g. [org, debit, credit] gives 1.
        int at = 0;
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i) instanceof ReportColumn && "org".equals(((ReportColumn) result.get(i)).getFieldKey())) {
                at = i + 1;
            }
        }
        for (int i = 0; i < assTypenameList.size(); i++) {
            Tuple<String, String> assType = assTypenameList.get(i);
            // Only the text before the first comma is used as the value source entity, e.g. "x,y"
            // yields "x".
            String valueSource = assType.item2.split(",")[0];
            ReportColumn column = new ReportColumn();
            // The first column is assval and later ones carry their index, e.g. three types give
            // assval, assval1 and assval2.
            column.setFieldKey(i == 0 ? "assval" : "assval" + i);
            column.setCaption(new LocaleString(assType.item1));
            if (StringUtils.isNotEmpty(valueSource)) {
                column.setFieldType("basedata");
                column.setEntityId(valueSource);
            } else {
                column.setFieldType("text");
            }
            // Inserting at at + i keeps the assist columns in list order, e.g. two types after
            // [org, debit] give [org, assval, assval1, debit].
            result.add(at + i, column);
        }
        return result;
    }

    private static void drop(List<AbstractReportColumn> columns, Set<String> dropKeys) {
        columns.removeIf(x -> x instanceof ReportColumn && dropKeys.contains(((ReportColumn) x).getFieldKey()));
        // Only ReportColumn entries are removed at each level; groups are kept even when all their
        // children are dropped.
        columns.stream().filter(x -> x instanceof ReportColumnGroup).forEach(x -> drop(((ReportColumnGroup) x).getChildren(), dropKeys));
    }
}
