/*
 * Builds the auxiliary-account subsidiary ledger report in batches. queryBatchBy first runs init,
 * which puts shared lookups (the query parameter object, account and period maps, flex field
 * names, the output row meta and a running voucher "limit") into the report parameter's custom
 * map. It then splits the work either by organization or by balance group and emits one serialized
 * BalanceGroupRow per batch row. query is called per batch and dispatches on the batch type to the
 * org or group path. Each path loads opening balances and vouchers, merges them with
 * ReportBalanceUtil.calculateWithPeriodBegin and turns the rows into a dataset in the shared row
 * meta. getColumns separately shapes the visible columns from the same filter.
 */
package kd.fi.gl.report.auxi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.service.balance.QueryParam;
import kd.fi.bd.service.balance.account.IAccountTreeModel;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.cache.CacheHelper;
import kd.fi.gl.cache.CacheModule;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.enums.AssistBalBatchQueryType;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamRpt;
import kd.fi.gl.report.ReportBalanceUtil;
import kd.fi.gl.report.ReportDsExtProcessHelper;
import kd.fi.gl.report.ReportHelper;
import kd.fi.gl.report.ReportUtils;
import kd.fi.gl.report.export.convert.AuxPeriodBeginConverter;
import kd.fi.gl.report.export.convert.AuxVoucherConverter;
import kd.fi.gl.report.export.convert.BalanceGroupConverter;
import kd.fi.gl.report.export.convert.IDatasetRowTypeConverter;
import kd.fi.gl.report.export.convert.VoucherGroupConverter;
import kd.fi.gl.report.subsidiary.BalanceGroupRow;
import kd.fi.gl.report.subsidiary.SubsidiaryAccount;
import kd.fi.gl.report.subsidiary.SubsidiaryColIndex;
import kd.fi.gl.report.subsidiary.SubsidiaryPeriod;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.DataSetHelper;
import kd.fi.gl.util.GLUtil;
import kd.fi.gl.util.ReportFieldSettingUtil;
import kd.fi.gl.util.SubsiDiaryHelper;

/**
 * 保存辅助账明细账查询结果过滤条件及业务数据
 *
 */
public class AuxSubLedgerQueryRpt extends AbstractReportListDataPlugin {
    /**
     * Shared logger; most steps log their elapsed milliseconds through it so slow stages of a
     * batch can be told apart.
     */
    private static final Log logger = LogFactory.getLog(AuxSubLedgerQueryRpt.class);

    /**
     * 凭证条数
     */
    private int getVoucherLimit() {
        // Upper bound on voucher rows for the whole query, read from a bill parameter with a
        // default of 100000. queryBatchBy stores it as the "limit" custom param, and queryVoucher
        // lowers it as rows are fetched.
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.newauxsubledger.voucherlimit", 100000);
    }

    /**
     * 分批条数规则
     */
    private int getBatchLimit() {
        // Maximum number of balance groups collected when planning batches, default 10000.
        // Reaching it forces group batching, and createBatchByDataSet truncates the group list to
        // this size.
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.newauxsubledger.batchlimit", 10000);
    }

    /**
     * 每批大小，当多期取期间个数
     */
    private int getPerBatchLimit() {
        // Rows per batch used when the query spans several periods or goes through vouchers,
        // default 1.
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.newauxsubledger.perbatchlimit", 1);
    }

    /**
     * 每批大小，在查询本期时取值
     */
    private int getCurPerBatchLimit() {
        // Rows per batch used when start and end period are the same, default 10. A single period
        // gives each batch less data, so more groups can share one batch.
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.newauxsubledger.curperbatchlimit", 10);
    }

    /**
     * 组织个数上限，所选组织超过该值时直接按组织分批，否则先按查询结果统计再决定分批方式
     */
    private int getBatchOrgCount() {
        // Organization count that selects the planning strategy, default 50. At or below it,
        // balances or vouchers are scanned to count rows; above it, every organization simply
        // becomes its own batch row with no counting.
        return BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.report.newauxsubledger.batch.orgcount", 50);
    }

