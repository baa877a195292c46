/*
 * Lists the workflow tasks waiting for the current user on the mobile terminal and opens the
 * tapped one. Filtering differs from the other lists: the repository returns task ids and the list
 * is limited to "id in" those ids. A tapped card's detail page comes from the task's
 * "processingmobilepage" field and opens in "toHandle" mode. A vanished task triggers a tip and a
 * refresh.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.mobile;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowToHandleTaskRepository;
import kd.hrmp.hrobs.common.enums.TerminalEnum;

/**
 * 移动消息中心工作流（我待处理）列表插件
 */
public final class WorkflowToHandleListPlugin extends WorkflowCommonListPlugin{

	@Override
	public void setFilter(SetFilterEvent event) {
		// The id list is computed once here, each time the filter is set. Tasks assigned later
		// appear only after the filter is rebuilt, for example on refresh.
		List<Long> taskIds = WorkFlowToHandleTaskRepository.getRepository().getTaskIds(null, null, TerminalEnum.MOBILE);
		event.getCustomQFilters().add(new QFilter("id","in",taskIds));
		event.setOrderBy("modifydate desc");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Container container = (Container)evt.getSource();
		if (HRStringUtils.equals(container.getKey(), "cardflexpanelap")) {
			BillList billList = this.getView().getControl("billlistap");
			Object[] primaryKeyValues = billList.getSelectedRows().getPrimaryKeyValues();
			// The first selected key is used and the rest are ignored; an empty selection does
			// nothing.
			if (primaryKeyValues.length > 0) {
				Object pkValue = primaryKeyValues[0];
				DynamicObject dynamicObject = WorkFlowToHandleTaskRepository.getRepository().queryByPkValue(pkValue);
				// If the task was handled or removed since loading, the user gets a tip and the
				// list is reloaded.
				if (HRObjectUtils.isEmpty(dynamicObject)) {
					this.getView().showTipNotification(ResManager.loadKDString("数据可能已变更，正在刷新，请稍候。", "WorkflowCommonListPlugin_0", "hrmp-hrobs-formplugin", new Object[0]));
					billList.refreshData();
				} else {
					// The mobile detail form differs per task, so it is taken from the record
					// rather than fixed in code.
					String formId = dynamicObject.getString("processingmobilepage");
					// 显示流程详情（我待处理）
					this.showForm(formId, "toHandle", null, dynamicObject);
				}
			}
		}
	}
}
