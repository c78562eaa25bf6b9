/*
 * Plain holder for one query batch of the balance report. It keeps several batch kind flags
 * together with the org, currency, account master id and account number lists the batch covers.
 * The lists start empty rather than null. The setters keep the list they are given and the getters
 * return that same list, so later changes on either side show through.
 */
package kd.fi.gl.report.accbalance.v2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额表的一个查询批次：组织、币别、科目范围及批次种类
 */
public class AccBalBatchRow {

    private boolean singleBatchRow;
    private boolean totalBatch;
    private boolean summaryBatch;
    private boolean noDataBatch;
    private boolean enableSubBatch;
    private List<Long> orgIds = new ArrayList<>();
    private List<Long> currencyIds = new ArrayList<>();
    private List<Long> acctMids = new ArrayList<>();
    private List<String> acctNums = new ArrayList<>();

    public boolean isSingleBatchRow() {
        return singleBatchRow;
    }

    public void setSingleBatchRow(boolean singleBatchRow) {
        this.singleBatchRow = singleBatchRow;
    }

    public boolean isTotalBatch() {
        return totalBatch;
    }

    public void setTotalBatch(boolean totalBatch) {
        this.totalBatch = totalBatch;
    }

    public boolean isSummaryBatch() {
        return summaryBatch;
    }

    public void setSummaryBatch(boolean summaryBatch) {
        this.summaryBatch = summaryBatch;
    }

    public boolean isNoDataBatch() {
        return noDataBatch;
    }

    public void setNoDataBatch(boolean noDataBatch) {
        this.noDataBatch = noDataBatch;
    }

    public boolean isEnableSubBatch() {
        return enableSubBatch;
    }

    public void setEnableSubBatch(boolean enableSubBatch) {
        this.enableSubBatch = enableSubBatch;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public void setCurrencyIds(List<Long> currencyIds) {
        this.currencyIds = currencyIds;
    }

    public List<Long> getAcctMids() {
        return acctMids;
    }

    public void setAcctMids(List<Long> acctMids) {
        this.acctMids = acctMids;
    }

    public List<String> getAcctNums() {
        return acctNums;
    }

    public void setAcctNums(List<String> acctNums) {
        this.acctNums = acctNums;
    }

    @Override
    public String toString() {
        // The text includes the single, total and summary flags, the orgs, the currencies and the
        // account numbers.
        return "AccBalBatchRow{single=" + singleBatchRow + ", total=" + totalBatch + ", summary=" + summaryBatch
                + ", orgs=" + orgIds + ", currencies=" + currencyIds + ", acctNums=" + acctNums + '}';
    }
}
