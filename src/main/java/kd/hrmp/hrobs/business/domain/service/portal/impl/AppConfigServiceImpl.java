/*
 * Reads the app configs, cards and card layout apps from the store.
 * - hrobs_card: id, name (the card's title), cardtype, pcbindform, mobbindform.
 * - hrobs_appconfig: id, name, systemicon, appsource ("0" a form, "1" a link) and one entryentity row
 *   per terminal: terminal, form (the form's bos_formmeta: number, modeltype, bizappid),
 *   businessobjecttype ("0" its edit form, "1" its list), url and params_tag (the custom parameters
 *   as a JSON object).
 * - hrobs_cardlayoutapp: the apps placed on a card layout: card, cardlayoutid (the layout's
 *   entryentity row id, as text) and entryentity rows with appconfig, in display order.
 * A form app (appsource "0") whose entry has no form has the formId "formId", which the cards take
 * for an app with no page.
 */
package kd.hrmp.hrobs.business.domain.service.portal.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.domain.service.portal.IAppConfigService;

import org.apache.commons.lang3.StringUtils;

public final class AppConfigServiceImpl implements IAppConfigService {

    public static final IAppConfigService INSTANCE = new AppConfigServiceImpl();

    public static final String APP_CONFIG = "hrobs_appconfig";
    public static final String CARD = "hrobs_card";
    public static final String CARD_LAYOUT_APP = "hrobs_cardlayoutapp";
    public static final String NO_FORM = "formId";

    private AppConfigServiceImpl() {
    }

    @Override
    public String getCardTitle(Long cardId) {
        DynamicObject card = QueryServiceHelper.queryOne(CARD, "name", new QFilter[] {new QFilter("id", "=", cardId)});
        return card == null ? null : card.getString("name");
    }

    @Override
    public List<Map<String, Object>> getCardLayoutApps(String terminal, Long cardId, Long cardLayoutId) {
        QFilter filter = new QFilter("card", "=", cardId).and("cardlayoutid", "=", String.valueOf(cardLayoutId));
        List<Map<String, Object>> apps = new ArrayList<>();
        for (DynamicObject layout : BusinessDataServiceHelper.load(CARD_LAYOUT_APP, "entryentity.appconfig", new QFilter[] {filter})) {
            for (DynamicObject placed : layout.getDynamicObjectCollection("entryentity")) {
                DynamicObject app = BusinessDataServiceHelper.loadSingle(placed.getLong("appconfig.id"), APP_CONFIG);
                DynamicObject entry = app == null ? null : entryOf(app, terminal);
                if (entry != null) {
                    apps.add(toApp(app, entry));
                }
            }
        }
        return apps;
    }

    private static Map<String, Object> toApp(DynamicObject app, DynamicObject entry) {
        DynamicObject form = entry.getDynamicObject("form");
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", app.getLong("id"));
        map.put("name", app.getString("name"));
        map.put("systemicon", app.getString("systemicon"));
        map.put("appsource", app.getString("appsource"));
        map.put("formId", form != null ? form.getString("number") : "0".equals(app.getString("appsource")) ? NO_FORM : null);
        map.put("modeltype", form == null ? null : StringUtils.lowerCase(form.getString("modeltype")));
        map.put("businessobjecttype", entry.getString("businessobjecttype"));
        return map;
    }

    @Override
    public Map<String, Object> getCustomParams(Long appConfigId, String terminal) {
        DynamicObject app = BusinessDataServiceHelper.loadSingle(appConfigId, APP_CONFIG);
        DynamicObject entry = app == null ? null : entryOf(app, terminal);
        String params = entry == null ? null : entry.getString("params_tag");
        return StringUtils.isBlank(params) ? new LinkedHashMap<>() : SerializationUtils.fromJsonString(params, LinkedHashMap.class);
    }

    @Override
    public Map<String, Object> getAppConfigById(Long appConfigId, String terminal) {
        DynamicObject app = BusinessDataServiceHelper.loadSingle(appConfigId, APP_CONFIG);
        Map<String, Object> map = new LinkedHashMap<>();
        if (app == null) {
            return map;
        }
        for (String field : new String[] {"id", "name", "systemicon", "appsource"}) {
            map.put(field, app.get(field));
        }
        DynamicObject entry = entryOf(app, terminal);
        if (entry != null) {
            for (String field : new String[] {"terminal", "form", "businessobjecttype", "url", "params_tag"}) {
                map.put("entryentity." + field, entry.get(field));
            }
        }
        return map;
    }

    @Override
    public DynamicObject[] getAppConfigByIds(List<Long> appConfigIds) {
        return BusinessDataServiceHelper.load(APP_CONFIG, "id,name,appsource,entryentity.terminal,entryentity.form,entryentity.url",
                new QFilter[] {new QFilter("id", "in", appConfigIds)});
    }

    private static DynamicObject entryOf(DynamicObject app, String terminal) {
        return app.getDynamicObjectCollection("entryentity").stream().filter(entry -> terminal.equals(entry.getString("terminal")))
                .findFirst().orElse(null);
    }
}
