package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;

/**
 * 报表工具
 */
public class ReportHelper {

    /**
     * Per flex filter item, in order: (assist type name, "value source entity,flex field"). The
     * value source is empty for an assist type without base data behind it.
     */
    public static List<Tuple<String, String>> buildAssTypenameList(ReportQueryParam reportQueryParam) {
        // Each flex filter item gives exactly one tuple, in the order of the filter's flex items.
        List<FilterItemInfo> flexFilterItems = reportQueryParam.getFilter().getFlexFilterItems();
        List<Tuple<String, String>> list = new ArrayList<>(flexFilterItems.size());
        for (FilterItemInfo item : flexFilterItems) {
            // Only the first assist type whose flexfield equals the item's property name is used.
            DynamicObject assistType = QueryServiceHelper.query("bd_asstacttype", "name, valuesource.number valuesource",
                    new QFilter("flexfield", "=", item.getPropName()).toArray()).get(0);
            String valueSource = assistType.getString("valuesource");
            // A null value source becomes an empty string, so the second element always has one
            // comma. With no value source and property f1 it reads ",f1".
            list.add(new Tuple<>(assistType.getString("name"), (valueSource == null ? "" : valueSource) + "," + item.getPropName()));
        }
        return list;
    }

    /**
     * A shown column of the given field key and type ("text", "basedata", "amount", ...).
     */
    public static ReportColumn createColumn(LocaleString caption, String fieldKey, String fieldType) {
        ReportColumn column = new ReportColumn();
        column.setCaption(caption);
        column.setFieldKey(fieldKey);
        column.setFieldType(fieldType);
        return column;
    }

    /**
     * The hidden org column that flex (assist) values are read under.
     */
    public static ReportColumn createFlexOrgidColumn() {
        ReportColumn column = createColumn(new LocaleString(ResManager.loadKDString("核算组织", "ReportHelper_0", "fi-gl-report")),
                "flexorgid", "basedata");
        // Points the column at org base data so the flex org id resolves to an org.
        column.setEntityId("bos_org");
        // Kept in the row data but not shown on the report.
        column.setHide(true);
        return column;
    }
}
