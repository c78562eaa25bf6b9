/*
 * Writes debug log lines for chosen steps of the account balance report, with one tracer per
 * thread. get() creates the thread's tracer on first use. Its constructor reads the
 * comma-separated ACCBAL_TRACE_ACTION setting once into a set of Action values. Each log method
 * checks enableTrace for its own action before it formats anything. close() drops the thread's
 * tracer, so the next get() reads the setting again.
 */
package kd.fi.gl.report.accbalance.v2;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.configuration.ReportConfiguration;
import kd.fi.gl.report.accbalance.v2.collect.AbstractSumTreeNode;
import kd.fi.gl.report.accbalance.v2.collect.BalanceRowList;
import kd.fi.gl.report.accbalance.v2.collect.simplenode.AbstractAccBalNode;
import kd.fi.gl.report.accbalance.v2.model.AccBalBatchRow;
import kd.fi.gl.report.accbalance.v2.model.BalSumGroup;
import kd.fi.gl.report.accbalance.v2.model.BalanceRow;

/**
 * 日志跟踪器：用于在排查问题的时候，跟踪指定的动作
 * 通过报表配置 ACCBAL_TRACE_ACTION 配置：
 * 值为动作名称，多个值用逗号分隔；未配置时不跟踪任何动作
 */
public class AccBalActionTracer implements AutoCloseable {

    /**
     * One tracer per thread, which stays bound until close() is called; without close a reused
     * thread keeps its old action set.
     */
    private static final ThreadLocal<AccBalActionTracer> CURRENT = new ThreadLocal<>();

    private static final Log log = LogFactory.getLog(AccBalActionTracer.class);

    private Set<Action> traceAction = null;

    public static AccBalActionTracer get() {
        AccBalActionTracer accBalActionTracer = CURRENT.get();
        if (accBalActionTracer == null) {
            accBalActionTracer = new AccBalActionTracer();
            CURRENT.set(accBalActionTracer);
        }
        return accBalActionTracer;
    }

    /**
     * Spaces are stripped before splitting, so "CREATE_NODE, RETURN_DATA" yields both actions. An
     * unknown name makes Action.valueOf throw; the error is logged and the code falls through to
     * an empty set, so one bad name turns off tracing for every action. If debug tracing is off at
     * construction, the set is also left empty and stays so for this tracer.
     */
    private AccBalActionTracer() {
        if (DebugTrace.enable()) {
            String actionStr = ReportConfiguration.ACCBAL_TRACE_ACTION.getString();
            if (StringUtils.isNotEmpty(actionStr)) {
                try {
                    traceAction = Arrays.stream(actionStr.replace(" ", "")
                        .split(","))
                        .map(Action::valueOf)
                        .collect(Collectors.toSet());
                    // Returning here keeps the parsed set; only the failure path and the unset
                    // path reach the empty-set assignment below.
                    return;

                } catch (Throwable e) {
                    log.error(e);
                }
            }

        }
        traceAction = new HashSet<>(4);
    }

    public void logCreatingNode(AbstractSumTreeNode node) {
        if (enableTrace(Action.CREATE_NODE)) {
            // A null node value is printed as the text null instead of failing.
            String nodeVal = Optional.ofNullable(node.getValue()).map(Object::toString).orElse("null");
            log.info(String.format("action:%s, nodeType:%s, nodeValue:%s",
                Action.CREATE_NODE, node.getClass().getSimpleName(), nodeVal));
        }
    }

    public void logBuildingMultiLevelData(AbstractAccBalNode node, List<BalanceRowList> leafRows) {

        if (enableTrace(Action.BUILD_MULTI_LEVEL_DATA)) {
            String nodeVal = Optional.ofNullable(node.getValue()).map(Object::toString).orElse("null");

            // Each leaf row list is logged in chunks of five rows, one line per chunk: a list of
            // 12 rows gives three lines of 5, 5 and 2 rows, and an empty list gives none.
            leafRows.forEach(rowList -> Lists.partition(rowList.getAllData(), 5)
                .forEach(splitRows ->
                    log.info(String.format("action:%s, nodeType:%s, nodeValue:%s, dataVal:%s, leafRows:%s",
                        Action.BUILD_MULTI_LEVEL_DATA, node.getClass().getSimpleName(), nodeVal, rowList.getValue(),
                        splitRows.toString()))));
        }
    }

    public void logReturnData(AbstractSumTreeNode node, List<BalanceRow> resultRows) {
        if (enableTrace(Action.RETURN_DATA)) {
            String nodeVal = Optional.ofNullable(node.getValue()).map(Object::toString).orElse("null");
            // Result rows are split the same way, five rows per log line.
            Lists.partition(resultRows, 5)
                .forEach(splitRows ->
                    log.info(String.format("action:%s, nodeType:%s, nodeValue:%s, resRows:%s",
                        Action.RETURN_DATA, node.getClass().getSimpleName(), nodeVal, splitRows.toString())));
        }
    }

    /**
     * Debug tracing is checked again on every call, so turning it off silences output without
     * rebuilding the set; the action must also be in the configured set.
     */
    boolean enableTrace(Action action) {
        return DebugTrace.enable() && (traceAction == null || traceAction.contains(action));
    }

    public void fetchDetailGrpRow(BalSumGroup nextGrp) {
        if (enableTrace(Action.FETCH_DETAIL_GRP_ROW)) {
            log.info(String.format("action:%s, grp:%s", Action.FETCH_DETAIL_GRP_ROW, nextGrp));
        }
    }

    public void logFillNoUseAction(TreeMap<String, Long> longNum2MidTreeMap) {
        if (enableTrace(Action.NO_USE_ACTION)) {
            log.info(String.format("action:%s, numTree:%s", Action.NO_USE_ACTION, longNum2MidTreeMap));

        }
    }

    public void logSplitSingleBatch(List<AccBalBatchRow> batchRows) {
        if (enableTrace(Action.SPLIT_SINGLE_BATCH)) {
            log.info(String.format("action:%s, splitBatches:%s", Action.SPLIT_SINGLE_BATCH, batchRows));

        }
    }

    public void logTotalData(BigDecimal[] totalData) {
        if (enableTrace(Action.TOTAL_BATCH)) {
            // Arrays.toString prints the array's contents; a null array prints as null.
            log.info(String.format("action:%s, totalData:%s", Action.TOTAL_BATCH, Arrays.toString(totalData)));
        }
    }

    public Set<Action> getTraceAction() {
        return traceAction;
    }

    @Override
    public void close() {
        CURRENT.remove();
    }

    /**
     * Entries in ACCBAL_TRACE_ACTION must match these names exactly, case included, because they
     * are parsed with valueOf.
     */
    public enum Action {

        /**
         * 创建树节点
         */
        CREATE_NODE,

        /**
         * 返回数据
         */
        RETURN_DATA,

        /**
         * 构造多层级数据
         */
        BUILD_MULTI_LEVEL_DATA,

        /**
         * 获取下一组明细分组
         */
        FETCH_DETAIL_GRP_ROW,

        /**
         * 科目长编码树
         */
        NO_USE_ACTION,

        /**
         * 单批次分批
         */
        SPLIT_SINGLE_BATCH,

        /**
         * 合计数据
         */
        TOTAL_BATCH

    }

}
