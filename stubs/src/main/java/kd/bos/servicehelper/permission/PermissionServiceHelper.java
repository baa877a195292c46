// Stand-in for the platform: the permission service over the grants held in the store (perm_userpermission: user, app, entity, permitem).
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public final class PermissionServiceHelper {

    public static final String GRANTS = "perm_userpermission";

    private PermissionServiceHelper() {
    }

    /** Whether the user holds the permission item on the entity within the app. */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        QFilter grant = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNum).and("permitem", "=", permItemId);
        return !Store.query(GRANTS, new QFilter[] {grant}, null).isEmpty();
    }

    /** Whether the user is a super user, who holds every permission (the store's bos_user row: superuser). */
    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return user != null && user.getBoolean("superuser");
    }
}
