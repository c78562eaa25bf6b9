// Stand-in for the report platform (data entity object): only the members this module calls.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.Values;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.OrmEngine;

/**
 * A map-like bean of property values. Reference properties hold DynamicObjects; a reference read
 * from the database holds only its primary key until another property of it is asked for, then
 * loads its row. {@code get("org.number")} walks references; a property literally named so (as in
 * the flat rows of {@code QueryServiceHelper.query}) wins.
 */
public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private boolean unloaded;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    /** A reference read from the database: only the primary key is set until it is read. */
    public static DynamicObject reference(DynamicObjectType type, Object pk) {
        DynamicObject obj = new DynamicObject(type);
        obj.set(type.getPrimaryKey().getName(), pk);
        obj.unloaded = true;
        return obj;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        if (unloaded && !key.equals(pkName())) {
            unloaded = false;
            OrmEngine.fill(this);
        }
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    private String pkName() {
        return type.getPrimaryKey() == null ? null : type.getPrimaryKey().getName().toLowerCase();
    }

    public Object getPkValue() {
        String pk = pkName();
        return pk == null ? null : values.get(pk);
    }

    public long getLong(String name) {
        return Values.pkLong(get(name));
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.isTrue(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }
}
