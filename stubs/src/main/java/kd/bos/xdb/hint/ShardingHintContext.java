// Stand-in for the report platform (sharding hint scope): only the members this module calls.
package kd.bos.xdb.hint;

/** Limits the shards of a table while open; one database has nothing to shard, so it does nothing. */
public class ShardingHintContext implements AutoCloseable {

    public static ShardingHintContext createAndSet(String tableName, HintCondition... conditions) {
        return new ShardingHintContext();
    }

    @Override
    public void close() {
    }
}
