// Stand-in for the platform: a row of a DataSet.
package kd.bos.algo;

public interface Row {

    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Integer getInteger(String field);

    /** The text of the field at this position of the row. */
    String getString(int index);
}
