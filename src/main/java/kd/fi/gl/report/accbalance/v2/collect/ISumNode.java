package kd.fi.gl.report.accbalance.v2.collect;

/**
 * 汇总树节点：接收数据，按下级分组或作为叶子汇总，最后按树的顺序给出结果
 *
 * @param <I> 输入数据
 * @param <O> 输出结果
 */
public interface ISumNode<I, O> {

    /**
     * Takes one input per call; the node routes it to a child or into its own totals.
     */
    void addData(I data);

    O getAllData();

    /**
     * Releases what the node and its children hold.
     */
    void close();
}
