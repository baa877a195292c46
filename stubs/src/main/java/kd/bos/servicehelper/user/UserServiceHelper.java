// Stand-in for the platform: the users (bos_user: id, mainorg) of the store.
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    /** The id of the user's main org; null for an unknown user or one without. */
    public static Long getUserMainOrgId(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return user == null || user.get("mainorg") == null ? null : user.getLong("mainorg");
    }
}
