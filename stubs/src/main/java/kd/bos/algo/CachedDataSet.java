// Stand-in for the report platform (cached data set): only the members this module calls.
package kd.bos.algo;

import java.util.List;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Rows kept in memory under an id, readable any number of times; see {@link Algo#getCacheDataSet}. */
public class CachedDataSet {
    static final Map<String, CachedDataSet> REGISTRY = new ConcurrentHashMap<>();

    private final String cacheId = UUID.randomUUID().toString();
    private final RowMeta rowMeta;
    private final List<Row> rows;

    CachedDataSet(RowMeta rowMeta, List<Row> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
        REGISTRY.put(cacheId, this);
    }

    public String getCacheId() {
        return cacheId;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** Up to {@code length} rows from index {@code start}. */
    public Iterator<Row> iterator(int start, int length) {
        int from = Math.min(start, rows.size());
        return rows.subList(from, Math.min(from + length, rows.size())).iterator();
    }
}
