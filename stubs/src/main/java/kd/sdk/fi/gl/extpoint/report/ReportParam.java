// Stand-in for the finance SDK (report row-hiding parameter): only the members this module calls.
package kd.sdk.fi.gl.extpoint.report;

import java.util.Objects;

import kd.bos.entity.report.ReportQueryParam;

/** The report an extension is asked about: its type and query parameter (no extension here reads them, so they are not kept). */
public class ReportParam {

    public ReportParam(ReportType reportType, ReportQueryParam queryParam) {
    }

    /** Reports that offer row hiding, by report form id. */
    public enum ReportType {
        /** 辅助账明细账 */
        AUX_SUBLEDGER("t_rpt_aux_subledger"),
        UNSUPPORTED(null);

        private final String entityId;

        ReportType(String entityId) {
            this.entityId = entityId;
        }

        /** UNSUPPORTED for a form id of no listed report. */
        public static ReportType of(String entityId) {
            for (ReportType type : values()) {
                if (type != UNSUPPORTED && Objects.equals(type.entityId, entityId)) {
                    return type;
                }
            }
            return UNSUPPORTED;
        }
    }
}
