/*
 * Restricts a query-backed list to rows that are current, not deleted and primary, and that have
 * employment, trial-period and position-assignment data. It also replaces the default hyperlink
 * action with opening an employee detail form. On a click, the row's primary key is looked up
 * again through the hrobs_waitregquery query entity. That lookup gathers the employee id, name,
 * assignment id and position-relation id, which go as custom parameters to TeamEmpHelper to build
 * the form. If nothing is found, an error notification is shown instead.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

/**
 * @desc: 待转正人员的列表插件
 */
public final class WaitRegCardListPlugin extends QueryListPlugin {
    private static final Log LOG = LogFactory.getLog(WaitRegCardListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        // These filters are appended after super.setFilter, so they narrow whatever filters the
        // base list already set. The three "!= null" conditions keep only rows whose employment,
        // trial-period and position-relation references are filled.
        qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        qFilters.add(new QFilter("isdeleted", "=", "0"));
        qFilters.add(new QFilter("isprimary", "=", "1"));
        qFilters.add(new QFilter("hrpi_empentrel", "!=", null));
        qFilters.add(new QFilter("hrpi_trialperiod", "!=", null));
        qFilters.add(new QFilter("hrpi_empposorgrel", "!=", null));
        LOG.info("setFilter: {}", qFilters);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Object primaryKeyValue = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        this.doOpEmpDetail(primaryKeyValue);
        // Cancelling stops the list's own hyperlink handling, so only the detail form opened above
        // appears.
        args.setCancel(true);
    }

    private void doOpEmpDetail(Object primaryKeyValue) {
        // If the query ever returned several rows, each put below would overwrite the last, so the
        // map would hold the values of the final row.
        QFilter filter = new QFilter("id", "=", primaryKeyValue);
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hrobs_waitregquery");
        Map<String, Object> customParamMap = new HashMap<>(10);
        try (DataSet queryDataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType, "id,name,hrpi_empposorgrel.id,hrpi_empposorgrel.assignment.id", new QFilter[]{filter}, null)) {
            while (queryDataSet.hasNext()) {
                Row next = queryDataSet.next();
                customParamMap.put("employeeId", next.get("id"));
                // Empty ids become 0L, so a found row always yields both keys. For example, an
                // employee without an assignment is passed as assignmentId=0.
                customParamMap.put("assignmentId", ObjectUtils.isEmpty(next.get("hrpi_empposorgrel.assignment.id")) ? 0L : next.get("hrpi_empposorgrel.assignment.id"));
                customParamMap.put("empposorgrelId", ObjectUtils.isEmpty(next.get("hrpi_empposorgrel.id")) ? 0L : next.get("hrpi_empposorgrel.id"));
                customParamMap.put("employeeName", next.get("name"));
            }
        }
        // An empty map means the query matched no row for the clicked key.
        if (customParamMap.isEmpty()) {
            this.getView().showErrorNotification("data not found.");
            return;
        }
        LOG.info("customParamMap: {}", customParamMap);
        // The app id comes from the current form's show parameters and is passed with the parent
        // page id, so the detail form is built in the same context as this list.
        String appId = TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
        FormShowParameter formShowParameter = TeamEmpHelper.opEmpDetail(customParamMap, this.getView().getFormShowParameter().getParentPageId(), appId);
        this.getView().showForm(formShowParameter);
    }
}
