/*
 * Workbench helpers over the belong-portal records (hrobs_wbbelongportal), which bind each
 * workbench page to its business app.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbBelongPortalRepository;

/**
 * 工作台工具
 */
public final class WorkbenchKit {

    private WorkbenchKit() {
    }

    /**
     * The pages that a page set may bind, each with its business app: page id to app id.
     */
    public static Map<String, String> getPageAndAppRel(IFormView view) {
        Map<String, String> pageAndApp = new LinkedHashMap<>();
        for (DynamicObject portal : QueryServiceHelper.query(WbBelongPortalRepository.ENTITY_NAME, "bindpage.id,bizapp.id", null)) {
            pageAndApp.put(portal.getString("bindpage.id"), portal.getString("bizapp.id"));
        }
        return pageAndApp;
    }
}
