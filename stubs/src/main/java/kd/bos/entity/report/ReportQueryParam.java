// Stand-in for the platform: what a report query carries from the report form to its data plug-in.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;

public class ReportQueryParam {

    private final Map<String, Object> customParam = new HashMap<>();
    private final IReportBatchQueryInfo batchInfo = new IReportBatchQueryInfo() {

        private int countPerBatch;
        private List<Row> currentBatchRows;

        @Override
        public void setCountPerBatch(int countPerBatch) {
            this.countPerBatch = countPerBatch;
        }

        @Override
        public void setMaxRowCountCached(int maxRowCountCached) {
            // the stand-in keeps every row of the query, so there is no cache to size
        }

        @Override
        public List<Row> getCurrentBatchRows() {
            return this.currentBatchRows;
        }

        @Override
        public int getCountPerBatch() {
            return this.countPerBatch;
        }

        @Override
        public void setCurrentBatchRows(List<Row> rows) {
            this.currentBatchRows = rows;
        }
    };

    public Map<String, Object> getCustomParam() {
        return this.customParam;
    }

    public IReportBatchQueryInfo byBatchInfo() {
        return this.batchInfo;
    }
}
