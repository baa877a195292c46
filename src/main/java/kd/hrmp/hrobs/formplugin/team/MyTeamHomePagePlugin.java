/*
 * Provides the "orgId" global parameter for the my-team workbench in two ways. resolveGlobalParams
 * reads the current tree node id and a JSON list of org ids from the parent page's cache, loads
 * those orgs, and returns them all as the multi value, with the node's org as the single value.
 * resolveGlobalParamDefaults works only when an "orgId" parameter is defined. It checks the user's
 * admin-org permission on hrobs_myteam: users with all-org permission get the root org, and others
 * get the first active permitted org in sort-code order. queryOrgDetails does the filtering and
 * sorting and wraps its list in OrgQueryResult. Both public methods rethrow any failure as
 * KDBizException.
 */
package kd.hrmp.hrobs.formplugin.team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.workbench.engine.view.page.IBizWorkBenchPagePlugin;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.workbench.engine.bo.UniversalBO;
import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamDefaultsContext;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamsContext;
import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;
import kd.hrmp.hrobs.business.team.TeamEmpHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbPageSetRepository;
import kd.hrmp.hrobs.common.utils.ObjectUtils;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

/**
 * 我的团队首页 - 工作台页面插件。
 * <p>
 * 组件关系：
 * <ul>
 *   <li>本类（MyTeamHomePagePlugin）实现 IBizWorkBenchPagePlugin 接口，负责解析全局参数并查询组织数据</li>
 *   <li>myteamhome：工作台容器，MyTeamHomeFormPlugin 加载工作台，并调用本类解析全局参数</li>
 *   <li>workbenchap：工作台控件</li>
 * </ul>
 * <p>
 * 核心流程：
 * <ol>
 *   <li>解析全局参数（orgId 等）：resolveGlobalParams 从父页面缓存获取组织 ID 列表，查询组织详情（id、name、number 等），组装成 UniversalBO 返回</li>
 *   <li>解析全局参数默认值：resolveGlobalParamDefaults 查询当前用户在 hrobs_myteam 上的行政组织权限，
 *       返回根组织或排序后的第一个有效组织（单值 + 多值）</li>
 *   <li>内部工具方法：queryRootOrg（查询根组织）、queryOrgDetails（查询组织详情）</li>
 * </ol>
 *
 */
public class MyTeamHomePagePlugin implements IBizWorkBenchPagePlugin {

    /**
     * 日志记录器，用于记录本类的运行日志和错误信息
     */
    private static final Log LOG = LogFactory.getLog(MyTeamHomePagePlugin.class);

    /**
     * 根据页面上下文解析工作台全局参数。
     * <p>
     * 该方法从父页面缓存中获取组织 ID 列表，查询组织详情，封装为 {@link WbGlobalParamBo} 返回。
     *
     * @param context 全局参数上下文，包含页面 ID、视图实例等信息
     * @return WbGlobalParamBo 工作台全局参数对象，包含组织列表（单值 + 多值）
     */
    @Override
    public WbGlobalParamBo resolveGlobalParams(ResolveGlobalParamsContext context) {

        String pageId = context.getPageId();

        // The plugin-free view is needed only to reach its parent view, whose page cache holds the
        // org selection.
        IFormView view = context.getViewNoPlugin();

        LOG.info("resolveGlobalParams start, pageId={}", pageId);

        WbGlobalParamBo wbGlobalParamBo = new WbGlobalParamBo();
        try {

            // 从缓存取组织信息
            IPageCache parentPageCache = view.getParentViewNoPlugin().getPageCache();
            // "currentTreeNodeId" chooses the single value, and "page_orgids" is a JSON array
            // string parsed into Long ids, for example "[100,200]" becomes [100, 200].
            Long orgId = ObjectUtils.getLongValOfObject(parentPageCache.get("currentTreeNodeId"));
            List<Long> orgIdList = ObjectUtils.getObjectsFromJSONStr(parentPageCache.get("page_orgids"), Long.class);
            // With no org ids, an empty parameter object is returned, so no "orgId" value is set.
            if (orgIdList == null || orgIdList.isEmpty()) {
                LOG.info("resolveGlobalParams orgIdList is empty");
                return wbGlobalParamBo;
            }

            // 查询管理组织信息
            QFilter filter = new QFilter("id", "in", orgIdList);
            // One batch call loads id, name, number, structlongnumber and sortcode for all cached
            // org ids.
            DynamicObject[] orgDys = (DynamicObject[]) TeamEmpHelper.invokeHAOSBizService(
                "IHAOSBatchAdminOrgInfoQueryService",
                "queryOrgDetailDys",
                new Object[] {"id,name,number,structlongnumber,sortcode", filter, "id"});

            // singleValue stays null when the tree node id is not among the loaded orgs.
            // multiValue keeps the order the query returns, with no sorting as in queryOrgDetails.
            UniversalBO singleValue = null;
            List<UniversalBO> multiValue = new ArrayList<>(16);
            if (ObjectUtils.isNotEmpty(orgDys)) {
                for (DynamicObject orgDy : orgDys) {
                    UniversalBO orgBo = new UniversalBO(orgDy.getString("id"), orgDy.get("name"), orgDy.getString("number"));
                    multiValue.add(orgBo);
                    // Long equality on the numeric id; for example, a cached node id of 100
                    // matches the org whose id is 100.
                    if (orgId.equals(orgDy.getLong("id"))) {
                        singleValue = orgBo;
                    }
                }

            }
            // 组装全局参数
            wbGlobalParamBo.putBaseDataValue("orgId", singleValue, multiValue);

            LOG.info("resolveGlobalParams done, orgCount={}, singleValueOrgId={}",
                multiValue.size(), orgId);

            return wbGlobalParamBo;
        } catch (Exception ex) {
            LOG.error("resolveGlobalParams error", ex);
            // Any exception from the cache, JSON parsing or the remote call is rethrown as
            // KDBizException with code "hrobs.resolveGlobalParams", and the original message fills
            // the %s slot.
            throw new KDBizException(ex,
                new ErrorCode("hrobs.resolveGlobalParams", "%s"),
                ex.getMessage());
        }
    }

