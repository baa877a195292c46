/*
 * Lists the workflows the current user has applied for on the mobile message center and opens the
 * detail page for a tapped card. setFilter narrows the list with the repository's filters, sorts
 * newest first and drops an empty main-organisation filter. A custom data provider supplies the
 * rows. A tap re-reads the record by primary key; if it has disappeared, the list refreshes
 * instead of opening a stale entry.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.mobile;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowAppliedRepository;
import kd.hrmp.hrobs.formplugin.messagecenter.provider.WorkflowAppliedListDataProvider;

/**
 * 移动消息中心工作流列表视图插件（我已申请的）
 */
public final class WorkflowAppliedListPlugin extends WorkflowCommonListPlugin {

	@Override
	public void setFilter(SetFilterEvent event) {
		// Both arguments are passed as null; the repository decides which records belong to the
		// current user.
		QFilter[] filters = WorkFlowAppliedRepository.getRepository().buildFilters(null, null);
		List<QFilter> customQFilters = event.getCustomQFilters();
		customQFilters.addAll(Arrays.stream(filters).collect(Collectors.toList()));
		event.setOrderBy("modifydate desc");
		// 主组织过滤值为空时移除该过滤
		QFilter mainOrgQFilter = event.getMainOrgQFilter();
		// A main-org filter with no value would limit the list by an empty organisation set, so it
		// is removed entirely.
		if (mainOrgQFilter!=null && ObjectUtils.isEmpty(mainOrgQFilter.getValue())){
			event.setMainOrgQFilter(null);
		}
	}

	/**
	 * Replaces the default list data provider so rows are loaded by
	 * WorkflowAppliedListDataProvider.
	 */
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		args.setListDataProvider(new WorkflowAppliedListDataProvider());
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Container container = (Container)evt.getSource();
		if (HRStringUtils.equals(container.getKey(), "cardflexpanelap")) {
			BillList billList = this.getView().getControl("billlistap");
			Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
			// Only the first selected row is used. Nothing happens when no row is selected.
			if (primaryKeyValues.length > 0) {
				Object pkValue = primaryKeyValues[0];
				DynamicObject dynamicObject = WorkFlowAppliedRepository.getRepository().queryByPkValue(pkValue);
				// The record may have been deleted or changed since the list loaded. The user gets
				// a tip and the list reloads rather than opening a missing record.
				if (HRObjectUtils.isEmpty(dynamicObject)) {
					this.getView().showTipNotification(ResManager.loadKDString("数据可能已变更，正在刷新，请稍候。", "WorkflowCommonListPlugin_0", "hrmp-hrobs-formplugin", new Object[0]));
					billList.refreshData();
				} else {
					// 显示流程详情（我已申请的）
					this.showForm("wf_approvalmobileview_bac", "applyed", "wf_mobilemyoverlist_mob", dynamicObject);
				}
			}
		}
	}
}
