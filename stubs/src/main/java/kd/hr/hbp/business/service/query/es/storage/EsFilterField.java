// Stand-in for the platform: one condition of an ES query, a field compared with values ("=", "in", "<").
package kd.hr.hbp.business.service.query.es.storage;

public class EsFilterField {

    private final String nestedPath;
    private final String fieldName;
    private final String compareType;
    private final Object[] values;

    /** A field of a nested object is named by its path, else the path is null. */
    public EsFilterField(String nestedPath, String fieldName, String compareType, Object[] values) {
        this.nestedPath = nestedPath;
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.values = values;
    }

    public String getNestedPath() {
        return this.nestedPath;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    public String getCompareType() {
        return this.compareType;
    }

    public Object[] getValues() {
        return this.values;
    }
}
