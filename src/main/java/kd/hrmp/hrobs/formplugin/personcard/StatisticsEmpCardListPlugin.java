/*
 * Narrows a query list to current employee rows and, when a row's hyperlink is clicked, opens that
 * employee's detail form instead of the list's default action. setFilter appends five fixed
 * conditions after the parent's own, and the subclasses in this package call it through super
 * before adding theirs, so every one of them keeps these conditions. A click passes the row's
 * primary key to doOpEmpDetail. That method re-reads the row from the hrobs_teamempinfo_q query
 * entity, packs the employee, assignment and relation ids and the name into a parameter map, and
 * hands the map to TeamEmpHelper to build the form to show.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

public class StatisticsEmpCardListPlugin extends QueryListPlugin {
    private static final Log LOG = LogFactory.getLog(StatisticsEmpCardListPlugin.class);


    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // The parent's conditions go in first, and the ones below are appended to the same list
        // the event holds, so the query keeps both sets.
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        // A row passes only if it is the latest in its time sequence, hired on the related
        // hrpi_empentrel, not deleted, current, and the latest in its sequence; every flag is
        // compared as the string "1" or "0".
        qFilters.add(new QFilter("ismaxtimeseqrecord","=", "1"));
        qFilters.add(new QFilter("hrpi_empentrel.ishired","=", "1"));
        qFilters.add(new QFilter("isdeleted", "=", "0"));
        qFilters.add(new QFilter("iscurrentdata", "=", "1"));
        qFilters.add(new QFilter("isseqlatestrecord", "=", "1"));
        LOG.info("StatisticsEmpCardListPlugin#setFilter {}", qFilters);
    }


    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The cast expects the click to come from a bill list; the clicked row's primary key is
        // the id later looked up in the query entity.
        Object primaryKeyValue = ((BillListHyperLinkClickEvent)args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        this.doOpEmpDetail(primaryKeyValue);
        // Cancelling stops the list's own hyperlink handling, so only the detail form requested
        // above opens.
        args.setCancel(true);
    }

    private void doOpEmpDetail(Object primaryKeyValue) {
        List<QFilter> qFilters = new ArrayList(8);
        qFilters.add(new QFilter("id", "=", primaryKeyValue));
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hrobs_teamempinfo_q");
        Map<String, Object> customParamMap = new HashMap(10);

        // Selects by the clicked id, ordered by id; if no row matches, the collection is empty and
        // the user gets an error notice rather than an exception.
        DynamicObjectCollection teamEmpInfoColl = HRQueryEntityHelper.getInstance().getQueryDyoColl(queryEntityType, "id,hrpi_employee.id,hrpi_employee.name,assignment.id", qFilters.toArray(new QFilter[0]), "id");
        if (teamEmpInfoColl.isEmpty()) {
            getView().showErrorNotification("data not found.");
            return;
        }

        // Only the first row is used; any further rows returned for the same id are ignored.
        final DynamicObject teamEmpInfoDy = teamEmpInfoColl.get(0);
        customParamMap.put("employeeId", teamEmpInfoDy.get("hrpi_employee.id"));
        customParamMap.put("assignmentId", teamEmpInfoDy.get("assignment.id"));
        // empposorgrelId is filled with this query entity's own row id, not with a separate
        // relation lookup.
        customParamMap.put("empposorgrelId", teamEmpInfoDy.get("id"));
        customParamMap.put("employeeName", teamEmpInfoDy.get("hrpi_employee.name"));

        LOG.info("TeamEmpCardListPlugin#doOpEmpDetail customParamMap:{}", customParamMap);
        // The app id comes from this list's own show parameters, and the detail form is built
        // against the list's parent page id.
        String appId = TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
        FormShowParameter showParameter = TeamEmpHelper.opEmpDetail(customParamMap, getView().getFormShowParameter().getParentPageId(),appId);
        this.getView().showForm(showParameter);

    }


}
