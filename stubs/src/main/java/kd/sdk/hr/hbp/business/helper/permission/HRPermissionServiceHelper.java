// Stand-in for the platform: the HR permission service ("hrcs") over the grants of the store (perm_userpermission rows with "allorg": true or an "adminorg" id).
package kd.sdk.hr.hbp.business.helper.permission;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.standin.Store;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public final class HRPermissionServiceHelper {

    private HRPermissionServiceHelper() {
    }

    /** The admin orgs whose data the user may see through the permission item on the entity within the app. */
    public static AuthorizedOrgResult getUserAdminOrgs(Long userId, String appId, String entityNum, String permItemId, String propKey,
            Map<String, Object> params) {
        QFilter grant = new QFilter("user", "=", userId).and("app", "=", appId).and("entity", "=", entityNum).and("permitem", "=", permItemId);
        List<DynamicObject> grants = Store.query(PermissionServiceHelper.GRANTS, new QFilter[] {grant}, null);
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(grants.stream().anyMatch(row -> row.getBoolean("allorg")));
        result.setHasPermOrgs(grants.stream().filter(row -> row.get("adminorg") != null).map(row -> row.getLong("adminorg")).distinct()
                .collect(Collectors.toList()));
        return result;
    }
}
