// Stand-in for the report platform (ORM internals): turns queries on entities into SQL on the H2 database.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * One query = one SQL statement with ? parameters. The main table keeps the entity number as its
 * name (bd_accountview.fid), so joinSQL fragments can refer to it; each reference or entry on a
 * property path is joined once, LEFT JOIN, aliased j1, j2, ...; "x.id" of a reference x reads
 * x's own column without a join. Select items: a property path or an SQL expression in which
 * property paths become columns (literals such as 0, '' stay), optionally followed by an alias;
 * the column is named by the alias, else by the item as written (entries.id).
 */
public final class OrmEngine {
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("and", "or", "not", "like", "in", "is",
            "null", "between", "case", "when", "then", "else", "end", "as", "asc", "desc", "true", "false", "exists",
            "escape", "distinct"));
    private static final Set<String> EXPR_ENDS = new HashSet<>(Arrays.asList("end", "null", "true", "false"));
    private static final int CHUNK = 1000;

    private OrmEngine() {
    }

    /** The rows of one query; values are Long, Integer, BigDecimal, String, Boolean, java.util.Date or null. */
    public static final class Result {
        final String[] names;
        final DataType[] types;
        final List<Object[]> rows = new ArrayList<>();

        Result(String[] names, DataType[] types) {
            this.names = names;
            this.types = types;
        }
    }

    /**
     * @param start first row, from 0
     * @param limit most rows returned; 0 or less for all
     */
    public static Result query(DynamicObjectType type, String entityName, String selectFields, QFilter[] filters,
                               String orderBys, int start, int limit, boolean distinct) {
        Sql q = new Sql(type, entityName.toLowerCase());
        List<String[]> items = q.selectItems(selectFields);
        String where = q.where(filters);
        String order = q.orderBy(orderBys);
        StringBuilder sql = new StringBuilder(distinct ? "SELECT DISTINCT " : "SELECT ");
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(items.get(i)[0]).append(" c").append(i);
            names[i] = items.get(i)[1];
        }
        sql.append(" FROM ").append(type.getAlias().equalsIgnoreCase(q.mainAlias) ? q.mainAlias : type.getAlias() + " " + q.mainAlias)
                .append(q.userJoins).append(q.joins);
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (!order.isEmpty()) {
            sql.append(" ORDER BY ").append(order);
        }
        if (start > 0) {
            sql.append(" OFFSET ").append(start).append(" ROWS");
        }
        if (limit > 0) {
            sql.append(" FETCH FIRST ").append(limit).append(" ROWS ONLY");
        }
        List<Object> params = new ArrayList<>(q.userJoinParams);
        params.addAll(q.params);
        List<Object[]> rows = new ArrayList<>();
        // The result is built in memory before the DataSet is: run hands over every row, which is
        // kept in rows and then copied into result. A query costs memory in proportion to its
        // whole size.
        Result result = new Result(names, run(sql.toString(), params, (rs, columns, types) -> {
            Object[] row = new Object[names.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = read(rs, i + 1, types[i]);
            }
            rows.add(row);
        }));
        result.rows.addAll(rows);
        return result;
    }

    public static DataSet toDataSet(String algoKey, Result result) {
        DataSetBuilder builder = Algo.create(algoKey).createDataSetBuilder(new RowMeta(result.names, result.types));
        for (Object[] row : result.rows) {
            builder.append(row);
        }
        return builder.build();
    }

    /** Flat rows: one property per column, named as the columns are. */
    public static DynamicObjectCollection toCollection(String entityName, Result result) {
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (String name : result.names) {
            DynamicProperty prop = new DynamicProperty();
            prop.setName(name);
            prop.setAlias(name);
            rowType.addProperty(prop);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        for (Object[] values : result.rows) {
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < values.length; i++) {
                row.set(result.names[i], values[i]);
            }
            rows.add(row);
        }
        return rows;
    }

    /** Primary keys of the matching rows, each once, in order. */
    public static List<Object> primaryKeys(DynamicObjectType type, String entityName, QFilter[] filters,
                                           String orderBys, int limit) {
        Set<Object> pks = new java.util.LinkedHashSet<>();
        for (Object[] row : query(type, entityName, type.getPrimaryKey().getName(), filters, orderBys, 0, limit, false).rows) {
            pks.add(row[0]);
        }
        return new ArrayList<>(pks);
    }

    /**
     * Whole objects by primary key, in the order given (missing keys left out): every column, the
     * entries, and references as objects that load themselves when read.
     */
    public static Map<Object, DynamicObject> load(DynamicObjectType type, List<Object> pks) {
        Map<String, DynamicObject> found = new HashMap<>();
        String pkColumn = type.getPrimaryKey().getAlias();
        selectByKeys(type.getAlias(), pkColumn, pks, pkColumn, (rs, columns, types) -> {
            DynamicObject obj = new DynamicObject(type);
            fill(obj, rs, columns, types);
            found.put(String.valueOf(obj.getPkValue()), obj);
        });
        Map<Object, DynamicObject> objects = new LinkedHashMap<>();
        for (Object pk : pks) {
            if (found.containsKey(String.valueOf(pk))) {
                objects.put(pk, found.get(String.valueOf(pk)));
            }
        }
        for (DynamicProperty prop : type.getProperties().values()) {
            if (prop instanceof EntryProp) {
                DynamicObjectType entryType = ((EntryProp) prop).getItemType();
                for (DynamicObject obj : objects.values()) {
                    obj.set(prop.getName(), new DynamicObjectCollection(entryType));
                }
                DynamicProperty seq = entryType.getProperty("seq");
                String order = "fid, " + (seq != null ? seq : entryType.getPrimaryKey()).getAlias();
                selectByKeys(entryType.getAlias(), "fid", new ArrayList<>(objects.keySet()), order, (rs, columns, types) -> {
                    DynamicObject entry = new DynamicObject(entryType);
                    fill(entry, rs, columns, types);
                    String parent = String.valueOf(read(rs, columns.get("fid"), DataType.LongType));
                    found.get(parent).getDynamicObjectCollection(prop.getName()).add(entry);
                });
            }
        }
        return objects;
    }

    /** Loads the row of an object that holds only its primary key. */
    public static void fill(DynamicObject obj) {
        // If no row has this key, the object is left as it was, holding only its primary key. No
        // error is raised.
        DynamicObject row = load(obj.getDataEntityType(), Collections.singletonList(obj.getPkValue())).get(obj.getPkValue());
        if (row != null) {
            for (DynamicProperty prop : obj.getDataEntityType().getProperties().values()) {
                obj.set(prop.getName(), row.get(prop.getName()));
            }
        }
    }

    private interface RowHandler {
        /** columns: lower-case column label to index; types: by index - 1. */
        void handle(ResultSet rs, Map<String, Integer> columns, DataType[] types) throws SQLException;
    }

    private static void selectByKeys(String table, String keyColumn, List<Object> keys, String orderBy, RowHandler handler) {
        for (int from = 0; from < keys.size(); from += CHUNK) {
            List<Object> chunk = keys.subList(from, Math.min(keys.size(), from + CHUNK));
            run("SELECT * FROM " + table + " t WHERE t." + keyColumn + " IN ("
                    + String.join(",", Collections.nCopies(chunk.size(), "?")) + ") ORDER BY " + orderBy, chunk, handler);
        }
    }

    private static void fill(DynamicObject obj, ResultSet rs, Map<String, Integer> columns, DataType[] types) throws SQLException {
        for (DynamicProperty prop : obj.getDataEntityType().getProperties().values()) {
            Integer index = prop.getAlias() == null ? null : columns.get(prop.getAlias().toLowerCase());
            if (index == null || prop instanceof EntryProp) {
                continue;
            }
            Object value = read(rs, index, types[index - 1]);
            if (prop instanceof BasedataProp) {
                // A stored 0 or empty string in a reference column counts as no reference and
                // gives null. Any other value gives a reference that loads itself when read.
                boolean empty = value == null || "".equals(value) || value instanceof Number && ((Number) value).longValue() == 0L;
                value = empty ? null : DynamicObject.reference(((BasedataProp) prop).getComplexType(), value);
            }
            obj.set(prop.getName(), value);
        }
    }

    /** Runs a SELECT, hands each row over, and returns the column types. */
    private static DataType[] run(String sql, List<Object> params, RowHandler handler) {
        // Every statement in this class runs while holding the lock on DB.class, so queries from
        // tasks running at the same time, such as those on ThreadService's pool, run one after
        // another.
        synchronized (DB.class) {
            try (PreparedStatement ps = DB.getConnection().prepareStatement(sql)) {
                for (int i = 0; i < params.size(); i++) {
                    ps.setObject(i + 1, param(params.get(i)));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    DataType[] types = types(md);
                    Map<String, Integer> columns = new HashMap<>();
                    for (int i = 1; i <= types.length; i++) {
                        columns.put(md.getColumnLabel(i).toLowerCase(), i);
                    }
                    while (rs.next()) {
                        handler.handle(rs, columns, types);
                    }
                    return types;
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage() + "\n  SQL: " + sql + "\n  parameters: " + params, e);
            }
        }
    }

    private static DataType[] types(ResultSetMetaData md) throws SQLException {
        DataType[] types = new DataType[md.getColumnCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = dataType(md.getColumnType(i + 1));
        }
        return types;
    }

    private static DataType dataType(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT:
                return DataType.LongType;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return DataType.IntegerType;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return DataType.BigDecimalType;
            case Types.BOOLEAN:
            case Types.BIT:
                return DataType.BooleanType;
            case Types.DATE:
            case Types.TIMESTAMP:
            case Types.TIME:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return DataType.DateType;
            default:
                return DataType.StringType;
        }
    }

    private static Object read(ResultSet rs, int index, DataType type) throws SQLException {
        Object value;
        switch (type) {
            case LongType:
                value = rs.getLong(index);
                break;
            case IntegerType:
                value = rs.getInt(index);
                break;
            case BooleanType:
                value = rs.getBoolean(index);
                break;
            case BigDecimalType:
                return rs.getBigDecimal(index);
            case DateType:
                Timestamp ts = rs.getTimestamp(index);
                return ts == null ? null : new Date(ts.getTime());
            default:
                return rs.getString(index);
        }
        return rs.wasNull() ? null : value;
    }

    /** A value as a parameter: an object gives its primary key, a date a timestamp. */
    static Object param(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    static List<Object> values(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    static boolean isPath(String text) {
        return text.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
    }

    /** Splits at sep (a space splits at any white space) outside quotes and parentheses. */
    static List<String> split(String text, char sep) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder part = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            }
            if (!quoted && depth == 0 && (c == sep || sep == ' ' && Character.isWhitespace(c))) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        parts.removeIf(p -> p.trim().isEmpty());
        return parts;
    }

    /** The SQL of one query being built: joins met on property paths, and the parameters. */
    static final class Sql {
        final DynamicObjectType main;
        final String mainAlias;
        final Map<String, String> joinAliases = new HashMap<>();
        final StringBuilder joins = new StringBuilder();
        final StringBuilder userJoins = new StringBuilder();
        final List<Object> params = new ArrayList<>();
        final List<Object> userJoinParams = new ArrayList<>();

        Sql(DynamicObjectType main, String mainAlias) {
            this.main = main;
            this.mainAlias = mainAlias;
        }

        /** The column of a property path, joining what it passes through; null if no such property. */
        String resolve(String path) {
            String[] parts = path.split("\\.");
            DynamicObjectType type = main;
            String alias = mainAlias;
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                DynamicProperty prop = type.getProperty(parts[i]);
                if (prop == null) {
                    return null;
                }
                boolean last = i == parts.length - 1;
                key.append(parts[i].toLowerCase()).append('.');
                if (prop instanceof EntryProp) {
                    DynamicObjectType entryType = ((EntryProp) prop).getItemType();
                    alias = join(key.toString(), entryType.getAlias(), "fid", alias, type.getPrimaryKey().getAlias());
                    type = entryType;
                } else if (last) {
                    return alias + "." + prop.getAlias();
                } else if (prop instanceof BasedataProp) {
                    DynamicObjectType refType = ((BasedataProp) prop).getComplexType();
                    if (i == parts.length - 2 && refType.getPrimaryKey().getName().equalsIgnoreCase(parts[i + 1])) {
                        return alias + "." + prop.getAlias();
                    }
                    alias = join(key.toString(), refType.getAlias(), refType.getPrimaryKey().getAlias(), alias, prop.getAlias());
                    type = refType;
                } else {
                    return null;
                }
            }
            return null;
        }

        private String join(String key, String table, String column, String parentAlias, String parentColumn) {
            String alias = joinAliases.get(key);
            if (alias == null) {
                alias = "j" + (joinAliases.size() + 1);
                joinAliases.put(key, alias);
                joins.append(" LEFT JOIN ").append(table).append(' ').append(alias).append(" ON ").append(alias)
                        .append('.').append(column).append(" = ").append(parentAlias).append('.').append(parentColumn);
            }
            return alias;
        }

        String column(String path) {
            String column = resolve(path);
            if (column == null) {
                throw new IllegalArgumentException("No property " + path + " on entity " + main.getName());
            }
            return column;
        }

        /** A property path, or an expression whose property paths become columns. */
        String expr(String text) {
            return isPath(text) && !KEYWORDS.contains(text.toLowerCase()) ? column(text) : translate(text);
        }

        String translate(String text) {
            StringBuilder out = new StringBuilder();
            int n = text.length();
            int i = 0;
            while (i < n) {
                char c = text.charAt(i);
                int j = i + 1;
                if (c == '\'') {
                    while (j < n && (text.charAt(j) != '\'' || j + 1 < n && text.charAt(j + 1) == '\'')) {
                        j += text.charAt(j) == '\'' ? 2 : 1;
                    }
                    j = Math.min(j + 1, n);
                    out.append(text, i, j);
                } else if (Character.isLetterOrDigit(c) || c == '_') {
                    while (j < n && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_' || text.charAt(j) == '.')) {
                        j++;
                    }
                    String word = text.substring(i, j);
                    String rest = text.substring(j).trim();
                    String column = Character.isDigit(c) || rest.startsWith("(") || KEYWORDS.contains(word.toLowerCase())
                            ? null : resolve(word);
                    out.append(column == null ? word : column);
                } else {
                    out.append(c);
                }
                i = j;
            }
            return out.toString();
        }

        /** {sql expression, column name} per select item. */
        List<String[]> selectItems(String selectFields) {
            List<String[]> items = new ArrayList<>();
            for (String item : split(selectFields, ',')) {
                item = item.trim();
                List<String> tokens = split(item, ' ');
                String expr = item;
                String name = item;
                if (tokens.size() > 1) {
                    String last = tokens.get(tokens.size() - 1);
                    String before = tokens.get(tokens.size() - 2);
                    // Any word can be an alias (description desc), except the ends of expressions.
                    if (isPath(last) && !last.contains(".") && !EXPR_ENDS.contains(last.toLowerCase())
                            && !"is".equalsIgnoreCase(before) && !"not".equalsIgnoreCase(before)
                            && "+-*/=<>(,|".indexOf(before.charAt(before.length() - 1)) < 0) {
                        name = last;
                        int end = "as".equalsIgnoreCase(before) ? tokens.size() - 2 : tokens.size() - 1;
                        expr = String.join(" ", tokens.subList(0, end));
                    }
                }
                items.add(new String[]{expr(expr), name});
            }
            return items;
        }

        String where(QFilter[] filters) {
            List<String> conditions = new ArrayList<>();
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null) {
                        conditions.add(condition(filter));
                    }
                }
            }
            return String.join(" AND ", conditions);
        }

        private String condition(QFilter filter) {
            String sql = root(filter);
            for (QFilter.QFilterNest nest : filter.getNests(false)) {
                sql = "(" + sql + (nest.isAnd() ? " AND " : " OR ") + condition(nest.getFilter()) + ")";
            }
            return sql;
        }

        private String root(QFilter f) {
            if (f.join) {
                userJoins.append(' ').append(f.sql);
                userJoinParams.addAll(Arrays.asList(f.params));
                return "1 = 1";
            }
            if (f.sql != null) {
                String sql = "(" + translate(f.sql) + ")";
                params.addAll(Arrays.asList(f.params));
                return sql;
            }
            String column = column(f.property.trim());
            String cp = f.cp == null ? "=" : f.cp.trim().toLowerCase().replaceAll("\\s+", " ");
            Object value = f.value;
            switch (cp) {
                case "in":
                case "not in":
                    List<Object> values = values(value);
                    if (values.isEmpty()) {
                        return "in".equals(cp) ? "1 = 0" : "1 = 1";
                    }
                    params.addAll(values);
                    return column + " " + cp.toUpperCase() + " (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
                case "=":
                    if (value == null) {
                        return column + " IS NULL";
                    }
                    break;
                case "!=":
                case "<>":
                    if (value == null) {
                        return column + " IS NOT NULL";
                    }
                    cp = "<>";
                    break;
                case ">":
                case ">=":
                case "<":
                case "<=":
                case "like":
                case "not like":
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported compare type " + f.cp + " on " + f.property);
            }
            params.add(value);
            return column + " " + cp.toUpperCase() + " ?";
        }

        String orderBy(String orderBys) {
            if (orderBys == null) {
                return "";
            }
            List<String> parts = new ArrayList<>();
            for (String item : split(orderBys, ',')) {
                List<String> tokens = split(item.trim(), ' ');
                String dir = tokens.get(tokens.size() - 1).toLowerCase();
                String expr = item.trim();
                if (tokens.size() > 1 && ("asc".equals(dir) || "desc".equals(dir))) {
                    expr = String.join(" ", tokens.subList(0, tokens.size() - 1));
                } else {
                    dir = "";
                }
                parts.add(expr(expr) + (dir.isEmpty() ? "" : " " + dir.toUpperCase()));
            }
            return String.join(", ", parts);
        }
    }
}
