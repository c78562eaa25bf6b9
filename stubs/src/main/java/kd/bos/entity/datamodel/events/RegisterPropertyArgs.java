// Stand-in for the report platform (property registration arguments): only the members this module calls.
package kd.bos.entity.datamodel.events;

import java.util.List;

import kd.bos.entity.EntityType;

/** The type to register properties on, and the select and filter fields that need them. */
public class RegisterPropertyArgs {
    private final EntityType entityType;
    private final List<String> selectFields;
    private final List<String> filterFields;

    public RegisterPropertyArgs(EntityType entityType, List<String> selectFields, List<String> filterFields) {
        this.entityType = entityType;
        this.selectFields = selectFields;
        this.filterFields = filterFields;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public List<String> getFilterFields() {
        return filterFields;
    }
}
