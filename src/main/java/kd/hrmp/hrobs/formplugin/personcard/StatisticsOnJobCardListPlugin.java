/*
 * Adds no conditions of its own: the list shows every row that passes the current-employee filters
 * set in StatisticsEmpCardListPlugin, and setFilter here only logs the combined list.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public final class StatisticsOnJobCardListPlugin extends StatisticsEmpCardListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsOnJobCardListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        LOG.info("setFilter: {}", qFilters);
    }
}
