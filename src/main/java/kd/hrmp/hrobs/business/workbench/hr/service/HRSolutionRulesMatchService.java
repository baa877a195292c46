/*
 * Matches the published page solutions of a workbench page (hrobs_wbpagesolution, bindpage: the
 * page; ispublished) to the current user. A solution applies by its suitable range
 * (hrobs_wbsolutionrange: wbsolution, range, rule_tag): range "0", or no range, applies to
 * everyone; any other range applies when each
 * condition of its rule, a JSON object of parameter name to value, equals the rule-engine parameter
 * of that name. The parameters hold the current user's id as "userId" besides those given.
 */
package kd.hrmp.hrobs.business.workbench.hr.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 方案规则匹配服务
 */
public class HRSolutionRulesMatchService {

    /**
     * The ids of the page's published solutions whose range applies to the current user.
     */
    public List<Long> solutionMatch(String formId, Map<String, Object> ruleEngineParams) {
        Map<String, Object> params = ruleEngineParams == null ? new HashMap<>() : new HashMap<>(ruleEngineParams);
        params.putIfAbsent("userId", RequestContext.get().getCurrUserId());
        return QueryServiceHelper.query("hrobs_wbpagesolution", "id", new QFilter[] {new QFilter("bindpage.number", "=", formId).and("ispublished", "=", Boolean.TRUE)}).stream()
                .map(solution -> solution.getLong("id")).filter(id -> applies(id, params)).collect(Collectors.toList());
    }

    private static boolean applies(Long solutionId, Map<String, Object> params) {
        DynamicObject range = QueryServiceHelper.queryOne("hrobs_wbsolutionrange", "range,rule_tag",
                new QFilter[] {new QFilter("wbsolution", "=", solutionId)});
        if (range == null || "0".equals(range.getString("range"))) {
            return true;
        }
        Map<String, Object> rule = JSON.parseObject(range.getString("rule_tag"));
        return rule != null && rule.entrySet().stream()
                .allMatch(condition -> Objects.equals(String.valueOf(condition.getValue()), String.valueOf(params.get(condition.getKey()))));
    }
}