    /**
     * Plans the batches. It returns a dataset whose rows (batchtype, filterrow) the framework
     * later hands back to query a few at a time.
     */
    @Override
    public DataSet queryBatchBy(ReportQueryParam reportQueryParam) {
        long tick = System.currentTimeMillis();
        // init must run first, because everything below reads "queryParamRpt" and the other custom
        // params it stores.
        init(reportQueryParam);

        int voucherLimit = getVoucherLimit();
        int batchLimit = getBatchLimit();
        // Seeds the running voucher budget that queryVoucher decrements and query checks for GROUP
        // batches.
        reportQueryParam.getCustomParam().put("limit", voucherLimit);

        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        QFilter commonFilter = reportQueryParam.getFilter().getCommFilter("gl_voucher");
        // Nonzero-amount filtering or any voucher-level filter cannot be answered from balances
        // alone, so in those cases groups are derived from vouchers instead of balance rows.
        boolean queryByVoucher = qpRpt.isNoZeroAmount() || commonFilter != null;
        int perBatch = getPerBatchLimit();

        if (qpRpt.getStartPeriod() == qpRpt.getEndPeriod() && !queryByVoucher) {
            perBatch = getCurPerBatchLimit();
        }

        // Provisional batch size; createBatchByDataSet sets it again before returning.
        reportQueryParam.byBatchInfo().setCountPerBatch(perBatch);
        List<BalanceGroupRow> bgRows = new ArrayList<>(1024);
        int sumCount = 0;
        logger.info("queryByVoucher: {}", queryByVoucher);
        // Only the counting strategies can produce sumCount above voucherLimit. The many-org
        // branch leaves sumCount at 0, which always leads to ORG batching.
        if (qpRpt.getAllEntityOrgs().size() <= getBatchOrgCount()) {
            if (queryByVoucher) {
                DataSet balanceGroupDataSet = SubsidiaryReportDatasetBuilder
                        .queryVoucherGroupDataSet(reportQueryParam, getVoucherLimit() + 1);

                // The count consumes a dataset, so it runs on a copy inside try/finally and the
                // original stays readable for the distinct and sort below.
                DataSet copyDataSet = balanceGroupDataSet.copy();
                try {
                    // Counts all rows of org, not distinct values. The count is taken before
                    // distinct, so it reflects voucher rows rather than groups.
                    sumCount = copyDataSet.count("org", false);
                } finally {
                    copyDataSet.close();
                }
                balanceGroupDataSet = balanceGroupDataSet.distinct();
                // Sorting with org first is what lets createBatchByDataSet collapse consecutive
                // rows of one organization into a single ORG batch.
                balanceGroupDataSet = orderByAssistId(reportQueryParam, balanceGroupDataSet, queryByVoucher);
                VoucherGroupConverter converter = new VoucherGroupConverter();
                while (balanceGroupDataSet.hasNext()) {
                    if (bgRows.size() >= batchLimit) {
                        // Too many groups to hold: sumCount is pushed past voucherLimit so
                        // createBatchByDataSet switches to GROUP batching over the groups
                        // collected so far.
                        sumCount = voucherLimit + 1;
                        break;
                    }

                    Row row = balanceGroupDataSet.next();
                    BalanceGroupRow bgRow = (BalanceGroupRow) converter.convertTo(reportQueryParam, row);
                    bgRows.add(bgRow);
                }

                // Closed explicitly because the loop may stop early and leave rows unread.
                balanceGroupDataSet.close();
            } else {

                // -1 passes no row limit to the balance group query, so every balance group row is
                // read here.
                DataSet balanceGroupDataSet = SubsidiaryReportDatasetBuilder.queryBalanceGroupDataSet(reportQueryParam, -1);
                // Every column except "count" becomes a grouping key. Rows that differ only in
                // count are merged and their counts summed.
                List<String> groupFields = Arrays.stream(balanceGroupDataSet.getRowMeta().getFields()).map(Field::getName).filter(x -> !Objects.equals(x, "count")).collect(Collectors.toList());
                balanceGroupDataSet = balanceGroupDataSet.groupBy(groupFields.toArray(new String[0])).sum("count").finish();
                // Period is the last sort key in this mode, so within each group key the earliest
                // period comes first. That earliest row is the one kept by the dedupe below.
                balanceGroupDataSet = orderByAssistId(reportQueryParam, balanceGroupDataSet, false);
                Set<String> groupKeySet = new HashSet<>(1024);
                BalanceGroupConverter converter = new BalanceGroupConverter();
                while (balanceGroupDataSet.hasNext()) {
                    Row row = balanceGroupDataSet.next();
                    int count = row.getInteger("count");
                    BalanceGroupRow bgRow = (BalanceGroupRow) converter.convertTo(reportQueryParam, row);

                    // Only rows inside the requested period range add to the row estimate. Rows
                    // from other periods still contribute their group key.
                    if (qpRpt.getStartPeriod() <= bgRow.getPeriodId() && bgRow.getPeriodId() <= qpRpt.getEndPeriod()) {
                        sumCount += count;
                    }

                    // This check runs before the current row is added, so once batchLimit distinct
                    // keys exist the current row is dropped and GROUP batching is forced.
                    if (groupKeySet.size() >= batchLimit) {
                        sumCount = voucherLimit + 1;
                        logger.info("groupKeySet.size() >= {}: break", batchLimit);
                        break;
                    }

                    // One BalanceGroupRow per group key. For example, keys A(period 1), A(period
                    // 2), B(period 1) yield two rows, A(period 1) and B(period 1).
                    if (!groupKeySet.contains(bgRow.getGroupKey())) {
                        bgRows.add(bgRow);
                    }

                    groupKeySet.add(bgRow.getGroupKey());

                    // Example with voucherLimit 100000: in-range counts 60000 then 50000 make
                    // sumCount 110000 after the second row, so the loop stops and GROUP batching
                    // is chosen.
                    if (sumCount > voucherLimit) {
                        logger.info("sumCount > {}, break.", voucherLimit);
                        break;
                    }
                }

                logger.info("balanceGroupDataSet compute result, sumCount: {}, groupKeySet.size: {}", sumCount, groupKeySet.size());
                balanceGroupDataSet.close();
            }
        } else {
            List<Long> sortedOrgList = qpRpt.getAllEntityOrgs().stream().sorted().collect(Collectors.toList());
            sortedOrgList.stream().forEach(orgId -> {
                BalanceGroupRow bgRow = new BalanceGroupRow();
                bgRow.setOrgId(orgId);
                bgRows.add(bgRow);
            });
        }

        // sumCount decides the batch type: above voucherLimit means one batch row per group,
        // otherwise one per organization.
        DataSet dataSet = createBatchByDataSet(qpRpt, reportQueryParam, bgRows, sumCount);
        logger.info("queryBatchBy_cost:{}ms", System.currentTimeMillis() - tick);
        return dataSet;
    }


