/*
 * Reads the gl_rptfieldsetting rows of one report entity and turns each into a ReportColumn,
 * taking its field key, its name as the caption, and its field type.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 报表自定义字段设置
 */
public class ReportFieldSettingUtil {

    /**
     * The custom columns set up for the report (gl_rptfieldsetting), in their order.
     */
    public static List<ReportColumn> createCustomColumns(String rptEntity) {
        List<ReportColumn> columns = new ArrayList<>(4);
        // No sort field is passed to the query, so the columns follow the order in which the query
        // returns the settings. With no settings, the list is empty.
        QueryServiceHelper.query("gl_rptfieldsetting", "fieldkey, name, fieldtype", new QFilter("rptentity", "=", rptEntity).toArray())
                .forEach(setting -> {
                    ReportColumn column = new ReportColumn();
                    column.setFieldKey(setting.getString("fieldkey"));
                    column.setCaption(new LocaleString(setting.getString("name")));
                    column.setFieldType(setting.getString("fieldtype"));
                    columns.add(column);
                });
        return columns;
    }
}
