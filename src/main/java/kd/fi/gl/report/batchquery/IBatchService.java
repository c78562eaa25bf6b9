/*
 * Lists every batch of one report query as rows of type T.
 */
package kd.fi.gl.report.batchquery;

import java.util.List;

import kd.bos.entity.report.ReportQueryParam;

/**
 * 分批服务：给出一次报表查询的全部批次
 */
public interface IBatchService<T> {

    List<T> getBatchRows(ReportQueryParam queryParam);
}
