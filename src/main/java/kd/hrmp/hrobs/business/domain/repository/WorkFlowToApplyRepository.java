/*
 * Reads the applications of a user that are still running: the wf_processinstance rows (see
 * WorkFlowAppliedRepository) in the state "running".
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 工作流待申请仓储
 */
public final class WorkFlowToApplyRepository {

    private static final WorkFlowToApplyRepository REPOSITORY = new WorkFlowToApplyRepository();

    private WorkFlowToApplyRepository() {
    }

    public static WorkFlowToApplyRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The conditions of the running applications of the user (the current user when null), with the
     * filter when one is given.
     */
    public QFilter[] buildFilters(Long userId, QFilter filter) {
        return WorkFlowToHandleTaskRepository.userFilters("starter", userId, new QFilter("state", "=", "running"), filter);
    }

    /**
     * The running application of the current user; null when it is gone.
     */
    public DynamicObject queryByPkValue(Object pk) {
        return WorkFlowToHandleTaskRepository.queryOne(WorkFlowAppliedRepository.ENTITY_NAME, WorkFlowAppliedRepository.SELECT_FIELDS,
                buildFilters(null, new QFilter("id", "=", pk)));
    }
}
