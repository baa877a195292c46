// Stand-in for the platform: the org-structure service ("haos") over the admin orgs of the store (haos_adminorghr: id, name, number, structnumber, structlongnumber, sortcode, parentorg, structproject, businessstatus, enable, iscurrentversion, datastatus).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** The store keeps the current version of each org only, so the dates the callers pass change nothing. */
public final class OrgService {

    public static final String ORGS = "haos_adminorghr";

    private OrgService() {
    }

    @SuppressWarnings("unchecked")
    public static Object invoke(String serviceName, String methodName, Object[] params) {
        switch (serviceName + "." + methodName) {
            case "IHAOSStructProjectService.queryRootByStructId":
                return queryRootByStructId((Long) params[0]);
            case "IHAOSBatchAdminOrgInfoQueryService.queryOrgDetailDys":
                return Store.query(ORGS, new QFilter[] {(QFilter) params[1]}, (String) params[2]).stream()
                        .map(org -> Store.project(org, (String) params[0])).toArray(DynamicObject[]::new);
            case "IHAOSBatchAdminOrgInfoQueryService.querySubOrgToList":
                return querySubOrgToList((List<Long>) params[0], (Integer) params[2]);
            default:
                throw new UnsupportedOperationException(serviceName + "." + methodName);
        }
    }

    /** The root of the structure project, its current org without a parent, as {"id", "name", "number"}; null when there is none. */
    private static Map<String, Object> queryRootByStructId(Long structId) {
        QFilter root = new QFilter("structproject", "=", structId).and(new QFilter("parentorg", "is null")).and("iscurrentversion", "=", "1");
        List<DynamicObject> roots = Store.query(ORGS, new QFilter[] {root}, null);
        if (roots.isEmpty()) {
            return null;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("id", roots.get(0).getLong("id"));
        result.put("name", roots.get(0).getString("name"));
        result.put("number", roots.get(0).getString("number"));
        return result;
    }

    /**
     * Level 0 gives the orgs themselves, level n the orgs with their descendants down to n levels, and null the orgs with
     * all their descendants; each as {"id", "orgId", "parentOrgId" (0 for a root), "orgName", "structLongNumber", "businessStatus", "sortCode"}.
     */
    private static List<Map<String, Object>> querySubOrgToList(List<Long> orgIds, Integer level) {
        Map<Long, Map<String, Object>> found = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            DynamicObject org = Store.find(ORGS, orgId);
            if (org != null) {
                found.put(orgId, entry(org));
            }
            collectChildren(Collections.singletonList(orgId), level == null ? Integer.MAX_VALUE : level, found);
        }
        return new ArrayList<>(found.values());
    }

    private static void collectChildren(List<Long> parentIds, int levels, Map<Long, Map<String, Object>> found) {
        if (levels <= 0 || parentIds.isEmpty()) {
            return;
        }
        QFilter children = new QFilter("parentorg", "in", parentIds).and("iscurrentversion", "=", "1");
        List<Long> childIds = new ArrayList<>();
        for (DynamicObject child : Store.query(ORGS, new QFilter[] {children}, null)) {
            childIds.add(child.getLong("id"));
            found.put(child.getLong("id"), entry(child));
        }
        collectChildren(childIds, levels - 1, found);
    }

    private static Map<String, Object> entry(DynamicObject org) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", org.getLong("id"));
        entry.put("orgId", org.getLong("id"));
        entry.put("parentOrgId", org.getLong("parentorg"));
        entry.put("orgName", org.getString("name"));
        entry.put("structLongNumber", org.getString("structlongnumber"));
        entry.put("businessStatus", org.getString("businessstatus"));
        entry.put("sortCode", org.getString("sortcode"));
        return entry;
    }
}
