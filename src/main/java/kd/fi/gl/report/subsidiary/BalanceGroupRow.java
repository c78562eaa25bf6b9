/*
 * Carries one batch key of the assist subledger query: org, account master id, currency, period,
 * and assist dimensions kept as parallel name and value arrays. getFlexTuple zips the two arrays
 * back into pairs. getGroupKey joins every field except the period into one string, so rows of
 * different periods of a group share a key.
 */
package kd.fi.gl.report.subsidiary;

import kd.fi.gl.common.Tuple;

/**
 * 余额分组行：组织、辅助值、科目（主数据id）、币别、期间，按它分批查询辅助账。
 * <p>
 * Kept as JSON in a batch row, so the assist dimensions are plain arrays (property names and
 * values); a value read back from JSON is an Integer when it fits one.
 */
public class BalanceGroupRow {

    private Long orgId;
    private Long accountMasterId;
    private Long currencyId;
    private Long periodId;
    /**
     * The arrays default to empty, so a row with no assist items still zips and builds a key
     * without a null check.
     */
    private String[] flexNames = new String[0];
    private Object[] flexValues = new Object[0];

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAccountMasterId() {
        return accountMasterId;
    }

    public void setAccountMasterId(Long accountMasterId) {
        this.accountMasterId = accountMasterId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String[] getFlexNames() {
        return flexNames;
    }

    public void setFlexNames(String[] flexNames) {
        this.flexNames = flexNames;
    }

    public Object[] getFlexValues() {
        return flexValues;
    }

    public void setFlexValues(Object[] flexValues) {
        this.flexValues = flexValues;
    }

    /**
     * 辅助维度：(弹性域属性, 辅助值)，顺序同过滤条件的辅助项
     */
    @SuppressWarnings("unchecked")
    public Tuple<String, Object>[] getFlexTuple() {
        Tuple<String, Object>[] tuples = new Tuple[flexNames.length];
        // Reads flexValues at each name index, so flexValues must be at least as long as
        // flexNames. The setters do not enforce this.
        for (int i = 0; i < flexNames.length; i++) {
            tuples[i] = new Tuple<>(flexNames[i], flexValues[i]);
        }
        return tuples;
    }

    /**
     * 组织|辅助值...|科目|币别；期间不在其中
     */
    public String getGroupKey() {
        StringBuilder key = new StringBuilder().append(orgId);
        for (Object value : flexValues) {
            // Org 10, assist values 7 and 0, account 200 and currency 1 give 10|7|0|200|1. Values
            // are appended as text, so an Integer read back from JSON gives the same key as the
            // Long.
            key.append('|').append(value);
        }
        return key.append('|').append(accountMasterId).append('|').append(currencyId).toString();
    }
}
