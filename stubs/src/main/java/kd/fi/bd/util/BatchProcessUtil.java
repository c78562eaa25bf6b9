// Stand-in for the finance base-data utilities (batch processing): only the members this module calls.
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.algo.DataSet;

/** Runs a query per batch of at most 1000 items and unions the results. */
public class BatchProcessUtil {

    private static final int BATCH_SIZE = 1000;

    public static <T> DataSet batchQueryDataSet(Collection<T> items, Function<List<T>, DataSet> query) {
        List<T> all = new ArrayList<>(items);
        if (all.isEmpty()) {
            return query.apply(Collections.emptyList());
        }
        DataSet res = null;
        for (int i = 0; i < all.size(); i += BATCH_SIZE) {
            DataSet ds = query.apply(all.subList(i, Math.min(i + BATCH_SIZE, all.size())));
            res = res == null ? ds : res.union(ds);
        }
        return res;
    }
}
