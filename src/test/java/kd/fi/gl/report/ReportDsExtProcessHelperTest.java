/*
 * Checks ReportDsExtProcessHelper.doExtProcess, which applies row-hiding extensions to a report
 * data set. With HideVoucherRowsSpi on, the auxiliary subledger report loses its voucher rows.
 * Another report, a data set without a rowtype column, or a context class loader that finds no
 * extension registrations each gets back the same data set instance. HideVoucherRowsSpi.enabled is
 * static, so each test resets it in finally to keep later tests unaffected.
 */
package kd.fi.gl.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.entity.report.ReportQueryParam;

public class ReportDsExtProcessHelperTest {

    private static final String AUX_SUBLEDGER = "t_rpt_aux_subledger";

    private static DataSet rows(String typeField) {
        DataSetBuilder builder = Algo.create("test").createDataSetBuilder(
            new RowMeta(new String[]{"id", typeField}, new DataType[]{DataType.LongType, DataType.StringType}));
        // The two "2" rows are the ones the first test expects to be removed.
        String[] types = {"1", "2", "2", "4", "5"};
        for (int i = 0; i < types.length; i++) {
            builder.append(new Object[]{(long) i, types[i]});
        }
        return builder.build();
    }

    private static List<String> types(DataSet ds, String typeField) {
        List<String> types = new ArrayList<>();
        ds.forEach(row -> types.add(row.getString(typeField)));
        return types;
    }

    @Test
    public void hidesTheRowTypesAnExtensionAsksFor() {
        HideVoucherRowsSpi.enabled = true;
        try {
            DataSet result = ReportDsExtProcessHelper.doExtProcess(new ReportQueryParam(), rows("rowtype"), AUX_SUBLEDGER);
            assertEquals(Arrays.asList("1", "4", "5"), types(result, "rowtype"));
        } finally {
            // Reset here so other tests see the extension off, even when an assertion fails.
            HideVoucherRowsSpi.enabled = false;
        }
    }

    @Test
    public void keepsRowsOfUnsupportedReportsOrWithoutRowType() {
        HideVoucherRowsSpi.enabled = true;
        try {
            DataSet ds = rows("rowtype");
            // assertSame requires the same instance back, not just equal rows.
            assertSame(ds, ReportDsExtProcessHelper.doExtProcess(new ReportQueryParam(), ds, "gl_rpt_other"));
            ds = rows("kind");
            assertSame(ds, ReportDsExtProcessHelper.doExtProcess(new ReportQueryParam(), ds, AUX_SUBLEDGER));
        } finally {
            HideVoucherRowsSpi.enabled = false;
        }
    }

    @Test
    public void keepsRowsWithoutExtension() {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // A class loader that finds no extension registrations.
        thread.setContextClassLoader(new URLClassLoader(new URL[0], null));
        try {
            ReportQueryParam param = new ReportQueryParam();
            DataSet ds = rows("rowtype");
            assertSame(ds, ReportDsExtProcessHelper.doExtProcess(param, ds, AUX_SUBLEDGER));
            // The helper records in the custom parameters that no extension proxy was found.
            assertEquals("false", param.getCustomParam().get("hasExtProxy"));
        } finally {
            // Restoring the loader lets later tests find the extension again.
            thread.setContextClassLoader(loader);
        }
    }
}
