// Stand-in for the platform: what a form is opened with (form id, status, custom params, open style, parent).
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {

    private String formId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private String pageId;
    private String parentPageId;
    private String caption;

    public String getFormId() {
        return this.formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public OperationStatus getStatus() {
        return this.status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public Map<String, Object> getCustomParams() {
        return this.customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) this.customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        this.customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return this.openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return this.closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public String getPageId() {
        return this.pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return this.parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    private boolean hasRight;

    /**
     * Only stored here, and nothing in this stub reads it; on the platform, true lets the form
     * open without its usual permission check.
     */
    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    private final Map<String, Object> clientParams = new HashMap<>();
    private String parentFormId;

    /**
     * Kept in a map that nothing in this stub reads or sends on; on the platform these parameters
     * reach the client page.
     */
    public void setClientParam(String key, Object value) {
        this.clientParams.put(key, value);
    }

    public String getParentFormId() {
        return this.parentFormId;
    }

    public void setParentFormId(String parentFormId) {
        this.parentFormId = parentFormId;
    }

    private String checkRightAppId;

    /** The app whose permissions the form is checked in. */
    public String getCheckRightAppId() {
        return this.checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    private String appId;

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