    /**
     * Serializes the planned BalanceGroupRows into a two-column dataset. Column 0 is the
     * AssistBalBatchQueryType name and column 1 is the row as JSON, which query and the batch
     * methods read back by those positions.
     */
    private DataSet createBatchByDataSet(MulOrgQPRpt qpRpt, ReportQueryParam reportQueryParam, List<BalanceGroupRow> bgRows, int sumCount) {
        RowMeta rowMeta = new RowMeta(new String[]{"batchtype", "filterrow"}
                , new DataType[]{DataType.StringType, DataType.StringType});
        DataSetBuilder batchByDSBuilder = Algo.create(getClass().getName()).createDataSetBuilder(rowMeta);
        logger.info("createBatchByDataSet sumCount: {}, voucherLimit: {}", sumCount, getVoucherLimit());

        if (sumCount > getVoucherLimit()) {
            // Caps GROUP batches at batchLimit entries; any groups past that are not queried.
            bgRows = bgRows.stream().limit(getBatchLimit()).collect(Collectors.toList());
            int size = bgRows.size();

            for (int i = 0; i < size; i++) {
                batchByDSBuilder.append(new Object[]{AssistBalBatchQueryType.GROUP.name()
                        , SerializationUtils.toJsonString(bgRows.get(i))});
                if (DebugTrace.enable()) {
                    logger.info("queryBatchByGroup:" + bgRows.get(i).getGroupKey());
                }
            }
        } else {
            // ORG mode emits a row only when the org id changes from the previous row, so bgRows
            // must already be ordered by org. Starting from 0L makes the first row always emitted
            // unless its org id is 0.
            Long preOrgId = 0L;
            int size = bgRows.size();

            for (int i = 0; i < size; i++) {
                BalanceGroupRow bgRow = bgRows.get(i);
                if (!Objects.equals(preOrgId, bgRow.getOrgId())) {
                    batchByDSBuilder.append(new Object[]{AssistBalBatchQueryType.ORG.name()
                            , SerializationUtils.toJsonString(bgRow)});
                    preOrgId = bgRow.getOrgId();
                    if (DebugTrace.enable()) {
                        logger.info("queryBatchByOrg:" + bgRow.getOrgId());
                    }
                }
            }
        }

        int perBatch = getPerBatchLimit();
        // Chooses the final batch size from the period range alone. This setting comes after the
        // one in queryBatchBy and ignores queryByVoucher.
        if (qpRpt.getStartPeriod() == qpRpt.getEndPeriod()) {
            perBatch = getCurPerBatchLimit();
        }
        reportQueryParam.byBatchInfo().setCountPerBatch(perBatch);
        logger.info("perBatch:{}", perBatch);
        return batchByDSBuilder.build();
    }


    /**
     * 排序方式：组织--辅助核算--科目--币别--期间（按凭证查询时不按期间排序）
     */
    private static DataSet orderByAssistId(ReportQueryParam reportQueryParam, DataSet balanceGroupDataSet,
                                           boolean queryByVoucher) {
        // Builds the sort keys org, assval, assval1, ..., account, currency and, for balance rows,
        // period. With two flex filters and balance rows that is org, assval, assval1, account,
        // currency, period.
        List<String> orderFields = new ArrayList<>(16);
        orderFields.add("org");

        List<FilterItemInfo> flexFilterItems = reportQueryParam.getFilter().getFlexFilterItems();
        for (int i = 0; i < flexFilterItems.size(); i++) {
            // Flex columns are named "assval" for the first filter and "assval" plus the index
            // after that, matching the names init puts into flexFieldNames.
            String assFieldName = i == 0 ? "assval" : "assval" + i;
            orderFields.add(assFieldName);
        }
        orderFields.add("account");
        orderFields.add("currency");

        if (!queryByVoucher) {
            orderFields.add("period");
        }

        balanceGroupDataSet = balanceGroupDataSet.orderBy(orderFields.toArray(new String[0]));

        return balanceGroupDataSet;
    }


    /**
     * Entry point for one batch. It reads the batch type from the first row only, since
     * createBatchByDataSet never mixes types within one plan.
     */
    public DataSet query(ReportQueryParam reportQueryParam /*过滤条件*/, Object selectedObj)
            throws Throwable {
        List<Row> batchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        RowMeta rowMeta = (RowMeta) reportQueryParam.getCustomParam().get("rowMeta");

        if (batchRows.isEmpty()) {
            // An empty batch still returns a dataset with the full row meta, so the union of batch
            // results keeps a consistent schema.
            return GLUtil.getEmptyDS(getClass(), rowMeta);
        }

        try {
            String batchType = batchRows.get(0).getString(0);
            DataSet dataSet;
            if (Objects.equals(AssistBalBatchQueryType.GROUP.name(), batchType)) {
                int limit = (int) reportQueryParam.getCustomParam().get("limit");
                // The voucher budget is shared by all GROUP batches. Once earlier batches used it
                // up, later group batches return nothing.
                if (limit <= 0) {
                    return GLUtil.getEmptyDS(getClass(), rowMeta);
                }

                dataSet = queryByGroupBatch(reportQueryParam, rowMeta);
            } else {
                dataSet = queryByOrgBatch(reportQueryParam, rowMeta);
            }

            if (DebugTrace.enable()) {
                DataSetHelper.logDataSet(AuxSubLedgerQueryRpt.class.getSimpleName() + "/AuxSubLedgerQueryRpt_beforeExt", dataSet);
            }

            // Extension processing for the "t_rpt_aux_subledger" report runs on every non-empty
            // batch result, after the core rows are built.
            dataSet = ReportDsExtProcessHelper.doExtProcess(reportQueryParam, dataSet, "t_rpt_aux_subledger");
            if (DebugTrace.enable()) {
                DataSetHelper.logDataSet(AuxSubLedgerQueryRpt.class.getSimpleName() + "/AuxSubLedgerQueryRpt_afterExt", dataSet);
            }

            return dataSet;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any failure is logged with its stack and rethrown as a KDBizException with the
            // system error code.
            throw new KDBizException(e, BosErrorCode.systemError);
        }
    }

    /**
     * Runs queryByOrg for each org row of the current batch and unions the non-empty results. It
     * returns an empty dataset or the single result directly when there is nothing to union.
     */
    private DataSet queryByOrgBatch(ReportQueryParam reportQueryParam, RowMeta rowMeta) {
        List<Row> batchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        List<DataSet> subDatasets = new ArrayList<>(2);

        batchRows.forEach(batch -> {
            // Column 1 holds the JSON written by createBatchByDataSet; in ORG mode only the org id
            // in it was set by the many-org branch.
            BalanceGroupRow balanceGroupRow = SerializationUtils.fromJsonString(batch.getString(1), BalanceGroupRow.class);
            DataSet dataSet = queryByOrg(reportQueryParam, balanceGroupRow, rowMeta);

            if (!dataSet.isEmpty()) {
                subDatasets.add(dataSet);
            }
        });

        if (subDatasets.size() == 0) {
            return GLUtil.getEmptyDS(getClass(), rowMeta);
        }

        if (subDatasets.size() == 1) {
            return subDatasets.get(0);
        }

        return subDatasets.get(0).union(subDatasets.subList(1, subDatasets.size()).toArray(new DataSet[0]));
    }

