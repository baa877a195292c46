/*
 * Filters a query list to rows with billstatus B, C, D or G and quitstatus "0", and replaces the
 * row hyperlink action with opening the employee detail form. doOpEmpDetail looks up the clicked
 * row's id in hrobs_waithtmquery to find the employee. Unlike the other card lists, it does not
 * take the relation id from that query: it loads a separate hrpi_empposorgrel record for the
 * employee. The resulting map goes to TeamEmpHelper together with the list's parent page id.
 */
package kd.hrmp.hrobs.formplugin.personcard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

public final class WaitHtmCardListPlugin extends QueryListPlugin {
    private static final Log LOG = LogFactory.getLog(WaitHtmCardListPlugin.class);


    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        qFilters.add(new QFilter("billstatus", "in", Arrays.asList("B", "C", "D", "G")));
        qFilters.add(new QFilter("quitstatus", "=", "0"));
        LOG.info("setFilter: {}", qFilters);
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        Object primaryKeyValue = ((BillListHyperLinkClickEvent)args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        this.doOpEmpDetail(primaryKeyValue);
        // Cancelling suppresses the default hyperlink action, so only the detail form opens.
        args.setCancel(true);
    }

    private void doOpEmpDetail(Object primaryKeyValue) {
        QFilter filter = new QFilter("id", "=", primaryKeyValue);
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hrobs_waithtmquery");
        Map<String, Object> customParamMap = new HashMap(10);

        // These conditions are built once and reused for the relation lookup; they pick the
        // employee's primary relation on a primary assignment that is not deleted and is the
        // latest in its sequence.
        QFilter isPrimaryFilter = new QFilter("isprimary", "=", "1");
        QFilter isAssignPrimaryFilter = new QFilter("assignment.isprimary", "=", "1");
        QFilter isseqlatestrecordFilter = new QFilter("isseqlatestrecord", "=", "1");//公共取数条件
        QFilter isDeletedFilter = new QFilter("isdeleted", "=", Boolean.FALSE);
        HRBaseServiceHelper hrBaseServiceHelper =new HRBaseServiceHelper("hrpi_empposorgrel");

        // The selected fields reach the employee through bb_em_tid, and try-with-resources closes
        // the DataSet.
        try (DataSet queryDataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType,
                                                                                      "id,bb_em_tid.id,bb_em_tid.name,bb_em_tid.assignment.id",
                                                                                      new QFilter[]{filter}, null)) {
            Row next = null;
            // All rows are read and only the last one is kept.
            while (queryDataSet.hasNext()) {
                next = queryDataSet.next();
            }
            if (next != null) {
                Object employeeId = next.get("bb_em_tid.id");
                customParamMap.put("employeeId", employeeId);
                QFilter employeeFilter=new QFilter("employee.id", "=", employeeId);
                // If no relation matches, the map simply lacks empposorgrelId while employeeId,
                // assignmentId and employeeName are still set, so the form still opens.
                DynamicObject empPosOrgRel = hrBaseServiceHelper.loadDynamicObject(new QFilter[] {  employeeFilter, isPrimaryFilter,isAssignPrimaryFilter,isDeletedFilter,isseqlatestrecordFilter });
                // An empty assignment id becomes 0L; for example, an employee with no assignment
                // gives assignmentId 0.
                customParamMap.put("assignmentId", ObjectUtils.isEmpty(next.get("bb_em_tid.assignment.id"))?0L:next.get("bb_em_tid.assignment.id"));
                if (empPosOrgRel!=null){
                    customParamMap.put("empposorgrelId", ObjectUtils.isEmpty(empPosOrgRel.get("id")) ? 0L : empPosOrgRel.get("id"));
                }
                customParamMap.put("employeeName", next.get("bb_em_tid.name"));
            }
        }
        // The map is empty only when no row matched the clicked id, since any matched row writes
        // at least employeeId.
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
