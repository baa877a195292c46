/*
 * Drives the to-handle tab of the workflow bill list on PC. Instead of building filters, setFilter
 * fetches the pending task ids from the repository and restricts rows to them, sorted by
 * modifydate descending. A dedicated data provider builds the list, and hyperlink clicks go to the
 * shared utility under "toHandle". The handlestate combo keeps only its five listed states. A
 * close callback with the action id "workFlowCallBack" refreshes the list.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.pc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.entity.ValueMapItem;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowToHandleTaskRepository;
import kd.hrmp.hrobs.common.enums.TerminalEnum;
import kd.hrmp.hrobs.formplugin.messagecenter.provider.WorkflowToHandleListDataProvider;
import kd.hrmp.hrobs.formplugin.utils.WorkflowPluginUtils;

/**
 * 工作流单据列表待处理页签 插件
 */
public final class WorkflowToHandleListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {

        // The ids are fetched anew on every setFilter call and applied through an "in" filter on
        // id.
        List<Long> ids = WorkFlowToHandleTaskRepository.getRepository().getTaskIds(null, null, TerminalEnum.PC);

        // 按待处理任务id过滤
        event.getCustomQFilters().add(new QFilter("id", "in", ids));

        event.setOrderBy("modifydate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new WorkflowToHandleListDataProvider());
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        WorkflowPluginUtils.billListHyperLinkClick(this, args,
                this.getView(), "toHandle");
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        // 移除与此页签无关的处理状态选项
        if (HRStringUtils.equals(listFieldKey, "handlestate")) {
            List<ValueMapItem> comboItems = args.getComboItems();
            List<String> tabStates = new ArrayList<>();
            Collections.addAll(tabStates,
                    "dismissed", "willApproval", "freeze",
                    "willHandled", "manualSuspended");
            // The loop iterates from the end so that removals never shift indexes still to be
            // visited. For example, among willApproval, approve and freeze, only approve is
            // removed.
            for (int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if (!tabStates.contains(value)) {
                    comboItems.remove(valueMapItem);
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        // 工作流子窗体关闭后刷新列表
        if ("workFlowCallBack".equals(actionId)) {
            // Only this action id triggers a refresh. When other child windows close, the list is
            // left as it is.
            getView().invokeOperation("refresh");
        }
    }
}
