// Stand-in for the platform: a workbench page's plug-in; the workbench engine asks it for the page's global parameters and their defaults.
package kd.hr.hbp.business.workbench.engine.view.page;

import kd.hr.hbp.common.workbench.engine.bo.WbGlobalParamBo;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamDefaultsContext;
import kd.hr.hbp.common.workbench.engine.view.page.ResolveGlobalParamsContext;

public interface IBizWorkBenchPagePlugin {

    WbGlobalParamBo resolveGlobalParams(ResolveGlobalParamsContext context);

    WbGlobalParamBo resolveGlobalParamDefaults(ResolveGlobalParamDefaultsContext context);
}
