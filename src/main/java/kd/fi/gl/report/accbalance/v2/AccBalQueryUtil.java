/*
 * Builds the query pieces the balance report shares: an iterator that turns DataSet rows into
 * IBalanceRow objects, QFilter conditions on the balance entity, the sort fields used to merge
 * summary rows, and a balance entity type extended with an "accountmid" property. The balance
 * conditions cover orgs, book type, account table, a period window, accounts and currency. The
 * methods are independent static helpers. The two getBalBaseFilters overloads differ only in where
 * the org ids and account master ids come from.
 */
package kd.fi.gl.report.accbalance.v2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.accbalance.v2.model.IBalanceRow;
import kd.fi.gl.report.accbalance.v2.model.StateChart;
import kd.fi.gl.util.GLUtil;

public class AccBalQueryUtil {
    public static final String ACCOUNT_MID = "accountmid";
    public static final String ACCOUNT_M_NUM = ACCOUNT_MID + ".number";

    /**
     * Wraps the data set lazily: each next() pulls one row and converts it with createRowFunc, so
     * the data set is used up as the iterator advances and is not closed here.
     */
    public static Iterator<IBalanceRow> createItr(DataSet dataSet, Function<Row, IBalanceRow> createRowFunc) {
        return new Iterator<IBalanceRow>() {
            @Override
            public boolean hasNext() {
                return dataSet.hasNext();
            }

            @Override
            public IBalanceRow next() {
                if (hasNext()) {
                    return createRowFunc.apply(dataSet.next());
                }
                // Past the end, next() returns null rather than throwing NoSuchElementException,
                // so callers should test hasNext() first.
                return null;
            }
        };
    }

    /**
     * 构造余额筛选类的查询条件。
     * 组织需要外部指定，筛选值可选。
     */
    public static List<QFilter> getBalBaseFilters(MulOrgQPRpt qpRpt, AccBalQueryContext context) {
        return getBalBaseFilters(qpRpt, context.getEntityOrgIdSet(), context.getAcctMids());
    }

    public static List<QFilter> getBalBaseFilters(MulOrgQPRpt qpRpt, Set<Long> orgIds, List<Long> acctMids) {
        List<QFilter> filters = new ArrayList<>();

        filters.add(new QFilter("org", "in", orgIds));
        filters.add(new QFilter("booktype", "=", qpRpt.getBookType()));
        filters.add(new QFilter("accounttable", "=", qpRpt.getAccountTable()));
        // Keeps only balance records whose endperiod is among the ids PeriodUtil returns for the
        // ">" operator, the report's start period and these orgs.
        filters.add(new QFilter("endperiod", "in",
                PeriodUtil.getAvailableEndPeriodIds(">", qpRpt.getStartPeriod(), orgIds.toArray(new Long[0]))));
        filters.add(new QFilter("period", "<=", qpRpt.getEndPeriod()));
        // Integer division and then multiplication round the end period down to a multiple of
        // GLUtil.TYPE_PERIOD_L, giving the lower bound of the period window that ends at the
        // report's end period.
        filters.add(new QFilter("period", ">=",
                qpRpt.getEndPeriod() / GLUtil.TYPE_PERIOD_L * GLUtil.TYPE_PERIOD_L));

        // A null or empty list adds no account condition, so every account of the table qualifies.
        if (CollectionUtils.isNotEmpty(acctMids)) {
            filters.add(new QFilter("account", "in", acctMids));
        }

        // A single-currency condition is added only when the report neither syncs currencies nor
        // shows all of them.
        if (!qpRpt.isSynCurrency() && !qpRpt.isAllCurrency()) {
            filters.add(new QFilter("currency", "=", qpRpt.getCurrency()));
        }

        filters.addAll(qpRpt.getComAssistFiltersForBal());

        return filters;
    }


    /**
     * 查询余额表汇总返回结果时，合并行使用的排序规则
     */
    public static List<String> getSumFieldsOrderBys(StateChart stateChart, String accountField) {

        // The account field always comes first. Currency and org follow only when the state chart
        // shows them, so rows are grouped by account before the optional dimensions.
        List<String> orderBys = new ArrayList<>(12);
        orderBys.add(accountField);
        if (stateChart.isShowCurrency()) {
            orderBys.add("currency");
        }
        if (stateChart.isShowOrg()) {
            orderBys.add("org");
        }

        return orderBys;
    }

    /**
     * 从余额对象获取元数据时，需要动态构建影响计算的对应属性
     */
    public static MainEntityType getBalEntity(String balEntityId) {
        try {
            // The clone gets a new property "accountmid" read from column faccountid. Its
            // reference type is taken from the existing "account" property, with that type's
            // primary key alias set to "fid". A CloneNotSupportedException is rethrown as
            // IllegalArgumentException.
            MainEntityType balEntity = (MainEntityType) EntityMetadataCache.getDataEntityType(balEntityId).clone();

            BasedataProp accountMidProp = new BasedataProp();
            accountMidProp.setAlias("faccountid");
            accountMidProp.setName(ACCOUNT_MID);

            IDataEntityType refAcctType = ((BasedataProp) balEntity.getProperty("account")).getComplexType();
            ((LongProp) refAcctType.getPrimaryKey()).setAlias("fid");
            accountMidProp.setComplexType(refAcctType);

            balEntity.addProperty(accountMidProp);
            return balEntity;
        } catch (CloneNotSupportedException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
