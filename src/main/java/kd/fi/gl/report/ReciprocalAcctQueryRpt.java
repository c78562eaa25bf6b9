/*
 * Builds the reciprocal account query report. It reads the report filter into fields, loads
 * gl_acccurrent records per account segment and period range, and, when a voucher filter is given,
 * keeps only rows whose voucher entries match it. It then appends one total row per currency. init
 * must run first, because queryRecord and the filter builders read the org, book type, periods,
 * currency, account table and assgrpList it sets. A voucher filter is also rewritten by
 * checkInitFilter into a filter on initial records (voucherid 0), and its boolean result decides
 * whether those rows survive the voucher join.
 */
package kd.fi.gl.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.accountref.utils.BalanceTransferUtils;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.interfaces.service.voucher.IVoucherQueryService;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;
import kd.fi.gl.util.GLUtil;

/**
 * 往来账户查询
 */
public class ReciprocalAcctQueryRpt extends AbstractReportListDataPlugin {

    /**
     * Used by queryVoucher; entries.id is aliased entriesid so voucher rows can be left-joined on
     * the record's voucherentry.
     */
    private static final String VCH_SELECT_FIELDS = "id,entries.id entriesid";
    /**
     * The %s is filled in queryVoucherQing with the account name field chosen from the
     * organisation's system parameter, so vchacctname holds the voucher account's display name.
     */
    private static final String VCH_SELECT_FIELDS_QING = "id,vouchertype,billno voucherno, entries.id, entries.account vchaccount, entries.account.%s vchacctname";
    /**
     * Columns read from gl_acccurrent; accountname is an empty literal here, and masterid is kept
     * so updateEntryId and the id = masterid filter can use it.
     */
    private static final String SELECT_FIELDS = "period,bizdate,bookeddate,voucherid, voucherentry, id,description desc,account accountno,'' accountname,assgrp,"
            + "currency currencyfield,localcurrency,expiredate,amountfor,amountbalfor,amount,amountbal,"
            + "biznum, masterid,org,period.number periodnumber,status";
    /**
     * Non-versioned projection: the record id becomes entryid, so after the voucher join the
     * column id refers only to the matched voucher and "id is not null" tests whether a match was
     * found.
     */
    private static final String SELECT_ACCT_FIELDS = "period,bizdate,bookeddate,voucherid,voucherentry,id entryid,desc,accountno,accountname,assgrp," +
            "currencyfield,localcurrency,expiredate,amountfor,amountbalfor,amount,amountbal,biznum,org,periodnumber," +
            "reciprocalamount,writeoffamount,orderfield,status";
    /**
     * Projection applied by queryInitAndVoucherRecord after initial records are joined with
     * gl_initacccurrent.
     */
    private static final String SELECT_INIT_FIELDS = "period,bizdate,bookeddate,voucherid, voucherentry, id, desc, accountno, accountname,assgrp, " +
            "currencyfield,localcurrency,expiredate,amountfor,amountbalfor,amount,amountbal,biznum, masterid,org,periodnumber,status";
    /**
     * Only the voucher id is taken from the right side of the join in query; it is enough to tell
     * matched rows from unmatched ones.
     */
    private static final String RIGHT_JOIN_FIELDS = "id";
    /**
     * Right-side columns for queryQing: voucher type, number and the voucher's own account id and
     * name.
     */
    private static final String RIGHT_JOIN_FIELDS_QING = "id,vouchertype,voucherno, vchaccount, vchacctname";
    private static final String MASTERID = "masterid";
    /**
     * Maps voucher filter properties to the fields of initial records; checkInitFilter converts
     * only conditions on these three keys.
     */
    private static final Map<String, String> INITVOUCHERFILTER = new HashMap<String, String>() {
        {
            put("bizdate", "bizdate");
            put("entries.edescription", "description");
            put("entries.businessnum", "bizbillno");
        }
    };

