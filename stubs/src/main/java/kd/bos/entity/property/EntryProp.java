// Stand-in for the report platform (entry property): only the members this module calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An entry (child table) of an entity; its rows carry the parent's id in column fid. */
public class EntryProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public EntryProp(String name, DynamicObjectType itemType) {
        this.itemType = itemType;
        setName(name);
        setAlias(itemType.getAlias());
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
