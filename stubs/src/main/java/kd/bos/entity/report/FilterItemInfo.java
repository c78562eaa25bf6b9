// Stand-in for the report platform (one filter item): only the members this module calls.
package kd.bos.entity.report;

/** A filter item: property name, value and compare type (such as "=", "in"). */
public class FilterItemInfo {

    private final String propName;
    private final Object value;
    private final String compareType;

    public FilterItemInfo(String propName, Object value) {
        this(propName, value, null);
    }

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public String getCompareType() {
        return compareType;
    }
}
