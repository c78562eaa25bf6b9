/*
 * Report plugin for the account balance query that plugs AccBalBatchRow batch and query services
 * into the batch query base class, stamps each result row with a name-control date, and assembles
 * the report columns. getColumns resolves the MulOrgQPRpt from the thread cache and stores it in
 * qpRpt. createComAssistColumns, createComAssist and getQpRpt read that field, so they depend on
 * getColumns having run first. Column changes follow the org-tree option: with it, an org name
 * column and hidden helper columns are added, and the account and currency hyperlinks are switched
 * off.
 */
package kd.fi.gl.report.accbalance.v2;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.business.service.PeriodService;
import kd.fi.gl.report.AccBalanceHelper;
import kd.fi.gl.report.MulOrgQPRpt;
import kd.fi.gl.report.QueryParamFactory;
import kd.fi.gl.report.ReportHelper;
import kd.fi.gl.report.accbalance.v2.batch.AccBalBatchServiceImpl;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.batchquery.AbstractReportBatchQueryPlugin;
import kd.fi.gl.report.batchquery.IBatchService;
import kd.fi.gl.report.batchquery.IQueryService;
import kd.fi.gl.util.DateUtils;

public class AccBalanceQueryRptNew extends AbstractReportBatchQueryPlugin<AccBalBatchRow> {
    private static final Log logger = LogFactory.getLog(AccBalanceQueryRptNew.class);
    /**
     * Null until getColumns runs, and set afresh from the thread-cached query parameters each time
     * it runs.
     */
    private MulOrgQPRpt qpRpt;

    @Override
    protected Class<AccBalBatchRow> getBatchRowClazz() {
        return AccBalBatchRow.class;
    }

    @Override
    protected IBatchService<AccBalBatchRow> getBatchService(ReportQueryParam param) {
        // Each call creates a new service instance and ignores the parameter.
        return new AccBalBatchServiceImpl();
    }

    @Override
    protected IQueryService<AccBalBatchRow> getQueryService(ReportQueryParam param, Object o) {
        return new AccBalQueryServiceImpl();
    }

    @Override
    public DataSet query(ReportQueryParam param, Object o) throws Throwable {
        DataSet rawDs = super.query(param, o);

        // The end date of the filter's end period is turned into a date-function expression and
        // added to every row as the constant column namectrldate.
        Date nameCtrlDate = PeriodService.getEndDate(param.getFilter().getLong("endperiod"));
        rawDs = rawDs.addField(DateUtils.getYearMonthDayFuncStr(nameCtrlDate), "namectrldate");
        return rawDs;
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        ReportQueryParam queryParam = this.getQueryParam();

        // Reads the query parameters through the thread cache for entity gl_rpt_accountbalance, so
        // repeated calls on the same thread share one MulOrgQPRpt.
        qpRpt = (MulOrgQPRpt) QueryParamFactory.createOrGetWithThreadCache(queryParam, "gl_rpt_accountbalance", false);
        List<AbstractReportColumn> reportCols = new AccBalanceHelper(qpRpt).getReportColumn(columns);
        // 表格中的科目超链接
        Map<String, ReportColumn> columnMap = reportCols.stream()
                .filter(x -> x instanceof ReportColumn)
                .map(ReportColumn.class::cast)
                .collect(Collectors.toMap(ReportColumn::getFieldKey, column -> column, (original, current) -> original));
        ReportColumn accountNumberColumn = columnMap.get("number");
        if (Objects.nonNull(accountNumberColumn)) {
            accountNumberColumn.setHyperlink(true);
        }
        // 按组织树显示时，列表中增加一组织列，币别和科目不再显示超链接
        if (qpRpt.isShowOrgTree()) {
            if (Objects.nonNull(accountNumberColumn)) {
                accountNumberColumn.setHyperlink(false);
            }
            ReportColumn currencyIdColumn = columnMap.get("currencyid");
            if (Objects.nonNull(currencyIdColumn)) {
                currencyIdColumn.setHyperlink(false);
            }
            // 增加字段
            ReportColumn orgnameColumn = new ReportColumn();
            orgnameColumn.setHyperlink(true);
            orgnameColumn.setFreeze(true);
            orgnameColumn.setHide(false);
            orgnameColumn.setFieldKey("orgname");
            orgnameColumn.setCaption(new LocaleString(ResManager.loadKDString("核算组织", "AssistBalHelper_4", "fi-gl-report")));
            orgnameColumn.setFieldType("text");
            // Puts the org name column at position 3, which needs at least three existing columns;
            // with fewer, add throws IndexOutOfBoundsException.
            reportCols.add(3, orgnameColumn);
            // 父组织名称字段
            ReportColumn forgnameColumn = new ReportColumn();
            forgnameColumn.setHide(true);
            forgnameColumn.setFieldKey("forgname");
            forgnameColumn.setCaption(new LocaleString(ResManager.loadKDString("核算组织", "AssistBalHelper_4", "fi-gl-report")));
            forgnameColumn.setFieldType("text");
            reportCols.add(forgnameColumn);
            // 组织字段隐藏
            ReportColumn orgIdColumn = columnMap.get("orgid");
            if (Objects.nonNull(orgIdColumn)) {
                orgIdColumn.setHide(true);
            }
        }
        columns.add(ReportHelper.createFlexOrgidColumn());
        createComAssistColumns(columns);
        // 增加层级字段
        if (qpRpt.isShowOrgTree()) {
            // 核算组织树的层级字段
            ReportColumn orgLevelColumn = new ReportColumn();
            orgLevelColumn.setHide(true);
            orgLevelColumn.setFieldKey("orglevel");
            orgLevelColumn.setCaption(new LocaleString("orglevel"));
            orgLevelColumn.setFieldType("integer");
            reportCols.add(orgLevelColumn);
            // 是否分组展开节点的字段
            ReportColumn linkColumn = new ReportColumn();
            linkColumn.setHide(true);
            linkColumn.setFieldKey("islink");
            linkColumn.setCaption(new LocaleString("islink"));
            linkColumn.setFieldType("boolean");
            reportCols.add(linkColumn);
        }
        return reportCols;
    }

