// Stand-in for the report platform (sharding hint compare kinds): only the members this module calls.
package kd.bos.xdb.sharding.sql;

public enum FilterType {
    in_range
}
