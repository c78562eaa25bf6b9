/*
 * Holds the per-thread state for one batch of the account balance query: the query parameters, the
 * batch row's orgs and accounts, the row-id and row-limit helpers, and many lookup maps loaded on
 * demand. open() builds a context and binds it to the thread, getCurrent() fetches it from
 * anywhere in the query, and close() unbinds it. Account data comes from two queries, each run on
 * first use. One reads the parent org's account table with id, direction, leaf and assist flags.
 * The other runs without that org argument and maps master ids to long numbers. Most getters load
 * their map on first use and keep it for the context's lifetime.
 */
package kd.fi.gl.report.accbalance.v2;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheLoader;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.model.schema.basedata.AccountSchema;
import kd.fi.bd.model.schema.property.Prop;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.collect.OrgTreeInfo;
import kd.fi.gl.report.accbalance.v2.collect.TotalCollectService;
import kd.fi.gl.report.accbalance.v2.collect.TreeNodeUtil;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.BalDetailGroup;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.util.AccountUtils;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.vo.RateBean;

public class AccBalQueryContext implements AutoCloseable {

    /**
     * Bound by open() or setCurrent() and cleared by close(); a later open() on the same thread
     * replaces the earlier context.
     */
    private static final ThreadLocal<AccBalQueryContext> CURRENT = new ThreadLocal<>();

    private final MulOrgQPRpt qpRpt;

    private final AccBalBatchRow batchRow;
    private final RowLimitManager rowLimit;
    private final RowIdGenerator rowIdGenerator;

    private final TotalCollectService totalCollectService;
    private Set<Long> leafAcctMids;
    private Map<Long, ThreeTuple<Long, String, String>> acctMid2idAndDcAndLongNum;
    private Map<String, Tuple<Long, Boolean>> longNum2AcctMidAndIsAssist;

    public AccBalQueryContext(MulOrgQPRpt qpRpt, AccBalBatchRow batchRow, RowLimitManager rowLimit,
                              RowIdGenerator rowIdGenerator, TotalCollectService totalCollector) {
        this.qpRpt = qpRpt;
        this.batchRow = batchRow;
        this.rowLimit = rowLimit;
        this.rowIdGenerator = rowIdGenerator;
        totalCollectService = totalCollector;

        // Long numbers of the accounts picked in the report filter; with no pick the set stays
        // empty, and needShowAcctNum then shows everything.
        DynamicObjectCollection acctDyos = qpRpt.getFilterInfo().getDynamicObjectCollection("account");
        selectAcctNums = new HashSet<>();
        if (CollectionUtils.isNotEmpty(acctDyos)) {
            acctDyos.forEach(acct -> selectAcctNums.add(acct.getString("longnumber")));
        }
    }

    public static AccBalQueryContext open(MulOrgQPRpt qpRpt, AccBalBatchRow batchRow, RowLimitManager rowLimit,
                                          RowIdGenerator rowIdGenerator, TotalCollectService totalCollector) {
        CURRENT.set(new AccBalQueryContext(qpRpt, batchRow, rowLimit, rowIdGenerator, totalCollector));
        return CURRENT.get();
    }

    /**
     * With no orgs on the batch row this falls back to the filtered child orgs, while
     * getEntityOrgIds falls back to all entity orgs, so the two can differ for the same batch.
     */
    public Set<Long> getEntityOrgIdSet() {
        List<Long> orgIds = batchRow.getOrgIds();
        return CollectionUtils.isEmpty(orgIds)
                ? qpRpt.getFilteredChildOrg()
                : new HashSet<>(orgIds);
    }

    public List<Long> getEntityOrgIds() {
        List<Long> orgIds = batchRow.getOrgIds();
        return CollectionUtils.isEmpty(orgIds)
                ? qpRpt.getAllEntityOrgs()
                : orgIds;
    }

    public List<Long> getAcctMids() {
        return batchRow.getAcctMids();
    }

    /**
     * Loads the parent-org account maps on first use; a mid missing from that query counts as
     * non-leaf.
     */
    public boolean isLeafAcct(Long mid) {
        if (leafAcctMids == null) {
            initPOrgAccountInfo();
        }
        return leafAcctMids.contains(mid);
    }

