// Stand-in for the report platform (join kinds): only the members this module calls.
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT
}
