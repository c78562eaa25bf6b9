/*
 * Queries the accounts valid on the end date of a period, optionally limited to chosen long-number
 * subtrees and to accounts carrying given assist items. queryAccountByAssistItems turns flex field
 * names into assist item ids and adds one inner-join condition per id before delegating to
 * queryAccountData. queryAccountData builds the date and number filters, runs the query, then
 * drops in memory any row that is not a selected account or one of its descendants. The static
 * helpers split long numbers into their ancestors and collect Long column values.
 */
package kd.fi.gl.report.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.Row;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.AccountUtils;
import kd.fi.bd.util.FlexUtils;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.util.GLUtil;

/**
 * 报表科目
 */
public class ReportAccountServiceImpl implements IReportAccountService {
    /**
     * The longnumber column is always selected under this alias so that filterChildAccount can
     * read it from every row.
     */
    private final static String ALIAS_LONG_NUM = "lnum";

    @Override
    public DataSet queryAccountData(List<Long> org, long tableNum, long endPeriod, String selectFields,
        Set<String> acctLongNumRange, QFilter extFilter) {
        // A null or empty org list returns an empty DataSet without querying.
        if (CollectionUtils.isEmpty(org))
            return GLUtil.getEmptyDS(ReportAccountServiceImpl.class);

        Date useDate = PeriodService.getEndDate(endPeriod);
        //日期过滤
        QFilter dateF = new QFilter("startdate", "<=", useDate).and(new QFilter("enddate", ">=", useDate));
        /**
         * 采用like方式过滤(数量太大时不用like),查询后在内存中过滤出所选科目及其下级科目
         */
        boolean largeNumSelected = acctLongNumRange != null && acctLongNumRange.size() > 30;
        // Up to 30 selected numbers become OR-ed prefix "like" conditions in the query. With 31 or
        // more, no number condition is added at all, and the in-memory filter below does all the
        // narrowing.
        if (acctLongNumRange != null && acctLongNumRange.size() > 0 && !largeNumSelected) {
            QFilter numF = acctLongNumRange.stream().map(num ->
                new QFilter("longnumber", "like", num + "%")).reduce(QFilter::or).get();
            dateF.and(numF);
        }
        dateF.and(extFilter);

        DataSet acctDs = AccountUtils.queryAccountDataSet(new HashSet<>(org), tableNum,
                String.format("longnumber %s, %s", ALIAS_LONG_NUM, selectFields),
                Lists.newArrayList(dateF), null);
        // The in-memory check is still needed when "like" was used, because a prefix such as
        // "1001%" also matches "10011", which is not a child of 1001.
        if (acctLongNumRange != null && !acctLongNumRange.isEmpty())
            acctDs = filterChildAccount(acctDs, acctLongNumRange);
        return acctDs;
    }

    @Override
    public DataSet queryAccountByAssistItems(List<Long> org, long tableNum, long endPeriod, String selectFields,
        Set<String> acctLongNumRange, List<String> flexFields, QFilter extFilter) {
        int filterIndex = 0;
        for (Long flexItemId : flexField2AssistItemId(flexFields)) {
            // Each join gets its own alias, assist_x0, assist_x1 and so on, so that repeated joins
            // on the same table do not clash.
            String alias = "assist_x" + filterIndex++;
            QFilter filter = QFilter.joinSQL("bd_accountview", String.format(
                    "inner join T_BD_AccountAsstActItem %1$s on %1$s.fid = bd_accountview.fid and %1$s.fasstactitemid=?", alias),
                flexItemId);
            // Each assist item adds a separate inner join, so an account is kept only if it has
            // every listed item.
            if (extFilter == null) {
                extFilter = filter;
            } else
                extFilter.and(filter);
        }
        return queryAccountData(org, tableNum, endPeriod, selectFields, acctLongNumRange, extFilter);
    }

    List<Long> flexField2AssistItemId(List<String> flexFields) {
        Map<String, FlexProperty> propMap =
            FlexUtils.batchGetFlexProperty(flexFields.toArray(new String[] {}));
        // Property ids come back in the same order as flexFields, looked up from one batch call.
        return flexFields.stream().map(propMap::get).map(FlexProperty::getId).collect(Collectors.toList());
    }

    /**
     * 过滤出所选科目及其下级科目的行
     *
     * @param acctDs   数据源
     * @param longNums 上级科目编码
     */
    DataSet filterChildAccount(DataSet acctDs, Set<String> longNums) {
        return acctDs.filter(new FilterFunction() {
            @Override
            public boolean test(Row row) {
                String longNum = row.getString(ALIAS_LONG_NUM);
                // A row is kept when its own number or any '_'-bounded prefix of it is selected.
                // For example, "1001_01_02" yields "1001", "1001_01" and "1001_01_02", so it
                // passes when "1001_01" is selected.
                return getAllSuperLongNum(longNum, '_').stream().anyMatch(longNums::contains);
            }

            private static final long serialVersionUID = 2500000498865491271L;
        });
    }

    /**
     * 切分出所有超科目LongNumber
     *
     * @param fullNum   完整的长编码
     * @param splitChar 分隔符
     */
    public static List<String> getAllSuperLongNum(String fullNum, char splitChar) {
        char[] chars = fullNum.toCharArray();
        List<String> fullNums = new ArrayList<>(4);
        // Each separator position gives the prefix before it; for "a_b_c" the list is "a", "a_b",
        // then the full "a_b_c" added below.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == splitChar)
                fullNums.add(fullNum.substring(0, i));
        }
        //把完整编码也加进来
        fullNums.add(fullNum);
        return fullNums;
    }

    /**
     * 返回ds中数据列的值
     *
     * @param ds    数据源
     * @param alias 列名
     */
    public static Set<Long> getLongs(DataSet ds, String alias) {
        Set<Long> ids = new HashSet<>(128);
        // Duplicate values collapse into a single entry because the result is a Set.
        ds.forEach(r -> ids.add(r.getLong(alias)));
        return ids;
    }
}
