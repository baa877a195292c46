// Stand-in for the platform: the fields of a data set's rows, in order.
package kd.bos.algo;

public class RowMeta {

    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields;
    }

    public RowMeta(String[] fieldNames, DataType[] dataTypes) {
        this.fields = new Field[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            this.fields[i] = new Field(fieldNames[i], dataTypes[i]);
        }
    }

    public Field[] getFields() {
        return this.fields;
    }
}
