// Stand-in for the report platform (report filter): only the members this module calls.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * A report's filter. Plain filter values are kept by property name ({@link #addFilterItem}); the
 * flex (assist) items, table-head items, common filters per entity and other entry filters are
 * kept in the collections their getters return, which the platform (the runner) fills.
 */
public class FilterInfo {

    private final Map<String, Object> values = new LinkedHashMap<>();
    private final List<FilterItemInfo> flexFilterItems = new ArrayList<>();
    private final List<FilterItemInfo> tableHeadFilterItems = new ArrayList<>();
    private final Map<String, List<QFilter>> commFilters = new LinkedHashMap<>();
    private final Map<String, Object> otherEntryFilter = new LinkedHashMap<>();

    /** Value: DynamicObject, DynamicObjectCollection, String, Boolean, Date, Long, BigDecimal... */
    public void addFilterItem(String propName, Object value) {
        values.put(propName, value);
    }

    public boolean containProp(String propName) {
        return values.containsKey(propName);
    }

    public DynamicObject getDynamicObject(String propName) {
        return (DynamicObject) values.get(propName);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        return (DynamicObjectCollection) values.get(propName);
    }

    public String getString(String propName) {
        return Values.toStr(values.get(propName));
    }

    /** A missing value is false. */
    public boolean getBoolean(String propName) {
        return Values.isTrue(values.get(propName));
    }

    public Date getDate(String propName) {
        return (Date) values.get(propName);
    }

    /** A base-data value gives its primary key; a missing value is 0. */
    public long getLong(String propName) {
        return Values.pkLong(values.get(propName));
    }

    /** Assist (flex field) items: property name, and a Set of the chosen value ids. */
    public List<FilterItemInfo> getFlexFilterItems() {
        return flexFilterItems;
    }

    public List<FilterItemInfo> getTableHeadFilterItems() {
        return tableHeadFilterItems;
    }

    /** Common filters by entity number, e.g. "gl_voucher". */
    public Map<String, List<QFilter>> getCommFilters() {
        return commFilters;
    }

    /** The entity's common filters joined with and; null when it has none. */
    public QFilter getCommFilter(String entityNumber) {
        List<QFilter> filters = commFilters.get(entityNumber);
        if (filters == null || filters.isEmpty()) {
            return null;
        }
        if (filters.size() == 1) {
            return filters.get(0);
        }
        QFilter joined = filters.get(0).copy();
        for (int i = 1; i < filters.size(); i++) {
            joined = joined.and(filters.get(i));
        }
        return joined;
    }

    public Map<String, QFilter> getCommFilter() {
        Map<String, QFilter> res = new LinkedHashMap<>();
        for (String entityNumber : commFilters.keySet()) {
            QFilter filter = getCommFilter(entityNumber);
            if (filter != null) {
                res.put(entityNumber, filter);
            }
        }
        return res;
    }

    /** Filters given as entry rows, by entry name, e.g. "customsortentry" (a list of DynamicObjects). */
    public Map<String, Object> getOtherEntryFilter() {
        return otherEntryFilter;
    }
}
