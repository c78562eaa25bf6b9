/*
 * Contract for a source of balance rows, read according to the current query context.
 */
package kd.fi.gl.report.accbalance.v2.ds;

import java.util.Iterator;

import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;

/**
 * 余额表数据源：按当前查询上下文读出的余额数据行
 */
public interface IDataSource {

    Iterator<IBalanceRow> getData();
}
