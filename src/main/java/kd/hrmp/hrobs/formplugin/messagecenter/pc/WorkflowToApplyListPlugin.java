/*
 * Drives the to-apply tab of the workflow bill list. The to-apply repository's filters are
 * appended to the list's custom filters, and rows are ordered by modifydate descending. A
 * dedicated data provider replaces the default one before the list is built, and hyperlink clicks
 * are handed to the shared utility under the "toApply" key.
 */
package kd.hrmp.hrobs.formplugin.messagecenter.pc;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrobs.business.domain.repository.WorkFlowToApplyRepository;
import kd.hrmp.hrobs.formplugin.messagecenter.provider.WorkflowToApplyListDataProvider;
import kd.hrmp.hrobs.formplugin.utils.WorkflowPluginUtils;

/**
 * 工作流单据列表待申请页签 插件
 */
public final class WorkflowToApplyListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        QFilter[] filters = WorkFlowToApplyRepository.getRepository().buildFilters(null, null);
        List<QFilter> customQFilters = event.getCustomQFilters();
        // The filters are appended, so existing custom filters on the event remain in force.
        customQFilters.addAll(Arrays.stream(filters).collect(Collectors.toList()));
        event.setOrderBy("modifydate desc");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new WorkflowToApplyListDataProvider());
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        WorkflowPluginUtils.billListHyperLinkClick(this, args,
                this.getView(), "toApply");
    }

}
