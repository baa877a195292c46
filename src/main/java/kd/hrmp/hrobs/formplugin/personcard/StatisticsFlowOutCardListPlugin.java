/*
 * Limits the inherited flow list to rows with datastatus "1", flowtype "2" and a change category
 * whose chgevent equals CHGEVENT_1070, appended after the parent's conditions; row clicks open the
 * employee detail form as in StatisticsFlowCardListPlugin.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public final class StatisticsFlowOutCardListPlugin extends StatisticsFlowCardListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsFlowOutCardListPlugin.class);
    public static final long CHGEVENT_1070 = 1070L;

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        QFilter datastatusFilter = new QFilter("datastatus", "=", "1");
        QFilter empOutFilter = new QFilter("flowtype", "=", "2");
        // This condition is what sets this list apart from StatisticsQuitCardListPlugin, which
        // keeps only the other two.
        QFilter empResignFilter = new QFilter("chgcategory.chgevent", "=", CHGEVENT_1070);
        qFilters.add(datastatusFilter);
        qFilters.add(empOutFilter);
        qFilters.add(empResignFilter);
        LOG.info("setFilter: {}", qFilters);
    }
}
