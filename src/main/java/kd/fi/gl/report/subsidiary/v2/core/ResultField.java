/*
 * Describes one output column by its name, its data type and a function that reads its value from
 * a row object, and turns a list of such columns plus an iterator of rows into an algo DataSet.
 * The list order fixes both the row meta and the order of values in each appended row, so the two
 * always line up.
 */
package kd.fi.gl.report.subsidiary.v2.core;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

/**
 * 结果字段：一列的名称、类型与取值方法
 */
public class ResultField<T> {

    private final String name;
    private final DataType dataType;
    private final Function<T, Object> getter;

    public ResultField(String name, DataType dataType, Function<T, Object> getter) {
        this.name = name;
        this.dataType = dataType;
        this.getter = getter;
    }

    /**
     * Builds one data set row per source row, in field order; beforeRead runs on each row before
     * its fields are read.
     */
    public static <T> DataSet toDataSet(List<ResultField<T>> fields, Iterator<T> rows, Consumer<T> beforeRead, Algo algo) {
        Field[] metaFields = new Field[fields.size()];
        for (int i = 0; i < metaFields.length; i++) {
            metaFields[i] = new Field(fields.get(i).name, fields.get(i).dataType);
        }
        DataSetBuilder builder = algo.createDataSetBuilder(new RowMeta(metaFields));
        while (rows.hasNext()) {
            T row = rows.next();
            // Null rows are dropped before beforeRead runs, so the callback never sees null.
            if (row == null) {
                continue;
            }
            // Runs before any getter, so values it fills in on the row are visible to every
            // column.
            beforeRead.accept(row);
            Object[] values = new Object[metaFields.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = fields.get(i).getter.apply(row);
            }
            builder.append(values);
        }
        // An empty iterator still yields a data set with the full row meta and no rows.
        return builder.build();
    }
}
