// Stand-in for the platform: a column of a report.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
