/*
 * Restricts the employee list inherited from StatisticsEmpCardListPlugin to rows whose
 * hrpi_empentrel.laborreltype equals 1010 and whose assignment id is above 0, while keeping the
 * parent's current-record filters and its detail-form click handling.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public final class StatisticsEmployEmpCardListPlugin extends StatisticsEmpCardListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsEmployEmpCardListPlugin.class);
    public static final long LABORRELTYPE_1010 = 1010L;

    @Override
    public void setFilter(SetFilterEvent event) {
        // The parent's filters are added first, so these two narrow them rather than replace them.
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        QFilter laborRelTypeFilter = new QFilter("hrpi_empentrel.laborreltype", "=", LABORRELTYPE_1010);
        QFilter assignmentFilter = new QFilter("hrpi_empposorgrel.assignment.id", ">", 0L);
        qFilters.add(assignmentFilter);
        qFilters.add(laborRelTypeFilter);
        LOG.info("setFilter: {}", qFilters);
    }

}
