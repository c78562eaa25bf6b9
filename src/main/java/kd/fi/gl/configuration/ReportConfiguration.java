/*
 * Reads report settings from JVM system properties. Each constant pairs a property key with its
 * default text. getString returns the raw text on every call, with no caching. getInt trims and
 * parses that text, so a blank or non-numeric value throws NumberFormatException.
 */
package kd.fi.gl.configuration;

/**
 * 报表配置项：从系统属性读取，未配置时取默认值
 */
public enum ReportConfiguration {

    /**
     * 停用的余额表分批策略序号，逗号分隔
     */
    ACCBAL_DISABLE_BATCH_STRATEGY("fi.gl.report.accbal.disablebatchstrategy", ""),
    /**
     * 余额表批次数上限
     */
    ACCBAL_BATCHES_LIMIT("fi.gl.report.accbal.batcheslimit", "10000"),
    /**
     * 余额表跟踪的动作，逗号分隔
     */
    ACCBAL_TRACE_ACTION("fi.gl.report.accbal.traceaction", ""),
    /**
     * 余额表损益数据分组数上限
     */
    ACCBAL_PL_GROUP_LIMIT("fi.gl.report.accbal.plgrouplimit", "100000"),
    /**
     * 余额表输出行数上限
     */
    ACCBAL_ROW_LIMIT("fi.gl.report.accbal.rowlimit", "1000000");

    private final String key;
    private final String defaultValue;

    ReportConfiguration(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getString() {
        return System.getProperty(key, defaultValue);
    }

    public int getInt() {
        // Example: a property set to " 500 " gives 500. A constant whose default is empty text
        // throws here unless its property is set.
        return Integer.parseInt(getString().trim());
    }
}
