// Stand-in for the report platform (logging): only the members this module calls.
package kd.bos.logging;

/** A logger; "{}" in a message is replaced by the next argument. */
public interface Log {

    void info(String msg, Object... args);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
