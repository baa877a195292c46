/*
 * Reads the belong-portal records of the workbench pages (hrobs_wbbelongportal: number and name of
 * the PC page, bizapp, bindpage, and mobpage, the mobile page shown for it).
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 所属门户仓储
 */
public class WbBelongPortalRepository {

    public static final String ENTITY_NAME = "hrobs_wbbelongportal";

    /**
     * The PC page form that the mobile page form belongs to; null when it belongs to none.
     */
    public String queryPCPageForm(String mobileFormId) {
        DynamicObject portal = QueryServiceHelper.queryOne(ENTITY_NAME, "number", new QFilter[] {new QFilter("mobpage.number", "=", mobileFormId)});
        return portal == null ? null : portal.getString("number");
    }
}
