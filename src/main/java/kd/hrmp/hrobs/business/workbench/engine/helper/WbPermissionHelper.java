/*
 * Checks the current user's workbench permissions in the app that the view checks rights in.
 */
package kd.hrmp.hrobs.business.workbench.engine.helper;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 工作台权限校验
 */
public final class WbPermissionHelper {

    private WbPermissionHelper() {
    }

    /**
     * Whether the current user holds the permission item on the entity, in the view's check-right app.
     */
    public static boolean checkPermission(IFormView view, String entityNumber, String permItemId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                view.getFormShowParameter().getCheckRightAppId(), entityNumber, permItemId);
    }
}
