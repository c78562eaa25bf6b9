// Stand-in for the report platform (entity metadata): only the members this module calls.
package kd.bos.entity;

/** A top-level entity (a table). */
public class MainEntityType extends EntityType {
    public MainEntityType(String name) {
        super(name);
    }
}