    /**
     * Builds the ledger rows for one organization. It uses the full flex value selection from the
     * filter, since ORG batches carry no specific assist values.
     */
    private DataSet queryByOrg(ReportQueryParam reportQueryParam, BalanceGroupRow balanceGroupRow, RowMeta rowMeta) {
        long tick = System.currentTimeMillis();
        Map<String, Set<Object>> initFlexValueMap = getInitFlexValueMap(reportQueryParam);
        DataSet beginDataSet = SubsidiaryReportDatasetBuilder.queryPeriodBeginByBatch(reportQueryParam, balanceGroupRow, AssistBalBatchQueryType.ORG, initFlexValueMap);
        logger.info("queryByOrg_cost queryPeriodBeginByBatch:{}ms", System.currentTimeMillis() - tick);
        tick = System.currentTimeMillis();
        // Turns the opening-balance rows into summed SubsidiaryRow objects. These are both the
        // base for running balances and the source of assist ids for sorting later.
        List<SubsidiaryRow> beginList = ReportBalanceUtil.convertAndSumDataSetToList(reportQueryParam, beginDataSet, new AuxPeriodBeginConverter());
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");

        if (qpRpt.isNoZeroAmount()) {
            // With the nonzero-amount option, only opening rows with a positive count are kept.
            beginList = beginList.stream().filter(x -> x.getCount() > 0).collect(Collectors.toList());
        }

        // When no opening row remains, the organization yields an empty result and its vouchers
        // are not queried at all.
        if (CollectionUtils.isEmpty(beginList)) {
            return GLUtil.getEmptyDS(getClass(), rowMeta);
        }

        logger.info("queryByOrg_cost convertAndSumDataSetToList:{}ms", System.currentTimeMillis() - tick);

        tick = System.currentTimeMillis();
        // A null assEmptyMap makes filterEmpty a no-op, so voucher rows are filtered only by the
        // account and flex value conditions.
        List<SubsidiaryRow> voucherDataSet = queryVoucher(reportQueryParam, balanceGroupRow, null, AssistBalBatchQueryType.ORG, initFlexValueMap);
        logger.info("queryByOrg_cost queryVoucher:{}ms", System.currentTimeMillis() - tick);

        tick = System.currentTimeMillis();
        List<SubsidiaryRow> resultDataList = ReportBalanceUtil.calculateWithPeriodBegin(reportQueryParam, beginList, voucherDataSet);

        if (CollectionUtils.isEmpty(resultDataList)) {
            return GLUtil.getEmptyDS(getClass(), rowMeta);
        }
        logger.info("queryByOrg_cost calculateWithPeriodBeginByOnce:{}ms", System.currentTimeMillis() - tick);

        tick = System.currentTimeMillis();
        DataSet dataSet = createDataSet(reportQueryParam, resultDataList, rowMeta);
        // Sorting needs beginList to know which assist ids to look up numbers for.
        dataSet = orderByAssistNumber(reportQueryParam, dataSet, beginList);
        logger.info("queryByOrg_cost orderByAssistNumber:{}ms", System.currentTimeMillis() - tick);

        return dataSet;
    }

    /**
     * Sorts a result by assist value number rather than by internal id. It adds one assvalNnum
     * column per assist type that has a value source, then applies the fixed trailing keys.
     */
    private DataSet orderByAssistNumber(ReportQueryParam reportQueryParam, DataSet dataSet, List<SubsidiaryRow> beginList) {
        List<Tuple<String, String>> assTypenameList = (List<Tuple<String, String>>) reportQueryParam.getCustomParam().get("assTypenameList");
        MulOrgQPRpt qpRpt = (MulOrgQPRpt) reportQueryParam.getCustomParam().get("queryParamRpt");
        List<Set<Object>> assistValues = new LinkedList<>();

        for (int i = 0; i < assTypenameList.size(); i++) {
            assistValues.add(new HashSet<>(32));
        }

        // Collects the distinct assist values per flex position from the opening rows. These sets
        // become the id filters of the number lookups below.
        beginList.stream().forEach(x -> {
            Tuple<String, Object>[] flexTuples = x.getFlexTuple();

            for (int i = 0; i < flexTuples.length; i++) {
                // This assumes every flex tuple array has no more entries than assTypenameList;
                // otherwise get(i) throws.
                assistValues.get(i).add(flexTuples[i].item2);
            }
        });

        List<String> dsFields = GLUtil.getDataSetCols(dataSet);
        List<String> orderField = new ArrayList<>(16);

        for (int i = 0; i < assTypenameList.size(); i++) {
            String entityId = assTypenameList.get(i).item2;
            String assprefix = i == 0 ? "assval" : "assval" + i;

            // The first comma-separated part of the type's entity id is used as the entity to look
            // numbers up in. An empty first part means the raw assval is sorted on instead.
            String[] splitArray = entityId.split(",");

            if (StringUtils.isNotEmpty(splitArray[0])) {
                String valueSource = splitArray[0];

                String numberProp = "number";

                // For this entity the number property is taken as plain "number"; other entities
                // ask the metadata for their number property name.
                if (!Objects.equals("bos_assistantdata_detail", valueSource)) {
                    BasedataEntityType entity = (BasedataEntityType) MetadataServiceHelper.getDataEntityType(valueSource);
                    numberProp = entity.getNumberProperty();
                }

                DataSet assistNumberDataSet = QueryServiceHelper.queryDataSet(AuxSubLedgerQueryRpt.class.getName() + "#orderByAssistNumber",
                        valueSource, String.format("id,%s number", numberProp),
                        new QFilter("id", "in", assistValues.get(i)).toArray(), null);

                // Left join, so no row is dropped. A row whose assist id is not among the ids
                // taken from beginList gets a null number column.
                dataSet = dataSet.join(assistNumberDataSet, JoinType.LEFT).on(assprefix, "id")
                        .select(dsFields.toArray(new String[0]), new String[]{"number " + assprefix + "num"}).finish();
                // dsFields grows with each join, so the next join's select carries forward the
                // number columns already added.
                dsFields.add(assprefix + "num");
                orderField.add(assprefix + "num");
            } else {
                orderField.add(assprefix);
            }
        }

        // 根据辅助属性，科目排序
        orderField.add("accountnumber");

        // Currency is a sort key only when currency is being shown.
        if (qpRpt.isQueryCurrency()) {
            orderField.add("currency");
        }
        orderField.add("period");
        orderField.add("bookeddatestr");
        orderField.add("rowtype");
        orderField.add("vtnumber");
        orderField.add("billno");
        orderField.add("accountseq");
        return dataSet.orderBy(orderField.toArray(new String[0]));
    }


