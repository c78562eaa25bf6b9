/*
 * Answers two account-table versioning questions: whether a book has any gl_accountref record for
 * its org and book type, and which fixed far-future date marks a record that is still in force.
 */
package kd.fi.gl.accountref.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 科目表版本化余额转移工具
 */
public class BalanceTransferUtils {

    /**
     * 账簿是否切换过科目表（科目表多版本）
     */
    public static boolean isAccountTableVersion(long orgId, long bookTypeId) {
        // One matching record is enough to return true.
        return QueryServiceHelper.exists("gl_accountref",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId)});
    }

    /**
     * 仍有效的记录的失效日期
     */
    public static Date getEndDate() {
        // A new Date is built on each call. The time is midnight in the JVM's default time zone.
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }
}