    @Override
    public WbGlobalParamBo resolveGlobalParamDefaults(ResolveGlobalParamDefaultsContext context) {

        Long userId = context.getUserId();
        Collection<WbGlobalParamDefineBO> globalParams = context.getGlobalParams();

        LOG.info("resolveGlobalParamDefaults start, userId={}", userId);

        WbGlobalParamBo wbGlobalParamBo = new WbGlobalParamBo();

        // Without a user, no permission query is possible, so an empty parameter object is
        // returned.
        if (userId == null) {
            LOG.warn("resolveGlobalParamDefaults userId is null");
            return wbGlobalParamBo;
        }

        // Scans the defined parameters for page query key "orgId", skipping null entries; if none
        // is found, no permission or org query runs at all.
        boolean needOrgId = false;
        if (globalParams != null) {
            for (WbGlobalParamDefineBO param : globalParams) {
                if (param == null) {
                    continue;
                }
                if ("orgId".equals(param.getPageQueryKey())) {
                    needOrgId = true;
                    break;
                }
            }
        }
        if (!needOrgId) {
            LOG.info("resolveGlobalParamDefaults no orgId param defined, skip, userId={}", userId);
            return wbGlobalParamBo;
        }

        try {
            // 从页面集合元数据 ID 解析业务应用编码
            Long pageSetId = context.getPageSetId();
            // The page set's business app number becomes the app id passed to the permission check
            // below.
            String appId = resolveBizAppNumber(pageSetId);

            // 查询用户的行政管理权限组织
            AuthorizedOrgResult authOrgResult = HRPermissionServiceHelper.getUserAdminOrgs(
                userId,
                appId,
                "hrobs_myteam",
                "47150e89000000ac",
                "adminorg",
                null);

            // A null permission result is treated the same as no permission and yields an empty
            // parameter object.
            if (authOrgResult == null) {
                LOG.warn("resolveGlobalParamDefaults authOrgResult is null, userId={}", userId);
                return wbGlobalParamBo;
            }

            // All-org permission short-circuits the flow, so the permitted org list is not read in
            // this case.
            if (authOrgResult.isHasAllOrgPerm()) {
                // 管理员有全部权限，查询根组织
                LOG.info("resolveGlobalParamDefaults user has all org perm, query root org, userId={}", userId);
                UniversalBO rootOrg = queryRootOrg();
                if (rootOrg == null) {
                    LOG.warn("resolveGlobalParamDefaults rootOrg is null, userId={}", userId);
                    return wbGlobalParamBo;
                }
                // The root org is used as both the single value and the only element of the multi
                // value.
                wbGlobalParamBo.putBaseDataValue("orgId", rootOrg, java.util.Collections.singletonList(rootOrg));
                LOG.info("resolveGlobalParamDefaults done(allPerm), userId={}, rootOrgId={}",
                    userId, rootOrg.getId());
                return wbGlobalParamBo;
            }

            // 非管理员，获取行政管理权限组织ID列表
            List<Long> orgIdList = authOrgResult.getHasPermOrgs();
            // A user with no permitted admin orgs gets no "orgId" default.
            if (orgIdList == null || orgIdList.isEmpty()) {
                LOG.info("resolveGlobalParamDefaults hasPermOrgs is empty, userId={}", userId);
                return wbGlobalParamBo;
            }

            LOG.info("resolveGlobalParamDefaults user has {} admin orgs, userId={}", orgIdList.size(), userId);

            // 查询组织详情（过滤有效状态 → 获取详情 → 排序）
            OrgQueryResult queryResult = queryOrgDetails(orgIdList);
            // Null or empty means none of the permitted orgs was active or found in the detail
            // query.
            if (queryResult == null || queryResult.isEmpty()) {
                LOG.warn("resolveGlobalParamDefaults queryOrgDetails returned empty, userId={}", userId);
                return wbGlobalParamBo;
            }

            // Only the first org after sorting is kept as the default; for example, sort codes
            // "002" and "001" pick the org with "001". Unlike resolveGlobalParams, the multi value
            // holds just this one org.
            UniversalBO firstOrg = queryResult.getFirst();
            wbGlobalParamBo.putBaseDataValue("orgId", firstOrg, java.util.Collections.singletonList(firstOrg));

            LOG.info("resolveGlobalParamDefaults done, userId={}, singleValueOrgId={}",
                userId, firstOrg != null ? firstOrg.getId() : null);

            return wbGlobalParamBo;
        } catch (Exception ex) {
            LOG.error(String.format("resolveGlobalParamDefaults error, userId=%s", userId), ex);
            throw new KDBizException(ex,
                new ErrorCode("hrobs.resolveGlobalParamDefaults", "%s"),
                ex.getMessage());
        }
    }

