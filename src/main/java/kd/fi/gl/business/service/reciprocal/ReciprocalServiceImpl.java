/*
 * Turns a set of account master ids into segments for querying reciprocal records, then into one
 * OR-combined filter. validRanges merges each account's versions in bd_accountview into a single
 * date range per master id. getPeriodId maps the ends of that range to non-adjustment period ids.
 * Accounts whose range comes out the same share one AcccuSegParam, which queryReciLogDataSet then
 * reads. queryCurEndInitDataSet reads gl_acccurrent up to a period. No state is kept between
 * calls.
 */
package kd.fi.gl.business.service.reciprocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;

/**
 * 往来核算服务实现
 */
public class ReciprocalServiceImpl implements IReciprocalService {

    @Override
    public Set<AcccuSegParam> getAcccuQueryParams(AccountBookInfo bookInfo, Long accountTableId, Set<Long> acctMasterIds,
                                                  DynamicObject startPeriod, DynamicObject endPeriod) {
        // The query window runs from the first day of the start period to the last day of the end
        // period.
        Date startDate = startPeriod.getDate("begindate");
        Date endDate = endPeriod.getDate("enddate");
        // 账户各版本在查询范围内的有效期，合并到主档
        Map<Long, Date[]> acctRanges = validRanges(new QFilter[]{new QFilter("masterid", "in", acctMasterIds),
                new QFilter("accounttable", "=", accountTableId), new QFilter("startdate", "<=", endDate),
                new QFilter("enddate", ">=", startDate)}, startDate, endDate);
        // 查询期间范围相同的账户为一段
        Map<List<Date>, AcccuSegParam> segs = new LinkedHashMap<>();
        // Seeding both window ends with the given periods avoids a period lookup for any account
        // valid through the whole window: its clipped range equals the window, so it reuses these
        // two ids.
        Map<Date, Long> periodIds = new HashMap<>();
        periodIds.put(startDate, startPeriod.getLong("id"));
        periodIds.put(endDate, endPeriod.getLong("id"));
        for (Map.Entry<Long, Date[]> entry : acctRanges.entrySet()) {
            Date from = entry.getValue()[0];
            Date to = entry.getValue()[1];
            // Keyed by the clipped (from, to) date pair. Accounts with equal pairs join one
            // segment. An account starting inside the window gets a segment that starts at the
            // period containing its start date.
            segs.computeIfAbsent(Arrays.asList(from, to), k -> new AcccuSegParam(
                    periodIds.computeIfAbsent(from, d -> getPeriodId(bookInfo.getPeriodTypeId(), d)),
                    periodIds.computeIfAbsent(to, d -> getPeriodId(bookInfo.getPeriodTypeId(), d))))
                    .getAcctMasterIds().add(entry.getKey());
        }
        // Segments keep the order in which their first account appeared. AcccuSegParam has no
        // equals of its own, so the set compares segments by identity.
        return new LinkedHashSet<>(segs.values());
    }

    @Override
    public List<AcccuSegParam> getAcccuQueryParams(long orgId, Long accountTableId, Set<Long> acctMasterIds, Long endPeriodId) {
        // Period lookups here use the end period's own period type, not a book's.
        DynamicObject endPeriod = BusinessDataServiceHelper.loadSingleFromCache(endPeriodId, "bd_period");
        Date endDate = endPeriod.getDate("enddate");
        // 组织使用的账户各版本在结束期间及以前的有效期，合并到主档
        Map<Long, Date[]> acctRanges = validRanges(new QFilter[]{new QFilter("masterid", "in", acctMasterIds),
                new QFilter("accounttable", "=", accountTableId), new QFilter("useorg", "=", orgId),
                new QFilter("startdate", "<=", endDate)}, null, endDate);
        // 期间范围相同的账户为一段；开始日期不在任何期间内、或到结束期间仍有效时，该边界为0（不限）
        Map<List<Long>, AcccuSegParam> segs = new LinkedHashMap<>();
        // No lower clip is passed to validRanges, so from is the earliest start of the versions
        // this org uses, however far back.
        for (Map.Entry<Long, Date[]> entry : acctRanges.entrySet()) {
            Date from = entry.getValue()[0];
            // validRanges already clipped the end to endDate, so an end that is not before endDate
            // means the account is still valid at the end period and gets an open upper bound.
            Date to = entry.getValue()[1].before(endDate) ? entry.getValue()[1] : null;
            Long startId = getPeriodId(endPeriod.getLong("periodtype"), from);
            Long endId = to == null ? null : getPeriodId(endPeriod.getLong("periodtype"), to);
            // A start date outside every regular period, or an open end, becomes 0, which
            // queryReciLogDataSet reads as no limit. Example: an account valid from a date in
            // period P through the end date gives segment (P, 0).
            Long start = startId == null ? 0L : startId;
            Long end = endId == null ? 0L : endId;
            // Keyed by period ids rather than dates, so accounts whose different dates fall in the
            // same periods share a segment.
            segs.computeIfAbsent(Arrays.asList(start, end), k -> new AcccuSegParam(start, end))
                    .getAcctMasterIds().add(entry.getKey());
        }
        // The list keeps the order in which segments were first seen.
        return new ArrayList<>(segs.values());
    }

