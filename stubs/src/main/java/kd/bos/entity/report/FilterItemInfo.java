// Stand-in for the report platform (one filter item): only the members this module calls.
package kd.bos.entity.report;

/** A filter item: property name and value. */
public class FilterItemInfo {

    private final String propName;
    private final Object value;

    public FilterItemInfo(String propName, Object value) {
        this.propName = propName;
        this.value = value;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }
}
