// Stand-in for the platform: deletes records from the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    /** Deletes the records of the entity that meet every filter; returns how many. */
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject row : Store.query(entityName, filters, null)) {
            Store.delete(entityName, row.getPkValue());
            count++;
        }
        return count;
    }
}
