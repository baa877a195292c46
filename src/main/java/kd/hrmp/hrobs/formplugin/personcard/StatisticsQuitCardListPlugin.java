/*
 * Limits the inherited flow list to rows with datastatus "1" and flowtype "2", without the
 * chgevent condition that StatisticsFlowOutCardListPlugin adds; row clicks open the employee
 * detail form as in the parent.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public final class StatisticsQuitCardListPlugin extends StatisticsFlowCardListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsQuitCardListPlugin.class);


    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        QFilter empOutFilter = new QFilter("flowtype", "=", "2");
        qFilters.add(datastatusFilter);
        qFilters.add(empOutFilter);
        LOG.info("setFilter: {}", qFilters);
    }
}
