// Stand-in for the platform: what the workbench engine resolves default global parameters for: the user, the page set and the parameters it defines.
package kd.hr.hbp.common.workbench.engine.view.page;

import java.util.Collection;

import kd.hr.hbp.common.workbench.engine.view.schema.WbGlobalParamDefineBO;

public class ResolveGlobalParamDefaultsContext {

    private final Long userId;
    private final Long pageSetId;
    private final Collection<WbGlobalParamDefineBO> globalParams;

    /** Host side: the engine's request. */
    public ResolveGlobalParamDefaultsContext(Long userId, Long pageSetId, Collection<WbGlobalParamDefineBO> globalParams) {
        this.userId = userId;
        this.pageSetId = pageSetId;
        this.globalParams = globalParams;
    }

    public Long getUserId() {
        return this.userId;
    }

    public Long getPageSetId() {
        return this.pageSetId;
    }

    public Collection<WbGlobalParamDefineBO> getGlobalParams() {
        return this.globalParams;
    }
}
