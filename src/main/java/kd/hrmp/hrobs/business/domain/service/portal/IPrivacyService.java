/*
 * The privacy statement that users sign before they use the portal.
 */
package kd.hrmp.hrobs.business.domain.service.portal;

import java.util.Map;

import kd.hrmp.hrobs.business.domain.service.portal.impl.PrivacyServiceImpl;

/**
 * 隐私声明服务
 */
public interface IPrivacyService {

    static IPrivacyService getInstance() {
        return PrivacyServiceImpl.INSTANCE;
    }

    /**
     * Runs the privacy method: "boolean" (Boolean) tells whether it ran, with "errMessage" when it
     * did not. "getPrivacySigningList" gives the statement (content, name, id) and whether the
     * current user signed it (isAgree "1").
     */
    Map<String, Object> getPrivacy(String method);
}
