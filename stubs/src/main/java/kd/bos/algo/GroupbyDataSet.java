// Stand-in for the report platform (grouping in progress: DataSet.groupBy(...).sum(...).finish()).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.dataset.SettableArrayRow;

/**
 * One row per distinct group (in order of first appearance): the group fields, then one column per
 * sum named after its field. A sum skips nulls (all null gives null); it is a Long for Long/Integer
 * fields and a BigDecimal otherwise.
 */
public final class GroupbyDataSet {
    private final DataSet source;
    private final String[] groupFields;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupFields) {
        this.source = source;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    public DataSet finish() {
        RowMeta meta = source.getRowMeta();
        int g = groupFields.length;
        int[] indexes = new int[g + sumFields.size()];
        Field[] fields = new Field[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = meta.getFieldIndex(i < g ? groupFields[i] : sumFields.get(i - g));
            Field f = meta.getField(indexes[i]);
            DataType t = f.getDataType();
            boolean integral = t == DataType.LongType || t == DataType.IntegerType;
            fields[i] = i < g ? f : new Field(f.getName(), integral ? DataType.LongType : DataType.BigDecimalType);
        }
        RowMeta outMeta = new RowMeta(fields);

        return new MemDataSet(outMeta, () -> {
            Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
            for (Row row : source) {
                List<Object> key = new ArrayList<>(g);
                for (int i = 0; i < g; i++) {
                    key.add(Values.key(row.get(indexes[i])));
                }
                Object[] acc = groups.computeIfAbsent(key, k -> {
                    Object[] values = new Object[indexes.length];
                    for (int i = 0; i < g; i++) {
                        values[i] = row.get(indexes[i]);
                    }
                    return values;
                });
                for (int i = g; i < indexes.length; i++) {
                    BigDecimal v = Values.toBigDecimal(row.get(indexes[i]));
                    if (v != null) {
                        acc[i] = acc[i] == null ? v : ((BigDecimal) acc[i]).add(v);
                    }
                }
            }
            List<Row> rows = new ArrayList<>(groups.size());
            for (Object[] values : groups.values()) {
                for (int i = g; i < values.length; i++) {
                    values[i] = Values.convert(values[i], fields[i].getDataType());
                }
                rows.add(new SettableArrayRow(outMeta, values));
            }
            return rows.iterator();
        });
    }
}
