/*
 * Handles the page solution list. It blocks setdefault unless exactly one row is selected, and
 * passes the list's paramform and paramDomain custom parameters into the delete operation as
 * option variables. After publish, cancel publish or set default it shows a success message when
 * the result succeeded, and refreshes the list in every case.
 */
package kd.hrmp.hrobs.formplugin.workbench.design.solution;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * description: 页面方案列表页面插件
 *
 */
public final class WbPageSolutionListPlugin extends AbstractListPlugin {

    /**
     * Operation keys compared against both toolbar clicks and finished operations.
     */
    private static final String SET_DEFAULT = "setdefault";
    private static final String PUBLISH = "publish";
    private static final String CANCEL_PUBLISH = "cancelpublish";

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        // Checked at click time, before the operation runs, so an empty or multiple selection
        // never reaches the setdefault operation; zero rows and two or more rows get different
        // messages.
        if (SET_DEFAULT.equals(operationKey)) {
            IListView listView = (IListView) this.getView();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            if (selectedRows.isEmpty()) {
                String tipNotificationMsg = ResManager.loadKDString("请选择要执行的数据。",
                        "WBPageSolutionListPlugin_0", "hrmp-hrobs-formplugin");
                this.getView().showTipNotification(
                        tipNotificationMsg);
                evt.setCancel(true);
            } else if (selectedRows.size() != 1) {
                String tipNotificationMsg = ResManager.loadKDString(
                        "不支持批量设为默认方案，请重新选择数据。", "WBPageSolutionListPlugin_1",
                        "hrmp-hrobs-formplugin");
                this.getView().showTipNotification(
                        tipNotificationMsg);
                evt.setCancel(true);
            }
        }


    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Copies the list's custom parameters into the operation option so the delete operation
        // can read them as variables; other operations get no extra variables.
        if ("delete".equals(operateKey)) {
            OperateOption option = operate.getOption();
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String domainId = (String) formShowParameter.getCustomParam("paramDomain");
            String paramForm = (String) formShowParameter.getCustomParam(
                    "paramform");
            option.setVariableValue("paramform", paramForm);
            option.setVariableValue("paramDomain", domainId);
            operate.setOption(option);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        // A missing operation result counts as a failure, so no success message is shown for it.
        boolean isSuccess = !ObjectUtils.isEmpty(args.getOperationResult())
                && args.getOperationResult().isSuccess();

        if (operateKey.equals(PUBLISH) && isSuccess) {
            String msg = ResManager.loadKDString("发布成功。", "WBPageSolutionListPlugin_2",
                    "hrmp-hrobs-formplugin");
            this.getView().showSuccessNotification(msg);

        } else if (operateKey.equals(CANCEL_PUBLISH) && isSuccess) {
            String msg = ResManager.loadKDString("取消成功。", "WBPageSolutionListPlugin_3",
                    "hrmp-hrobs-formplugin");
            this.getView().showSuccessNotification(msg);
        } else if (operateKey.equals(SET_DEFAULT) && isSuccess) {
            String msg = ResManager.loadKDString("设为默认方案成功。",
                    "WBPageSolutionListPlugin_4", "hrmp-hrobs-formplugin");
            this.getView().showSuccessNotification(msg);
        }

        // The list is refreshed even after a failed operation, so it always shows current state
        // after any of these three operations.
        if (operateKey.equals(PUBLISH) || operateKey.equals(CANCEL_PUBLISH) || operateKey.equals(
                SET_DEFAULT)) {
            this.refreshList();
        }

    }

    /**
     * Runs the list's refresh operation and sends the queued actions to the client in the same
     * request.
     */
    private void refreshList() {
        this.getView().invokeOperation("refresh");
        this.getView().sendFormAction(this.getView());
    }

}
