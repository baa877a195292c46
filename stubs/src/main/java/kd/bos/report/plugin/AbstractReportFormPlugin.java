// Stand-in for the platform: the base of a report form's plug-ins; the report view asks them before each query.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

    /** Whether the query may run; false stops it. */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    /** The last moment to fill the query parameter before the data plug-in gets it. */
    public void beforeQuery(ReportQueryParam queryParam) {
    }
}
