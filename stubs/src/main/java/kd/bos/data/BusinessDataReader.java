// Stand-in for the platform: reads records by primary key; the stand-in has no cache in front of the store.
package kd.bos.data;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class BusinessDataReader {

    private BusinessDataReader() {
    }

    /** The stored records of these primary keys, keyed by the keys as given; a key with no record is left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, MainEntityType type) {
        return BusinessDataServiceHelper.loadFromCache(pks, type.getName());
    }
}
