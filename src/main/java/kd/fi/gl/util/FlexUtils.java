package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;
import kd.bos.entity.property.FlexProp;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.tuple.Triple;

/**
 * 核算维度工具
 */
public class FlexUtils {

    /**
     * The balance entity with a property per assist dimension (flex field), the filters on the
     * chosen values (when filterValues; none chosen = all), and the select fields naming each
     * value column by its flex field. No value reads 0, and a chosen 0 picks those rows.
     */
    public static Triple<MainEntityType, List<QFilter>, List<String>> buildDynamicORMAssistOnBalanceWithZero(
            Map<String, Set<Object>> assistEntries, String balEntity, boolean filterValues) {
        MainEntityType type;
        try {
            // Properties are registered on this clone, not on the cached entity type.
            type = (MainEntityType) EntityMetadataCache.getDataEntityType(balEntity).clone();
        } catch (CloneNotSupportedException e) {
            // A type that cannot be cloned is reported as a bad argument.
            throw new IllegalArgumentException(e);
        }
        List<String> props = new ArrayList<>();
        List<String> selects = new ArrayList<>();
        List<QFilter> filters = new ArrayList<>();
        assistEntries.forEach((flexField, values) -> {
            // The filter below uses this same coalesced expression, so a chosen 0 matches rows
            // without the dimension.
            String value = "COALESCE(assgrp_" + flexField + ".assval, 0)";
            props.add("assgrp_" + flexField);
            selects.add(value + " " + flexField);
            // Null or empty values, or filterValues false, add no filter for that dimension.
            if (filterValues && values != null && !values.isEmpty()) {
                // One placeholder per value, so three values give "in (?,?,?)".
                filters.add(QFilter.of(value + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")",
                        values.toArray()));
            }
        });
        // The callback is left empty. Each listener registers the assgrp_ properties collected
        // above on the clone.
        for (IRegisterPropertyListener listener : ((FlexProp) type.getProperty("assgrp")).extendFlexProperties(balEntity,
                flex -> { })) {
            listener.registerComplexProperty(new RegisterPropertyArgs(type, props, new ArrayList<>()));
        }
        return Triple.of(type, filters, selects);
    }
}
