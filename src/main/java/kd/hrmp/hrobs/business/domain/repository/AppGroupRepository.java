/*
 * Reads the portal app groups (hrobs_appgroup) from the store.
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应用组仓储
 */
public final class AppGroupRepository {

    public static final String ENTITY_NAME = "hrobs_appgroup";

    private static final AppGroupRepository REPOSITORY = new AppGroupRepository();

    private AppGroupRepository() {
    }

    public static AppGroupRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The largest index of the stored app groups; 0 when there are none or none has an index.
     */
    public Integer queryMaxIndex() {
        DynamicObject top = QueryServiceHelper.query(ENTITY_NAME, "index", new QFilter[] {new QFilter("index", "is not null")}, "index desc")
                .stream().findFirst().orElse(null);
        return top == null ? 0 : top.getInt("index");
    }
}
