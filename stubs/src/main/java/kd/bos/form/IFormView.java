// Stand-in for the platform: the server side of an open form, as the plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.upload.UploadOption;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    String getPageId();

    String getEntityId();

    IDataModel getModel();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void openUrl(String url);

    OperationResult invokeOperation(String operateKey);

    void returnDataToParent(Object data);

    void close();

    void sendFormAction(IFormView view);

    Object getService(Class<?> serviceType);

    void cacheFormShowParameter();

    void showOperationResult(OperationResult result);

    IFormView getParentViewNoPlugin();

    void updateControlMetadata(String key, Map<String, Object> metadata);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void setFormTitle(LocaleString title);

    void showLoading(LocaleString tip);

    void hideLoading();

    void showUpload(UploadOption option, String key);

    void setEnable(Boolean enable, int rowIndex, String... keys);

    String getServiceAppId(String pageId);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener,
            Map<Integer, String> buttonNames);
}
