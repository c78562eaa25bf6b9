// Stand-in for the report platform (filter field): only the members this module calls.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FilterField {
    private final DynamicProperty srcFieldProp;

    private FilterField(DynamicProperty srcFieldProp) {
        this.srcFieldProp = srcFieldProp;
    }

    public static FilterField create(DynamicObjectType entityType, String fieldName) {
        return new FilterField(entityType.getProperty(fieldName));
    }

    public DynamicProperty getSrcFieldProp() {
        return srcFieldProp;
    }
}
