/*
 * Reads the workflow tasks a user has handled: the wf_task rows (see WorkFlowToHandleTaskRepository)
 * in one of the states approve, reject, forceReject, terminate and handled.
 */
package kd.hrmp.hrobs.business.domain.repository;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 工作流已处理任务仓储
 */
public final class WorkFlowHandledTaskRepository {

    private static final List<String> HANDLED_STATES = Arrays.asList("approve", "reject", "forceReject", "terminate", "handled");

    private static final WorkFlowHandledTaskRepository REPOSITORY = new WorkFlowHandledTaskRepository();

    private WorkFlowHandledTaskRepository() {
    }

    public static WorkFlowHandledTaskRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The conditions of the tasks the user (the current user when null) handled on the terminal,
     * with the filter when one is given.
     */
    public QFilter[] buildFilters(Long userId, QFilter filter, TerminalEnum terminal) {
        return WorkFlowToHandleTaskRepository.userFilters("user", userId, new QFilter("handlestate", "in", HANDLED_STATES),
                new QFilter("terminal", "=", terminal.getValue()), filter);
    }

    /**
     * The task if the current user handled it; null when it is gone.
     */
    public DynamicObject queryByPkValue(Object pk) {
        return WorkFlowToHandleTaskRepository.queryOne(WorkFlowToHandleTaskRepository.ENTITY_NAME,
                WorkFlowToHandleTaskRepository.SELECT_FIELDS, WorkFlowToHandleTaskRepository.userFilters("user", null,
                        new QFilter("handlestate", "in", HANDLED_STATES), new QFilter("id", "=", pk)));
    }
}
