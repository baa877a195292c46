/*
 * Lists the workflows the current user still has to apply for in the mobile message center, newest
 * first, with rows from a custom data provider. Tapping a card re-reads the selected record by
 * primary key. The record then opens in the fixed mobile approval page in "toApply" mode. If the
 * record is gone, a tip is shown and the list reloads.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.mobile;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowToApplyRepository;
import kd.hrmp.hrobs.formplugin.messagecenter.provider.WorkflowToApplyListDataProvider;

/**
 * 移动消息中心工作流列表视图插件（待申请）
 */
public final class WorkflowToApplyListPlugin extends WorkflowCommonListPlugin {

	@Override
	public void setFilter(SetFilterEvent event) {
		// Both arguments are null; the repository's own rules define which records appear.
		QFilter[] filters = WorkFlowToApplyRepository.getRepository().buildFilters(null, null);
		List<QFilter> customQFilters = event.getCustomQFilters();
		customQFilters.addAll(Arrays.stream(filters).collect(Collectors.toList()));
		event.setOrderBy("modifydate desc");
	}

	/**
	 * Swaps in WorkflowToApplyListDataProvider so the list's rows come from it instead of the
	 * default query.
	 */
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		args.setListDataProvider(new WorkflowToApplyListDataProvider());
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Container container = (Container)evt.getSource();
		// Only taps on the card panel count. Other clicks just run the parent handler.
		if (HRStringUtils.equals(container.getKey(), "cardflexpanelap")) {
			BillList billList = this.getView().getControl("billlistap");
			Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
			// Only the first selected row is opened. No selection means no action.
			if (primaryKeyValues.length > 0) {
				Object pkValue = primaryKeyValues[0];
				DynamicObject dynamicObject = WorkFlowToApplyRepository.getRepository().queryByPkValue(pkValue);
				// Guards against a record removed since the list was loaded by refreshing the list
				// rather than opening a detail page.
				if (HRObjectUtils.isEmpty(dynamicObject)) {
					this.getView().showTipNotification(ResManager.loadKDString("数据可能已变更，正在刷新，请稍候。", "WorkflowCommonListPlugin_0", "hrmp-hrobs-formplugin", new Object[0]));
					billList.refreshData();
				} else {
					// 显示流程详情（待申请）
					this.showForm("wf_approvalpagemobile_bac", "toApply", "wf_mobilemylist_mob", dynamicObject);
				}
			}
		}
	}
}
