// Stand-in for the report platform (base data service): only the members this module calls.
package kd.bos.servicehelper.basedata;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /** Base data an org may use: its useorg is the org (entities without useorg: all rows). */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        if (EntityMetadataCache.getDataEntityType(entityName).getProperty("useorg") == null) {
            return QFilter.of("1 = 1");
        }
        return new QFilter("useorg", "=", orgId);
    }
}
