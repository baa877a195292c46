/*
 * Keeps the tab label in the parent message center in step with this mobile workflow list. After a
 * pull-down refresh or a "refresh" operation, it recounts tasks of the list's process type and
 * terminal. It then rewrites the parent's current tab caption with that count. The process type,
 * terminal and display name must be in the custom parameters the list was opened with.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.mobile;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterMobileListPushDownRefreshEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.hrmp.hrobs.business.domain.service.process.IMessageCenterService;
import kd.hrmp.hrobs.common.enums.ProcessTypeEnum;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 移动消息中心工作流列表插件，刷新时更新父页面分页数量
 */
public final class WorkflowListButtonPlugin extends AbstractMobListPlugin {

	@Override
    public void afterPushDownRefresh(AfterMobileListPushDownRefreshEvent evt) {
		super.afterPushDownRefresh(evt);

		// 下拉刷新时，更新消息中心里面对应分页的数量
		this.updateParentTabPageCount();
    }

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if("refresh".equals(args.getOperateKey())){
			// Other operations leave the tab count unchanged.
			this.updateParentTabPageCount();
		}
	}

	/**
	 * Reads the three custom parameters and converts the codes to enums. The count is fetched with
	 * a null third argument.
	 */
	private void updateParentTabPageCount() {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String processType = (String)customParams.get("processType");
		String terminal = (String)customParams.get("terminal");
		String processTypeName = (String)customParams.get("processTypeName");

		ProcessTypeEnum processTypeEnum = ProcessTypeEnum.getByValue(processType);
		TerminalEnum terminalEnum = TerminalEnum.getByValue(terminal);
		// 重新计算当前类型的任务数量
		int count = IMessageCenterService.getInstance().getTaskCountByType(processTypeEnum, terminalEnum, null);

		// The tab relabelled is whichever page is current in the parent's "tabap" control, which
		// is assumed to be the page hosting this list.
		IFormView parentView = this.getView().getParentView();
		Tab tab = parentView.getControl("tabap");
		String currentTab = tab.getCurrentTab();
		TabPage tabPage = parentView.getControl(currentTab);

		tabPage.setText(this.getTabPageName(processTypeName, count));
    	// The parent view is marked for update, and sendFormAction sends its pending changes from
    	// this view so the new caption reaches the client.
    	parentView.updateView(currentTab);
		this.getView().sendFormAction(parentView);
	}

	/**
	 * Example: processTypeName "待处理" with a display count of "5" gives "待处理(5)". The number shown
	 * is whatever getDisplayCount returns for the raw count.
	 */
	private LocaleString getTabPageName(String processTypeName, int count) {
		return new LocaleString(String.format("%s(%s)", processTypeName, IMessageCenterService.getInstance().getDisplayCount(count)));
	}
}
