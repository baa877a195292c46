/*
 * Edits a care blessing template whose entry "blesstplientry" holds one image URL per row in
 * "blessimg". Those rows are mirrored by the image list "imagelistap". The plugin listens to that
 * control, so upload appends rows, remove deletes them, reorder moves them, and binding pushes the
 * row URLs back to the control. Entry row i and image i must stay at the same position for these
 * handlers to line up. Changing the care type warns when another valid template already exists for
 * that type and use organization.
 */
package kd.hrmp.hrobs.formplugin.carebless;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.ImageList;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.hr.carebless.constants.BlessTplConstants;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hrobs.business.workbench.hr.carebless.BlessTplBusiness;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

/**
 * 描述: 关怀祝福模板表单插件。 <br>
 *
 */
public final class BlessTplFormPlugin extends HRDataBaseEdit implements BlessTplConstants, UploadListener {

    @Override
    public void registerListener(final EventObject eventObject) {

        super.registerListener(eventObject);
        final ImageList imageListControl = this.getControl("imagelistap");
        // Without this registration, the upload, remove and afterReOrder callbacks of the image
        // list would not reach this plugin.
        imageListControl.addUploadListener(this);
    }

    /**
     * 界面绑定数据事件
     *
     * @param eventObject 事件对象
     */
    @Override
    public void afterBindData(final EventObject eventObject) {

        super.afterBindData(eventObject);
        final DynamicObjectCollection entryEntityRowData = this.getModel().getEntryEntity("blesstplientry");

        if (ObjectUtils.isNotEmpty(entryEntityRowData)) {
            // Images are listed in entry row order, which keeps image position equal to row index
            // for the remove and reorder handlers.
            final String[] imageUrl = entryEntityRowData.stream().map(dy -> (dy.getString("blessimg")))
                    .toArray(String[]::new);

            final ImageList imageListControl = this.getControl("imagelistap");
            imageListControl.setImageUrls(imageUrl);
            this.getView().updateView("imagelistap");
        }
    }

    /**
     * 图片上传事件
     *
     * @param evt
     */
    @Override
    public void upload(final UploadEvent evt) {

        final Object[] values = evt.getUrls();
        if (ObjectUtils.isEmpty(values)) {
            return;
        }

        final DynamicObjectCollection entryRows = this.getModel().getEntryEntity("blesstplientry");
        // New rows go after the existing ones; with 2 rows and 3 uploads, the URLs land in rows 2,
        // 3 and 4.
        final int index = entryRows.size();
        this.getModel().batchCreateNewEntryRow("blesstplientry", values.length);
        for (int i = 0; i < values.length; i++) {

            // Each uploaded item may arrive either as a map carrying a "url" key or as a plain
            // value, and both are stored as a string.
            if (values[i] instanceof Map) {
                final Map<String, String> valueMap = (Map<String, String>) values[i];

                final String url = ObjectUtils.getStringValOfObject(valueMap.get("url"));
                this.getModel().setValue("blessimg", url, index + i);
            } else {
                final String url = ObjectUtils.getStringValOfObject(values[i]);
                this.getModel().setValue("blessimg", url, index + i);
            }
        }
    }

    /**
     * 图片删除事件
     *
     * @param evt
     */
    @Override
    public void remove(final UploadEvent evt) {

        final Object[] indexes = evt.getIndexes();
        if (ObjectUtils.isEmpty(indexes)) {
            return;
        }

        // Deleting from the last position backward means that, with ascending indexes, earlier
        // deletions do not shift rows still to be deleted; for [1, 3], row 3 goes first and then
        // row 1.
        for (int i = indexes.length - 1; i >= 0; i--) {
            this.getModel().deleteEntryRow("blesstplientry", ObjectUtils.getIntValOfObject(indexes[i]));
        }
    }

    /**
     * 图片重新排序事件
     *
     * @param evt
     */
    @Override
    public void afterReOrder(final UploadEvent evt) {

        final int startIndex = evt.getStartIndex(), destinationIndex = evt.getDestinationIndex();
        if (startIndex == destinationIndex) {
            return;
        }

        // The collection is changed in place, so updateEntryCache is needed afterwards to bring
        // the model's entry cache in line with the new order.
        final DynamicObject dataEntity = this.getModel().getDataEntity(true);
        final DynamicObjectCollection blessIEntry = dataEntity.getDynamicObjectCollection("blesstplientry");
        // Out-of-range or negative positions leave the rows untouched.
        if (ObjectUtils.isEmpty(blessIEntry) || startIndex < 0 || destinationIndex < 0
                || blessIEntry.size() <= startIndex || blessIEntry.size() <= destinationIndex) {
            return;
        }

        // Removal then insertion moves one row; for [A, B, C] with start 0 and destination 2, the
        // result is [B, C, A].
        final DynamicObject movedRow = blessIEntry.remove(startIndex);
        blessIEntry.add(destinationIndex, movedRow);
        this.getModel().updateEntryCache(blessIEntry);
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs args) {

        super.propertyChanged(args);
        final String changedName = args.getProperty().getName();
        final DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Only a change of "empcaretype" triggers the lookup. The value is not reverted; the user
        // is only warned.
        if (HRStringUtils.equalsAny(changedName, "empcaretype")) {
            final BlessTplBusiness repository = BlessTplBusiness.getInstance();

            final long id = dataEntity.getLong("id");
            final long careBlessTypeId = dataEntity.getLong("empcaretype.id");
            final long useOrgId = dataEntity.getLong("useorg.id");

            // The query passes the current record id along with the care type and use
            // organization, and String.join(".", "id") selects just "id".
            final DynamicObject[] blessTplArr =
                    repository.queryValidDyns(useOrgId, careBlessTypeId, id, String.join(".", "id"));
            if (blessTplArr.length > 0) {
                this.getView()
                        .showTipNotification(
                                ResManager.loadKDString("该关怀类型下已存在祝福内容，不允许重复设置。", "BlessTplFormPlugin_1", "hrmp-hrobs-formplugin"));
            }
        }
    }
}
