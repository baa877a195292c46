// Stand-in for the platform: ORM helpers.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.clr.DataEntityType;

public final class OrmUtils {

    private OrmUtils() {
    }

    public static DataEntityType getDataEntityType(Class<?> type) {
        return new DataEntityType(type);
    }
}
