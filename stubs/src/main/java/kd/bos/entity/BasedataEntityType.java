// Stand-in for the report platform (base data metadata): only the members this module calls.
package kd.bos.entity;

/** An entity with a number column (fnumber). */
public class BasedataEntityType extends MainEntityType {
    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }
}
