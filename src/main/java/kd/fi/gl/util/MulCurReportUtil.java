package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 多本位币报表工具：按本位币种类取金额字段
 */
public class MulCurReportUtil {

    private static final String LOCAL = "local";

    /**
     * The local amount fields of the opening balance (year debit and credit, and their carried
     * over profit parts) for the local currency type, each named with the "local" suffix.
     */
    public static List<String> getInitBalanceLocalAmountFields2(String localeCurType) {
        // A null or empty type is treated as local.
        String type = localeCurType == null || localeCurType.isEmpty() ? LOCAL : localeCurType;
        List<String> fields = new ArrayList<>(4);
        for (String amt : new String[]{"yeardebit", "yearcredit", "yearprofitdebit", "yearprofitcredit"}) {
            // Type "local" gives "yeardebitlocal". Type "local2" gives "yeardebitlocal2
            // yeardebitlocal".
            fields.add(LOCAL.equals(type) ? amt + LOCAL : amt + type + " " + amt + LOCAL);
        }
        return fields;
    }

    /**
     * Local amount fields read from the local currency type's fields, aliased back (beginlocal2 beginlocal).
     */
    public static List<String> mulCurBalAmountToLocalAlias(List<String> fields, String mulCur) {
        // A null or empty type is treated as local, which returns the fields as they are.
        String type = mulCur == null || mulCur.isEmpty() ? LOCAL : mulCur;
        List<String> res = new ArrayList<>(fields.size());
        for (String field : fields) {
            // Fields not ending in "local" pass unchanged. For example, "debitlocal" with "local2"
            // becomes "debitlocal2 debitlocal".
            res.add(LOCAL.equals(type) || !field.endsWith(LOCAL) ? field
                    : field.substring(0, field.length() - LOCAL.length()) + type + " " + field);
        }
        return res;
    }
}
