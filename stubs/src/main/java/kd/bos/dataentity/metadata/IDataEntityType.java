// Stand-in for the report platform (entity metadata): only the members this module calls.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An entity's metadata: its name, its table ({@link #getAlias()}) and its primary key property. */
public interface IDataEntityType {
    String getName();

    String getAlias();

    DynamicProperty getPrimaryKey();
}
