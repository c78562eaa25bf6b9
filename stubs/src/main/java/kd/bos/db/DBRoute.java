// Stand-in for the report platform (database route): only the members this module calls.
package kd.bos.db;

/** Names a database; there is only one here, so every route leads to it. */
public class DBRoute {
    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }
}
