package kd.fi.gl.report.subsidiary.v2.core.ds;

/**
 * 明细账数据源，在当前 SubsidiaryQueryContext 内取数
 */
public interface IDataSource<T> {

    /**
     * Call only while a SubsidiaryQueryContext is open on this thread.
     */
    Iterable<T> getData();
}
