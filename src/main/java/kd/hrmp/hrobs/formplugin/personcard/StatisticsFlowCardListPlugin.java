/*
 * Opens an employee's detail form when a row hyperlink is clicked, and serves as the base for the
 * flow lists in this package, which add their own filters. The click hands the row's primary key
 * to doOpEmpDetail. That method reads the employee, assignment and relation ids and the name for
 * that id from the hrobs_homquery query entity, fills a parameter map, and passes the map to
 * TeamEmpHelper to build the form. An empty map means nothing matched and ends in an error notice.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

public class StatisticsFlowCardListPlugin extends QueryListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsFlowCardListPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        Object primaryKeyValue = ((BillListHyperLinkClickEvent)args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        this.doOpEmpDetail(primaryKeyValue);
        // Cancels the list's default hyperlink handling once the detail form has been requested.
        args.setCancel(true);
    }

    private void doOpEmpDetail(Object primaryKeyValue) {
        QFilter filter = new QFilter("id", "=", primaryKeyValue);
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hrobs_homquery");
        Map<String, Object> customParamMap = new HashMap(10);
        // try-with-resources closes the DataSet even if reading a row throws; the ordering
        // argument is null.
        try (DataSet queryDataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType, "employee.id,employee.name,assignment.id,empposorgrel.id",
                new QFilter[]{filter}, null)) {
            Row next = null;
            // Drains every row and keeps only the last one, so if several rows share the id, the
            // last one read wins.
            while (queryDataSet.hasNext()) {
                next = queryDataSet.next();
            }
            if (next != null) {
                Object employeeId = next.get("employee.id");
                customParamMap.put("employeeId", employeeId);
                Object assignmentId = next.get("assignment.id");
                // An empty assignment or relation id becomes 0L, so both keys always have a value;
                // for example, a row with no assignment gives assignmentId 0.
                customParamMap.put("assignmentId", ObjectUtils.isEmpty(assignmentId) ? 0L : assignmentId);
                Object empposorgrelId = next.get("empposorgrel.id");
                customParamMap.put("empposorgrelId", ObjectUtils.isEmpty(empposorgrelId) ? 0L : empposorgrelId);
                customParamMap.put("employeeName", next.get("employee.name"));
            }
        }
        // The map is filled only when a row was found, so an empty map means no match.
        if (customParamMap.isEmpty()) {
            getView().showErrorNotification("data not found.");
            return;
        }
        LOG.info("customParamMap: {}", customParamMap);
        String appId = TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
        FormShowParameter showParameter = TeamEmpHelper.opEmpDetail(customParamMap, getView().getFormShowParameter().getParentPageId(), appId);
        this.getView().showForm(showParameter);

    }


}
