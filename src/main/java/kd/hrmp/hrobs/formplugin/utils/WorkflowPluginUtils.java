/*
 * Opens the workflow record behind a hyperlink of a message centre list on PC, in place of the list's
 * own opening of the row, which is cancelled. The record is read again through the repository of the
 * list's type ("toHandle", "handled", "applyed", "toApply"): one that is gone, or no longer of the
 * type, gives a tip and the list is refreshed; any other opens in its workflow page, a task in the
 * page that handles it (processingpage), an application in the approval page (running) or its view
 * (finished). The page reports its closing to the list plug-in under "workFlowCallBack".
 */
package kd.hrmp.hrobs.formplugin.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowAppliedRepository;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowHandledTaskRepository;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowToApplyRepository;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowToHandleTaskRepository;

/**
 * 工作流列表插件工具
 */
public final class WorkflowPluginUtils {

    private WorkflowPluginUtils() {
    }

    public static void billListHyperLinkClick(AbstractListPlugin plugin, HyperLinkClickArgs args, IFormView view, String type) {
        args.setCancel(true);
        Object pkValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        DynamicObject record;
        String formId;
        if ("toHandle".equals(type) || "handled".equals(type)) {
            record = "toHandle".equals(type) ? WorkFlowToHandleTaskRepository.getRepository().queryByPkValue(pkValue)
                    : WorkFlowHandledTaskRepository.getRepository().queryByPkValue(pkValue);
            formId = record == null ? null : record.getString("processingpage");
        } else if ("applyed".equals(type)) {
            record = WorkFlowAppliedRepository.getRepository().queryByPkValue(pkValue);
            formId = "wf_approvalview_bac";
        } else {
            record = WorkFlowToApplyRepository.getRepository().queryByPkValue(pkValue);
            formId = "wf_approvalpage_bac";
        }
        if (HRObjectUtils.isEmpty(record)) {
            view.showTipNotification(ResManager.loadKDString("数据可能已变更，正在刷新，请稍候。", "WorkflowPluginUtils_0", "hrmp-hrobs-formplugin"));
            view.invokeOperation("refresh");
            return;
        }
        FormShowParameter parameter = ShowFormUtils.buildFormShowParameter(null, formId, ShowType.MainNewTabPage, null);
        parameter.setCustomParam("id", record.getPkValue());
        parameter.setCustomParam("processType", type);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "workFlowCallBack"));
        view.showForm(parameter);
    }
}
