// Stand-in for the report platform (query filter): only the members this module calls.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A condition on a property path ({@code new QFilter("org.number", "=", "01")}), a text condition
 * ({@code QFilter.of("longnumber like ?", "1001%")}, property names in the text become columns), or
 * a join fragment ({@code QFilter.joinSQL(...)}, put into FROM as written; as a condition it is
 * true), with nested filters chained by {@code and}/{@code or}, which change this filter and
 * return it. The chain is read left to right: {@code a.and(b).or(c)} is {@code (a AND b) OR c}.
 * Compare types: = != <> > >= < <= in, not in, like, not like; "= null" and "!= null" test for null;
 * "in" takes a collection or an array.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    final String property;
    final String cp;
    final Object value;
    /** Text of QFilter.of or of joinSQL; null for a property condition. */
    final String sql;
    final Object[] params;
    final boolean join;
    private List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, null, new Object[0], false);
    }

    private QFilter(String property, String cp, Object value, String sql, Object[] params, boolean join) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.sql = sql;
        this.params = params == null ? new Object[0] : params;
        this.join = join;
    }

    public static QFilter of(String expression, Object... params) {
        return new QFilter(null, null, null, expression, params, false);
    }

    /** A join fragment such as "inner join T x on x.fid = bd_accountview.fid and x.fitem = ?". */
    public static QFilter joinSQL(String entityName, String joinSql, Object... params) {
        return new QFilter(null, null, null, joinSql, params, true);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(true, filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(false, filter));
        }
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The filters chained onto this one (the code asks only for these, not their own chains). */
    public List<QFilterNest> getNests(boolean recursive) {
        return nests;
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value, sql, params.clone(), join);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.isAnd(), nest.getFilter().copy()));
        }
        return copy;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final boolean and;
        private final QFilter filter;

        QFilterNest(boolean and, QFilter filter) {
            this.and = and;
            this.filter = filter;
        }

        public boolean isAnd() {
            return and;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