    /**
     * Builds the sorted map from long number to mid for the accounts to display. When leaf
     * accounts are shown it keeps the batch accounts' own long numbers. Otherwise it keeps the
     * ancestor numbers whose level key in TreeNodeUtil's table is below the configured account
     * level. Only numbers that also exist on the parent org are kept. TreeMap orders them as
     * strings, so a parent sorts before the numbers that extend it.
     */
    public TreeMap<String, Long> getLongNum2MidTreeMap() {
        Set<String> leafAcctLongNums = getAcctMids().stream()
                .map(this::getAcctLongNumByEntityOrgMid)
                .collect(Collectors.toSet());

        Set<String> showAcctLongNums = new HashSet<>(leafAcctLongNums.size());
        if (!getStateChart().isShowLeafAccount()) {
            int showLevel = getQueryParam().getAccountLevel();
            Table<String, Integer, String> superLevelTable = TreeNodeUtil.getAllSuperLevelTable(leafAcctLongNums, TreeNodeUtil.ACCT_LONG_NUM_SPLIT);
            superLevelTable.cellSet().forEach(c -> {
                if (c.getColumnKey() < showLevel) {
                    showAcctLongNums.add(c.getValue());
                }
            });

        } else {
            showAcctLongNums.addAll(leafAcctLongNums);
        }

        TreeMap<String, Long> treeMap = new TreeMap<>();
        getLongNum2AcctMid().forEach((longNum, midAndIsAssist) -> {
            if (showAcctLongNums.contains(longNum)) {
                treeMap.put(longNum, midAndIsAssist.item1);
            }
        });

        return treeMap;
    }

    /**
     * Expects a mid loaded by initPOrgAccountInfo; the direction and long-number getters below
     * have the same requirement.
     */
    public Long getAcctIdByMid(Long acctMid) {
        if (acctMid2idAndDcAndLongNum == null) {
            initPOrgAccountInfo();
        }
        return acctMid2idAndDcAndLongNum.get(acctMid).item1;
    }

    public String getAcctDcByMid(Long acctMid) {
        if (acctMid2idAndDcAndLongNum == null) {
            initPOrgAccountInfo();
        }
        return acctMid2idAndDcAndLongNum.get(acctMid).item2;
    }

    private Map<String, Tuple<Long, Boolean>> getLongNum2AcctMid() {
        if (longNum2AcctMidAndIsAssist == null) {
            initPOrgAccountInfo();
        }
        return longNum2AcctMidAndIsAssist;
    }

    public String getLongNumByMid(Long midOnPOrg) {
        if (acctMid2idAndDcAndLongNum == null) {
            initPOrgAccountInfo();
        }
        return acctMid2idAndDcAndLongNum.get(midOnPOrg).item3;
    }

    /**
     * Fills the three parent-org maps in one pass over the account query. The batch's account
     * numbers become a prefix filter: numbers A and B give longnumber like 'A%' or longnumber like
     * 'B%'. With no numbers, no range filter is applied. The assist flag is stored only for leaf
     * accounts. A repeated long number or mid keeps the last row read.
     */
    private void initPOrgAccountInfo() {
        this.acctMid2idAndDcAndLongNum = new HashMap<>(64);
        this.longNum2AcctMidAndIsAssist = new HashMap<>(128);
        this.leafAcctMids = new HashSet<>();
        AccountSchema account = new AccountSchema();

        QFilter rangeF = null;
        List<String> acctNumRange = batchRow.getAcctNums();
        if (CollectionUtils.isNotEmpty(acctNumRange)) {
            rangeF = QFilter.of(acctNumRange.stream()
                    .map(num -> "longnumber like '" + num + "%' ")
                    .collect(Collectors.joining(" or ")));
        }
        try (DataSet acctDs = AccountUtils.getAccountDataSet(qpRpt.getPorg(), qpRpt.getAccountTable(), PeriodService.getEndDate(qpRpt.getEndPeriod()), false, rangeF, Prop.toSelectFieldStr(account.id, account.masterID, account.longNum, account.isAssist , account.dc, account.isLeaf, account.level))) {
            acctDs.forEach(row -> {
                Long mid = account.masterID.longOf(row);
                Boolean isLeaf = account.isLeaf.booleanOf(row);
                Boolean showAssist = isLeaf && account.isAssist.booleanOf(row);
                longNum2AcctMidAndIsAssist.put(account.longNum.stringOf(row), new Tuple<>(mid, showAssist));
                acctMid2idAndDcAndLongNum.put(mid, new ThreeTuple<>(account.id.longOf(row), account.dc.stringOf(row), account.longNum.stringOf(row)));
                if (isLeaf) {
                    leafAcctMids.add(mid);
                }
            });
        }


    }

