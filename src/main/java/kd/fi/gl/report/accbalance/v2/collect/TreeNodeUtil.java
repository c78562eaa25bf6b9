/*
 * Looks up organization long numbers in a structure view and breaks hierarchical long numbers into
 * their ancestor prefixes by level. getAllSuperLevelTable(viewId, orgs) chains the steps: it gets
 * long numbers for the orgs, builds a level table of every ancestor prefix, then gets org ids for
 * every prefix in that table. The string helpers use '!' for org numbers or a separator the caller
 * passes in.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.ThreeTuple;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.hugein.HugeInConfig;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;

public class TreeNodeUtil {
    public static final char ORG_LONG_NUM_SPLIT = '!';
    public static final char ACCT_LONG_NUM_SPLIT = '_';
    public static Map<Long, String> getOrgLongNums(long viewId, Set<Long> orgs) {
        Map<Long, String> id2LongNum = new HashMap<>(32);

        QFilter viewF = new QFilter("view", "=", viewId);
        // At or above the IN threshold the whole view is read, and filterWithOrg tells the row
        // loop that it must still drop the other orgs itself.
        boolean filterWithOrg = orgs.size() < HugeInConfig.inThreshold();
        if(filterWithOrg) {
            viewF.and("org", "in", orgs) ;
        }

        QueryServiceHelper.queryDataSet("TreeNodeUtil.getOrgLongNums" ,
                        "bos_org_structure", "org, longnumber" , viewF.toArray(), null, -1)
                .forEachRemaining(row -> {
            // 非大数级别不过滤, 大数级别过滤
            long orgId = row.getLong(0);
            if(filterWithOrg || orgs.contains(orgId)) {
                id2LongNum.put(orgId, row.getString(1)) ;
            }
        });
        return id2LongNum ;
    }

    public static ThreeTuple<Map<Long, String>, Table<String, Integer, String>, Map<String, Long>>
        getAllSuperLevelTable(long viewId, Set<Long> orgs) {
        Map<Long, String> id2LongNum = getOrgLongNums(viewId, orgs) ;

        Set<String> longNums = new HashSet<>(id2LongNum.values());
        Table<String, Integer , String> levelTable = getAllSuperLevelTable(longNums, ORG_LONG_NUM_SPLIT) ;
        // 虽然构建树节点时只需要longnum的表, 原始查询所有行记录需要longnum到id的映射
        Map<String, Long> longNum2id = getOrgNum2IdMap(viewId, new HashSet<>(levelTable.values()));

        return new ThreeTuple<>(id2LongNum, levelTable, longNum2id) ;
    }

    /**
     * Uses the same threshold rule: without the IN filter, the contains check drops numbers that
     * were not asked for, and numbers with no match are absent from the result.
     */
    public static Map<String, Long> getOrgNum2IdMap(long viewId, Set<String> longNums) {
        Map<String, Long> res = new HashMap<>(32);
        QFilter viewF = new QFilter("view", "=", viewId);
        if(longNums.size() < HugeInConfig.inThreshold()) {
            viewF.and("longnumber", "in", longNums) ;
        }

        BusinessDataServiceHelper.loadFromCache("bos_org_structure", "org.id, longnumber", viewF.toArray())
                .forEach((key, org) -> {
            String longNum = org.getString("longnumber");
            if(longNums.contains(longNum)) {
                res.put(longNum, org.getLong("org.id")) ;
            }
        });
        return res ;
    }

    /**
     * Column keys are 0-based levels: "01!02!03" with '!' gives 0→"01", 1→"01!02", 2→"01!02!03",
     * and a number with no separator only gets level 0.
     */
    public static Table<String, Integer, String> getAllSuperLevelTable(Set<String> fullNums, char splitChar) {
        Table<String, Integer , String> longNum2Level2num =
                HashBasedTable.create(fullNums.size(), 4) ;
        // 由于组织分布在不同层级下, 为了方便构建树结果, 需要知道长编码 x的所有父组织, 并以层级作为key, 放入到表中
        for (String fullNum : fullNums) {
            char[] chars = fullNum.toCharArray();
            int level = 0 ;
            for (int i = 0; i < chars.length; i++) {
                if(chars[i] == splitChar) {
                    longNum2Level2num.put(fullNum, level ++, fullNum.substring(0, i)) ;
                }
            }
            longNum2Level2num.put(fullNum, level, fullNum) ;
        }
        return longNum2Level2num ;
    }

    public static String getParentOrgLongNum(String myLongNum) {
        int splitIndex = myLongNum.lastIndexOf(ORG_LONG_NUM_SPLIT);
        return splitIndex < 0 ? null : myLongNum.substring(0, splitIndex) ;
    }

    /**
     * Levels here are 1-based, so "01!02!03" gives 3.
     */
    public static int getLongNumLevel(String longNum , char splitter) {
        int j = 0 ;
        for (int i = 0; i < longNum.length(); i++) {
            if(splitter == longNum.charAt(i)) {
                j++ ;
            }
        }
        return j + 1 ;
    }

    /**
     * Returns the prefix before the level-th separator, using 1-based levels like getLongNumLevel:
     * level 2 of "01!02!03" stops at index 5 and gives "01!02". Level 1 or less gives "01", and a
     * level past the last separator returns the whole string.
     */
    public static String getSubLongNumByLevel(String longNum, int level , char splitter) {
        int i = 0 , j = 0 ;
        for (; i < longNum.length(); i++) {
            if(splitter == longNum.charAt(i)) {
                j ++ ;
                if(j >= level)
                    break;
            }
        }
        return longNum.substring(0, i) ;
    }

    /**
     * Returns the 0-based level of the deepest whole-segment prefix shared by every number, or -1
     * for an empty set.
     */
    public static int getCommonParentLevel(Set<String> childLongNums) {
        if(CollectionUtils.isEmpty(childLongNums)) {
            return -1 ;
        }
        Iterator<String> longNumItr = childLongNums.iterator();
        List<Character> prefixChars = new ArrayList<>(32) ;
        String longNum = longNumItr.next();
        for (int i = 0; i < longNum.length(); i++) {
            prefixChars.add(longNum.charAt(i));
        }
        // The padding '!' keeps matches to whole segments: for "01!02" and "01!023" the compare
        // fails at index 5 ('!' against '3'). That leaves "01!02" with one '!', so the result is
        // 0, the level of "01".
        prefixChars.add(ORG_LONG_NUM_SPLIT);
        int prefixEndIndex = prefixChars.size() ;
        while (longNumItr.hasNext()) {
            longNum = longNumItr.next();
            for (int i = 0; i < prefixEndIndex; i++) {
                if(i > longNum.length()) {
                    prefixEndIndex = i;
                    break;
                }
                // Reading a shorter number as if it ended in '!' lets "01!02" fully match the
                // padded prefix "01!02!03!", so the shared prefix is "01!02!" and the result is
                // level 1.
                char c = i == longNum.length() ? ORG_LONG_NUM_SPLIT : longNum.charAt(i);
                if(prefixChars.get(i) != c) {
                    prefixEndIndex = i;
                    break;
                }
            }
        }
        int level = 0;
        for (int i = 0; i < prefixEndIndex; i++) {
            if(prefixChars.get(i) == ORG_LONG_NUM_SPLIT) {
                level ++ ;
            }
        }
        // The count includes the padding '!', hence the minus one; a set of one number returns
        // that number's own 0-based level.
        return level - 1 ;
    }
}
