/*
 * Extends the shared detail row bean with a row type and an assist value group, both final and
 * fixed at construction; amounts and ids still come from the parent's setters.
 */
package kd.fi.gl.report.subsidiary.v2.core.model;

/**
 * 明细账行：明细账行的科目、币别、计量单位和金额，加上行类型和核算维度值组
 */
public class SubsidiaryRow extends kd.fi.gl.report.subsidiary.SubsidiaryRow {

    private final RowType rowType;
    private final AssistValueGroup assistValueGroup;

    public SubsidiaryRow(RowType rowType, AssistValueGroup assistValueGroup) {
        this.rowType = rowType;
        this.assistValueGroup = assistValueGroup;
    }

    public RowType getRowType() {
        return rowType;
    }

    public AssistValueGroup getAssistValueGroup() {
        return assistValueGroup;
    }
}