    /**
     * Returns null when the long number has no account on the parent org; getShowAcctMidAndLongNum
     * relies on this to walk upward.
     */
    public Long getAcctMidByLongNum(String longNum) {
        return Optional.ofNullable(getLongNum2AcctMid().get(longNum))
                .map(r -> r.item1).orElse(null);
    }


    // Query params
    public MulOrgQPRpt getQueryParam() {
        return qpRpt;
    }

    /**
     * A new StateChart is built on each call and nothing is cached.
     */
    public StateChart getStateChart() {
        return new StateChart(getQueryParam());
    }

    private List<String> comAssistKeys;

    public List<String> getCommonAssistKeys() {
        if (comAssistKeys == null) {
            MulOrgQPRpt param = getQueryParam();
            comAssistKeys = param.isShowComassist()
                    ? param.getCommonAssistKeys() : new ArrayList<>();
        }
        return comAssistKeys;
    }

    private Map<Long, String> orgId2LongNum;
    private BiMap<String, Long> orgLongNum2Id;

    /**
     * The org long-number map is loaded once, from the query's org view, for this batch's orgs. A
     * null id gives null and an unknown id gives an empty string.
     */
    public String getEntityOrgLongNum(Long orgId) {
        if (orgId == null) {
            return null;
        }
        if (orgId2LongNum == null) {
            orgId2LongNum = TreeNodeUtil.getOrgLongNums(getQueryParam().getOrgViewId(),
                    getEntityOrgIdSet());
        }
        return orgId2LongNum.getOrDefault(orgId, "");
    }

    /**
     * Returns null until setOrgLongNum2IdMap has run.
     */
    public Long getOrgIdByLongNum(String longNum) {
        return orgLongNum2Id == null ? null : orgLongNum2Id.get(longNum);
    }

    public void setOrgLongNum2IdMap(Map<String, Long> orgLongNumber2Id) {
        // A bimap lets getOrgLevelById find the long number from an id; duplicate ids in the input
        // make HashBiMap.create throw.
        this.orgLongNum2Id = HashBiMap.create(orgLongNumber2Id);
    }

    private final Map<Long, Integer> orgId2Level = new HashMap<>(128);

    /**
     * The level is one less than TreeNodeUtil's level of the org's long number. Before
     * setOrgLongNum2IdMap runs the answer is 0, and that 0 is cached for the org, so the map must
     * be set before any level is asked for.
     */
    public Integer getOrgLevelById(Long org) {
        return orgId2Level.computeIfAbsent(org, id -> {
            if (orgLongNum2Id != null) {
                String longNum = orgLongNum2Id.inverse().get(org);
                return TreeNodeUtil.getLongNumLevel(longNum, TreeNodeUtil.ORG_LONG_NUM_SPLIT) - 1;
            }
            return 0;
        });
    }

    /**
     * -1 marks the year as not yet read.
     */
    private long queryYear = -1;

    private Boolean queryInitYearAmount;

    private String queryId;

    public long getQueryYear() {
        if (queryYear == -1) {
            queryYear = GLUtil.getYear(getQueryParam().getEndPeriod());
        }
        return queryYear;
    }

    /**
     * True when the start and end periods fall in the same year, that is, when the query starts
     * inside the year it reports.
     */
    public Boolean isQueryInitYearAmount() {
        if (queryInitYearAmount == null) {
            queryInitYearAmount = GLUtil.getYear(getQueryParam().getStartPeriod()) == getQueryYear();
        }

        return queryInitYearAmount;
    }

    public int nextRowId() {
        return rowIdGenerator.next();
    }

    /**
     * The assert only fires when assertions are enabled; otherwise a missing context comes back as
     * null.
     */
    public static AccBalQueryContext getCurrent() {
        AccBalQueryContext context = CURRENT.get();
        assert context != null;
        return context;
    }


