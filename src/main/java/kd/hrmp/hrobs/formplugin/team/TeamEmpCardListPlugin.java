/*
 * Lists team employees as mobile cards, filtered by the org chosen in the parent view. A card tap,
 * a vector tap or a hyperlink opens that employee's detail. The parent's page cache is the shared
 * state: page_orgids and currentTreeNodeId give the selected org, and checkboxfield says whether
 * sub-org employees are included. Toggling the checkbox writes that flag back into the same cache
 * and redraws the view. Closing this list also closes its parent.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

public final class TeamEmpCardListPlugin extends QueryListPlugin implements ClickListener {

    private static final Log LOG = LogFactory.getLog(TeamEmpCardListPlugin.class);


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Container cardflexpanel = this.getView().getControl("cardflexpanelap");
        cardflexpanel.addClickListener(this);
        Vector vector = this.getView().getControl("vectorap");
        vector.addClickListener(this);

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setCustomParam("ismergerows",Boolean.FALSE);


    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        IFormView parentView = getView().getParentView();
        if (parentView!=null) {
            // The checkbox is restored from the parent's cache, so its state carries over when
            // this list is rebuilt; anything other than the string true counts as unchecked.
            String checkboxfield = parentView.getPageCache().get("checkboxfield");
            if ("true".equals(checkboxfield)) {
                this.getModel().getDataEntity().set("checkboxfield", Boolean.TRUE);
            } else {
                this.getModel().getDataEntity().set("checkboxfield", Boolean.FALSE);
            }
            this.getView().updateView("checkboxfield");
        }

    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        List<QFilter> qFilters = setFilterEvent.getQFilters();
        if (CollectionUtils.isNotEmpty(qFilters)) {
            // Incoming filters on id are removed before the common team filters and the
            // ismaxtimeseqrecord condition are added.
            qFilters.removeIf(qFilter -> {
                return "id".equals(qFilter.getProperty());
            });
        }
        TeamEmpHelper.setMainCommonFilter(qFilters);
        qFilters.add(new QFilter("ismaxtimeseqrecord", "=", "1"));

        IFormView parentView =this.getView().getParentView();
        // A missing or empty cached flag defaults to false.
        String checkboxfield = "false";
        if(parentView != null) {
            checkboxfield = StringUtils.isEmpty(parentView.getPageCache().get("checkboxfield")) ? "false" : parentView.getPageCache().get("checkboxfield");
        }
        // Without a parent view only the common filters apply, and the org condition is skipped.
        if(parentView == null){
            return;
        }
        String orgIdsJson = parentView.getPageCache().get("page_orgids");
        String currentNodeId = parentView.getPageCache().get("currentTreeNodeId");
        // page_orgids only decides whether an org filter is added; the org actually used is
        // currentTreeNodeId.
        if(StringUtils.isNotEmpty(orgIdsJson)){
            if("true".equals(checkboxfield)){//包含子级人员
                String appId = getAppId();
                AuthorizedOrgResult userHasPermOrgs = getUserAdminOrgs(appId);

                List<Long> currentOrgIdList = new ArrayList<>();
                currentOrgIdList.add(Long.valueOf(currentNodeId));
                // Fetches the sub-orgs of the current node as of now; each result map's orgId is
                // parsed to a Long.
                List<Map<String,Object>> resultList = (List<Map<String, Object>>) TeamEmpHelper.invokeHAOSBizService("IHAOSBatchAdminOrgInfoQueryService", "querySubOrgToList", new Object[]{currentOrgIdList, new Date(), null});
                List<Long> orgIdList = resultList.stream()
                        .filter(map -> {
                            // Full-permission users keep every returned org, and others keep only
                            // orgs in their permitted list. For example, sub-orgs 10, 11 and 12
                            // with permitted orgs 10 and 12 give adminorg.id in (10, 12).
                            return userHasPermOrgs.isHasAllOrgPerm()||!userHasPermOrgs.isHasAllOrgPerm()&&
                                    userHasPermOrgs.getHasPermOrgs().contains(Long.valueOf(map.get("orgId").toString()));
                        })
                        .map(map -> {
                            return Long.valueOf(map.get("orgId").toString());
                        })
                        .collect(Collectors.toList());

                qFilters.add(new QFilter("adminorg.id","in",orgIdList));

            }else {
                // When unchecked, only employees whose admin org is exactly the current node
                // match.
                qFilters.add(new QFilter("adminorg.id","=",currentNodeId));
            }
        }

        LOG.info("TeamEmpCardListPlugin#setFilter {}", qFilters);
    }

    private String getAppId() {
        return TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
    }

    private AuthorizedOrgResult getUserAdminOrgs(String appId) {
        return TeamEmpHelper.getUserAdminOrgs(appId, getView().getPageCache());
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // Only a click with a focused row opens a detail; a null key does nothing.
        Object focusRowPkId = getFocusRowPkId();
        if (Objects.nonNull(focusRowPkId)) {
            doOpEmpDetail(focusRowPkId);
        }
    }


    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        Object primaryKeyValue = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        doOpEmpDetail(primaryKeyValue);
        // Cancelling the event stops the default hyperlink handling once the detail has been
        // opened here.
        args.setCancel(true);
    }

    private void doOpEmpDetail(Object primaryKeyValue) {

        // The card's key is matched on id and the selected fields are handed to
        // TeamEmpHelper.opEmpDetail; an empty result shows an error instead.
        Map<String,Object> customParamMap =  TeamEmpHelper.queryTeamEmpInfo("id",primaryKeyValue,"id,hrpi_employee.id,hrpi_employee.name,assignment.id");
        if(customParamMap.isEmpty()){
            this.getView().showErrorNotification("data not found.");
            return;
        }
        LOG.info("TeamEmpCardListPlugin#doOpEmpDetail customParamMap:{}",customParamMap);

        String appId = TeamEmpHelper.getCheckRightIDAppID(getView().getFormShowParameter());
        FormShowParameter showParameter = TeamEmpHelper.opEmpDetail(customParamMap,getView().getFormShowParameter().getParentPageId(),appId);
        getView().showForm(showParameter);
    }


    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // If another handler already cancelled the close, the parent stays open.
        if (event.isCancel()) {
           return;
        }
        if(getView().getParentView() != null){
            // After closing the parent, its form action is sent so the parent's close is passed on
            // to the client.
            getView().getParentView().close();
            getView().sendFormAction(getView().getParentView());

        }

    }

    @Override
    public void beforePropertyChanged(PropertyChangedArgs args) {
        super.beforePropertyChanged(args);
        IDataEntityProperty property = args.getProperty();
        // The new checkbox value is written to the parent cache as true or false before the change
        // commits, then the whole view is redrawn.
        if(property.getName().equals("checkboxfield")){
            ChangeData changeData = args.getChangeSet()[0];
            Boolean newValue = (Boolean)changeData.getNewValue();
            IFormView parentView = this.getView().getParentView();
            if(parentView != null) {
                if (newValue) {
                    parentView.getPageCache().put("checkboxfield", "true");
                }else{
                    parentView.getPageCache().put("checkboxfield", "false");
                }
                this.getView().updateView();
            }
        }
    }
}
