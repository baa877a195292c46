/*
 * Reads the applications a user has finished. The platform's workflow service keeps a process it
 * runs for an application as a wf_processinstance row: the user who applied (starter), its state
 * ("running" while it waits for approval, "completed" once it is through), its subject, its main
 * organisation (org) and its last change (modifydate).
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 工作流已申请仓储
 */
public final class WorkFlowAppliedRepository {

    public static final String ENTITY_NAME = "wf_processinstance";

    static final String SELECT_FIELDS = "id,subject,state,org,modifydate";

    private static final WorkFlowAppliedRepository REPOSITORY = new WorkFlowAppliedRepository();

    private WorkFlowAppliedRepository() {
    }

    public static WorkFlowAppliedRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The conditions of the finished applications of the user (the current user when null), with
     * the filter when one is given.
     */
    public QFilter[] buildFilters(Long userId, QFilter filter) {
        return WorkFlowToHandleTaskRepository.userFilters("starter", userId, new QFilter("state", "=", "completed"), filter);
    }

    /**
     * The finished application of the current user; null when it is gone.
     */
    public DynamicObject queryByPkValue(Object pk) {
        return WorkFlowToHandleTaskRepository.queryOne(ENTITY_NAME, SELECT_FIELDS, buildFilters(null, new QFilter("id", "=", pk)));
    }
}
