// Stand-in for the platform: a page's cache, a map of strings kept for the life of the view.
package kd.bos.standin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private final Map<String, String> values = new HashMap<>();

    @Override
    public String get(String key) {
        return this.values.get(key);
    }

    @Override
    public void put(String key, String value) {
        this.values.put(key, value);
    }

    @Override
    public void remove(String key) {
        this.values.remove(key);
    }

    /** Big objects are kept beside the strings, in the same map. */
    @Override
    public String getBigObject(String key) {
        return this.values.get(key);
    }

    @Override
    public void putBigObject(String key, String value) {
        this.values.put(key, value);
    }
}
