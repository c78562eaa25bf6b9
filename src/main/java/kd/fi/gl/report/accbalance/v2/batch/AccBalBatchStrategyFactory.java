/*
 * Splits an account balance report query into batches. getStrategy walks ALL_BATCH_STRATEGY in
 * list order and skips any index that configuration disables. It returns the first strategy whose
 * enable accepts the report parameters, and falls back to BY_FIRST_LEVEL_ACCOUNT. Each strategy's
 * getBatches turns the parameters into AccBalBatchRow objects: a single unrestricted batch, one
 * batch per leaf or first-level account, or summary rows each followed by org/account/currency
 * detail rows. getStrategyByAccountTable first checks that the chosen account table has any
 * account visible to the org, and otherwise yields no batches at all.
 */
package kd.fi.gl.report.accbalance.v2.batch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.ext.fi.util.StringUtils;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.AccBalQueryUtil;
import kd.fi.gl.report.accbalance.v2.AcctLevelTree;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.StateChart;

public class AccBalBatchStrategyFactory {

    public static IAccBalBatchStrategy getStrategy(MulOrgQPRpt param){
        // The configured value is a comma-separated list of indexes into ALL_BATCH_STRATEGY; for
        // example "0,2" removes BY_SINGLETON_BATCH and BY_LEAF_ACCOUNT from the search. An entry
        // that is not a plain integer makes parseInt throw NumberFormatException.
        String disableStrategy = ReportConfiguration.ACCBAL_DISABLE_BATCH_STRATEGY.getString();
        Set<Integer> disableIndex = new HashSet<>(4);
        if(StringUtils.isNotEmpty(disableStrategy)){
            Arrays.stream(disableStrategy.split(",")).map(Integer::parseInt).forEach(disableIndex::add);
        }
        // List order is the priority. The fallback is returned without calling its enable, and it
        // is returned even when its own index was disabled.
        return IntStream.range(0, ALL_BATCH_STRATEGY.size())
                .filter(i -> !disableIndex.contains(i))
                .mapToObj(ALL_BATCH_STRATEGY::get)
                .filter(s -> s.enable(param))
                .findFirst()
                .orElse(BY_FIRST_LEVEL_ACCOUNT);
    }

