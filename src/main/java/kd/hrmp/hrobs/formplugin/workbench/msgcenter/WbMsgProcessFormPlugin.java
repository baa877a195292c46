/*
 * Shows the saved icon on the "imageap" image control once data is bound, and lets the user pick a
 * new one. A "select_icon" operation opens the picture selector form as a modal, with a close
 * callback keyed PIC_CALL_BACK. When that form closes, closedCallBack takes the "value" entry from
 * the returned map, shows it on the control and writes it to the "icon" field. That field is the
 * shared state: the display reads it on bind, and a selection updates it.
 */
package kd.hrmp.hrobs.formplugin.workbench.msgcenter;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.picture.IImage;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * <p>Title:WbMsgProcessFormPlugin</p>
 *	<p>Description: 消息业务动态表单插件</p>
 */
public final class WbMsgProcessFormPlugin extends AbstractFormPlugin {

    /**
     * 选择图标动态表单标识
     */
    public static final String IDE_PICTURESELECTOR = "ide_pictureselector";
    /**
     * 图标选择回调标识
     */
    public static final String PIC_CALL_BACK = "PIC_CALL_BACK";
    /** 日志 */
    private static final Log LOG = LogFactory.getLog(WbMsgProcessFormPlugin.class);

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // This runs after binding, so the data entity already holds the stored icon value to
        // display.
        this.setImageAp();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        final AbstractOperate operate = (AbstractOperate) beforeDoOperationEventArgs.getSource();
        final String operateKey = operate.getOperateKey();
        if(LOG.isDebugEnabled()){
            LOG.debug("[beforeDoOperation event], operateKey:{}",operateKey);
        }
        // Only this key opens the selector. The operation is not cancelled here, so it carries on
        // as usual.
        if("select_icon".equals(operateKey)) {
            selectImage();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 返回弹出表单操作ID
        String actionId = closedCallBackEvent.getActionId();
        // 返回弹出表单返回的内容
        Object returnData = closedCallBackEvent.getReturnData();
        final IDataModel model=getModel();
        // The action id is compared, ignoring case, with the id given to the CloseCallBack in
        // selectImage. Callbacks from other forms do nothing here.
        if (PIC_CALL_BACK.equalsIgnoreCase(actionId)) {
            Map picMap = (Map)returnData;
            // Null return data means the selector closed without a choice, so the current icon
            // stays.
            if(picMap == null){
                return;
            }
            final String imageUrl = MapUtils.getString(picMap, "value");
            // 回写后台图标
            IImage imageAp = (IImage)getControl("imageap");
            // A blank or missing "value" leaves both the control and the field unchanged.
            if(StringUtils.isNotBlank(imageUrl)){
                imageAp.setUrl(imageUrl);
                // Updating the model as well as the control means a save stores the new icon, and
                // setImageAp shows it on the next bind.
                model.setValue("icon", imageUrl);
            }
        }
    }


    /**
     * 弹出图标选择页面
     */
    private void selectImage () {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(IDE_PICTURESELECTOR);
        // The selector opens in the same status as this form, for example view-only when this form
        // is view-only.
        parameter.setStatus(getView().getFormShowParameter().getStatus());
        parameter.setCloseCallBack(new CloseCallBack(this, PIC_CALL_BACK));
        getView().showForm(parameter);
    }

    /**
     * 设置图标
     */
    private void setImageAp () {
        String imageUrl = getModel().getDataEntity().getString("icon");
        IImage imageAp = (IImage)getControl("imageap");

        // An empty icon field leaves the control showing whatever it had by default.
        if (ObjectUtils.isNotEmpty(imageUrl )) {
            imageAp.setUrl(imageUrl);
        }
    }

}
