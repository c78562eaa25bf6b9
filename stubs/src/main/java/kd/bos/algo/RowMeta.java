// Stand-in for the report platform (data set columns): only the members this module calls.
package kd.bos.algo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The columns of a data set. Field names are matched without regard to case. */
public class RowMeta implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Field[] fields;
    private final Map<String, Integer> indexes = new HashMap<>();

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
        for (int i = fields.length - 1; i >= 0; i--) {
            indexes.put(fields[i].getName().toLowerCase(), i);
        }
    }

    public RowMeta(String[] names, DataType[] types) {
        this(toFields(names, types));
    }

    private static Field[] toFields(String[] names, DataType[] types) {
        Field[] fields = new Field[names.length];
        for (int i = 0; i < names.length; i++) {
            fields[i] = new Field(names[i], types[i]);
        }
        return fields;
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    public int getFieldCount() {
        return fields.length;
    }

    public int getFieldIndex(String name) {
        return getFieldIndex(name, true);
    }

    /** Index of the field, or -1 when it is missing and {@code throwIfMissing} is false. */
    public int getFieldIndex(String name, boolean throwIfMissing) {
        Integer index = indexes.get(name.toLowerCase());
        if (index == null) {
            if (throwIfMissing) {
                throw new IllegalArgumentException("Field " + name + " not found in " + Arrays.toString(getFieldNames()));
            }
            return -1;
        }
        return index;
    }

    public Field getField(int index) {
        return fields[index];
    }
}
