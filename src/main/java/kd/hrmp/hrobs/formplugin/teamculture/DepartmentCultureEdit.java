/*
 * Edits a department culture record with three entries: free-text tags, photos and honors. Tags
 * are added through an inline input and two buttons whose visibility click toggles. Photos arrive
 * through uploads to an image control or an image list and become rows of the photo entry. Honor
 * rows that are fully blank are stripped before save, and a new honor row gets a code-rule number.
 * The use org is kept equal to the create org on create and on each bind, and the tag input and
 * picture helper fields lose their dirty flag before closing.
 */
package kd.hrmp.hrobs.formplugin.teamculture;

import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.attachment.util.AttachmentUrlUtil;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.mservice.svc.picture.IImage;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.upload.UploadOption;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

public final class DepartmentCultureEdit extends HRDataBaseEdit implements UploadListener {

    private static final String INPUTLBLCONTENT = "inputlblcontent";
    private static final String BTN_LBLCANCEL = "btnlblcancel";
    private static final String BTN_LBLCONFIRM = "btnlblconfirm";
    private static final String BTN_ADDLBL = "btnaddlbl";
    private static final String OP_NEWHONOR = "newhonor";
    private static final String ADDPICTURE = "addpicture";

    /**
     * 新建数据赋默认值
     *
     * @param eventObject
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        resetUseOrg();
    }

    /**
     * Copies the create org into the useorgId custom param and the cached show parameter, and into
     * the useorg field when the two differ; setDataChanged(false) keeps this forced value from
     * marking the record as modified. For example, create org 100 with use org null becomes use
     * org 100 with no unsaved-change prompt. Nothing happens when the create org is empty.
     */
    private void resetUseOrg() {
        Long createorgId = getModel().getDataEntity().getLong("createorg.id");
        Long useorgId = getModel().getDataEntity().getLong("useorg.id");
        if (ObjectUtils.isNotEmpty(createorgId)) {
            getView().getFormShowParameter().setCustomParam("useorgId", createorgId.toString());
            getView().cacheFormShowParameter();
            if (!createorgId.equals(useorgId)) {
                getModel().setValue("useorg", createorgId);
                getModel().setDataChanged(false);
            }
        }
    }

