// Stand-in for the platform: the factory of the shared caches; only the temp-file cache is used.
package kd.bos.cache;

public final class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private final TempFileCache tempFileCache = new TempFileCache();

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return this.tempFileCache;
    }
}
