/*
 * Drives an application-info form whose "entryentity" grid holds two rows, tagged by terminal "0"
 * and "1", with an "appsource" value that selects between the url field and the
 * form/businessobjecttype/params_tag/controlobject fields, plus an icon picture. New and bound
 * data are normalised so both terminal rows exist in order. Save and edit run validate, which
 * cancels the operation on the first missing value it finds. Changing appsource asks for
 * confirmation. confirmCallBack then either clears the other mode's fields or restores the old
 * value, and a "changeType" page-cache flag stops the restore from prompting again. The picture
 * selector and the params_tag dialog are modal forms whose results come back through
 * closedCallBack and are written into the model.
 */
package kd.hrmp.hrobs.formplugin.workbench.appinfo;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.svc.picture.IImage;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 应用信息表单插件
 */
public final class WbAppInfoFormPlugin extends AbstractFormPlugin implements CellClickListener, BeforeF7SelectListener {

    /**
     * Used only to record the grid row count when data is bound.
     */
    private static final Log LOG = LogFactory.getLog(WbAppInfoFormPlugin.class);

    /**
     * Form id of the modal picture selector opened by selectImage; its result returns under
     * PIC_CALL_BACK.
     */
    public static final String IDE_PICTURESELECTOR = "ide_pictureselector";
    /**
     * Action ids are matched in closedCallBack with equalsIgnoreCase, so each must differ from the
     * others regardless of case.
     */
    public final static String PARAMETER_CALL_BACK = "parameterCallBack";
    public final static String PIC_CALL_BACK = "picCallBack";
    public final static String APPSOURCE_CONFIRM_CALLBACK = "appsource_confirm_callback";

