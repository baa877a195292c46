/*
 * Reads the portal cards (hrobs_card: id, name, ...).
 */
package kd.hrmp.hrobs.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 卡片仓储
 */
public final class CardRepository {

    public static final String ENTITY_NAME = "hrobs_card";

    private static final CardRepository REPOSITORY = new CardRepository();

    private CardRepository() {
    }

    public static CardRepository getRepository() {
        return REPOSITORY;
    }

    /**
     * The card with the selected fields; null when there is no such card.
     */
    public DynamicObject queryOne(String selectFields, Long id) {
        return QueryServiceHelper.queryOne(ENTITY_NAME, selectFields, new QFilter[] {new QFilter("id", "=", id)});
    }
}
