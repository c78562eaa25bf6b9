// Stand-in for the finance base data service (balance query parameters): only the members this module calls.
package kd.fi.bd.service.balance;

import kd.bos.orm.query.QFilter;

/** What a balance or account query asks for. */
public class QueryParam {

    private QFilter accountFilter;
    private boolean specialAccount;
    private boolean onlyLeafAcctBal;

    /** A filter on bd_accountview; null for every account. */
    public QFilter getAccountFilter() {
        return accountFilter;
    }

    public void setAccountFilter(QFilter accountFilter) {
        this.accountFilter = accountFilter;
    }

    /** Special accounts are not modelled; the flag is only kept. */
    public void setSpecialAccount(boolean specialAccount) {
        this.specialAccount = specialAccount;
    }

    public boolean isOnlyLeafAcctBal() {
        return onlyLeafAcctBal;
    }

    public void setOnlyLeafAcctBal(boolean onlyLeafAcctBal) {
        this.onlyLeafAcctBal = onlyLeafAcctBal;
    }
}
