// Stand-in for the report platform (ORM): only the members this module calls.
package kd.bos.orm;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.OrmEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;

/** Queries on entities; a type set here (a clone with added properties) replaces the schema's for this ORM. */
public class ORM {
    private final Map<String, DynamicObjectType> types = new HashMap<>();

    public static ORM create() {
        return new ORM();
    }

    public void setDataEntityType(String entityName, IDataEntityType type) {
        types.put(entityName.toLowerCase(), (DynamicObjectType) type);
    }

    private DynamicObjectType type(String entityName) {
        DynamicObjectType type = types.get(entityName.toLowerCase());
        return type != null ? type : EntityMetadataCache.getDataEntityType(entityName);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, 0, -1);
    }

    /** Rows from {@code start} (0 = the first), at most {@code limit} of them (0 or less: all). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys,
                                int start, int limit) {
        return OrmEngine.toDataSet(algoKey, OrmEngine.query(type(entityName), entityName, selectFields, filters, orderBys,
                start, limit, false));
    }

    /** Distinct rows, at most {@code top} of them (-1: all). */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys,
                                int top, WithDistinctable distinct) {
        return OrmEngine.toDataSet(algoKey, OrmEngine.query(type(entityName), entityName, selectFields, filters, orderBys,
                0, top, distinct != null));
    }
}
