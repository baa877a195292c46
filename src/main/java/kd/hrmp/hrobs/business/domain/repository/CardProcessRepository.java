/*
 * Reads the processes a portal card shows (hrobs_cardprocess): the card (card), the terminal it shows
 * them on (terminal, the TerminalEnum value), the process type (processtype, a ProcessTypeEnum value
 * whose caption the combo of the form's metadata holds) and the colour of its count (color), in
 * display order.
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 卡片流程仓储
 */
public final class CardProcessRepository {

    public static final String ENTITY_NAME = "hrobs_cardprocess";

    private static final CardProcessRepository REPOSITORY = new CardProcessRepository();

    private CardProcessRepository() {
    }

    public static CardProcessRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The processes of the card on the terminal; empty when it has none.
     */
    public DynamicObject[] queryByCardId(Long cardId, TerminalEnum terminal, String selectFields) {
        QFilter filter = new QFilter("card", "=", cardId).and("terminal", "=", terminal.getValue());
        return BusinessDataServiceHelper.load(ENTITY_NAME, selectFields, new QFilter[] {filter});
    }
}