    /**
     * Default icon path: validate treats a systemicon equal to it as empty, and closedCallBack
     * shows it when the selector returns a blank value.
     */
    public final static String XZICON_96_96_PNG = "/icons/pc/other/hr_xzicon_96_96.png";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        final IDataModel model = this.getModel();
        final FormShowParameter parameter = this.getView().getFormShowParameter();
        // Row padding runs only for these three statuses; any other status leaves the grid as
        // loaded.
        Set<OperationStatus> statuses = new HashSet<>();
        Collections.addAll(statuses, OperationStatus.ADDNEW, OperationStatus.VIEW, OperationStatus.EDIT);
        final OperationStatus status = parameter.getStatus();
        if (statuses.contains(status)) {
            final DynamicObject dataEntity = model.getDataEntity();
            DynamicObjectCollection objectList = dataEntity.getDynamicObjectCollection("entryentity");
            // Guarantees at least two rows, e.g. 0 rows creates 2, 1 row creates 1, and 2 or more
            // creates none.
            if (objectList.size() < 2) {
                int batchCreateRows = 2 - objectList.size();
                this.getView().getModel().batchCreateNewEntryRow("entryentity", batchCreateRows);
            }
            // Re-read after batch creation so the loop sees the new rows; indexes 0 and 1 get
            // terminal "0" and "1", overwriting any terminal already there.
            objectList = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
            for (int i = 0; i < 2; i++) {
                objectList.get(i).set("terminal", String.valueOf(i));
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        final IDataModel model = this.getModel();
        final DynamicObject dataEntity = model.getDataEntity();
        String appSource = dataEntity.getString("appsource");
        // 控制详细信息字段显隐
        this.setVisible(appSource);
        // 设置图片
        this.setImageAp(dataEntity.getString("systemicon"));
        // 按照PC和移动端的顺序排
        DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection("entryentity");
        LOG.info("WbAppInfoPlugin_entryentity:{}", entryentity.size());
        //集合为空直接返回
        if (CollectionUtils.isEmpty(entryentity)) {
            return;
        }
        //删除创建
        if (entryentity.size() < 2) {
            DynamicObject firstRow = entryentity.get(0);
            if (firstRow.get("terminal").equals("0")) {
                int index = model.createNewEntryRow("entryentity");
                model.setValue("terminal", "1", index);
            } else {
                // The deleted row was kept in firstRow so it is re-inserted with its data intact.
                model.deleteEntryRow("entryentity", 0);

                int row = model.createNewEntryRow("entryentity");
                model.setValue("terminal", "0", row);
                model.createNewEntryRow("entryentity", 1, firstRow);
            }
        }

    }


    /**
     * A null or empty URL leaves the control showing whatever picture it already had.
     */
    private void setImageAp(String imageUrl) {
        final IImage imageAp = (IImage) this.getControl("imageap");
        if (ObjectUtils.isNotEmpty(imageUrl)) {
            imageAp.setUrl(imageUrl);
        }
    }

    /**
     * Opens the selector modally with this form's status; the chosen picture is applied in
     * closedCallBack under PIC_CALL_BACK.
     */
    private void selectImage(boolean isSysPreset) {
        final FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(IDE_PICTURESELECTOR);
        parameter.setStatus(this.getView().getFormShowParameter().getStatus());
        parameter.setCloseCallBack(new CloseCallBack(this, PIC_CALL_BACK));
        this.getView().showForm(parameter);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a notification and
     * cancels the operation: icon first, then an empty grid, then per-row rules. Per-row rules are
     * applied only when the grid has exactly two rows.
     */
    public void validate(final BeforeDoOperationEventArgs args) {
        final IDataModel model = this.getModel();
        final DynamicObject dataEntity = model.getDataEntity();
        String systemIcon = dataEntity.getString("systemicon");
        if (StringUtils.isEmpty(systemIcon) || XZICON_96_96_PNG.equals(systemIcon)) {
            this.getView().showErrorNotification(ResManager.loadKDString("应用图标不能为空", "WbAppInfoPlugin_0", "hrmp-hrobs-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        final DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        String appSource = dataEntity.getString("appsource");
        if (ObjectUtils.isEmpty(entryEntity) || entryEntity.size() < 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("应用配置信息不能为空，注册应用时至少封装一个终端的配置信息。", "WbAppInfoPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
            args.setCancel(true);
        } else if (entryEntity.size() == 2) {

            final DynamicObject pcEntry = entryEntity.get(0);
            // Both rows are flagged as business-changed before their fields are inspected.
            pcEntry.getDataEntityState().setBizChanged(true);
            final boolean pcRemarkEmpty = ObjectUtils.isEmpty(pcEntry.get("remark"));
            final boolean pcFormEmpty = ObjectUtils.isEmpty(pcEntry.get("form"));
            final boolean pcBusinessObjectTypeEmpty = ObjectUtils.isEmpty(pcEntry.get("businessobjecttype"));
            final boolean pcParamsTagEmpty = ObjectUtils.isEmpty(pcEntry.get("params_tag"));
            final boolean pcUrlEmpty = ObjectUtils.isEmpty(pcEntry.get("url"));

            final DynamicObject mobEntry = entryEntity.get(1);
            mobEntry.getDataEntityState().setBizChanged(true);
            final boolean mobRemarkEmpty = ObjectUtils.isEmpty(mobEntry.get("remark"));
            final boolean mobFormEmpty = ObjectUtils.isEmpty(mobEntry.get("form"));
            final boolean mobBusinessObjectTypeEmpty = ObjectUtils.isEmpty(mobEntry.get("businessobjecttype"));
            final boolean mobParamsTagEmpty = ObjectUtils.isEmpty(mobEntry.get("params_tag"));
            final boolean mobUrlEmpty = ObjectUtils.isEmpty(mobEntry.get("url"));


            //应用来源判断
            if (Objects.equals(appSource, "0")) {
                boolean pcBusValid = !pcRemarkEmpty || !pcParamsTagEmpty || !pcBusinessObjectTypeEmpty;
                boolean pcBusTypeValid = !pcRemarkEmpty || !pcParamsTagEmpty || !pcFormEmpty;
                boolean mobBusValid = !mobRemarkEmpty || !mobParamsTagEmpty || !mobBusinessObjectTypeEmpty;
                boolean mobBusTypeValid = !mobRemarkEmpty || !mobParamsTagEmpty || !mobFormEmpty;
                //两个终端的配置信息全部为空时提示
                if (pcRemarkEmpty && mobRemarkEmpty && pcFormEmpty && mobFormEmpty && pcBusinessObjectTypeEmpty && mobBusinessObjectTypeEmpty && pcParamsTagEmpty && mobParamsTagEmpty) {
                    this.getView().showErrorNotification(ResManager.loadKDString("应用配置信息不能为空，注册应用时至少封装一个终端的配置信息。", "WbAppInfoPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
                    args.setCancel(true);
                } else if (pcBusValid && pcFormEmpty) {
                    this.getView().showErrorNotification(ResManager.loadKDString("服务处理终端存在必填字段为空：处理页面。", "WbAppInfoPlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
                    args.setCancel(true);
                } else if (pcBusTypeValid && pcBusinessObjectTypeEmpty) {
                    this.getView().showErrorNotification(ResManager.loadKDString("服务处理终端存在必填字段为空：对象类型。", "WbAppInfoPlugin_3", "hrmp-hrobs-formplugin", new Object[0]));
                    args.setCancel(true);
                } else if (mobBusValid && mobFormEmpty) {
                    this.getView().showErrorNotification(ResManager.loadKDString("服务处理终端存在必填字段为空：处理页面。", "WbAppInfoPlugin_2", "hrmp-hrobs-formplugin", new Object[0]));
                    args.setCancel(true);
                } else if (mobBusTypeValid && mobBusinessObjectTypeEmpty) {
                    this.getView().showErrorNotification(ResManager.loadKDString("服务处理终端存在必填字段为空：对象类型。", "WbAppInfoPlugin_3", "hrmp-hrobs-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            } else if (Objects.equals(appSource, "1")) {
                // For appsource "1", only remark and url are considered. A row with remark needs
                // url, while a row with url and no remark passes. Example: a remark on the first
                // row with an empty url cancels with the url error, even if the second row is
                // blank.
                if (pcRemarkEmpty && mobRemarkEmpty && pcUrlEmpty && mobUrlEmpty) {
                    this.getView().showErrorNotification(ResManager.loadKDString("应用配置信息不能为空，注册应用时至少封装一个终端的配置信息。", "WbAppInfoPlugin_1", "hrmp-hrobs-formplugin", new Object[0]));
                    args.setCancel(true);
                } else if (!pcRemarkEmpty && pcUrlEmpty) {
                    this.getView().showErrorNotification(ResManager.loadKDString("服务处理终端存在必填字段为空：跳转地址。", "WbAppInfoPlugin_4", "hrmp-hrobs-formplugin", new Object[0]));
                    args.setCancel(true);
                } else if (!mobRemarkEmpty && mobUrlEmpty) {
                    this.getView().showErrorNotification(ResManager.loadKDString("服务处理终端存在必填字段为空：跳转地址。", "WbAppInfoPlugin_4", "hrmp-hrobs-formplugin", new Object[0]));
                    args.setCancel(true);
                }
            } else {
                // Any other appsource value, including an unset one, cancels the operation.
                this.getView().showErrorNotification(ResManager.loadKDString("未定义的数据类型，请联系系统管理员。", "WbAppInfoPlugin_5", "hrmp-hrobs-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes every operation reaching this form has an AbstractOperate source.
        final AbstractOperate source = (AbstractOperate) args.getSource();
        final String operateKey = source.getOperateKey();
        // save and edit share validate. For donothing_pic, preset records cancel the operation and
        // never open the selector.
        if (StringUtils.equals(operateKey, "save") || StringUtils.equals(operateKey, "edit")) {
            this.validate(args);
        } else if ("donothing_pic".equals(operateKey)) {
            final boolean isSysPreset = this.getModel().getDataEntity().getBoolean("issyspreset");
            if (isSysPreset) {
                args.setCancel(true);
                return;
            }
            this.selectImage(false);
        }
    }

    @Override
    public void registerListener(final EventObject eventObject) {
        super.registerListener(eventObject);
        // Grid clicks are routed to cellClick/cellDoubleClick. The F7 listener is attached only
        // when a "form" control is found, and its handler below does nothing.
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addCellClickListener(this);
        BasedataEdit formEdit = this.getView().getControl("form");
        if (formEdit != null) {
            formEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent event) {
        super.closedCallBack(event);

        final String actionId = event.getActionId();
        // returnData is null when a dialog closes without returning anything; each branch guards
        // against that before reading it.
        final Map<String, Object> returnData = (Map) event.getReturnData();

        final IDataModel model = this.getModel();

        if (PARAMETER_CALL_BACK.equalsIgnoreCase(actionId)) {
            if (ObjectUtils.isNotEmpty(returnData)) {
                // The parameters dialog's result is applied only when ensureflag is exactly
                // Boolean TRUE. An empty returned map clears params_tag to null, and any other map
                // is stored as its JSON string.
                final boolean ensureFlag = Boolean.TRUE.equals(returnData.get("ensureflag"));
                if (ensureFlag) {
                    final Map<String, String> returnDataMap = (Map) returnData.get("returndata");
                    if (MapUtils.isEmpty(returnDataMap)) {
                        model.setValue("params_tag", null);
                    } else {
                        final String jsonString = SerializationUtils.toJsonString(returnDataMap);
                        model.setValue("params_tag", jsonString);
                    }
                }
            }
        } else if (PIC_CALL_BACK.equalsIgnoreCase(actionId)) {
            if (returnData != null) {
                final String imageUrl = (String) returnData.get("value");
                IImage imageAp = (IImage) this.getControl("imageap");
                // A blank result resets the picture to the default icon and sets systemicon to "",
                // which validate then rejects on save.
                if (StringUtils.isNotBlank(imageUrl)) {
                    imageAp.setUrl(imageUrl);
                    model.setValue("systemicon", imageUrl);
                } else {
                    imageAp.setUrl(XZICON_96_96_PNG);
                    model.setValue("systemicon", "");
                }
            }
        }
    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs e) {
        super.beforePropertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        DynamicObject dataEntity = getModel().getDataEntity();
        //应用来源切换时确认是否清除配置信息
        if ("appsource".equals(property.getName())) {
            String appSource = dataEntity.getString("appsource");
            // 控制详细信息字段显隐
            setVisible(appSource);
            //用来标记避免重复弹窗设计
            IPageCache pageCache = getPageCache();
            String changeType = pageCache.get("changeType");
            if (changeType != null) {
                pageCache.remove("changeType");
                return;
            }
            //生成弹框跳出提示框，是否确认切换？
            ConfirmCallBackListener confirm = new ConfirmCallBackListener(APPSOURCE_CONFIRM_CALLBACK, this);
            this.getView().showConfirm(ResManager.loadKDString("应用来源切换，将清除应用配置信息，是否确认切换？", "WbAppInfoPlugin_6", "hrmp-hrobs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirm);
        }
    }


    /**
     * Required by BeforeF7SelectListener. It adds no filter to the "form" lookup.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

    }

    /**
     * Only "0" and "1" change visibility; any other value leaves the fields as they are.
     */
    private void setVisible(String appSource) {
        IFormView view = getView();
        if ("1".equals(appSource)) {
            view.setVisible(true, "url");
            view.setVisible(false, "form", "businessobjecttype", "params_tag", "controlobject");
        } else if ("0".equals(appSource)) {
            view.setVisible(false, "url");
            view.setVisible(true, "form", "businessobjecttype", "params_tag", "controlobject");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        IDataModel model = getModel();
        DynamicObject dataEntity = model.getDataEntity();
        String callBackId = e.getCallBackId();
        String appsource = dataEntity.getString("appsource");
        //应用来源切换确认，如果点了确认，则清空原分录的配置字段，未确认退回原选项
        if (APPSOURCE_CONFIRM_CALLBACK.equalsIgnoreCase(callBackId)) {
            // Yes clears the other mode's fields on every row. Any other answer sets the flag and
            // flips the value back, e.g. "1" is rewritten to "0", so the resulting property change
            // returns early in beforePropertyChanged.
            if (MessageBoxResult.Yes.toString().equals(e.getResultValue())) {
                setModelProperty(appsource);
            } else {
                //切换标识，就是用来识别是否需要执行此方法
                getPageCache().put("changeType", "0");
                appsource = appsource.equals("0") ? "1" : "0";
                getModel().setValue("appsource", appsource);
                this.setVisible(appsource);
            }
        }
    }

    /**
     * Repeats setVisible's toggling and then clears fields row by row. Mode "1" clears form,
     * businessobjecttype, remark, params_tag and controlobject; mode "0" clears url and remark.
     * remark is cleared in both modes.
     */
    private void setModelProperty(String appSource) {
        IFormView view = getView();
        IDataModel model = getModel();

        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        if ("1".equals(appSource)) {
            view.setVisible(true, "url");
            view.setVisible(false, "form", "businessobjecttype", "params_tag", "controlobject");
            for (int i = 0; i < entryEntity.size(); i++) {
                setFieldsNull(Lists.newArrayList("form", "businessobjecttype", "remark", "params_tag", "controlobject"), i);
            }
        } else if ("0".equals(appSource)) {
            view.setVisible(false, "url");
            view.setVisible(true, "form", "businessobjecttype", "params_tag", "controlobject");
            for (int i = 0; i < entryEntity.size(); i++) {
                setFieldsNull(Lists.newArrayList("url", "remark"), i);
            }
        } else {
            view.showErrorNotification(ResManager.loadKDString("未定义的数据类型，请联系系统管理员。", "WbAppInfoPlugin_5", "hrmp-hrobs-formplugin", new Object[0]));
        }
    }

    /**
     * Writes null to each listed field of the grid row at index, one setValue call per field.
     */
    private void setFieldsNull(List<String> fields, int index) {
        for (String field : fields) {
            getModel().setValue(field, null, index);
        }

    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        String fieldKey = cellClickEvent.getFieldKey();
        if ("params_tag".equalsIgnoreCase(fieldKey)) {
            this.showCustomParams(cellClickEvent.getRow(), fieldKey);
        }
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
        String fieldKey = cellClickEvent.getFieldKey();
        if ("params_tag".equalsIgnoreCase(fieldKey)) {
            this.showCustomParams(cellClickEvent.getRow(), cellClickEvent.getFieldKey());
        }
    }

    /**
     * Passes the current params_tag, the clicked row and the field key to the dialog. Preset
     * records open it read-only in VIEW, and other records use this form's status. The result is
     * written back in closedCallBack under PARAMETER_CALL_BACK.
     */
    private void showCustomParams(int row, String fieldKey) {
        DynamicObject dataEntity = this.getModel().getDataEntity();

        final FormShowParameter parameter = this.getView().getFormShowParameter();
        OperationStatus parentStatus = parameter.getStatus();

        String originalParameter = (String) this.getModel().getValue("params_tag");

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hrobs_wbcustomparams");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("params_tag", originalParameter);
        formShowParameter.setCustomParam("row", row);
        formShowParameter.setCustomParam("key", fieldKey);
        if (dataEntity.getBoolean("issyspreset")) {
            formShowParameter.setStatus(OperationStatus.VIEW);
        } else {
            formShowParameter.setStatus(parentStatus);
        }
        formShowParameter.setCloseCallBack(new CloseCallBack(this, PARAMETER_CALL_BACK));
        this.getView().showForm(formShowParameter);
    }
}
