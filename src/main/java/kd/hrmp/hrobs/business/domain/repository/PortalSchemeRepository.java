/*
 * Reads the portal schemes (hrobs_portalscheme: id, name, issyspreset for a scheme the system
 * presets, isdefault for the scheme the portal shows) from the store.
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 门户方案仓储
 */
public final class PortalSchemeRepository {

    public static final String ENTITY_NAME = "hrobs_portalscheme";

    private static final PortalSchemeRepository REPOSITORY = new PortalSchemeRepository();

    private PortalSchemeRepository() {
    }

    public static PortalSchemeRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The schemes the system presets.
     */
    public DynamicObject[] findIssyspreset() {
        return BusinessDataServiceHelper.load(ENTITY_NAME, "id,issyspreset", new QFilter[] {new QFilter("issyspreset", "=", Boolean.TRUE)});
    }
}
