package kd.fi.gl.report.accbalance.v2.model;

import kd.fi.gl.report.CurType;
import kd.fi.gl.report.MulOrgQPRpt;

/**
 * 查询选项的状态：决定取哪些字段、按哪些维度分组与输出哪些列
 */
public class StateChart {

    private final MulOrgQPRpt qpRpt;

    public StateChart(MulOrgQPRpt qpRpt) {
        this.qpRpt = qpRpt;
    }

    public boolean isShowAssist() {
        return qpRpt.isShowAssist();
    }

    /**
     * Assist groups are read with the summary balances themselves (instead of per summary row
     * afterwards) when assist rows are shown inside the org tree.
     */
    public boolean isQueryAssgrp() {
        return qpRpt.isShowAssist() && qpRpt.isShowOrgTree();
    }

    public boolean isHideUnused() {
        return qpRpt.isHideUnused();
    }

    public boolean isShowOrgTree() {
        return qpRpt.isShowOrgTree();
    }

    public boolean isShowOrg() {
        return qpRpt.isShowOrg();
    }

    public boolean isShowLeafAccount() {
        return qpRpt.isShowLeafAccount();
    }

    /**
     * Rows are split by currency only when all currencies are queried.
     */
    public boolean isShowCurrency() {
        // Only ALL splits rows by currency. A single foreign currency (FOREIGN) is read but not
        // split.
        return qpRpt.getCurType() == CurType.ALL;
    }

    /**
     * Foreign amounts are read for one foreign currency or for all currencies.
     */
    public boolean isQueryCurrency() {
        // True for every currency type except LOCAL, including FOREIGN and ALL.
        return qpRpt.getCurType() != CurType.LOCAL;
    }

    /**
     * Foreign amounts can be summed across rows only when one foreign currency is queried.
     */
    public boolean isForeignCurr() {
        return qpRpt.getCurType() == CurType.FOREIGN;
    }

    public boolean isQueryLocalCurrency() {
        // Local amounts are always read, whatever the currency type.
        return true;
    }

    public boolean isShowQty() {
        return qpRpt.isShowQty();
    }

    public boolean isShowRptCurr() {
        return qpRpt.isShowRpt();
    }

    public boolean isShowByDc() {
        return qpRpt.isShowDataByDC();
    }
}