    /**
     * 查询根组织。
     */
    private UniversalBO queryRootOrg() {
        // The root is requested for structure id 1010 as of now, and the result map's "id" is its
        // only key used. That id then goes through queryOrgDetails, so an inactive root also
        // yields null.
        Map<String, Object> rootResultMap = (Map<String, Object>) TeamEmpHelper.invokeHAOSBizService(
            "IHAOSStructProjectService",
            "queryRootByStructId",
            new Object[] {Long.valueOf(1010L), new Date()});

        if (rootResultMap == null || rootResultMap.get("id") == null) {
            LOG.warn("queryRootOrg: rootResultMap is null or missing id");
            return null;
        }

        // The id is converted through its string form, so it parses the same whether the map holds
        // a Long or a String.
        String rootId = rootResultMap.get("id").toString();
        OrgQueryResult result = queryOrgDetails(
            java.util.Collections.singletonList(Long.parseLong(rootId)));
        if (result == null || result.isEmpty()) {
            LOG.warn("queryRootOrg: queryOrgDetails returned empty for rootId={}", rootId);
            return null;
        }
        return result.getFirst();
    }

    /**
     * 查询组织详情：过滤有效组织 → 获取组织详情 → 按 sortCode 排序。
     * <p>
     * queryOrgDetails(入参：组织id集合，输出：组织详情)
     * <ol>
     *   <li>使用 IHAOSBatchAdminOrgInfoQueryService.querySubOrgToList 查询组织状态，只保留有效的（businessStatus=1）</li>
     *   <li>使用 IHAOSBatchAdminOrgInfoQueryService.queryOrgDetailDys 获取完整的组织动态属性</li>
     *   <li>按 sortCode 升序排列，将结果组装成 List&lt;UniversalBO&gt;</li>
     * </ol>
     *
     * @param orgIdList 组织 ID 列表
     * @return OrgQueryResult 查询结果，包含排序后的多值列表；如果组织 ID 列表为空或查询结果为空，返回 {@code null}
     */
    private OrgQueryResult queryOrgDetails(List<Long> orgIdList) {
        // A null or empty input returns null rather than an empty result; callers check for both.
        if (orgIdList == null || orgIdList.isEmpty()) {
            return null;
        }

        // 步骤1：查询组织状态，过滤出 businessStatus=1 的有效组织
        List<Map<String, Object>> statusList = (List<Map<String, Object>>) TeamEmpHelper.invokeHAOSBizService(
            "IHAOSBatchAdminOrgInfoQueryService",
            "querySubOrgToList",
            new Object[] {orgIdList, new Date(), 0});

        if (statusList == null || statusList.isEmpty()) {
            return null;
        }

        // Keeps only entries whose "businessStatus" equals the string "1" and collects their
        // "orgId" values; if none qualify, the method returns null.
        List<Object> activeIds = statusList.stream()
            .filter(entry -> "1".equals(entry.get("businessStatus")))
            .map(entry -> entry.get("orgId"))
            .collect(java.util.stream.Collectors.toList());

        if (activeIds.isEmpty()) {
            return null;
        }

        // 步骤2：获取组织详情
        QFilter filter = new QFilter("id", "in", activeIds);
        // Details are loaded only for the active ids, in one batch call.
        DynamicObject[] orgDys = (DynamicObject[]) TeamEmpHelper.invokeHAOSBizService(
            "IHAOSBatchAdminOrgInfoQueryService",
            "queryOrgDetailDys",
            new Object[] {"id,name,number,structlongnumber,sortcode", filter, "id"});

        if (orgDys == null || orgDys.length == 0) {
            return null;
        }

        // 步骤3：排序
        List<UniversalBO> multiValue = java.util.Arrays.stream(orgDys)
            .sorted(Comparator
                .comparing((Function<DynamicObject, String>) dyn -> {
                    // A null sort code becomes an empty string, so such orgs sort ahead of any
                    // with a code. Codes are compared as trimmed strings.
                    String sortCode = dyn.getString("sortcode");
                    return sortCode == null ? "" : sortCode.trim();
                })
                .thenComparing(dyn -> dyn.get("id").toString().trim()))
            .map(dyn -> new UniversalBO(dyn.getString("id"), dyn.get("name"), dyn.getString("number")))
            .collect(java.util.stream.Collectors.toList());

        // Ties on sort code are broken by the id string, which compares lexicographically, so "20"
        // comes before "3".
        return new OrgQueryResult(multiValue);
    }

