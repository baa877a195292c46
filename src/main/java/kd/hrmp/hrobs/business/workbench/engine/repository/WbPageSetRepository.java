/*
 * Reads the workbench page sets (hrobs_wbpageset) from the store.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 工作台页面集仓储
 */
public final class WbPageSetRepository {

    public static final String ENTITY_NAME = "hrobs_wbpageset";

    /**
     * Whether a page set of this id is stored.
     */
    public boolean isExists(long id) {
        return QueryServiceHelper.queryOne(ENTITY_NAME, "id", new QFilter[] {new QFilter("id", "=", id)}) != null;
    }
}
