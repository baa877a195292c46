// Stand-in for the platform: loads whole records from the store, as copies that the caller may change.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject row = Store.find(entityName, pk);
        return row == null ? null : Store.copy(row);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.query(entityName, filters, null).stream().map(Store::copy).toArray(DynamicObject[]::new);
    }

    /** The stand-in has no cache in front of the store, so it loads the record. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    /** The stored records of these primary keys, keyed by the keys as given; a key with no record is left out. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject record = loadSingle(pk, entityName);
            if (record != null) {
                records.put(pk, record);
            }
        }
        return records;
    }
}
