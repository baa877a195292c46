// Stand-in for the platform: an open report; a query asks the form plug-ins, then the data plug-in that the form's metadata names for columns and rows.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends FormView {

    private List<AbstractReportColumn> columns = new ArrayList<>();
    private List<Row> rows = new ArrayList<>();

    public ReportView(ReportShowParameter parameter, List<? extends AbstractFormPlugin> plugins) {
        super(parameter, parameter.getFormId(), plugins);
    }

    /**
     * Host side: the user runs the query. Every form plug-in verifies it (false stops it) and fills the parameter;
     * the data plug-in gives the columns, then the rows: at once, or batch by batch over the keys of queryBatchBy.
     */
    public boolean query() {
        ReportQueryParam param = new ReportQueryParam();
        List<AbstractReportFormPlugin> formPlugins = new ArrayList<>();
        this.plugins.stream().filter(AbstractReportFormPlugin.class::isInstance).forEach(plugin -> formPlugins.add((AbstractReportFormPlugin) plugin));
        for (AbstractReportFormPlugin plugin : formPlugins) {
            if (!plugin.verifyQuery(param)) {
                return false;
            }
        }
        formPlugins.forEach(plugin -> plugin.beforeQuery(param));
        AbstractReportListDataPlugin data = this.metadata.reportDataPlugin();
        data.setQueryParam(param);
        List<Row> result = new ArrayList<>();
        try {
            this.columns = data.getColumns(new ArrayList<>());
            DataSet keys = data.queryBatchBy(param);
            if (keys == null) {
                data.query(param, null).forEachRemaining(result::add);
            } else {
                List<Row> all = new ArrayList<>();
                keys.forEachRemaining(all::add);
                IReportBatchQueryInfo batches = param.byBatchInfo();
                int perBatch = batches.getCountPerBatch() > 0 ? batches.getCountPerBatch() : Math.max(all.size(), 1);
                for (int from = 0; from < all.size(); from += perBatch) {
                    batches.setCurrentBatchRows(all.subList(from, Math.min(from + perBatch, all.size())));
                    data.query(param, null).forEachRemaining(result::add);
                }
            }
        } catch (Throwable e) {
            throw new IllegalStateException("report query failed", e);
        }
        this.rows = result;
        return true;
    }

    /** Host side: the columns of the last query. */
    public List<AbstractReportColumn> columns() {
        return this.columns;
    }

    /** Host side: the rows of the last query. */
    public List<Row> rows() {
        return this.rows;
    }

    @Override
    protected void runOperation(String operateKey) {
        if ("refresh".equals(operateKey)) {
            query();
        } else {
            super.runOperation(operateKey);
        }
    }
}
