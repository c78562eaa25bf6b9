package kd.fi.gl.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * A data set expression giving the date's year, month and day as a date value.
     */
    public static String getYearMonthDayFuncStr(Date date) {
        // Only year, month and day are kept, in the JVM's default time zone.
        return "to_date('" + new SimpleDateFormat("yyyyMMdd").format(date) + "', 'yyyyMMdd')";
    }
}
