// Stand-in for the report platform (value conversions behind Row and expressions).
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/** Converts stored values (String, Long, Integer, BigDecimal, Boolean, Date, null) between Java types. */
public final class Values {

    public static String toStr(Object v) {
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v == null ? null : v.toString();
    }

    static Long toLong(Object v) {
        if (v == null || v instanceof Long) {
            return (Long) v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        return toBigDecimal(v).longValue();
    }

    /** A number, or a base-data object's primary key; null is 0 (DynamicObject and FilterInfo getLong). */
    public static long pkLong(Object v) {
        Long l = toLong(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
        return l == null ? 0L : l;
    }

    static Integer toInteger(Object v) {
        Long l = toLong(v);
        return l == null ? null : l.intValue();
    }

    static BigDecimal toBigDecimal(Object v) {
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Double || v instanceof Float) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    static Boolean toBoolean(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    static Date toDate(Object v) {
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        throw new IllegalArgumentException("Not a date: " + v);
    }

    /** The value as the column type stores it. */
    static Object convert(Object v, DataType type) {
        if (v == null) {
            return null;
        }
        switch (type) {
            case StringType:
                return toStr(v);
            case LongType:
                return toLong(v);
            case IntegerType:
                return toInteger(v);
            case BigDecimalType:
                return toBigDecimal(v);
            case BooleanType:
                return toBoolean(v);
            default:
                return v;
        }
    }

    public static boolean isTrue(Object v) {
        return Boolean.TRUE.equals(toBoolean(v));
    }

    /** Compares two non-null values: numbers (and booleans) by value, strings, dates. */
    static int compare(Object a, Object b) {
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        try {
            return toBigDecimal(a).compareTo(toBigDecimal(b));
        } catch (NumberFormatException e) {
            return toStr(a).compareTo(toStr(b));
        }
    }

    static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    /** A value to group, join or de-duplicate on: equal numbers give equal keys whatever their class. */
    static Object key(Object v) {
        if (v instanceof Number) {
            return toBigDecimal(v).stripTrailingZeros();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    static List<Object> key(Row row, int fieldCount) {
        List<Object> key = new ArrayList<>(fieldCount);
        for (int i = 0; i < fieldCount; i++) {
            key.add(key(row.get(i)));
        }
        return key;
    }
}
