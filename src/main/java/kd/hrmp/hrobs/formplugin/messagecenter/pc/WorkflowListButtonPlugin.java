/*
 * Handles the refresh and close toolbar buttons of a workflow list shown inside a parent form, and
 * keeps the parent's selected tab title showing a task count. A refresh, by button or by the
 * refresh operation, triggers updateParentTabPageCount. That method reads processType, terminal
 * and processTypeName from the form's custom parameters, asks the message-center service for the
 * count and rewrites the current tab page's text. Changes to the parent view are made from this
 * child view and then pushed with sendFormAction.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.pc;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.service.process.IMessageCenterService;
import kd.hrmp.hrobs.common.enums.ProcessTypeEnum;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 工作流单据列表按钮 插件
 */
public final class WorkflowListButtonPlugin extends AbstractListPlugin {

    @Override
    public void initialize() {
        super.initialize();

        // Without registering these two keys, itemClick would not receive clicks from these
        // toolbar items.
        this.addItemClickListeners("bar_refresh", "bar_close");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        String key = evt.getItemKey();

        if (HRStringUtils.equals(key, "bar_refresh")) {
            this.getView().invokeOperation("refresh");
            this.updateParentTabPageCount();
        } else if (HRStringUtils.equals(key, "bar_close")) {
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                // When the list is hosted in a parent, the parent form is closed instead of this
                // view, and the action is sent so the parent's client receives it. With no parent,
                // the view closes itself.
                parentView.close();
                getView().sendFormAction(parentView);
            } else {
                this.getView().close();
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("refresh".equals(args.getOperateKey())) {
            updateParentTabPageCount();
        }
    }

    /**
     * 更新父级TabPage标题上显示的信息，约定TabPanel规定PageID为"tabap"
     */
    public void updateParentTabPageCount() {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        String processType = (String) customParams.get("processType");
        String terminal = (String) customParams.get("terminal");
        String processTypeName = (String) customParams.get("processTypeName");
        ProcessTypeEnum processTypeEnum = ProcessTypeEnum.getByValue(processType);
        TerminalEnum terminalEnum = TerminalEnum.getByValue(terminal);

        // 重新查询待办数量
        int count = IMessageCenterService.getInstance().getTaskCountByType(processTypeEnum, terminalEnum, null);

        // This step requires a parent view that contains a tab panel keyed "tabap", with a tab
        // page selected.
        IFormView parentView = this.getView().getParentView();
        // 获取TabPanel
        Tab tab = parentView.getControl("tabap");
        // 获取当前选中的Tab
        String currentTab = tab.getCurrentTab();
        TabPage tabPage = parentView.getControl(currentTab);

        // 重置页签标题
        tabPage.setText(this.getTabPageName(processTypeName, count));
        // updateView followed by sendFormAction pushes the new title of the selected tab page out
        // to the parent's client.
        parentView.updateView(currentTab);

        getView().sendFormAction(parentView);
    }

    private LocaleString getTabPageName(String processTypeName, int count) {
        // For a processTypeName of "Leave", a display text of "5" gives "Leave(5)". How large
        // counts are rendered is decided by getDisplayCount.
        return new LocaleString(String.format("%s(%s)", processTypeName, IMessageCenterService.getInstance().getDisplayCount(count)));
    }
}
