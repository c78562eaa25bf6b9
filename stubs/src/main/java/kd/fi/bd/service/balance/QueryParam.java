// Stand-in for the finance base data service (balance query parameters): only the members this module calls.
package kd.fi.bd.service.balance;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/** What a balance or account query asks for. */
public class QueryParam {

    private QFilter accountFilter;
    private boolean onlyLeafAcctBal;

    /** A filter on bd_accountview; null for every account. */
    public QFilter getAccountFilter() {
        return accountFilter;
    }

    public void setAccountFilter(QFilter accountFilter) {
        this.accountFilter = accountFilter;
    }

    /** Special accounts are not modelled; the flag is not kept. */
    public void setSpecialAccount(boolean specialAccount) {
    }

    public boolean isOnlyLeafAcctBal() {
        return onlyLeafAcctBal;
    }

    public void setOnlyLeafAcctBal(boolean onlyLeafAcctBal) {
        this.onlyLeafAcctBal = onlyLeafAcctBal;
    }

    // Read by BalanceQueryExecutor; the account versions are those at the end of accountVersionPeriodId.
    long accountVersionPeriodId;
    List<QFilter> customFilter = new ArrayList<>();
    Long[] measureUnitIds;
    Long[] currencyIds;
    boolean addAmountFilter = true;
    MainEntityType balEntityType;

    /** P&L subtraction is not modelled; the flag is not kept. */
    public void setSubstractPL(boolean substractPL) {
    }

    public void setAccountVersionPeriodId(long accountVersionPeriodId) {
        this.accountVersionPeriodId = accountVersionPeriodId;
    }

    public List<QFilter> getCustomFilter() {
        return customFilter;
    }

    public void setCustomFilter(List<QFilter> customFilter) {
        this.customFilter = customFilter;
    }

    public void setMeasureUnitIds(Long[] measureUnitIds) {
        this.measureUnitIds = measureUnitIds;
    }

    public void setCurrencyIds(Long[] currencyIds) {
        this.currencyIds = currencyIds;
    }

    /** true (default): rows whose amounts are all zero are left out. */
    public void setAddAmountFilter(boolean addAmountFilter) {
        this.addAmountFilter = addAmountFilter;
    }

    public void setBalEntityType(MainEntityType balEntityType) {
        this.balEntityType = balEntityType;
    }
}
