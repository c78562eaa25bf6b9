// Stand-in for the finance base data service (balance query): only the members this module calls.
package kd.fi.bd.service.balance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.service.balance.account.IAccountTreeModel;

/**
 * Balances (gl_balance) per key, the selected fields other than amounts: begin amounts at the
 * start period, debit and credit of the range, year and end amounts at the end period. A row holds
 * until its end period; a later period carries it: begin = end, no debit or credit, year amounts
 * within its year.
 */
public class BalanceQueryExecutor {
    private static final String BAL = "gl_balance";
    private static final String AMOUNT = "(begin|debit|credit|yeardebit|yearcredit|end)(local|for|qty)";

    public static BalanceQueryExecutor getInstance() {
        return new BalanceQueryExecutor();
    }

    public DataSet getBalance(String selectFields, Long[] orgIds, long bookTypeId, long accountTableId,
                              long startPeriod, long endPeriod, QueryParam param) {
        List<QFilter> filters = new ArrayList<>(param.customFilter);
        filters.add(new QFilter("org", "in", orgIds));
        filters.add(new QFilter("booktype", "=", bookTypeId));
        filters.add(new QFilter("accounttable", "=", accountTableId));
        filters.add(new QFilter("period", "<=", endPeriod));
        filters.add(new QFilter("endperiod", ">", startPeriod));
        filters.add(new QFilter("account", "in", IAccountTreeModel.getInstance(orgIds, accountTableId,
                param.accountVersionPeriodId, param).getFilterAccountIds()));
        if (param.currencyIds != null) {
            filters.add(new QFilter("currency", "in", param.currencyIds));
        }
        if (param.measureUnitIds != null) {
            filters.add(new QFilter("measureunit", "in", param.measureUnitIds));
        }
        // A carried begin amount is the end amount, read as _<name>.
        StringBuilder select = new StringBuilder(selectFields).append(",period _p,endperiod _ep");
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            if (words[0].startsWith("begin")) {
                select.append(",end").append(words[0].substring(5)).append(" _").append(words[words.length - 1]);
            }
        }
        ORM orm = ORM.create();
        if (param.balEntityType != null) {
            orm.setDataEntityType(BAL, param.balEntityType);
        }
        DataSet raw = orm.queryDataSet(BAL, BAL, select.toString(), filters.toArray(new QFilter[0]), null);
        RowMeta meta = raw.getRowMeta();
        int n = meta.getFieldIndex("_p");
        List<String> keys = new ArrayList<>();
        List<String> sums = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String name = meta.getField(i).getName();
            (name.matches(AMOUNT) ? sums : keys).add(name);
        }
        DataSetBuilder builder = Algo.create(BAL).createDataSetBuilder(new RowMeta(Arrays.copyOf(meta.getFields(), n)));
        for (Row row : raw) {
            long period = row.getLong("_p");
            boolean atEnd = row.getLong("_ep") > endPeriod;
            boolean keep = !param.addAmountFilter;
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) {
                String name = meta.getField(i).getName();
                values[i] = row.get(i);
                if (sums.contains(name)) {
                    // Period ids are year * 1000 + period number.
                    boolean take = name.startsWith("begin") ? period <= startPeriod : name.startsWith("end") ? atEnd
                            : name.startsWith("year") ? atEnd && period / 1000 == endPeriod / 1000 : period >= startPeriod;
                    BigDecimal amount = !take ? BigDecimal.ZERO
                            : name.startsWith("begin") && period < startPeriod ? row.getBigDecimal("_" + name) : row.getBigDecimal(i);
                    values[i] = amount;
                    keep |= amount.signum() != 0;
                }
            }
            if (keep) {
                builder.append(values);
            }
        }
        GroupbyDataSet grouped = builder.build().groupBy(keys.toArray(new String[0]));
        sums.forEach(grouped::sum);
        return grouped.finish();
    }
}
