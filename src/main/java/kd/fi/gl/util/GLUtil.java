package kd.fi.gl.util;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;

/**
 * 总账工具
 */
public class GLUtil {

    /**
     * An empty data set with one long "id" column.
     */
    public static DataSet getEmptyDS(Class<?> clazz) {
        return getEmptyDS(clazz, new RowMeta(new Field[]{new Field("id", DataType.LongType)}));
    }

    public static DataSet getEmptyDS(Class<?> clazz, RowMeta rowMeta) {
        return Algo.create(clazz.getName()).createDataSetBuilder(rowMeta).build();
    }
}