    public static AccBalQueryContext setCurrent(AccBalQueryContext context) {
        CURRENT.set(context);
        return getCurrent();
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    @Override
    public void close() {
        CURRENT.remove();
    }

    private RateBean rate;

    /**
     * Rate for the report's local currency, looked up once; a null result is looked up again on
     * the next call.
     */
    public RateBean getRptRate() {
        if (rate == null) {
            rate = qpRpt.getRateMap().get(qpRpt.getCurLocal());
        }
        return rate;
    }

    private int minParentLevel = 0;


    public int getMinParentLevel() {
        return minParentLevel;
    }

    public void setMinParentLevel(int minParentLevel) {
        this.minParentLevel = minParentLevel;
    }

    public TotalCollectService getTotalCollectService() {
        return totalCollectService;
    }

    public RowLimitManager getRowLimit() {
        return rowLimit;
    }

    private final Map<Object, Object> objectCache = new HashMap<>(128);

    /**
     * Null results are not stored, so a loader that returns null runs again on every call with
     * that key.
     */
    @SuppressWarnings("unchecked")
    public <T> T getFromCache(Object key, CacheLoader<T> loader) {
        T value = (T) objectCache.get(key);
        if (value == null) {
            value = loader.load();
            if (value != null) {
                objectCache.put(key, value);
            }
        }
        return value;
    }

    /**
     * One shared group with zero ids and an empty array, built once per context.
     */
    private final BalDetailGroup zeroGrp = BalDetailGroup.createGrp(this, 0L, 0L, new long[0]);

    public BalDetailGroup getZeroDetailGrp() {
        return zeroGrp;
    }

    private Map<Long, String> acctMid2LongNum;

    /**
     * Reads from the account map loaded without the parent-org argument; an unknown mid gives
     * null.
     */
    public String getAcctLongNumByEntityOrgMid(Long acctMid) {
        if (acctMid2LongNum == null) {
            initAllEntityAccount();
        }
        return acctMid2LongNum.get(acctMid);
    }

    /**
     * Uses the same prefix range as initPOrgAccountInfo but selects only id, master id and long
     * number.
     */
    private void initAllEntityAccount() {
        this.acctMid2LongNum = new HashMap<>(128);
        QFilter rangeF = null;
        List<String> acctNumRange = batchRow.getAcctNums();
        if (CollectionUtils.isNotEmpty(acctNumRange)) {
            rangeF = QFilter.of(acctNumRange.stream()
                    .map(num -> "longnumber like '" + num + "%' ")
                    .collect(Collectors.joining(" or ")));
        }

        AccountSchema account = new AccountSchema();
        try (DataSet acctDs = AccountUtils.getAccountDataSet(qpRpt.getAccountTable(), PeriodService.getEndDate(qpRpt.getEndPeriod()), false, rangeF, Prop.toSelectFieldStr(account.id, account.masterID, account.longNum))) {
            for (Row acctRow : acctDs) {
                Long mid = account.masterID.longOf(acctRow);
                acctMid2LongNum.put(mid, account.longNum.stringOf(acctRow));
            }
        }
    }


    private final Map<Long, Tuple<Long, String>> mid2ShowLevelAcct = new HashMap<>();

    /**
     * Maps a leaf account to the account shown for it, cached per leaf mid. Starting from the
     * leaf's long number, it steps up one level at a time until the parent org has that account or
     * level 1 is reached. When leaf accounts are hidden it then cuts the number to the configured
     * account level. For example, a level-3 leaf missing on the parent org, whose level-2 parent
     * exists, with account level 1, ends at its level-1 ancestor. The mid is then looked up again
     * and may be null.
     */
    public Tuple<Long, String> getShowAcctMidAndLongNum(Long leafAcctMid) {
        return mid2ShowLevelAcct.computeIfAbsent(leafAcctMid, mid -> {
            String leafLongNum = getAcctLongNumByEntityOrgMid(mid);
            int longNumLevel = TreeNodeUtil.getLongNumLevel(leafLongNum, TreeNodeUtil.ACCT_LONG_NUM_SPLIT);
            // 向上查找组织上存在的科目
            while (longNumLevel > 1 && getAcctMidByLongNum(leafLongNum) == null) {
                leafLongNum = TreeNodeUtil.getSubLongNumByLevel(leafLongNum, --longNumLevel, TreeNodeUtil.ACCT_LONG_NUM_SPLIT);
            }
            MulOrgQPRpt param = getQueryParam();
            int showLevel = param.isShowLeafAccount() ? Integer.MAX_VALUE : param.getAccountLevel();
            if (longNumLevel > showLevel) {
                leafLongNum = TreeNodeUtil.getSubLongNumByLevel(leafLongNum, showLevel, TreeNodeUtil.ACCT_LONG_NUM_SPLIT);
            }

            mid = getAcctMidByLongNum(leafLongNum);
            return new Tuple<>(mid, leafLongNum);
        });
    }

    /**
     * 用于匹配即使选择了上级科目，也应该显示详细科目记录
     */
    private final Map<String, Boolean> longNum2NeedShow = new HashMap<>();
    private final Set<String> selectAcctNums;

    /**
     * Every account is shown when leaf accounts are shown or when no account was selected.
     */
    public boolean needShowAcctNum(String leafLongNum) {
        if (qpRpt.isShowLeafAccount() || selectAcctNums.size() <= 0) {
            return true;
        }

        // An account passes if it equals a selected number or lies under one, so detail rows
        // under a selected parent are shown; the answer is cached per long number.
        return longNum2NeedShow.computeIfAbsent(leafLongNum, longNum -> selectAcctNums.contains(longNum) ||
                selectAcctNums.stream().anyMatch(num -> longNum.startsWith(num + TreeNodeUtil.ACCT_LONG_NUM_SPLIT)));
    }

    /**
     * True only for leaf accounts flagged as assist; the long number must exist on the parent org.
     */
    public boolean needShowAssist(String longNum) {
        return getLongNum2AcctMid().get(longNum).item2;
    }

    /**
     * Scans every loaded account on each call. Adding the separator stops a number that only
     * shares leading characters with the parent from matching.
     */
    public List<Long> getEOrgAcctMidsByLongNum(String parentLongNum) {
        if (acctMid2LongNum == null) {
            initAllEntityAccount();
        }

        List<Long> res = new ArrayList<>(16);
        acctMid2LongNum.forEach((mid, longNum) -> {
            // The parent itself and the accounts under it.
            if (longNum.equals(parentLongNum) || longNum.startsWith(parentLongNum + TreeNodeUtil.ACCT_LONG_NUM_SPLIT)) {
                res.add(mid);
            }
        });
        return res;
    }

    private Map<Long, Long> org2ProfitAcct;

    /**
     * True when any batch org has a year-profit account that is one of the batch accounts.
     */
    public boolean isQueryProfitAcct() {
        if (org2ProfitAcct == null) {
            org2ProfitAcct = getOrgProfitAccMap();
        }
        return !org2ProfitAcct.isEmpty();
    }

    public boolean hasProfitAcct(Long org) {
        if (org2ProfitAcct == null) {
            org2ProfitAcct = getOrgProfitAccMap();
        }
        return org2ProfitAcct.containsKey(org);
    }

    public Long getProfitAcct(Long org) {
        if (org2ProfitAcct == null) {
            org2ProfitAcct = getOrgProfitAccMap();
        }
        return org2ProfitAcct.get(org);
    }

    /**
     * Reads gl_transplprogram rows for the batch orgs in batches, keeping only rows whose
     * year-profit account master id is one of the batch accounts. Rows are ordered by bill number
     * and putIfAbsent keeps the first row per org, so with several rows the lowest bill number
     * wins.
     */
    private Map<Long, Long> getOrgProfitAccMap() {
        Map<Long, Long> result = new HashMap<>();
        QFilter masterIdQF = new QFilter("yearprofitacct.masterid", "in", getAcctMids());
        BatchProcessUtil.batchQueryDataSet(this.getEntityOrgIdSet(), (batchOrgs) -> {
            QFilter orgQF = new QFilter("org", "in", batchOrgs);
            return QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_transplprogram",
                    "org,yearprofitacct.masterid masterid", new QFilter[]{masterIdQF, orgQF}, "billno");
        }).forEach(d -> result.putIfAbsent(d.getLong("org"), d.getLong("masterid")));
        return result;
    }

    /**
     * Set by the caller; null until setOrgTreeInfo runs.
     */
    private OrgTreeInfo orgTreeInfo;

    public OrgTreeInfo getOrgTreeInfo() {
        return orgTreeInfo;
    }

    public void setOrgTreeInfo(OrgTreeInfo orgTreeInfo) {
        this.orgTreeInfo = orgTreeInfo;
    }
}
