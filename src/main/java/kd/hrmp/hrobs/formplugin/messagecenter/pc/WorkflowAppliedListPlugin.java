/*
 * Drives the applied tab of the workflow bill list. setFilter appends the applied repository's
 * filters, orders rows by modifydate descending and drops an empty main-org filter.
 * beforeCreateListDataProvider swaps in a dedicated data provider, and hyperlink clicks are handed
 * to the shared utility under the key "applyed".
 */
package kd.hrmp.hrobs.formplugin.messagecenter.pc;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowAppliedRepository;
import kd.hrmp.hrobs.formplugin.messagecenter.provider.WorkflowAppliedListDataProvider;
import kd.hrmp.hrobs.formplugin.utils.WorkflowPluginUtils;

/**
 * 工作流单据列表已申请页签 插件
 */
public final class WorkflowAppliedListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        QFilter[] filters = WorkFlowAppliedRepository.getRepository().buildFilters(null, null);
        List<QFilter> customQFilters = event.getCustomQFilters();

        // The repository filters are appended, so custom filters already on the event stay in
        // force alongside them.
        customQFilters.addAll(Arrays.stream(filters).collect(Collectors.toList()));
        event.setOrderBy("modifydate desc");

        // 主组织过滤值为空时移除主组织过滤
        QFilter mainOrgQFilter = event.getMainOrgQFilter();
        // Only a filter that is present with an empty value is removed. A filter carrying a value,
        // or no filter at all, is left unchanged.
        if (mainOrgQFilter != null && ObjectUtils.isEmpty(mainOrgQFilter.getValue())) {
            event.setMainOrgQFilter(null);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new WorkflowAppliedListDataProvider());

    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        WorkflowPluginUtils.billListHyperLinkClick(this, args,
                this.getView(), "applyed");
    }

}
