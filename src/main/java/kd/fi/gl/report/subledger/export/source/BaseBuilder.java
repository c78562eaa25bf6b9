package kd.fi.gl.report.subledger.export.source;

import java.util.List;
import java.util.function.Function;

import kd.bos.entity.report.FilterInfo;
import kd.fi.gl.report.subledger.export.SubLedgerQueryContext;

/**
 * A row source of the subledger export: it builds its rows for some orgs of the export inside
 * the current {@link SubLedgerQueryContext}.
 */
public abstract class BaseBuilder {

    protected final Long[] orgs;
    protected final SubLedgerQueryContext context;
    protected final FilterInfo filterInfo;

    protected BaseBuilder(Long[] orgs) {
        this.orgs = orgs;
        // A builder must be made inside an open SubLedgerQueryContext on the same thread.
        // Otherwise context is null and the next line throws NullPointerException.
        this.context = SubLedgerQueryContext.getCurrent();
        this.filterInfo = context.getFilterInfo();
    }

    /** The select fields the given column list names for this export, comma separated. */
    protected String getSelectField(Function<SubLedgerQueryContext, List<String>> selectors) {
        // Example: ["org", "period"] gives "org,period".
        return String.join(",", selectors.apply(context));
    }
}
