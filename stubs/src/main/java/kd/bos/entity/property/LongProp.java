// Stand-in for the report platform (long property): only the members this module calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A BIGINT column that is not a reference (ids, master ids, ...). */
public class LongProp extends DynamicProperty {
}
