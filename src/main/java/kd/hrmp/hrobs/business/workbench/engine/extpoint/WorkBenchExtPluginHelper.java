/*
 * The extension point of the workbench pages: an extension registers, for a page's form id, what
 * gives the rule-engine parameters that its solutions are matched with.
 */
package kd.hrmp.hrobs.business.workbench.engine.extpoint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 工作台扩展插件
 */
public final class WorkBenchExtPluginHelper {

    private static final Map<String, Supplier<Map<String, Object>>> RULE_ENGINE_PARAMS = new ConcurrentHashMap<>();

    private WorkBenchExtPluginHelper() {
    }

    public static void registerRuleEngineParams(String formId, Supplier<Map<String, Object>> params) {
        RULE_ENGINE_PARAMS.put(formId, params);
    }

    /**
     * The rule-engine parameters of the page's extension; null when no extension is registered.
     */
    public static Map<String, Object> getExtRuleEngineParams(String formId) {
        Supplier<Map<String, Object>> params = RULE_ENGINE_PARAMS.get(formId);
        return params == null ? null : params.get();
    }
}
