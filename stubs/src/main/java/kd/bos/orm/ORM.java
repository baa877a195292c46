// Stand-in for the platform: the ORM; ids come from the store's counter.
package kd.bos.orm;

import kd.bos.standin.Store;

public final class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** A new primary key for a record of the entity, before it is saved. */
    public long genLongId(String entityName) {
        return Store.newId();
    }
}
