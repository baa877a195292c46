// Stand-in for the platform: calls to the services of other applications; the org-structure service ("haos") is the stand-in's OrgService, the BOS form service its FormService.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.mservice.form.FormService;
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

    /** The BOS services of the application that serves a page; the stand-in serves every page itself and knows the form service. */
    @SuppressWarnings("unchecked")
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        if (!"FormService".equals(serviceName) || !"invokeOperationFromService".equals(methodName)) {
            throw new UnsupportedOperationException("no service " + serviceName + "." + methodName);
        }
        return new FormService().invokeOperationFromService((String) params[0], (String) params[1], (Map<String, String>) params[2]);
    }
}
