// Stand-in for the report platform (join in progress: DataSet.join(...).on(...).select(...).finish()).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.dataset.SettableArrayRow;

/**
 * Equi-join on the {@code on} pairs; a null key matches nothing. Left rows keep their order, each
 * followed by its matches in right order; an unmatched left row of a LEFT join gets nulls on the right.
 * Reading the result reads both inputs.
 */
public final class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<String> leftKeys = new ArrayList<>();
    private final List<String> rightKeys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;
    private String[] fields;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        leftKeys.add(leftField);
        rightKeys.add(rightField);
        return this;
    }

    /** Items ({@code expression [alias]}) over the left row, then over the right row. */
    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    /** Items over both rows; a name found on both sides means the left one. */
    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    public DataSet finish() {
        RowMeta leftMeta = left.getRowMeta();
        RowMeta rightMeta = right.getRowMeta();
        List<Field> both = new ArrayList<>(Arrays.asList(leftMeta.getFields()));
        both.addAll(Arrays.asList(rightMeta.getFields()));
        RowMeta bothMeta = new RowMeta(both.toArray(new Field[0]));
        List<Expr> leftItems = parse(fields == null ? leftFields : new String[0], leftMeta);
        List<Expr> rightItems = parse(fields == null ? rightFields : new String[0], rightMeta);
        List<Expr> bothItems = parse(fields == null ? new String[0] : fields, bothMeta);
        List<Field> out = new ArrayList<>();
        for (List<Expr> items : Arrays.asList(leftItems, rightItems, bothItems)) {
            items.forEach(e -> out.add(new Field(e.name, e.type)));
        }
        RowMeta outMeta = new RowMeta(out.toArray(new Field[0]));
        int[] leftKey = leftKeys.stream().mapToInt(leftMeta::getFieldIndex).toArray();
        int[] rightKey = rightKeys.stream().mapToInt(rightMeta::getFieldIndex).toArray();
        Row nullRight = new SettableArrayRow(rightMeta);

        return new MemDataSet(outMeta, () -> {
            Map<List<Object>, List<Row>> rightByKey = new HashMap<>();
            for (Row r : right) {
                List<Object> key = key(r, rightKey);
                if (key != null) {
                    rightByKey.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
                }
            }
            return MemDataSet.stream(left.iterator()).flatMap(l -> {
                List<Object> key = key(l, leftKey);
                List<Row> matches = key == null ? null : rightByKey.get(key);
                if (matches == null) {
                    matches = type == JoinType.LEFT ? Collections.singletonList(nullRight) : Collections.emptyList();
                }
                return matches.stream().map(r -> {
                    Object[] values = new Object[out.size()];
                    int i = 0;
                    for (Expr e : leftItems) {
                        values[i++] = e.eval(l);
                    }
                    for (Expr e : rightItems) {
                        values[i++] = e.eval(r);
                    }
                    if (!bothItems.isEmpty()) {
                        Row lr = concat(bothMeta, l, r, leftMeta.getFieldCount());
                        for (Expr e : bothItems) {
                            values[i++] = e.eval(lr);
                        }
                    }
                    return (Row) new SettableArrayRow(outMeta, values);
                });
            }).iterator();
        });
    }

    private static List<Expr> parse(String[] items, RowMeta meta) {
        List<Expr> exprs = new ArrayList<>();
        for (String item : items) {
            exprs.addAll(Expr.parseSelect(item, meta));
        }
        return exprs;
    }

    private static List<Object> key(Row row, int[] indexes) {
        List<Object> key = new ArrayList<>(indexes.length);
        for (int index : indexes) {
            Object v = row.get(index);
            if (v == null) {
                return null;
            }
            key.add(Values.key(v));
        }
        return key;
    }

    private static Row concat(RowMeta meta, Row l, Row r, int leftCount) {
        Object[] values = new Object[meta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = i < leftCount ? l.get(i) : r.get(i - leftCount);
        }
        return new SettableArrayRow(meta, values);
    }
}
