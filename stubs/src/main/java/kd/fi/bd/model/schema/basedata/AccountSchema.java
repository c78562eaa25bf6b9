// Stand-in for the finance base-data model (account schema): only the members this module calls.
package kd.fi.bd.model.schema.basedata;

import kd.fi.bd.model.schema.property.Prop;

/** The bd_accountview properties, by name. */
public class AccountSchema {
    public final Prop id = new Prop("id");
    public final Prop masterID = new Prop("masterid");
    public final Prop longNum = new Prop("longnumber");
    public final Prop isAssist = new Prop("isassist");
    public final Prop dc = new Prop("dc");
    public final Prop isLeaf = new Prop("isleaf");
    public final Prop level = new Prop("level");
}
