// Stand-in for the report platform (scope of data set resources): only the members this module calls.
package kd.bos.algo;

/** Nothing to release in memory; closing does nothing. */
public interface AlgoContext extends AutoCloseable {
    @Override
    void close();
}
