// Stand-in for the platform: the base of a report's data plug-in; the report view asks it for columns and rows.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return this.queryParam;
    }

    /** Host side: the parameter of the query under way. */
    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    /** The columns of the report; the report form's own columns come in, and none are declared here. */
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) throws Throwable {
        return columns;
    }

    /** The keys of the rows to query in batches; null queries the rows at once. */
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        return null;
    }

    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
