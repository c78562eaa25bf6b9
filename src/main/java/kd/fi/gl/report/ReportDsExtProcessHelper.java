/*
 * Removes report rows of the row types that IReportRowHideSpi extension plugins ask to hide.
 * Whether any plugin exists is stored as "true" or "false" under "hasExtProxy" in the query's
 * custom parameters, so later calls with the same parameters skip the plugin lookup. The data set
 * is returned unchanged when there is no plugin, the report type is unsupported, nothing is to be
 * hidden, or the data set lacks the row-type column.
 */
package kd.fi.gl.report;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.gl.report.rowtype.RptRowTypeValue;
import kd.sdk.fi.gl.extpoint.report.IReportRowHideSpi;
import kd.sdk.fi.gl.extpoint.report.ReportParam;
import kd.sdk.fi.gl.extpoint.report.RowType;

/**
 * 按扩展点结果隐藏报表中指定行类型的行
 */
public class ReportDsExtProcessHelper {

    public static DataSet doExtProcess(ReportQueryParam queryParam, DataSet result, String entityId) {
        String hasExtProxy = (String) queryParam.getCustomParam().get("hasExtProxy");
        if(StringUtils.isEmpty(hasExtProxy)){
            PluginProxy<IReportRowHideSpi> proxy = PluginProxy.create(IReportRowHideSpi.class, "kd.sdk.fi.gl.extpoint.report.IReportRowHideSpi.needHide");
            if (CollectionUtils.isEmpty(proxy.getPlugins())) {
                hasExtProxy = "false";
            }else{
                hasExtProxy = "true";
            }
            queryParam.getCustomParam().put("hasExtProxy", hasExtProxy);
        }
        if(Objects.equals(hasExtProxy,"false")){
            return result;
        }

        PluginProxy<IReportRowHideSpi> extProxy = PluginProxy.create(IReportRowHideSpi.class, "kd.sdk.fi.gl.extpoint.report.IReportRowHideSpi.needHide");
        ReportParam.ReportType reportType = ReportParam.ReportType.of(entityId);
        if(reportType != ReportParam.ReportType.UNSUPPORTED){
            ReportParam reportParam = new ReportParam(reportType, queryParam);
            Set<String> hideRowTypeValues = new HashSet<>();
            RptRowTypeValue rptRowTypeValue = RptRowTypeValue.getInstance(reportType);
            for (RowType rowType : RowType.values()) {
                String valueOfType = rptRowTypeValue.getValueOfType(rowType);
                // A value of "-1" means this row type has no value in this report, so the plugins
                // are not asked about it.
                if(valueOfType.equals("-1")){
                    continue;
                }
                // The row type is hidden if any plugin returns true for it.
                extProxy.callReplace(plugin -> plugin.needHide(reportParam, rowType)).stream().filter(x -> x).findAny().ifPresent(x->{
                    hideRowTypeValues.add(valueOfType);
                });
            }
            if(!hideRowTypeValues.isEmpty()){
                FilterFunction f = new FilterFunction() {
                    @Override
                    public boolean test(Row row) {
                        return !hideRowTypeValues.contains(row.getString(rptRowTypeValue.getRowTypeField()));
                    }
                };
                // The filter is applied only when the data set has the row-type column, since the
                // test reads that column from each row.
                if(result.getRowMeta().getFieldIndex(rptRowTypeValue.getRowTypeField(), false)!=-1){
                    result = result.filter(f);
                }
            }
        }
        return result;
    }
}