    /**
     * Copies each SubsidiaryRow into an Object[] laid out by the shared row meta.
     * SubsidiaryColIndex supplies the positions, and -1 marks a column absent from this layout.
     */
    private DataSet createDataSet(ReportQueryParam reportQueryParam, List<SubsidiaryRow> subsidiaryRowList,
                                  RowMeta rowMeta) {
        if (CollectionUtils.isEmpty(subsidiaryRowList)) {
            return GLUtil.getEmptyDS(getClass(), rowMeta);
        }

        List<String> flexFieldNames = (List<String>) reportQueryParam.getCustomParam().get("flexFieldNames");
        Map<Long, SubsidiaryPeriod> periodMap = (Map<Long, SubsidiaryPeriod>) reportQueryParam.getCustomParam().get("periodMap");
        QueryParamRpt qpRpt = (QueryParamRpt) reportQueryParam.getCustomParam().get("queryParamRpt");

        // Built per call from the row meta and flex names, so each data field lands at the index
        // the row meta defines for it.
        SubsidiaryColIndex subsidiaryColIndex = SubsidiaryColIndex.ofAux(rowMeta, flexFieldNames);
        List<Object[]> detailDataList = new ArrayList<>(8);

        subsidiaryRowList.forEach(x -> {
            Object[] data = new Object[rowMeta.getFieldCount()];
            data[subsidiaryColIndex.getAccountId()] = x.getAccountId();
            data[subsidiaryColIndex.getAccountName()] = x.getAccountName();
            data[subsidiaryColIndex.getAccountDc()] = x.getAccountDc();
            data[subsidiaryColIndex.getAccountNumber()] = x.getAccountNumber();
            data[subsidiaryColIndex.getOrgId()] = x.getOrgId();
            data[subsidiaryColIndex.getBizDate()] = x.getBizDate();
            data[subsidiaryColIndex.getDateField()] = x.getBookedDate();
            data[subsidiaryColIndex.getBookedDateStr()] = x.getBookedDateStr();
            data[subsidiaryColIndex.getVoucherDesc()] = x.getVoucherDesc();
            data[subsidiaryColIndex.getVoucherId()] = x.getVoucherId();
            data[subsidiaryColIndex.getFentryId()] = x.getVoucherEntryId();
            data[subsidiaryColIndex.getVoucherNumber()] = x.getVoucherNum();
            data[subsidiaryColIndex.getVtNumber()] = x.getVtNum();
            data[subsidiaryColIndex.getBillNo()] = x.getVoucherNo();// 单据编号，原凭证编号
            data[subsidiaryColIndex.getPeriod()] = x.getPeriodId();

            if (subsidiaryColIndex.getMeasureUnit() != -1) {
                data[subsidiaryColIndex.getMeasureUnit()] = x.getMeasureUnitId();
            }

            if (subsidiaryColIndex.getCurrencyColumn() != -1) {
                data[subsidiaryColIndex.getCurrencyColumn()] = x.getCurrencyId();
            }

            data[subsidiaryColIndex.getBaseCurrency()] = x.getBaseCurrency();

            // 余额方向
            data[subsidiaryColIndex.getDc()] = x.getEndDC();
            data[subsidiaryColIndex.getEndFor()] = x.getEndFor();
            data[subsidiaryColIndex.getEndLocal()] = x.getEndLocal();

            //数量式列才有的字段
            data[subsidiaryColIndex.getEndQty()] = x.getEndQty();

            if (subsidiaryColIndex.getCreditFor() != -1) {
                data[subsidiaryColIndex.getCreditFor()] = x.getCreditFor();
            }

            if (subsidiaryColIndex.getCreditQty() != -1) {
                data[subsidiaryColIndex.getCreditQty()] = x.getCreditQty();
            }

            if (subsidiaryColIndex.getDebitFor() != -1) {
                data[subsidiaryColIndex.getDebitFor()] = x.getDebitFor();
            }

            if (subsidiaryColIndex.getDebitQty() != -1) {
                data[subsidiaryColIndex.getDebitQty()] = x.getDebitQty();
            }

            data[subsidiaryColIndex.getCreditLocal()] = x.getCreditLocal();
            data[subsidiaryColIndex.getDebitLocal()] = x.getDebitLocal();
            String rowType = x.getRowtype();
            data[subsidiaryColIndex.getRowType()] = rowType;

            // namectrldate carries the date used to place the row in a period. Opening rows use
            // the start period's end date, voucher rows their booked date, and period-total and
            // year-to-date rows their own period's end date; other row types leave it null.
            if ("1".equals(rowType)) {
                // 期初行
                data[subsidiaryColIndex.getNameCtrlDate()] = periodMap.get(qpRpt.getStartPeriod()).getEnddate();
            } else if ("2".equals(rowType)) {
                // 凭证行
                data[subsidiaryColIndex.getNameCtrlDate()] = x.getBookedDate();
            } else if ("4".equals(rowType) || "5".equals(rowType)) {
                // 期末合计，本年累计行
                data[subsidiaryColIndex.getNameCtrlDate()] = periodMap.get(x.getPeriodId()).getEnddate();
            }

            List<Integer> flexIndexes = subsidiaryColIndex.getFlexIndexes();
            for (int i = 0; i < flexIndexes.size(); i++) {
                // Flex values are copied by position: the i-th flex index takes the i-th flex
                // tuple value.
                data[flexIndexes.get(i)] = x.getFlexTuple()[i].item2;
            }

            detailDataList.add(data);
        });

        // The dataset is built in memory from the collected arrays, one record per SubsidiaryRow.
        return Algo.create(AuxSubLedgerQueryRpt.class.getName() + "#createDataSet")
                .createDataSet(detailDataList.iterator(), rowMeta);
    }


