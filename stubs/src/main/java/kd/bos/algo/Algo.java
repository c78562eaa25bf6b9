// Stand-in for the report platform (data set factory): only the members this module calls.
package kd.bos.algo;

import java.util.Iterator;

public final class Algo {
    private Algo() {
    }

    /** The key only names the caller on the real platform. */
    public static Algo create(String key) {
        return new Algo();
    }

    public static AlgoContext newContext() {
        return () -> {
        };
    }

    public static CachedDataSet getCacheDataSet(String cacheId) {
        CachedDataSet cached = CachedDataSet.REGISTRY.get(cacheId);
        if (cached == null) {
            throw new IllegalStateException("No cached data set " + cacheId);
        }
        return cached;
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }

    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta rowMeta) {
        DataSetBuilder builder = new DataSetBuilder(rowMeta);
        rows.forEachRemaining(builder::append);
        return builder.build();
    }
}
