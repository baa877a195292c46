/*
 * The workbench apps a user uses: which ones the user keeps as common apps on a card, whether the
 * user may open an app, and what a card gets of the apps that were chosen.
 * - hrobs_personapp: user, wbcard (the card, hrobs_wbcard: number) and entryentity rows with wbapp
 *   (hrobs_wbappinfo) and iscommon.
 * - hrobs_wbappinfo: id, name, systemicon, appsource ("0" a form, "1" a link) and entryentity rows per
 *   terminal ("0" PC, "1" mobile): form (bos_formmeta: number), businessobjecttype, url, params_tag.
 */
package kd.hrmp.hrobs.business.workbench.engine.appinfo.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

public final class MyUsedAppDomainServiceImpl {

    public static final String PERSON_APP = "hrobs_personapp";
    public static final String APP_INFO = "hrobs_wbappinfo";
    /** The permission item to view a form. */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static final MyUsedAppDomainServiceImpl INSTANCE = new MyUsedAppDomainServiceImpl();

    private MyUsedAppDomainServiceImpl() {
    }

    public static MyUsedAppDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the current user may open the app through one of its terminal rows: a link app always,
     * a form app when the user may view its form in the app that the view checks rights in.
     */
    public boolean checkPermission(DynamicObject entry, String appSource, IFormView view) {
        if ("1".equals(appSource)) {
            return true;
        }
        String formNumber = entry.getString("form.number");
        return "0".equals(appSource) && StringUtils.isNotEmpty(formNumber) && PermissionServiceHelper.checkPermission(
                RequestContext.get().getCurrUserId(), view.getFormShowParameter().getCheckRightAppId(), formNumber, VIEW_PERM_ITEM);
    }

    /**
     * Keeps the apps of dataMap {"data": [{appId: true}, ...]} as the current user's common apps on
     * the card: the user's record for the card is made when there is none, its rows of those apps are
     * marked common, its other rows not, and rows are added for apps it did not hold.
     */
    @SuppressWarnings("unchecked")
    public void savePersonCommonUseApp(Map<String, Object> dataMap, String cardNumber) {
        Set<Long> commonAppIds = new LinkedHashSet<>();
        for (Map<Long, Boolean> app : (List<Map<Long, Boolean>>) dataMap.get("data")) {
            app.forEach((appId, common) -> {
                if (Boolean.TRUE.equals(common)) {
                    commonAppIds.add(appId);
                }
            });
        }
        long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("user.id", "=", userId).and("wbcard.number", "=", cardNumber);
        DynamicObject[] found = BusinessDataServiceHelper.load(PERSON_APP, "user,wbcard,entryentity.wbapp,entryentity.iscommon", new QFilter[] {filter});
        DynamicObject personApp = found.length > 0 ? found[0] : BusinessDataServiceHelper.newDynamicObject(PERSON_APP);
        if (found.length == 0) {
            personApp.set("user", reference("bos_user", userId));
            personApp.set("wbcard", QueryServiceHelper.queryOne("hrobs_wbcard", "id,number", new QFilter[] {new QFilter("number", "=", cardNumber)}));
        }
        DynamicObjectCollection entries = personApp.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entries) {
            entry.set("iscommon", commonAppIds.remove(entry.getLong("wbapp.id")));
        }
        for (Long appId : commonAppIds) {
            DynamicObject entry = entries.addNew();
            entry.set("wbapp", reference(APP_INFO, appId));
            entry.set("iscommon", Boolean.TRUE);
        }
        SaveServiceHelper.save(new DynamicObject[] {personApp});
    }

    private static DynamicObject reference(String entityName, long id) {
        DynamicObject reference = BusinessDataServiceHelper.newDynamicObject(entityName);
        reference.set("id", id);
        return reference;
    }

    /**
     * The apps of the ids, in their order, as a card shows and opens them: id, name, systemicon,
     * appsource and, from the PC terminal row, formId, businessobjecttype, url and params_tag.
     * Ids of apps that do not exist are left out.
     */
    public List<Map<String, Object>> getAppInfoById(List<Long> appIds) {
        Map<Long, DynamicObject> apps = new HashMap<>();
        for (DynamicObject app : BusinessDataServiceHelper.load(APP_INFO, "id,name,systemicon,appsource,entryentity", new QFilter[] {new QFilter("id", "in", appIds)})) {
            apps.put(app.getLong("id"), app);
        }
        List<Map<String, Object>> appInfos = new ArrayList<>();
        for (Long appId : appIds) {
            DynamicObject app = apps.get(appId);
            if (app != null) {
                appInfos.add(toAppInfo(app));
            }
        }
        return appInfos;
    }

    private static Map<String, Object> toAppInfo(DynamicObject app) {
        Map<String, Object> appInfo = new LinkedHashMap<>();
        appInfo.put("id", app.getLong("id"));
        appInfo.put("name", app.getString("name"));
        appInfo.put("systemicon", app.getString("systemicon"));
        appInfo.put("appsource", app.getString("appsource"));
        for (DynamicObject entry : app.getDynamicObjectCollection("entryentity")) {
            if ("0".equals(entry.getString("terminal"))) {
                appInfo.put("formId", entry.getString("form.number"));
                appInfo.put("businessobjecttype", entry.getString("businessobjecttype"));
                appInfo.put("url", entry.getString("url"));
                appInfo.put("params_tag", entry.getString("params_tag"));
                break;
            }
        }
        return appInfo;
    }
}
