// Stand-in for the platform: a report column that shows one field of the rows under a caption.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {

    private String fieldKey;
    private LocaleString caption;
    private String fieldType;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /** Host side: the field the column shows. */
    public String getFieldKey() {
        return this.fieldKey;
    }

    /** Host side: the column's header. */
    public LocaleString getCaption() {
        return this.caption;
    }
}
