/*
 * Drives a mobile team page around one admin-org field. On first bind it picks a default org the
 * user may see, stores that org id in the page cache keys currentTreeNodeId and page_orgids, and
 * puts the org into the field. The user's authorized-org result is fetched once and cached as JSON
 * in the page cache. That cached result is then used both to choose the default and to limit the
 * org picker. Picking another org rewrites the same cache keys and calls TeamEmpHelper.updateTab,
 * while clearing the field puts the previous org back.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.metadata.edit.AdminOrgFieldEdit;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

import org.apache.commons.collections.MapUtils;

public final class MyTeamMobFormPlugin extends AbstractMobFormPlugin implements ClickListener, BeforeF7SelectListener  {


    private static final Log LOGGER = LogFactory.getLog(MyTeamMobFormPlugin.class);


    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // The cast assumes the hradminorgfield control is an AdminOrgFieldEdit; registering here
        // makes beforeF7Select run each time that field's picker opens.
        AdminOrgFieldEdit adminOrgFieldEdit = this.getControl("hradminorgfield");
        adminOrgFieldEdit.addBeforeF7SelectListener(this);
    }

    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        AuthorizedOrgResult authorizedOrgResult = this.getAuthorizedOrgResult();
        // Users without all-org permission get an id filter on their permitted list, so a null or
        // empty list leaves nothing to pick; only full-permission users see the picker unfiltered.
        if (!authorizedOrgResult.isHasAllOrgPerm()) {
            QFilter qFilter = new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs());
            showParameter.getListFilterParameter().setFilter(qFilter);
        }

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        LOGGER.info("MyTeamMobFormPlugin preOpenForm status ",args.getFormShowParameter().getStatus());
        // Every open is forced into EDIT status whatever status the caller asked for; the log line
        // before it records the requested status.
        args.getFormShowParameter().setStatus(OperationStatus.EDIT);
    }

    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);
        this.setHradminorgfield();
    }

    private void setHradminorgfield() {
        // Runs only while the field is still empty, so a value already bound is kept and the cache
        // keys are left as they are.
        Object hradminorgfield = this.getModel().getDataEntity().get("hradminorgfield");
        if (null == hradminorgfield) {
            AuthorizedOrgResult authorizedOrgResult = this.getAuthorizedOrgResult();
            // Stays 0 when no permitted org is found, and that 0 is still cached and passed to
            // loadSingle below.
            Long currentOrgId = 0L;
            if (authorizedOrgResult.isHasAllOrgPerm()) {
                Date date = new Date();
                Long structId = 1010L;
                // For full-permission users the default is the root returned for structure id 1010
                // as of the current time, read from the id key of the result map.
                Map<String, Object> rootResultMap = (Map)TeamEmpHelper.invokeHAOSBizService("IHAOSStructProjectService", "queryRootByStructId", new Object[]{structId, date});
                LOGGER.info("HasAllOrgPerm");
                currentOrgId = MapUtils.getLong(rootResultMap, "id");
            } else {
                LOGGER.info("not HasAllOrgPerm");
                if (null != authorizedOrgResult.getHasPermOrgs() && authorizedOrgResult.getHasPermOrgs().size() > 0) {
                    List<Long> hasPermOrgsList = authorizedOrgResult.getHasPermOrgs();
                    // Restricts the query to permitted ids that are enabled and current versions,
                    // ordered by structlongnumber; the first row returned becomes the default org.
                    QFilter filter = new QFilter("id", "in", hasPermOrgsList);
                    filter.and(new QFilter("enable", "=", "1"));
                    filter.and(new QFilter("iscurrentversion", "=", "1"));
                    long startTime = System.currentTimeMillis();
                    DynamicObject[] orgObjects = (DynamicObject[])TeamEmpHelper.invokeHAOSBizService("IHAOSBatchAdminOrgInfoQueryService", "queryOrgDetailDys", new Object[]{"id,name,number,structlongnumber,sortcode,parentorg", filter, "structlongnumber"});
                    long endTime = System.currentTimeMillis();
                    // Elapsed milliseconds are divided by 1000 with integer division, so a 1999 ms
                    // call logs as 1 s.
                    LOGGER.info("DispatchServiceHelper beforeBindData searchTreeNodeByOrgId {} , methodName :{}，used {} s ", new Object[]{"IHAOSBatchAdminOrgInfoQueryService", "queryOrgDetailDys", (endTime - startTime) / 1000L});
                    if (null != orgObjects && orgObjects.length > 0) {
                        currentOrgId = orgObjects[0].getLong("id");
                    }
                } else {
                    LOGGER.error("authorizedOrgResult.getHasPermOrgs() is null");
                }
            }

            // page_orgids always holds a one-element JSON list here, for example [123] for org
            // 123, the same shape updateHrAdminOrg writes.
            List<Long> orgIdList = new ArrayList(10);
            orgIdList.add(currentOrgId);
            this.getPageCache().put("currentTreeNodeId", String.valueOf(currentOrgId));
            this.getPageCache().put("page_orgids", SerializationUtils.toJsonString(orgIdList));
            // The org is loaded by id from haos_adminorghrf7 and set on the data entity before
            // binding finishes, so the page first shows with this org selected.
            DynamicObject adminOrg = BusinessDataServiceHelper.loadSingle(currentOrgId, "haos_adminorghrf7");
            this.getModel().getDataEntity().set("hradminorgfield", adminOrg);
        }
    }

    /**
     * Returns the cached result when AUTH_ORIZED_ORG_RESULT is present. Otherwise it asks the
     * permission service for the current user's admin orgs on hrobs_myteam and the adminorg field,
     * then caches the result so later calls on this page skip the lookup.
     */
    private AuthorizedOrgResult getAuthorizedOrgResult() {
        if (this.getPageCache().get("AUTH_ORIZED_ORG_RESULT") != null) {
            return SerializationUtils.fromJsonString(this.getPageCache().get("AUTH_ORIZED_ORG_RESULT"), AuthorizedOrgResult.class);
        } else {
            String appId = TeamEmpHelper.getCheckRightIDAppID(this.getView().getFormShowParameter());
            long currUserId = RequestContext.get().getCurrUserId();
            AuthorizedOrgResult authorizedOrgResult = HRPermissionServiceHelper.getUserAdminOrgs(currUserId, appId, "hrobs_myteam", "47150e89000000ac", "adminorg", null);
            this.getPageCache().put("AUTH_ORIZED_ORG_RESULT", SerializationUtils.toJsonString(authorizedOrgResult));
            return authorizedOrgResult;
        }
    }

    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        IDataEntityProperty property = args.getProperty();
        // Only changes to hradminorgfield are handled here; other fields just go through the base
        // class.
        if (HRStringUtils.equals(property.getName(), "hradminorgfield")) {
            this.updateHrAdminOrg(args);
        }

    }

    private void updateHrAdminOrg(PropertyChangedArgs args) {
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first change entry is read, which fits a single header field.
        DynamicObject currentOrg = (DynamicObject)changeSet[0].getNewValue();
        if (currentOrg == null) {
            DynamicObject oldCurrentOrg = (DynamicObject)changeSet[0].getOldValue();
            // The old org is written back in model initialization mode, so the revert counts as
            // initialization rather than a new user edit, and clearing the field simply restores
            // the previous org.
            this.getModel().beginInit();
            this.getModel().getDataEntity().set("hradminorgfield", oldCurrentOrg);
            this.getModel().endInit();
        } else {
            List<Long> orgIdList = new ArrayList(10);
            Long currentOrgId = currentOrg.getLong("id");
            orgIdList.add(currentOrgId);
            // Cache keys are written before TeamEmpHelper.updateTab is called, so anything it
            // triggers sees the newly chosen org id.
            this.getPageCache().put("currentTreeNodeId", String.valueOf(currentOrgId));
            this.getPageCache().put("page_orgids", SerializationUtils.toJsonString(orgIdList));
            TeamEmpHelper.updateTab(this.getView());
        }
    }
}
