// Stand-in for the report platform (entity property): only the members this module calls.
package kd.bos.dataentity.metadata.dynamicobject;

/** A property of an entity: its name (as code writes it) and its alias (the table column). */
public class DynamicProperty {
    private String name;
    private String alias;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
