/*
 * Builds the platform's show parameters for forms, lists, bills and base data on PC and mobile,
 * and opens forms from a view. The build* methods each create one parameter type, set its form id,
 * apply the operation status only when it is non-null, and fill in the target key and show type.
 * Most of them fall back to a default show type when none is given. The *Model methods choose one
 * of these builders from a "0"/"1" show-type code, with fixed targets such as "_submaintab_" or
 * none on mobile, and return null for any other code. showForm and mainTabOpenPage open a form
 * directly on the given view.
 */
package kd.hrmp.hrobs.formplugin.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;

/**
 * Has only static helpers; each call returns a fresh parameter object, so callers can change the
 * result without affecting other callers.
 */
public class ShowFormUtils {
    public static final String PC = "pc";

    /**
     * Only the "content", "name" and "id" entries of map are passed on as custom params, and keys
     * missing from map become null values. map itself must not be null. When terminal is "pc", the
     * close callback routes to PLUGIN with action HROBS_PC_PRIVACY and the client asks before
     * closing. Any other terminal, including null, opens the form with neither of these.
     */
    public static void showForm(IFormView view, String formId, ShowType type, Map<String, Object> map, String terminal) {
        Map<String, Object> customs = new HashMap<>(16);
        customs.put("content", map.get("content"));
        customs.put("name", map.get("name"));
        customs.put("id", map.get("id"));
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(type);
        // Calling equals on the constant keeps a null terminal from throwing; it simply skips the
        // PC-only setup.
        if (PC.equals(terminal)) {
            showParameter.setCloseCallBack(new CloseCallBack(PLUGIN, HROBS_PC_PRIVACY));
            showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        }
        showParameter.setCustomParams(customs);
        view.showForm(showParameter);
    }

    private static final String PLUGIN = "kd.hrmp.hrobs.formplugin.portal.pc.HomeValidatePlugin";

    private static final String HROBS_PC_PRIVACY = "hrobs_pc_privacy";

