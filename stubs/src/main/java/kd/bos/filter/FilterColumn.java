// Stand-in for the platform: a field of a list's filter panel; its default value filters the rows until the user changes it.
package kd.bos.filter;

public class FilterColumn {

    private final String fieldName;
    private String defaultValue;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    /** Host side: the field the column filters. */
    public String getFieldName() {
        return this.fieldName;
    }

    /** Host side: the value the column filters by when the list opens. */
    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