    /**
     * 根据会计科目表，获取查询策略
     */
    public static IAccBalBatchStrategy getStrategyByAccountTable(MulOrgQPRpt param){
        // Accounts are limited to those the base data filter allows for the report's org and to
        // the selected account table.
        QFilter acctFilter = BaseDataServiceHelper.getBaseDataFilter("bd_accountview",param.getPorg())
                .and(new QFilter("accounttable","=",param.getAccountTable()));
        if(QueryServiceHelper.exists("bd_accountview",acctFilter.toArray())){
            return getStrategy(param);
        }
        // With no matching account, this always-enabled strategy returns an empty list, so the
        // caller gets no batches.
        return new IAccBalBatchStrategy() {
            @Override
            public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
                return new ArrayList<>();
            }

            @Override
            public boolean enable(MulOrgQPRpt param) {
                return true;
            }
        };
    }

    static final IAccBalBatchStrategy BY_SINGLETON_BATCH = new IAccBalBatchStrategy() {
        @Override
        public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
            // The single row is only flagged as a single batch; no account, org or currency limits
            // are set on it.
            AccBalBatchRow batchRow = new AccBalBatchRow();
            batchRow.setSingleBatchRow(true);
            return Collections.singletonList(batchRow);
        }

        @Override
        public boolean enable(MulOrgQPRpt param) {
            // The strategy applies when neither org nor assist columns are shown, or whenever the
            // org tree is shown, whatever the other two flags are.
            return !(param.isShowOrg() || param.isShowAssist()) || param.isShowOrgTree();
        }
    };

    static final IAccBalBatchStrategy BY_LEAF_ACCOUNT = new IAccBalBatchStrategy() {
        @Override
        public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
            // Produces one batch per leaf long number, holding that number and every mid mapped to
            // it.
            Map<String, List<Long>> num2Mid = AcctLevelTree.create(param).getLeafLongNum2Mid();
            List<AccBalBatchRow> res = new ArrayList<>();
            num2Mid.forEach((num,mids) -> {
                AccBalBatchRow batch = new AccBalBatchRow();
                batch.setAcctNums(Collections.singletonList(num));
                batch.setAcctMids(mids);
                res.add(batch);
            });
            return res;
        }

        @Override
        public boolean enable(MulOrgQPRpt param) {
            // The strategy applies only to leaf-only views without assist and with more than 10
            // filtered child orgs. With 10 or fewer orgs, the choice falls through to
            // BY_FIRST_LEVEL_ACCOUNT.
            return param.isShowLeafAccount() && !param.isShowAssist() && param.getFilteredChildOrg().size() > 10;
        }
    };

    static final IAccBalBatchStrategy BY_FIRST_LEVEL_ACCOUNT = new IAccBalBatchStrategy() {
        @Override
        public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
            // Each first-level number is grouped with the mids beneath it, and the set is copied
            // into a list for the batch.
            Map<String, Set<Long>> firstLevelNum2ChildrenMid = AcctLevelTree.create(param).getFirstLevelNum2ChildrenMid();
            List<AccBalBatchRow> res = new ArrayList<>();
            firstLevelNum2ChildrenMid.forEach((num,mids) -> {
                AccBalBatchRow batch = new AccBalBatchRow();
                batch.setAcctNums(Collections.singletonList(num));
                batch.setAcctMids(new ArrayList<>(mids));
                res.add(batch);
            });
            return res;
        }

        @Override
        public boolean enable(MulOrgQPRpt param) {
            return param.isShowOrg() && !param.isShowLeafAccount() && !param.isShowAssist();
        }
    };

    static final IAccBalBatchStrategy BY_ACCOUNT_AND_ORG = new IAccBalBatchStrategy() {
        @Override
        public List<AccBalBatchRow> getBatches(MulOrgQPRpt param) {
            // Emits one summary row per first-level account, followed by a detail row for each
            // distinct org/account/currency combination found for that account's mids.
            AcctLevelTree acctLevelTree = AcctLevelTree.create(param);
            Map<String, Set<Long>> num2Mids = acctLevelTree.getFirstLevelNum2ChildrenMid();
            List<AccBalBatchRow> res = new ArrayList<>(64);
            DataSet sumGrpDs = getSumGrpDs(param, acctLevelTree);
            Map<Long,Set<BalSumGroup>> acct2Grp = new HashMap<>(128);
            //将一级科目对应的所有明细科目放入不同的批次，为了方便，只存需要的字段
            sumGrpDs.forEach(sumGrp -> {
                Long acct = sumGrp.getLong("account");
                Set<BalSumGroup> grps = acct2Grp.computeIfAbsent(acct, x -> new HashSet<>());
                grps.add(new BalSumGroup(sumGrp.getLong("org"),acct,sumGrp.getLong("currency")));
            });
            // The DataSet is closed once fully read, because only the map is used afterwards.
            sumGrpDs.close();
            int batchLimit = ReportConfiguration.ACCBAL_BATCHES_LIMIT.getInt();
            num2Mids.forEach((num, mids) -> {
                // The limit is checked once before each first-level account, against the current
                // size only, so detail rows can push the total past it. With a limit of 2, a first
                // account that yields a summary and 3 details gives 4 rows, and every later
                // account is skipped.
                if(res.size() < batchLimit){
                    AccBalBatchRow batchRow = new AccBalBatchRow();
                    batchRow.setSummaryBatch(true);
                    batchRow.setAcctMids(new ArrayList<>(mids));
                    batchRow.setAcctNums(Collections.singletonList(num));
                    res.add(batchRow);
                    boolean hasData = false;
                    for (Long mid : mids) {
                        //经过前面的批次限制，sumGrpDs中包含的末级科目是一定小于批次限制的
                        Set<BalSumGroup> grps = acct2Grp.getOrDefault(mid, new HashSet<>());
                        for (BalSumGroup grp : grps) {
                            AccBalBatchRow detailRow = new AccBalBatchRow();
                            detailRow.setSummaryBatch(false);
                            detailRow.setOrgIds(Collections.singletonList(grp.getOrgId()));
                            detailRow.setCurrencyIds(Collections.singletonList(grp.getCurrencyId()));
                            detailRow.setAcctMids(Collections.singletonList(grp.getAccountId()));
                            detailRow.setAcctNums(Collections.singletonList(num));
                            res.add(detailRow);
                        }
                        hasData = hasData || !grps.isEmpty();
                    }
                    // A summary row is marked as having no data when none of its mids produced a
                    // detail row.
                    batchRow.setNoDataBatch(!hasData);
                }
            });
            // Every row, whether summary or detail, is allowed to be split into sub-batches.
            res.forEach(row -> row.setEnableSubBatch(true));
            return res;
        }

        private DataSet getSumGrpDs(MulOrgQPRpt param, AcctLevelTree acctLevelTree) {
            List<Long> leafAcctMids = new ArrayList<>();
            // When the tree selects all numbers, the leaf list stays empty and is passed on like
            // that.
            if(!acctLevelTree.isSelectAllNum()){
                acctLevelTree.getLeafLongNum2Mid().values().forEach(leafAcctMids::addAll);
            }
            StateChart stateChart = new StateChart(param);
            List<String> orderFields= AccBalQueryUtil.getSumFieldsOrderBys(stateChart,"accountmid.number");
            List<String> selectFields = new ArrayList<>(orderFields);
            // The account column is added next to the order fields so that each result row can be
            // grouped by account.
            selectFields.add("account");

            List<QFilter> baseFilters = AccBalQueryUtil.getBalBaseFilters(param, param.getAllEntityOrgSet(), leafAcctMids);
            int batchLimit = ReportConfiguration.ACCBAL_BATCHES_LIMIT.getInt();
            ORM orm = ORM.create();
            orm.setDataEntityType("gl_acctbalance", AccBalQueryUtil.getBalEntity("gl_acctbalance"));
            // The query is distinct and capped at the same batch limit, which bounds how many
            // detail rows can be produced.
            DataSet sumGrpDs = orm.queryDataSet("AccBalBatchStrategyFactory",
                    "gl_acctbalance", String.join(",", selectFields), baseFilters.toArray(new QFilter[0]),
                    String.join(",", orderFields), batchLimit,WithDistinctable.get());
            // When the state chart puts no currency into the fields, a constant 0 column is added
            // so that getLong("currency") still works and every group gets currency 0.
            if(sumGrpDs.getRowMeta().getFieldIndex("currency",false) == -1){
                sumGrpDs = sumGrpDs.addField("0","currency");
            }
            return sumGrpDs;
        }

        @Override
        public boolean enable(MulOrgQPRpt param) {
            // The strategy applies only when both assist and org are shown and no zero-amount,
            // zero-balance or zero-year-balance filter is on.
            return param.isShowAssist() && param.isShowOrg() && !param.isNoZeroAmount() && !param.isNoZeroBalance() && !param.isNoZeroYearBal();
        }
    };

    /**
     * An index in this list is what the disable configuration refers to.
     */
    final static List<IAccBalBatchStrategy> ALL_BATCH_STRATEGY = Arrays.asList(
        BY_SINGLETON_BATCH,
        BY_ACCOUNT_AND_ORG,
        BY_LEAF_ACCOUNT,
        BY_FIRST_LEVEL_ACCOUNT
    );
}
