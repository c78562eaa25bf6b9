// Stand-in for the report platform (query service): only the members this module calls.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.OrmEngine;
import kd.bos.orm.query.QFilter;

/** Queries on the schema's entities; see OrmEngine for select fields, filters and order by. */
public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys) {
        return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters, orderBys);
    }

    /** At most {@code top} rows; -1 for all. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys, int top) {
        return ORM.create().queryDataSet(algoKey, entityName, selectFields, filters, orderBys, 0, top);
    }

    /** Flat rows; each row's keys are the column names (aliases, or the dotted names as written). */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return OrmEngine.toCollection(entityName, OrmEngine.query(EntityMetadataCache.getDataEntityType(entityName),
                entityName, selectFields, filters, null, 0, -1, false));
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !OrmEngine.primaryKeys(EntityMetadataCache.getDataEntityType(entityName), entityName, filters, null, 1).isEmpty();
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        return OrmEngine.primaryKeys(EntityMetadataCache.getDataEntityType(entityName), entityName, filters, orderBys, top);
    }
}
