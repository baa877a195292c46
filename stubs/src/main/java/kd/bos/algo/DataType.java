// Stand-in for the platform: the type of a data set's field.
package kd.bos.algo;

public enum DataType {
    StringType
}
