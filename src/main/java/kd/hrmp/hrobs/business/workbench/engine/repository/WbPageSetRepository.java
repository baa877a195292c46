/*
 * Reads the workbench page sets (hrobs_wbpageset: bizapp, the business app the pages belong to)
 * from the store.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 工作台页面集仓储
 */
public final class WbPageSetRepository {

    public static final String ENTITY_NAME = "hrobs_wbpageset";

    /**
     * The page set of that id; null when there is none.
     */
    public DynamicObject queryOne(String selectFields, Long id) {
        return new HRBaseServiceHelper(ENTITY_NAME).queryOne(selectFields, new QFilter("id", "=", id));
    }

    /**
     * Whether a page set of this id is stored.
     */
    public boolean isExists(long id) {
        return QueryServiceHelper.queryOne(ENTITY_NAME, "id", new QFilter[] {new QFilter("id", "=", id)}) != null;
    }
}
