/*
 * Limits the flow list inherited from StatisticsFlowCardListPlugin to rows with datastatus "1",
 * flowtype "1" and a change category whose chgevent equals CHGEVENT_1010; row clicks still open
 * the employee detail form through the parent.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.List;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public final class StatisticsEntryCardListPlugin extends StatisticsFlowCardListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsEntryCardListPlugin.class);
    public static final long CHGEVENT_1010 = 1010L;

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        QFilter empInFilter = new QFilter("flowtype", "=", "1");
        // This condition is the only difference from StatisticsFlowInCardListPlugin, which adds
        // the other two.
        QFilter empEntryFilter = new QFilter("chgcategory.chgevent", "=", CHGEVENT_1010);
        qFilters.add(datastatusFilter);
        qFilters.add(empInFilter);
        qFilters.add(empEntryFilter);
        LOG.info("setFilter: {}", qFilters);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }
}
