/*
 * The two batching choices, with no fields or behavior of their own.
 */
package kd.fi.gl.enums;

/**
 * 辅助账分批查询方式：按组织分批，或按余额分组（组织、辅助值、科目、币别）分批
 */
public enum AssistBalBatchQueryType {
    ORG, GROUP
}