    /**
     * 初始化
     */
    private void init(ReportQueryParam reportQueryParam) {
        // Prepares everything queryBatchBy and the batch queries read from the custom param map.
        // It must run before any of them, and it fixes the output row meta for all batches.
        FilterInfo filterInfo = reportQueryParam.getFilter();
        MulOrgQPRpt qpRpt = new MulOrgQPRpt(filterInfo, "t_rpt_aux_subledger");
        qpRpt.setShowAssist(true);
        qpRpt.setShowOrg(true);

        // Publishes the query's currency type as JSON in the report distributed cache under a
        // fixed key.
        CacheHelper.getDistributeCache(CacheModule.report).put("AuxSubLedgerQueryRpt-qpRpt", SerializationUtils.toJsonString(qpRpt.getCurType()));

        List<Tuple<String, String>> assTypenameList = ReportHelper.buildAssTypenameList(reportQueryParam);
        Map<String, Map> orgAccountbookMap = SubsidiaryReportDatasetBuilder.initOrgAccountbookMap(new HashSet<>(qpRpt.getAllEntityOrgs()), filterInfo);
        Map<Long, Long> orgCurLocalMap = orgAccountbookMap.get("orgCurLocal");
        Tuple<Map<Long, String>, Map<Long, String>> vouchertypeMap = SubsidiaryReportDatasetBuilder.initVoucherTypeMap();

        QueryParam queryParam = new QueryParam();
        // Account ids are narrowed by the flex fields selected, and the tree model then applies
        // the leaf-only option to them.
        queryParam.setAccountFilter(new QFilter("id", "in", ReportUtils.getAccIdSetByFlexFields(qpRpt, reportQueryParam)));
        queryParam.setSpecialAccount(false);
        queryParam.setOnlyLeafAcctBal(qpRpt.isShowLeafAccount());
        IAccountTreeModel accTreeModel = IAccountTreeModel.getInstance(qpRpt.getChildOrg().toArray(new Long[0]), qpRpt.getAccountTable(), qpRpt.getEndPeriod(), queryParam);
        // The master ids are set on qpRpt before it is handed to the account map builders below.
        qpRpt.setMasterIdSet(accTreeModel.getFilterAccountIds());

        Map<Long, SubsidiaryAccount> acctMID2IDMap = SubsidiaryReportDatasetBuilder.initAcctMID2IDMap(qpRpt);
        Map<Long, SubsidiaryAccount> acctID2MIDMap = SubsidiaryReportDatasetBuilder.initAcctID2MIDMap(qpRpt);

        Map<Long, SubsidiaryPeriod> periodMap = SubsidiaryReportDatasetBuilder.initPeriodMap(filterInfo);
        List<FilterItemInfo> flexFilterItems = filterInfo.getFlexFilterItems();
        List<String> flexFieldNames = new ArrayList<>(flexFilterItems.size());
        for (int i = 0; i < flexFilterItems.size(); i++) {
            // Produces "assval", "assval1", "assval2", ... in filter order; for three flex filters
            // that is assval, assval1, assval2.
            String aliasVal = "assval" + (i == 0 ? "" : i);
            flexFieldNames.add(aliasVal);
        }

        reportQueryParam.getCustomParam().put("queryParamRpt", qpRpt);
        reportQueryParam.getCustomParam().put("orgCurLocalMap", orgCurLocalMap);
        reportQueryParam.getCustomParam().put("vouchertypeMap", vouchertypeMap);
        reportQueryParam.getCustomParam().put("acctMID2IDMap", acctMID2IDMap);
        reportQueryParam.getCustomParam().put("acctID2MIDMap", acctID2MIDMap);
        reportQueryParam.getCustomParam().put("periodMap", periodMap);
        reportQueryParam.getCustomParam().put("flexFieldNames", flexFieldNames);
        reportQueryParam.getCustomParam().put("assTypenameList", assTypenameList);

        Map<String, Set<Object>> initFlexValueMap = getInitFlexValueMap(reportQueryParam);
        // 取不到凭证，但返回凭证结构
        QFilter emptyQFilter = QFilter.of("1!=1");
        DataSet dataSet = SubsidiaryReportDatasetBuilder.queryOrmVoucher(reportQueryParam, Collections.singletonList(emptyQFilter), 0, initFlexValueMap);
        RowMeta rowMeta = dataSet.getRowMeta();
        // Only the row meta is kept, so the empty dataset is closed right away.
        dataSet.close();

        List<Field> fieldList = new ArrayList<>(rowMeta.getFieldCount() + 1);
        Arrays.stream(rowMeta.getFields()).forEach(x -> fieldList.add(x));
        // 增加参与期间计算的日期字段 namectrldate
        fieldList.add(new Field("namectrldate", DataType.DateType));

        // Voucher columns plus namectrldate; createDataSet fills rows in exactly this layout.
        RowMeta newRowMeta = new RowMeta(fieldList.toArray(new Field[0]));
        reportQueryParam.getCustomParam().put("rowMeta", newRowMeta);
        // Localized labels for opening-balance, period-total and year-to-date rows, stored for
        // whichever later step reads them from the custom param.
        reportQueryParam.getCustomParam().put("beginVoucherDesc", ResManager.loadKDString("期初余额", "GeneralLedgerQueryRpt_0", "fi-gl-report"));
        reportQueryParam.getCustomParam().put("periodVoucherDesc", ResManager.loadKDString("本期合计", "GeneralLedgerQueryRpt_1", "fi-gl-report"));
        reportQueryParam.getCustomParam().put("yearVoucherDesc", ResManager.loadKDString("本年累计", "GeneralLedgerQueryRpt_2", "fi-gl-report"));
    }


