/*
 * Reads the privacy statement and its signatures from the store: hrobs_privacystatement (id, name,
 * content, enable "1" for the statement in force) and hrobs_privacysign (statement, user: who signed
 * which statement).
 */
package kd.hrmp.hrobs.business.domain.service.portal.impl;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hrmp.hrobs.business.domain.service.portal.IPrivacyService;

/**
 * Serves a single portal method, getPrivacySigningList, which returns the statement whose enable
 * is "1" and whether the current user has signed it. Any other method name gets boolean false and
 * an error message that names that method. The singleton holds no state.
 */
public final class PrivacyServiceImpl implements IPrivacyService {

    public static final IPrivacyService INSTANCE = new PrivacyServiceImpl();

    private PrivacyServiceImpl() {
    }

    @Override
    public Map<String, Object> getPrivacy(String method) {
        Map<String, Object> result = new HashMap<>(8);
        // A null method fails the equals check and takes the unsupported path, with "null" placed
        // in the message.
        if (!"getPrivacySigningList".equals(method)) {
            result.put("boolean", Boolean.FALSE);
            result.put("errMessage", String.format(ResManager.loadKDString("不支持的隐私声明方法：%s", "PrivacyServiceImpl_0", "hrmp-hrobs-business"), method));
            return result;
        }
        // Success is set before the statement lookup, so having no enabled statement still returns
        // true, with no id, name, content or isAgree.
        result.put("boolean", Boolean.TRUE);
        DynamicObject statement = QueryServiceHelper.queryOne("hrobs_privacystatement", "id,name,content",
                new QFilter[] {new QFilter("enable", "=", "1")});
        if (statement == null) {
            return result;
        }
        result.put("id", statement.getLong("id"));
        result.put("name", statement.getString("name"));
        result.put("content", statement.getString("content"));
        // Any sign row for this statement id and the current user counts as agreement.
        boolean signed = QueryServiceHelper.queryOne("hrobs_privacysign", "id", new QFilter[] {new QFilter("statement", "=", statement.getLong("id")),
            new QFilter("user", "=", RequestContext.get().getCurrUserId())}) != null;
        // isAgree is the string "1" or "0", not a Boolean.
        result.put("isAgree", signed ? "1" : "0");
        return result;
    }
}
