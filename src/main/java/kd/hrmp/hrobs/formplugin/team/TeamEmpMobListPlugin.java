/*
 * Drives the mobile team-member list. preOpenForm blocks non-super users who lack the query
 * permission. setFilter limits rows to current, latest, non-deleted records that have an
 * assignment, and optionally to the admin orgs the parent page cached. mobFilterSortInit presets
 * the posstatus filter to ON_JOB. beforePackageData writes each row's job level name into
 * sourcesyskey before the page is sent. A row tap replaces the default handling and opens the
 * member detail form through TeamEmpHelper.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.MobFilterSortInitEvent;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.list.plugin.IMobListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;

import org.apache.commons.collections.MapUtils;

/**
 * @Description 团队成员列表过滤条件：有效数据，业务状态---有效,最大时间切片
 */
public final class TeamEmpMobListPlugin extends AbstractMobListPlugin implements ListRowClickListener, IMobListPlugin {

    private static final Log LOGGER = LogFactory.getLog(TeamEmpMobListPlugin.class);

    private static final String POSSTATUS_ID = "posstatus.id";

    /**
     * Default value given to the posstatus.id filter column when the list opens.
     */
    private static final String ON_JOB = "1010";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        long userId = RequestContext.get().getCurrUserId();
        // 超级用户不判断 ；非超级用户的鉴权
        boolean superUser = PermissionServiceHelper.isSuperUser(userId);
        // Super users skip the check entirely, and hasRight is left as the platform set it.
        if (!superUser) {
            String appId = TeamEmpHelper.getCheckRightIDAppID(args.getFormShowParameter());
            long startTime = System.currentTimeMillis();
            boolean hasPermByPermItemNum = PermissionServiceHelper.checkPermission(userId, appId, "hrobs_teamempinfo_q",
                "47150e89000000ac");
            long endTime = System.currentTimeMillis();

            // The elapsed milliseconds are divided as longs, so the log shows whole seconds
            // truncated. For example, 1500 ms logs 1.
            LOGGER.info("HRQueryEntityHelper.getInstance().getQueryDataSet use time {}", (endTime - startTime) / 1000);

            if (hasPermByPermItemNum) {
                args.getFormShowParameter().setHasRight(true);
            } else {
                String msg = ResManager.loadKDString("无“团队成员”的“查询”权限，请联系管理员。", "TeamEmpMobListPlugin_0",
                    "hrmp-hrobs-formplugin", new Object[0]);
                // Cancelling with a message stops the list from opening and shows the text to the
                // user.
                args.getFormShowParameter().setHasRight(false);
                args.setCancelMessage(msg);
                args.setCancel(true);
            }
        }

    }

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        super.beforePackageData(event);
        DynamicObjectCollection dynamicObjectCollection = event.getPageData();
        // 按当前页数据的职级设置 sourcesyskey
        List<Long> idList = dynamicObjectCollection.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", idList);
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hrobs_teamempinfo_q");
        //查询hrobs_teamempinfo_q的id 和 hrpi_empjobrel.id
        Map<Long, Long> empjobrelIdMap = new HashMap<>(10);
        List<Long> empjobrelIdList = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        // Of the selected fields, only id and hrpi_empjobrel.id are read from the rows below.
        DataSet queryDataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(
                queryEntityType,
                "id,hrpi_employee.id,hrpi_employee.name,assignment.id,hrpi_empjobrel.joblevel,hrpi_empjobrel.id,hrpi_empjobrel.joblevel.number,hrpi_empjobrel.joblevel.name,hrpi_empentrel.istrial,postype,hrpi_empjobrel.primaryempjobrel",
                new QFilter[]{filter},
                null);
        // try-with-resources closes the DataSet even if reading a row fails.
        try(queryDataSet) {
            while(queryDataSet.hasNext()){
                Row row = queryDataSet.next();
                Long empjobrelId = row.getLong("hrpi_empjobrel.id");
                empjobrelIdList.add(empjobrelId);
                // Maps list row id to job relation id. A duplicated row id keeps its last job
                // relation.
                empjobrelIdMap.put(row.getLong("id"), empjobrelId);
            }
        }
        long endTime = System.currentTimeMillis();
        LOGGER.info("HRQueryEntityHelper.getInstance().getQueryDataSet use time {} ", (endTime-startTime)/1000);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empjobrel");
        String selectProperties = "id,joblevel.name,joblevel.number";
        // A second load reads the job level names by job relation id, collected from the query
        // above.
        DynamicObject[] dynamicObjects = serviceHelper.load(selectProperties,new QFilter[]{new QFilter("id","in",empjobrelIdList)});

        Map<Long,String> joblevelMap = new HashMap<>(10);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // Entries with an empty level name are dropped. If the same id appears twice, the
            // later name wins through the merge function.
            joblevelMap = Arrays.stream(dynamicObjects).filter(
                            dynamicObject -> StringUtils.isNotEmpty(dynamicObject.getString("joblevel.name")))
                    .collect(
                            Collectors.toMap(dynamicObject -> {return dynamicObject.getLong("id");}, dynamicObject -> dynamicObject.getString("joblevel.name"), (x, x2) -> x2));
        }
        LOGGER.info("joblevelMap:{}", joblevelMap);
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            // A row missing from empjobrelIdMap yields null, joblevelMap.get(null) returns null,
            // and the row falls back to '0'.
            Long empjobrelId = MapUtils.getLong(empjobrelIdMap, dynamicObject.getLong("id"));

            String joblevel = joblevelMap.get(empjobrelId);
            if(StringUtils.isNotEmpty(joblevel)){
                dynamicObject.set("sourcesyskey", joblevel);
            }else{
                dynamicObject.set("sourcesyskey", '0');
            }
        }

    }

    @Override
    public void mobFilterSortInit(MobFilterSortInitArgs args) {
        super.mobFilterSortInit(args);
        MobFilterSortInitEvent mobFilterSortInitEvent = args.getMobFilterSortInitEvent();
        FilterColumn posstatusFilterColumn = mobFilterSortInitEvent.getFilterColumn(POSSTATUS_ID);
        if (posstatusFilterColumn != null) {
            // The default is applied only when the filter panel actually configures a posstatus.id
            // column.
            posstatusFilterColumn.setDefaultValue(ON_JOB);
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        List<QFilter> qFilters = event.getQFilters();
        // These conditions are appended to the filters the list already has, so user filters still
        // apply alongside them.
        qFilters.add(new QFilter("isdeleted", "=", '0'));
        qFilters.add(new QFilter("iscurrentdata", "=", '1'));
        qFilters.add(new QFilter("isseqlatestrecord", "=", '1'));
        qFilters.add(new QFilter("assignment", ">", 0));

        // The parent page may cache a JSON list of org ids under page_orgids. When it is present,
        // rows are restricted to those admin orgs. When it is absent or empty, no org restriction
        // is added.
        String parentPageId = this.getView().getFormShowParameter().getParentPageId();
        if (StringUtils.isNotEmpty(parentPageId)) {
            final IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
            String orgIdsJson = parentView.getPageCache().get("page_orgids");
            if (StringUtils.isNotEmpty(orgIdsJson)){
                List<Long> orgIdList = SerializationUtils.fromJsonString(orgIdsJson, List.class);
                qFilters.add(new QFilter("adminorg.id", "in", orgIdList));
            }
        } else {
            LOGGER.info("TeamEmpMobListPlugin#parentPageId is null");
        }
        qFilters.add(new QFilter("ismaxtimeseqrecord", "=", "1"));

        LOGGER.info("TeamEmpMobListPlugin#setFilter {}", qFilters);
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        Object primaryKeyValue = evt.getCurrentListSelectedRow().getPrimaryKeyValue();
        this.doOpEmpDetail(primaryKeyValue);
        // Cancelling the event stops the default row action, so only the detail form opens.
        evt.setCancel(true);
    }

    private void doOpEmpDetail(Object primaryKeyValue) {
        // An empty map means no team-member record was found for the key, and an error
        // notification is shown instead.
        Map<String, Object> customParamMap = TeamEmpHelper.queryTeamEmpInfo("id", primaryKeyValue,
            "id,hrpi_employee.id,hrpi_employee.name,assignment.id");

        LOGGER.info("TeamEmpMobListPlugin#doOpEmpDetail customParamMap:{}", customParamMap);
        if (customParamMap.isEmpty()) {
            this.getView().showErrorNotification("data not found.");
            return;
        }

        String appId = TeamEmpHelper.getCheckRightIDAppID(this.getView().getFormShowParameter());
        // The app id is passed on so the detail form can check rights in the same application
        // context.
        FormShowParameter mobileFormShowParameter = TeamEmpHelper.opMobEmpDetail(customParamMap, appId);

        this.getView().showForm(mobileFormShowParameter);
    }
}
