/*
 * Reads the review results (hrti_reviewresult: activityid, activityname, adminorgid, isdefaultmap,
 * mapkey, gridmap_tag, positionnumber, employee, createtime) from the store.
 */
package kd.hrmp.hrobs.business.domain.reviewresult.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hrmp.hrobs.business.domain.reviewresult.service.IReviewResultService;

/**
 * Queries hrti_reviewresult through one shared instance, building a QFilter per lookup. Both
 * lookups pass their base condition through orgFilter, which narrows by admin org only when orgs
 * are given. The default-map lookup sorts by createtime descending and keeps the head as the
 * newest result. The map lookup loads the rows of one activity and map key.
 */
public final class ReviewResultServiceImpl implements IReviewResultService {

    public static final IReviewResultService INSTANCE = new ReviewResultServiceImpl();

    private static final String ENTITY = "hrti_reviewresult";

    private ReviewResultServiceImpl() {
    }

    @Override
    public DynamicObject queryDefaultMapLatestReviewResult(List<Long> adminOrgIds, Long activityId) {
        QFilter filter = orgFilter(new QFilter("isdefaultmap", "=", "1"), adminOrgIds);
        if (activityId != null) {
            // Without an activity id, the newest default-map result of any activity is returned.
            filter.and("activityid", "=", activityId);
        }
        // Sorting newest first makes get(0) the latest row; an empty list yields null.
        List<DynamicObject> results = QueryServiceHelper.query(ENTITY, "activityid,mapkey,gridmap_tag", new QFilter[] {filter}, "createtime desc");
        return results.isEmpty() ? null : results.get(0);
    }

    @Override
    public DynamicObject[] queryReviewResults(List<Long> adminOrgIds, Long activityId, String mapKey) {
        QFilter filter = orgFilter(new QFilter("activityid", "=", activityId).and("mapkey", "=", mapKey), adminOrgIds);
        return BusinessDataServiceHelper.load(ENTITY, "positionnumber,employee", new QFilter[] {filter});
    }

    private static QFilter orgFilter(QFilter filter, List<Long> adminOrgIds) {
        // An empty list adds no adminorgid condition, so results of every org match; otherwise
        // and() extends the given filter.
        return HRCollUtil.isEmpty(adminOrgIds) ? filter : filter.and("adminorgid", "in", adminOrgIds);
    }
}
