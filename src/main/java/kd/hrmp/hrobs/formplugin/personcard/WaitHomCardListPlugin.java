/*
 * Filters a query list to rows whose enrollstatus is "1" or "2", appended after the parent
 * QueryListPlugin's own conditions; no click handling is added, so row hyperlinks keep the list's
 * default behaviour.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;

public final class WaitHomCardListPlugin extends QueryListPlugin {
    private static final Log LOG = LogFactory.getLog(WaitHomCardListPlugin.class);


    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        qFilters.add(new QFilter("enrollstatus", "in", Lists.newArrayList("1", "2")));
        LOG.info("setFilter: {}", qFilters);
    }

}
