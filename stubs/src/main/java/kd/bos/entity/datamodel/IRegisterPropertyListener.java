// Stand-in for the report platform (property registration): only the members this module calls.
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.RegisterPropertyArgs;

public interface IRegisterPropertyListener {
    void registerSimpleProperty(RegisterPropertyArgs args);

    void registerComplexProperty(RegisterPropertyArgs args);
}
