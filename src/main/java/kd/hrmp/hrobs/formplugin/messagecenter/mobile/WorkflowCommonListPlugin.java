/*
 * The base of the mobile message centre's workflow lists. It listens to taps on the card panel of
 * a row (cardflexpanelap), which each list handles in click, and opens the workflow page of a record
 * over the list.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.mobile;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.hrmp.hrobs.formplugin.utils.ShowFormUtils;

/**
 * 移动消息中心工作流列表插件基类
 */
public abstract class WorkflowCommonListPlugin extends AbstractMobListPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("cardflexpanelap");
    }

    /**
     * Opens the workflow mobile page formId for the record in the mode of the process type
     * ("toHandle", "handled", "applyed", "toApply"); listFormId is the workflow list the page
     * belongs to, null for a task.
     */
    protected void showForm(String formId, String processType, String listFormId, DynamicObject record) {
        MobileFormShowParameter parameter = ShowFormUtils.buildMobileFormShowParameter(null, formId, ShowType.Floating, null);
        parameter.setCustomParam("id", record.getPkValue());
        parameter.setCustomParam("processType", processType);
        parameter.setCustomParam("listFormId", listFormId);
        this.getView().showForm(parameter);
    }
}
