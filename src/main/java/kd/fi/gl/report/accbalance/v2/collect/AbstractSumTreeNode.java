/*
 * Base of a summation tree. Each node passes incoming data to a child chosen by its node factory
 * and creates that child on first use. A node keeps the data itself as a leaf when the factory
 * gives no child value or when no factory is set. Children sit in a TreeMap, so they are ordered
 * by the natural order of their values, and sibling values must be mutually comparable. Whoever
 * creates a node sets its level and its factory.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import java.util.Map;
import java.util.TreeMap;

/**
 * 汇总树节点基类：下级节点按值排序保存；节点工厂决定数据落到哪个下级，没有下级时由本节点作为叶子接收。
 *
 * @param <V> 本节点及下级节点的值类型（可比较）
 */
public abstract class AbstractSumTreeNode<V, I, O> implements ISumNode<I, O> {

    /**
     * 节点工厂：给出数据所属的下级值并创建下级节点
     */
    public interface NodeFactory<I, O> {

        /**
         * The value of the child that takes the data, or null when the node itself takes it as a
         * leaf.
         */
        Object getChildValue(AbstractSumTreeNode<?, I, O> parent, I data);

        ISumNode<I, O> createChild(AbstractSumTreeNode<?, I, O> parent, Object childValue, I data);

        Class<? extends ISumNode> getChildType(AbstractSumTreeNode<?, I, O> parent);
    }

    private int level;
    private NodeFactory<I, O> nodeFactory;
    private final Map<V, ISumNode<I, O>> children = new TreeMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void addData(I data) {
        // A node without a factory always takes the data as a leaf.
        Object childValue = nodeFactory == null ? null : nodeFactory.getChildValue(this, data);
        if (childValue == null) {
            setLeafData(data);
            return;
        }
        ISumNode<I, O> child = children.get(childValue);
        if (child == null) {
            // The child is built from the first data row with this value; later rows with an equal
            // value go to the same child.
            child = nodeFactory.createChild(this, childValue, data);
            children.put((V) childValue, child);
        }
        child.addData(data);
    }

    protected abstract void setLeafData(I data);

    public abstract V getValue();

    public Map<V, ISumNode<I, O>> getChildren() {
        return children;
    }

    public Class<? extends ISumNode> getChildType() {
        return nodeFactory == null ? null : nodeFactory.getChildType(this);
    }

    public NodeFactory<I, O> getNodeFactory() {
        return nodeFactory;
    }

    public void setNodeFactory(NodeFactory<I, O> nodeFactory) {
        this.nodeFactory = nodeFactory;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void close() {
        // Each child closes its own subtree before this map is cleared, so the release runs depth
        // first.
        children.values().forEach(ISumNode::close);
        children.clear();
    }
}
