// Stand-in for the platform: an item of a combo field (its value and its caption).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {

    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public LocaleString getName() {
        return this.name;
    }
}