    /**
     * Mobile forms default to InContainer when showType is null, while every PC builder below
     * defaults to MainNewTabPage.
     */
    public static MobileFormShowParameter buildMobileFormShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId(formId);
        if (status != null) {
            formShowParameter.setStatus(status);
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.InContainer);
        return formShowParameter;
    }

    public static FormShowParameter buildFormShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        if (status != null) {
            formShowParameter.setStatus(status);
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        return formShowParameter;
    }

    /**
     * Sets the bill form id, the entity whose rows the list shows, rather than the form id of the
     * list page itself.
     */
    public static ListShowParameter buildListShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setBillFormId(formId);
        if (status != null) {
            formShowParameter.setStatus(status);
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        return formShowParameter;
    }

    public static MobileListShowParameter buildMobileListShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        MobileListShowParameter formShowParameter = new MobileListShowParameter();
        formShowParameter.setBillFormId(formId);
        if (status != null) {
            formShowParameter.setStatus(status);
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        return formShowParameter;
    }

    /**
     * Unlike the plain form builder, it also sets requestBeforeClose, so the client checks with
     * the server before the bill closes.
     */
    public static BillShowParameter buildBillShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        if (status != null) {
            showParameter.setStatus(status);
        }
        OpenStyle openStyle = showParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return showParameter;
    }

    /**
     * Uses showType as given with no default, sets no target key, and also sets
     * requestBeforeClose.
     */
    public static MobileBillShowParameter buildMobileBillShowParameter(String targetKey, String formId, ShowType showType,
        OperationStatus status) {
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(showType);
        if (status != null) {
            showParameter.setStatus(status);
        }
        showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return showParameter;
    }

    /**
     * 打开菜单多页标签
     */
    public static void mainTabOpenPage(IFormView formView, FormShowParameter formShowParameter, String pageId) {
        formShowParameter.setPageId(pageId);

        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formView.showForm(formShowParameter);
    }

    /**
     * The list shows rows of the bill formId, while the page is hosted by the "bos_list" form.
     * Because both ids are set, the returned parameter lists that bill's data.
     */
    public static FormShowParameter buildBillListShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(formId);
        listShowParameter.setFormId("bos_list");
        if (status != null) {
            listShowParameter.setStatus(status);
        }
        OpenStyle openStyle = listShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType == null ? ShowType.MainNewTabPage : showType);
        listShowParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return listShowParameter;
    }

    /**
     * Mobile counterpart of buildBillListShowParameter, using the "bos_moblist" host form. A null
     * showType still defaults to MainNewTabPage here.
     */
    public static FormShowParameter buildMobListShowParameter(String targetKey, String formId, ShowType showType, OperationStatus status) {
        MobileListShowParameter listShowParameter = new MobileListShowParameter();
        listShowParameter.setBillFormId(formId);
        listShowParameter.setFormId("bos_moblist");
        if (status != null) {
            listShowParameter.setStatus(status);
        }
        OpenStyle openStyle = listShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType == null ? ShowType.MainNewTabPage : showType);
        listShowParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
        return listShowParameter;
    }

    /**
     * Same as buildFormShowParameter, but the object is a BaseShowParameter, so it opens a
     * base-data edit form instead of a plain form.
     */
    public static FormShowParameter buildBaseFormShowParameter(String targetKey, String formId, ShowType showType,
        OperationStatus status) {
        FormShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.setFormId(formId);
        if (status != null) {
            formShowParameter.setStatus(status);
        }
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setTargetKey(targetKey);
        openStyle.setShowType(showType != null ? showType : ShowType.MainNewTabPage);
        return formShowParameter;
    }

    public static FormShowParameter buildDynamicModel(String formId) {
        return buildFormShowParameter("_submaintab_", formId, ShowType.Floating, null);
    }

    /**
     * "0" opens the base-data edit form and "1" opens its list, both in the "_submaintab_"
     * container. Any other code, including null, gives null, which callers must check before
     * showing.
     */
    public static FormShowParameter buildBaseModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            return buildBaseFormShowParameter("_submaintab_", formId, ShowType.MainNewTabPage, null);
        } else if (Objects.equals(showType, "1")) {
            return buildListShowParameter("_submaintab_", formId, ShowType.MainNewTabPage, null);
        }
        return null;
    }

    public static FormShowParameter buildBillModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            return buildBillShowParameter("_submaintab_", formId, ShowType.MainNewTabPage, null);
        } else if (Objects.equals(showType, "1")) {
            return buildBillListShowParameter("_submaintab_", formId, ShowType.MainNewTabPage, null);
        }
        return null;
    }

    /**
     * For "0" the form id gets a "_mob" suffix, so "abc" becomes "abc_mob" for the mobile edit
     * form. For "1" the list keeps the plain id "abc" as its bill form id. Both open floating with
     * no target key.
     */
    public static FormShowParameter buildBaseFormMobModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            formId = String.format("%s_mob", formId);
            return buildMobileFormShowParameter(null, formId, ShowType.Floating, null);
        } else if (Objects.equals(showType, "1")) {
            return buildMobListShowParameter(null, formId, ShowType.Floating, null);
        }
        return null;
    }

    public static FormShowParameter buildQueryListFormModel(String formId) {
        return buildListShowParameter("_submaintab_", formId, ShowType.Floating, null);
    }

    /**
     * Follows the same suffix rule as buildBaseFormMobModel, but "0" opens a mobile bill rather
     * than a mobile form.
     */
    public static FormShowParameter buildBillFormModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            formId = String.format("%s_mob", formId);
            return buildMobileBillShowParameter(null, formId, ShowType.Floating, null);
        } else if (Objects.equals(showType, "1")) {
            return buildMobListShowParameter(null, formId, ShowType.Floating, null);
        }
        return null;
    }

    /**
     * Unlike buildBillFormModel, formId is used exactly as passed, with no "_mob" suffix added.
     */
    public static FormShowParameter buildMobileBillFormModel(String showType, String formId) {
        if (Objects.equals(showType, "0")) {
            return buildMobileBillShowParameter(null, formId, ShowType.Floating, null);
        } else if (Objects.equals(showType, "1")) {
            return buildMobListShowParameter(null, formId, ShowType.Floating, null);
        }
        return null;
    }

    public static FormShowParameter buildMobileFormModel(String formId) {
        return buildMobileFormShowParameter(null, formId, ShowType.Floating, null);
    }
}
