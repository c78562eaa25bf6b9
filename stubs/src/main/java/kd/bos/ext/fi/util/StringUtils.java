// Stand-in for the finance platform extension (string helpers): only the members this module calls.
package kd.bos.ext.fi.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
