// Stand-in for the platform: a named, typed field of a data set's rows.
package kd.bos.algo;

public class Field {

    private final String name;

    /** The stand-in keeps values as they are given, so the type is not kept. */
    public Field(String name, DataType dataType) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
