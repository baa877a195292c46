// Stand-in for the platform: an item of a combo box, its caption and the value it stands for.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {

    private final LocaleString caption;
    private final String value;

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    /** Host side: the value the field takes when the item is picked. */
    public String getValue() {
        return this.value;
    }
}
