// Stand-in for the platform: what a workbench page resolves its global parameters for: its page, and the view of that page.
package kd.hr.hbp.common.workbench.engine.view.page;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.standin.Host;

public class ResolveGlobalParamsContext {

    private final String pageId;
    private final IFormView viewNoPlugin;

    public ResolveGlobalParamsContext(String pageId, IFormView viewNoPlugin, Map<String, Object> customParams) {
        this.pageId = pageId;
        this.viewNoPlugin = viewNoPlugin;
    }

    public String getPageId() {
        return this.pageId;
    }

    /** The view given, else the open view of the page. */
    public IFormView getViewNoPlugin() {
        return this.viewNoPlugin != null ? this.viewNoPlugin : Host.view(this.pageId);
    }
}
