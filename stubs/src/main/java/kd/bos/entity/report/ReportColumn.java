// Stand-in for the report platform (report column): only the members this module calls.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

/** A leaf column of the report grid; only what the runner prints is kept (key, caption, hidden). */
public class ReportColumn extends AbstractReportColumn {

    /**
     * Unlike the platform, the type, entity, hyperlink and freeze setters store nothing.
     */
    private String fieldKey;
    private LocaleString caption;
    private boolean hide;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    /** "text", "basedata", "integer", "boolean", ... */
    public void setFieldType(String fieldType) {
    }

    /** The base-data entity of a "basedata" column. */
    public void setEntityId(String entityId) {
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setHyperlink(boolean hyperlink) {
    }

    public void setFreeze(boolean freeze) {
    }
}
