// Stand-in for the report platform (list of data entity objects): only the members this module calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    public DynamicObjectCollection() {
    }

    /** The item type is not kept. */
    public DynamicObjectCollection(DynamicObjectType type) {
    }
}
