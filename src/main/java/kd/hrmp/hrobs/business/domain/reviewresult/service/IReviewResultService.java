/*
 * The review results of talent review activities (hrti_reviewresult): each places one employee on a
 * block of an activity's grid map.
 */
package kd.hrmp.hrobs.business.domain.reviewresult.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrobs.business.domain.reviewresult.service.impl.ReviewResultServiceImpl;

/**
 * 评估结果服务
 */
public interface IReviewResultService {

    static IReviewResultService getInstance() {
        return ReviewResultServiceImpl.INSTANCE;
    }

    /**
     * The newest result on a default map, of these admin orgs (all when none are given) and of
     * this activity (any when null), with activityid, mapkey and gridmap_tag; null when there is
     * none.
     */
    DynamicObject queryDefaultMapLatestReviewResult(List<Long> adminOrgIds, Long activityId);

    /**
     * The results of the activity's map, of these admin orgs (all when none are given), each with
     * its positionnumber and its employee.
     */
    DynamicObject[] queryReviewResults(List<Long> adminOrgIds, Long activityId, String mapKey);
}
