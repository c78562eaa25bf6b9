package kd.fi.gl.report.subsidiary.v2.core.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;

/**
 * 核算维度值组：弹性域字段 -> 值（0 为空）
 */
public class AssistValueGroup {

    private final Map<String, Long> values = new LinkedHashMap<>();

    /**
     * Reads each dimension from the row's column of its flex field; empty ones only when exporting all.
     */
    public static AssistValueGroup create(Map<String, Set<Object>> assistEntries, Row row, boolean exportAll) {
        AssistValueGroup group = new AssistValueGroup();
        for (String flexField : assistEntries.keySet()) {
            Long value = row.getLong(flexField);
            // && binds before ||: with exportAll every field is kept, null included; otherwise
            // null and 0 are dropped, so a group may have fewer keys than assistEntries.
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
