/*
 * The shared steps of the my-team pages: calls to the org-structure service, the user's admin-org
 * permissions on my team (cached per page), the reload of the my-team tabs, the team member records
 * behind the lists, the member detail page and its mobile card (hrobs_teamempinfo_q, whose row id
 * is the position record's id, and the hrpi_* records: hrpi_empposorgrel, hrpi_empentrel,
 * hrpi_perserlen, hrpi_percontact) and the department managers of a member, who hold a leader
 * position (position.isleader) in the member's admin org.
 */
package kd.hrmp.hrobs.business.team;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hrmp.hrobs.business.domain.employee.service.impl.EmpEntRelDomainServiceImpl;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

import org.apache.commons.collections.MapUtils;

/**
 * 团队成员工具
 */
public final class TeamEmpHelper {

    /**
     * The form of the member detail page, run by TeamEmpDetailFormPlugin.
     */
    public static final String EMP_DETAIL_FORM = "hrobs_teamempdetail";

    /**
     * The mobile card of a member, run by TeamEmpMobFormPlugin.
     */
    public static final String MOB_EMP_DETAIL_FORM = "hrobs_teamempdetail_m";

    /**
     * Permission entity and item (view) of my team; its data rule is on the admin org.
     */
    private static final String PERM_ENTITY = "hrobs_myteam";

    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private static final String CACHE_AUTH_ORG_RESULT = "AUTH_ORIZED_ORG_RESULT";

    private static final String CACHE_DEP_MANAGER_LIST = "depManagerList";

    /**
     * The fields the team pages read from the record behind each basedata property of their data
     * entity.
     */
    private static final Map<String, String> SELECT_PROPERTIES = Map.of(
            "employee", "id,name,empnumber,age,headsculpture",
            "empposorgrel", "id,position.name,job.name,workplace.name,company.name,adminorg.id,adminorg.name",
            "empentrel", "id,laborrelstatus.name",
            "perserlen", "id,comserviceyear,socialworkage",
            "percontact", "id,phone");

    private TeamEmpHelper() {
    }

    /**
     * Calls a service of the org-structure application (haos).
     */
    public static Object invokeHAOSBizService(String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBizService("hrmp", "haos", serviceName, methodName, args);
    }

    /**
     * The app whose permissions apply: the checkRightAppId custom parameter when given, else the
     * app the form was opened in.
     */
    public static String getCheckRightIDAppID(FormShowParameter formShowParameter) {
        String checkRightAppId = formShowParameter.getCustomParam("checkRightAppId");
        return StringUtils.isNotBlank(checkRightAppId) ? checkRightAppId : formShowParameter.getAppId();
    }

    /**
     * The admin orgs the current user may see on my team, asked once per page and then read from
     * its cache.
     */
    public static AuthorizedOrgResult getUserAdminOrgs(String appId, IPageCache pageCache) {
        String cached = pageCache.get(CACHE_AUTH_ORG_RESULT);
        if (StringUtils.isNotBlank(cached)) {
            return SerializationUtils.fromJsonString(cached, AuthorizedOrgResult.class);
        }
        AuthorizedOrgResult result = queryUserAdminOrgs(appId);
        pageCache.put(CACHE_AUTH_ORG_RESULT, SerializationUtils.toJsonString(result));
        return result;
    }

    /**
     * Whether the current user may see the members of that admin org.
     */
    public static boolean checkAdminOrgViewPermission(String appId, Long adminOrgId) {
        AuthorizedOrgResult result = queryUserAdminOrgs(appId);
        return result.isHasAllOrgPerm() || result.getHasPermOrgs() != null && result.getHasPermOrgs().contains(adminOrgId);
    }

    private static AuthorizedOrgResult queryUserAdminOrgs(String appId) {
        return HRPermissionServiceHelper.getUserAdminOrgs(RequestContext.get().getCurrUserId(), appId, PERM_ENTITY, PERM_ITEM_VIEW, "adminorg", null);
    }

    /**
     * The team member row where the field has the value, as the detail page's parameters
     * (employeeId, employeeName, assignmentId, empposorgrelId); empty when there is none.
     */
    public static Map<String, Object> queryTeamEmpInfo(String field, Object value, String selectFields) {
        DynamicObject row = QueryServiceHelper.queryOne("hrobs_teamempinfo_q", selectFields, new QFilter[] {new QFilter(field, "=", value)});
        Map<String, Object> info = new HashMap<>(8);
        if (row != null) {
            info.put("employeeId", row.getLong("hrpi_employee.id"));
            info.put("employeeName", row.getString("hrpi_employee.name"));
            info.put("assignmentId", row.getLong("assignment.id"));
            info.put("empposorgrelId", row.getLong("id"));
        }
        return info;
    }

    /**
     * The primary, latest position record where the field has the value, as the detail page's
     * parameters with the admin org's id (adminorgId); empty when there is none.
     */
    public static Map<String, Object> queryTeamEmpInfoWithAdminOrg(String field, Object value) {
        QFilter filter = new QFilter(field, "=", value).and("isprimary", "=", "1").and("isseqlatestrecord", "=", "1").and("isdeleted", "=", "0");
        DynamicObject row = QueryServiceHelper.queryOne("hrpi_empposorgrel", "id,employee.id,employee.name,assignment.id,adminorg.id", new QFilter[] {filter});
        Map<String, Object> info = new HashMap<>(8);
        if (row != null) {
            info.put("employeeId", row.getLong("employee.id"));
            info.put("employeeName", row.getString("employee.name"));
            info.put("assignmentId", row.getLong("assignment.id"));
            info.put("empposorgrelId", row.getLong("id"));
            info.put("adminorgId", row.getLong("adminorg.id"));
        }
        return info;
    }

