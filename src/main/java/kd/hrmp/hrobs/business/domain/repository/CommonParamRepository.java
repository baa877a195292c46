/*
 * Reads the common parameters (hrobs_paramconfig: number, the key, and value) from the store.
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 公共参数仓储
 */
public final class CommonParamRepository {

    public static final String ENTITY_NAME = "hrobs_paramconfig";

    private static final CommonParamRepository REPOSITORY = new CommonParamRepository();

    private CommonParamRepository() {
    }

    public static CommonParamRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The parameter of that number, with its value; null when there is none.
     */
    public DynamicObject queryByNumber(String number) {
        return QueryServiceHelper.queryOne(ENTITY_NAME, "id,number,value", new QFilter[] {new QFilter("number", "=", number)});
    }
}
