// Stand-in for the platform: writes records to the store under their entity's name.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] dataEntities) {
        Object[] ids = new Object[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            ids[i] = Store.save(dataEntities[i].getDataEntityType().getName(), dataEntities[i]).getPkValue();
        }
        return ids;
    }
}
