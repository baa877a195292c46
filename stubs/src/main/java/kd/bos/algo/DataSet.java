// Stand-in for the platform: a forward-only result of rows, closed after use.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterator<Row>, Iterable<Row>, AutoCloseable {

    @Override
    void close();

    boolean isEmpty();

    /** The given fields or expressions ("month(birthday)*100 as md"), one row per row. */
    DataSet select(String[] fields);

    DataSet orderBy(String[] fields);
}
