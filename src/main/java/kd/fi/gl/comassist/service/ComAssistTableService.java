package kd.fi.gl.comassist.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/**
 * 通用辅助维度表：the common assist dimensions that entries and balances carry beside the
 * account's own assist items (fields comassist1, comassist2, ...).
 */
public class ComAssistTableService {

    /**
     * One filter per common assist field of the table that has values picked in the filter (a
     * collection under the field key): the mapped field must hold one of those values.
     *
     * @param comAssistTable the field keys of the common assist dimensions
     * @param orgIds         the orgs whose rows are filtered; the same fields serve every org
     * @param fieldMapper    field key to the queried entity's field, e.g. "entries." + key
     * @param idKey          the property of a picked value that the field holds
     */
    public static List<QFilter> getComAssistFilters(List<String> comAssistTable, List<Long> orgIds, FilterInfo filter,
                                                    Function<String, String> fieldMapper, String idKey) {
        // An empty key list gives no filters. The orgIds argument does not affect the result.
        List<QFilter> filters = new ArrayList<>();
        for (String key : comAssistTable) {
            // A field that is absent from the filter, or has nothing picked, adds no filter, so
            // that dimension stays unrestricted.
            DynamicObjectCollection values = filter.containProp(key) ? filter.getDynamicObjectCollection(key) : null;
            if (values != null && !values.isEmpty()) {
                // A set, so a value picked twice appears once in the in-list.
                Set<Object> ids = new HashSet<>();
                values.forEach(value -> ids.add(value.get(idKey)));
                // One filter per field. The caller must AND them for all picked dimensions to hold
                // at once.
                filters.add(new QFilter(fieldMapper.apply(key), "in", ids));
            }
        }
        return filters;
    }
}
