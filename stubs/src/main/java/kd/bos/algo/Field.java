// Stand-in for the report platform (data set column): only the members this module calls.
package kd.bos.algo;

import java.io.Serializable;

public class Field implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final DataType dataType;

    public Field(String name, DataType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    /** The column name as the select wrote it (the alias when one was given). */
    public String getAlias() {
        return name;
    }

    public DataType getDataType() {
        return dataType;
    }
}
