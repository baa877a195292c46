/*
 * Lists workflow tasks the current user has already handled, limited to mobile, sorted by last
 * modification, and opens their detail when a card is tapped. The detail form is not fixed. It is
 * read from each task's own "processingmobilepage" field, so tasks from different processes can
 * open different mobile pages. A task that no longer exists triggers a tip and a list refresh.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.mobile;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowHandledTaskRepository;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 移动消息中心工作流（我已处理)列表插件
 */
public final class WorkflowHandledListPlugin extends WorkflowCommonListPlugin{
	@Override
	public void setFilter(SetFilterEvent event) {
		// TerminalEnum.MOBILE limits the repository's filters to tasks for the mobile terminal.
		// The filters are added to any custom filters already present.
		QFilter[] filters = WorkFlowHandledTaskRepository.getRepository().buildFilters(null, null, TerminalEnum.MOBILE);
		List<QFilter> customQFilters = event.getCustomQFilters();
		customQFilters.addAll(Arrays.stream(filters).collect(Collectors.toList()));
		event.setOrderBy("modifydate desc");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Container container = (Container)evt.getSource();
		if (HRStringUtils.equals(container.getKey(), "cardflexpanelap")) {
			BillList billList = this.getView().getControl("billlistap");
			Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
			// Acts on the first selected primary key only. An empty selection does nothing.
			if (primaryKeyValues.length > 0) {
				Object pkValue = primaryKeyValues[0];
				DynamicObject dynamicObject = WorkFlowHandledTaskRepository.getRepository().queryByPkValue(pkValue);
				// Re-reading by key catches tasks removed after the list loaded. In that case the
				// list is refreshed instead of opening a detail page.
				if (HRObjectUtils.isEmpty(dynamicObject)) {
					this.getView().showTipNotification(ResManager.loadKDString("数据可能已变更，正在刷新，请稍候。", "WorkflowCommonListPlugin_0", "hrmp-hrobs-formplugin", new Object[0]));
					billList.refreshData();
				} else {
					// 动态获取移动端详情表单
					String formId = dynamicObject.getString("processingmobilepage");
					// 显示流程详情（我已处理）
					this.showForm(formId, "handled", null, dynamicObject);
				}
			}
		}
	}
}
