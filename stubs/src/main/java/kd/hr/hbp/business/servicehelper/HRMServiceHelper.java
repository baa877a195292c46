// Stand-in for the platform: calls to the services of the HR applications; the permission service "hrcs" is HRPermissionServiceHelper.
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if ("hrcs".equals(appId) && "IHRCSBizDataPermissionService".equals(serviceName) && "getUserAdminOrgs".equals(methodName)) {
            return HRPermissionServiceHelper.getUserAdminOrgs((Long) args[0], (String) args[1], (String) args[2], (String) args[3], (String) args[4],
                    (Map<String, Object>) args[5]);
        }
        throw new UnsupportedOperationException(appId + "." + serviceName + "." + methodName);
    }
}
