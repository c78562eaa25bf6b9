/*
 * Wraps the triple that TreeNodeUtil builds for the org view and the org ids, and derives the
 * common parent level from the distinct values of its first map; both are computed once, in the
 * constructor.
 */
package kd.fi.gl.report.accbalance.v2.collect;

import com.google.common.collect.Table;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.ThreeTuple;

/**
 * 组织树信息：组织长编码、各级上级长编码及长编码到组织的映射，以及最深公共上级的层级
 */
public class OrgTreeInfo {

    private final ThreeTuple<Map<Long, String>, Table<String, Integer, String>, Map<String, Long>> three;
    private final int commonParentLevel;

    public OrgTreeInfo(long orgViewId, Set<Long> orgIds) {
        three = TreeNodeUtil.getAllSuperLevelTable(orgViewId, orgIds);
        // The values go into a HashSet, so orgs that share a long number count only once.
        commonParentLevel = TreeNodeUtil.getCommonParentLevel(new HashSet<>(three.item1.values()));
    }

    public ThreeTuple<Map<Long, String>, Table<String, Integer, String>, Map<String, Long>> getThree() {
        return three;
    }

    public int getCommonParentLevel() {
        return commonParentLevel;
    }
}
