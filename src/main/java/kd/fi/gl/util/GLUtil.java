/*
 * Static helpers for general-ledger reports. They split a period id into its year, build empty
 * data sets with a given row layout, copy a data set's column names into a list, and look up the
 * ids of every version under a set of master ids. The class holds no state, so the methods can be
 * called in any order.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 总账工具
 */
public class GLUtil {

    /**
     * Period ids are year * TYPE_PERIOD_L + period number, e.g. 2024006.
     */
    public static final long TYPE_PERIOD_L = 1000L;

    /**
     * Integer division drops the period number, so 2024006 / 1000 gives 2024.
     */
    public static long getYear(long periodId) {
        return periodId / TYPE_PERIOD_L;
    }

    /**
     * An empty data set with one long "id" column.
     */
    public static DataSet getEmptyDS(Class<?> clazz) {
        return getEmptyDS(clazz, new RowMeta(new Field[]{new Field("id", DataType.LongType)}));
    }

    public static DataSet getEmptyDS(Class<?> clazz, RowMeta rowMeta) {
        // No rows are appended before build, so the result has the given layout and no rows. The
        // class name only names the Algo context.
        return Algo.create(clazz.getName()).createDataSetBuilder(rowMeta).build();
    }

    /**
     * 数据集的字段名
     */
    public static List<String> getDataSetCols(DataSet dataSet) {
        // The names are copied into an ArrayList so callers can add or remove entries; the list
        // from Arrays.asList cannot change size.
        return new ArrayList<>(Arrays.asList(dataSet.getRowMeta().getFieldNames()));
    }

    /**
     * 按总账参数取科目名称字段
     */
    public static String getAcctNameBySysParam(Long orgId) {
        // 本模块没有参数中心，取科目名称
        return "name";
    }

    /**
     * 主档id下各版本的id，最多top个（-1：全部）
     */
    public static List<Object> getIdsByMasterIds(String entityName, Collection<Long> masterIds, QFilter filter, int top) {
        // A top of -1 returns every matching key. The given filter is ANDed with the masterid
        // condition.
        return QueryServiceHelper.queryPrimaryKeys(entityName, new QFilter[]{new QFilter("masterid", "in", masterIds), filter},
                null, top);
    }
}
