/*
 * Produces the reciprocal write-off log report, page by page, for one organization, book type,
 * period range, currency, account selection and set of assist values. queryBatchBy counts the
 * matching log rows and returns one batch row per 10000-row page. query then reads that page, with
 * each account segment from the reciprocal service adding its own account and period bounds. When
 * a voucher filter is given, query keeps only the log rows whose buyer or write-off voucher entry
 * is among the filtered vouchers. Both entry points call init first, since every other method
 * reads the filter fields that init rebuilds.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;

import org.apache.commons.lang3.tuple.Pair;

public class ReciprocalLogQueryRpt extends AbstractReportListDataPlugin {
    /**
     * Master ids of the accounts picked in the filter. init clears and refills this set before
     * passing it to the service that builds the account segments.
     */
    private final Set<Long> acctMasterIds = new HashSet<>(8);
    /**
     * Holds either the currency filter string or "allcurrency". getColumns reads it too, so it
     * reflects the filter of the last init on this instance.
     */
    private String currency = "";
    private Long startPeriod;
    private Long endPeriod;
    private QFilter orgFilter;
    private QFilter bookTypeFilter;
    private QFilter periodFilter;
    private QFilter currencyQfilter;
    private QFilter qassgrpQfilter;
    private QFilter qprocalIdQfilter;
    /**
     * Voucher conditions from the common filters under "gl_voucher". isVchFilter treats null, or a
     * null first element, as no voucher filtering.
     */
    private List<QFilter> vchQFilter;
    private static final String PERIOD = "period";
    private static final String VCH_SELECT_FIELDS = "id vchid, entries.id";
    private MulOrgQPRpt qpRpt;
    private List<AcccuSegParam> acccuSegParams;
    private final IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
    @Override
    public DataSet query(ReportQueryParam param, Object ds) throws Throwable {
        init(param);
        DataSet dt;
        if(isVchFilter()){
            // The org and period sets come from the vouchers that match the voucher filter. The
            // sharding hint narrows t_gl_voucher to those values only inside the try block, so
            // every voucher read happens within it.
            Pair<Set<Long>, Set<Long>> vchOrgAndPeriod = getVchOrgAndPeriod(param.getFilter());
            try(ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher",
                    new HintCondition("org", FilterType.in_range, vchOrgAndPeriod.getKey()),
                    new HintCondition(PERIOD, FilterType.in_range, vchOrgAndPeriod.getValue()))){
                DataSet dataSet = getReciprocalLogData(param);
                QFilter[] voucherFilters = getVoucherFilters();
                DataSet voucherDt = QueryServiceHelper.queryDataSet("gl_reciprocal_queryvoucher", "gl_voucher", VCH_SELECT_FIELDS, voucherFilters, null);
                // A left join followed by "vchid is not null" keeps only log rows whose buyer
                // voucher entry matched a filtered voucher. It joins copies, as the write-off join
                // below reads both data sets again.
                DataSet buyerDataSet = dataSet.copy().join(voucherDt.copy(), JoinType.LEFT).on("buyervoucherid", "vchid")
                        .on("buyervoucherentryid", "entries.id")
                        .select(new String[]{"currencyfield", "reciprocalfor", "reciprocallocal", "writeofffor", "writeofflocal", "ballocal", "balfor",
                                "writeoffdate", "accountid", "accountnumber", "accountname", "writeoffentry", "writeofftype", "writername", "writerid", "entryid",
                                "assgrp", "buyervoucherid", "writeoffvoucherid", "localcurrency", "orderfiled", "bizdate", "businessnum", "edescription", "id",
                                "buyervoucherentryid", "writeoffvoucherentryid", "vchid" ,"bookeddate","recibookeddate"}).finish().filter(" vchid is not null");

                // This second join uses the original data sets rather than copies, as nothing
                // reads them afterwards.
                DataSet writeoffDataSet = dataSet.join(voucherDt, JoinType.LEFT).on("writeoffvoucherid", "vchid")
                        .on("writeoffvoucherentryid", "entries.id")
                        .select(new String[]{"currencyfield", "reciprocalfor", "reciprocallocal", "writeofffor", "writeofflocal", "ballocal", "balfor",
                                "writeoffdate", "accountid", "accountnumber", "accountname", "writeoffentry", "writeofftype", "writername", "writerid", "entryid",
                                "assgrp", "buyervoucherid", "writeoffvoucherid", "localcurrency", "orderfiled", "bizdate", "businessnum", "edescription", "id",
                                "buyervoucherentryid", "writeoffvoucherentryid", "vchid" ,"bookeddate","recibookeddate"}).finish().filter( " vchid is not null");
                // A log row whose buyer and write-off vouchers both match appears once in each
                // joined set, with a different vchid. Grouping on every column except vchid merges
                // such a pair into one row, so the union does not double it.
                dt = buyerDataSet.union(writeoffDataSet).groupBy(new String[]{"currencyfield", "reciprocalfor", "reciprocallocal", "writeofffor", "writeofflocal", "ballocal", "balfor",
                        "writeoffdate", "accountid", "accountnumber", "accountname", "writeoffentry", "writeofftype", "writername", "writerid", "entryid",
                        "assgrp", "buyervoucherid", "writeoffvoucherid", "localcurrency", "orderfiled", "bizdate", "bookeddate" ,"recibookeddate","businessnum", "edescription" , "id"
                        , "buyervoucherentryid", "writeoffvoucherentryid"}).finish();
            }

        }else {
            dt = getReciprocalLogData(param);
        }
        return dt;
    }

    /**
     * Reads one page of log rows per account segment and unions the pages. This means a page can
     * hold up to pageRow rows for each segment.
     */
    private DataSet getReciprocalLogData(ReportQueryParam param) {
        String selectField = "currency currencyfield,buyerentry.amountfor reciprocalfor,buyerentry.amount reciprocallocal,amountfor writeofffor," +
                "amount writeofflocal,buyerentry.amountbal ballocal,buyerentry.amountbalfor balfor,writeoffdate,account.id accountid," +
                "writeoffentry writeoffentry,writeofftype,writer.name writername,writer.id writerid,id entryid,assgrp.id assgrp,buyerentry.voucherid buyervoucherid," +
                "writeoffentry.voucherid writeoffvoucherid,localcurrency,buyerentry.bizdate bizdate,buyerentry.biznum businessnum,buyerentry.description edescription,buyerentry.id id," +
                "buyerentry.voucherentry buyervoucherentryid,buyerentry.bookeddate bookeddate,writeoffentry.voucherentry writeoffvoucherentryid,writeoffentry.bookeddate recibookeddate";
        // queryBatchBy sets one row per batch, so this row alone carries the page start and size
        // for this call.
        Row row = param.byBatchInfo().getCurrentBatchRows().get(0);
        Integer fromIndex = row.getInteger("fromIndex");
        Integer pageRow = row.getInteger("pageRow");
        Pair<ORM, QFilter[]> ormQuery = this.createOrmQuery();
        // The array holds all six common filters. Some of them are null when their condition was
        // not chosen.
        List<QFilter> reciprocalLogFilters = Arrays.stream(ormQuery.getValue()).collect(Collectors.toList());
        DataSet dataSet = null;

        for (AcccuSegParam acccuSegParam : acccuSegParams){
            List<QFilter> qFilters = new ArrayList<>(8);
            qFilters.addAll(reciprocalLogFilters);
            // Each segment starts from a fresh copy of the common filters, so its account and
            // period conditions do not leak into the next segment.
            qFilters.add(new QFilter("account","in",acccuSegParam.getAcctMasterIds()));

            // 期间为0表示该段不限制对应边界
            Long startPeriodId = acccuSegParam.getStartPeriodId();
            Long endPeriodId = acccuSegParam.getEndPeriodId();
            // For example, a segment with start 5 and end 0 gets only "period >= 5". A segment
            // with both bounds at 0 adds no period condition beyond periodFilter.
            if (!startPeriodId.equals(0L) && !endPeriodId.equals(0L)) {
                qFilters.add(new QFilter(PERIOD, ">=", startPeriodId));
                qFilters.add(new QFilter(PERIOD, "<=", endPeriodId));
            } else if (!startPeriodId.equals(0L)) {
                qFilters.add(new QFilter(PERIOD, ">=", startPeriodId));
            } else if (!endPeriodId.equals(0L)) {
                qFilters.add(new QFilter(PERIOD, "<=", endPeriodId));
            }

            // The ORM from createOrmQuery carries the added buyerentry and writeoffentry
            // properties, which the buyerentry.* and writeoffentry.* paths in selectField rely on.
            DataSet logDataSet = ormQuery.getKey().queryDataSet(this.getClass().getName(),"gl_reciprocal_log",selectField , qFilters.toArray(new QFilter[0]), null, fromIndex, pageRow);
            dataSet =  dataSet == null ? logDataSet : dataSet.union(logDataSet);
        }
        // The null accountname and accountnumber columns and the constant orderfiled column give
        // this data set the column names that the voucher-branch select lists read.
        dataSet = dataSet.addNullField(new String[]{"accountname", "accountnumber"}).addField("1","orderfiled");
        return dataSet;
    }

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        this.init(queryParam);
        RowMeta rowMeta = new RowMeta(new Field[]{new Field("fromIndex", DataType.IntegerType), new Field("pageRow", DataType.IntegerType)});
        DataSetBuilder batchByDSBuilder = Algo.create("").createDataSetBuilder(rowMeta);
        // The count uses the same common filters and segments as the page queries, so the number
        // of batches follows the rows that query can return.
        int logCount = this.reciprocalLogCount();
        int pageRow = 10000;
        // There are at most 10 batches of 10000. For example, with logCount 25000 the batches
        // start at 0, 10000 and 20000. The next start, 30000, exceeds the count and stops the
        // loop.
        for(int i = 0; i < 10; ++i) {
            int fromIndex = i * pageRow;
            // The test is strict, so a count of exactly 20000 still adds a batch at 20000, and a
            // count of 0 gives one batch at 0.
            if (fromIndex > logCount) {
                break;
            }
            batchByDSBuilder.append(new Object[]{fromIndex, pageRow});
        }
        IReportBatchQueryInfo queryInfo = queryParam.byBatchInfo();
        // With one batch row per call, each query call serves a single page. The Excel sheet and
        // cache limits are set to match that page size.
        queryInfo.setCountPerBatch(1);
        queryInfo.setMaxExcelRowCountPerSheet(pageRow);
        queryInfo.setMaxRowCountCached(pageRow);
        return batchByDSBuilder.build();
    }

    /**
     * Clones the log entity type and adds two gl_acccurrent references on columns fbuyerentryid
     * and fwriteoffentryid. It registers the clone with a new ORM under the same entity name and
     * pairs it with the six common log filters.
     */
    private Pair<ORM, QFilter[]> createOrmQuery()  {
        try {
            MainEntityType entityType = (MainEntityType) EntityMetadataCache.getDataEntityType("gl_reciprocal_log").clone();
            entityType.addProperty(getBasedataProp("fbuyerentryid","buyerentry","gl_acccurrent"));
            entityType.addProperty(getBasedataProp("fwriteoffentryid","writeoffentry","gl_acccurrent"));
            ORM orm = ORM.create();
            orm.setDataEntityType("gl_reciprocal_log",entityType);
            QFilter[] logFilters = {orgFilter,bookTypeFilter,periodFilter, currencyQfilter,qassgrpQfilter,qprocalIdQfilter};
            return Pair.of(orm, logFilters);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a base-data property with the given name and column alias, whose complex type is the
     * named entity.
     */
    private static BasedataProp getBasedataProp(String tableField,String field,String number){
        DynamicObjectType  type = EntityMetadataCache.getDataEntityType(number);
        BasedataProp prop = new BasedataProp();
        prop.setAlias(tableField);
        prop.setName(field);
        prop.setComplexType(type);
        ((LongProp)type.getProperties().get("id")).setAlias("fid");
        return  prop;
    }

    /**
     * Combines org, book type, the whole start-to-end period range and the user's voucher
     * conditions. It is called only after isVchFilter has passed, so vchQFilter is not null here.
     */
    private QFilter[] getVoucherFilters() {
        List<QFilter> filterList = new ArrayList<>();
        filterList.add(orgFilter);
        filterList.add(bookTypeFilter);
        QFilter qperiod = (new QFilter(PERIOD, ">=", startPeriod)).and(new QFilter(PERIOD, "<=", endPeriod));
        filterList.add(qperiod);
        filterList.addAll(vchQFilter);

        return filterList.toArray(new QFilter[0]);
    }


    /**
     * Counts distinct log ids through the reciprocal service, using the common filters plus the
     * account segments.
     */
    private int reciprocalLogCount() {

        QFilter[] logFilters = {orgFilter,bookTypeFilter,periodFilter, currencyQfilter,qassgrpQfilter,qprocalIdQfilter};
        List<QFilter> qFilterList = Arrays.stream(logFilters).collect(Collectors.toList());
        return reciprocalService.queryReciLogDataSet("ReciprocalLogQueryRpt", qFilterList, acccuSegParams, "id", null).count("id", Boolean.TRUE);

    }

    private boolean isVchFilter(){
        return this.vchQFilter != null && vchQFilter.get(0) != null;
    }

    private void init(ReportQueryParam param){
        FilterInfo filter = param.getFilter();

        // Set on every init, so an acccurrent filter from an earlier call on this instance does
        // not carry over.
        qprocalIdQfilter = filter.getCommFilter().get("acccurrent");
        //组织ID
        long org=filter.getLong("org");
        //账簿类型ID
        long booktype=filter.getLong("booktype");
        //账表类型ID
        Long accountTableId =filter.getLong("accounttable");
        //开始期间
        startPeriod = (Long) filter.getDynamicObject("startperiod").getPkValue();
        //结束期间
        endPeriod = (Long) filter.getDynamicObject("endperiod").getPkValue();
        //币别
        currency = filter.getString("currency");
        //科目
        DynamicObjectCollection dyns = filter.getDynamicObjectCollection("account");
        // Without this clear, accounts from an earlier init on the same instance would stay in the
        // set.
        acctMasterIds.clear();
        for (DynamicObject dyn : dyns) {
            acctMasterIds.add(dyn.getLong("masterid"));
        }
        //核算维度
        List<FilterItemInfo> iteminfos = param.getFilter().getFlexFilterItems();
        Set<Object> itemIds = new HashSet<>();
        // Reset here so that assist values from a previous query are dropped when none are chosen
        // now.
        qassgrpQfilter = null;
        for (FilterItemInfo filterItemInfo : iteminfos) {
            // Each flex filter item's value is cast to a set of assist values, and all the items
            // are merged into one set.
            Set<Object> values = (Set<Object>) filterItemInfo.getValue();
            for (Object value : values) {
                itemIds.add(value);
            }
        }
        if(!itemIds.isEmpty()){
            // The chosen assist values are turned into assist-group ids through gl_assist_bd
            // before filtering on assgrp.
            qassgrpQfilter = new QFilter("assgrp", "in", getAssistIds(itemIds));
        }
        //orgFilter
        orgFilter = new QFilter("org","=",org);
        bookTypeFilter = new QFilter("booktype","=",booktype);
        periodFilter = (new QFilter(PERIOD, ">=", startPeriod)).and(new QFilter(PERIOD, "<=", endPeriod));
        // A currency other than "allcurrency" is parsed as a long id. It is cleared otherwise, so
        // an earlier currency filter does not persist.
        if (!"allcurrency".equals(currency)) {
            currencyQfilter = new QFilter("currency","=", Long.parseLong(currency));
        }else{
            currencyQfilter = null;
        }

        // The segments depend on org, account table, chosen accounts and end period. They supply
        // the per-segment account ids and period bounds used by the page and count queries.
        acccuSegParams = reciprocalService.getAcccuQueryParams(org,accountTableId,acctMasterIds,endPeriod);

        vchQFilter = filter.getCommFilters().get("gl_voucher");
    }

    private Pair<Set<Long>, Set<Long>> getVchOrgAndPeriod(FilterInfo filterInfo){
        // Reads org and period from every voucher matching the user's voucher filters. The two
        // sets drop repeats.
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_voucher", "org,period", filterInfo.getCommFilters().get("gl_voucher").toArray(new QFilter[0]), null);
        Pair<Set<Long>, Set<Long>> orgAndPeriod = Pair.of(new HashSet<>(4),new HashSet<>(4));
        for (Row row : ds){
            orgAndPeriod.getKey().add(row.getLong("org"));
            orgAndPeriod.getValue().add(row.getLong(PERIOD));
        }
        // Closed once read, since only the collected sets are returned.
        ds.close();
        return orgAndPeriod;
    }

    private static  Set<Object> getAssistIds(Set<Object> set){
        Set<Object> idSet = new HashSet<>();
        // Maps each assist value to its "hg" id. Several values sharing one id give a single
        // entry.
        DynamicObjectCollection dyns = QueryServiceHelper.query("gl_assist_bd", "hg", new QFilter[]{new QFilter("assval","in",set)});
        for (DynamicObject dyn :dyns){
            idSet.add(dyn.getLong("hg"));
        }
        return idSet;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        // With a single currency chosen, every row shares that currency, so the currency column is
        // hidden.
        if(!"allcurrency".equals(currency)){
            for(AbstractReportColumn column : columns) {
                if(column instanceof ReportColumn){
                    ReportColumn col = (ReportColumn) column;
                    if(col.getFieldKey().equals("currencyfield")){
                        col.setHide(true);
                    }
                }
            }
        }
        return super.getColumns(columns);
    }
}
