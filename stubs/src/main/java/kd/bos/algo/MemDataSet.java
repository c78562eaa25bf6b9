// Stand-in for the report platform (the in-memory data set behind every DataSet).
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import kd.bos.algo.dataset.SettableArrayRow;

/** Rows come from a source that is opened on the first read and consumed as it is read. */
final class MemDataSet implements DataSet {
    private final RowMeta rowMeta;
    private Supplier<Iterator<Row>> source;
    private Iterator<Row> rows;

    MemDataSet(RowMeta rowMeta, Supplier<Iterator<Row>> source) {
        this.rowMeta = rowMeta;
        this.source = source;
    }

    static Stream<Row> stream(Iterator<Row> rows) {
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(rows, Spliterator.ORDERED), false);
    }

    private Iterator<Row> rows() {
        if (rows == null) {
            rows = source.get();
            source = null;
        }
        return rows;
    }

    private Stream<Row> stream() {
        return stream(rows());
    }

    private List<Row> drain() {
        List<Row> list = new ArrayList<>();
        rows().forEachRemaining(list::add);
        return list;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows();
    }

    @Override
    public boolean hasNext() {
        return rows().hasNext();
    }

    @Override
    public Row next() {
        return rows().next();
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public void close() {
        source = null;
        rows = Collections.emptyIterator();
    }

    @Override
    public DataSet copy() {
        List<Row> list = drain();
        rows = list.iterator();
        return new MemDataSet(rowMeta, list::iterator);
    }

    @Override
    public DataSet filter(String expression) {
        Expr condition = Expr.parse(expression, rowMeta);
        return new MemDataSet(rowMeta, () -> stream().filter(r -> Values.isTrue(condition.eval(r))).iterator());
    }

    @Override
    public DataSet filter(FilterFunction function) {
        return new MemDataSet(rowMeta, () -> stream().filter(function::test).iterator());
    }

    @Override
    public DataSet select(String[] fields) {
        List<Expr> items = new ArrayList<>();
        for (String field : fields) {
            items.addAll(Expr.parseSelect(field, rowMeta));
        }
        return project(items);
    }

    @Override
    public DataSet select(String fields) {
        return project(Expr.parseSelect(fields, rowMeta));
    }

    private DataSet project(List<Expr> items) {
        RowMeta meta = new RowMeta(items.stream().map(e -> new Field(e.name, e.type)).toArray(Field[]::new));
        return new MemDataSet(meta, () -> stream().map(r -> {
            Object[] values = new Object[items.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = items.get(i).eval(r);
            }
            return (Row) new SettableArrayRow(meta, values);
        }).iterator());
    }

    @Override
    public DataSet addField(String expression, String alias) {
        Expr e = Expr.parse(expression, rowMeta);
        return append(new Field[]{new Field(alias, e.type)}, r -> new Object[]{e.eval(r)});
    }

    @Override
    public DataSet addNullField(String... fields) {
        Field[] added = Arrays.stream(fields).map(f -> new Field(f, DataType.StringType)).toArray(Field[]::new);
        return append(added, r -> new Object[added.length]);
    }

    private DataSet append(Field[] added, Function<Row, Object[]> addedValues) {
        int n = rowMeta.getFieldCount();
        Field[] fields = Arrays.copyOf(rowMeta.getFields(), n + added.length);
        System.arraycopy(added, 0, fields, n, added.length);
        RowMeta meta = new RowMeta(fields);
        return new MemDataSet(meta, () -> stream().map(r -> {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < n; i++) {
                values[i] = r.get(i);
            }
            System.arraycopy(addedValues.apply(r), 0, values, n, added.length);
            return (Row) new SettableArrayRow(meta, values);
        }).iterator());
    }

    @Override
    public DataSet union(DataSet... others) {
        int n = rowMeta.getFieldCount();
        for (DataSet other : others) {
            if (other.getRowMeta().getFieldCount() != n) {
                throw new IllegalArgumentException("union: " + n + " fields and "
                        + other.getRowMeta().getFieldCount() + " fields");
            }
        }
        return new MemDataSet(rowMeta, () -> {
            Stream<Row> all = stream();
            for (DataSet other : others) {
                all = Stream.concat(all, stream(other.iterator()).map(r -> {
                    Object[] values = new Object[n];
                    for (int i = 0; i < n; i++) {
                        values[i] = Values.convert(r.get(i), rowMeta.getField(i).getDataType());
                    }
                    return (Row) new SettableArrayRow(rowMeta, values);
                }));
            }
            return all.iterator();
        });
    }

    @Override
    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        Comparator<Row> order = (a, b) -> 0;
        for (String field : fields) {
            int index = rowMeta.getFieldIndex(field.trim());
            order = order.thenComparing((a, b) -> Values.compareNullsFirst(a.get(index), b.get(index)));
        }
        Comparator<Row> comparator = order;
        return new MemDataSet(rowMeta, () -> {
            List<Row> list = drain();
            list.sort(comparator);
            return list.iterator();
        });
    }

    @Override
    public DataSet distinct() {
        int n = rowMeta.getFieldCount();
        return new MemDataSet(rowMeta, () -> {
            Set<List<Object>> seen = new HashSet<>();
            return stream().filter(r -> seen.add(Values.key(r, n))).iterator();
        });
    }

    @Override
    public int count(String field, boolean distinct) {
        int index = rowMeta.getFieldIndex(field);
        Stream<Object> values = stream().map(r -> r.get(index)).filter(v -> v != null);
        return (int) (distinct ? values.map(Values::key).distinct() : values).count();
    }

    @Override
    public CachedDataSet cache(CacheHint hint) {
        return new CachedDataSet(rowMeta, drain());
    }
}
