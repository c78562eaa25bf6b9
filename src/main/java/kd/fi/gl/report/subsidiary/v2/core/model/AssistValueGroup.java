package kd.fi.gl.report.subsidiary.v2.core.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;

/**
 * 核算维度值组：一行的各核算维度值，按维度的弹性域字段
 */
public class AssistValueGroup {

    private final Map<String, Long> values = new LinkedHashMap<>();

    /**
     * Reads each dimension's value from the row's column named by its flex field (0 = no value).
     * Dimensions without a value are kept only when exporting all, so that every one has a column.
     */
    public static AssistValueGroup create(Map<String, Set<Object>> assistEntries, Row row, boolean exportAll) {
        AssistValueGroup group = new AssistValueGroup();
        for (String flexField : assistEntries.keySet()) {
            Long value = row.getLong(flexField);
            if (exportAll || value != null && value != 0L) {
                group.values.put(flexField, value);
            }
        }
        return group;
    }

    public Map<String, Long> getValues() {
        return values;
    }
}