    /**
     * Reads common assist definitions from the custom parameter ComAssistEntityListStr and inserts
     * one column per entry into columns. The parameter is a JSON list whose entries each hold a
     * field key, an entity id and a map from locale to caption. Nothing happens when the
     * showcomassist filter is false or the parameter is absent; a null filter info counts as
     * shown.
     */
    private void createComAssistColumns(List<AbstractReportColumn> columns) {
        FilterInfo filter = qpRpt.getFilterInfo();
        if (filter == null || filter.getBoolean("showcomassist")) {
            String comAssistValsListStr = (String) qpRpt.getCustomParam("ComAssistEntityListStr");
            if (comAssistValsListStr == null) {
                return;
            }

            List<AbstractReportColumn> comAssistColumns = new ArrayList<>(8);
            List<List<Object>> comAssistList = (List<List<Object>>) SerializationUtils.fromJsonString(comAssistValsListStr, List.class);
            if (!comAssistList.isEmpty()) {
                for (int i = 0; i < comAssistList.size(); i++) {

                    List<Object> comAssistTuple = comAssistList.get(i);
                    String comFieldKey = (String) comAssistTuple.get(0);
                    String entityId = (String) comAssistTuple.get(1);

                    LocaleString nameLocal = new LocaleString();
                    // The cast expects the deserializer to return the name map as a LinkedHashMap,
                    // and each locale entry becomes an item of the column caption.
                    Map<String, String> nameMap = (LinkedHashMap<String, String>) comAssistTuple.get(2);
                    for (Map.Entry<String, String> nameEntry : nameMap.entrySet()) {
                        nameLocal.setItem(nameEntry.getKey(), nameEntry.getValue());
                    }
                    comAssistColumns.add(createComAssist(comFieldKey, entityId, nameLocal));
                }
            }

            if (!comAssistColumns.isEmpty()) {
                // index counts the columns up to and including the first ReportColumn keyed org or
                // orgid, so the insertion goes right after it. For example, with that column at
                // position 2, index ends at 3. Without such a column, index equals the list size
                // and the columns are appended.
                int index = 0;
                for (AbstractReportColumn x : columns) {
                    index++;
                    if (!(x instanceof ReportColumn)) {
                        continue;
                    }
                    String fieldKey = ((ReportColumn) x).getFieldKey();
                    if ("org".equals(fieldKey) || "orgid".equals(fieldKey)) {
                        break;
                    }
                }
                // Inserting from last to first at the same index keeps the definitions' order: for
                // [A, B], B goes in first and A then lands before it.
                for (int i = comAssistColumns.size() - 1; i >= 0; i--) {
                    columns.add(index, comAssistColumns.get(i));
                }

            }
        }
    }

    /**
     * The column is a basedata field bound to entityId, except in report entity
     * gl_rpt_accbalance_qing, where it is plain text.
     */
    private ReportColumn createComAssist(String fieldKey, String entityId, LocaleString nameLocal) {
        String columnType = "basedata";
        if (Objects.equals(qpRpt.getEntityId(), "gl_rpt_accbalance_qing")) {
            columnType = "text";
        }
        ReportColumn reportColumn = ReportHelper.createColumn(nameLocal, fieldKey, columnType);
        reportColumn.setEntityId(entityId);
        return reportColumn;
    }

    /**
     * Returns null before getColumns has run.
     */
    public MulOrgQPRpt getQpRpt() {
        return qpRpt;
    }
}