    /**
     * 数据绑定
     *
     * @param eventObject
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        resetUseOrg();
        // Each bind starts with the tag input and its confirm and cancel buttons hidden and only
        // the add button shown, the same state click restores after confirm or cancel.
        getView().setVisible(Boolean.FALSE, new String[]{"inputlblcontent", "btnlblcancel", "btnlblconfirm"});
        getView().setVisible(Boolean.TRUE, new String[]{BTN_ADDLBL});
        // Create org is made editable only for a new record.
        if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            getView().setEnable(Boolean.TRUE, new String[]{"createorg"});
        }
        DynamicObjectCollection entity = getModel().getEntryEntity("photoentryentity");
        if (ObjectUtils.isNotEmpty(entity)) {

            // Each stored photo path is bound to the entity number before display, so the image
            // list shows URLs in the same order as the photo rows, and remove uses the image
            // list's indexes as row indexes.
            String[] urls = entity.stream()
                    .map(dy -> dy.getString("photo"))
                    .map(url -> {
                        return AttachmentUrlUtil.bindEntityNumber(url, "hrobs_departmentculture");
                    }).toArray(String[]::new);
            ImageList imageList = getControl("imagelistap");
            imageList.setImageUrls(urls);
            getView().updateView("imagelistap");
        }
    }

    /**
     * 注册监听
     *
     * @param eventObject
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Null checks let the form work when a button is missing from the layout; imageap and
        // imagelistap are used without a check, so those two controls must exist.
        Button btnlblcancel = this.getControl("btnlblcancel");
        if (btnlblcancel != null) {
            btnlblcancel.addClickListener(this);
        }

        Button btnlblconfirm = this.getControl("btnlblconfirm");
        if (btnlblconfirm != null) {
            btnlblconfirm.addClickListener(this);
        }

        Button btnaddlbl = this.getControl("btnaddlbl");
        if (btnaddlbl != null) {
            btnaddlbl.addClickListener(this);
        }

        IImage image = (IImage) this.getControl("imageap");
        image.addUploadListener(this);
        // imageap is registered for both upload and click, because its click is what opens the
        // upload dialog in click.
        this.addClickListeners(new String[]{"imageap"});

        ImageList imageList = this.getControl("imagelistap");
        imageList.addUploadListener(this);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control control = (Control) source;
            String key = control.getKey();
            // Confirm and cancel share the else branch, which hides the input again; the add-tag
            // button and the image click go through this first branch.
            if (!BTN_LBLCANCEL.equals(key) && !BTN_LBLCONFIRM.equals(key)) {
                if (BTN_ADDLBL.equals(key)) {
                    DynamicObjectCollection entryEntity = getModel().getEntryEntity("lblentryentity");
                    // The add button is refused once there are exactly 20 tags, so the input never
                    // opens for a twenty-first.
                    if (entryEntity != null && entryEntity.size() == 20) {
                        getView().showErrorNotification(ResManager.loadKDString("“团队标签”不超过20个。", "DepartmentCultureEdit_1", "hrmp-hrobs-formplugin", new Object[0]));
                        return;
                    }
                    getView().setVisible(Boolean.TRUE, new String[]{INPUTLBLCONTENT, BTN_LBLCANCEL, BTN_LBLCONFIRM});
                    getView().setVisible(Boolean.FALSE, new String[]{BTN_ADDLBL});
                } else if ("imageap".equals(key)) {
                    UploadOption option = new UploadOption();
                    option.setMultiple(true);
                    option.setTitle(ResManager.loadKDString("上传图片", "DepartmentCultureEdit_0", "hrmp-hrobs-formplugin", new Object[0]));
                    // Allows up to 10 files per upload, each under 26214400 bytes (25 × 1024 ×
                    // 1024), with png or jpg suffixes only.
                    option.setSuffix(".png,.jpg,.JPG,.PNG");
                    option.setUrl("image/uploadImage.do");
                    option.setLimitCount(10);
                    option.setLimitSize(26214400L);
                    getView().showUpload(option, "imageap");
                }
            } else {
                if (BTN_LBLCONFIRM.equals(key)) {
                    String lblcontent = ObjectUtils.getStringValOfObject(getModel().getValue(INPUTLBLCONTENT));
                    if (ObjectUtils.isEmpty(lblcontent)) {
                        getView().showErrorNotification(ResManager.loadKDString("标签不能为空。", "DepartmentCultureEdit_3", "hrmp-hrobs-formplugin", new Object[0]));
                        return;
                    }
                    DynamicObjectCollection entryEntity = getModel().getEntryEntity("lblentryentity");
                    // Duplicates are found by exact string match against existing tag texts; for
                    // example "A" and "a" are both accepted.
                    Set<String> lblSet = entryEntity.stream()
                            .map(dy -> dy.getString("lblcontent"))
                            .collect(Collectors.toSet());
                    if (lblSet.contains(lblcontent)) {
                        getView().showErrorNotification(ResManager.loadKDString("不能与已有标签重复。", "DepartmentCultureEdit_2", "hrmp-hrobs-formplugin", new Object[0]));
                        return;
                    }
                    DynamicObject dynamicObject = entryEntity.addNew();
                    // The new row takes the raw input value, while the empty and duplicate checks
                    // used its string form.
                    dynamicObject.set("lblcontent", getModel().getValue(INPUTLBLCONTENT));
                    getModel().updateEntryCache(entryEntity);
                    getView().updateView("lblentryentity");
                }
                getView().setVisible(Boolean.FALSE, new String[]{INPUTLBLCONTENT, BTN_LBLCANCEL, BTN_LBLCONFIRM});
                getView().setVisible(Boolean.TRUE, new String[]{BTN_ADDLBL});
                // Clearing the input after confirm or cancel leaves it empty for the next tag, and
                // beforeClosed drops its dirty flag so it does not prompt on close.
                getModel().setValue(INPUTLBLCONTENT, null);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // A change to addpicture appends one photo row whose name is the last segment of the path
        // split on "/"; for example "a/b/c.png" gives "c.png".
        if (ADDPICTURE.equals(name)) {
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("photoentryentity");
            DynamicObject dynamicObject = entryEntity.addNew();
            String path = ObjectUtils.getStringValOfObject(getModel().getValue(ADDPICTURE));
            dynamicObject.set("photo", path);
            if (path != null) {
                String[] split = path.split("/");
                String photoname = split[split.length - 1];
                dynamicObject.set("photoname", photoname);
            }
            dynamicObject.set("uploaduser", RequestContext.getOrCreate().getCurrUserId());
            dynamicObject.set("uploadtime", new Date());
            getModel().updateEntryCache(entryEntity);
            getView().updateView("photoentryentity");
            // The reset to null is wrapped in beginInit and endInit so it does not run this
            // handler again and append another photo row.
            getModel().beginInit();
            getModel().setValue(ADDPICTURE, null);
            getModel().endInit();
            getView().updateView(ADDPICTURE);
        }
    }

    public void upload(UploadEvent evt) {
        Object[] values = evt.getUrls();
        Object[] names = evt.getNames();
        if (ObjectUtils.isEmpty(values)) {
            return;
        }
        DynamicObjectCollection entity = getModel().getEntryEntity("photoentryentity");
        // New rows are appended after the existing ones, so upload item i goes to row index + i;
        // with 3 photo rows and 2 files, rows 3 and 4 are filled.
        int index = entity.size();
        getModel().batchCreateNewEntryRow("photoentryentity", values.length);
        for (int i = 0; i < values.length; i++) {
            // An item is either a map with url and name keys, or a plain url paired with the name
            // at the same position in names.
            if (values[i] instanceof Map) {
                Map<String, String> valueMap = (Map<String, String>) values[i];
                String url = ObjectUtils.getStringValOfObject(valueMap.get("url"));
                getModel().setValue("photo", url, index + i);
                String name = ObjectUtils.getStringValOfObject(valueMap.get("name"));
                getModel().setValue("photoname", name, index + i);
            } else {
                String url = ObjectUtils.getStringValOfObject(values[i]);
                getModel().setValue("photo", url, index + i);
                String name = ObjectUtils.getStringValOfObject(names[i]);
                getModel().setValue("photoname", name, index + i);
                // Only in the plain-url case is the array slot replaced with the entity-bound url;
                // the stored photo keeps the unbound url.
                values[i] = AttachmentUrlUtil.bindEntityNumber(url, "hrobs_departmentculture");
            }
            getModel().setValue("uploaduser", RequestContext.getOrCreate().getCurrUserId(), index + i);
            getModel().setValue("uploadtime", new Date(), index + i);
        }
    }

    public void remove(UploadEvent evt) {
        Object[] indexes = evt.getIndexes();
        if (ObjectUtils.isEmpty(indexes)) {
            return;
        }
        // Rows are deleted from the last given index down, so with ascending indexes an earlier
        // deletion never shifts a row still to be removed.
        for (int i = indexes.length - 1; i >= 0; i--) {
            getModel().deleteEntryRow("photoentryentity", ObjectUtils.getIntValOfObject(indexes[i]));
        }
    }


    public void afterReOrder(UploadEvent evt) {
        Object source = evt.getSource();
        if (source instanceof ImageList) {
            int startIndex = evt.getStartIndex();
            int destinationIndex = evt.getDestinationIndex();
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("photoentryentity");
            // Missing photo rows, or a start or destination at or past the row count, leave the
            // entry unchanged.
            if (ObjectUtils.isEmpty(entryEntity) || entryEntity.size() <= startIndex || entryEntity.size() <= destinationIndex) {
                return;
            }
            getModel().togetherMoveEntryRow("photoentryentity", new int[]{startIndex}, destinationIndex);
            // When moving a row up, the row at destinationIndex + 1 is moved up one more place
            // after the first move; for example, start 4 and destination 1 first moves row 4 to 1
            // and then moves row 2 up.
            if (startIndex > destinationIndex) {
                getModel().moveEntryRowsUp("photoentryentity", new int[]{destinationIndex + 1});
            }

        }
    }


    /**
     * 保存前删除荣誉背景信息分录中的空行
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals("save", operateKey)) {
            DynamicObjectCollection honorentryentity = this.getModel().getEntryEntity("honorentryentity");
            if (ObjectUtils.isEmpty(honorentryentity)) {
                return;
            }
            // Walks backward so a deletion does not shift rows not yet checked; a row is removed
            // only when number, name, date and description are all empty.
            for (int index = honorentryentity.size() - 1; index >= 0; index--) {
                DynamicObject honorDy = honorentryentity.get(index);
                if (ObjectUtils.isEmpty(honorDy.get("honornumber"))
                        && ObjectUtils.isEmpty(honorDy.get("honorname"))
                        && ObjectUtils.isEmpty(honorDy.get("honordate"))
                        && ObjectUtils.isEmpty(honorDy.get("honordescription"))) {
                    getModel().deleteEntryRow("honorentryentity", index);
                }
            }
        }
    }

    /**
     * 保存后更新列表视图
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if (HRStringUtils.equals("save", operateKey) && args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            IFormView parentView = getView().getParentView();
            // Only a list parent is refreshed, and sendFormAction sends that parent's refresh
            // along with this view's response.
            if (parentView instanceof IListView) {
                parentView.invokeOperation("refresh");
                getView().sendFormAction(parentView);
            }
            getView().updateView();
        } else if (HRStringUtils.equals(OP_NEWHONOR, operateKey)) {
            // After newhonor, the current honor row gets a number from the hrobs_depthonorentry
            // code rule under the create org, and its number field is locked; if the rule returns
            // nothing, the row stays editable.
            int currentRowIndex = getModel().getEntryCurrentRowIndex("honorentryentity");
            DynamicObject rowData = getModel().getEntryRowEntity("honorentryentity", currentRowIndex);
            String orgId = getModel().getDataEntity().getString("createorg.id");
            String ruleNumber = CodeRuleServiceHelper.getNumber("hrobs_depthonorentry", rowData, orgId);
            if (ObjectUtils.isNotEmpty(ruleNumber)) {
                getModel().setValue("honornumber", ruleNumber, currentRowIndex);
                getView().setEnable(Boolean.FALSE, currentRowIndex, new String[]{"honornumber"});
            }
        }
    }

    /**
     * 关闭前-清空一些字段dirty
     *
     * @param event
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        DataEntityState dataEntityState = getModel().getDataEntity(true).getDataEntityState();
        // Only the tag input and addpicture lose their biz-changed flag, so those helper fields
        // never count as unsaved changes while real edits still do; this runs before the base
        // close handling.
        for (IDataEntityProperty iDataEntityProperty : dataEntityState.getBizChangedProperties()) {
            String name = iDataEntityProperty.getName();
            if (INPUTLBLCONTENT.equals(name) || ADDPICTURE.equals(name)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        super.beforeClosed(event);
    }

}
