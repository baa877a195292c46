// Stand-in for the platform: calls to the services of other applications; the org-structure service ("haos") is the stand-in's OrgService.
package kd.bos.servicehelper;

import kd.bos.standin.OrgService;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if (!"haos".equals(appId)) {
            throw new UnsupportedOperationException("no application " + appId);
        }
        return (T) OrgService.invoke(serviceName, methodName, params);
    }
}
