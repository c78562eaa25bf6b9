package kd.fi.gl.util;

import kd.bos.algo.DataSet;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 数据集工具
 */
public class DataSetHelper {
    private static final Log logger = LogFactory.getLog(DataSetHelper.class);

    /**
     * Logs the columns and rows of a copy, so the data set itself is still unread.
     */
    public static void logDataSet(String name, DataSet dataSet) {
        // Reading only the copy leaves the caller's data set still available to read.
        DataSet copy = dataSet.copy();
        StringBuilder text = new StringBuilder(String.join(",", copy.getRowMeta().getFieldNames()));
        int count = copy.getRowMeta().getFieldCount();
        copy.forEach(row -> {
            text.append('\n');
            for (int i = 0; i < count; i++) {
                text.append(i == 0 ? "" : ",").append(row.get(i));
            }
        });
        // The whole set goes into one log entry, so a large set gives a large message.
        logger.info("{}:\n{}", name, text);
    }
}
