// Stand-in for the report platform (database access): only the members this module calls.
package kd.bos.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The one embedded H2 database (in memory) behind the ORM stand-in.
 * <p>
 * Open it with {@code kd.bos.db.DB.init("example/data.sql")}: this makes a fresh, empty
 * database, runs {@code schema.sql} from the classpath (src/main/resources), then each given
 * script in order; a script is a file path, or else a classpath resource name
 * ({@code DB.init("fixtures/accounts.sql")}). Every call starts over with a new database, so tests
 * call it once per test class; {@code DB.init()} gives the schema alone. Queries made before any
 * init open the schema alone.
 */
public class DB {
    private static Connection connection;
    private static int generation;

    public static synchronized void init(String... scripts) {
        try {
            if (connection != null) {
                connection.close();
            }
            connection = DriverManager.getConnection("jdbc:h2:mem:kd" + (++generation));
            runScript("schema.sql", false);
            for (String script : scripts) {
                runScript(script, new File(script).isFile());
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open the database: " + e.getMessage(), e);
        }
    }

    private static void runScript(String name, boolean file) throws SQLException {
        String url = file ? new File(name).getAbsolutePath() : "classpath:/" + name.replaceFirst("^/", "");
        try (Statement st = connection.createStatement()) {
            st.execute("RUNSCRIPT FROM '" + url.replace("'", "''") + "' CHARSET 'UTF-8'");
        }
    }

    public static synchronized Connection getConnection() {
        if (connection == null) {
            init();
        }
        return connection;
    }

    /** Counts the opens, so that metadata read from an earlier database is dropped. */
    public static synchronized int getGeneration() {
        return generation;
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        synchronized (DB.class) {
            try (Statement st = getConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
                return handler.handle(rs);
            } catch (Exception e) {
                throw new IllegalStateException(e.getMessage() + " in: " + sql, e);
            }
        }
    }
}
