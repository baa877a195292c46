/*
 * Maintains one workbench page record in one of two modes, chosen by the custom parameter
 * modifyType. In create mode, a successful save asks the parent view to run its pageset operation
 * with the record's id, name and number, plus a copy-source page id that afterCopyData left in the
 * page cache. In modify mode, the donothing_modify button is turned into a save, and a successful
 * operation retitles the parent and closes this form. F7 selection of bindpage is limited to pages
 * in WorkbenchKit's page-to-app map, and picking one fills bizapp from the same map.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.page;

import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

/**
 * description: 工作台页面维护表单插件
 **/
public final class WbPageSetFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener, AfterF7SelectListener {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate)args.getSource();
        // The modify operation itself is cancelled and replaced by a save carrying
        // ishasright=true, so its result arrives in afterDoOperation as a save.
        if ("donothing_modify".equals(source.getOperateKey())) {
            args.setCancel(true);
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", "true");
            this.getView().invokeOperation("save", option);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Operations with no result or a failed result leave the form as it is.
        if (!ObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            String operateKey = afterDoOperationEventArgs.getOperateKey();
            // copySourceForm is null unless this record was created by copying. sendFormAction
            // pushes the parent's queued pageset action to the client, because the parent is a
            // different view from this one.
            if ("save".equals(operateKey) && !this.isModifyMode()) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("pageSaveKey", "pageSave");
                option.setVariableValue("pageSetId", String.valueOf(this.getModel().getValue("id")));
                option.setVariableValue("copySourceForm", this.getView().getPageCache().get("copySourceForm"));
                option.setVariableValue("name", String.valueOf(this.getModel().getValue("name")));
                option.setVariableValue("number", String.valueOf(this.getModel().getValue("number")));
                this.getView().getParentView().invokeOperation("pageset", option);
                this.getView().sendFormAction(this.getView().getParentView());
            } else if (this.isModifyMode()) {
                String name = this.getModel().getDataEntity().getString("name");
                this.getView().getParentView().setFormTitle(new LocaleString(name));
                this.getView().getParentView().getFormShowParameter().setCaption(name);
                // The changed caption is cached on the parent. Clearing the dirty flag before
                // close avoids an unsaved-data check on data that was just saved.
                this.getView().getParentView().cacheFormShowParameter();
                this.getModel().setDataChanged(false);
                this.getView().close();
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // btnmodify is hidden by default. In modify mode it replaces btnsave, and bindpage and
        // bizapp are locked, so edits go through donothing_modify.
        this.getView().setVisible(Boolean.FALSE, new String[] {"btnmodify"});
        if (this.isModifyMode()) {
            this.getView().setEnable(Boolean.FALSE, new String[] {"bindpage"});
            this.getView().setEnable(Boolean.FALSE, new String[] {"bizapp"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"btnmodify"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"btnsave"});
        }
    }

    /**
     * Returns true only for the exact string pageModify; a missing parameter means create mode.
     */
    private boolean isModifyMode() {
        String modifyType = (String)this.getView().getFormShowParameter().getCustomParam("modifyType");
        return StringUtils.equals("pageModify", modifyType);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit bizAppEdit = (BasedataEdit)this.getView().getControl("bizapp");
        BasedataEdit bindPageEdit = (BasedataEdit)this.getView().getControl("bindpage");
        // Either control may be absent from the layout, hence the null checks.
        if (bizAppEdit != null) {
            bizAppEdit.addBeforeF7SelectListener(this);
            bizAppEdit.addAfterF7SelectListener(this);
        }
        if (bindPageEdit != null) {
            bindPageEdit.addBeforeF7SelectListener(this);
            bindPageEdit.addAfterF7SelectListener(this);
        }
    }

    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        // bizapp also gets this listener but receives no extra filter here.
        if ("bindpage".equals(propertyName)) {
            Map<String, String> bindPageMap = WorkbenchKit.getPageAndAppRel(this.getView());
            // The map's keys are the selectable page ids; an empty map gives an in-filter over an
            // empty set.
            QFilter qFilter = new QFilter("id", "in", bindPageMap.keySet());
            evt.getCustomQFilters().add(qFilter);
        }
    }

    public void afterF7Select(AfterF7SelectEvent evt) {
        String fieldKey = ((Control)evt.getSource()).getKey();
        if ("bindpage".equals(fieldKey)) {
            Map<String, String> bindPageMap = WorkbenchKit.getPageAndAppRel(this.getView());
            // If the chosen page id is not a key in the map, get returns null and bizapp is set to
            // null.
            String bindPageId = this.getModel().getDataEntity().getString("bindpage.id");
            this.getModel().setValue("bizapp", bindPageMap.get(bindPageId));
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        // The source record's wbpage id is kept in the page cache for the later pageset call. The
        // copy then starts with no wbpage and is not marked as changed.
        String wbPageId = this.getModel().getDataEntity().getString("wbpage.id");
        this.getView().getPageCache().put("copySourceForm", wbPageId);
        this.getModel().setValue("wbpage", null);
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // The business-changed flag is cleared on bizapp and, when it is a basedata field, on its
        // bizapp_id companion. This way a change to bizapp alone is not counted as a business
        // change when the form closes.
        IDataEntityProperty bizAppProperty = properties.get("bizapp");
        if (bizAppProperty != null) {
            dataEntityState.setBizChanged(bizAppProperty.getOrdinal(), false);
            if (bizAppProperty instanceof BasedataProp) {
                bizAppProperty = properties.get("bizapp_id");
                Optional.ofNullable(bizAppProperty).ifPresent((p) -> {
                    dataEntityState.setBizChanged(p.getOrdinal(), false);
                });
            }
        }
    }

}
