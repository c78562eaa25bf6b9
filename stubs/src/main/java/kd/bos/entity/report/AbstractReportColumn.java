// Stand-in for the report platform (report column base): only the members this module calls.
package kd.bos.entity.report;

/** A report column: a {@link ReportColumn} or a {@link ReportColumnGroup} of columns. */
public abstract class AbstractReportColumn {
}
