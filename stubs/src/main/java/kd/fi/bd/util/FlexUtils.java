// Stand-in for the finance base-data services (assist dimensions): only the members this module calls.
package kd.fi.bd.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Assist dimensions (bd_asstacttype) by flex field. */
public class FlexUtils {

    /** The flex properties of the given flex fields, keyed by flex field; unknown fields are left out. */
    public static Map<String, FlexProperty> batchGetFlexProperty(String[] flexFields) {
        Map<String, FlexProperty> props = new HashMap<>(flexFields.length);
        for (DynamicObject type : QueryServiceHelper.query("bd_asstacttype", "id, flexfield, valuesource",
                new QFilter[]{new QFilter("flexfield", "in", flexFields)})) {
            FlexProperty prop = new FlexProperty();
            prop.setId(type.getLong("id"));
            prop.setFlexField(type.getString("flexfield"));
            prop.setValueSource(type.getString("valuesource"));
            props.put(prop.getFlexField(), prop);
        }
        return props;
    }
}
