/*
 * Reads the workbench cards (hrobs_wbcard) from the store; a card names the data set it shows in
 * wbdscardinfo.dsconfig.
 */
package kd.hrmp.hrobs.business.workbench.engine.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 工作台卡片仓储
 */
public final class WbCardRepository {

    public static final String ENTITY_NAME = "hrobs_wbcard";

    /**
     * The cards that meet every filter.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectFields, filters);
    }

    /**
     * Deletes the cards that meet every filter; returns how many.
     */
    public int deleteByFilter(QFilter[] filters) {
        return DeleteServiceHelper.delete(ENTITY_NAME, filters);
    }
}
