// Stand-in for the platform: hands out the ES storage of a region, one in-memory index store each.
package kd.hr.hbp.business.service.query.es.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EsStorageFactory {

    private static final Map<String, EsStorage> STORAGES = new ConcurrentHashMap<>();

    private EsStorageFactory() {
    }

    public static EsStorage getStorage(String region) {
        return STORAGES.computeIfAbsent(region, key -> new EsStorage());
    }

    /** Host side: drops every region's indexes. */
    public static void clear() {
        STORAGES.clear();
    }
}
