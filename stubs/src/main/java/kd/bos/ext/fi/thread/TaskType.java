// Stand-in for the finance platform extension (thread task kinds): only the members this module calls.
package kd.bos.ext.fi.thread;

public enum TaskType {
    GL_ACCOUNT_BALANCE_QUERY_DATA
}