    // 参数属性名称
    private DynamicObjectCollection accts;
    /**
     * These filter values are overwritten by init on each query and read by the query builders
     * below; accts is tested for null, which stands for no account range chosen.
     */
    private DynamicObject org;
    private DynamicObject booktype;
    private DynamicObject startPeriod;
    private DynamicObject endPeriod;
    private DynamicObject periodtype;
    private Long acctTable;
    /**
     * Either the literal "allcurrency", which turns off currency filtering, or a numeric currency
     * id parsed with Long.valueOf.
     */
    private String currency;
    private boolean uncheckvoucher;
    private boolean acctvouch;
    private boolean reciprovouch;
    /**
     * Flex-field conditions built by setAssgrpFilter; their property names also decide which flex
     * properties getDataEntityType registers.
     */
    private List<QFilter> assgrpList = new ArrayList<>();
    /**
     * Built on the first query call from that call's filter and kept for the life of the instance.
     */
    private MulOrgQPRpt qpRpt;
    private final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);

    // 字段名称
    private static final String PERIOD = "period";
    private static final String AMOUNTFOR = "amountfor";
    private static final String RECIPROCALAMOUNT = "reciprocalamount";
    private static final String AMOUNTBALFOR = "amountbalfor";
    private static final String CURRENCYFIELD = "currencyfield";
    private static final String AMOUNT = "amount";
    private static final String WRITEOFFAMOUNT = "writeoffamount";
    private static final String AMOUNTBAL = "amountbal";
    private static final String LOCALCURRENCY = "localcurrency";

    /**
     * Returns a clone of the gl_acccurrent entity type with flex-field properties registered for
     * the properties named in assgrpList, so the ORM in queryRecord can resolve paths such as
     * assgrp_<prop>.propertyId. The registrations go onto the clone rather than onto the cached
     * type.
     */
    private EntityType getDataEntityType() throws CloneNotSupportedException {
        // 获取辅助核算所有key
        FilterField filterField = FilterField.create(EntityMetadataCache.getDataEntityType("gl_acccurrent"), "assgrp");
        FlexProp flexProp = (FlexProp) filterField.getSrcFieldProp();
        List<IRegisterPropertyListener> list = flexProp.extendFlexProperties("gl_acccurrent_flexschemefiltercolumnap",
                registerFlexPropertyArgs -> { // 弹性域核算指定
                });
        // 核算维度展开
        List<String> selectFields = new ArrayList<>(10);

        // Both the propertyId condition and the value condition of a flex item are listed, so one
        // property name can appear twice.
        for (QFilter assgrpFilter : assgrpList) {
            selectFields.add(assgrpFilter.getProperty());
        }

        EntityType entityType = (EntityType) EntityMetadataCache.getDataEntityType("gl_acccurrent").clone();
        // Every listener registers its simple and complex properties against the same clone and
        // the same field list.
        for (IRegisterPropertyListener listener : list) {
            RegisterPropertyArgs registerPropertyArgs = new RegisterPropertyArgs(entityType, selectFields, new ArrayList<>());
            listener.registerSimpleProperty(registerPropertyArgs);
            listener.registerComplexProperty(registerPropertyArgs);
        }
        return entityType;
    }

    @Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
        if (qpRpt == null) { // 只初始化一次
            qpRpt = new MulOrgQPRpt(param.getFilter(), "gl_reciprocal_acct_report");
        }
        // init fills the filter fields before any of the steps below read them.
        init(param);

        // 对从往来核对表查到的rows进行业务凭证的过滤
        FilterInfo filterInfo = param.getFilter();
        QFilter vchQFilter = filterInfo.getCommFilter("gl_voucher");
        // Seed condition that holds for any row with an id; checkInitFilter chains converted
        // conditions onto it, and queryRecord applies it only when something was chained.
        QFilter initQFilter = new QFilter("id", "!=", null);

        // 是否过滤期初记录
        boolean queryInitRecord = true;
        if (vchQFilter != null) {
            // 将凭证过滤条件转换为期初过滤条件
            QFilter vchQFilterCopy = vchQFilter.copy();
            // A false result means initial rows (voucherid 0) are dropped after the voucher join,
            // not only voucher rows that failed the filter.
            queryInitRecord = checkInitFilter(vchQFilterCopy, initQFilter, true);
        }

        DataSet record = queryRecord(org, booktype, accts, startPeriod, endPeriod, currency, uncheckvoucher, acctvouch, reciprovouch, initQFilter);
        // select fields
        boolean isTableVersion = BalanceTransferUtils.isAccountTableVersion(org.getLong("id"), booktype.getLong("id"));  //是否是多版本
        // For multi-version account tables, updateEntryId swaps each record id for the latest
        // version's id via masterid; otherwise the fixed projection just renames id to entryid.
        if (isTableVersion) {
            record = updateEntryId(record);
        } else {
            record = record.select(SELECT_ACCT_FIELDS);
        }

        // The column list is taken before the join so the join can keep every record column.
        List<String> recordFields = ReportUtils.getDataSetCols(record);

        // With a voucher filter, records are left-joined to matching voucher entries on
        // voucherentry = entriesid. Example: a record with voucherentry 501 keeps a non-null id
        // only if entry 501 passed vchQFilter; otherwise it is dropped, unless it is an initial
        // row with voucherid 0 and queryInitRecord is true.
        DataSet voucher = null;
        if (vchQFilter != null) {
            // A copy is passed because queryVoucher iterates it to collect voucher ids, while
            // record is still needed for the join.
            voucher = queryVoucher(vchQFilter, record.copy());
        }

        // 不通过业务凭证过滤的结果
        DataSet result;
        // 通过业务凭证过滤的结果
        if (voucher != null) {
            // 如果根据业务凭证过滤得到的结果为空，则不返回数据
            result = record.join(voucher, JoinType.LEFT).on("voucherentry", "entriesid")
                    .select(recordFields.toArray(new String[0]), RIGHT_JOIN_FIELDS.split(",")).finish()
                    .filter(queryInitRecord ? "id is not null or voucherid = 0" : "id is not null")
                    .orderBy(new String[]{CURRENCYFIELD, "orderfield", "bizdate"});
        } else {
            // Without a voucher filter no join is made and every record row is kept.
            result = record.orderBy(new String[]{CURRENCYFIELD, "orderfield", "bizdate"});
        }

        // resultFields fixes the final column order; total rows are projected to it so the union
        // lines up column by column.
        List<String> resultFields = GLUtil.getDataSetCols(result);
        // A copy is summed so result itself can still be unioned with the totals.
        DataSet total = totalDataset(result.copy());

        DataSet select = total.select(resultFields.toArray(new String[0]));
        // Total rows carry orderfield 2 and detail rows 1. The union is re-sorted, so each
        // currency's total row follows that currency's detail rows.
        result = result.union(select).orderBy(new String[]{CURRENCYFIELD, "orderfield", "bizdate"});
        result = result.select(resultFields.toArray(new String[0]));


        Field[] fields = result.getRowMeta().getFields();
        // When the result carries an org column, each row's own org becomes flexorgid; otherwise
        // the single org from the filter is written as a constant on every row.
        boolean isShowOrgField = Arrays.stream(fields).anyMatch(x -> x.getAlias().equals("org"));
        if (isShowOrgField) {
            result = result.addField("org", "flexorgid");
        } else {
            // 下面增加了一个flexorgid的字段，这里是把数据出来给予definevalue组件要求需要数据和labelfilter中的flexorgid字段对比
            result = result.addField(String.valueOf(org.getLong("id")), "flexorgid");
        }
        return result;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // Adds a hidden basedata column flexorgid bound to bos_org, matching the field that query
        // appends last; the incoming list is changed and returned.
        ReportColumn orgIdColumn = new ReportColumn();
        orgIdColumn.setHide(true);
        orgIdColumn.setFieldKey("flexorgid");
        orgIdColumn.setEntityId("bos_org");
        orgIdColumn.setCaption(new LocaleString(ResManager.loadKDString("核算组织", "AssistBalHelper_4", "fi-gl-report", new Object[0])));
        orgIdColumn.setFieldType("basedata");
        columns.add(orgIdColumn);
        return columns;
    }


    /**
     * Same pipeline as query, with three differences: qpRpt is not set up, the voucher query
     * always runs, and the join matches both voucher id and entry id so each row also gets voucher
     * type, number and account.
     */
    public DataSet queryQing(ReportQueryParam param, Object obj) throws Throwable {
        init(param);

        // 通过业务凭证过滤
        FilterInfo filterInfo = param.getFilter();
        QFilter vchQFilter = filterInfo.getCommFilter("gl_voucher");
        // The same always-true seed as in query. Converted conditions are chained onto it.
        QFilter initQFilter = new QFilter("id", "!=", null);

        // 是否过滤期初记录
        boolean queryInitRecord = true;
        if (vchQFilter != null) {
            // 将凭证过滤条件转换为期初过滤条件
            QFilter vchQFilterCopy = vchQFilter.copy();
            queryInitRecord = checkInitFilter(vchQFilterCopy, initQFilter, true);
        }

        DataSet record = queryRecord(org, booktype, accts, startPeriod, endPeriod, currency, uncheckvoucher, acctvouch, reciprovouch, initQFilter);
        boolean isTableVersion = BalanceTransferUtils.isAccountTableVersion(org.getLong("id"), booktype.getLong("id"));
        if (isTableVersion) {
            record = updateEntryId(record);
        } else {
            record = record.select(SELECT_ACCT_FIELDS);
        }

        List<String> recordFields = ReportUtils.getDataSetCols(record);

        // Unlike query, vouchers are queried here even when vchQFilter is null.
        DataSet voucher = queryVoucherQing(vchQFilter, record.copy());

        // Rows without a matching voucher entry have a null id and are dropped by the filter,
        // except initial rows with voucherid 0 when queryInitRecord is true.
        DataSet result = record.join(voucher, JoinType.LEFT).on("voucherid", "id").on("voucherentry", "entries.id")
                .select(recordFields.toArray(new String[0]), RIGHT_JOIN_FIELDS_QING.split(","))
                .finish().filter(queryInitRecord ? "id is not null or voucherid = 0" : "id is not null").orderBy(new String[]{CURRENCYFIELD, "orderfield", "bizdate"});

        List<String> resultFields = GLUtil.getDataSetCols(result);
        DataSet total = totalDataset(result.copy());
        DataSet select = total.select(resultFields.toArray(new String[0]));
        // Total rows carry null voucher columns from totalDataset, so the case expressions below
        // fall back to the record values, the total label included.
        result = result.union(select).orderBy(new String[]{CURRENCYFIELD, "orderfield", "bizdate"});
        // The four raw account columns are replaced by expressions that prefer the voucher's
        // account name and id, falling back to the record's when the voucher value is null (or 0
        // for the id).
        resultFields.remove("vchacctname");
        resultFields.remove("accountname");
        resultFields.remove("vchaccount");
        resultFields.remove("accountno");
        resultFields.add("case when vchacctname is null then accountname else vchacctname end accountname");
        resultFields.add("case when vchaccount is null or vchaccount == 0 then accountno else vchaccount end accountno");
        return result.select(resultFields.toArray(new String[0]));
    }

    /**
     * Collects the distinct voucher ids of the records and queries gl_voucher for those ids
     * combined with the voucher filter, returning one row per voucher entry.
     */
    private DataSet queryVoucherQing(QFilter vchQFilter, DataSet recordDt) {
        Set<Long> vchIds = new HashSet<>(64);
        for (Row row : recordDt.copy()) {
            vchIds.add(row.getLong("voucherid"));
        }

        List<QFilter> filterList = new ArrayList<>();
        QFilter idFilter = new QFilter("id", "in", vchIds);
        filterList.add(idFilter);
        filterList.add(vchQFilter);
        // 获取科目名称
        String accountNameField = GLUtil.getAcctNameBySysParam((Long) org.getPkValue());
        // 根据参数集中配置获取科目名称
        String selectField = String.format(VCH_SELECT_FIELDS_QING, accountNameField);
        return QueryServiceHelper.queryDataSet("gl_reciprocal_queryvoucher", "gl_voucher", selectField, filterList.toArray(new QFilter[0]), null);
    }

    /**
     * Inner-joins on masterid with the latest records in the org, book type, period and currency
     * scope, so a row whose masterid has no latest record is dropped. masterid and the old id are
     * removed, and the latest id is exposed as entryid, the same column the non-versioned
     * projection produces.
     */
    private DataSet updateEntryId(DataSet record) {
        // 换成核对记录最新的ID。
        DataSet latestRecord = queryLatestRecordId(org, booktype, startPeriod, endPeriod, currency);
        List<String> recordFields = GLUtil.getDataSetCols(record);
        recordFields.remove(MASTERID);
        recordFields.remove("id");
        return record.join(latestRecord, JoinType.INNER).on(MASTERID, MASTERID).select(recordFields.toArray(new String[0]), new String[]{"id entryid"}).finish();
    }

    /**
     * 解析参数
     */
    private void init(ReportQueryParam param) {
        FilterInfo filterInfo = param.getFilter();
        reciprovouch = filterInfo.getBoolean("reciprovouch");
        acctvouch = filterInfo.getBoolean("acctvouch");
        accts = filterInfo.getDynamicObjectCollection("account");
        org = filterInfo.getDynamicObject("org");
        booktype = filterInfo.getDynamicObject("booktype");
        startPeriod = filterInfo.getDynamicObject("startperiod");
        endPeriod = filterInfo.getDynamicObject("endperiod");
        acctTable = filterInfo.getLong("accounttable");
        currency = filterInfo.getString("currency");
        // Flex filter items hold assist-dimension conditions; setAssgrpFilter turns them into
        // assgrpList entries.
        List<FilterItemInfo> iteminfos = param.getFilter().getFlexFilterItems();
        uncheckvoucher = filterInfo.getBoolean("uncheckvoucher");
        periodtype = filterInfo.getDynamicObject("periodtype");
        // assgrpList is reset on every init, so repeated queries on the same instance start from
        // this filter's flex items only.
        assgrpList = new ArrayList<>(1);
        if (!iteminfos.isEmpty()) {
            setAssgrpFilter(iteminfos);
        }
    }

    /**
     * 核算指定：添加辅助核算过滤条件
     */
    private void setAssgrpFilter(List<FilterItemInfo> iteminfos) {
        // Per item, adds a condition that the flex property is present and, when values were
        // chosen, that its value id is in that set. The value path uses the number of the assist
        // type's valuesource, looked up in bd_asstacttype by flexfield. Example: property p with
        // values {10, 11} gives assgrp_p.propertyId = p and assgrp_p.<number>.id in (10, 11).
        for (FilterItemInfo filterItemInfo : iteminfos) {
            // The value is cast to a Set; an empty set adds only the property condition.
            Set<Object> values = (Set<Object>) filterItemInfo.getValue();
            String propName = filterItemInfo.getPropName();

            // 添加核算类型过滤
            DynamicObject assistType = BusinessDataServiceHelper.loadSingleFromCache("bd_asstacttype"
                    , new QFilter[]{new QFilter("flexfield", "=", propName)});
            QFilter filter = new QFilter(String.format("assgrp_%s.propertyId", propName), "=", propName);

            assgrpList.add(filter);
            // 添加核算类型下核算项过滤
            if (!values.isEmpty()) {
                QFilter valueFilter = new QFilter(String.format("assgrp_%s.%s.id", propName, assistType.getDynamicObject("valuesource").getString("number"))
                        , "in", values);
                assgrpList.add(valueFilter);
            }
        }
    }

    /**
     * Runs the SQL on the given route and returns the set the handler builds.
     */
    private Set<Object> query(DBRoute gl, String sql, ResultSetHandler<Set<Object>> fid) {
        return DB.query(gl, sql, fid);
    }

    /**
     * 取最新核对记录的过滤条件
     */
    private QFilter[] getLatestRecordFilters(DynamicObject org, DynamicObject booktype
            , DynamicObject startPeriod, DynamicObject endPeriod, String currency) {
        // 组织
        Long orgId = org.getLong("id");
        QFilter qorg = new QFilter("org", "=", orgId);
        // 账簿类型
        Long booktypeId = booktype.getLong("id");
        QFilter qbooktype = new QFilter("booktype", "=", booktypeId);
        // 查询会计期间范围
        List<Long> periodList = getPeriodIds(startPeriod, endPeriod);
        // 同时包含期间为0的记录
        periodList.add(0L);
        QFilter qperiod = new QFilter("period", "in", periodList);

        QFilter qother = null;
        // 币别
        if (!"allcurrency".equals(currency)) {
            // Long.valueOf throws NumberFormatException for any currency text that is neither
            // "allcurrency" nor a number.
            qother = new QFilter("currency", "=", Long.valueOf(currency));
        }
        // 只取失效日期为结束日期的记录
        QFilter acctRefFilter = new QFilter("uneffectivedate", "=", BalanceTransferUtils.getEndDate());
        // When all currencies are selected, qother stays null and so does the last slot of this
        // array.
        return new QFilter[]{qorg, qbooktype, qperiod, acctRefFilter, qother};
    }

    /**
     * 获取指定起止期间内的期间
     *
     * @param startPeriod 开始期间
     * @param endPeriod   结束期间
     * @return 期间id列表
     */
    private List<Long> getPeriodIds(DynamicObject startPeriod, DynamicObject endPeriod) {
        // Returns the ids of periods of the filter's period type whose id lies between the start
        // and end period ids. The range is taken on ids, not on period numbers or dates, and the
        // list order follows the loaded map.
        List<QFilter> periodFilters = new ArrayList<>(16);
        // 期间类型过滤
        QFilter periodTypeFilter = new QFilter("periodtype.id", "=", this.periodtype.getPkValue());
        // 期间范围过滤
        QFilter periodRangeFilter = new QFilter("id", ">=", startPeriod.getPkValue())
                .and("id", "<=", endPeriod.getPkValue());

        periodFilters.add(periodTypeFilter);
        periodFilters.add(periodRangeFilter);
        Map<Object, DynamicObject> periodDynMap = BusinessDataServiceHelper.loadFromCache("bd_period", "id"
                , periodFilters.toArray(new QFilter[0]));


        // 返回参数范围内的期间
        List<Long> periodList = new ArrayList<>(16);
        for (DynamicObject entry : periodDynMap.values()) {
            periodList.add(entry.getLong("id")); // 期间id
        }

        return periodList;
    }

    /**
     * 构造查询核对记录的过滤条件
     */
    private List<QFilter> getRecordFilters(DynamicObject org, DynamicObject booktype, DynamicObjectCollection accts
            , DynamicObject startPeriod, DynamicObject endPeriod, String currency, boolean uncheckvoucher, boolean acctvouch, boolean reciprovouch) {
        // Builds the conditions shared by every segment query; account and period conditions are
        // added per segment in queryRecord.
        QFilter qorg = new QFilter("org", "=", org.getPkValue());
        QFilter qbooktype = new QFilter("booktype", "=", booktype.getPkValue());

        QFilter qAccountTable = new QFilter("accounttable", "=", acctTable);
        QFilter qother = null;
        if (!"allcurrency".equals(currency)) {
            qother = new QFilter("currency", "=", Long.valueOf(currency));
        }
        // With uncheckvoucher set, rows whose status is "2" are excluded, and-ed with any currency
        // condition.
        if (uncheckvoucher) {
            if (qother == null) {
                qother = new QFilter("status", "!=", "2");
            } else {
                qother = qother.and(new QFilter("status", "!=", "2"));
            }
        }
        // With only acctvouch set, rows pass when amountfor is positive, or when amountfor is zero
        // and amount is positive. Example: amountfor 0 and amount 50 passes; amountfor -10 fails.
        // With both flags or neither, no direction condition is added.
        if (acctvouch && !reciprovouch) {
            QFilter acctVouchFilter = new QFilter(AMOUNTFOR, ">", BigDecimal.ZERO).or(
                    new QFilter(AMOUNTFOR, "=", BigDecimal.ZERO).and(
                            new QFilter(AMOUNT, ">", BigDecimal.ZERO)));
            if (qother == null) {
                qother = acctVouchFilter;
            } else {
                qother = qother.and(acctVouchFilter);
            }
        }

        // The mirror case for reciprovouch alone: negative amountfor, or zero amountfor with
        // negative amount.
        if (reciprovouch && !acctvouch) {
            QFilter reciproVouchFilter = new QFilter(AMOUNTFOR, "<", BigDecimal.ZERO).or(
                    new QFilter(AMOUNTFOR, "=", BigDecimal.ZERO).and(
                            new QFilter(AMOUNT, "<", BigDecimal.ZERO)));
            if (qother == null) {
                qother = reciproVouchFilter;
            } else {
                qother = qother.and(reciproVouchFilter);
            }
        }

        List<QFilter> list = new ArrayList<>(10);
        list.add(qorg);
        list.add(qbooktype);
        // qother can still be null here when no currency, status or direction condition applies.
        list.add(qother);
        list.add(qAccountTable);
        // Flex conditions name assgrp_ paths that only resolve with the entity type from
        // getDataEntityType, which queryRecord installs whenever assgrpList is not empty.
        list.addAll(assgrpList);
        return list;
    }

    /**
     * 取核对记录最新的ID
     */
    private DataSet queryLatestRecordId(DynamicObject org
            , DynamicObject booktype, DynamicObject startPeriod
            , DynamicObject endPeriod, String currency) {
        // Returns id and masterid of the latest records for updateEntryId to join on.
        QFilter[] filters = getLatestRecordFilters(org, booktype, startPeriod, endPeriod, currency);
        return QueryServiceHelper.queryDataSet("queryLatestRecordId", "gl_acccurrent", "id, masterid", filters, null);
    }

    /**
     * 查询核对记录
     *
     * @param org            org
     * @param booktype       BookType
     * @param startPeriod    开始期间
     * @param endPeriod      结束期间
     * @param uncheckvoucher 是否查询未审核凭证
     * @param acctvouch      账户为借方
     * @param reciprovouch   账户贷方
     * @param initQFilter    期初过滤条件
     * @throws CloneNotSupportedException 无法克隆异常
     */
    private DataSet queryRecord(DynamicObject org, DynamicObject booktype, DynamicObjectCollection accts
            , DynamicObject startPeriod, DynamicObject endPeriod, String currency, boolean uncheckvoucher, boolean acctvouch, boolean reciprovouch
            , QFilter initQFilter) throws CloneNotSupportedException {
        // These filters lack account and period conditions; each segment query below adds its own.
        List<QFilter> filters = getRecordFilters(org, booktype, accts, startPeriod, endPeriod, currency, uncheckvoucher, acctvouch, reciprovouch);
        long orgId = org.getLong("id");
        long booktypeId = booktype.getLong("id");
        AccountBookInfo accountBookInfo = AccSysUtil.getBookFromAccSys(orgId, booktypeId);

        // 账户主档ID
        Set<Long> acctMIds = new HashSet<>(8);

        // Selected accounts contribute their masterid. Without a selection, the account masters
        // come from the reciprocal service's end/initial data for the end period.
        if (accts != null) { // 当前账户id
            for (DynamicObject dyo : accts) {
                acctMIds.add(dyo.getLong("masterid"));
            }
        } else { // 未指定账户范围时，取期末期初数据中的全部账户
            DataSet endInitDataSet = this.reciprocalService.queryCurEndInitDataSet(getClass().getName(), orgId, booktypeId, acctTable
                    , endPeriod.getLong("id"), null, "account.masterid masterid", null);
            // The dataset is closed in finally once all master ids are read.
            try {
                endInitDataSet.forEach(x -> acctMIds.add(x.getLong("masterid")));
            } finally {
                if (endInitDataSet != null){
                    endInitDataSet.close();
                }
            }
        }

        ORM orm = ORM.create();
        // The custom entity type is only needed when flex conditions will reference assgrp_ paths.
        if (assgrpList.size() > 0) {
            orm.setDataEntityType("gl_acccurrent", getDataEntityType());
        }

        // 若没有查出任何往来核算科目 则直接返回空
        if (acctMIds.isEmpty()) {
            // Querying with id = -1 gives a dataset with the same columns and added fields as the
            // normal path, so later selects and joins still find every column.
            return orm.queryDataSet("gl_reciprocal_queryrecord", "gl_acccurrent"
                    , SELECT_FIELDS, new QFilter[]{new QFilter("id", "=", -1)}, null)
                    .addNullField("accountname")
                    .addField(AMOUNTFOR + "-" + AMOUNTBALFOR, RECIPROCALAMOUNT)
                    .addField(AMOUNT + " - " + AMOUNTBAL, WRITEOFFAMOUNT)
                    .addField("1", "orderfield");
        }

        // The seed from query has nests only if checkInitFilter chained a converted condition onto
        // it; only then is it added.
        if (initQFilter.getNests(false).size() > 0) {
            filters.add(initQFilter);
        }

        DataSet acccuDataSet = null;

        // 按账户分段获取查询期间
        Set<AcccuSegParam> acccuSegParams = reciprocalService.getAcccuQueryParams(accountBookInfo, acctTable, acctMIds, startPeriod, endPeriod);

        // One query per segment, each with its own account master ids and period range, and the
        // results are unioned. Example: accounts A and B on periods 1–3 and account C on periods
        // 2–3 give two queries.
        for (AcccuSegParam acccuSegParam : acccuSegParams) {
            Long startPeriodId = acccuSegParam.getStartPeriodId();
            Long endPeriodId = acccuSegParam.getEndPeriodId();
            Set<Long> accountMasterIds = acccuSegParam.getAcctMasterIds();

            // 循环重新赋值
            List<QFilter> newQFilter = new ArrayList<>(8);
            newQFilter.addAll(filters);
            newQFilter.add(new QFilter("account", "in", accountMasterIds));
            newQFilter.add(new QFilter(PERIOD, ">=", startPeriodId));
            newQFilter.add(new QFilter(PERIOD, "<=", endPeriodId));

            // 分组查询结果
            DataSet groupDataSet = orm.queryDataSet("gl_reciprocal_queryrecord", "gl_acccurrent"
                    , SELECT_FIELDS, newQFilter.toArray(new QFilter[0]), null);
            acccuDataSet = acccuDataSet == null ? groupDataSet : acccuDataSet.union(groupDataSet);
        }

        assert acccuDataSet != null;

        acccuDataSet = acccuDataSet.addNullField("accountname");
        // Keeps only rows whose id equals their masterid.
        acccuDataSet = acccuDataSet.filter("id = masterid");
        // reciprocalamount is amountfor minus amountbalfor and writeoffamount is amount minus
        // amountbal; amountfor 100 and amountbalfor 30 give 70. orderfield 1 sorts detail rows
        // before the total rows, which carry 2.
        return acccuDataSet
                .addField(AMOUNTFOR + "-" + AMOUNTBALFOR, RECIPROCALAMOUNT)
                .addField(AMOUNT + " - " + AMOUNTBAL, WRITEOFFAMOUNT)
                .addField("1", "orderfield");
    }

    /**
     * 查询符合业务凭证过滤条件的凭证分录
     */
    private DataSet queryVoucher(QFilter vchQFilter, DataSet recordDt) {
        // The collected ids include 0 from initial rows; the voucher service returns voucher id
        // and entry id (as entriesid) for vouchers that pass vchQFilter.
        Set<Long> vchIds = new HashSet<>(64);
        for (Row row : recordDt.copy()) {
            vchIds.add(row.getLong("voucherid"));
        }

        return GLServiceFactory.getService(IVoucherQueryService.class).queryByIds(vchIds
                , vchQFilter.toArray(), VCH_SELECT_FIELDS, null);
    }

    /**
     * 按币别汇总生成合计行
     */
    private DataSet totalDataset(DataSet dataset) {
        // Sums the six amount columns per currency and local currency pair. Example: two rows of
        // one currency with amountfor 100 and 50 give one total row with 150.
        DataSet sum = dataset.select(new String[]{AMOUNTFOR, RECIPROCALAMOUNT, AMOUNTBALFOR, AMOUNT,
                        AMOUNTBAL, WRITEOFFAMOUNT, CURRENCYFIELD, LOCALCURRENCY})
                .groupBy(new String[]{CURRENCYFIELD, LOCALCURRENCY}).sum(AMOUNTFOR).sum(AMOUNTBALFOR)
                .sum(RECIPROCALAMOUNT).sum(AMOUNT).sum(AMOUNTBAL).sum(WRITEOFFAMOUNT).finish();
        // Null columns are added so total rows fit both the query and the queryQing projections;
        // the localized label is wrapped in single quotes so addField reads it as a string
        // literal.
        return sum.addNullField(new String[]{PERIOD, "bizdate", "bookeddate", "voucherid", "voucherentry", "entryid",
                        "desc", "accountno", "assgrp", "expiredate", "biznum", "org", "periodnumber"})
                .addField(String.format(ResManager.loadKDString("%1$s合计%2$s", "ReciprocalAcctQueryRpt_0",
                        "fi-gl-report", new Object[0]), "'", "'"), "accountname")
                .addField("2", "orderfield")
                .addNullField(new String[]{"vouchertype", "voucherno", "vchaccount", "vchacctname", "id", "status"});
    }

    /**
     * 查询期初数据
     */
    private DataSet queryInitAndVoucherRecord(ORM orm, List<QFilter> filters, QFilter initQFilter, String selectField) {
        // Splits the query into initial rows (voucherid 0), kept only when a gl_initacccurrent row
        // referencing them passes initQFilter, and voucher rows (voucherid above 0), which
        // initQFilter does not touch.
        List<QFilter> initFilters = new ArrayList<>();
        initFilters.addAll(filters);
        // 期初取值
        initFilters.add(new QFilter("voucherid", "=", 0));
        DataSet initRecords = orm.queryDataSet("gl_reciprocal_queryrecord", "gl_acccurrent", selectField
                , initFilters.toArray(new QFilter[0]), null);

        // With selected accounts, their master ids are turned into bd_accountview ids to narrow
        // the initial rows checked.
        if (accts != null) { // 当前账户id
            List<Long> acctMasterIds = new ArrayList<>(8);
            for (DynamicObject acct : accts) {
                acctMasterIds.add(acct.getLong("masterid"));
            }
            List<Object> accountIdList = GLUtil.getIdsByMasterIds("bd_accountview", acctMasterIds, null, -1);

            if (!accountIdList.isEmpty()) {
                QFilter qother = new QFilter("account", "in", accountIdList);
                // The return of and is not kept, so the condition takes effect only by being
                // chained onto initQFilter, which is the caller's object and stays changed after
                // the call.
                initQFilter.and(qother);
            }
        }
        initQFilter.and(new QFilter("org", "=", this.org.getPkValue()));

        // Only reciprocalrecord is read; the inner join below keeps the initial records it
        // references.
        DataSet initDataSet = QueryServiceHelper.queryDataSet("gl_initacccurrent", "gl_initacccurrent", "reciprocalrecord", new QFilter[]{initQFilter}, null);

        initRecords = initRecords.join(initDataSet, JoinType.INNER).on("id", "reciprocalrecord").select(SELECT_INIT_FIELDS.split(",")).finish();

        List<QFilter> voucherFilters = new ArrayList<>();
        voucherFilters.addAll(filters);
        // 设置业务凭证过滤条件
        voucherFilters.add(new QFilter("voucherid", ">", 0));
        // Voucher rows take only the shared filters, not initQFilter.
        DataSet voucherRecords = orm.queryDataSet("gl_reciprocal_queryrecord", "gl_acccurrent", selectField
                , voucherFilters.toArray(new QFilter[0]), null);

        // The two parts are unioned without deduplication.
        return initRecords.union(voucherRecords);
    }

    /**
     * 递归调用，主要是判断增加过滤条件是否结束以及后续过滤条件之间的并且或者关系
     *
     * @param qFilter     最初过滤条件
     * @param initQFilter 新的专门使用期初过滤条件
     * @param isAnd       qFilter是不是当前外层qFilter的过滤与还是过滤或
     * @return 条件判断多层的时候的并且和或者的关系
     */
    private boolean checkInitFilter(QFilter qFilter, QFilter initQFilter, boolean isAnd) {
        // Walks a voucher filter and its nests, copying each condition on a mapped property onto
        // initQFilter under the initial-record field name, with the same comparison and value.
        // Example: bizdate >= d and vouchertype = t gives initQFilter bizdate >= d and returns
        // true && false = false, so initial rows are dropped; bizdate >= d alone returns true.
        boolean queryInitRecord = true;
        if (INITVOUCHERFILTER.containsKey(qFilter.getProperty())) { // 要过滤的字段在字段映射列表里面
            // A bizdate compared to a String is not converted, and returning here also skips its
            // nests.
            if ("bizdate".equals(qFilter.getProperty()) && qFilter.getValue() instanceof String) {
                return false;
            }
            // 新建一个initQFilter过滤条件
            QFilter initCondition = new QFilter(INITVOUCHERFILTER.get(qFilter.getProperty()), qFilter.getCP(), qFilter.getValue());
            // 添加新过滤条件

            if (isAnd) {
                // Chaining rule: an and-nest is and-ed; an or-nest is or-ed, except that the first
                // converted condition is always and-ed onto the seed.
                initQFilter.and(initCondition);
            } else if (initQFilter.getNests(false).size() == 0) {
                initQFilter.and(initCondition);
            } else {
                initQFilter.or(initCondition);
            }
            // 递归检查条件中的下级条件
            List<QFilter.QFilterNest> qFilterNests = qFilter.getNests(false);
            // Each nest's result is combined with the running value by that nest's own and/or.
            if (!CollectionUtils.isEmpty(qFilterNests)) {
                for (QFilter.QFilterNest qFilterNest : qFilterNests) {
                    boolean result = checkInitFilter(qFilterNest.getFilter(), initQFilter, qFilterNest.isAnd());
                    queryInitRecord = qFilterNest.isAnd() ? queryInitRecord && result : queryInitRecord || result;
                }
            }
        } else {
            // An unmapped condition starts from false, so and-nests cannot make it true, while an
            // or-nest whose result is true can.
            queryInitRecord = false;
            List<QFilter.QFilterNest> qFilterNests = qFilter.getNests(false);
            if (!CollectionUtils.isEmpty(qFilterNests)) {
                for (QFilter.QFilterNest qFilterNest : qFilterNests) {
                    boolean result = checkInitFilter(qFilterNest.getFilter(), initQFilter, qFilterNest.isAnd());
                    queryInitRecord = qFilterNest.isAnd() ? queryInitRecord && result : queryInitRecord || result;
                }
            } else {
                queryInitRecord = false;
            }
        }

        // True means the converted conditions are enough to keep initial rows in the voucher join
        // filter.
        return queryInitRecord;
    }
}
