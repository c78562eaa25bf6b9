// Stand-in for the report platform (flex field property, e.g. assgrp): only the members this module calls.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IRegisterPropertyListener;
import kd.bos.entity.datamodel.events.RegisterPropertyArgs;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * An assist group reference (column f&lt;name&gt;id, 'ref:gl_assist_bd'). Its registered properties
 * {@code <name>_<flexfield>} join the one gl_assist_bd row of that dimension:
 * {@code assgrp_f0001.propertyId}, {@code assgrp_f0001.assval} and
 * {@code assgrp_f0001.<value source entity>.<property>}.
 */
public class FlexProp extends BasedataProp {

    public List<IRegisterPropertyListener> extendFlexProperties(String flexSchemeFormId,
                                                                Consumer<FlexProperty> onRegister) {
        return Collections.singletonList(new IRegisterPropertyListener() {
            @Override
            public void registerSimpleProperty(RegisterPropertyArgs args) {
                // Everything is registered as complex (joined) properties.
            }

            @Override
            public void registerComplexProperty(RegisterPropertyArgs args) {
                List<String> fields = new ArrayList<>(args.getSelectFields());
                fields.addAll(args.getFilterFields());
                String prefix = getName().toLowerCase() + "_";
                for (String field : fields) {
                    String propName = field.trim().split("[.\\s]")[0].toLowerCase();
                    if (propName.startsWith(prefix) && args.getEntityType().getProperty(propName) == null) {
                        FlexProperty flex = findFlexProperty(propName.substring(prefix.length()));
                        args.getEntityType().addProperty(dimensionProp(propName, flex));
                        onRegister.accept(flex);
                    }
                }
            }
        });
    }

    private static FlexProperty findFlexProperty(String flexField) {
        FlexProperty flex = new FlexProperty();
        flex.setFlexField(flexField);
        DynamicObjectCollection rows = QueryServiceHelper.query("bd_asstacttype", "id, valuesource.number valuesource",
                new QFilter[]{new QFilter("flexfield", "=", flexField)});
        if (!rows.isEmpty()) {
            DynamicObject row = rows.get(0);
            flex.setId(row.getLong("id"));
            flex.setValueSource(row.getString("valuesource"));
        }
        return flex;
    }

    private BasedataProp dimensionProp(String propName, FlexProperty flex) {
        EntityType dimType;
        try {
            dimType = (EntityType) getComplexType().clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        dimType.setAlias("(SELECT * FROM " + getComplexType().getAlias() + " WHERE fpropertyid = '"
                + flex.getFlexField().replace("'", "''") + "')");
        if (flex.getValueSource() != null) {
            BasedataProp valueProp = new BasedataProp();
            valueProp.setName(flex.getValueSource());
            valueProp.setAlias("fassval");
            valueProp.setComplexTypeName(flex.getValueSource());
            dimType.addProperty(valueProp);
        }
        BasedataProp prop = new BasedataProp();
        prop.setName(propName);
        prop.setAlias(getAlias());
        prop.setComplexType(dimType);
        return prop;
    }
}
