// Stand-in for the platform: the temp-file cache, in memory; a saved file gets a url to download or read it by.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong();

    /** Keeps the stream's bytes; the url names the file. The stand-in keeps them for the life of the process. */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        try {
            String url = "tempfile/download.do?id=" + this.counter.incrementAndGet() + "&name=" + name;
            this.files.put(url, in.readAllBytes());
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The bytes of the file at the url; null when there is none. */
    public InputStream getInputStream(String url) {
        byte[] bytes = this.files.get(url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
