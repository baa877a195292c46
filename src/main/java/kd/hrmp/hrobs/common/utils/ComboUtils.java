/*
 * Reads the captions of combo fields from the metadata of the entity a row belongs to.
 */
package kd.hrmp.hrobs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

/**
 * 下拉列表工具
 */
public final class ComboUtils {

    private ComboUtils() {
    }

    /**
     * The caption of the combo item that the row's field holds; null when the field is no combo or
     * holds no item's value.
     */
    public static LocaleString getComboOptionName(DynamicObject row, String field) {
        IDataEntityProperty property = row.getDataEntityType().getProperty(field);
        if (property instanceof ComboProp) {
            String value = row.getString(field);
            for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
                if (item.getValue().equals(value)) {
                    return item.getName();
                }
            }
        }
        return null;
    }
}
