// Stand-in for the report platform (array-backed row): only the members this module calls.
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/** A row holding its values in an array; the data sets use it for every row. */
public class SettableArrayRow implements Row {
    private final RowMeta rowMeta;
    private final Object[] values;

    public SettableArrayRow(RowMeta rowMeta) {
        this(rowMeta, new Object[rowMeta.getFieldCount()]);
    }

    public SettableArrayRow(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public void setValue(int index, Object value) {
        values[index] = value;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }
}
