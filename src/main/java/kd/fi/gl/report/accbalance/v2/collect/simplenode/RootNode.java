package kd.fi.gl.report.accbalance.v2.collect.simplenode;

/**
 * 汇总树根节点：只合并下级科目节点的结果，不输出合计行
 */
public class RootNode extends AbstractAccBalNode {

    /**
     * The root has no group value, so it is built with null.
     */
    public RootNode() {
        super(null);
        // The root gives no row, so its children's rows are top-level rows (pid 0).
        mySumRow = null;
    }
}
