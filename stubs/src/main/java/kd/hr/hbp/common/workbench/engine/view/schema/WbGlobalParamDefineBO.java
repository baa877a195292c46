// Stand-in for the platform: a global parameter a workbench page set defines, known by its page query key.
package kd.hr.hbp.common.workbench.engine.view.schema;

public class WbGlobalParamDefineBO {

    private final String pageQueryKey;

    /** Host side: the page set's definition. */
    public WbGlobalParamDefineBO(String pageQueryKey) {
        this.pageQueryKey = pageQueryKey;
    }

    public String getPageQueryKey() {
        return this.pageQueryKey;
    }
}
