/*
 * Writes the workbench page sets (hrobs_wbpageset) that the page engine runs.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 工作台页面引擎仓储
 */
public final class WbPageEngineRepository {

    public static final String ENTITY_NAME = "hrobs_wbpageset";

    /**
     * Deletes the page sets that meet every filter; returns how many.
     */
    public int deleteByFilter(QFilter[] filters) {
        return DeleteServiceHelper.delete(ENTITY_NAME, filters);
    }
}
