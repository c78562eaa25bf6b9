/*
 * Contract for querying account rows as a DataSet for a set of orgs, an account table and a
 * period, optionally limited to long-number subtrees and to accounts that carry given assist
 * items.
 */
package kd.fi.gl.report.service;

import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IReportAccountService {
    DataSet queryAccountData(List<Long> org, long tableNum, long endPeriod, String selectFields,
        Set<String> acctLongNumRange, QFilter extFilter);

    DataSet queryAccountByAssistItems(List<Long> org, long tableNum, long endPeriod, String selectFields,
        Set<String> acctLongNumRange, List<String> flexFields, QFilter extFilter);

}
