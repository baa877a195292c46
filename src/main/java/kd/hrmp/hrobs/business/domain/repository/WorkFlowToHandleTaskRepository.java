/*
 * Reads the workflow tasks that wait for a user. The platform's workflow service keeps a task as a
 * wf_task row: the user it is assigned to (user), the terminal it is handled on (terminal, the
 * TerminalEnum value), its state (handlestate), its subject, its last change (modifydate) and the
 * pages that handle it on PC (processingpage) and on mobile (processingmobilepage). A task waits in
 * one of the states dismissed, willApproval, freeze, willHandled and manualSuspended; once handled
 * it takes one of the states that WorkFlowHandledTaskRepository reads.
 */
package kd.hrmp.hrobs.business.domain.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 工作流待处理任务仓储
 */
public final class WorkFlowToHandleTaskRepository {

    public static final String ENTITY_NAME = "wf_task";

    static final String SELECT_FIELDS = "id,subject,handlestate,modifydate,processingpage,processingmobilepage";

    private static final List<String> TO_HANDLE_STATES = Arrays.asList("dismissed", "willApproval", "freeze", "willHandled",
            "manualSuspended");

    private static final WorkFlowToHandleTaskRepository REPOSITORY = new WorkFlowToHandleTaskRepository();

    private WorkFlowToHandleTaskRepository() {
    }

    public static WorkFlowToHandleTaskRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The ids of the tasks that wait for the user (the current user when null) on the terminal and
     * meet the filter when one is given.
     */
    public List<Long> getTaskIds(Long userId, QFilter filter, TerminalEnum terminal) {
        QFilter[] filters = userFilters("user", userId, new QFilter("handlestate", "in", TO_HANDLE_STATES),
                new QFilter("terminal", "=", terminal.getValue()), filter);
        return QueryServiceHelper.query(ENTITY_NAME, "id", filters).stream().map(task -> task.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * The task while it waits for the current user; null once it is handled or gone.
     */
    public DynamicObject queryByPkValue(Object pk) {
        return queryOne(ENTITY_NAME, SELECT_FIELDS, userFilters("user", null, new QFilter("handlestate", "in", TO_HANDLE_STATES),
                new QFilter("id", "=", pk)));
    }

    /**
     * The records of the user (the current user when null) in userField, with the given conditions;
     * null conditions are left out.
     */
    static QFilter[] userFilters(String userField, Long userId, QFilter... conditions) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter(userField, "=", userId == null ? RequestContext.get().getCurrUserId() : userId));
        Arrays.stream(conditions).filter(condition -> condition != null).forEach(filters::add);
        return filters.toArray(new QFilter[0]);
    }

    /**
     * The whole record that meets the filters; null when none does.
     */
    static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] found = BusinessDataServiceHelper.load(entityName, selectFields, filters);
        return found.length == 0 ? null : found[0];
    }
}
