// Stand-in for the report platform (cache loader): only the members this module calls.
package kd.bos.cache;

/** Makes the value of a cache entry that is not there yet. */
@FunctionalInterface
public interface CacheLoader<T> {
    T load();
}