    @Override
    public DataSet queryReciLogDataSet(String algoKey, List<QFilter> filters, List<AcccuSegParam> segParams,
                                       String selectFields, String orderBys) {
        // 各段条件以或连接；无分段时不查出记录
        QFilter segFilter = new QFilter("account", "in", Collections.emptySet());
        // Each segment contributes account-in-its-ids, narrowed by any bound that is not 0.
        // Example: segment (P, 0) gives account in ids and period >= P, with no upper limit.
        for (AcccuSegParam segParam : segParams) {
            QFilter seg = new QFilter("account", "in", segParam.getAcctMasterIds());
            // A 0 bound adds no period condition on that side.
            if (!segParam.getStartPeriodId().equals(0L)) {
                seg.and(new QFilter("period", ">=", segParam.getStartPeriodId()));
            }
            if (!segParam.getEndPeriodId().equals(0L)) {
                seg.and(new QFilter("period", "<=", segParam.getEndPeriodId()));
            }
            segFilter.or(seg);
        }
        // The caller's list is copied so adding the segment filter leaves it unchanged.
        List<QFilter> allFilters = new ArrayList<>(filters);
        allFilters.add(segFilter);
        return QueryServiceHelper.queryDataSet(algoKey, "gl_reciprocal_log", selectFields, allFilters.toArray(new QFilter[0]),
                orderBys);
    }

    /**
     * 按主档合并账户各版本的有效期（最早开始、最晚结束），开始不早于from、结束不晚于to（为null时不限）
     */
    private static Map<Long, Date[]> validRanges(QFilter[] filters, Date from, Date to) {
        // Keeps master ids in the order their rows arrive.
        Map<Long, Date[]> ranges = new LinkedHashMap<>();
        // try-with-resources closes the DataSet even if reading a row fails.
        try (DataSet accts = QueryServiceHelper.queryDataSet(ReciprocalServiceImpl.class.getName(), "bd_accountview",
                "masterid, startdate, enddate", filters, null)) {
            for (Row row : accts) {
                // Each version is clipped to the window before merging: a start before from
                // becomes from, and an end after to becomes to.
                Date start = from != null && row.getDate("startdate").before(from) ? from : row.getDate("startdate");
                Date end = to != null && row.getDate("enddate").after(to) ? to : row.getDate("enddate");
                // The first version of a master seeds its range. Later versions widen it to the
                // earliest start and the latest end. Example: versions covering days 1–90 and
                // 91–365 merge to 1–365. Any gap between versions is not kept.
                Date[] range = ranges.computeIfAbsent(row.getLong("masterid"), k -> new Date[]{start, end});
                range[0] = start.before(range[0]) ? start : range[0];
                range[1] = end.after(range[1]) ? end : range[1];
            }
        }
        return ranges;
    }

    /**
     * 日期所在的期间（非调整期）
     */
    private static Long getPeriodId(long periodTypeId, Date date) {
        // Adjustment periods are excluded, so a date maps to a regular period. At most one key is
        // fetched.
        List<Object> ids = QueryServiceHelper.queryPrimaryKeys("bd_period", new QFilter[]{
                new QFilter("periodtype", "=", periodTypeId), new QFilter("isadjustperiod", "=", false),
                new QFilter("begindate", "<=", date), new QFilter("enddate", ">=", date)}, "id", 1);
        // Null when no regular period of that type covers the date.
        return ids.isEmpty() ? null : (Long) ids.get(0);
    }

    @Override
    public DataSet queryCurEndInitDataSet(String algoKey, long orgId, long bookTypeId, Long accountTableId, long periodId,
                                          QFilter otherFilter, String selectFields, String orderBys) {
        // The period <= bound covers every period up to and including periodId. otherFilter goes
        // into the array as given.
        QFilter[] filters = {new QFilter("org", "=", orgId), new QFilter("booktype", "=", bookTypeId),
                new QFilter("accounttable", "=", accountTableId), new QFilter("period", "<=", periodId), otherFilter};
        return QueryServiceHelper.queryDataSet(algoKey, "gl_acccurrent", selectFields, filters, orderBys);
    }
}
