// Stand-in for the report platform (data set): only the members this module calls.
package kd.bos.algo;

import java.util.Iterator;

/**
 * In-memory rows with a {@link RowMeta}. A data set is read once: iterating (also through an
 * operation's result) consumes it, and a second read finds no rows; {@link #copy()} gives an
 * independent one. Operations are lazy: they read this data set when their result is read.
 */
public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    RowMeta getRowMeta();

    /** Reads the remaining rows; the copy and this data set each keep them. */
    DataSet copy();

    /** Drops the remaining rows. */
    @Override
    void close();

    /** True when no row remains to be read (reads nothing). */
    boolean isEmpty();

    /** Rows for which the expression is true (see {@link Expr} for the syntax). */
    DataSet filter(String expression);

    DataSet filter(FilterFunction function);

    /** One column per item: {@code expression [alias]}. */
    DataSet select(String[] fields);

    /** Comma-separated items: {@code expression [alias], ...}. */
    DataSet select(String fields);

    DataSet addField(String expression, String alias);

    /** Adds string columns holding null. */
    DataSet addNullField(String... fields);

    /** Rows of this data set, then of the others, matched by position and converted to this row meta. */
    DataSet union(DataSet... others);

    JoinDataSet join(DataSet other, JoinType type);

    GroupbyDataSet groupBy(String[] fields);

    /** Stable ascending sort by the fields; nulls come first. */
    DataSet orderBy(String[] fields);

    DataSet distinct();

    /** Reads the data set and counts the non-null values of the field (distinct ones if asked). */
    int count(String field, boolean distinct);

    /** Reads the data set into a {@link CachedDataSet} that {@link Algo#getCacheDataSet} finds by id. */
    CachedDataSet cache(CacheHint hint);
}
