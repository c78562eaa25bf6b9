// Stand-in for the report platform (report column group): only the members this module calls.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

/** A group header over child columns; the children list is the group's own and may be added to. */
public class ReportColumnGroup extends AbstractReportColumn {

    private final List<AbstractReportColumn> children = new ArrayList<>();

    public List<AbstractReportColumn> getChildren() {
        return children;
    }
}
