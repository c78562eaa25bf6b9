/*
 * Holds the result rows of one tree node, with an optional node value; the first row is the node's
 * total, so getSumData reads that row and returns null when the list is null or empty.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import java.util.List;

import kd.fi.gl.report.accbalance.v2.model.BalanceRow;

/**
 * 一个节点的结果行：首行是该节点的合计行，其后是下级行
 */
public class BalanceRowList {

    private final Object value;
    private final List<BalanceRow> rows;

    public BalanceRowList(Object value, List<BalanceRow> rows) {
        this.value = value;
        this.rows = rows;
    }

    public BalanceRowList(List<BalanceRow> rows) {
        this(null, rows);
    }

    public Object getValue() {
        return value;
    }

    public List<BalanceRow> getAllData() {
        return rows;
    }

    /**
     * The first row, or null for an empty list.
     */
    public BalanceRow getSumData() {
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }
}
