/*
 * Drives the handled tab of the workflow bill list for the PC terminal. setFilter adds the
 * handled-task repository's filters and sorts rows by modifydate descending. Hyperlink clicks go
 * to the shared utility under the "handled" key. The filter combo of the handlestate column is
 * pruned to the states this tab shows. No data provider is replaced here, so the list uses its
 * default one.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.pc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ValueMapItem;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowHandledTaskRepository;
import kd.hrmp.hrobs.common.enums.TerminalEnum;
import kd.hrmp.hrobs.formplugin.utils.WorkflowPluginUtils;

/**
 * 工作流单据列表已处理页签 插件
 */
public final class WorkflowHandledListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {

        QFilter[] filters = WorkFlowHandledTaskRepository.getRepository()
                .buildFilters(null, null, TerminalEnum.PC);

        List<QFilter> customQFilters = event.getCustomQFilters();
        // The repository filters are added to the event's existing custom filters rather than
        // replacing them.
        customQFilters.addAll(Arrays.stream(filters).collect(Collectors.toList()));
        event.setOrderBy("modifydate desc");
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        WorkflowPluginUtils.billListHyperLinkClick(this, args,
                this.getView(), "handled");
    }

    @Override
    public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
        super.listColumnCompareTypesSet(args);
        String listFieldKey = args.getListFieldKey();
        // 移除与此页签无关的处理状态选项
        if (HRStringUtils.equals(listFieldKey, "handlestate")) {
            List<String> tabStates = new ArrayList<>();
            Collections.addAll(tabStates,
                    "approve", "reject", "forceReject", "terminate",
                    "handled");
            List<ValueMapItem> comboItems = args.getComboItems();
            // The loop walks backwards so that a removal never shifts indexes still to be visited.
            // For example, with three items, removing index 2 leaves indexes 0 and 1 in place.
            // Only values among the five listed survive, and an empty combo list skips the loop
            // entirely.
            for (int i = comboItems.size() - 1; i >= 0; i--) {
                ValueMapItem valueMapItem = comboItems.get(i);
                String value = valueMapItem.getValue();
                if (!tabStates.contains(value)) {
                    comboItems.remove(valueMapItem);
                }
            }
        }
    }
}
