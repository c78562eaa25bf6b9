// Stand-in for the report platform (distinct query option): only the members this module calls.
package kd.bos.orm.query;

/** Passed to a query to make it select distinct rows. */
public final class WithDistinctable {
    private static final WithDistinctable DISTINCT = new WithDistinctable();

    private WithDistinctable() {
    }

    public static WithDistinctable get() {
        return DISTINCT;
    }
}
