// Stand-in for the report platform (flex field property): only the members this module calls.
package kd.bos.entity.flex;

/** One assist dimension: the bd_asstacttype row id, its flex field and its value source entity. */
public class FlexProperty {
    private Long id;
    private String flexField;
    private String valueSource;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFlexField() {
        return flexField;
    }

    public void setFlexField(String flexField) {
        this.flexField = flexField;
    }

    public String getValueSource() {
        return valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }
}
