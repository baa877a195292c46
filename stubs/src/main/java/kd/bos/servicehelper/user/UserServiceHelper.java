// Stand-in for the platform: the users' service; the current user is the one the host logged in, the users are the store's bos_user rows (id, mainorg).
package kd.bos.servicehelper.user;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** The id of the user's main org; null for an unknown user or one without. */
    public static Long getUserMainOrgId(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return user == null || user.get("mainorg") == null ? null : user.getLong("mainorg");
    }
}
