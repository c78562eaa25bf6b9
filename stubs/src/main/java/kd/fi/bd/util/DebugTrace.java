// Stand-in for the finance base-data utilities (debug tracing switch): only the members this module calls.
package kd.fi.bd.util;

/** Tracing is on when the system property fi.bd.debugtrace is true. */
public class DebugTrace {

    public static boolean enable() {
        return Boolean.getBoolean("fi.bd.debugtrace");
    }
}
