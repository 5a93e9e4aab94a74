/*
 * Stand-in for the host platform's localized string: texts by locale, the default locale being
 * zh_CN. As a map it reads and writes as JSON such as {"zh_CN":"text"}.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_LOCALE = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String text) {
        put(DEFAULT_LOCALE, text);
    }

    public String getLocaleValue() {
        String text = get(DEFAULT_LOCALE);
        return text != null || isEmpty() ? text : values().iterator().next();
    }

    public void setLocaleValue(String text) {
        put(DEFAULT_LOCALE, text);
    }

    @Override
    public String toString() {
        String text = getLocaleValue();
        return text == null ? "" : text;
    }
}
