/*
 * The portal's app configs and the cards that show them. The terminal argument is an app-config
 * entry's terminal code: "0" PC, "1" mobile.
 */
package kd.hrmp.hrobs.business.domain.service.portal;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrobs.business.domain.service.portal.impl.AppConfigServiceImpl;

/**
 * 应用配置服务
 */
public interface IAppConfigService {

    static IAppConfigService getInstance() {
        return AppConfigServiceImpl.INSTANCE;
    }

    /**
     * The title of the card; null when there is no such card.
     */
    String getCardTitle(Long cardId);

    /**
     * The apps placed on the card layout that have an entry for the terminal, in display order:
     * id, name, systemicon, appsource, formId, modeltype and businessobjecttype.
     */
    List<Map<String, Object>> getCardLayoutApps(String terminal, Long cardId, Long cardLayoutId);

    /**
     * The custom parameters of the app on the terminal; empty when it has none.
     */
    Map<String, Object> getCustomParams(Long appConfigId, String terminal);

    /**
     * The app with the fields of its entry for the terminal under "entryentity.field".
     */
    Map<String, Object> getAppConfigById(Long appConfigId, String terminal);

    DynamicObject[] getAppConfigByIds(List<Long> appConfigIds);
}
