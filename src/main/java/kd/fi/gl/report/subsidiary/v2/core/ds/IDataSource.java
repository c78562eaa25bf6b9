package kd.fi.gl.report.subsidiary.v2.core.ds;

/**
 * 明细账数据源：在当前 {@link kd.fi.gl.report.subsidiary.v2.core.SubsidiaryQueryContext} 内读取数据并转成行。
 */
public interface IDataSource<T> {

    Iterable<T> getData();
}
