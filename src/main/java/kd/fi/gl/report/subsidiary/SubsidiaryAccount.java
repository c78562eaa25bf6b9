/*
 * Holds one account version as a set of final values: its id, master id, number, name and balance
 * direction. The builder keys these by version id or by master id.
 */
package kd.fi.gl.report.subsidiary;

/**
 * 明细账科目：一个科目版本的id、主数据id、编码、名称和余额方向
 */
public class SubsidiaryAccount {

    private final Long id;
    private final Long masterId;
    private final String number;
    private final String name;
    private final String dc;

    /**
     * Values are stored as given, and null is not checked.
     */
    public SubsidiaryAccount(Long id, Long masterId, String number, String name, String dc) {
        this.id = id;
        this.masterId = masterId;
        this.number = number;
        this.name = name;
        this.dc = dc;
    }

    public Long getId() {
        return id;
    }

    public Long getMasterId() {
        return masterId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDc() {
        return dc;
    }
}