    /**
     * Maps each flex filter's property name to its selected values. LinkedHashMap keeps the filter
     * order, which matches the assval positions.
     */
    private Map<String, Set<Object>> getInitFlexValueMap(ReportQueryParam reportQueryParam) {
        List<FilterItemInfo> filterItemInfos = reportQueryParam.getFilter().getFlexFilterItems();
        Map<String, Set<Object>> initFlexValueMap = new LinkedHashMap<>(filterItemInfos.size());
        filterItemInfos.stream().forEach(x -> {
            // Each filter value is cast to a Set, so a flex filter whose value is not a Set fails
            // here with a ClassCastException.
            initFlexValueMap.put(x.getPropName(), (Set<Object>) x.getValue());
        });
        return initFlexValueMap;
    }


    /**
     * Same union pattern as queryByOrgBatch, but each row describes one balance group queried by
     * queryByGroup.
     */
    private DataSet queryByGroupBatch(ReportQueryParam reportQueryParam, RowMeta rowMeta) {
        List<Row> batchRows = reportQueryParam.byBatchInfo().getCurrentBatchRows();
        List<DataSet> subDatasets = new ArrayList<>(2);

        batchRows.forEach(batch -> {
            BalanceGroupRow balanceGroupRow = SerializationUtils.fromJsonString(batch.getString(1), BalanceGroupRow.class);
            DataSet dataSet = queryByGroup(reportQueryParam, balanceGroupRow, rowMeta);

            if (!dataSet.isEmpty()) {
                subDatasets.add(dataSet);
            }
        });

        if (subDatasets.size() == 0) {
            return GLUtil.getEmptyDS(getClass(), rowMeta);
        }

        if (subDatasets.size() == 1) {
            return subDatasets.get(0);
        }

        return subDatasets.get(0).union(subDatasets.subList(1, subDatasets.size()).toArray(new DataSet[0]));
    }


    /**
     * Computes ledger rows for a single balance group, narrowing each flex filter to the group's
     * own assist value.
     */
    private DataSet queryByGroup(ReportQueryParam reportQueryParam, BalanceGroupRow balanceGroupRow, RowMeta rowMeta) {
        long tick = System.currentTimeMillis();
        FilterInfo filterInfo = reportQueryParam.getFilter();
        List<FilterItemInfo> flexFilterItems = filterInfo.getFlexFilterItems();

        // Flex positions whose group value is empty. true means the row value must be 0L and false
        // means it must be null; filterEmpty applies this to opening and voucher rows.
        Map<Integer, Boolean> assEmptyMap = new HashMap<>(8);
        List<Tuple<String, String>> assTypenameList = (List<Tuple<String, String>>) reportQueryParam.getCustomParam().get("assTypenameList");
        Map<String, Set<Object>> flexValueMap = new HashMap<>(flexFilterItems.size());
        for (int i = 0; i < flexFilterItems.size(); i++) {
            FilterItemInfo flexFilter = flexFilterItems.get(i);
            String entityId = assTypenameList.get(i).item2;

            // A zero value with a known entity id marks an empty assist value. The query gets an
            // empty value set, and the exact match is left to filterEmpty.
            if (entityId != null && Objects.equals(balanceGroupRow.getFlexTuple()[i].item2, 0)) {
                // 这里只有指定了辅助属性的组织才会走空参与期初计算本期发生 此时会过滤掉空值　不需要增加期初　所直接给空 让其参与后面的过滤
                flexValueMap.put(flexFilter.getPropName(), Collections.emptySet());
                assEmptyMap.put(i, entityId != null);
            } else if (Objects.isNull(balanceGroupRow.getFlexTuple()[i].item2)) {
                // 即使不指定辅助属性的组织需要支持计算空值的期初 需要后面进行过滤
                flexValueMap.put(flexFilter.getPropName(), Collections.emptySet());
                assEmptyMap.put(i, entityId != null);
            } else {
                // A concrete value restricts the query to exactly that one value.
                flexValueMap.put(flexFilter.getPropName(), Collections.singleton(balanceGroupRow.getFlexTuple()[i].item2));
            }
        }

        DataSet beginDataSet = SubsidiaryReportDatasetBuilder.queryPeriodBeginByBatch(reportQueryParam, balanceGroupRow, AssistBalBatchQueryType.GROUP, flexValueMap);
        beginDataSet = filterEmpty(assEmptyMap, beginDataSet);
        logger.info("queryByGroup_cost queryPeriodBeginByBatch:{}ms", System.currentTimeMillis() - tick);

        tick = System.currentTimeMillis();
        List<SubsidiaryRow> beginList = ReportBalanceUtil.convertAndSumDataSetToList(reportQueryParam, beginDataSet, new AuxPeriodBeginConverter());
        logger.info("queryByGroup_cost convertAndSumDataSetToList:{}ms", System.currentTimeMillis() - tick);

        tick = System.currentTimeMillis();
        List<SubsidiaryRow> voucherDataSet = queryVoucher(reportQueryParam, balanceGroupRow, assEmptyMap, AssistBalBatchQueryType.GROUP, flexValueMap);
        logger.info("queryByGroup_cost queryVoucher:{}ms", System.currentTimeMillis() - tick);

        tick = System.currentTimeMillis();
        List<SubsidiaryRow> resultDataList = ReportBalanceUtil.calculateWithPeriodBegin(reportQueryParam, beginList, voucherDataSet);

        if (CollectionUtils.isEmpty(resultDataList)) {
            return GLUtil.getEmptyDS(getClass(), rowMeta);
        }

        logger.info("queryByGroup_cost calculateWithPeriodBegin:{}ms", System.currentTimeMillis() - tick);
        return createDataSet(reportQueryParam, resultDataList, rowMeta);
    }

