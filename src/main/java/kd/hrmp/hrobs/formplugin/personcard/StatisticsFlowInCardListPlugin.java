/*
 * Limits the flow list inherited from StatisticsFlowCardListPlugin to rows where datastatus and
 * flowtype are both "1", appended after the parent's conditions; row clicks open the employee
 * detail form as in the parent.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public final class StatisticsFlowInCardListPlugin extends StatisticsFlowCardListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsFlowInCardListPlugin.class);
    public static final long CHGEVENT_1010 = 1010L;

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        QFilter empInFilter = new QFilter("flowtype", "=", "1");
        qFilters.add(datastatusFilter);
        qFilters.add(empInFilter);
        LOG.info("setFilter: {}", qFilters);
    }
}
