/*
 * Restricts the inherited employee list to rows whose hrpi_empentrel.laborreltype equals 1020 and
 * whose hrpi_empposorgrel assignment id is greater than 0, on top of the current-record filters
 * from StatisticsEmpCardListPlugin.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

public final class StatisticsInternEmpCardListPlugin extends StatisticsEmpCardListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsInternEmpCardListPlugin.class);
    public static final long LABORRELTYPE_1020 = 1020L;

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        // Same shape as StatisticsEmployEmpCardListPlugin; only the laborreltype value differs.
        QFilter laborRelTypeFilter = new QFilter("hrpi_empentrel.laborreltype", "=", LABORRELTYPE_1020);
        QFilter assignmentFilter = new QFilter("hrpi_empposorgrel.assignment.id", ">", 0L);
        qFilters.add(laborRelTypeFilter);
        qFilters.add(assignmentFilter);
        LOG.info("setFilter: {}", qFilters);

    }
}
