/*
 * Shows a mobile list of department managers taken from the parent view, and opens an employee's
 * detail when the user taps the name or leader panel. The list filter comes from
 * TeamEmpHelper.getDepManagerIdList on the parent view, so the list is narrowed only when another
 * view opened this form. A tap reads the selected row's key and looks up the employee and their
 * admin org. It then checks view permission on that org for the app id, and only then shows the
 * mobile detail form.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

public final class TeamDepManagerMobFormPlugin extends AbstractMobBillPlugIn implements ClickListener {

    private static final Log LOGGER = LogFactory.getLog(TeamDepManagerMobFormPlugin.class);


    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);


    }

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Container leaderemplap = this.getControl("leaderemplap");
        leaderemplap.addClickListener(this);
        Container namelap = this.getControl("namelap");
        namelap.addClickListener(this);

    }

    @Override
    public void beforeBindData(final EventObject event) {
        super.beforeBindData(event);
        BillList billList = this.getControl("billlistap");

        // Opened without a parent view, the list keeps its design-time filter.
        if(getView().getParentView() == null){
            return;
        }

        List<Long> depManagerIdList = TeamEmpHelper.getDepManagerIdList(getView().getParentView());
        // Only rows whose id is among the returned manager ids stay in the list.
        billList.setFilter(new QFilter("id", "in",depManagerIdList));

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Both panels lead to the same detail; clicks from any other control are ignored.
        if("namelap".equals(key) || "leaderemplap".equals(key)){
            BillList billList = this.getControl("billlistap");
            ListSelectedRow currentSelectedRowInfo = billList.getCurrentSelectedRowInfo();
            // A tap with no selected row opens nothing.
            if(currentSelectedRowInfo == null){
                return;
            }
            // The cast assumes the list's primary key is a Long.
            Long primaryKeyValue = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
            doOpEmpDetail(primaryKeyValue);
        }
    }

    private void doOpEmpDetail(Object primaryKeyValue) {
        // The employee is looked up by employee.id; an empty map means no record was found and
        // ends with an error notice.
        Map<String,Object> customParamMap =  TeamEmpHelper.queryTeamEmpInfoWithAdminOrg("employee.id",primaryKeyValue);
        LOGGER.info("TeamDepManagerMobFormPlugin#doOpEmpDetail customParamMap:{}",customParamMap);
        if(customParamMap.isEmpty()){
            this.getView().showErrorNotification(ResManager.loadKDString("未找到该人员信息，请联系系统管理员。",
                    "TeamEmpDetailFormPlugin_5", "hrmp-hrobs-formplugin", new Object[0]));
            return;
        }
        String appId = TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
        Long adminOrgId = (Long) customParamMap.get("adminorgId");
        // Permission is judged on the admin org returned by the lookup, so a manager in an org
        // outside the user's rights is refused.
        if(!TeamEmpHelper.checkAdminOrgViewPermission(appId,adminOrgId)){
            this.getView().showErrorNotification(ResManager.loadKDString("您没有权限查看该部门负责人信息。",
                    "TeamEmpDetailFormPlugin_6", "hrmp-hrobs-formplugin", new Object[0]));
            return;
        }

        FormShowParameter mobileFormShowParameter = TeamEmpHelper.opMobEmpDetail(customParamMap,appId);
        getView().showForm(mobileFormShowParameter);
    }
}
