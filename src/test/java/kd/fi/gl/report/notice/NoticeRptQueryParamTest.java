/*
 * Checks how NoticeRptQueryParam, through a small subclass, reads a report filter into typed
 * getters and rejects filters that lack required values. param builds the filter, optionally
 * without org or currency. It always adds status C and table head filters for sendorg and
 * receiveorg. The tests then build the subclass with notice type "0" or "1".
 */
package kd.fi.gl.report.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.db.DB;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.exception.GLException;

public class NoticeRptQueryParamTest {

    /** A notice report's parameters, as the notice reports subclass it. */
    static class SendNoticeParam extends NoticeRptQueryParam {
        SendNoticeParam(ReportQueryParam param, String type) {
            // Passes the fixed report key "gl_notice_rpt" together with the notice type each test
            // gives.
            super(param, "gl_notice_rpt", type);
        }
    }

    @BeforeClass
    public static void openDatabase() {
        DB.init("fixtures/accounts.sql");
        DB.getConnection();
    }

    private static ReportQueryParam param(boolean withOrg, boolean withCurrency) {
        FilterInfo filter = new FilterInfo();
        if (withOrg) {
            filter.addFilterItem("org", BusinessDataServiceHelper.loadSingleFromCache(2L, "bos_org"));
        }
        if (withCurrency) {
            // The currency item holds the bd_accounttable record with id 1, which the test expects
            // back as currency id 1.
            filter.addFilterItem("currencyfield", BusinessDataServiceHelper.loadSingleFromCache(1L, "bd_accounttable"));
        }
        filter.addFilterItem("status", "C");
        filter.getTableHeadFilterItems().add(new FilterItemInfo("sendorg", 1L));
        filter.getTableHeadFilterItems().add(new FilterItemInfo("receiveorg", 2L));
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        return param;
    }

    @Test
    public void filterBecomesTypedValues() {
        SendNoticeParam notice = new SendNoticeParam(param(true, true), "0");
        assertEquals(Long.valueOf(2L), notice.getOrgId());
        assertEquals(Long.valueOf(0L), notice.getOpOrgId());
        assertEquals(Long.valueOf(1L), notice.getCurrencyId());
        assertEquals("0", notice.getNoticeCheckType());
        assertEquals("C", notice.getCheckStatus());
        assertFalse(notice.getIncludeCheckOutNotices());
        assertEquals("", notice.getSortInfo());
        // With type "0" only the receiveorg head filter is kept, while type "1" below yields
        // sendorg first.
        assertEquals("receiveorg", notice.getTableHeadFilters().stream().map(FilterItemInfo::getPropName).collect(Collectors.joining()));
        assertEquals("sendorg", new SendNoticeParam(param(true, true), "1").getTableHeadFilters().get(0).getPropName());
    }

    @Test
    public void missingValuesFailWithGLException() {
        ReportQueryParam noFilter = new ReportQueryParam();
        noFilter.setFilter(null);
        // Four inputs: no parameter, a parameter with a null filter, a filter without org, and one
        // without currency; each must throw GLException.
        for (ReportQueryParam param : new ReportQueryParam[]{null, noFilter, param(false, true), param(true, false)}) {
            try {
                new SendNoticeParam(param, "0");
                fail("GLException expected");
            } catch (GLException expected) {
                // the missing filter, org or currency is reported as a GL error
            }
        }
    }
}
