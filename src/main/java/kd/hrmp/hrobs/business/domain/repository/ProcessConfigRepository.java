/*
 * The process configs of the message centre (hrobs_processconfig: process, the HR service process
 * object configured, and enable, its use state: "10" to be enabled).
 */
package kd.hrmp.hrobs.business.domain.repository;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 流程配置仓储
 */
public final class ProcessConfigRepository {

    public static final String ENTITY_NAME = "hrobs_processconfig";

    private static final ProcessConfigRepository REPOSITORY = new ProcessConfigRepository();

    private ProcessConfigRepository() {
    }

    public static ProcessConfigRepository getRepository() {
        return REPOSITORY;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
    }

    /**
     * The ids of the process objects that have a config.
     */
    public List<Long> queryConfiguredProcessIds() {
        return QueryServiceHelper.query(ENTITY_NAME, "process", null).stream().map(config -> config.getLong("process")).collect(Collectors.toList());
    }
}
