// Stand-in for the report platform (data set row): only the members this module calls.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

/** One row of a data set; the typed getters convert the stored value. A missing field name throws. */
public interface Row {
    Object get(int index);

    Object get(String field);

    default String getString(int index) {
        return Values.toStr(get(index));
    }

    default String getString(String field) {
        return Values.toStr(get(field));
    }

    default Long getLong(int index) {
        return Values.toLong(get(index));
    }

    default Long getLong(String field) {
        return Values.toLong(get(field));
    }

    default Integer getInteger(String field) {
        return Values.toInteger(get(field));
    }

    default BigDecimal getBigDecimal(int index) {
        return Values.toBigDecimal(get(index));
    }

    default BigDecimal getBigDecimal(String field) {
        return Values.toBigDecimal(get(field));
    }

    default Boolean getBoolean(String field) {
        return Values.toBoolean(get(field));
    }

    default Date getDate(String field) {
        return Values.toDate(get(field));
    }
}
