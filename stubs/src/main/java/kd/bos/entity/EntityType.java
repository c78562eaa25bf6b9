// Stand-in for the report platform (entity metadata): only the members this module calls.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entity or entry type; see EntityMetadataCache for how it is read from the schema. */
public class EntityType extends DynamicObjectType {
    public EntityType(String name) {
        super(name);
    }
}
