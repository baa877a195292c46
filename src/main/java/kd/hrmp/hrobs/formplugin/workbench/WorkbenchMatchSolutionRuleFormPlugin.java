/*
 * Before a workbench form binds data, picks the form id to match solution rules against, gathers
 * rule-engine parameters, asks the matching service for solution ids and stores them as the
 * "solutionIds" custom parameter. On mobile the owning PC page's id is used instead, looked up
 * first for the form itself and then for its parent. The show parameter is cached afterwards so
 * the ids are kept with the view.
 */
package kd.hrmp.hrobs.formplugin.workbench;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.workbench.engine.extpoint.WorkBenchExtPluginHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbBelongPortalRepository;
import kd.hrmp.hrobs.business.workbench.hr.service.HRSolutionRulesMatchService;

import org.apache.commons.collections4.MapUtils;

public final class WorkbenchMatchSolutionRuleFormPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(WorkbenchMatchSolutionRuleFormPlugin.class);

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String formId = formShowParameter.getFormId();
        if (this.getView() instanceof IMobileView) {
            // 移动端，需要通过所属pc展示页面匹配方案
            WbBelongPortalRepository belongPortalRepository = new WbBelongPortalRepository();
            String pcPageForm = belongPortalRepository.queryPCPageForm(formId);
            // When neither the form nor its parent has an owning PC page, formId stays the mobile
            // form's own id.
            if (HRStringUtils.isEmpty(pcPageForm)) {
                String parentFormId = formShowParameter.getParentFormId();
                pcPageForm = belongPortalRepository.queryPCPageForm(parentFormId);
            }
            if (HRStringUtils.isNotEmpty(pcPageForm)) {
                formId = pcPageForm;
            }
        }

        // Parameters from extension plugins take precedence; the "ext_RuleEngineParams" custom
        // parameter is read only when they are null or empty.
        Map<String, Object> extRuleEngineParams = WorkBenchExtPluginHelper.getExtRuleEngineParams(formId);
        LOG.info("[WorkbenchMatchSolutionRuleFormPlugin.beforeBindData] getExtRuleEngineParams | formId={}, extRuleEngineParamsKeys={}",
            formId, extRuleEngineParams != null ? extRuleEngineParams.keySet() : null);
        // 如果表单插件中未实现“获取规则引擎参数”，则尝试获取自定义参数
        if (MapUtils.isEmpty(extRuleEngineParams)) {
            // If the caller passed no such parameter, null reaches solutionMatch.
            extRuleEngineParams = formShowParameter.getCustomParam("ext_RuleEngineParams");
        }
        List<Long> solutionIds = new HRSolutionRulesMatchService().solutionMatch(formId, extRuleEngineParams);
        // Must precede cacheFormShowParameter so the cached copy carries the matched ids.
        formShowParameter.setCustomParam("solutionIds",solutionIds);
        this.getView().cacheFormShowParameter();
    }
}
