// Stand-in for the finance base-data model (schema property): only the members this module calls.
package kd.fi.bd.model.schema.property;

import java.util.Arrays;
import java.util.stream.Collectors;

import kd.bos.algo.Row;

/** One property of an entity schema: its name in select fields and its value in a row. */
public class Prop {

    private final String name;

    public Prop(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Long longOf(Row row) {
        return row.getLong(name);
    }

    public Boolean booleanOf(Row row) {
        Boolean value = row.getBoolean(name);
        return value != null && value;
    }

    public String stringOf(Row row) {
        return row.getString(name);
    }

    public static String toSelectFieldStr(Prop... props) {
        return Arrays.stream(props).map(Prop::getName).collect(Collectors.joining(","));
    }
}
