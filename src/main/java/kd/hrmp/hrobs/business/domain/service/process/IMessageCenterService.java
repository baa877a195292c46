/*
 * The message centre's counts: how many rows the list of a process type shows a user on a terminal,
 * and how a tab caption or a card tile shows that number.
 */
package kd.hrmp.hrobs.business.domain.service.process;

import kd.hrmp.hrobs.business.domain.service.process.impl.MessageCenterServiceImpl;
import kd.hrmp.hrobs.common.enums.ProcessTypeEnum;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 消息中心服务
 */
public interface IMessageCenterService {

    static IMessageCenterService getInstance() {
        return MessageCenterServiceImpl.INSTANCE;
    }

    /**
     * The number of rows the list of the type shows the user (the current user when null) on the
     * terminal.
     */
    int getTaskCountByType(ProcessTypeEnum type, TerminalEnum terminal, Long userId);

    /**
     * The count as it is shown: the number up to 99, "99+" above.
     */
    String getDisplayCount(int count);
}
