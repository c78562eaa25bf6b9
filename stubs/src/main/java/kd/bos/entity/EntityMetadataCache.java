// Stand-in for the report platform (entity metadata cache): only the members this module calls.
package kd.bos.entity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.LongProp;

/**
 * Entity metadata read from the open database's INFORMATION_SCHEMA, following the conventions in
 * the header of schema.sql: table = entity, column f&lt;x&gt; = property x, fid = id, a column
 * commented 'ref:&lt;entity&gt;' = reference property (its name without the f and the id), a table
 * commented 'entry:&lt;entity&gt;.&lt;entry&gt;' = an entry (fentryid = id, fid = parent id).
 * Entities with an fnumber column are base data. Reopening the database clears the cache.
 */
public class EntityMetadataCache {
    private static final String ASSIST_TABLE = "gl_assist_bd";
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    /** table -> rows of {column, data type, remarks}, in column order. */
    private static final Map<String, List<String[]>> COLUMNS = new LinkedHashMap<>();
    /** parent table -> entry tables; entry table -> entry name. */
    private static final Map<String, List<String>> ENTRIES = new HashMap<>();
    private static final Map<String, String> ENTRY_NAMES = new HashMap<>();
    private static int generation = -1;

    /** Locks the database, as the ORM does when it reads metadata while reading rows (one lock order). */
    public static MainEntityType getDataEntityType(String name) {
        synchronized (DB.class) {
            return type(name);
        }
    }

    private static MainEntityType type(String name) {
        Connection connection = DB.getConnection();
        if (generation != DB.getGeneration()) {
            readSchema(connection);
            generation = DB.getGeneration();
        }
        String table = name.toLowerCase();
        MainEntityType type = TYPES.get(table);
        if (type == null) {
            List<String[]> columns = COLUMNS.get(table);
            if (columns == null || ENTRY_NAMES.containsKey(table)) {
                throw new IllegalArgumentException("No entity " + name + " in the schema");
            }
            boolean basedata = columns.stream().anyMatch(c -> "fnumber".equals(c[0]));
            type = basedata ? new BasedataEntityType(table) : new MainEntityType(table);
            TYPES.put(table, type);
            addColumns(type, columns, false);
            for (String entryTable : ENTRIES.getOrDefault(table, new ArrayList<>())) {
                EntityType entryType = new EntityType(ENTRY_NAMES.get(entryTable));
                entryType.setAlias(entryTable);
                addColumns(entryType, COLUMNS.get(entryTable), true);
                type.addProperty(new EntryProp(entryType.getName(), entryType));
            }
        }
        return type;
    }

    private static void readSchema(Connection connection) {
        TYPES.clear();
        COLUMNS.clear();
        ENTRIES.clear();
        ENTRY_NAMES.clear();
        try (Statement st = connection.createStatement()) {
            ResultSet rs = st.executeQuery("SELECT TABLE_NAME, COLUMN_NAME, DATA_TYPE, REMARKS FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY TABLE_NAME, ORDINAL_POSITION");
            while (rs.next()) {
                COLUMNS.computeIfAbsent(rs.getString(1).toLowerCase(), t -> new ArrayList<>())
                        .add(new String[]{rs.getString(2).toLowerCase(), rs.getString(3), rs.getString(4)});
            }
            rs = st.executeQuery("SELECT TABLE_NAME, REMARKS FROM INFORMATION_SCHEMA.TABLES"
                    + " WHERE TABLE_SCHEMA = 'PUBLIC' AND REMARKS LIKE 'entry:%'");
            while (rs.next()) {
                String table = rs.getString(1).toLowerCase();
                String target = rs.getString(2).substring("entry:".length()).trim().toLowerCase();
                int dot = target.lastIndexOf('.');
                ENTRIES.computeIfAbsent(target.substring(0, dot), t -> new ArrayList<>()).add(table);
                ENTRY_NAMES.put(table, target.substring(dot + 1));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addColumns(EntityType type, List<String[]> columns, boolean entry) {
        String pkColumn = entry ? "fentryid" : "fid";
        if (columns.stream().noneMatch(c -> pkColumn.equals(c[0]))) {
            // No fid: the first column is the key "id", and keeps its own property too.
            type.setPrimaryKey(property("id", columns.get(0)));
            type.addProperty(type.getPrimaryKey());
        }
        for (String[] column : columns) {
            String col = column[0];
            String remarks = column[2] == null ? "" : column[2].trim();
            if (entry && "fid".equals(col)) {
                continue;
            }
            DynamicProperty prop;
            if (pkColumn.equals(col)) {
                prop = property("id", column);
                type.setPrimaryKey(prop);
            } else if (remarks.startsWith("ref:")) {
                String target = remarks.substring("ref:".length()).trim().toLowerCase();
                BasedataProp ref = ASSIST_TABLE.equals(target) ? new FlexProp() : new BasedataProp();
                ref.setName(col.substring(1, col.endsWith("id") ? col.length() - 2 : col.length()));
                ref.setAlias(col);
                ref.setComplexTypeName(target);
                prop = ref;
            } else {
                prop = property(col.startsWith("f") ? col.substring(1) : col, column);
            }
            type.addProperty(prop);
        }
    }

    private static DynamicProperty property(String name, String[] column) {
        DynamicProperty prop = "BIGINT".equals(column[1]) ? new LongProp() : new DynamicProperty();
        prop.setName(name);
        prop.setAlias(column[0]);
        return prop;
    }
}
