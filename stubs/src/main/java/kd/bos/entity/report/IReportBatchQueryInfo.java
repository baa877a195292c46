// Stand-in for the platform: how a report's rows are queried in batches: the rows per batch, the total, the batch at hand.
package kd.bos.entity.report;

import java.util.List;

import kd.bos.algo.Row;

public interface IReportBatchQueryInfo {

    void setCountPerBatch(int countPerBatch);

    void setMaxRowCountCached(int maxRowCountCached);

    List<Row> getCurrentBatchRows();

    /** Host side: the rows per batch, 0 when the data plug-in set none. */
    int getCountPerBatch();

    /** Host side: the batch the data plug-in queries next. */
    void setCurrentBatchRows(List<Row> rows);
}
