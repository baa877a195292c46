/*
 * Counts the workflow tasks and applications through the repositories that filter the message
 * centre's lists, so that a count is the number of rows the list shows.
 */
package kd.hrmp.hrobs.business.domain.service.process.impl;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowAppliedRepository;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowHandledTaskRepository;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowToApplyRepository;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowToHandleTaskRepository;
import kd.hrmp.hrobs.business.domain.service.process.IMessageCenterService;
import kd.hrmp.hrobs.common.enums.ProcessTypeEnum;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * Counts the rows of a message-centre list by reusing that list's repository. For each process
 * type, the repository either returns the task ids directly or builds the filters the list uses.
 * count then queries the ids under those filters and takes the list size. getDisplayCount caps the
 * number shown at 99. The singleton holds no state.
 */
public final class MessageCenterServiceImpl implements IMessageCenterService {

    public static final IMessageCenterService INSTANCE = new MessageCenterServiceImpl();

    private static final int MAX_DISPLAY_COUNT = 99;

    private MessageCenterServiceImpl() {
    }

    @Override
    public int getTaskCountByType(ProcessTypeEnum type, TerminalEnum terminal, Long userId) {
        // A null type throws NullPointerException from the switch.
        switch (type) {
            case TO_HANDLE:
                // The to-handle count is the size of the id list the repository returns, with no
                // separate query.
                return WorkFlowToHandleTaskRepository.getRepository().getTaskIds(userId, null, terminal).size();
            case HANDLED:
                return count(WorkFlowToHandleTaskRepository.ENTITY_NAME,
                        WorkFlowHandledTaskRepository.getRepository().buildFilters(userId, null, terminal));
            case APPLIED:
                return count(WorkFlowAppliedRepository.ENTITY_NAME, WorkFlowAppliedRepository.getRepository().buildFilters(userId, null));
            // Every type not listed above lands here and is counted with the to-apply repository's
            // filters over the applied entity.
            default:
                return count(WorkFlowAppliedRepository.ENTITY_NAME, WorkFlowToApplyRepository.getRepository().buildFilters(userId, null));
        }
    }

    private static int count(String entityName, QFilter[] filters) {
        // Every matching id is loaded and counted in memory, so the cost grows with the number of
        // rows.
        return QueryServiceHelper.query(entityName, "id", filters).size();
    }

    @Override
    public String getDisplayCount(int count) {
        // For example, 99 gives "99", 100 gives "99+", and -1 is shown as "-1".
        return count > MAX_DISPLAY_COUNT ? MAX_DISPLAY_COUNT + "+" : String.valueOf(count);
    }
}
