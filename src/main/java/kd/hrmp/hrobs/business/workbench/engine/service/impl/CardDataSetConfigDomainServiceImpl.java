/*
 * Finds the card data sets that the cards of a workbench page set show: a card (hrobs_wbcard)
 * belongs to the page set named in sourcewbschlayout and shows the data set in
 * wbdscardinfo.dsconfig.
 */
package kd.hrmp.hrobs.business.workbench.engine.service.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;

/**
 * 卡片数据集配置领域服务
 */
public final class CardDataSetConfigDomainServiceImpl {

    private static final CardDataSetConfigDomainServiceImpl INSTANCE = new CardDataSetConfigDomainServiceImpl();

    private CardDataSetConfigDomainServiceImpl() {
    }

    public static CardDataSetConfigDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The ids of the data sets shown by the page set's cards, each once, in card order; empty when none.
     */
    public List<Long> queryDsConfigIdsByPageSetId(Object pageSetId) {
        List<Long> dataSetIds = new ArrayList<>();
        DynamicObject[] cards = new WbCardRepository().query("wbdscardinfo.dsconfig",
                new QFilter[] {new QFilter("sourcewbschlayout", "=", pageSetId)});
        for (DynamicObject card : cards) {
            long dataSetId = card.getLong("wbdscardinfo.dsconfig.id");
            if (dataSetId != 0L && !dataSetIds.contains(dataSetId)) {
                dataSetIds.add(dataSetId);
            }
        }
        return dataSetIds;
    }
}
