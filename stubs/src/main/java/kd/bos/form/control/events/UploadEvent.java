// Stand-in for the platform: files were uploaded to, removed from or reordered in a control.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient Object[] urls;
    private final transient Object[] indexes;
    private final int startIndex;
    private final int destinationIndex;

    public UploadEvent(Object source, Object[] urls) {
        this(source, urls, null, 0, 0);
    }

    public UploadEvent(Object source, Object[] urls, Object[] indexes, int startIndex, int destinationIndex) {
        this(source, urls, null, indexes, startIndex, destinationIndex);
    }

    public Object[] getUrls() {
        return this.urls;
    }

    public Object[] getIndexes() {
        return this.indexes;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public int getDestinationIndex() {
        return this.destinationIndex;
    }

    private final transient Object[] names;

    /** Host side: an upload that names its files. */
    public UploadEvent(Object source, Object[] urls, Object[] names, Object[] indexes, int startIndex, int destinationIndex) {
        super(source);
        this.urls = urls;
        this.names = names;
        this.indexes = indexes;
        this.startIndex = startIndex;
        this.destinationIndex = destinationIndex;
    }

    public Object[] getNames() {
        return this.names;
    }
}
