// Stand-in for the report platform (text per language): only the members this module calls.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** A text per locale ("zh_CN", "en_US", ...); toString gives the zh_CN text, or else the first one. */
public class LocaleString {

    private static final String DEFAULT_LOCALE = "zh_CN";

    private final Map<String, String> items = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        items.put(DEFAULT_LOCALE, value);
    }

    public void setItem(String locale, String value) {
        items.put(locale, value);
    }

    @Override
    public String toString() {
        if (items.containsKey(DEFAULT_LOCALE)) {
            return items.get(DEFAULT_LOCALE);
        }
        return items.isEmpty() ? "" : items.values().iterator().next();
    }
}
