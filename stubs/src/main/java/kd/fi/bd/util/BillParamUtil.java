// Stand-in for the finance base data service (bill parameters): only the members this module calls.
package kd.fi.bd.util;

/** Parameters are read from system properties by key; a missing or blank one gives the default. */
public class BillParamUtil {

    public static int getIntegerValue(String appId, String key, int defaultValue) {
        String value = System.getProperty(key);
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }
}
