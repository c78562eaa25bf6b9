// Stand-in for the report platform (base data reference property): only the members this module calls.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

/**
 * A reference: the alias is the column holding the referenced row's key, the complex type is the
 * referenced entity (joined on its primary key column).
 */
public class BasedataProp extends DynamicProperty {
    private DynamicObjectType complexType;
    private String complexTypeName;

    public DynamicObjectType getComplexType() {
        if (complexType == null && complexTypeName != null) {
            complexType = EntityMetadataCache.getDataEntityType(complexTypeName);
        }
        return complexType;
    }

    public void setComplexType(IDataEntityType complexType) {
        this.complexType = (DynamicObjectType) complexType;
    }

    /** Sets the referenced entity by name; its metadata is read when first needed. */
    public void setComplexTypeName(String entityName) {
        this.complexTypeName = entityName;
        this.complexType = null;
    }
}
