// Stand-in for the report platform (the start: what the platform does to run a report plug-in).
package kd.bos.entity.report;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Runs a report plug-in as the platform does: opens the database (schema, then the data files),
 * builds the filter from a JSON filter, creates the plug-in by class name, calls queryBatchBy and
 * query per batch (query once without batches), or queryQing when asked, then getColumns with the
 * form view's columns (resource views/&lt;form&gt;.json); main prints columns and rows.
 * <p>
 * Filter keys: "form" (view id); a base-data value {"bos_org": 1} (an id array gives a
 * collection); "flexFilters" {"f0001": [value ids]}; "commFilters" {"gl_voucher": "bizdate >=
 * 2024-01-05 and billno = 'V1'"} (conditions joined left to right; 'text', yyyy-MM-dd, numbers,
 * (a, b) lists); "entryFilters" {"customsortentry": [{"fieldcombo": "x"}]}; other keys are plain
 * values (yyyy-MM-dd strings become dates). Single quotes and unquoted keys are allowed.
 */
public class ReportRunner {

    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true)
            .configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern CONDITION = Pattern.compile("\\s*([\\w.]+)\\s*(>=|<=|!=|<>|=|>|<|not like|like|not in|in)\\s*"
            + "('(?:[^']|'')*'|\\([^)]*\\)|\\S+)\\s*(?:(and|or)\\b|$)", Pattern.CASE_INSENSITIVE);

    /** The columns getColumns returned, and every row of every query call. */
    public static class Result {
        public List<AbstractReportColumn> columns;
        public final List<Map<String, Object>> rows = new ArrayList<>();
    }

    /** args: plug-in class, data file(s) (comma-separated), filter file, optionally "queryQing". */
    public static void main(String[] args) throws Throwable {
        Result result = run(args[0], args[2], args.length > 3 && "queryQing".equals(args[3]), args[1].split(","));
        for (AbstractReportColumn column : result.columns) {
            ReportColumn c = (ReportColumn) column;
            System.out.println("column " + c.getFieldKey() + " " + c.getCaption() + (c.isHide() ? " (hidden)" : ""));
        }
        boolean header = true;
        for (Map<String, Object> row : result.rows) {
            if (header) {
                System.out.println(String.join("\t", row.keySet()));
                header = false;
            }
            List<String> values = new ArrayList<>();
            for (Object value : row.values()) {
                values.add(value == null ? "" : value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(value)
                        : value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value.toString());
            }
            System.out.println(String.join("\t", values));
        }
    }

    /**
     * @param filter JSON text, or the path of a JSON file
     * @param data   data files or classpath resources run after the schema
     */
    public static Result run(String pluginClass, String filter, boolean queryQing, String... data) throws Throwable {
        DB.init(data);
        JsonNode filterJson = JSON.readTree(filter.trim().startsWith("{") ? filter
                : new String(Files.readAllBytes(Paths.get(filter)), StandardCharsets.UTF_8));
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filterInfo(filterJson));
        AbstractReportListDataPlugin plugin = (AbstractReportListDataPlugin) Class.forName(pluginClass).getDeclaredConstructor().newInstance();
        plugin.setQueryParam(param);
        Result result = new Result();
        query(plugin, param, queryQing, result);
        // The list asks for its columns once the data is loaded.
        result.columns = plugin.getColumns(viewColumns(filterJson.path("form").asText()));
        return result;
    }

    private static void query(AbstractReportListDataPlugin plugin, ReportQueryParam param, boolean queryQing,
                              Result result) throws Throwable {
        if (queryQing) {
            read((DataSet) plugin.getClass().getMethod("queryQing", ReportQueryParam.class, Object.class)
                    .invoke(plugin, param, null), result);
            return;
        }
        DataSet batches = plugin.queryBatchBy(param);
        if (batches == null) {
            read(plugin.query(param, null), result);
            return;
        }
        Iterator<Row> rows = batches.iterator();
        while (rows.hasNext()) {
            List<Row> batch = new ArrayList<>();
            while (rows.hasNext() && batch.size() < Math.max(1, param.byBatchInfo().getCountPerBatch())) {
                batch.add(rows.next());
            }
            param.byBatchInfo().setCurrentBatchRows(batch);
            read(plugin.query(param, null), result);
        }
    }

    private static void read(DataSet dataSet, Result result) {
        String[] fields = dataSet.getRowMeta().getFieldNames();
        for (Row row : dataSet) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (int i = 0; i < fields.length; i++) {
                values.put(fields[i], row.get(i));
            }
            result.rows.add(values);
        }
    }

    private static List<AbstractReportColumn> viewColumns(String form) throws Exception {
        List<AbstractReportColumn> columns = new ArrayList<>();
        InputStream in = ReportRunner.class.getClassLoader().getResourceAsStream("views/" + form + ".json");
        if (in == null) {
            return columns;
        }
        for (JsonNode node : JSON.readTree(in)) {
            ReportColumn column = new ReportColumn();
            column.setFieldKey(node.path("key").asText());
            column.setCaption(new LocaleString(node.path("caption").asText()));
            column.setFieldType(node.path("type").asText("text"));
            column.setEntityId(node.path("entity").asText(null));
            column.setHide(node.path("hide").asBoolean());
            columns.add(column);
        }
        in.close();
        return columns;
    }

    private static FilterInfo filterInfo(JsonNode json) throws ParseException {
        FilterInfo filter = new FilterInfo();
        Iterator<Map.Entry<String, JsonNode>> items = json.fields();
        while (items.hasNext()) {
            Map.Entry<String, JsonNode> item = items.next();
            String key = item.getKey();
            JsonNode node = item.getValue();
            if ("flexFilters".equals(key)) {
                node.fields().forEachRemaining(flex -> {
                    Set<Object> ids = new HashSet<>();
                    flex.getValue().forEach(id -> ids.add(id.asLong()));
                    filter.getFlexFilterItems().add(new FilterItemInfo(flex.getKey(), ids));
                });
            } else if ("commFilters".equals(key)) {
                Iterator<Map.Entry<String, JsonNode>> comm = node.fields();
                while (comm.hasNext()) {
                    Map.Entry<String, JsonNode> entity = comm.next();
                    List<QFilter> filters = new ArrayList<>();
                    filters.add(parseFilter(entity.getValue().asText()));
                    filter.getCommFilters().put(entity.getKey(), filters);
                }
            } else if ("entryFilters".equals(key)) {
                Iterator<Map.Entry<String, JsonNode>> entries = node.fields();
                while (entries.hasNext()) {
                    Map.Entry<String, JsonNode> entry = entries.next();
                    List<DynamicObject> rows = new ArrayList<>();
                    for (JsonNode rowJson : entry.getValue()) {
                        DynamicObject row = new DynamicObject(new DynamicObjectType(entry.getKey()));
                        Iterator<Map.Entry<String, JsonNode>> cells = rowJson.fields();
                        while (cells.hasNext()) {
                            Map.Entry<String, JsonNode> cell = cells.next();
                            row.set(cell.getKey(), value(cell.getValue()));
                        }
                        rows.add(row);
                    }
                    filter.getOtherEntryFilter().put(entry.getKey(), rows);
                }
            } else if (node.isObject()) {
                // Base data: {"entity": id} or {"entity": [ids]}, loaded from the database.
                Map.Entry<String, JsonNode> ref = node.fields().next();
                if (ref.getValue().isArray()) {
                    DynamicObjectCollection objs = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(ref.getKey()));
                    for (JsonNode id : ref.getValue()) {
                        objs.add(BusinessDataServiceHelper.loadSingleFromCache(value(id), ref.getKey()));
                    }
                    filter.addFilterItem(key, objs);
                } else {
                    filter.addFilterItem(key, BusinessDataServiceHelper.loadSingleFromCache(value(ref.getValue()), ref.getKey()));
                }
            } else if (!"form".equals(key)) {
                filter.addFilterItem(key, value(node));
            }
        }
        return filter;
    }

    private static Object value(JsonNode node) throws ParseException {
        if (node.isNull()) {
            return null;
        } else if (node.isBoolean()) {
            return node.asBoolean();
        } else if (node.isIntegralNumber()) {
            return node.asLong();
        } else if (node.isNumber()) {
            return node.decimalValue();
        }
        return DATE.matcher(node.asText()).matches() ? new SimpleDateFormat("yyyy-MM-dd").parse(node.asText()) : node.asText();
    }

    /** Conditions "property op value" joined with and/or, chained left to right as the platform does. */
    static QFilter parseFilter(String text) throws ParseException {
        Matcher m = CONDITION.matcher(text);
        QFilter filter = null;
        String join = null;
        int end = 0;
        while (end < text.length() && m.region(end, text.length()).lookingAt()) {
            QFilter condition = new QFilter(m.group(1), m.group(2).toLowerCase(), literal(m.group(3)));
            filter = filter == null ? condition : "or".equalsIgnoreCase(join) ? filter.or(condition) : filter.and(condition);
            join = m.group(4);
            end = m.end();
        }
        if (filter == null || end < text.length()) {
            throw new IllegalArgumentException("Cannot read filter text at: " + text.substring(end));
        }
        return filter;
    }

    private static Object literal(String text) throws ParseException {
        if (text.startsWith("'")) {
            return text.substring(1, text.length() - 1).replace("''", "'");
        } else if (text.startsWith("(")) {
            List<Object> values = new ArrayList<>();
            for (String item : text.substring(1, text.length() - 1).split(",")) {
                values.add(literal(item.trim()));
            }
            return values;
        } else if (DATE.matcher(text).matches()) {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        }
        return text.contains(".") ? new BigDecimal(text) : (Object) Long.valueOf(text);
    }
}
