/*
 * Adds multi-org report options on top of QueryParamRpt. It provides getters that read flags and
 * ids from the filter on each call, a custom parameter map, the account master ids set by the
 * report, and a local currency resolved lazily from the main org's book. getCurType and getRateMap
 * both build on getCurLocal. The first call to getCurLocal looks up the book for porg and book
 * type and caches its base currency, or 0 when there is no book. Several org getters expose the
 * same entity-org list, some as fresh sets and some as the stored list.
 */
package kd.fi.gl.report;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.report.FilterInfo;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.vo.RateBean;

/**
 * 多组织报表查询参数
 */
public class MulOrgQPRpt extends QueryParamRpt {

    /** 报表表单标识 */
    private final String rptFormId;

    public MulOrgQPRpt(FilterInfo filterInfo, String rptFormId) {
        super(filterInfo);
        this.rptFormId = rptFormId;
    }

    /** 报表查询的自定义参数 */
    private Map<String, Object> customParam = new HashMap<>();

    public String getEntityId() {
        return rptFormId;
    }

    public Object getCustomParam(String key) {
        return customParam.get(key);
    }

    public void setCustomParam(Map<String, Object> customParam) {
        // A null map is replaced with an empty one, so getCustomParam never meets null. A non-null
        // map is stored as given, not copied.
        this.customParam = customParam == null ? new HashMap<>() : customParam;
    }

    /** 显示核算组织（"showorg"）；按组织树显示时也显示组织 */
    public boolean isShowOrg() {
        return filterInfo.getBoolean("showorg") || isShowOrgTree();
    }

    /** 按组织树显示（"showorgtree"） */
    public boolean isShowOrgTree() {
        return filterInfo.getBoolean("showorgtree");
    }

    /** 组织树所用的组织视图（"orgview"） */
    public long getOrgViewId() {
        return filterInfo.getLong("orgview");
    }

    /** 显示核算维度明细（"showassist"） */
    public boolean isShowAssist() {
        return filterInfo.getBoolean("showassist");
    }

    /** 只显示明细科目（"showleafaccount"），否则显示到科目级次 */
    public boolean isShowLeafAccount() {
        return filterInfo.getBoolean("showleafaccount");
    }

    /** 科目级次（"accountlevel"），未填为 1 */
    public int getAccountLevel() {
        // The long is narrowed to int. Zero or negative becomes 1, for example 0 gives 1 and 3
        // gives 3.
        int level = (int) filterInfo.getLong("accountlevel");
        return level <= 0 ? 1 : level;
    }

    /** 显示报告币（"showrpt"） */
    public boolean isShowRpt() {
        return filterInfo.getBoolean("showrpt");
    }

    /** 报告币（"currencyrpt"） */
    public long getCurRpt() {
        return filterInfo.getLong("currencyrpt");
    }

    /**
     * 本位币到报告币的汇率（"rptrate"，未填为 1），按本位币取
     */
    public Map<Long, RateBean> getRateMap() {
        // Blank or missing text means rate 1. Non-numeric text makes the BigDecimal constructor
        // throw NumberFormatException.
        String rate = filterInfo.getString("rptrate");
        Map<Long, RateBean> rateMap = new HashMap<>(2);
        // The rate is keyed only by the main org's local currency, so any other base currency
        // finds no entry in this map.
        rateMap.put(getCurLocal(), new RateBean(rate == null || rate.isEmpty() ? BigDecimal.ONE : new BigDecimal(rate)));
        return rateMap;
    }

    /** 主组织账簿的本位币 */
    public long getCurLocal() {
        // Looked up once per instance. A missing book caches 0, so later calls do not query again.
        if (curLocal == null) {
            AccountBookInfo book = AccSysUtil.getBookFromAccSys(getPorg(), getBookType());
            curLocal = book == null ? 0L : book.getBaseCurrencyId();
        }
        return curLocal;
    }

    /**
     * Null until the first getCurLocal call.
     */
    private Long curLocal;

    /** 本位币的种类：账簿本位币 */
    public String getLocaleCurType() {
        return "local";
    }

    /** 综合本位币或选了本位币为本位币，所有币别为全部，其他为外币 */
    public CurType getCurType() {
        if (isAllCurrency()) {
            return CurType.ALL;
        }
        // Example: a chosen currency id equal to the main book's base currency gives LOCAL, and
        // any other id gives FOREIGN. The synthesized choice is LOCAL whatever the book's
        // currency.
        return isSynCurrency() || getCurrency() == getCurLocal() ? CurType.LOCAL : CurType.FOREIGN;
    }

    /** 按余额方向显示（"showbydc"）：正数在借方、负数在贷方，否则按科目方向 */
    public boolean isShowDataByDC() {
        return filterInfo.getBoolean("showbydc");
    }

    /** 不显示未使用科目（"hideunused"） */
    public boolean isHideUnused() {
        return filterInfo.getBoolean("hideunused");
    }

    /** 本年累计发生额为零不显示（"nozeroyearbal"） */
    public boolean isNoZeroYearBal() {
        return filterInfo.getBoolean("nozeroyearbal");
    }

    /** 期初与期末余额为零不显示（"nozerobalance"） */
    public boolean isNoZeroBalance() {
        return filterInfo.getBoolean("nozerobalance");
    }

    /** 本期发生额为零不显示（"nozeroamount"） */
    public boolean isNoZeroAmount() {
        return filterInfo.getBoolean("nozeroamount");
    }

    /** 显示通用辅助维度（"showcomassist"） */
    public boolean isShowComassist() {
        return filterInfo.getBoolean("showcomassist");
    }

    /** 所选核算组织 */
    public Set<Long> getFilteredChildOrg() {
        // A new set on each call, so callers' changes do not reach the stored list.
        return new HashSet<>(getAllEntityOrgs());
    }

    public Set<Long> getAllEntityOrgSet() {
        // Same content as getFilteredChildOrg, also as a new set.
        return new HashSet<>(getAllEntityOrgs());
    }

    /**
     * Returns the stored list itself, so changes made through it affect every later call.
     */
    public List<Long> getOrgs() {
        return getAllEntityOrgs();
    }

    /** 显示核算组织，由报表设置（此处无人读取，不保存） */
    public void setShowOrg(boolean showOrg) {
    }

    /** 所选核算组织 */
    public List<Long> getChildOrg() {
        // Also the stored list itself, not a copy.
        return getAllEntityOrgs();
    }

    /** 报表的科目（主数据id），由报表按科目过滤得出 */
    private Set<Long> masterIdSet = new HashSet<>();

    /**
     * Starts empty. The getter and the setter share the set rather than copying it.
     */
    public Set<Long> getMasterIdSet() {
        return masterIdSet;
    }

    public void setMasterIdSet(Set<Long> masterIdSet) {
        this.masterIdSet = masterIdSet;
    }
}
