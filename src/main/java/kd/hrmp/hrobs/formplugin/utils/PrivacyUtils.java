/*
 * Gates a form behind agreement to a privacy statement during pre-open. handlePrivacyCheck asks
 * IPrivacyService for the signing state and then takes one of three paths. If the statement is not
 * yet signed, it passes the statement into the form's custom params. If it is already signed, it
 * clears the agree flag. If the query fails or returns no statement, it cancels the opening
 * through cancelForm. It must be called from a pre-open event, because it casts the event source
 * to FormShowParameter.
 */
package kd.hrmp.hrobs.formplugin.utils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hrmp.hrobs.business.domain.service.portal.IPrivacyService;
import kd.sdk.ssc.hstc.util.ObjectUtils;

public class PrivacyUtils {
    private static final Log LOG = LogFactory.getLog(PrivacyUtils.class);
    private static final String GET_PRIVACY_SIGNING_LIST = "getPrivacySigningList";
    private static final String IS_AGREE = "isAgree";

    public static void handlePrivacyCheck(PreOpenFormEventArgs evt) {
        FormShowParameter showParameter = (FormShowParameter) evt.getSource();
        Map<String, Object> result = IPrivacyService.getInstance().getPrivacy(GET_PRIVACY_SIGNING_LIST);
        LOG.info("PrivacyUtils result:{}", result.get("boolean"));
        // The result's "boolean" entry is the service's success flag and is compared against TRUE.
        if (result.get("boolean").equals(Boolean.TRUE)) {
            Map responseMap = HRJSONUtils.convertJSONObjectToMap(result);
            // 判断是否已经签署隐私声明
            if (!"1".equals(responseMap.get(IS_AGREE))) {
                Object content = responseMap.get("content");
                Object id = responseMap.get("id");
                // A statement without both content and id cannot be shown, so opening is cancelled
                // instead.
                if (content != null && id != null) {
                    Map<String, Object> customs = new HashMap<>(16);
                    // 待同意的隐私声明配置信息
                    customs.put("content", content);
                    customs.put("name", responseMap.get("name"));
                    customs.put("id", id);
                    // Stored as Boolean FALSE, unlike the "1" string read from the service.
                    customs.put(IS_AGREE, Boolean.FALSE);
                    showParameter.getCustomParams().putAll(customs);
                } else {
                    cancelForm(evt, showParameter, ResManager.loadKDString("未获取到隐私声明，请联系系统管理员确认是否已配置隐私声明。", "PrivacyUtils_0", "hrmp-hrobs-formplugin", new Object[0]));
                }
            } else {
                // 已经签署同意
                showParameter.getCustomParams().remove(IS_AGREE);
            }
        } else {
            // 隐私声明接口调用失败 展示失败原因信息
            String errMessage = ObjectUtils.getStringValOfObject(result.get("errMessage"));
            LOG.info(MessageFormat.format("PrivacyUtils.isPrivacyAgree query privacy fail,errMsg:{0}", errMessage));
            cancelForm(evt, showParameter, errMessage);
        }
    }
    
    private static void cancelForm(PreOpenFormEventArgs evt, FormShowParameter showParameter, String message) {
        evt.setCancel(true);
        showParameter.setCustomParam("formName", ResManager.loadKDString("操作失败。", "PrivacyUtils_3", "hrmp-hrobs-formplugin", new Object[0]));
        // String.valueOf turns a null message into the text "null" instead of failing.
        evt.setCancelMessage(String.valueOf(message));
    }
}
