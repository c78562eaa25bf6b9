// Stand-in for the report platform (sharding hint condition): only the members this module calls.
package kd.bos.xdb.hint;

import kd.bos.xdb.sharding.sql.FilterType;

/** A sharding-key condition of a hint; one database has nothing to shard, so it is not kept. */
public class HintCondition {

    public HintCondition(String field, FilterType filterType, Object value) {
    }
}
