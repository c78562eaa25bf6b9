/*
 * Immutable key for a detail group, made of a measure unit, an assist group id and common assist
 * values. Trailing missing values count as 0, and equals, compareTo and hashCode follow that rule
 * together. This lets the key sort and match rows from different sources. createGrp maps groups
 * that are entirely zero to the shared EMPTY instance. Other groups go through the query context's
 * cache.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import kd.fi.gl.report.accbalance.v2.AccBalQueryContext;

/**
 * 明细分组：计量单位 + 核算维度组合 + 通用辅助维度值
 */
public class BalDetailGroup implements Comparable<BalDetailGroup>, Serializable {

    public static final long[] NO_COM_ASSIST = new long[0];

    public static final BalDetailGroup EMPTY = new BalDetailGroup(0L, 0L, NO_COM_ASSIST);

    private final long measureUnit;
    private final long assgrpId;
    private final long[] comAssistIds;

    public BalDetailGroup(long measureUnit, long assgrpId, long[] comAssistIds) {
        this.measureUnit = measureUnit;
        this.assgrpId = assgrpId;
        // A null array is replaced, so the comparison and hashing code never see null.
        this.comAssistIds = comAssistIds == null ? NO_COM_ASSIST : comAssistIds;
    }

    /**
     * A group without measure unit, assist group and common assist values is EMPTY; others are
     * shared per query context.
     */
    public static BalDetailGroup createGrp(AccBalQueryContext context, Long measureUnit, Long assgrpId, long[] comAssistIds) {
        BalDetailGroup grp = new BalDetailGroup(measureUnit == null ? 0L : measureUnit,
                assgrpId == null ? 0L : assgrpId, comAssistIds);
        // The null checks only apply to callers that pass boxed nulls. Because missing values
        // count as 0, a group with measure unit 0, assist group 0 and values {0, 0} also becomes
        // EMPTY.
        if (EMPTY.equals(grp)) {
            return EMPTY;
        }
        return context.getFromCache(grp, () -> grp);
    }

    public long getMeasureUnit() {
        return measureUnit;
    }

    public long getAssgrpId() {
        return assgrpId;
    }

    public long[] getComAssistIds() {
        return comAssistIds;
    }

    @Override
    public int compareTo(BalDetailGroup o) {
        int c = Long.compare(measureUnit, o.measureUnit);
        if (c == 0) {
            c = Long.compare(assgrpId, o.assgrpId);
        }
        // The shorter array is padded with 0. Example: {1, 2} against {1, 3} is equal at index 0
        // and gives a negative result at index 1.
        for (int i = 0; c == 0 && i < Math.max(comAssistIds.length, o.comAssistIds.length); i++) {
            long a = i < comAssistIds.length ? comAssistIds[i] : 0L;
            long b = i < o.comAssistIds.length ? o.comAssistIds[i] : 0L;
            c = Long.compare(a, b);
        }
        return c;
    }

    /**
     * Missing common assist values count as 0, so {0, 0} equals NO_COM_ASSIST.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BalDetailGroup)) {
            return false;
        }
        return compareTo((BalDetailGroup) o) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zero values are left out, matching equals.
        int last = comAssistIds.length - 1;
        while (last >= 0 && comAssistIds[last] == 0L) {
            last--;
        }
        // Example: {5, 0} and {5} both stop at the last index with a nonzero value, and both give
        // h = 5. Equal groups therefore hash alike.
        long h = 0;
        for (int i = 0; i <= last; i++) {
            h = h * 31 + comAssistIds[i];
        }
        return Objects.hash(measureUnit, assgrpId) * 31 + Long.hashCode(h);
    }

    @Override
    public String toString() {
        return "BalDetailGroup{measureUnit=" + measureUnit + ", assgrp=" + assgrpId + ", comAssist=" + Arrays.toString(comAssistIds) + '}';
    }
}