    /**
     * Keeps only rows whose flagged assist columns hold the expected empty marker. Example: {1:
     * true} keeps rows where assval1 equals 0L; {0: false} keeps rows where assval is null.
     */
    private DataSet filterEmpty(Map<Integer, Boolean> assEmptyMap, DataSet beginDataSet) {
        // A null or empty map returns the dataset untouched, which is how ORG batches skip this
        // step.
        if (null != assEmptyMap && !assEmptyMap.isEmpty()) {
            beginDataSet = beginDataSet.filter(new FilterFunction() {
                @Override
                public boolean test(Row row) {
                    for (Map.Entry<Integer, Boolean> assEmptyObj : assEmptyMap.entrySet()) {
                        Integer index = assEmptyObj.getKey();
                        String assFieldName = index == 0 ? "assval" : "assval" + index;
                        if (assEmptyObj.getValue() && !Objects.equals(row.get(assFieldName), 0L)) {
                            return false;
                        }
                        if (!assEmptyObj.getValue() && !Objects.isNull(row.get(assFieldName))) {
                            return false;
                        }
                    }
                    return true;
                }
            });
        }
        return beginDataSet;
    }

    /**
     * Fetches voucher rows for one group or organization within the remaining voucher budget, then
     * lowers that budget by the number of rows returned.
     */
    private List<SubsidiaryRow> queryVoucher(ReportQueryParam reportQueryParam, BalanceGroupRow balanceGroupRow, Map<Integer, Boolean> assEmptyMap,
                                             AssistBalBatchQueryType batchType, Map<String, Set<Object>> flexValueMap) {
        int limit = (int) reportQueryParam.getCustomParam().get("limit");
        QueryParamRpt qpRpt = (QueryParamRpt) reportQueryParam.getCustomParam().get("queryParamRpt");

        QFilter accountQF;
        if (batchType == AssistBalBatchQueryType.GROUP) {
            // Account ids per account master id are cached in the custom param map, so later
            // groups with the same master id in the same query reuse the lookup.
            String idCacheKey = String.format("accountCache_%s", balanceGroupRow.getAccountMasterId());
            Object[] accountIds = (Object[]) reportQueryParam.getCustomParam().get(idCacheKey);

            if (Objects.isNull(accountIds)) {
                accountIds = SubsiDiaryHelper.getAcctIdByMasterId(Collections.singleton(balanceGroupRow.getAccountMasterId()));
                reportQueryParam.getCustomParam().put(idCacheKey, accountIds);
            }

            accountQF = new QFilter("entries.account", "in", accountIds);
        } else {
            // ORG batches take every account id the filter allows for that organization.
            accountQF = new QFilter("entries.account", "in", SubsiDiaryHelper.getAcctIDs(qpRpt.getFilterInfo(), balanceGroupRow.getOrgId()));
        }

        DataSet voucherDataSet = SubsidiaryReportDatasetBuilder.queryVoucherByBatch(reportQueryParam, balanceGroupRow, limit, batchType, flexValueMap,accountQF );
        voucherDataSet = filterEmpty(assEmptyMap, voucherDataSet);
        List<SubsidiaryRow> voucherList = ReportBalanceUtil.convertDataSetToList(reportQueryParam, voucherDataSet, new AuxVoucherConverter());
        // Example: limit 100000 and 3000 rows fetched leave 97000. Only query's GROUP branch stops
        // on a non-positive value.
        reportQueryParam.getCustomParam().put("limit", limit - voucherList.size());
        return voucherList;
    }


    /**
     * 设置动态列
     *
     * @param columns 来自报表表单动态列插件，之前如果有对报表表单列进行调整加工，那么在这里要再次处理
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        // Builds its own MulOrgQPRpt from the current filter with the same assist and org display
        // flags as init, because init's object lives only in the custom param map of the batch
        // query.
        FilterInfo filterInfo = getQueryParam().getFilter();
        MulOrgQPRpt qpRpt = new MulOrgQPRpt(filterInfo, "t_rpt_aux_subledger");
        qpRpt.setShowAssist(true);
        qpRpt.setShowOrg(true);

        List<Tuple<String, String>> assTypenameList = ReportHelper.buildAssTypenameList(getQueryParam());
        List<AbstractReportColumn> reportColumn = new AuxSubLedgerHelper(qpRpt, assTypenameList).getReportColumn(columns);

        // Flattens the column tree. setHide acts on the same column objects, so the changes show
        // in the returned reportColumn tree.
        List<ReportColumn> list = getAllReportColumns(reportColumn);
        for (ReportColumn column : list) {
            String fieldKey = column.getFieldKey();
            switch (fieldKey) {
                // The three report-currency amount columns are shown only when report currency is
                // enabled.
                case "debitrpt":
                case "creditrpt":
                case "endrpt":
                    column.setHide(!qpRpt.isShowRpt());
                    break;
                case "measureunit":
                    column.setHide(!qpRpt.isShowQty());
                    break;
            }
        }

        // Hidden column for the voucher entry id, which createDataSet fills through getFentryId.
        ReportColumn ventryColumn = new ReportColumn();
        ventryColumn.setHide(true);
        ventryColumn.setFieldKey("fentryid");
        ventryColumn.setFieldType("text");
        reportColumn.add(ventryColumn);

        // Custom columns configured for "t_rpt_aux_subledger" are appended after the built-in
        // ones.
        reportColumn.addAll(ReportFieldSettingUtil.createCustomColumns("t_rpt_aux_subledger"));
        return reportColumn;
    }

    /**
     * Recursively collects leaf ReportColumns from nested column groups in tree order; any other
     * column kind is skipped.
     */
    private List<ReportColumn> getAllReportColumns(List<AbstractReportColumn> columns) {
        List<ReportColumn> list = new ArrayList<>();
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn) {
                list.add((ReportColumn) column);
            } else if (column instanceof ReportColumnGroup) {
                ReportColumnGroup group = (ReportColumnGroup) column;
                list.addAll(getAllReportColumns(group.getChildren()));
            }
        }
        return list;
    }


}
