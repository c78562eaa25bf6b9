// Stand-in for the report platform (business data service): only the members this module calls.
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.OrmEngine;
import kd.bos.orm.query.QFilter;

/**
 * Whole objects of an entity: every property, the entries, and references as objects that load
 * their own row when read (so {@code obj.getString("org.number")} works). Nothing is cached.
 */
public class BusinessDataServiceHelper {

    /** By primary key, in the order found; the select list is not needed, every property is loaded. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return OrmEngine.load(type, OrmEngine.primaryKeys(type, entityName, filters, null, -1));
    }

    /** The first match, or null. */
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        Iterator<DynamicObject> found = loadFromCache(entityName, null, filters).values().iterator();
        return found.hasNext() ? found.next() : null;
    }

    /** The object with this primary key, or null (used by the runner to turn filter values into objects). */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return OrmEngine.load(type, Collections.singletonList(pk)).get(pk);
    }
}
