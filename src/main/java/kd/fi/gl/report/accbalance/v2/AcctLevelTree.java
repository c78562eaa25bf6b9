/*
 * Loads the accounts of an account table that are valid at a date, optionally narrowed to selected
 * long numbers, into a sorted map from long number to master ids and a set of account ids.
 * create() takes the selection from the accounts in the report filter. Without them, and with
 * hide-unused on, it takes the long numbers found in balance records. The constructor narrows the
 * query with SQL like-conditions when at most ten numbers are selected, and it checks every row in
 * memory as well. getFirstLevelNum2ChildrenMid regroups the loaded long numbers by their first
 * segment.
 */
package kd.fi.gl.report.accbalance.v2;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;
import kd.fi.gl.util.AccountUtils;

public class AcctLevelTree {
    private final Map<String, List<Long>> leafLongNum2Mid;
    private final Set<Long> leafIds;
    /**
     * True only when no range was given, meaning every account of the table is loaded.
     */
    private final boolean selectAllNum;

    /**
     * @param acctLongNumRange 选择的科目范围，为空则表示全部
     */
    AcctLevelTree(long acctTableId, Date date, Set<String> acctLongNumRange, QFilter extFilter) {
        selectAllNum = acctLongNumRange == null;
        // 当选择了大量的科目时直接使用内存过滤，不拼接like查询条件
        boolean largeNumSelected = acctLongNumRange != null && acctLongNumRange.size() > 10;

        // A non-null but empty range adds no SQL condition, and the memory check below then keeps
        // no row.
        if (acctLongNumRange != null && acctLongNumRange.size() > 0 && !largeNumSelected) {
            // Builds "longnumber like ? or ..." with num% parameters, so each selected account
            // matches itself and all of its descendants, and longer sibling numbers, which the
            // check below drops.
            QFilter numF = QFilter.of(acctLongNumRange.stream().map(num -> "longnumber like ? ")
                    .collect(Collectors.joining(" or ")), acctLongNumRange.stream().map(num -> num + "%").toArray());
            if (extFilter != null)
                extFilter.and(numF);
            else
                extFilter = numF;
        }
        leafLongNum2Mid = new TreeMap<>();
        leafIds = new HashSet<>();
        try (DataSet acctDs = AccountUtils.getAccountDataSet(acctTableId, date, true, extFilter, new String[]{"longnumber", "masterid", "id"})) {
            acctDs.forEach(r -> {
                String longNum = r.getString("longnumber");
                Long mid = r.getLong("masterid");
                // 内存中进行动态过滤
                if (acctLongNumRange == null || TreeNodeUtil.getAllSuperLevelTable(Sets.newHashSet(longNum), TreeNodeUtil.ACCT_LONG_NUM_SPLIT).values()
                        .stream().anyMatch(acctLongNumRange::contains)) {
                    // Several master ids may share one long number, so each key holds a list.
                    leafLongNum2Mid.computeIfAbsent(longNum, x -> new ArrayList<>()).add(mid);
                    leafIds.add(r.getLong("id"));
                }
            });
        }
    }

    public static AcctLevelTree create(MulOrgQPRpt param) {
        return create(param, null);
    }

    public static AcctLevelTree create(MulOrgQPRpt param, QFilter extFilter) {
        Date endDate = PeriodService.getEndDate(param.getEndPeriod());
        DynamicObjectCollection acctDos = param.getFilterInfo().getDynamicObjectCollection("account");

        Set<String> selectedAcctNums = new HashSet<>();
        // Accounts picked in the filter take priority. Only without them does hide-unused load
        // long numbers from gl_acctbalance over all entity orgs, using the base balance filters
        // with no account condition; the set drops duplicates.
        if (acctDos != null) {
            acctDos.forEach(dyo -> selectedAcctNums.add(dyo.getString("longnumber")));
        } else if (param.isHideUnused()) {
            List<QFilter> balFilters = AccBalQueryUtil.getBalBaseFilters(param, param.getAllEntityOrgSet(), null);
            try (DataSet balDs = QueryServiceHelper.queryDataSet("AcctLevelTree", "gl_acctbalance", "account.longnumber longnumber",
                            balFilters.toArray(new QFilter[0]), null)) {
                balDs.forEach(r -> selectedAcctNums.add(r.getString("longnumber")));
            }
        }

        return new AcctLevelTree(param.getAccountTable(), endDate,
                selectedAcctNums.isEmpty() ? null : selectedAcctNums, extFilter);
    }

    /**
     * 按一级科目分组的子科目集合
     */
    public TreeMap<String, Set<Long>> getFirstLevelNum2ChildrenMid() {
        TreeMap<String, Set<Long>> res = new TreeMap<>();
        leafLongNum2Mid.forEach((detailLongNum, leafMids) -> {
            // The first segment is the text before the first underscore: "1001_01_02" groups under
            // "1001", and a number without an underscore is its own key. Master ids merge into a
            // set.
            String firstLevelNum = detailLongNum;
            int endIndex = detailLongNum.indexOf("_");
            if (endIndex != -1) {
                firstLevelNum = detailLongNum.substring(0, endIndex);
            }
            res.computeIfAbsent(firstLevelNum, x -> new HashSet<>()).addAll(leafMids);
        });
        return res;
    }

    /**
     * @return key是末级科目的长编码，value是该长编码对应的所有科目mid。
     */
    public Map<String, List<Long>> getLeafLongNum2Mid() {
        // Returns the live internal TreeMap, ordered by long number string, so changes made by
        // callers show in later calls.
        return leafLongNum2Mid;
    }

    /**
     * @return 所有选择的末级科目id
     */
    public Set<Long> getLeafIds() {
        return leafIds;
    }

    public boolean isSelectAllNum() {
        return selectAllNum;
    }
}
