// Stand-in for the report platform (data set builder): only the members this module calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.dataset.SettableArrayRow;

/** Collects rows; each value is converted to its column's type (e.g. an Integer in a LongType column becomes a Long). */
public class DataSetBuilder {
    private final RowMeta rowMeta;
    private final List<Row> rows = new ArrayList<>();

    DataSetBuilder(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    public DataSetBuilder append(Object[] values) {
        Object[] row = new Object[rowMeta.getFieldCount()];
        for (int i = 0; i < row.length; i++) {
            row[i] = Values.convert(values[i], rowMeta.getField(i).getDataType());
        }
        rows.add(new SettableArrayRow(rowMeta, row));
        return this;
    }

    public DataSetBuilder append(Row row) {
        Object[] values = new Object[rowMeta.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        return append(values);
    }

    public DataSet build() {
        List<Row> built = new ArrayList<>(rows);
        return new MemDataSet(rowMeta, built::iterator);
    }
}
