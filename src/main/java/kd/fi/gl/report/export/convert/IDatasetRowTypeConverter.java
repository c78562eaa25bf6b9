/*
 * Defines how one dataset row becomes a report row object. It also gives a shared reader for the
 * row's assist value columns.
 */
package kd.fi.gl.report.export.convert;

import java.util.List;

import kd.bos.algo.Row;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.common.Tuple;

/**
 * 把数据集的一行转换成报表的行对象
 */
public interface IDatasetRowTypeConverter {

    Object convertTo(ReportQueryParam reportQueryParam, Row row);

    /**
     * (弹性域属性, 辅助值) per flex filter item, read from the columns assval, assval1, ...
     */
    @SuppressWarnings("unchecked")
    static Tuple<String, Object>[] getFlexTuple(ReportQueryParam reportQueryParam, Row row) {
        List<FilterItemInfo> flexFilterItems = reportQueryParam.getFilter().getFlexFilterItems();
        Tuple<String, Object>[] tuples = new Tuple[flexFilterItems.size()];
        for (int i = 0; i < tuples.length; i++) {
            // Item 0 reads assval, item 1 reads assval1, item 2 reads assval2, and so on.
            tuples[i] = new Tuple<>(flexFilterItems.get(i).getPropName(), row.get(i == 0 ? "assval" : "assval" + i));
        }
        return tuples;
    }
}