    /**
     * 从页面集合元数据 ID 解析业务应用编码。
     * <p>
     * 查询页面集合的 bizapp 字段，返回其编码（{@code bizapp.number}）用于权限查询。
     * </p>
     *
     * @param pageSetId 页面集合元数据 ID
     * @return 业务应用编码
     */
    private String resolveBizAppNumber(Long pageSetId) {
        WbPageSetRepository pageSetRepository = new WbPageSetRepository();
        // Reads the page set by id selecting only "bizapp", then returns the number of the
        // referenced business app.
        DynamicObject pageSet = pageSetRepository.queryOne("bizapp", pageSetId);
        return pageSet.getString("bizapp.number");
    }

    /**
     * 组织查询结果包装类，封装 queryOrgDetails 的返回结果。
     * <p>
     * 内部持有排序后的多值列表（可能为空），提供判空、获取第一个元素等快捷方法。
     * </p>
     */
    private static class OrgQueryResult {

        /** 排序后的组织 UniversalBO 列表 */
        private final List<UniversalBO> multiValue;

        /**
         * 构造方法。
         *
         * @param multiValue 排序后的组织 UniversalBO 列表
         */
        OrgQueryResult(List<UniversalBO> multiValue) {
            // Stores the given list reference directly, without copying it.
            this.multiValue = multiValue;
        }

        /**
         * 判断结果是否为空（多值列表为 {@code null} 或空列表）。
         *
         * @return {@code true} 表示无有效结果
         */
        boolean isEmpty() {
            return multiValue == null || multiValue.isEmpty();
        }

        /**
         * 获取完整的多值列表。
         *
         * @return 排序后的组织 UniversalBO 列表
         */
        List<UniversalBO> getMultiValue() {
            return multiValue;
        }

        /**
         * 获取排序后列表的第一个元素。
         *
         * @return 排序后第一个 UniversalBO；多值列表为空时返回 {@code null}
         */
        UniversalBO getFirst() {
            // Returns null for a null or empty list, so callers must check isEmpty first or handle
            // null.
            return multiValue != null && !multiValue.isEmpty() ? multiValue.get(0) : null;
        }

        /**
         * 根据组织 ID 从多值列表中查找匹配的 UniversalBO。
         *
         * @param orgId 目标组织 ID，为 {@code null} 时返回 {@code null}
         * @return 匹配的 UniversalBO；未找到时返回 {@code null}
         */
        UniversalBO findById(Long orgId) {
            // Ids are compared as strings, because the UniversalBO ids are built with
            // getString("id"); for example, 100L matches the id "100".
            if (orgId == null || multiValue == null) {
                return null;
            }
            String targetId = String.valueOf(orgId);
            for (UniversalBO bo : multiValue) {
                if (targetId.equals(bo.getId())) {
                    return bo;
                }
            }
            return null;
        }
    }
}
