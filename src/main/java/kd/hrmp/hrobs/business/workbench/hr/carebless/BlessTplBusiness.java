/*
 * The care blessing templates (hrobs_empcareblesstemp): status, enable, the care type empcaretype,
 * the use org useorg, the images in entry blesstplientry (blessimg) and the texts in entry
 * blesstpltentry (blesstext).
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 祝福模板
 */
public final class BlessTplBusiness {

    private static final BlessTplBusiness INSTANCE = new BlessTplBusiness();

    private BlessTplBusiness() {
    }

    public static BlessTplBusiness getInstance() {
        return INSTANCE;
    }

    /**
     * The audited templates of a use org and a care type, less the template excludeId; an id of 0
     * sets no condition. Each template is loaded whole, with its entries in their order.
     */
    public DynamicObject[] queryValidDyns(long useOrgId, long careTypeId, long excludeId, String selectProps) {
        QFilter filter = new QFilter("status", "=", "C");
        if (useOrgId != 0L) {
            filter.and("useorg.id", "=", useOrgId);
        }
        if (careTypeId != 0L) {
            filter.and("empcaretype.id", "=", careTypeId);
        }
        if (excludeId != 0L) {
            filter.and("id", "!=", excludeId);
        }
        return BusinessDataServiceHelper.load("hrobs_empcareblesstemp", selectProps, new QFilter[] {filter});
    }
}