    /**
     * The member detail page in a new tab, with the member's parameters and the app whose
     * permissions apply.
     */
    public static FormShowParameter opEmpDetail(Map<String, Object> params, String parentPageId, String appId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(EMP_DETAIL_FORM);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setParentPageId(parentPageId);
        showParameter.setCaption(MapUtils.getString(params, "employeeName"));
        showParameter.getCustomParams().putAll(params);
        showParameter.setCustomParam("checkRightAppId", appId);
        return showParameter;
    }

    /**
     * The department managers of the position record's admin org ({employeeId, employeeName}),
     * also kept in the page cache as JSON under depManagerList.
     */
    public static List<Map<String, Object>> queryAndCacheDepManagerList(Long empposorgrelId, IPageCache pageCache) {
        List<Map<String, Object>> managers = new ArrayList<>(4);
        DynamicObject record = QueryServiceHelper.queryOne("hrpi_empposorgrel", "adminorg.id", new QFilter[] {new QFilter("id", "=", empposorgrelId)});
        if (record != null) {
            QFilter filter = new QFilter("adminorg", "=", record.getLong("adminorg.id")).and("position.isleader", "=", "1")
                    .and("isseqlatestrecord", "=", "1").and("isdeleted", "=", "0");
            for (DynamicObject manager : QueryServiceHelper.query("hrpi_empposorgrel", "employee.id,employee.name", new QFilter[] {filter})) {
                Map<String, Object> map = new HashMap<>(4);
                map.put("employeeId", manager.getLong("employee.id"));
                map.put("employeeName", manager.getString("employee.name"));
                managers.add(map);
            }
        }
        pageCache.put(CACHE_DEP_MANAGER_LIST, SerializationUtils.toJsonString(managers));
        return managers;
    }

    /**
     * Limits the manager list to the employees the view cached as department managers.
     */
    public static void setDepManagerListFilter(SetFilterEvent event, IFormView view) {
        event.getQFilters().add(new QFilter("id", "in", getDepManagerIdList(view)));
    }

    /**
     * The employee's employment relation; null when there is none.
     */
    public static DynamicObject queryEmpEntRel(long employeeId, String selectProperties) {
        return EmpEntRelDomainServiceImpl.INSTANCE.queryEmpEntRel(employeeId, selectProperties);
    }

    /**
     * The service lengths of the assignment; null when there are none.
     */
    public static DynamicObject queryPerSerLen(long assignmentId, String selectProperties) {
        return QueryServiceHelper.queryOne("hrpi_perserlen", selectProperties, new QFilter[] {new QFilter("assignment", "=", assignmentId)});
    }

    /**
     * The years of service in the company and of social work age, as texts such as "3.5年"; null
     * where the record has no value.
     */
    public static String[] formatServiceYearLabels(DynamicObject perserlen) {
        String[] labels = new String[2];
        String[] fields = {"comserviceyear", "socialworkage"};
        for (int i = 0; i < fields.length; i++) {
            if (perserlen.get(fields[i]) != null) {
                BigDecimal years = perserlen.getBigDecimal(fields[i]).stripTrailingZeros();
                labels[i] = MessageFormat.format(ResManager.loadKDString("{0}年", "TeamEmpHelper_0", "hrmp-hrobs-business"), years.toPlainString());
            }
        }
        return labels;
    }

    /**
     * The employee's contact record; null when there is none.
     */
    public static DynamicObject queryPerContact(Long employeeId, String selectProperties) {
        return QueryServiceHelper.queryOne("hrpi_percontact", selectProperties, new QFilter[] {new QFilter("employee", "=", employeeId)});
    }

    /**
     * The fields to load for the record behind a basedata property of the team page's data entity.
     */
    public static String getSelectProperties(DynamicObject dataEntity, String propertyName) {
        return SELECT_PROPERTIES.getOrDefault(propertyName, "id");
    }

    /**
     * After the org of the my-team page changes, the pages inside the items of its tabs (tabap)
     * reload, and read the new org ids from the page cache.
     */
    public static void updateTab(IFormView view) {
        Tab tab = view.getControl("tabap");
        if (tab == null) {
            return;
        }
        for (Control control : tab.getItems()) {
            if (control instanceof TabPage) {
                for (Control item : ((TabPage) control).getItems()) {
                    view.updateView(item.getKey());
                }
            }
        }
    }

    /**
     * The mobile card of a member, with the member's parameters and the app whose permissions
     * apply.
     */
    public static FormShowParameter opMobEmpDetail(Map<String, Object> params, String appId) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(MOB_EMP_DETAIL_FORM);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.getCustomParams().putAll(params);
        showParameter.setCustomParam("checkRightAppId", appId);
        return showParameter;
    }

    /**
     * The employee ids of the department managers the view cached; empty when it cached none.
     */
    public static List<Long> getDepManagerIdList(IFormView view) {
        String json = view.getPageCache().get(CACHE_DEP_MANAGER_LIST);
        return StringUtils.isBlank(json) ? new ArrayList<>(0)
                : SerializationUtils.fromJsonStringToList(json, Map.class).stream().map(map -> MapUtils.getLong(map, "employeeId")).collect(Collectors.toList());
    }

    /**
     * The conditions every team member row meets: not deleted, current, the latest of its
     * sequence and with an assignment.
     */
    public static void setMainCommonFilter(List<QFilter> qFilters) {
        qFilters.add(new QFilter("isdeleted", "=", '0'));
        qFilters.add(new QFilter("iscurrentdata", "=", '1'));
        qFilters.add(new QFilter("isseqlatestrecord", "=", '1'));
        qFilters.add(new QFilter("assignment", ">", 0));
    }
}
