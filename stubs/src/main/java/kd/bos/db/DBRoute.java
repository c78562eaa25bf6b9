// Stand-in for the report platform (database route): only the members this module calls.
package kd.bos.db;

/** Names a database; there is only one here, so every route leads to it. */
public class DBRoute {
}
