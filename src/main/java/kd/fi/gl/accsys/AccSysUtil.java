/*
 * Looks up accounting books in gl_accountbook, either by org and book type or by an org's default
 * flag, and wraps each record found in an AccountBookInfo. The single-org lookups go through the
 * business-data cache and return null when nothing matches. The multi-org lookup queries the
 * listed fields directly and returns only the books it finds. Its list can therefore be shorter
 * than the org collection and holds no placeholder for orgs without a book.
 */
package kd.fi.gl.accsys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 会计核算体系工具
 */
public class AccSysUtil {

    /**
     * 组织在账簿类型下的账簿；没有时为null
     */
    public static AccountBookInfo getBookFromAccSys(long orgId, long bookTypeId) {
        DynamicObject book = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId)});
        // Null is passed through rather than wrapped, so callers can tell that no book exists.
        return book == null ? null : new AccountBookInfo(book);
    }

    /**
     * 各组织在账簿类型下的账簿（没有账簿的组织不在其中）
     */
    public static List<AccountBookInfo> getBookFromAccSys(Collection<Long> orgIds, long bookTypeId) {
        List<AccountBookInfo> books = new ArrayList<>();
        // The selected fields are exactly the six that the AccountBookInfo constructor reads, so
        // this list must keep all of them.
        QueryServiceHelper.query("gl_accountbook", "org, booktype, periodtype, basecurrency, startperiod, isendinit",
                new QFilter[]{new QFilter("org", "in", orgIds), new QFilter("booktype", "=", bookTypeId)})
                .forEach(book -> books.add(new AccountBookInfo(book)));
        // Empty, not null, when no org has a book in this book type.
        return books;
    }

    /**
     * 组织核算体系的默认账簿；没有时为null
     */
    public static AccountBookInfo getDefaultBookFromAccSys(long orgId) {
        // The default book is found by the isdefault flag alone, whatever its book type.
        DynamicObject book = BusinessDataServiceHelper.loadSingleFromCache("gl_accountbook",
                new QFilter[]{new QFilter("org", "=", orgId), new QFilter("isdefault", "=", true)});
        return book == null ? null : new AccountBookInfo(book);
    }
}
