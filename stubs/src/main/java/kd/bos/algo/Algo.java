// Stand-in for the platform: the entry to in-memory data sets; a data set builder makes one from rows appended to it.
package kd.bos.algo;

public class Algo {

    private Algo() {
    }

    public static Algo create(String algoKey) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        return new DataSetBuilder(rowMeta);
    }
}
